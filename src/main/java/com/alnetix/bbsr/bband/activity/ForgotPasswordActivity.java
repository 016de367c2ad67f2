package com.alnetix.bbsr.bband.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.utils.Constants;

public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText("找回密码");

        EditText phoneEdit = (EditText)findViewById(R.id.forgotPassword_phonenumberEditText);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            View view = findViewById(R.id.bottom_border_phonenumber);
                                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                            if (hasFocus) {
                                                layoutParams.height = layoutParams.height * 2;
                                            } else {
                                                layoutParams.height = layoutParams.height / 2;
                                            }
                                            view.setLayoutParams(layoutParams);
                                        }
                                    }
        );
    }

    public void getVerifyCodeClick(View v) {
        //获取验证码
        JSONObject inputObj = new JSONObject();
        String PhoneNumber = ((EditText) findViewById(R.id.forgotPassword_phonenumberEditText)).getText().toString();
        inputObj.put("PhoneNumber", PhoneNumber);
        inputObj.put("Type", 2);
        mAndUtils.loadOnlyNet("TrentService.GetVerifyCode", inputObj, new JSONSubscriber(){
            @Override
            public void onNext(JSONObject jsonObject) {
                if (Constants.SuccessCode.equals(jsonObject.getString("Code"))){
                    Toast.makeText(ForgotPasswordActivity.this, "成功发送验证码", Toast.LENGTH_LONG).show();
                } else if("2000".equals(jsonObject.getString("Code"))){
                    Toast.makeText(ForgotPasswordActivity.this, "发送验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void tijiaomimaClick(View v) {
        String new_password = ((EditText) findViewById(R.id.forgotpassword_passwordEditText)).getText().toString();
        String confirm_password = ((EditText) findViewById(R.id.forgotpassword_confirm_passwordEditText)).getText().toString();

        if (!new_password.equals(confirm_password)) {
            Toast.makeText(this, "新密码和确认密码不同!", Toast.LENGTH_LONG).show();
        } else if (new_password.length() < 6) {
            Toast.makeText(this, "新密码必须六个字符以上!", Toast.LENGTH_LONG).show();
        } else {
            final Button button = (Button)v;
            button.setEnabled(false);
            JSONObject inputObj = new JSONObject();
            String PhoneNumber = ((EditText) findViewById(R.id.forgotPassword_phonenumberEditText)).getText().toString();
            inputObj.put("PhoneNumber", PhoneNumber);
            inputObj.put("VerifyCode", ((EditText) findViewById(R.id.forgotpassword_yanzhenmaEditText)).getText().toString());
            inputObj.put("NewPassWord", new_password);
            mAndUtils.loadOnlyNet("TrentService.ForgetPassWord", inputObj, new JSONSubscriber(){
                @Override
                public void onNext(JSONObject jsonObject) {
                    if (Constants.SuccessCode.equals(jsonObject.getString("Code"))){
                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle("提示")
                                .setMessage("密码修改成功,请重新登录")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    button.setEnabled(true);
                }
            });
        }
    }

}
