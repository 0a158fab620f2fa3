/*
 * Base card that displays a Story. Subclasses prepare data in initCard and bind views in
 * buildView. buildView runs whenever the card library sets up the inner layout, and again on
 * invalidate.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Story;

import it.gmariotti.cardslib.library.internal.Card;

public abstract class BaseStoryCard extends Card {

    public Story mStory;

    public BaseStoryCard(Context context, int innerLayout, Story story) {
        super(context, innerLayout);

        mStory = story;

        // This call runs from the superclass constructor, so a subclass's own field initializers
        // have not run yet.
        initCard();

        setShadow(false);
        setBackgroundResourceId(R.color.transparent);
    }

    /**
     * Replacing the story re-runs initCard only; invalidate is needed to refresh views that are
     * already bound.
     */
    public void setStory(Story story) {
        mStory = story;

        initCard();
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        ButterKnife.inject(this, view);
        buildView();
    }

    abstract protected void initCard();

    abstract protected void buildView();

    public void invalidate() {
        buildView();
    }
}
