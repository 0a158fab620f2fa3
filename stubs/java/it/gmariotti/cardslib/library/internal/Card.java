// Stand-in for cardslib (not served by any registry): a card is its inner layout, filled by setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Card {
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;
    protected boolean mShadow = true;
    protected int mBackgroundResourceId;
    protected OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
    }

    public void setBackgroundResourceId(int backgroundResourceId) {
        mBackgroundResourceId = backgroundResourceId;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Fills the inner layout's views; subclasses override it.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /**
     * The card's view: a frame holding the inner layout. A convertView made for the same inner
     * layout is reused.
     */
    public View getCardView(View convertView, ViewGroup parent) {
        FrameLayout frame;
        View inner;
        if (convertView instanceof FrameLayout && Integer.valueOf(mInnerLayout).equals(convertView.getTag())) {
            frame = (FrameLayout) convertView;
            inner = frame.getChildAt(0);
        } else {
            frame = new FrameLayout(mContext);
            frame.setTag(mInnerLayout);
            inner = LayoutInflater.from(mContext).inflate(mInnerLayout, frame, false);
            frame.addView(inner);
        }
        if (mBackgroundResourceId != 0) {
            frame.setBackgroundResource(mBackgroundResourceId);
        }
        frame.setElevation(mShadow ? 4 * mContext.getResources().getDisplayMetrics().density : 0);
        if (mOnClickListener != null) {
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(Card.this, v);
                }
            });
        } else {
            frame.setOnClickListener(null);
            frame.setClickable(false);
        }
        // The base hook here has an empty body, so a title from setTitle is never shown.
        // Cardslib's default writes the title into the inner layout's simple-title view.
        setupInnerViewElements(frame, inner);
        return frame;
    }
}
