/*
 * Pairs an icon ImageView with a TextView label in a LinearLayout. The constructor inflates
 * view_icon_textview and binds both views, so the setters work from construction onward. The
 * inflated tree is added as the first child only in onFinishInflate, so it becomes visible only
 * after XML inflation.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;

public class IconTextView extends LinearLayout {
    View mView;

    @InjectView(R.id.text) public TextView mText;
    @InjectView(R.id.image) public ImageView mImage;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the tree can later be added at index 0, ahead of any children
        // declared in XML.
        mView = inflater.inflate(R.layout.view_icon_textview, this, false);
        ButterKnife.inject(this, mView);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addView(mView, 0);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    /**
     * true shows the icon; false uses GONE, which removes the icon from layout rather than only
     * hiding it.
     */
    public void setIconVisable(boolean visable) {
        if (visable) {
            mImage.setVisibility(View.VISIBLE);
        } else {
            mImage.setVisibility(View.GONE);
        }
    }

    /**
     * id is a string resource id, while the String overload sets literal text.
     */
    public void setText(int id) {
        mText.setText(id);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setIcon(int id) {
        mImage.setImageResource(id);
    }
}
