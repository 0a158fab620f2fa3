/*
 * Lists second-level categories, each row showing the category's name above a grid of its
 * third-level categories. getView looks up a row's subcategories in mSubData by the category's id
 * and hands them to a new AllThirdCategoryAdapter. The holder records its row position, so a grid
 * click can find the same second-level category again. The click then picks the tapped third-level
 * category, opens its story feed and logs the tap. Both paths read the mData and mSubData
 * references given to the constructor.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.RegularGridView;

import java.util.List;
import java.util.Map;

public class AllSecondaryCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Category> mData;
    private Map<String, List<Category>> mSubData;

    public AllSecondaryCategoryAdapter(Context context, List<Category> data,
            Map<String, List<Category>> subData) {
        this.mContext = context;
        this.mData = data;
        this.mSubData = subData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_secondary_category_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is set on every bind, including reuse. A recycled holder's click handler must
        // resolve against the row it now shows, not the row it was first made for.
        holder.idxCategory = position;
        Category secondCategory = mData.get(position);
        holder.title.setText(secondCategory.name);
        // A new grid adapter is made on every bind. If mSubData has no entry for the id, Map.get
        // hands that adapter null.
        AllThirdCategoryAdapter adapter = new AllThirdCategoryAdapter(mContext, mSubData.get(secondCategory.id));
        holder.mGridView.setAdapter(adapter);
        return convertView;
    }

    protected final class ViewHolder {
        public int idxCategory;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.container)
        RegularGridView mGridView;

        @OnItemClick(R.id.container)
        protected void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the cell index inside the inner grid, while idxCategory picks the outer
            // row. For example, a tap on the third cell of row 2 reads mSubData for the id of
            // mData[2], at index 2.
            Category secondCategory = mData.get(idxCategory);
            Category thirdCategory = mSubData.get(secondCategory.id).get(position);
            // A null entry in the subcategory list is skipped, with no navigation and no stat.
            if (thirdCategory != null) {
                UIUtils.showCategoryStoryFeed(mContext, thirdCategory, secondCategory.name);
                StatUtils.analysisTapThirdCategory(mContext, thirdCategory.id);
            }
        }

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
