package com.talderex.dongxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that does not scroll: it takes the full height of all its rows, for use inside a list or a
 * scroll view.
 */
public class RegularGridView extends GridView {

    public RegularGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size makes the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two bits. The
        // grid's own scrolling then goes unused.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
