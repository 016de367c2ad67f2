/*
 * A red, rounded TextView with white 10sp text that sits in the top-right corner of a FrameLayout
 * over a target view. setTargetView wraps the target in a tagged FrameLayout, or reuses one
 * already there, and adds the badge after it. The setText override hides the badge for null, empty
 * or "0" text while mHideOnNull is true.
 */
package com.alnetix.bbsr.bband.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// 盖在目标 View 上的数字角标
public class BadgeView extends TextView {

    /**
     * Defaults to true, so a count of 0 hides the badge unless setHideOnNull(false) is called.
     */
    private boolean mHideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        // FrameLayout params with RIGHT|TOP gravity place the badge in the container's corner;
        // setBadgeGravity and setBadgeMargin cast back to this type.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setPadding(dip2Px(4), 0, dip2Px(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip2Px(8));
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        // Applies the hide rule once construction is done, so a new badge starts hidden with text
        // "0".
        setBadgeCount(0);
    }

    public void setHideOnNull(boolean hideOnNull) {
        mHideOnNull = hideOnNull;
        // Re-runs setText on the current text, so the new rule takes effect at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // contentEquals compares against any CharSequence, so a styled "0" is hidden too.
        if (mHideOnNull && (text == null || "0".contentEquals(text) || text.length() == 0)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Arguments are in dp; for example, 4 on a density-2 screen becomes 8 px.
        params.setMargins(dip2Px(left), dip2Px(top), dip2Px(right), dip2Px(bottom));
        setLayoutParams(params);
    }

    // 把目标 View 放进一个 FrameLayout, 角标盖在上面; null 时移除角标
    public void setTargetView(View target) {
        // Detaching first lets the badge move to a new target; the previous container is left in
        // place around its own target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // The target must already have a parent ViewGroup, or the indexOfChild call below throws.
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target already wrapped by an earlier call gets the badge in its existing container
        // instead of a second wrapper.
        if (parent instanceof FrameLayout && "BadgeContainer".equals(parent.getTag())) {
            parent.addView(this);
            return;
        }
        // Keeping the index and the old layout params lets the container take the target's exact
        // slot and size, while the target fills the container with its old width and height.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag("BadgeContainer");
        container.setLayoutParams(targetParams);
        target.setLayoutParams(new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
        container.addView(target);
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this);
        parent.addView(container, index);
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 is 8 × 1.5 + 0.5 = 12.5, which
        // truncates to 12.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
