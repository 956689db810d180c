/*
 * Lists colours given as resource ids, painting each row's swatch from the resource and showing a
 * chooser overlay only on the row at selectedPosition. Rows are recycled through a holder in the
 * view tag. Unlike the ARGB swatch adapters, the list holds resource references rather than colour
 * values.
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

public class ColorResourceAdapter extends BaseAdapter {
    Context context;
    /**
     * Each entry must be a colour or drawable resource id, because getView passes it to
     * setBackgroundResource.
     */
    private ArrayList<Integer> colors;
    /**
     * Defaults to 0, so the first entry is marked until a selection is set; callers refresh the
     * adapter after changing it.
     */
    private int selectedPosition;

    static class ColorResourceHolder {
        ImageView chooserView;
        ImageView colorView;
        ColorResourceHolder() {
        }
    }

    public ColorResourceAdapter(Context c, ArrayList<Integer> colors) {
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
        ColorResourceHolder colorResourceHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the row root's XML layout params are not applied
            // here.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.color_item, null);
            ColorResourceHolder holder = new ColorResourceHolder();
            holder.colorView = (ImageView) convertView.findViewById( R.id.text_color);
            holder.chooserView = (ImageView) convertView.findViewById( R.id.text_color_chooser);
            convertView.setTag(holder);
            colorResourceHolder = holder;
        } else {
            colorResourceHolder = (ColorResourceHolder) convertView.getTag();
        }
        // An id that names no resource makes this call fail when the row binds.
        colorResourceHolder.colorView.setBackgroundResource(this.colors.get(position));
        // Only the selected entry shows the chooser.
        colorResourceHolder.chooserView.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
