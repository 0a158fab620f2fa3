// Stand-in for ActionBar-PullToRefresh (not served by any registry): a pull down on content that is at its top
// calls the listener; while refreshing, a progress bar shows at the top.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private final ProgressBar mProgressBar;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mPullable;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
    }

    void setup(OnRefreshListener listener, boolean allChildrenArePullable) {
        mListener = listener;
        mPullable = allChildrenArePullable;
        if (mProgressBar.getParent() == null) {
            // Unlike the library, which shows its progress header over the action bar, this stub
            // puts an indeterminate bar inside the layout itself, pinned to its top edge.
            addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mPulling = canStartPull(ev);
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    mPulling = canStartPull(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulling && ev.getY() - mStartY > Math.max(mTouchSlop, getHeight() / 4f)) {
                    setRefreshing(true);
                    mListener.onRefreshStarted(this);
                }
                mPulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean canStartPull(MotionEvent ev) {
        if (!mPullable || mListener == null || mRefreshing || ev.getY() - mStartY <= mTouchSlop) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
