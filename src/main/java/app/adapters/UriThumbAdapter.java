/*
 * Shows a strip of image thumbnails from a list of URIs, loaded asynchronously through Glide with
 * the launcher icon as placeholder and error image. Tapping a thumbnail passes its position and
 * URI to the OnUriSelectedListener given to the constructor. The highlight depends on two pieces
 * of state, the adapter's selectedPosition and the static Start_Activity.pickedBitmap, so a row is
 * marked only once a bitmap has been picked. Callers set the selection with setSelectedPosition
 * and then refresh the adapter.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Activity.ImageEdit;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.Start_Activity;

public class UriThumbAdapter extends BaseAdapter {
    private Activity activity;
    List<Uri> uris = null;
    /**
     * Defaults to 0; while pickedBitmap is null no row is highlighted, whatever this value is.
     */
    int selectedPosition;
    /**
     * Must be non-null before any thumbnail is tapped, since the click handler calls it without a
     * check.
     */
    public OnUriSelectedListener listener;

    public interface OnUriSelectedListener {
        void onUriSelected(int position, Uri uri);
    }

    static class UriThumbHolder {
        LinearLayout layout;
        ImageView thumb;
        UriThumbHolder() {
        }
    }

    /**
     * The activity is taken as ImageEdit but stored only as an Activity, used for inflation and
     * Glide.
     */
    public UriThumbAdapter(List<Uri> uris, ImageEdit activity, OnUriSelectedListener listener) {
        this.activity = activity;
        this.uris = uris;
        this.listener = listener;
    }

    public int setSelectedPosition(int position) {
        this.selectedPosition = position;
        return this.selectedPosition;
    }

    public int getCount() {
        return this.uris.size();
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        UriThumbHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from( this.activity).inflate( R.layout.bg_item, parent, false);
            holder = new UriThumbHolder();
            holder.thumb = (ImageView) convertView.findViewById( R.id.effect_thumb);
            holder.layout = (LinearLayout) convertView.findViewById( R.id.ll_effect);
            convertView.setTag(holder);
        } else {
            holder = (UriThumbHolder) convertView.getTag();
        }
        // The URI is passed in string form, and Glide loads it asynchronously, so the thumb shows
        // the placeholder until the image arrives.
        RequestBuilder<Drawable> builder = Glide.with(this.activity).load(this.uris.get(position).toString());
        builder.thumbnail( 0.1f);
        builder.centerCrop().dontAnimate().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.thumb);
        // A new listener is attached on every bind so that a recycled view reports the position it
        // now shows, not the one it was created for.
        holder.thumb.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                UriThumbAdapter.this.listener.onUriSelected(position, UriThumbAdapter.this.uris.get(position));
            }
        });
        // Example: with selectedPosition 2 and pickedBitmap null, row 2 stays plain; once
        // pickedBitmap is set, only row 2 is highlighted.
        if (this.selectedPosition != position || Start_Activity.pickedBitmap == null) {
            holder.layout.setBackgroundResource( 0);
        } else {
            holder.layout.setBackgroundResource( R.drawable.aaa);
        }
        System.gc();
        return convertView;
    }
}
