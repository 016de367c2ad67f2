package com.alnetix.bbsr.bband.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.StringUtils;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText("登录");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        SharedPreferences account_data_sp = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        if(!"".equals(account_data_sp.getString("UserName", ""))) {
            ((EditText)findViewById(R.id.login_mobilenumberEditText)).setText(account_data_sp.getString("UserName", ""));
        }
    }

    @Override
    public void backClick(View v) {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    public void zhuceClick(View v) {
        Intent intent = new Intent(this,SignupActivity.class);
        startActivity(intent);
    }

    public void zhoahuimimaClick(View v) {
        Intent intent = new Intent(this,ForgotPasswordActivity.class);
        startActivity(intent);
    }

    public void loginClick(View v) {
        final EditText mobileEditText = (EditText) findViewById(R.id.login_mobilenumberEditText);
        String mobileNumber = mobileEditText.getText().toString();
        if (!StringUtils.isMobileNumber(mobileNumber)) {
            Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_LONG).show();
            mobileEditText.setFocusable(true);
            mobileEditText.setFocusableInTouchMode(true);
            mobileEditText.requestFocus();
        } else {
            String password = ((EditText) findViewById(R.id.login_passwordEditText)).getText().toString();
            String OS_version = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "," + Build.DEVICE + "," + Build.BRAND;
            final JSONObject loginObject = new JSONObject();
            loginObject.put("PhoneNumber", mobileNumber);
            loginObject.put("PassWord", password);
            loginObject.put("OSV", OS_version);
            mAndUtils.loadOnlyNet("TrentService.LogIn", loginObject, new JSONSubscriber() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    if (Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                        SharedPreferences sp = getSharedPreferences("Account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.putBoolean("is_Login", true);
                        editor.putString("UserId", jsonObject.getString("UserId"));
                        editor.putString("SecurityKey", jsonObject.getString("SecurityKey"));
                        editor.putString("NickName", jsonObject.getString("NikeName"));
                        editor.putString("PicPath", jsonObject.getString("PicPath"));
                        editor.commit();

                        SharedPreferences account_data_sp = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor account_data_editor = account_data_sp.edit();
                        account_data_editor.clear();
                        account_data_editor.putString("UserName", loginObject.getString("PhoneNumber"));
                        account_data_editor.commit();
                        mAndUtils.setTags();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if ("2000".equals(jsonObject.getString("Code"))){
                        Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
