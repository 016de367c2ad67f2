/*
 * Shared base for the app's activities: it creates the AndUtils helper before state is restored
 * and hands it out through getJcsUtils. It finishes the screen on backClick and gives RxJava JSON
 * subscribers a default error handler.
 */
package com.alnetix.bbsr.bband.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.utils.AndUtils;

import rx.Subscriber;

public class BaseActivity extends AppCompatActivity {

    protected AndUtils mAndUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先于 super.onCreate 创建, 恢复的 Fragment 才能取到
        mAndUtils = new AndUtils(this);
        super.onCreate(savedInstanceState);
    }

    public AndUtils getJcsUtils() {
        return mAndUtils;
    }

    public void backClick(View v) {
        finish();
    }

    /**
     * Non-static, so onError can show its toast on BaseActivity.this; subclasses supply onNext,
     * and completion does nothing.
     */
    public abstract class JSONSubscriber extends Subscriber<JSONObject> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Toast.makeText(BaseActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
