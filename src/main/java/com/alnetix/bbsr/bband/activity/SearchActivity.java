/*
 * Searches analysts by keyword and lists the results. On creation, loadHot fetches recommended
 * author names into a grid of tappable words. Both a hot-word tap and the search button call
 * queryData, which reads the search field and sends it to FrentService.SearchAuthors. The results
 * replace the contents of the adapter. Tapping a result opens AnalystActivity with that analyst's
 * id.
 */
package com.alnetix.bbsr.bband.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.model.Analyst;
import com.alnetix.bbsr.bband.net.URLClient;
import com.alnetix.bbsr.bband.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * The adapter is created over the first mAnalysts list, and that list stays the adapter's
     * backing list even after mAnalysts is reassigned.
     */
    private AnalystAdapter mAnalystAdapter;
    private List<Analyst> mAnalysts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageButton searchImageButton = findViewById(R.id.searchImageButton);
        // The first tap only reveals a hidden search field. Later taps search only when the field
        // is non-empty, and they hide the soft keyboard first.
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText searchEdit = findViewById(R.id.analyst_searchEditText);
                if (searchEdit.getVisibility() == View.GONE) {
                    searchEdit.setVisibility(View.VISIBLE);
                }else{
                    if(searchEdit.getText().toString().length()>0) {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        }
                        queryData();
                    }
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The list starts empty, so nothing shows until a query returns.
        mAnalysts = new ArrayList<Analyst>();
        mAnalystAdapter = new AnalystAdapter(mAnalysts);
        ListView analystListView = findViewById(R.id.analyst_searchListView);
        analystListView.setAdapter(mAnalystAdapter);
        analystListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analyst analyst = mAnalystAdapter.getItem(position);
                Intent intent = new Intent(SearchActivity.this, AnalystActivity.class);
                intent.putExtra("id", analyst.getId());
                startActivity(intent);
            }
        });

        loadHot();
    }

    /**
     * Rebuilds the hot-word grid from the Author array of the response. removeAllViews runs first
     * so that a repeated load does not append duplicate words.
     */
    public void loadHot() {
        JSONObject inputObject = new JSONObject();
        mAndUtils.loadData("FrentService.GetRecommendedAuthors", inputObject, true, true, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                List<String> hotwords = JSON.parseArray(jsonObject.getString("Author"), String.class);
                final GridLayout gridLayout = findViewById(R.id.analyst_hot_searchGridLayout);
                gridLayout.removeAllViews();
                for(String word : hotwords){
                    TextView textView = (TextView)getLayoutInflater().inflate(R.layout.textview_serarch_hotword, null);
                    textView.setText(word);
                    gridLayout.addView(textView);
                    // Tapping a word shows the search field if it is hidden, replaces the field's
                    // text with the word, and runs the search immediately.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText searchEdit = findViewById(R.id.analyst_searchEditText);
                            if (searchEdit.getVisibility() == View.GONE) {
                                searchEdit.setVisibility(View.VISIBLE);
                            }
                            TextView textView = (TextView) v;
                            searchEdit.getText().clear();
                            searchEdit.getText().append(textView.getText());
                            queryData();
                        }
                    });
                }
            }
        });
    }

    /**
     * The adapter reference is dropped when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnalystAdapter = null;
    }

    /**
     * Searches with whatever text the field holds. Only a response with the success code updates
     * the list; any other code leaves the current results in place.
     */
    public void queryData() {
        EditText editText = findViewById(R.id.analyst_searchEditText);
        String queryWord = editText.getText().toString();
        JSONObject inputObject = new JSONObject();
        inputObject.put("KeyWord", queryWord);
        Log.e("::::", "1111");
        mAndUtils.loadOnlyNet("FrentService.SearchAuthors", inputObject, new JSONSubscriber() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Log.e("::::", jsonObject.toJSONString());
                if (Constants.SuccessCode.equals(jsonObject.getString("Code"))) {
                    // An empty result shows a toast and still clears the list. clear and addAll
                    // act on the adapter's own backing list, not on the newly parsed list.
                    mAnalysts = JSON.parseArray(jsonObject.getString("Author"), Analyst.class);
                    if (mAnalysts.size() == 0) {
                        Toast.makeText(SearchActivity.this, "没有相关老师信息", Toast.LENGTH_LONG).show();
                    }
                    mAnalystAdapter.clear();
                    mAnalystAdapter.addAll(mAnalysts);
                    mAnalystAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class AnalystAdapter extends ArrayAdapter<Analyst> {

        public AnalystAdapter(List<Analyst> analysts) {

            super(SearchActivity.this, 0, analysts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are inflated only when no recycled view is passed in. Every field is
            // rebound on each call, so a reused row shows no stale data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.analyst_search_item, null);
            }

            Analyst analyst = getItem(position);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.analyst_search_item_nicknameTextView);
            titleTextView.setText(analyst.getNickname());

            TextView briefTextView = (TextView) convertView.findViewById(R.id.analyst_search_item_briefTextView);
            briefTextView.setText(analyst.getBrief());

            ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.analyst_search_item_avatarImageView);
            URLClient.loadImage(analyst.getPicurl(), avatarImageView, SearchActivity.this);

            return convertView;
        }
    }
}
