/*
 * Shows one of four article lists inside a pull-to-refresh layout. The list is chosen by the index
 * given to newInstance and kept in mlistNumber. That index picks the service action from action
 * for a full reload and from pre_action for paging. onResume starts the first load when the
 * adapter is empty, pull-down calls loadData and pull-up calls loadMore. Results replace
 * (loadData) or extend (loadMore) the one shared ArticleAdapter, and two busy flags stop a second
 * request of the same kind while one is pending.
 */
package com.alnetix.bbsr.bband.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melritia.pulltorefresh.OnRefreshListener;
import com.melritia.pulltorefresh.PtrLayout;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.activity.AnalystActivity;
import com.alnetix.bbsr.bband.activity.AnalystListActivity;
import com.alnetix.bbsr.bband.activity.ArticleActivity;
import com.alnetix.bbsr.bband.activity.BaseActivity;
import com.alnetix.bbsr.bband.dialog.LoadingDialog;
import com.alnetix.bbsr.bband.model.Article;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.AndUtils;
import com.alnetix.bbsr.bband.utils.StringUtils;
import com.alnetix.bbsr.bband.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends ListFragment {
    private  AndUtils mAndUtils;
    private  Integer mlistNumber;
    private LoadingDialog mLoadingDialog;
    private ArticleAdapter mArticleAdapter;
    /**
     * Full-load service action for each list index 0 to 3; loadData indexes it directly with
     * mlistNumber, so the index must stay in that range.
     */
    private static final String[] action = {
            "ArentService.GetTopPageArticles",
            "ArentService.GetFollowedAuhorArticles",
            "CrentService.GetCollections",
            "PrentService.GetPurchasedArticles"
    };
    /**
     * Paging actions in the same index order as action; indexes 2 and 3 reuse the full-load names,
     * and loadMore adds the last article id to the request.
     */
    private static final String[] pre_action = {
            "ArentService.GetTopPagePreArticles",
            "ArentService.GetFollowedAuhorPreArticles",
            "CrentService.GetCollections",
            "PrentService.GetPurchasedArticles"
    };
    /**
     * Empty-list tips for list indexes 1 to 3, read as tip_text[mlistNumber - 1]; index 0 never
     * shows a tip, so it has no entry here.
     */
    private static final String[] tip_text = {
            "您还没有关注喜欢的高手\n无法及时收到最新观点的通知提醒\n去高手列表看看吧",
            "您暂时没有收藏文章",
            "您暂时没有购买文章"
    };
    private OnNewArticleNumberHideListener mListener;

    @Override
    public void onListItemClick(ListView l, View v, int  position, long id) {
        // Opens the article screen with the id of the adapter row that was tapped.
        Intent i = new Intent(getActivity(), ArticleActivity.class);
        i.putExtra("id",  mArticleAdapter.getItem(position).getId());
        startActivity(i);
    }

    /**
     * Set while a loadData request is pending and cleared on every result, error or early return,
     * so repeated pull-downs don't stack requests; down_load_flag does the same for loadMore.
     */
    private boolean  up_load_flag= false;
    private boolean down_load_flag= false;

    /**
     * Stores the list index in the arguments so it survives re-creation of the fragment; onCreate
     * reads it back into mlistNumber.
     */
    public static ArticleListFragment newInstance(Integer list_number) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt("articleListNumber", list_number);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleListFragment() {
        // Required public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlistNumber = getArguments().getInt("articleListNumber");
        mArticleAdapter = new ArticleAdapter(new ArrayList<>());
        // Shares the host activity's loader, so the host must be a BaseActivity or this cast
        // throws ClassCastException.
        mAndUtils = ((BaseActivity)getActivity()).getJcsUtils();
        mLoadingDialog = LoadingDialog.createDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        TextView headerView = new TextView(getActivity());
        headerView.setText("更新最新内容");
        headerView.setGravity(Gravity.CENTER);
        headerView.setHeight(120);
        TextView footerView  = new TextView(getActivity());
        footerView.setText("加载更多");
        footerView.setGravity(Gravity.CENTER);
        footerView.setHeight(120);
        PtrLayout ptrLayout= (PtrLayout) view.findViewById(R.id.article_listPtrLayout);
        ptrLayout.setHeaderView(headerView);
        ptrLayout.setFooterView(footerView);
        ptrLayout.setMode(7);
        ptrLayout.setOnPullDownRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends the pull animation after one second whether or not the request has
                // returned.
                headerView.postDelayed(new Runnable() {
                    @Override
                    public void  run() {
                        ptrLayout.onRefreshComplete();
                    }
                }, 1000);
                if (!up_load_flag)
                {
                    up_load_flag= true;
                    loadData(false);
                }
            }
        });
        ptrLayout.setOnPullUpRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Paging needs at least one loaded article, because loadMore reads the last item's
                // id as its cursor.
                if (!down_load_flag && mArticleAdapter.getCount() > 0)
                {
                    down_load_flag= true;
                    loadMore();
                }
                footerView.postDelayed(new Runnable() {
                    @Override
                    public void  run() {
                        ptrLayout.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        setListAdapter(mArticleAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the list is empty, so coming back to the screen keeps the current rows;
        // this path passes canOldData true, pull-down passes false.
        if (mArticleAdapter.getCount() == 0)
        {
            loadData(true);
        }

    }

    /**
     * Reloads the whole list from action[mlistNumber] and replaces the adapter contents with the
     * result. Pull-down sets up_load_flag before calling, and every exit path below clears it
     * again.
     */
    public  void loadData(boolean canOldData)
    {
        String action_name = action[mlistNumber];
        JSONObject inputObj = new JSONObject();
        SharedPreferences Account = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        // Logged-in requests carry UserId and SecurityCode, the MD5 of UserId followed by
        // SecurityKey; anonymous requests send an empty object.
        if (Account.getBoolean("is_Login", false))
        {
            inputObj.put("UserId", Account.getString("UserId",""));
            String SecurityCode = StringUtils.MD5(Account.getString("UserId","") +
                    Account.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
        }
        else
        {
            // The followed-authors list needs a logged-in user
            if (mlistNumber == 1)
            {
                // No request starts here, so the flag must be cleared now or later pull-downs
                // would be ignored.
                up_load_flag= false;
                return;
            }

        }

        // The blocking dialog is shown only for full reloads; loadMore shows none.
        mLoadingDialog.show();
        mAndUtils.loadData(action_name, inputObj, canOldData, true, ((BaseActivity)getActivity()).new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject)
            {
                if (getView() == null) {
                    // 已离开列表: 不更新, 回到列表时 onResume 再加载
                    up_load_flag= false;
                    if (mLoadingDialog != null) mLoadingDialog.hide();
                    return;
                }
                List<Article> articles = JSON.parseArray(jsonObject.getString("Articles"), Article.class);
                // Worked case: list 2 returning no articles shows tip_text[1]; list 0 never shows
                // the tip, even when empty. A tap on the tip opens the analyst list with
                // weiguanzhu set to 1.
                if (articles.size() == 0 && mlistNumber>=1)
                {
                    getView().findViewById(R.id.center_tip_textLinearLayout).setVisibility(View.VISIBLE);
                    ((TextView)getView().findViewById(R.id.center_tip_textTextView)).setText(tip_text[mlistNumber-1]);
                    getView().findViewById(R.id.center_tip_textTextView).setOnClickListener(new  View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mAndUtils.getContext(), AnalystListActivity.class);
                            intent.putExtra("weiguanzhu", 1);
                            ArticleListFragment.this.startActivity(intent);
                        }
                    });
                }
                else
                {
                    getView().findViewById(R.id.center_tip_textLinearLayout).setVisibility(View.GONE);
                }
                // Clears before adding, so a pull-down drops any pages that loadMore appended
                // earlier.
                mArticleAdapter.clear();
                mArticleAdapter.addAll(articles);
                mArticleAdapter.notifyDataSetChanged();
                up_load_flag= false;
                mLoadingDialog.hide();
            }
            @Override
            public void onError(Throwable e) {
                 // Clearing the flag and hiding the dialog lets the next pull-down try again after
                 // a failure.
                 super.onError(e);
                up_load_flag= false;
                if (mLoadingDialog!= null) mLoadingDialog.hide();
            }
        });
    }

    /**
     * Fetches the page before the last shown article through pre_action[mlistNumber] and appends
     * it. It requires a non-empty adapter; an empty reply is read as the end of the list and only
     * shows a toast.
     */
    public void loadMore()
    {
        String action_name = pre_action[mlistNumber];
        JSONObject inputObj = new JSONObject();

        SharedPreferences Account = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        if (Account.getBoolean("is_Login", false))
        {
            inputObj.put("UserId", Account.getString("UserId",""));
            String SecurityCode = StringUtils.MD5(Account.getString("UserId","") +
                    Account.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
        }
        // The last adapter item's id is the paging cursor, e.g. with 20 rows loaded it sends the
        // id of the row at position 19.
        inputObj.put("ArticleId",  mArticleAdapter.getItem(mArticleAdapter.getCount()-1).getId());
        mAndUtils.loadOnlyNet(action_name, inputObj, ((BaseActivity)getActivity()).new JSONSubscriber(){
            @Override
            public void onNext(JSONObject jsonObject) {
                if (mArticleAdapter == null) return; // 已销毁
                List<Article> articles = JSON.parseArray(jsonObject.getString("Articles"), Article.class);
                if (articles.size() == 0)
                {
                    Toast.makeText(getContext(), "已到文章列表末尾", Toast.LENGTH_LONG).show();
                }
                else
                {
                    mArticleAdapter.addAll(articles);
                    mArticleAdapter.notifyDataSetChanged();
                }
                down_load_flag= false;
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                down_load_flag= false;
            }
        });
    }


    /**
     * Binds Article rows into article_list_item and reuses convertView when the ListView supplies
     * one, so each field set below overwrites whatever a recycled row showed before.
     */
    private class ArticleAdapter extends ArrayAdapter<Article> {
        public ArticleAdapter(ArrayList<Article> articles) {
            super(getActivity(), R.layout.article_list_item, articles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.article_list_item, null);
            }
            Article article= getItem(position);
            ImageView avatarImageView = (ImageView)convertView.findViewById(R.id.article_list_item_avatarImageView);
            URLClient.loadImage(article.getAuthorPic(), avatarImageView,getContext());
            // The author id rides on the avatar's tag so the click handler reads the id of the
            // article bound at click time.
            avatarImageView.setTag(R.id.article_author_avatarImagView, article.getAuthor_id());
            avatarImageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The tag holds the author id stored by getView for this row.
                    Integer author_id = (Integer) v.getTag(R.id.article_author_avatarImagView);
                    Intent i = new  Intent(getActivity(),  AnalystActivity.class);
                    i.putExtra("id", author_id.intValue() );
                    startActivity(i);
                }
            });

            TextView titleTextView = (TextView)convertView.findViewById(R.id.article_list_item_authorTextView);
            titleTextView.setText(article.getAuthorName());

            TextView  datetimeTextView = (TextView) convertView.findViewById(R.id.article_list_item_datetimeTextView);
            datetimeTextView.setText(TimeUtils.todayAndYesterday(article.getDate_added()));


            TextView textTextView = (TextView)convertView.findViewById(R.id.article_list_item_digestTextView);
            String text = article.getDigest();

            ((TextView)convertView.findViewById(R.id.praise_numberTextView)).setText(
                    article.getPraiseNums().toString());
            if(article.getChargeable()){
            }
            // The digest is HTML and is rendered through Html.fromHtml; a null digest leaves the
            // text view as it was.
            if(text != null) {
                textTextView.setText(Html.fromHtml(text));
            }
            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the list view exists only after onCreateView has run.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Dismisses the dialog and drops references; callbacks arriving later check the view, adapter
     * or dialog for null before using them.
     */
    @Override
    public void  onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
        }
        mAndUtils = null;
        mListener = null;
        mArticleAdapter = null;
        mLoadingDialog = null;
    }

    /**
     * Callback type for a host; mListener holds one and is cleared in onDestroy.
     */
    public  interface OnNewArticleNumberHideListener
    {
        public void OnNewArticleNumberhide();
    }
}
