/*
 * Shows every item of a ListAdapter side by side in one scrollable row and keeps that row matching
 * the adapter. The view holds a single LinearLayout child. setAdapter moves the data-set observer
 * to the new adapter, and both that observer and setAdapter call fill. fill reuses the child at
 * each position as the adapter's convert view and re-attaches the click handlers, which report
 * positions to the stored listener.
 */
package vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views, refilled when the adapter's data changes. A tap on a
 * row reports its position to the item click listener (with no AdapterView parent).
 */
public class HorizontalListView extends HorizontalScrollView {
    /**
     * The only child of the scroll view, so its width is the full width of the content, and its
     * children are indexed by adapter position.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Only onChanged is overridden, so an invalidated data set leaves the row as it was.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    /**
     * The row is wrap-content wide and parent-high, which lets it grow past the screen and scroll
     * sideways.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer must come off the old adapter first, or that adapter's changes would still
        // refill this row.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // All old children are dropped first, so views made by the previous adapter are never
        // handed to the new one as convert views.
        row.removeAllViews();
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Binds each position, handing the row's current view back to the adapter for reuse. */
    private void fill() {
        // With a null adapter the count is 0, so the loop is skipped and the trim below removes
        // every child.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = row.getChildAt(i);
            View view = adapter.getView(i, old, row);
            // A view that is new or different replaces the old one in place, which keeps child
            // index equal to adapter position.
            if (view != old) {
                if (old != null) row.removeViewAt(i);
                row.addView(view, i);
            }
            // The position is copied into a final local so each click handler reports its own
            // position, not the loop's last value.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
        }
        // Drops children past the new count; for example, going from 5 items to 3 removes children
        // 3 and 4.
        if (row.getChildCount() > count) row.removeViews(count, row.getChildCount() - count);
    }
}
