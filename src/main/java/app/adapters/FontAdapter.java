/*
 * Lists typefaces as rows that all show the same string resource, each rendered in its own
 * typeface, so fonts can be compared side by side. A recycled row is only given new text and a new
 * typeface, never inflated again.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

public class FontAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    /**
     * Reassigned on each getView, so it refers only to the most recently bound row.
     */
    TextView titleView;
    ArrayList<Typeface> typefaces;

    public FontAdapter(Context c, ArrayList<Typeface> typefaces, String name) {
        this.typefaces = typefaces;
        this.inflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return this.typefaces.size();
    }

    public Object getItem(int position) {
        return this.typefaces.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate( R.layout.item_font, null);
        }
        this.titleView = (TextView) convertView.findViewById( R.id.menu_item_title);
        // Every row gets identical text; only the typeface set next tells the rows apart.
        this.titleView.setText( com.wang.avi.R.string.app_name);
        this.titleView.setTypeface(this.typefaces.get(position));
        System.gc();
        return convertView;
    }
}
