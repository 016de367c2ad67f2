/*
 * Shows one of two analyst lists, chosen by the "ListNumber" argument, which indexes action: 0
 * loads followed authors and 1 loads unfollowed authors. Each onResume sends the selected request
 * through the host BaseActivity's AndUtils, sending UserId and a SecurityCode when the "Account"
 * preferences mark the user as logged in. The response's "Author" array replaces the adapter
 * contents. On list 1, a logged-in user gets a follow button on each row that sends AddFollow and
 * removes the row on success. The host must implement ContextInteraction. onDestroy nulls the
 * adapter and dialog, and the async callbacks check for that so they ignore late responses.
 */
package com.alnetix.bbsr.bband.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.activity.AnalystActivity;
import com.alnetix.bbsr.bband.activity.BaseActivity;
import com.alnetix.bbsr.bband.activity.LoginActivity;
import com.alnetix.bbsr.bband.dialog.LoadingDialog;
import com.alnetix.bbsr.bband.model.Analyst;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.AndUtils;
import com.alnetix.bbsr.bband.utils.StringUtils;
import com.alnetix.bbsr.bband.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListFragment} subclass showing a list of analysts.
 * Use the {@link AnalystListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AnalystListFragment extends ListFragment {
    /**
     * Argument key under which newInstance stores the list index.
     */
    private static final String ListNumber = "ListNumber";
    /**
     * Indexed by mListNumber, so the index must be 0 or 1 or loadData fails with an out-of-bounds
     * index.
     */
    private static final String[] action = {"FrentService.GetFollowedAuthors",
            "FrentService.GetUnFollowedAuthors"};
    private AnalystAdapter mAnalystAdapter;
    private ArrayList<Analyst> mAnalysts;
    private ContextInteraction mListener;
    /**
     * Taken from the host in onAttach; it stays null if the host is not a BaseActivity.
     */
    private AndUtils mAndUtils;
    private BaseActivity mBaseActivity;

    private LoadingDialog mLoadingDialog;
    /**
     * Stays null unless arguments were set, and both loadData and getView unbox it, so instances
     * should come from newInstance.
     */
    private Integer mListNumber;

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public AnalystListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param listNumber index of the list to show.
     * @return A new instance of fragment AnalystListFragment.
     */
    public static AnalystListFragment newInstance(Integer listNumber) {
        AnalystListFragment fragment = new AnalystListFragment();
        Bundle args = new Bundle();
        args.putInt(ListNumber, listNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and reused: loadData shows it, callbacks hide it, and onDestroy
        // dismisses it.
        mLoadingDialog = LoadingDialog.createDialog(getActivity());
        if (getArguments() != null) {

            mListNumber = getArguments().getInt(ListNumber);

        }
        mAnalysts = new ArrayList<>();
        // The adapter starts out wrapping mAnalysts, empty until the first response arrives.
        mAnalystAdapter = new AnalystAdapter(mAnalysts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_analyst_list, container, false);
        setListAdapter(mAnalystAdapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(),
                AnalystActivity.class);
        // Passes the tapped analyst's id as the "id" extra for AnalystActivity.
        intent.putExtra("id", mAnalystAdapter.getItem(position).getId());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement ContextInteraction fails immediately at attach time
        // rather than later when a tab switch is requested.
        if (context instanceof ContextInteraction) {
            mListener = (ContextInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ContextInteraction");
        }
        if(context instanceof BaseActivity) {
            mBaseActivity =(BaseActivity) context;
            mAndUtils =  mBaseActivity.getJcsUtils();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list refreshes after returning from AnalystActivity or
        // LoginActivity.
        loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLoadingDialog != null)
            mLoadingDialog.dismiss();
        // Nulling these references is the signal that the onNext callbacks check in order to drop
        // responses arriving after destruction.
        mBaseActivity =null;
        mAndUtils = null;
        mAnalystAdapter = null;
        mLoadingDialog = null;
    }

    private class AnalystAdapter extends ArrayAdapter<Analyst> {
        public AnalystAdapter(List<Analyst> analysts) {
            super(getActivity(), R.layout.analyst_list_item, analysts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, so every field, including the follow button's
            // visibility, is set again on each call.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.analyst_list_item, null);
            }
            final Analyst analyst = getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.analyst_list_item_nicknameTextView);
            tv.setText(analyst.getNickname());
            tv = (TextView) convertView.findViewById(R.id.analyst_list_item_briefTextView);
            tv.setText(analyst.getBrief());
            tv = (TextView) convertView.findViewById(R.id.analyst_follower_nubmerTextView);
            tv.setText(analyst.getFollownum());
            tv = (TextView) convertView.findViewById(R.id.analyst_articledaynumberTextView);
            tv.setText(analyst.getAticlenum());
            tv = (TextView) convertView.findViewById(R.id.analyst_last_editdateTextView);
            tv.setText("最近更新:"+ TimeUtils.shortDate(analyst.getNewarticletime()));
            ImageView avatar = (ImageView) convertView.findViewById(R.id.analyst_list_item_avatarImageView);
            URLClient.loadImage(analyst.getPicurl(), avatar,getContext());
            Button followbtn = (Button) convertView.findViewById(R.id.analyst_list_followButton);

            SharedPreferences sharedPreferences
                    = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
            // Logged-out users and list 0 get no follow button. The login flag is read from
            // preferences on every bind, so logging in changes the rows on the next redraw.
            if (mListNumber == 0 || !sharedPreferences.getBoolean("is_Login", false)) {
                followbtn.setVisibility(View.GONE);
            }
            else if ((mListNumber == 1)&&sharedPreferences.getBoolean("is_Login", false)) {
                followbtn.setVisibility(View.VISIBLE);
                // A focusable button inside a list row keeps the row from receiving clicks, so
                // this keeps onListItemClick working.
                followbtn.setFocusable(false);
                // The tag carries the row position to the response callback, which uses it to pick
                // the item to remove.
                followbtn.setTag(position);
                followbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferences
                                = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
                        // Login is checked again at click time because the preferences may have
                        // changed since the row was bound. If the user is logged out, a dialog
                        // offers to open LoginActivity or dismiss.
                        if (!sharedPreferences.getBoolean("is_Login", false)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("此操作需要登录")
                                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(),
                                                    LoginActivity.class);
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
                        else {
                            String action_name = "FrentService.AddFollow";
                            JSONObject inputObj = new JSONObject();
                            inputObj.put("AuthorId", String.valueOf(analyst.getId()));
                            if (sharedPreferences.getBoolean("is_Login", false)) {
                                inputObj.put("UserId", sharedPreferences.getString("UserId", ""));
                                // SecurityCode is the StringUtils.MD5 of UserId followed directly
                                // by SecurityKey; for example, UserId "42" and key "k" hash the
                                // string "42k". loadData builds it the same way.
                                String SecurityCode = StringUtils.MD5(sharedPreferences.getString("UserId", "")
                                        + sharedPreferences.getString("SecurityKey", ""));
                                inputObj.put("SecurityCode", SecurityCode);
                            }
                            final Button button =  (Button) v;
                            // Disabled while the request is pending so the same row cannot send
                            // repeat follows; onError enables it again, and on success the row is
                            // removed.
                            button.setEnabled(false);
                            mAndUtils.loadOnlyNet(action_name, inputObj, mBaseActivity.new JSONSubscriber() {
                                @Override
                                public void onNext(JSONObject jsonObject) {
                                    // A null adapter means onDestroy has already run, so the
                                    // response is ignored.
                                    if (mAnalystAdapter == null) return; // 已销毁
                                    mAnalystAdapter.remove(mAnalystAdapter.getItem((Integer) button.getTag()));
                                    mAnalystAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_LONG).show();
                                    mAndUtils.setTags();
                                }

                                @Override
                                public void onError(Throwable thrown) {
                                    super.onError(thrown);
                                    button.setEnabled(true);

                                }
                            });
                        }


                    }


                });
            }

            return convertView;
        }
    }

    private void loadData() {
        // mListNumber picks the service action: 0 is followed authors and 1 is unfollowed authors.
        String action_name =action[mListNumber] ;
        JSONObject inputObj = new JSONObject();
        SharedPreferences sharedPreferences
                = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("is_Login", false)) {
            inputObj.put("UserId", sharedPreferences.getString("UserId", ""));
            String SecurityCode = StringUtils.MD5(sharedPreferences.getString("UserId", "")
                    + sharedPreferences.getString("SecurityKey", ""));
            inputObj.put("SecurityCode", SecurityCode);
        }
        else
        {
            // A guest cannot load the followed list. The fragment shows a toast, asks the host to
            // select tab 0 and returns before any request or loading dialog.
            if (mListNumber == 0) {
                Toast.makeText(getContext(), "未登录用户只能加载未关注老师", Toast.LENGTH_SHORT).show();
                mListener.SelectParentTab(0);
                return;
            }
        }
        mLoadingDialog.show();
        mAndUtils.loadData(action_name, inputObj, true, true, mBaseActivity.new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                // A null dialog means onDestroy has already run, so the response is ignored.
                if (mLoadingDialog == null) return; // 已销毁
                List<Analyst> analysts = JSON.parseArray(jsonObject.getString("Author"), Analyst.class);
                // When parsing yields null, a new empty adapter is installed, which empties the
                // list. Otherwise the existing adapter's contents are replaced with the new
                // analysts.
                if (analysts == null) {
                    analysts = new ArrayList<>();
                    mAnalystAdapter = new AnalystAdapter(analysts);
                    setListAdapter(mAnalystAdapter);
                }
                else {
                    mAnalystAdapter.clear();
                    mAnalystAdapter.addAll(analysts);
                }
                mAnalystAdapter.notifyDataSetChanged();
                // hide rather than dismiss keeps the dialog available for the next load.
                mLoadingDialog.hide();
            }

            @Override
            public void onError(Throwable thrown) {
                super.onError(thrown);
                // Checked for null because the fragment may have been destroyed before the error
                // arrived.
                if(mLoadingDialog!=null)
                    mLoadingDialog.hide();
            }

        });
    }
    /**
     * Lets the fragment ask its host activity to switch to a parent tab by index, as loadData does
     * for guests on list 0.
     */
    public interface ContextInteraction {
        public void SelectParentTab(int selectTabNumber);

    }
}
