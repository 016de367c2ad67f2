/*
 * Shows one switch for push notifications that is backed by the NotifyPush flag in the Settings
 * preferences. Each toggle stores the new value and then calls mAndUtils.setTags.
 */
package com.alnetix.bbsr.bband.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetix.bbsr.bband.R;

public class NotifySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("消息设置");
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Switch notifysettingSwitch = findViewById(R.id.notifysetting_switch);
        // The stored value defaults to true when never set. The switch is checked before its
        // listener is attached, so loading the initial state does not trigger a write or a setTags
        // call.
        notifysettingSwitch.setChecked(sharedPreferences.getBoolean("NotifyPush", true));
        notifysettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    editor.putBoolean("NotifyPush", true);
                } else {
                    editor.putBoolean("NotifyPush", false);
                }
                // commit writes synchronously, so the new flag is stored before mAndUtils.setTags
                // runs.
                editor.commit();
                mAndUtils.setTags();
            }
        });
    }
}
