/*
 * Shows sticker images from a list of drawable resource ids, loading each into its row's image
 * view through Glide. A row is inflated once and reused, and each bind starts a fresh Glide load
 * for the position it now shows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

public class StickerAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    ImageView imageView;
    /**
     * Entries are passed to Glide as resource ids, and getItem returns the id for a position.
     */
    ArrayList<Integer> stickerIds;

    public StickerAdapter(Context c, ArrayList<Integer> ids) {
        this.context = c;
        this.stickerIds = ids;
    }

    public int getCount() {
        return this.stickerIds.size();
    }

    public Object getItem(int position) {
        return this.stickerIds.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched from the system service on every bind; the constructor never sets it, so this is
        // where it first gets a value.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = this.inflater.inflate( R.layout.sticker_item, null);
        }
        this.imageView = (ImageView) convertView.findViewById( R.id.img_editing);
        // Loading into a recycled view makes Glide replace any request an earlier position started
        // for that same view.
        Glide.with(this.context).load(this.stickerIds.get(position).intValue()).into(this.imageView);
        System.gc();
        return convertView;
    }
}
