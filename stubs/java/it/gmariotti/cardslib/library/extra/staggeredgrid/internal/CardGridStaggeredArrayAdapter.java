// Stand-in for cardslib's staggered grid (not served by any registry): shows the cards in two columns, two to a row.
package it.gmariotti.cardslib.library.extra.staggeredgrid.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;

public class CardGridStaggeredArrayAdapter extends BaseAdapter {
    private static final int COLUMNS = 2;

    private final Context mContext;
    private final List<Card> mCards;

    public CardGridStaggeredArrayAdapter(Context context, List<Card> cards) {
        mContext = context;
        mCards = cards;
    }

    @Override
    public int getCount() {
        // Counts rows, not cards: 5 cards give (5 + 2 - 1) / 2 = 3. getItem then gives a row's
        // first card, whereas cardslib's adapter is an ArrayAdapter of cards with one card per
        // position.
        return (mCards.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position * COLUMNS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        View[] old = new View[COLUMNS];
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            for (int i = 0; i < COLUMNS && i < row.getChildCount(); i++) {
                old[i] = row.getChildAt(i);
            }
            row.removeAllViews();
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int i = 0; i < COLUMNS; i++) {
            int index = position * COLUMNS + i;
            View cell = index < mCards.size() ? mCards.get(index).getCardView(old[i], row) : new View(mContext);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }
}
