/*
 * Shows one article, fetched by id from the service, in a WebView, with the author header and the
 * follow, favourite, praise and share controls around it. onCreate wires the views and a scroll
 * listener, then loadData requests the article. Its callback stores the result in mArticle, sets
 * the header and button states, and loads the composed HTML. mArticle is the shared state: the
 * scroll listener, the delayed check and every click handler read it, and the praise, favourite
 * and follow callbacks update it so that the next click sends the opposite action. Requests for a
 * logged-in user carry UserId and an MD5 SecurityCode built from the "Account" preferences, and
 * onDestroy releases and nulls the WebView, which the article callback and the delayed check test
 * before use.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.dialog.LoadingDialog;
import com.alnetix.bbsr.bband.model.Article;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.Constants;
import com.alnetix.bbsr.bband.utils.StringUtils;
import com.alnetix.bbsr.bband.utils.TimeUtils;
import com.alnetix.bbsr.bband.view.ScrollWebView;

import java.util.HashMap;

/**
 * Started with an int extra "id" naming the article; if that extra is missing, loadData requests
 * article "0".
 */
public class ArticleActivity extends BaseActivity {



    /**
     * Created in onCreate and shown before the article request; it is hidden on success or error,
     * and dismissed and nulled in onDestroy.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Prefix of every article page: the base tag makes relative image and link paths in the
     * article HTML resolve against the service host, images are capped at the view width, and body
     * plus a div are opened here and closed by the "</div></body>" that loadData appends, so both
     * ends must change together.
     */
    private static final String head = "<head><base href=\"http://api.app.example/\" />"
                                     + "<style>* {line-height:26px;} "
                                     + "img{max-width:100%;display:block;height:auto;}</style></head>"
                                     + "<body style='word-break:break-all; word-wrap:break-word;'>"
                                     + "<div style='color:#000000;'>";

    /**
     * Stays null until the first successful article response; avatarClick, showShare and
     * favouriteClick check for null before use.
     */
    private Article mArticle;
    private ScrollWebView mWebView;

