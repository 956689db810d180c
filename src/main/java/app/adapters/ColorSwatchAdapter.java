/*
 * Presents colour ints as swatch rows, drawing a chooser overlay only on the row whose position
 * equals selectedPosition. Views are recycled through a holder kept in the view tag. A new
 * selection appears only after the caller refreshes the adapter, because setSelectedPosition just
 * stores the value.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

public class ColorSwatchAdapter extends BaseAdapter {
    Context context;
    /**
     * Shared by reference with the caller, so list edits show after the next refresh.
     */
    private ArrayList<Integer> colors;
    /**
     * Defaults to 0, so the first swatch shows the chooser until the caller picks another.
     */
    private int selectedPosition;

    static class ColorSwatchHolder {
        ImageView chooserView;
        ImageView colorView;
        ColorSwatchHolder() {
        }
    }

    public ColorSwatchAdapter(Context c, ArrayList<Integer> colors) {
        this.context = c;
        this.colors = colors;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getCount() {
        return this.colors.size();
    }

    public Object getItem(int position) {
        return this.colors.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ColorSwatchHolder colorSwatchHolder;
        if (convertView == null) {
            // The null root leaves the row without layout params supplied by a parent.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.color_item, null);
            ColorSwatchHolder holder = new ColorSwatchHolder();
            holder.colorView = (ImageView) convertView.findViewById( R.id.text_color);
            holder.chooserView = (ImageView) convertView.findViewById( R.id.text_color_chooser);
            convertView.setTag(holder);
            colorSwatchHolder = holder;
        } else {
            colorSwatchHolder = (ColorSwatchHolder) convertView.getTag();
        }
        // Applied as an ARGB colour value rather than as a resource id.
        colorSwatchHolder.colorView.setBackgroundColor(this.colors.get(position));
        // An out-of-range selectedPosition leaves every
        // chooser hidden.
        colorSwatchHolder.chooserView.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
