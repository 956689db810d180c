/*
 * Binds a list of AppItem objects to fixed-size RecyclerView cells. onCreateViewHolder inflates
 * s_app_item and forces each cell to the width and height given to the constructor. The Holder
 * keeps the icon and name views, and onBindViewHolder fills them for a position and sets a tap
 * that opens the item's link with ACTION_VIEW. The list is held by reference, so changes to it
 * show once the adapter is notified or rebuilt.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.AppItem;
import vpn.autocut.paste.autoremover.removeobject.background.changer.autocutpaste.R;

/**
 * Grid cells of listed apps (icon and name); a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    /**
     * Used to inflate cells, to load icons through Glide and to start the link's activity.
     */
    private final Context context;
    private final ArrayList<AppItem> apps;
    /**
     * Pixel sizes set on every cell; S_SecondSplashActivity passes a quarter of the screen width
     * and WRAP_CONTENT for the height.
     */
    private final int cellWidth;
    private final int cellHeight;

    public AppListAdapter(Context context, ArrayList<AppItem> apps, int cellWidth, int cellHeight) {
        this.context = context;
        this.apps = apps;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.app_icon);
            name = (TextView) view.findViewById(R.id.app_name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.s_app_item, parent, false);
        // Passing parent to inflate is what gives the view layout params to overwrite here, so the
        // item layout's own width and height are replaced.
        view.getLayoutParams().width = cellWidth;
        view.getLayoutParams().height = cellHeight;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so that the listener below keeps the item of this bind and not one bound later
        // into the same holder.
        final AppItem app = apps.get(position);
        holder.name.setText(app.getName());
        // Glide fetches the icon address in the background and sets it on the ImageView when it
        // arrives.
        Glide.with(context).load(app.getIcon()).into(holder.icon);
        // A new listener is set on each bind, replacing the one left from the holder's earlier
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
