/*
 * Runs the sign-up screen, which does two server calls through mAndUtils.loadOnlyNet: one asks for
 * a verification code for the typed phone number, and one registers the account. A successful code
 * request starts a 60-second countdown on the resend button. A Timer thread posts a message each
 * second, and the Handler updates the button on the main thread. A successful registration
 * replaces the "Account" shared preferences with the returned login data and then opens
 * MainActivity.
 */
package com.alnetix.bbsr.bband.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

public class SignupActivity extends BaseActivity  {
    /**
     * Set to 60 on each successful code request and lowered by one on each handler message, so it
     * doubles as the countdown's stop condition.
     */
    private int timecount; // 倒计时剩余秒数
    /**
     * One timer for the activity's lifetime; each countdown schedules a new task on it, and
     * onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    /**
     * Points at the latest countdown task; it is never null after onCreate, so the cancel calls
     * can run on it without a check.
     */
    private TimerTask task;
    /**
     * Created on the main thread when the activity is built, so its messages run there; timer
     * tasks only post messages and never touch views from the timer thread.
     */
    Handler handler = new Handler(){
//		主线程
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg){
            // Decrementing before the check means that, starting from 60, the first tick shows 59
            // and the sixtieth tick reaches 0 and restores the button.
            timecount--;
            Button getverify= (Button)findViewById(R.id.signup_get_verify_codeButton);
            if(timecount>0)
                getverify.setText(String.valueOf(timecount)+ "秒后重发");
            else{
                getverify.setText("获取验证码");
                getverify.setEnabled(true);
                // Stops further ticks, so timecount is not lowered past zero by this countdown.
                task.cancel();
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvtitle = (TextView) findViewById(R.id.toolbar_title);
        tvtitle.setText("注册");

        EditText phoneNumberEditText = (EditText) findViewById(R.id.signup_mobilenumberEditText);
        // Doubles the phone field's bottom border height while it has focus and halves it on blur,
        // for example 2 to 4 and back to 2.
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                View bottom_border = findViewById(R.id.bottom_border_phonenumber);
                ViewGroup.LayoutParams lp = bottom_border.getLayoutParams();
                if(hasFocus)
                    lp.height *=2;
                else
                    lp.height /=2;
                // Setting the params back is what makes the view lay out again with the changed
                // height.
                bottom_border.setLayoutParams(lp);
            }
        });

        // Creates an unscheduled task so that the first successful code request has a task to
        // cancel.
        task = newCountdownTask();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    // 每次倒计时需要新的任务, 已取消的 TimerTask 不能再次调度
    private TimerTask newCountdownTask() {
        return new TimerTask() {
            @Override
            public void run(){
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Sends the phone number with Type 1. Any response code other than success or "2000" produces
     * no message.
     */
    public void getVerifyCodeClick(View view)
    {
        JSONObject inputObj = new JSONObject();
        EditText phonenumberEditText = (EditText)findViewById(R.id.signup_mobilenumberEditText);
        String phonenumber = phonenumberEditText.getText().toString();
        inputObj.put("PhoneNumber", phonenumber);
        inputObj.put("Type", 1);
        mAndUtils.loadOnlyNet("TrentService.GetVerifyCode", inputObj, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                String code = jsonObject.getString("Code");
                if (Constants.SuccessCode.equals(code)) {
                    Toast.makeText(SignupActivity.this, "成功发送验证码", Toast.LENGTH_LONG).show();

                    timecount = 60;
                    Button getverify= (Button)findViewById(R.id.signup_get_verify_codeButton);
                    getverify.setEnabled(false);
                    // Cancels the running countdown, if any, before starting a new one, because a
                    // TimerTask that was already scheduled or cancelled cannot be scheduled again.
                    task.cancel();
                    task = newCountdownTask();
                    // The first tick comes one second after success, and one tick follows every
                    // second after that.
                    timer.schedule(task, 1000, 1000);
                }
                else if ("2000".equals(code)) {
                    Toast.makeText(SignupActivity.this, "发送验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Checks the input before any request: the verification code must be exactly 4 characters, the
     * password at least 4, and the nickname 2 to 6. The first check that fails shows a toast and
     * returns.
     */
    public void tijiaoZhuCeClick(View view) {
        JSONObject inputObj = new JSONObject();
        EditText verifyCodeEditText = (EditText)findViewById(R.id.signup_verifyCodeEditText);
        String verifyCode = verifyCodeEditText.getText().toString();
        if (verifyCode.length() !=4) {
            Toast.makeText(this, "必须是四位验证码!", Toast.LENGTH_LONG).show();
            return;
        }


        EditText phonenumberEditText = (EditText)findViewById(R.id.signup_mobilenumberEditText);
        String phonenumber = phonenumberEditText.getText().toString();

        EditText passwordEditText = (EditText)findViewById(R.id.signup_passwordEditText);
        String password = passwordEditText.getText().toString();
        if (password.length() < 4) {
            Toast.makeText(this, "密码必须四位以上", Toast.LENGTH_LONG).show();
            return;
        }

        EditText nicknameEditText = (EditText)findViewById(R.id.signup_nicknameEditText);
        String nickname = nicknameEditText.getText().toString();
        if (nickname.length() <2 || nickname.length() > 6) {
            Toast.makeText(this, "昵称必须2个字符以上,6个字符以内", Toast.LENGTH_LONG).show();
            return;
        }

        inputObj.put("PhoneNumber", phonenumber);
        inputObj.put("PassWord", password);
        inputObj.put("VerifyCode", verifyCode);
        inputObj.put("NikeName", nickname);
        TextView invite_codeEditText = (TextView)findViewById(R.id.invite_codeEditText);
        String invite_code  = invite_codeEditText.getText().toString();
        // The invite code is sent even when it is empty. A "3011" response gets its own message.
        inputObj.put("InviteId", invite_code);
        mAndUtils.loadOnlyNet("TrentService.Register", inputObj, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                String code = jsonObject.getString("Code");
                if (Constants.SuccessCode.equals(code)) {
                    Toast.makeText(SignupActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    SharedPreferences settings
                            = getSharedPreferences("Account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Clearing first drops every earlier key in "Account", so only this account's
                    // values remain. Those are the login flag, UserId and SecurityKey that
                    // AnalystListFragment reads.
                    editor.clear();
                    editor.putBoolean("is_Login", true);
                    editor.putString("UserId", jsonObject.getString("UserId"));
                    editor.putString("SecurityKey", jsonObject.getString("SecurityKey"));
                    // The nickname is read from the response's "NikeName" key and stored under
                    // "NickName".
                    editor.putString("NickName", jsonObject.getString("NikeName"));
                    // commit writes synchronously, so the values are in place before MainActivity
                    // starts.
                    editor.commit();
                    Intent intent = new Intent(SignupActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                }
                else if ("2000".equals(code)) {
                    Toast.makeText(SignupActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                }
                else if ("3011".equals(code)) {
                    Toast.makeText(SignupActivity.this, "抱歉,你输入的邀请码无效,请重新输入", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer thread so that no new ticks are posted to the handler.
        timer.cancel();
    }

}
