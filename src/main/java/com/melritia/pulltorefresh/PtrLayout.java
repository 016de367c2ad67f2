/*
 * A vertical LinearLayout whose first inflated child is the content, with optional header and
 * footer views added before and after it. Each gesture is classified at most once as a pull-down
 * or pull-up, intercepted from then on, and shows the matching header or footer while the finger
 * moves. A release that fires a listener leaves that view visible, and onRefreshComplete is what
 * hides it again.
 */
package com.melritia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新, 上拉加载: 内容到顶时下拉超过头部高度并松开, 回调下拉监听;
 * 内容到底时上拉超过底部高度并松开, 回调上拉监听.
 */
public class PtrLayout extends LinearLayout {
    /**
     * Bit flags combined with | in setMode. PULL_DOWN and PULL_UP also serve as the values of
     * mPulling, while SHOW_VIEW only allows header and footer visibility to change.
     */
    public static final int MODE_PULL_DOWN = 1;
    public static final int MODE_PULL_UP = 2;
    public static final int MODE_SHOW_VIEW = 4;

    private View mHeaderView;
    private View mFooterView;
    /**
     * Default: pull-down only, with the header shown while pulling.
     */
    private int mMode = MODE_PULL_DOWN | MODE_SHOW_VIEW;
    private OnRefreshListener mPullDownListener;
    private OnRefreshListener mPullUpListener;
    private final int mTouchSlop;
    private float mDownY;
    /**
     * 0 until a gesture is classified, then MODE_PULL_DOWN or MODE_PULL_UP until the next down, up
     * or cancel.
     */
    private int mPulling;

    public PtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 内容占满头部和底部之外的空间
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        params.height = 0;
        params.weight = 1;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // Inserted at index 0 so it sits above the content, which moves to index 1 as checkPulling
        // expects.
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footerView) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footerView;
        footerView.setVisibility(GONE);
        // Appended last, below the content, so the content's index does not change.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces every flag at once; for example, MODE_PULL_DOWN | MODE_PULL_UP (3) enables both
     * pulls but never shows the header or footer.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOnPullDownRefreshListener(OnRefreshListener listener) {
        mPullDownListener = listener;
    }

    public void setOnPullUpRefreshListener(OnRefreshListener listener) {
        mPullUpListener = listener;
    }

    public void onRefreshComplete() {
        showView(mHeaderView, false);
        showView(mFooterView, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down is recorded here because, when a child consumes it, onTouchEvent never sees
            // it.
            mDownY = ev.getY();
            mPulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPulling(ev.getY() - mDownY);
        }
        // Returning true once a pull is classified takes the rest of the gesture from the content,
        // so later events go to onTouchEvent.
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Distance from the down point; it is positive when the finger moves down.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            // Reached only when no child took the down; returning true keeps the gesture coming
            // here.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkPulling(dy);
                showView(mHeaderView, mPulling == MODE_PULL_DOWN);
                showView(mFooterView, mPulling == MODE_PULL_UP);
                return true;
            case MotionEvent.ACTION_UP:
                // A release must travel at least the header's height: with a 120 px header, dy
                // must be 120 or more. With no header, the threshold falls back to the touch slop.
                if (mPulling == MODE_PULL_DOWN && dy >= heightOf(mHeaderView) && mPullDownListener != null) {
                    mPullDownListener.onRefresh();
                } else if (mPulling == MODE_PULL_UP && -dy >= heightOf(mFooterView) && mPullUpListener != null) {
                    mPullUpListener.onRefresh();
                } else {
                    // A short pull, an unclassified gesture or a missing listener just hides both
                    // views.
                    onRefreshComplete();
                }
                mPulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                mPulling = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void checkPulling(float dy) {
        // Once set, the direction is kept for the rest of the gesture and cannot switch.
        if (mPulling != 0) {
            return;
        }
        // The content is at index 1 when a header was added at index 0; the footer comes after it
        // and does not shift it.
        View content = getChildAt(mHeaderView == null ? 0 : 1);
        // canScrollVertically(-1) being false means the content is at its top, so a downward drag
        // past the slop becomes a pull-down. The up case mirrors this at the bottom.
        if (dy > mTouchSlop && (mMode & MODE_PULL_DOWN) != 0 && !content.canScrollVertically(-1)) {
            mPulling = MODE_PULL_DOWN;
        } else if (-dy > mTouchSlop && (mMode & MODE_PULL_UP) != 0 && !content.canScrollVertically(1)) {
            mPulling = MODE_PULL_UP;
        }
    }

    private void showView(View view, boolean show) {
        // Without MODE_SHOW_VIEW visibility is never touched, so header and footer stay GONE as
        // they were added.
        if (view != null && (mMode & MODE_SHOW_VIEW) != 0) {
            view.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private int heightOf(View view) {
        if (view == null) {
            return mTouchSlop;
        }
        // Measured unconstrained to get the natural height even while the view is GONE and has no
        // laid-out size.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
}
