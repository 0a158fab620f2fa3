package com.talderex.dongxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talderex.dongxi.R;

/**
 * List footer that shows either a progress indicator or a message; a message given with a
 * CallBack makes the footer a tap target (e.g. "load more").
 */
public class FooterView extends FrameLayout {

    public interface CallBack {
        void callBack();
    }

    private View mProgress;
    private TextView mText;

    public FooterView(Context context) {
        super(context);
        init(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true the layout's views become children of this FrameLayout, where the
        // ids below are found.
        LayoutInflater.from(context).inflate(R.layout.view_footer, this, true);
        mProgress = findViewById(R.id.footer_progress_bar);
        mText = (TextView) findViewById(R.id.footer_text);
    }

    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
        mText.setVisibility(GONE);
        // Cleared so a tap while loading cannot fire the last message's callback.
        setClickable(false);
        setOnClickListener(null);
    }

    public void showText(String text) {
        showText(text, null);
    }

    /**
     * id must be a string resource id.
     */
    public void showText(int id) {
        showText(getContext().getString(id), null);
    }

    public void showText(int id, CallBack callBack) {
        showText(getContext().getString(id), callBack);
    }

    /**
     * With a null callBack the footer only shows the text and taps do nothing.
     */
    public void showText(String text, final CallBack callBack) {
        mProgress.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        mText.setText(text);
        if (callBack == null) {
            // setOnClickListener(null) leaves the view clickable, so clickability is switched off
            // separately.
            setOnClickListener(null);
            setClickable(false);
        } else {
            // setOnClickListener also makes the view clickable. Each call replaces the previous
            // callback.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.callBack();
                }
            });
        }
    }
}
