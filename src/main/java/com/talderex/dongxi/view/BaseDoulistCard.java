/*
 * Base card that displays a Doulist. Subclasses prepare data in initCard and bind views in
 * buildView. buildView runs whenever the card library sets up the inner layout, and again on
 * invalidate.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Doulist;

import it.gmariotti.cardslib.library.internal.Card;

public abstract class BaseDoulistCard extends Card {

    public Doulist mDoulist;

    public BaseDoulistCard(Context context, int innerLayout, Doulist doulist) {
        super(context, innerLayout);

        mDoulist = doulist;

        // This call runs from the superclass constructor, so a subclass's own field initializers
        // have not run yet when initCard executes.
        initCard();

        setShadow(false);
        setBackgroundResourceId(R.color.transparent);
    }

    /**
     * Swapping the model re-runs initCard but not buildView; call invalidate to redraw bound
     * views.
     */
    public void setDoulist(Doulist doulist) {
        mDoulist = doulist;

        initCard();
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Views must be injected before buildView so that the subclass's annotated fields are set.
        ButterKnife.inject(this, view);
        buildView();
    }

    abstract protected void initCard();

    abstract protected void buildView();

    public void invalidate() {
        buildView();
    }
}
