/*
 * Changes the account password. commitClick validates the new and confirm fields locally, then
 * sends the old and new passwords with the account credentials to TrentService.UpdatePassWord. On
 * success all Account preferences are wiped and a dialog leads to LoginActivity. The submit button
 * is disabled while a request is pending, and it is re-enabled only if the request errors.
 */
package com.alnetix.bbsr.bband.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.StringUtils;

public class PasswordChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改密码");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void commitClick(View view) {
        EditText edittext_new_password = findViewById(R.id.new_passwordEditText);
        EditText edittext_confirm_password = findViewById(R.id.confirm_passwordEditText);
        String new_password = edittext_new_password.getText().toString();
        String confirm_password = edittext_confirm_password.getText().toString();
        // Checks are made in order. A mismatch is reported first; otherwise a password shorter
        // than six characters is rejected. For example, "abc12" (five characters) fails, and
        // "abc123" passes.
        if (!new_password.equals(confirm_password)) {
            Toast.makeText(PasswordChangeActivity.this, "新密码和确认密码不同!", Toast.LENGTH_LONG).show();
        } else {
            if (new_password.length() < 6) {
                Toast.makeText(PasswordChangeActivity.this, "新密码必须六个字符以上!", Toast.LENGTH_LONG).show();
            } else {
                // The clicked view is assumed to be the Button. It is disabled so that repeated
                // taps cannot send duplicate requests while this one is in flight.
                final Button button = (Button)view;
                button.setEnabled(false);
                EditText oldPasswordEdittext = findViewById(R.id.old_passwordEditText);
                String old_password = oldPasswordEdittext.getText().toString();
                JSONObject inputObj = new JSONObject();
                SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
                // Credentials are built as on the other account screens: UserId plus the MD5 of
                // UserId followed by SecurityKey, included only when is_Login is true.
                if (sharedPreferences.getBoolean("is_Login", false)) {
                    inputObj.put("UserId", sharedPreferences.getString("UserId", ""));
                    String SecurityKey = sharedPreferences.getString("SecurityKey", "");
                    String userId = sharedPreferences.getString("UserId", "");
                    String SecurityCode = StringUtils.MD5(userId + SecurityKey);
                    inputObj.put("SecurityCode", SecurityCode);
                }
                inputObj.put("PassWord", old_password);
                inputObj.put("NewPassWord", new_password);
                mAndUtils.loadOnlyNet("TrentService.UpdatePassWord", inputObj, new JSONSubscriber() {

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                            SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Clearing the whole Account store removes is_Login, UserId and
                            // SecurityKey, which forces a fresh login with the new password.
                            editor.clear();
                            editor.commit();
                            new AlertDialog.Builder(PasswordChangeActivity.this).setTitle("提示").setMessage("密码修改成功,请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(PasswordChangeActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This is the only path that re-enables the button. A response with a
                        // non-success code leaves the button disabled.
                        super.onError(e);
                        button.setEnabled(true);
                    }
                });

            }
        }

    }
}
