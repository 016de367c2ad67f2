/*
 * Handles JPush broadcasts and acts only when the user opens a notification. It reads the
 * notification's extra JSON, takes its articleId, and opens ArticleActivity for that article. Any
 * other action, a missing extras bundle, or a notification without an articleId is ignored.
 */
package com.alnetix.bbsr.bband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alnetix.bbsr.bband.activity.ArticleActivity;

public class JpushNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String jsonstr = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Integer.valueOf later throws if articleId is not numeric. Unparseable extra JSON
            // fails here as well.
            String articleId = jsonstr == null ? null : JSON.parseObject(jsonstr).getString("articleId");
            if (articleId == null) return; // 没有文章的通知
            Intent newintent = new Intent(context, ArticleActivity.class);
            newintent.putExtra("id",Integer.valueOf(articleId));
            // NEW_TASK is needed because the receiver's context is not an Activity, and
            // startActivity from such a context requires it.
            newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newintent);
        }
    }
}
