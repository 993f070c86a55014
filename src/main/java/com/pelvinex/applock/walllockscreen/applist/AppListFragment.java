/*
 * Lists the apps that have a launcher activity, sorted by label, in an AppListAdapter.
 * onViewCreated builds the adapter, which the row click listener and the search watcher then
 * share. The click listener asks the adapter to toggle an app's lock. The search watcher passes
 * each edit to the adapter's filter.
 */
package com.pelvinex.applock.walllockscreen.applist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.fragments.AppListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * The launcher apps with their lock boxes. The search field narrows the list by name, and a tap
 * on a row locks or unlocks that app in LockedAppStore.
 */
public class AppListFragment extends Fragment {

    private AppListAdapter adapter;

    /**
     * position is ignored.
     */
    public static AppListFragment getInstance(int position) {
        return new AppListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities answering MAIN with the LAUNCHER category are returned. Apps with no
        // launcher entry never appear, and an app with two launcher activities gives two rows.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        // DisplayNameComparator compares the labels that PackageManager loads, so the list is
        // alphabetical by the name the user sees rather than by package.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        adapter = new AppListAdapter(getActivity(), apps);

        ListView appList = view.findViewById(R.id.app_list);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The row's check box takes no clicks; toggleLock redraws it from the store.
                adapter.toggleLock((ResolveInfo) adapter.getItem(position));
            }
        });

        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter runs off the UI thread and publishes its results back on it, so
                // typing is not blocked while the list narrows.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
