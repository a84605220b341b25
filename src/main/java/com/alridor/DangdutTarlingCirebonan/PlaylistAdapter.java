/*
 * Backs a list view with a swappable Playlist, inflating or reusing one row per position. getCount
 * returns 0 for a null playlist, so getView is never asked for rows and can rely on a non-null
 * playlist.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter over a playlist: one row per track, the current track's title in bold.
 */
class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayoutId;
    private Playlist playlist;

    PlaylistAdapter(Context ctx, Playlist playlist, int rowLayoutId) {
        this.context = ctx;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    void setPlaylist(Playlist p) {
        playlist = p;
        // The notify makes the list re-query count and rows for the new playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int pos) {
        return playlist == null ? null : playlist.getItem(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids do not follow an item across playlist swaps.
        return pos;
    }

    @Override
    public View getView(int pos, View convert, ViewGroup parent) {
        // A recycled row keeps its old contents, so every view here is reset for each position,
        // typeface and visibility included.
        View row = convert;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
        }
        AudioItem item = playlist.getItem(pos);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        // An empty title falls back to the item's URI.
        title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
        title.setTypeface(playlist.isCurrentIndex(pos) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TextView description = (TextView) row.findViewById(R.id.row_description);
        description.setText(item.getDescription());
        // An empty description is hidden with GONE, so it takes no space in the row.
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
