/*
 * Settings screen: it titles its toolbar the same way as the help screen and opens the
 * notification, password-change or mobile-binding screen from its click handlers.
 */
package com.alnetix.bbsr.bband.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alnetix.bbsr.bband.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("设置");
        setSupportActionBar(toolbar);
        // The toolbar_title TextView already shows the title, so the action bar's own title is
        // turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The View parameter matches the android:onClick signature, so layouts can bind these handlers
     * by name.
     */
    public void notifySettingClick(View v) {
        startActivity(new Intent(this, NotifySettingActivity.class));
    }

    public void passwordChangeClick(View v) {
        startActivity(new Intent(this, PasswordChangeActivity.class));
    }

    public void mobileBindClick(View v) {
        startActivity(new Intent(this, MobileBindActivity.class));
    }
}
