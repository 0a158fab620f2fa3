/*
 * Placeholder panel that shows either a progress indicator or a message. The constructor inflates
 * view_empty and binds its views, and onFinishInflate adds that tree as the first child. Because
 * the tree is added only in onFinishInflate, it appears only when this view is inflated from XML.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;

public class EmptyView extends FrameLayout {
    View mView;

    @InjectView(R.id.empty_progress) View mEmptyProgress;
    @InjectView(R.id.empty_text) TextView mEmptyText;
    @InjectView(R.id.empty_progress_text) TextView mEmptyProgressText;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to false so it can be inserted later at index 0, beneath
        // any children declared in XML.
        mView = inflater.inflate(R.layout.view_empty, this, false);
        ButterKnife.inject(this, mView);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addView(mView, 0);
    }

    /**
     * Only mEmptyText is hidden here. mEmptyProgressText keeps its visibility, which only
     * hideProgressText changes.
     */
    public void showProgress() {
        this.setVisibility(VISIBLE);
        mEmptyProgress.setVisibility(VISIBLE);
        mEmptyText.setVisibility(GONE);
    }

    /**
     * id is a string resource id, which TextView.setText resolves.
     */
    public void showText(int id) {
        this.setVisibility(VISIBLE);
        mEmptyProgress.setVisibility(GONE);
        mEmptyText.setVisibility(VISIBLE);
        mEmptyText.setText(id);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideProgressText() {
        mEmptyProgressText.setVisibility(GONE);
    }
}
