/*
 * Binds a list of asset-relative image paths to rows, each showing a 50×60 thumbnail decoded from
 * the app's assets and a highlight background on the chosen row. Rows reuse inflated views through
 * a holder kept in the view tag. The caller sets the chosen row with setSelectedPosition and then
 * refreshes the adapter, so that getView repaints every background.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

public class AssetThumbAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<String> paths = new ArrayList();
    /**
     * Starts at 0 by Java default, so row 0 draws highlighted until setSelectedPosition is called.
     */
    int selectedPosition;

    static class ThumbHolder {
        LinearLayout layout;
        ImageView thumb;
        ThumbHolder() {
        }
    }

    public AssetThumbAdapter(ArrayList<String> paths, Activity activity) {
        this.activity = activity;
        this.paths = paths;
    }

    public int setSelectedPosition(int position) {
        this.selectedPosition = position;
        return this.selectedPosition;
    }

    public int getCount() {
        return this.paths.size();
    }

    /**
     * Returns the boxed position rather than the path, so callers who need the path read paths
     * directly.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from( this.activity).inflate( R.layout.bg_item, parent, false);
            holder = new ThumbHolder();
            holder.thumb = (ImageView) convertView.findViewById( R.id.effect_thumb);
            holder.layout = (LinearLayout) convertView.findViewById( R.id.ll_effect);
            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }
        // The asset is reopened and decoded on every bind, recycled rows included, and
        // try-with-resources closes the stream even when decoding throws. An IOException, such as
        // one from a missing path, is only logged, and a recycled row then keeps the image of the
        // position it showed before.
        try (InputStream in = this.activity.getAssets().open(this.paths.get(position))) {
            holder.thumb.setImageBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeStream( in), 50, 60, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both branches set the background because a recycled row may still carry the highlight
        // from another position.
        if (this.selectedPosition == position) {
            holder.layout.setBackgroundResource( R.drawable.aaa);
        } else {
            holder.layout.setBackgroundResource( 0);
        }
        System.gc();
        return convertView;
    }
}
