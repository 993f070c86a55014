/*
 * Lists launcher entries (ResolveInfo) with icon, label and a lock checkbox, filters them by label
 * prefix, and flips an app's locked state in LockedAppStore. The locked package names are cached
 * in lockedPackages and read again from the store on every notifyDataSetChanged, so toggleLock
 * writes to the store and then refreshes to pick up its own change. Filtering swaps displayedApps
 * for a new list built from allApps, which stays the full source. getCount, getItem and getView
 * all index into displayedApps.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.manager.LockedAppStore;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements Filterable {
    private List<ResolveInfo> displayedApps;
    /**
     * Full, unfiltered list. performFiltering always scans this one, so clearing the search brings
     * back every app.
     */
    private List<ResolveInfo> allApps;
    private List<String> lockedPackages;
    private Context context;

    public AppListAdapter(Context context, List<ResolveInfo> allApps) {
        this.context = context;
        this.allApps = allApps;
        lockedPackages = LockedAppStore.getInstance(context).getLockedApps();
        // Both fields point to the same list object until the first filter result replaces
        // displayedApps.
        displayedApps = allApps;
    }

    @Override
    public int getCount() {
        return displayedApps.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading before super keeps the checkboxes in step with the store after toggleLock or a
        // filter publish.
        lockedPackages = LockedAppStore.getInstance(context).getLockedApps();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return displayedApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position in the current, possibly filtered, list, so it changes
        // when the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a newly inflated row gets a ViewHolder. Recycled rows reuse the one stored in their
        // tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.app_icon);
            holder.name = view.findViewById(R.id.app_name);
            holder.name.setClickable(false);
            holder.lockToggle = view.findViewById(R.id.lock_enable);
            view.setTag(holder);
        }

        ResolveInfo app = (ResolveInfo) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.icon.setImageDrawable(app.loadIcon(context.getPackageManager()));
        holder.name.setText(app.loadLabel(context.getPackageManager()));
        String packageName = app.activityInfo.applicationInfo.packageName;
        // Both branches are needed because a recycled row keeps the checkbox state of the app it
        // showed before.
        if (lockedPackages.contains(packageName)) {
            holder.lockToggle.setChecked(true);
        } else {
            holder.lockToggle.setChecked(false);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Filter calls this on the UI thread after performFiltering, so swapping the list
                // and refreshing here is done on that thread.
                displayedApps = (List<ResolveInfo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive prefix match on the label. With "ca", "Calendar" and "Camera"
                // are kept and "Arcade" is not. An empty constraint keeps every app.
                List<ResolveInfo> filtered = new ArrayList<ResolveInfo>();
                for (ResolveInfo app : allApps) {
                    if (app.loadLabel(context.getPackageManager())
                            .toString().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filtered.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }
        };
    }

    public void toggleLock(ResolveInfo app) {
        String packageName = app.activityInfo.applicationInfo.packageName;
        // Decides from the list cached at the last refresh, not from a new store read.
        if (lockedPackages.contains(packageName)) {
            LockedAppStore.getInstance(context).removeLockedApp(packageName);
        } else {
            LockedAppStore.getInstance(context).addLockedApp(packageName);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox lockToggle;
    }
}
