/*
 * Feeds a list view with one row per album, building each row in code rather than from a layout. A
 * new row gets a ViewHolder stored as its tag. A recycled row reuses that holder, and only its
 * text and cover are rebound. Covers load through Picasso from the medium URL, or from the large
 * one when the medium URL is empty.
 */
package com.renledex.xiangshui.scenes.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * Rows of online albums: cover, title and introduction. The list given is used as it is (not
 * copied), so a caller may change it and call notifyDataSetChanged. setData replaces the list
 * without redrawing; refreshData replaces it and redraws (null empties it).
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setData(List<Album> albums) {
        this.albums = albums;
    }

    public void refreshData(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is how refreshData(null) empties the list.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Album getItem(int position) {
        // Reads the list directly, so only positions below getCount are valid.
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Pixels per dp, cut to an int: at a density of 2.75 this gives 2, so the 60 dp cover
            // is 120 px rather than 165.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(15 * dp, 10 * dp, 15 * dp, 10 * dp);
            holder = new ViewHolder();
            holder.cover = new ImageView(context);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lpCover = new LinearLayout.LayoutParams(60 * dp, 60 * dp);
            lpCover.rightMargin = 12 * dp;
            row.addView(holder.cover, lpCover);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setTextColor(context.getResources().getColor(R.color.COLOR_3));
            texts.addView(holder.title);
            holder.intro = new TextView(context);
            holder.intro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.intro.setSingleLine(true);
            holder.intro.setEllipsize(TextUtils.TruncateAt.END);
            holder.intro.setTextColor(context.getResources().getColor(R.color.COLOR_4));
            texts.addView(holder.intro);
            // Zero width with weight 1 lets the text column take whatever width the cover and the
            // padding leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // The tag carries the holder to the reuse branch below.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Album album = albums.get(position);
        holder.title.setText(album.getAlbumTitle());
        holder.intro.setText(album.getAlbumIntro());
        String cover = album.getCoverUrlMiddle();
        if (TextUtils.isEmpty(cover)) {
            cover = album.getCoverUrlLarge();
        }
        if (TextUtils.isEmpty(cover)) {
            // With no URL, any pending load aimed at this recycled view is cancelled first, so an
            // image for a previous row cannot arrive later; then the old picture is cleared.
            Picasso.with(context).cancelRequest(holder.cover);
            holder.cover.setImageDrawable(null);
        } else {
            // Picasso ties the request to this ImageView, so reusing the view for another album
            // replaces an earlier load.
            Picasso.with(context).load(cover).into(holder.cover);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView intro;
    }
}
