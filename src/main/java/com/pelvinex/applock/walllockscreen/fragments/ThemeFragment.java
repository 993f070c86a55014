/*
 * Shows one page of the theme picker: a preview image for its theme index. On a tap it asks
 * ThemeSelectionActivity to save that index. Indexes 0 to 12 load bundled backgrounds through
 * GlideRequests, and index 13 shows the current system wallpaper. The index reaches the fragment
 * through newInstance's arguments and is read back in onCreate.
 */
package com.pelvinex.applock.walllockscreen.fragments;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.ThemeSelectionActivity;
import com.pelvinex.applock.walllockscreen.utils.GlideRequests;

public final class ThemeFragment extends Fragment {

    /**
     * Thirteen entries, indexes 0 to 12. Index 13 has no entry here and takes the wallpaper branch
     * in onViewCreated.
     */
    private int[] backgrounds = new int[]{R.drawable.bg1, R.drawable.bg2,
            R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12, R.drawable.bg13};

    private static final String FRAGMENT_CONTENT = "Fragment:Content";

    /**
     * Written to the saved state and read back in onCreate, so its value survives recreation.
     */
    private String mContent = "???";
    private int themeIndex;

    public static ThemeFragment newInstance(int position) {
        ThemeFragment frag = new ThemeFragment();
        // The pager position doubles as the theme index that is saved on tap. The arguments keep it
        // for a page the system recreates.
        frag.themeIndex = position;
        Bundle args = new Bundle();
        args.putInt("theme_index", position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the index back from the arguments, which a fragment recreated by the system still
        // has.
        themeIndex = getArguments().getInt("theme_index");

        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(FRAGMENT_CONTENT)) {
            mContent = savedInstanceState.getString(FRAGMENT_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView img = view.findViewById(R.id.preview_image);
        // The tap reaches the activity only when the host is ThemeSelectionActivity. In any other
        // host it does nothing.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ThemeSelectionActivity) {
                    ((ThemeSelectionActivity) getActivity()).saveSelectedTheme(themeIndex);
                }
            }
        });
        // An index above 13 would read past the end of backgrounds. ThemePagerAdapter keeps
        // positions at 13 or below.
        if (themeIndex != 13)
            GlideRequests
                    .with(img)
                    .load(backgrounds[themeIndex])
                    .animate(true).into(img);
        else {
            // The page after the bundled backgrounds previews the current system wallpaper
            img.setImageDrawable((BitmapDrawable) WallpaperManager.getInstance(this.getActivity().getBaseContext()).getDrawable());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout attributes are not applied at
        // inflation.
        return inflater.inflate(R.layout.theme_item_layout, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FRAGMENT_CONTENT, mContent);
    }
}
