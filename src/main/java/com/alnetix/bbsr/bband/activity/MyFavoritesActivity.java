/*
 * Shows a list of either collected or purchased articles, chosen by the ArticleType intent extra.
 * The choice decides both the toolbar title and the argument passed to
 * ArticleListFragment.newInstance, and the fragment is hosted in fragment_container.
 */
package com.alnetix.bbsr.bband.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.fragment.ArticleListFragment;

public class MyFavoritesActivity extends BaseActivity {

    public static final int ARTICLE_TYPE_COLLECTION = 1;
    public static final int ARTICLE_TYPE_PURCHASED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // A missing extra defaults to ARTICLE_TYPE_COLLECTION. Type 1 creates the fragment with
        // argument 2, and type 2 with argument 3. Any other value sets no title and adds no
        // fragment.
        if (getIntent().getIntExtra("ArticleType", ARTICLE_TYPE_COLLECTION) == ARTICLE_TYPE_COLLECTION) {

            TextView toolbar_title = findViewById(R.id.toolbar_title);
            toolbar_title.setText("收藏的文章");

            // On recreation the fragment manager has already restored the fragment, so this check
            // prevents adding a second copy.
            if (fragment == null) {
                fragment = ArticleListFragment.newInstance(2);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
            }
        } else if (getIntent().getIntExtra("ArticleType", ARTICLE_TYPE_COLLECTION) == ARTICLE_TYPE_PURCHASED) {
            TextView toolbar_title = findViewById(R.id.toolbar_title);
            toolbar_title.setText("购买的文章");

            if (fragment == null) {
                fragment = ArticleListFragment.newInstance(3);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
            }
        }


    }
}
