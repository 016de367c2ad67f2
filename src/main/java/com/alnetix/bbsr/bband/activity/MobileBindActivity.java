/*
 * Binds a new phone number to the account in two server calls: getVerifyCodeClick asks
 * TrentService.GetVerifyCode to send a code to the typed number, then tijiaoyanzhengmaClick sends
 * that number and the entered code to TrentService.ChangePhoneNumber. Both handlers read the
 * number from the same field, so the user must not change it between the two taps. On success the
 * number is also saved locally as NickName, and the user is sent to MainActivity.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.StringUtils;

public class MobileBindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bind);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("绑定新手机");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final EditText editText = findViewById(R.id.bind_new_numberEditText);

        // Doubles the height of the underline view when the field gains focus and halves it when
        // focus leaves. For example, a 1px line becomes 2px and then returns to 1px. This relies
        // on the two events alternating, which keeps the height at its starting value whenever the
        // field is unfocused.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                View view = findViewById(R.id.bottom_border_phonenumber);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int height = layoutParams.height;
                if (hasFocus) {
                    height *= 2;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                } else {
                    height /= 2;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Requests a verification code for the typed number, sent with Type 3. Only the success code
     * and "2000" produce a toast; any other response code shows nothing.
     */
    public void getVerifyCodeClick(View view) {
        JSONObject inputObj = new JSONObject();
        EditText phoneNumberEditText = findViewById(R.id.bind_new_numberEditText);
        // The number is sent exactly as typed, with no format or empty check before the request.
        String phoneNumber = phoneNumberEditText.getText().toString();
        inputObj.put("PhoneNumber", phoneNumber);
        inputObj.put("Type", 3);
        mAndUtils.loadOnlyNet("TrentService.GetVerifyCode", inputObj, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                if (Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                    Toast.makeText(MobileBindActivity.this, "成功发送验证码", Toast.LENGTH_LONG).show();
                } else if ("2000".equals(jsonObject.getString("Code"))) {
                    Toast.makeText(MobileBindActivity.this, "发送验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Submits the number change, sending the typed number, the typed code and, when logged in, the
     * account credentials. The phone number is captured as a final local so the success callback
     * stores the value that was submitted, even if the field has been edited since.
     */
    public void tijiaoyanzhengmaClick(View view) {
        JSONObject inputObj = new JSONObject();
        EditText phoneNumberEditText = findViewById(R.id.bind_new_numberEditText);
        final String phoneNumber = phoneNumberEditText.getText().toString();
        inputObj.put("PhoneNumber", phoneNumber);


        SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
        // Credentials are added only when the stored is_Login flag is true. SecurityCode is the
        // MD5 of UserId followed by SecurityKey; for example, UserId "42" with key "k" hashes
        // "42k". When not logged in, the request goes out without UserId or SecurityCode.
        if (sharedPreferences.getBoolean("is_Login", false)) {
            inputObj.put("UserId", sharedPreferences.getString("UserId", ""));
            String SecurityKey = sharedPreferences.getString("SecurityKey", "");
            String userId = sharedPreferences.getString("UserId", "");
            String SecurityCode = StringUtils.MD5(userId + SecurityKey);
            inputObj.put("SecurityCode", SecurityCode);
        }
        EditText verifyCodeEdittext = findViewById(R.id.bind_number_verifycodeEditText);
        inputObj.put("VerifyCode", verifyCodeEdittext.getText().toString());
        mAndUtils.loadOnlyNet("TrentService.ChangePhoneNumber", inputObj, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                if (Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The new number replaces NickName in the Account preferences. commit writes
                    // synchronously, so the value is stored before the dialog appears.
                    editor.putString("NickName", phoneNumber);
                    editor.commit();

                    // The dialog's OK button is the only path to MainActivity; dismissing the
                    // dialog any other way leaves the user on this screen.
                    new AlertDialog.Builder(MobileBindActivity.this).setTitle("提示").setMessage("修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MobileBindActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }).show();
                } else if ("2000".equals(jsonObject.getString("Code"))) {
                    Toast.makeText(MobileBindActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

}
