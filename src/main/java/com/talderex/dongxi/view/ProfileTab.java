/*
 * Tab header that shows a label and a shortened count, switching between active and inactive
 * colors. Styled attributes supply the label and the initial current state. setAsUniqueCurrent
 * makes this tab current and every sibling ProfileTab in the same parent not current. mIsInitial
 * makes the first ensureCurrent or ensureNotCurrent call apply its colors even when mIsCurrent
 * already matches.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.NumberUtils;

public class ProfileTab extends FrameLayout {

    private View mView;

    /**
     * True until the first ensure call, so the constructor always paints one of the two color
     * schemes.
     */
    private boolean mIsInitial = true;
    private boolean mIsCurrent = false;
    @InjectView(R.id.view_profile_tab_label) TextView mLabel;
    @InjectView(R.id.view_profile_tab_count) TextView mCount;

    public ProfileTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_profile_tab, this, false);
        ButterKnife.inject(this, mView);

        // Attributes are read by position from the ProfileTab styleable: index 0 is the label, and
        // index 1 is whether the tab starts current (default false).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileTab, 0, 0);
        try {
            setText(ta.getString(0));
            // The count starts at 0, passed through the same shortening as later counts.
            setCount(0);

            boolean isCurrent = ta.getBoolean(1, false);
            if (isCurrent) ensureCurrent();
            else ensureNotCurrent();
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addView(mView, 0);
    }

    public void setText(String text) {
        mLabel.setText(text);
    }

    public void setText(int text) {
        mLabel.setText(text);
    }

    public void setCount(long count) {
        // The count is turned into its decimal string before NumberUtils.numberShrinker shortens
        // it for display.
        mCount.setText(NumberUtils.numberShrinker(String.valueOf(count)));
    }

    /**
     * Does nothing if this tab is already current or its parent is not a ViewGroup. Otherwise it
     * visits each child of the parent: this tab becomes current, each other ProfileTab becomes not
     * current, and children of other types are skipped.
     */
    public void setAsUniqueCurrent() {
        if (!mIsCurrent) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vg = ((ViewGroup) parent);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child != null && child instanceof ProfileTab) {
                        if (child == this) {
                            ((ProfileTab)child).ensureCurrent();
                        } else {
                            ((ProfileTab)child).ensureNotCurrent();
                        }
                    }
                }
            }
        }
    }

    private synchronized void ensureNotCurrent() {
        // Acts only on a real change or on the first call. For example, a tab created current
        // arrives here with mIsCurrent true and mIsInitial false, turns gray, and clears
        // mIsCurrent.
        if (mIsCurrent || mIsInitial) {
            setBackgroundColor(getResources().getColor(
                    R.color.user_profile_header_background));
            mLabel.setTextColor(getResources().getColor(R.color.text_gray));
            mCount.setTextColor(getResources().getColor(R.color.text_gray));
            mIsCurrent = false;
            mIsInitial = false;
            touchToRefresh();
        }
    }

    private synchronized void ensureCurrent() {
        // Mirror of ensureNotCurrent: acts when the tab is not yet current or on the first call,
        // then paints the active background and black text.
        if (!mIsCurrent || mIsInitial) {
            setBackgroundColor(getResources().getColor(
                    R.color.user_profile_header_background_active));
            mLabel.setTextColor(getResources().getColor(R.color.text_black));
            mCount.setTextColor(getResources().getColor(R.color.text_black));
            mIsCurrent = true;
            mIsInitial = false;
            touchToRefresh();
        }
    }

    /**
     * Sets the count text to its current value again so the TextView
     * re-lays it out.
     */
    private void touchToRefresh() {
        mCount.setText(mCount.getText());
    }
}