    /**
     * Kept as a field because favouriteClick's callback swaps its image without being handed the
     * View.
     */
    private ImageButton mfavoriteImagebutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        Toolbar  toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mfavoriteImagebutton = (ImageButton) findViewById(R.id.favouriteImageButton);
        mWebView = (ScrollWebView) findViewById(R.id.articleWebView);
        // Returning false lets the WebView load clicked links itself rather than passing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Placeholder page so the view has content before the article arrives.
        mWebView.setBackgroundColor(getResources().getColor(R.color.button_text));
        //加载需要显示的网页
        mWebView.loadDataWithBaseURL("", "<div></div>", "text/html", "utf-8", "");
        //滚动到底部时显示点赞栏
        mWebView.setOnCustomScrollChangeListener(new ScrollWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Compares the rendered content height with the bottom edge of the visible area;
                // for example content 1000 * scale 1.5 = 1500 and view 800 + scrollY 700 = 1500
                // gives 0, which is <= 0.1, so the bar appears; scrolling back up hides it again.
                float webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
                float webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
                if ((webViewContentHeight - webViewCurrentHeight) <= 0.1) {
                    findViewById(R.id.dianzanLinearLayout).setVisibility(View.VISIBLE);
                    // A praised article shows the dianzan image with the button disabled, so
                    // praise can be given once; otherwise weidianzan is shown and the button stays
                    // as it is.
                    if(mArticle.getArticlePraised())
                    {
                        ((ImageButton) findViewById(R.id.article_praiseImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.dianzan));
                        ((ImageButton) findViewById(R.id.article_praiseImageButton)).setEnabled(false);
                    }
                    else
                    {
                        ((ImageButton) findViewById(R.id.article_praiseImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.weidianzan));
                    }
                    ((TextView) findViewById(R.id.article_praise_numberTextView)).setText(mArticle.getPraiseNums().toString());
                } else {
                    findViewById(R.id.dianzanLinearLayout).setVisibility(View.GONE);
                }
            }
        });
        // Must be created before loadData, which calls show on it straight away.
        mLoadingDialog = LoadingDialog.createDialog(this);
        loadData();
    }

    public void loadData()
    {
        //请求文章数据
        JSONObject inputObj = new JSONObject();
        // The id is sent as a string, while praiseClick sends mArticle.getId() unconverted.
        inputObj.put("ArticleId", String.valueOf(getIntent().getIntExtra("id", 0)));
        SharedPreferences settings = getSharedPreferences("Account", Context.MODE_PRIVATE);
        // Guests send only ArticleId; UserId and SecurityCode are added just when is_Login is
        // true.
        if(settings.getBoolean("is_Login",false))
        {
            inputObj.put("UserId", settings.getString("UserId", ""));
            // SecurityCode is the MD5 of UserId followed by SecurityKey; praiseClick,
            // favouriteClick and followAuthorClick build the same value the same way.
            String SecurityCode = StringUtils.MD5(settings.getString("UserId", "")+settings.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
        }
        mLoadingDialog.show();
        mAndUtils.loadOnlyNet("ArentService.GetSingleArticle", inputObj,  new JSONSubscriber(){
            @Override
            public void onNext(JSONObject jsonObject) {
                if (mWebView == null) return; // 页面已关闭
                // The "Articles" field holds the article as a JSON string, which fastjson maps
                // onto Article.
                Article article = JSON.parseObject(jsonObject.getString("Articles"), Article.class);
                mArticle=article;
                //加载图片
                ImageView avatarImageView = (ImageView) findViewById(R.id.article_author_avatarImagView);
                URLClient.loadImage(article.getAuthorPic(), avatarImageView, ArticleActivity.this);
                ((TextView) findViewById(R.id.toolbar_title)).setText(article.getAuthorName());
                //加载其他
                ((TextView) findViewById(R.id.article_analystNameTextView)).setText(article.getAuthorName());
                ((TextView) findViewById(R.id.article_analystBriefTextView)).setText(article.getAuthorBrief());
                ((TextView) findViewById(R.id.article_post_dateTextView)).setText("发布于:" + TimeUtils.shortDate(article.getDate_added()));
                String digest = "", tip = "";
                // Looked up again and given JavaScript before the article HTML is loaded, so
                // scripts in the content can run.
                mWebView = (ScrollWebView) findViewById(R.id.articleWebView);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Collected shows weishoucang and not collected shows shoucang; favouriteClick's
                // callback keeps this same mapping when it toggles.
                if (article.isArticleCollected()) {
                    mfavoriteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.weishoucang));
                } else {
                    mfavoriteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.shoucang));
                }
                //当已存在关注时
                Button followButton = ((Button) findViewById(R.id.article_follow_authorButton));
                // The followed and not-followed colours and texts match the pair that
                // followAuthorClick's callback switches between.
                if (mArticle.isAuthorFollowed()) {
                    followButton.setBackgroundColor(getResources().getColor(R.color.button_background2));
                    followButton.setTextColor(getResources().getColor(R.color.button_text2));
                    followButton.setText("取消关注");
                } else {
                    followButton.setBackgroundColor(getResources().getColor(R.color.button_background1));
                    followButton.setTextColor(getResources().getColor(R.color.button_text));
                    followButton.setText("关注");
                }
                if (!mArticle.getChargeable() || mArticle.getArticlePurchased()) {

                } else {

                }
                // Only an article that is both chargeable and purchased gets its digest plus a
                // divider before the text; in every other case digest stays empty, and the page is
                // head + text + closing tags.
                if (mArticle.getChargeable() && mArticle.getArticlePurchased()) {
                    tip = "<br><div style=\"width: 100%; height: 0.7em; border-bottom: 1px solid #AEAEAE; text-align: center\">\n" +
                            "  <span style=\"font-size: 1em; background-color: #404040; padding: 0 5px;color:#AEAEAE;\">\n" +
                            "    以下为付费阅读内容\n" +
                            "  </span>\n" +
                            "</div>";
                    digest = mArticle.getDigest() + tip;
                } else {
                    digest = "";
                }
                //加载网页
                mWebView.loadDataWithBaseURL("", head + digest + mArticle.getText()+"</div></body>", "text/html", "utf-8", "");
                //及时处理可滚动
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A short article that cannot scroll never fires the scroll listener, so
                        // 500 ms after loading this repeats its check once when the view cannot
                        // scroll down; this test uses < 0.1, while the listener uses <= 0.1.
                        if (mWebView != null && !mWebView.canScrollVertically(1)) {
                            float webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
                            float webViewContentHeight = mWebView.getContentHeight() * mWebView.getScale();
                            if ((webViewContentHeight - webViewCurrentHeight) < 0.1) {
                                findViewById(R.id.dianzanLinearLayout).setVisibility(View.VISIBLE);
                                if(mArticle.getArticlePraised())
                                {
                                    ((ImageButton) findViewById(R.id.article_praiseImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.dianzan));
                                    ((ImageButton) findViewById(R.id.article_praiseImageButton)).setEnabled(false);
                                }
                                else
                                {
                                    ((ImageButton) findViewById(R.id.article_praiseImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.weidianzan));
                                }
                                ((TextView) findViewById(R.id.article_praise_numberTextView)).setText(mArticle.getPraiseNums().toString());
                            } else {
                                findViewById(R.id.dianzanLinearLayout).setVisibility(View.GONE);
                            }
                        }
                    }
                }, 500);
                // hide keeps the dialog object for reuse; onDestroy dismisses it.
                mLoadingDialog.hide();
            }
            @Override
            public void onError(Throwable e) {
                // onDestroy sets the dialog to null, so an error arriving after the page closes
                // skips the hide.
                if (null != mLoadingDialog) {
                    mLoadingDialog.hide();
                }
                super.onError(e);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
        // The WebView is paused and destroyed, then nulled, which makes the article callback and
        // the delayed check return early.
        mWebView.onPause();
        mWebView.destroy();
        mWebView = null;
        mfavoriteImagebutton=null;
        mLoadingDialog=null;
    }

    public void shareArticle(View v)
    {
        showShare();
    }
    public void avatarClick(View v)
    {
        // Opens the author's page only once an article, and so an author id, has been loaded.
        if (mArticle == null) return;
        Integer author_id = mArticle.getAuthor_id();
        Intent intent = new Intent(this, AnalystActivity.class);
        intent.putExtra("id", author_id.intValue());
        startActivity(intent);
    }

    /**
     * Logged-in users send a praise request, and guests get a toast instead.
     */
    public void praiseClick(View view)
    {
        SharedPreferences settings = getSharedPreferences("Account", Context.MODE_PRIVATE);
        if(settings.getBoolean("is_Login",false))
        {
            JSONObject inputObj = new JSONObject();
            inputObj.put("UserId", settings.getString("UserId", ""));
            String SecurityCode = StringUtils.MD5(settings.getString("UserId", "")+settings.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
            inputObj.put("ArticleId",mArticle.getId());
            mAndUtils.loadOnlyNet("ArentService.AddArticlePraise", inputObj, new JSONSubscriber() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    Toast.makeText(ArticleActivity.this,"点赞成功",Toast.LENGTH_SHORT).show();
                    mArticle.setArticlePraised(true);
                    // The count shown comes from the response's PraiseNums, not from adding one
                    // locally; disabling the button afterwards matches the already-praised state
                    // set when the bar appears.
                    mArticle.setPraiseNums(jsonObject.getInteger("PraiseNums"));
                    ((ImageButton) findViewById(R.id.article_praiseImageButton)).setImageDrawable(getResources().getDrawable(R.drawable.dianzan));
                    ((ImageButton) findViewById(R.id.article_praiseImageButton)).setEnabled(false);
                    ((TextView) findViewById(R.id.article_praise_numberTextView)).setText(jsonObject.getString("PraiseNums"));
                }
            });
        }
        else
            Toast.makeText(this,"未登录用户不能点赞",Toast.LENGTH_SHORT).show();


    }
    /**
     * Without a loaded article it only shows a toast; otherwise it builds a ShareSDK share panel
     * from the article's author, digest and sign key.
     */
    public void showShare() {
        if(mArticle==null)
        {
            Toast.makeText(this,"尚未有加载文章,无法分享",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The share callbacks are empty, so success, failure and cancel all leave the screen
            // unchanged.
            PlatformActionListener listener=new PlatformActionListener(){
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(Platform platform, int i) {
                }
            };

            // Both the title link and the shared URL come from the article's sign key, so each
            // article shares its own link.
            String url="http://www.app.example/wenzhang/fenxiang/?key="+mArticle.getSign_key();
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(mArticle.getAuthorName()+"的彩票分析");
            oks.setTitleUrl(url);
            oks.setText(mArticle.getDigest());
            oks.setImageUrl(mArticle.getAuthorPic());
            oks.setUrl(url);
            // Points the share library at the app's private files directory.
            oks.setFilePath(this.getFilesDir().getPath());
            oks.setVenueName("示例应用");
            oks.setVenueDescription("股民致胜宝典");
            oks.setCallback(listener);
            oks.show(this);
        }

    }

    /**
     * Logged-out users get a dialog offering to open LoginActivity; when logged in with no article
     * loaded, nothing happens.
     */
    public void favouriteClick(View v)
    {
        SharedPreferences settings = getSharedPreferences("Account", Context.MODE_PRIVATE);
        if (!settings.getBoolean("is_Login", false)) {
            new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("此操作需要登录")
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ArticleActivity.this,LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        else if (mArticle != null)
        {
            // The service action is picked from the current collected flag, so each successful
            // call flips the state.
            String action;
            if(mArticle.isArticleCollected())
                action="CrentService.ReleaseCollection";
            else
                action="CrentService.AddCollection";

            final String UserId = settings.getString("UserId", "");
            final String ArticleID = mArticle.getId().toString();

            JSONObject favouriteObject = new JSONObject();
            favouriteObject.put("UserId", UserId);
            favouriteObject.put("ArticleId", ArticleID);
            String SecurityCode = StringUtils.MD5(settings.getString("UserId", "")+settings.getString("SecurityKey", ""));
            favouriteObject.put("SecurityCode", SecurityCode);
            mAndUtils.loadOnlyNet(action,favouriteObject,new JSONSubscriber(){
                @Override
                public void onNext(JSONObject jsonObject){
                    // Only a Code equal to Constants.SuccessCode flips the flag and image; any
                    // other code leaves the UI unchanged and shows no message.
                    if (Constants.SuccessCode.equals(jsonObject.getString("Code")))
                    {
                        if (mArticle.isArticleCollected()) {
                            mArticle.setArticleCollected(false);
                            mfavoriteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.shoucang));
                            Toast.makeText(ArticleActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
                        } else {
                            mArticle.setArticleCollected(true);
                            mfavoriteImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.weishoucang));
                            Toast.makeText(ArticleActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Logged-out users get the same login dialog as favouriteClick; otherwise it sends follow or
     * unfollow depending on the current flag.
     */
    public void followAuthorClick(View v)
    {
        if (!getSharedPreferences("Account", Context.MODE_PRIVATE).getBoolean("is_Login", false)) {
            new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("此操作需要登录")
            .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ArticleActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            })
            .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (mArticle != null) {
            final Button button = (Button)v;
            // The button stays disabled while the request is in flight, which blocks repeat taps;
            // onNext and onError both re-enable it.
            button.setEnabled(false);
            String action_name;
            if(mArticle.isAuthorFollowed())
            {
                action_name="FrentService.ReleaseFollow";
            }
            else
            {
                action_name="FrentService.AddFollow";
            }
            JSONObject inputObj = new JSONObject();
            inputObj.put("AuthorId",mArticle.getAuthor_id());
            SharedPreferences settings = getSharedPreferences("Account", Context.MODE_PRIVATE);
            if(settings.getBoolean("is_Login",false))
            {
                inputObj.put("UserId", settings.getString("UserId", ""));
                String SecurityCode = StringUtils.MD5(settings.getString("UserId", "")+settings.getString("SecurityKey", ""));
                inputObj.put("SecurityCode", SecurityCode);
            }
            mAndUtils.loadOnlyNet(action_name,inputObj, new JSONSubscriber(){
                @Override
                public void onNext(JSONObject jsonObject) {
                    // Any onNext flips the followed flag, whatever the response holds, and the
                    // button is restyled from the new value.
                    mArticle.setAuthorFollowed(!mArticle.isAuthorFollowed());
                    if (mArticle.isAuthorFollowed()) {
                        button.setBackgroundColor(getResources().getColor(R.color.button_background2));
                        button.setTextColor(getResources().getColor(R.color.button_text2));
                        button.setText("取消关注");
                    } else {
                        button.setBackgroundColor(getResources().getColor(R.color.button_background1));
                        button.setTextColor(getResources().getColor(R.color.button_text));
                        button.setText("关注");
                    }
                    Toast.makeText(ArticleActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                    mAndUtils.setTags();
                }

                @Override
                public void onError(Throwable e) {
                    // The shared error handling runs first, and then the button is re-enabled so
                    // the user can try again.
                    super.onError(e);
                    button.setEnabled(true);
                }
            });

        }
    }

}
