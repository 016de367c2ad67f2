/*
 * Shows the analyst list screen: a toolbar whose title comes from toolbar_title, a two-tab
 * TabLayout, and one AnalystListFragment in fragment_container that showList swaps in on each tab
 * selection. The selected tab position is saved under "tab" and selected again on recreation, and
 * the hosted fragment can switch tabs through SelectParentTab.
 */
package com.alnetix.bbsr.bband.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alnetix.bbsr.bband.R;
import com.alnetix.bbsr.bband.fragment.AnalystListFragment;

public class AnalystListActivity extends BaseActivity implements AnalystListFragment.ContextInteraction {

    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyst_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText("名师");
        setSupportActionBar(toolbar);
        // Hides the action bar's own title, so only the toolbar_title text set above is shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTabLayout = (TabLayout) findViewById(R.id.analyst_listTabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("未关注"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已关注"));
        // 只显示选中的列表, ViewPager 会同时加载两个列表
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // addTab makes the first tab selected before the listener exists, so on a fresh start no
        // onTabSelected fires and the first list is shown directly; on recreation, selecting a
        // saved position of 1 fires the listener, while selecting the already selected tab 0 only
        // reaches the empty onTabReselected.
        if (savedInstanceState == null) {
            showList(0);
        } else {
            mTabLayout.getTabAt(savedInstanceState.getInt("tab")).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mTabLayout.getSelectedTabPosition());
    }

    // tab 0 未关注: 列表 1; tab 1 已关注: 列表 0
    private void showList(int position) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, AnalystListFragment.newInstance(position == 0 ? 1 : 0))
                .commit();
    }

    @Override
    public void SelectParentTab(int selectTabNumber) {
        mTabLayout.getTabAt(selectTabNumber).select();
    }
}
