/*
 * Wraps whatever adapter the grid is given in an inner adapter that puts header cells before the
 * items. A header's container is returned for the first cell of its row and a Filler for each
 * other cell; the container measures to the grid width recorded in onMeasure, and each filler
 * copies the header's measured height. Header changes and the wrapped adapter's own changes both
 * reach the grid through the same observers.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header takes a whole row: its cell spans the
 * grid's width and the other cells of the row are empty fillers, so item positions start after
 * getHeaderViewCount() * getNumColumns() cells.
 */
public class HeaderGridView extends GridView {

    /**
     * Each entry is a FullWidthLayout holding one caller's view; list order is header row order.
     */
    private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
    private HeaderAdapter mAdapter;
    // No initializer: GridView's constructor sets it through setNumColumns before field init.
    private int mRequestedColumns;
    /**
     * Width offered by the latest measure pass; zero before the first one.
     */
    private int mWidthSize;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Kept so getColumns has a count even while GridView's computed count is unset.
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super so any cell measured in this pass sees the current width.
        mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getColumns() {
        // getNumColumns is known after the first measure; before that the XML value stands in.
        int columns = getNumColumns();
        // A count of 0 or less falls back to the requested one, and if that is not positive either
        // (as with auto_fit) to 1, so the divisions in getView never divide by zero.
        if (columns <= 0) columns = mRequestedColumns;
        return columns > 0 ? columns : 1;
    }

    public void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        mHeaders.add(container);
        // Adding a header inserts a whole row of cells and shifts every item position by
        // getColumns().
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public boolean removeHeaderView(View view) {
        for (int i = 0; i < mHeaders.size(); i++) {
            FrameLayout container = mHeaders.get(i);
            // Matched by identity against the wrapped view, not its container; only the first
            // match is removed.
            if (container.getChildAt(0) == view) {
                container.removeView(view);
                mHeaders.remove(i);
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    /**
     * A null adapter still shows the headers.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // super unregisters the grid's observer from the old wrapper, which passes that on to the
        // old inner adapter.
        mAdapter = new HeaderAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    /**
     * Header cell: measured as wide as the grid rather than one column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid width less its horizontal padding: 1080 with 16 on each side gives exactly
            // 1048; the clamp keeps it from going negative before the first measure.
            int width = mWidthSize - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /**
     * Empty cell beside a header; as tall as the header so the next row starts below it.
     */
    private static class Filler extends View {
        private final View mHeader;

        Filler(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mInner;

        HeaderAdapter(ListAdapter inner) {
            mInner = inner;
        }

        private int getHeaderCells() {
            // Each header fills a whole row: 2 headers in a 3-column grid take cells 0 to 5.
            return mHeaders.size() * getColumns();
        }

        @Override
        public int getCount() {
            return getHeaderCells() + (mInner == null ? 0 : mInner.getCount());
        }

        @Override
        public Object getItem(int position) {
            int cells = getHeaderCells();
            // Inner positions are shifted back: with 3 header cells, position 7 is inner item 4.
            return position < cells || mInner == null ? null : mInner.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = getHeaderCells();
            return position < cells || mInner == null ? -1 : mInner.getItemId(position - cells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = getHeaderCells();
            return position >= cells && mInner != null && mInner.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use the framework's header-or-footer type, so only the inner types
            // count, with at least 1.
            return mInner == null ? 1 : Math.max(1, mInner.getViewTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            int cells = getHeaderCells();
            // That type keeps header and filler views out of recycling, so a header never comes
            // back as an item's convertView.
            if (position < cells || mInner == null) return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            return mInner.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = getHeaderCells();
            if (position >= cells) {
                // A position past the header cells exists only when mInner is set, since getCount
                // adds nothing otherwise.
                return mInner.getView(position - cells, convertView, parent);
            }
            // With 3 columns, positions 3, 4 and 5 belong to header 1: 3 returns the header
            // itself, 4 and 5 each get a new Filler.
            FrameLayout header = mHeaders.get(position / getColumns());
            if (position % getColumns() == 0) return header;
            return new Filler(getContext(), header);
        }

        @Override
        public boolean isEmpty() {
            // While any header exists the grid never counts as empty.
            return mHeaders.isEmpty() && (mInner == null || mInner.isEmpty());
        }

        // The grid's observer also listens to the wrapped adapter, so its changes reach the grid.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (mInner != null) mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (mInner != null) mInner.unregisterDataSetObserver(observer);
        }
    }
}
