/*
 * Shows one analyst's profile and article list, fetched from the server with the analyst id from
 * the launching intent's "id" extra. onCreate binds an ArrayAdapter-backed list and calls
 * loadAuthorInfo. The reply to that request fills the header views, the follow button label and
 * the list. followAnalystClick toggles the follow state with a second request; it needs the
 * "is_Login" flag in the "Account" preferences and an already loaded mAnalyst. Tapping a row opens
 * ArticleActivity for that article's id.
 */
package com.alnetix.bbsr.bband.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.model.Analyst;
import com.alnetix.bbsr.bband.model.Article;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.StringUtils;
import com.alnetix.bbsr.bband.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AnalystActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Backs the list view and wraps the list created in onCreate, so refreshes go through clear
     * and addAll on the adapter rather than through reassigning mArticles.
     */
    private ArticleAdapter mArticleAdapter;

    /**
     * Null until loadAuthorInfo's reply arrives; followAnalystClick returns early while it is
     * null, and its followed flag decides which follow request is sent.
     */
    private Analyst mAnalyst;
    private List<Article> mArticles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyst);
        // Translucent status and navigation bars are requested only on API 19 and later, where
        // these window flags exist.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The adapter is bound to this empty list first, so the list view works before the network
        // reply arrives.
        mArticles = new ArrayList<Article>();
        mArticleAdapter = new ArticleAdapter(mArticles);
        final ListView listView = (ListView)findViewById(R.id.analyst_articlelistListView);
        listView.setAdapter(mArticleAdapter);
        listView.setOnItemClickListener(this);

        loadAuthorInfo();
    }

    @Override
    public void onResume(){
        super.onResume();
        final LinearLayout analystLinearLayout = (LinearLayout) findViewById(R.id.analystLinearlayout);
        analystLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                //布局完成后获取实际高度
                int height = analystLinearLayout.getHeight();
            }
        });
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        mArticleAdapter=null;
    }
    private void loadAuthorInfo(){
        JSONObject inputObj = new JSONObject();
        // A missing "id" extra becomes "0", and the id is sent as a string; for example, extra 42
        // yields "AuthorId":"42".
        inputObj.put("AuthorId", String.valueOf(getIntent().getIntExtra("id",0)) );
        SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
        // UserId is added only for logged-in users; anonymous requests carry only AuthorId.
        if(sharedPreferences.getBoolean("is_Login",false)){
            inputObj.put("UserId", sharedPreferences.getString("UserId", "") );
        }

        mAndUtils.loadOnlyNet("FrentService.GetAuthorInfo", inputObj,
                new BaseActivity.JSONSubscriber() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The reply holds the analyst under "Author" and the articles under
                        // "Articles", each read as a JSON string and parsed into model objects.
                        mAnalyst = JSON.parseObject(jsonObject.getString("Author"), Analyst.class);
                        mArticles = JSON.parseArray(jsonObject.getString("Articles"),Article.class);

                        ImageView avatarImageView=(ImageView)findViewById(R.id.analyst_avatarImageVeiw);
                        URLClient.loadImage(mAnalyst.getPicurl(), avatarImageView,AnalystActivity.this);
                        ((TextView)findViewById(R.id.analyst_nicknameTextVeiw)).setText(mAnalyst.getNickname());
                        ((TextView)findViewById(R.id.analyst_briefTextVeiw)).setText(mAnalyst.getBrief());

                        // Each count is put into an HTML snippet through %1$s and rendered with
                        // Html.fromHtml, so only the number and its unit take the highlight
                        // colour; for example, a value of 5 shows 每天 followed by a blue "5条".
                        String fm="每天<font color=\"#0099FF\" >%1$s条</font>";
                        String formatStr = String.format(fm, mAnalyst.getAticlenum());
                        Spanned textspan=Html.fromHtml(formatStr);
                        ((TextView)findViewById(R.id.analyst_dayarticlenubmerTextView)).setText(textspan);

                        fm="文章<font color=\"#0099FF\" >%1$s条</font>";
                        formatStr = String.format(fm, mAnalyst.getAllaticlenum());
                        textspan=Html.fromHtml(formatStr);
                        ((TextView)findViewById(R.id.analyst_articlenubmerTextView)).setText(textspan);

                        fm="关注<font color=\"#0099FF\" >%1$s人</font>";
                        formatStr = String.format(fm, mAnalyst.getFollownum());
                        textspan=Html.fromHtml(formatStr);
                        ((TextView)findViewById(R.id.analyst_followernubmerTextView)).setText(textspan);

                        // The label mirrors the followed state: 取消关注 (unfollow) when already
                        // followed, 关注 (follow) otherwise.
                        Button followButton = (Button)findViewById(R.id.analyst_followButton);
                        if(mAnalyst.getAuthorFollowed()) {
                            followButton.setText("取消关注");
                        }else{
                            followButton.setText("关注");
                        }

                        // mArticles now points at the newly parsed list, not the one the adapter
                        // holds. So clear empties the adapter's own list, and addAll copies the
                        // new articles into it before the view is notified.
                        mArticleAdapter.clear();
                        mArticleAdapter.addAll(mArticles);
                        mArticleAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    public void followAnalystClick(View v){
        final SharedPreferences sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
        // Without a login, a dialog offers a way to LoginActivity and no request is sent.
        if(!sharedPreferences.getBoolean("is_Login", false)){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("此操作需要登录")
                    .setPositiveButton("去登录",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(AnalystActivity.this,LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("暂不",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return;
        }
        if (mAnalyst == null) return; // 老师信息尚未加载

        // The button stays disabled while the request is in flight, so repeated taps cannot send
        // duplicate toggles; both onNext and onError enable it again.
        final Button button = (Button)v;
        button.setEnabled(false);
        String action_name;
        // The current flag picks the request: an already followed analyst gets ReleaseFollow,
        // otherwise AddFollow.
        if(mAnalyst.getAuthorFollowed())
        {
            action_name = "FrentService.ReleaseFollow";
        }else
        {
            action_name = "FrentService.AddFollow";
        }
        JSONObject inputObj = new JSONObject();
        inputObj.put("AuthorId", String.valueOf(getIntent().getIntExtra("id",0)) );
        // This repeats the login test above, so it passes here. SecurityCode is the MD5 of UserId
        // joined with SecurityKey, both read from the same preferences.
        if(sharedPreferences.getBoolean("is_Login",false)){
            inputObj.put("UserId", sharedPreferences.getString("UserId", "") );
            String SecurityCode = StringUtils.MD5(sharedPreferences.getString("UserId", "") +
                    sharedPreferences.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
        }
        mAndUtils.loadOnlyNet(action_name, inputObj, new BaseActivity.JSONSubscriber(){
            @Override
            public void onNext(JSONObject jsonObject) {
                // On success the local flag is flipped instead of fetching the author again, and
                // the button label is then set to match.
                mAnalyst.setAuthorFollowed(!mAnalyst.getAuthorFollowed());

                Button followButton = (Button)findViewById(R.id.analyst_followButton);
                if(mAnalyst.getAuthorFollowed()) {
                    followButton.setText("取消关注");
                }else{
                    followButton.setText("关注");
                }

                Toast.makeText(AnalystActivity.this,"操作成功",Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                mAndUtils.setTags();
            }

            @Override
            public void onError(Throwable e) {
                // The base subscriber's error handling runs first, then the button is enabled
                // again so the user can retry.
                super.onError(e);
                button.setEnabled(true);
            }
        });

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v,int position, long id){
        Intent intent = new Intent(this, ArticleActivity.class);
        // position indexes the adapter's current list, which loadAuthorInfo's reply fills.
        intent.putExtra("id",this.mArticleAdapter.getItem(position).getId());
        startActivity(intent);
    }
    /**
     * Renders each article as an analyst_article_item row that shows its formatted date and its
     * digest.
     */
    private class ArticleAdapter extends ArrayAdapter<Article> {
        Activity mActivity;
        public ArticleAdapter(List<Article> articles){
            super(AnalystActivity.this,0,articles);
            mActivity = AnalystActivity.this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            Article article;
            // A recycled row is reused when given; a new one is inflated only when convertView is
            // null.
            if(convertView == null){
                convertView = mActivity.getLayoutInflater().inflate(R.layout.analyst_article_item,null);
            }
            article = getItem(position);
            TextView datetimeTextView = (TextView) convertView.findViewById(R.id.article_dateTextView);
            datetimeTextView.setText(TimeUtils.todayAndYesterday(article.getDate_added()));
            TextView textTextView = (TextView) convertView.findViewById(R.id.article_digestTextView);
            textTextView.setText(article.getDigest());

            return convertView;
        }
    }
}
