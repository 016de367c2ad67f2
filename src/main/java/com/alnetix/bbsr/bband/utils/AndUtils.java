/*
 * Wraps an Activity to load server data and to keep JPush tags in step with the authors the user
 * follows. loadData can first emit a cached copy of a response from DatabaseHelper on the caller's
 * thread. It then fetches fresh data through URLClient on a new thread and delivers it on the main
 * thread, caching it when asked. setTags uses loadOnlyNet to fetch the followed authors and turns
 * their ids into a tag set. It then passes the set through mjPushHandler to
 * JPushInterface.setTags, whose callback re-queues the same set after a timeout.
 */
package com.alnetix.bbsr.bband.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.activity.BaseActivity;
import com.alnetix.bbsr.bband.db.DatabaseHelper;
import com.alnetix.bbsr.bband.model.Analyst;
import com.alnetix.bbsr.bband.net.URLClient;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AndUtils{
    private Activity mActivity;
    private DatabaseHelper mDatabaseHelper;
    private static final int MSG_SET_TAGS = 1001;

    public AndUtils(Activity activity) {
        mActivity = activity;
        mDatabaseHelper = new DatabaseHelper(mActivity);
    }

    public Activity getContext() { return  mActivity; }
    /**
     * When the user is logged in and push is enabled (push defaults to on), the followed authors'
     * ids become the tags. Otherwise an empty set is sent, which replaces any tags set earlier.
     */
    public void setTags(){
        JSONObject inputObj = new JSONObject();
        final SharedPreferences settings = mActivity.getSharedPreferences(Constants.Account, Context.MODE_PRIVATE);
        SharedPreferences sharedSetting = mActivity.getSharedPreferences(Constants.Settings, Context.MODE_PRIVATE);
        boolean Login = settings.getBoolean(Constants.isLogin, false);
        boolean push = sharedSetting.getBoolean(Constants.NotifyPush, true);
        if(Login && push) {
            inputObj.put(Constants.UserId,settings.getString(Constants.UserId,""));
            // The request signature is the MD5 of UserId concatenated with the stored SecurityKey;
            // a missing value counts as an empty string.
            String SecurityCode = StringUtils.MD5(settings.getString(Constants.UserId,"") + settings.getString(Constants.SecurityKey, ""));
            inputObj.put(Constants.SecurityCode, SecurityCode);
            // The Activity must be a BaseActivity, because JSONSubscriber is one of its inner
            // classes and needs an instance to bind to.
            loadOnlyNet("FrentService.GetFollowedAuthors", inputObj, Objects.requireNonNull((BaseActivity) mActivity).new JSONSubscriber() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    List<Analyst> analysts = JSON.parseArray(jsonObject.getString("Author"), Analyst.class);
                    Set<String> tags = new HashSet<>();
                    for (Analyst analyst : analysts) {
                        tags.add(analyst.getId().toString());
                    }
                    mjPushHandler.sendMessage(mjPushHandler.obtainMessage(MSG_SET_TAGS, tags));
                }
            });
        } else {
            Set<String> tags = new HashSet<>();
            mjPushHandler.sendMessage(mjPushHandler.obtainMessage(MSG_SET_TAGS, tags));
        }
    }
    /**
     * Code 6002 means the tag call timed out. The same tag set is re-sent through the handler
     * after 1000 * 60 ms, which is 60 s, and this repeats for each further timeout. Any other
     * non-zero code is only logged.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("TAG", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("TAG", logs);
                    mjPushHandler.sendMessageDelayed(mjPushHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("TAG", logs);
            }
        }
    };
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs
     * AndUtils. All JPush tag calls therefore happen on that thread.
     */
    private final Handler mjPushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    Log.d("TAG", "Set Tags in handler.");
                    JPushInterface.setTags(mActivity.getApplicationContext(), (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Log.i("Tag", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * The cached copy, if one exists, is delivered synchronously before the network call starts.
     * The subscriber can therefore see onNext twice: first with cached data, then with fresh data.
     * If nothing is cached, it sees only the network result.
     */
    public void loadData(final String action, final JSONObject inputObj, boolean canOldData, final boolean isCache, Subscriber<JSONObject> subscriber){
        if(canOldData) {
            String jsonStr = mDatabaseHelper.getJsonStr(action);
            if (jsonStr != null) {
                JSONObject jsonObj = JSON.parseObject(jsonStr);
                subscriber.onNext(jsonObj);
            }
        }
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    JSONObject jsonObject = URLClient.getInstance().postData(action,inputObj);
                    // Error code 2006 clears the whole Account preferences file, logging the user
                    // out, before the error is raised. Any non-success code reaches the subscriber
                    // as onError with the message from CodeMessage.
                    if (!Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                        Log.i("::Response Error Code:",jsonObject.getString("Code"));
                        Integer error_code = Integer.valueOf(jsonObject.getString("Code"));
                        if(error_code == 2006 ) {
                            SharedPreferences settings = mActivity.getSharedPreferences(Constants.Account, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.clear();
                            editor.commit();
                        }
                        throw new JcsException(Constants.CodeMessage.get(error_code));
                    }
                    subscriber.onNext(jsonObject);
                    // Caching happens after onNext, so the subscriber gets fresh data first. Only
                    // successful responses are ever stored.
                    if(isCache) {
                        mDatabaseHelper.addJsonStr(action, jsonObject.toJSONString());
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Neither reads nor writes the cache, so the subscriber gets exactly one network result or an
     * error.
     */
    public void loadOnlyNet(String action, JSONObject inputObj, Subscriber<JSONObject> subscriber){
        loadData(action,inputObj,false ,false,subscriber);
    }
}
