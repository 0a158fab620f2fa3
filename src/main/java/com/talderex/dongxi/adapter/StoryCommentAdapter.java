/*
 * Keeps one list of Post that setData replaces or extends, and renders each post into a recycled
 * row through a ViewHolder, loading the avatar with the shared ImageLoader. The caller must call
 * notifyDataSetChanged after setData, because setData does not.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Post;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comments of a story, one row each: the author's avatar and name, the time and the text.
 */
public class StoryCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is held and changed in place by setData, so it must not be null.
     */
    private ArrayList<Post> mData;

    public StoryCommentAdapter(Context context, ArrayList<Post> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Appends the posts for a next page; otherwise they replace the list.
     */
    public void setData(ArrayList<Post> posts, boolean isLoadMore) {
        if (!isLoadMore) {
            // Clearing the held list also empties it for any other holder of the same list.
            mData.clear();
        }
        mData.addAll(posts);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Post getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four child views so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView author;
        TextView time;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_story_comment_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
            holder.author = (TextView) convertView.findViewById(R.id.comment_author);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.text = (TextView) convertView.findViewById(R.id.comment_text);
            // The holder is stored on the row as its tag, and a recycled row always has one
            // because only this method inflates rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Post post = getItem(position);
        // Every field is set on every bind, because a recycled row still shows the previous post's
        // values; a post without an author shows an empty name.
        holder.author.setText(post.author == null ? "" : post.author.name);
        ImageLoader.getInstance().displayImage(post.author == null ? null : post.author.avatar, holder.avatar);
        holder.time.setText(post.creationTime);
        holder.text.setText(post.text);
        return convertView;
    }
}
