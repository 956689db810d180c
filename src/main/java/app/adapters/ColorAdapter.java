/*
 * Shows a list of colour ints as swatches, one per row, with a chooser overlay visible only on the
 * row that matches selectedPosition. Views are recycled through a holder in the tag.
 * setSelectedPosition does not notify observers, so callers must refresh the adapter themselves
 * after changing the selection.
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

public class ColorAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after the next refresh.
     */
    private ArrayList<Integer> colors;
    /**
     * Defaults to 0, so the first swatch shows the chooser until a selection is set.
     */
    private int selectedPosition;

    static class ColorHolder {
        ImageView chooserView;
        ImageView colorView;
        ColorHolder() {
        }
    }

    public ColorAdapter(Context c, ArrayList<Integer> colors) {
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
        ColorHolder colorHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row root's XML layout params are not applied by a
            // parent here.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.color_item, null);
            ColorHolder holder = new ColorHolder();
            holder.colorView = (ImageView) convertView.findViewById( R.id.text_color);
            holder.chooserView = (ImageView) convertView.findViewById( R.id.text_color_chooser);
            convertView.setTag(holder);
            colorHolder = holder;
        } else {
            colorHolder = (ColorHolder) convertView.getTag();
        }
        // The list value is used as an ARGB colour, not as a resource id.
        colorHolder.colorView.setBackgroundColor(this.colors.get(position));
        // GONE removes the overlay from layout, not just
        // from view.
        colorHolder.chooserView.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
