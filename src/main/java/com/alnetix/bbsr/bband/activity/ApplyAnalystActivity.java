/*
 * Collects an application to become an analyst from a form and submits it to the server.
 * commitApply first runs checkFormData, which requires the real name, mobile and brief fields and
 * shows a toast for the first empty one; QQ, email and WeChat may be blank. The six field values
 * are sent as strings. On success a toast is shown and the screen closes through onBackPressed.
 */
package com.alnetix.bbsr.bband.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;

public class ApplyAnalystActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_analyst);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        ((TextView)findViewById(R.id.toolbar_title)).setText("申请成为分析师");
        setSupportActionBar(toolbar);
        // The title is shown in the toolbar_title text view, so the action bar's own title is
        // hidden to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    public void commitApply(View view) {
        if(!checkFormData()) {
            return;
        }
        JSONObject inputObj = new JSONObject();
        inputObj.put("QQ",((EditText)findViewById(R.id.qqEditText)).getText().toString());
        inputObj.put("RealName", ((EditText)findViewById(R.id.real_nameEditText)).getText().toString());
        inputObj.put("Email", ((EditText)findViewById(R.id.emailEditText)).getText().toString());
        inputObj.put("WeiChat", ((EditText)findViewById(R.id.weichatEditText)).getText().toString());
        inputObj.put("Mobile", ((EditText)findViewById(R.id.mobileEditText)).getText().toString());
        inputObj.put("Brief", ((EditText)findViewById(R.id.briefEditText)).getText().toString());

        // Only the form fields are sent; no UserId or SecurityCode is attached.
        mAndUtils.loadOnlyNet("FrentService.ApplyAuthor", inputObj, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Toast.makeText(ApplyAnalystActivity.this,"申请成功",Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });
    }

    public boolean checkFormData(){
        String real_name = ((EditText)findViewById(R.id.real_nameEditText)).getText().toString();
        // Checks run in the order real name, mobile, brief and stop at the first empty field, so
        // each attempt shows at most one toast. Input that holds only spaces is not empty and
        // passes.
        if(real_name==null|| "".equals(real_name)) {
            Toast.makeText(this, "真实姓名为必填项", Toast.LENGTH_SHORT).show();
            return false;
        }
        String mobile = ((EditText)findViewById(R.id.mobileEditText)).getText().toString();
        if(mobile==null|| "".equals(mobile)){
            Toast.makeText(this,"手机号码为必填项",Toast.LENGTH_SHORT).show();
            return false;
        }
        String brief = ((EditText)findViewById(R.id.briefEditText)).getText().toString();
        if(brief==null|| "".equals(brief) ){
            Toast.makeText(this,"简介为必填项",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
