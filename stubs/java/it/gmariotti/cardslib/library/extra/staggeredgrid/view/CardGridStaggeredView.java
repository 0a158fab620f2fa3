// Stand-in for cardslib's staggered grid (not served by any registry): a list whose rows hold two cards side by
// side (see CardGridStaggeredArrayAdapter), so headers, footers and scroll listeners work as in a list.
package it.gmariotti.cardslib.library.extra.staggeredgrid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CardGridStaggeredView extends ListView {

    public CardGridStaggeredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
