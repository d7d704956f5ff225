/*
 * Shows theme pictures in a grid whose adapter draws each Integer as a drawable resource.
 * themeIcons and onThemeTapped are the hooks a subclass overrides to swap the pictures and the tap
 * action while reusing onCreateView. The choice reaches the next screen through static fields on
 * AdManager, not intent extras.
 */
package jsn.applock.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import jsn.applock.AdManager;
import jsn.applock.R;
import jsn.applock.ThemePreview_Activity;

/**
 * The NUMBER tab: a grid of the eight number theme pictures. A tap makes that theme the chosen
 * one (AdManager.selectedTheme) and opens its preview.
 */
public class NumberLockFragment extends Fragment {

    Integer[] themeIcons() {
        return AdManager.numberIcons;
    }

    void onThemeTapped(int position) {
        AdManager.selectedTheme = position;
        // Decodes the tapped picture into a static field before the preview starts; the grid
        // position indexes numberIcons directly, which lines up because the grid's adapter is
        // built from the same array.
        AdManager.cachedBitmap = BitmapFactory.decodeResource(getResources(), AdManager.numberIcons[position]);
        startActivity(new Intent(getActivity(), ThemePreview_Activity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.theme_grid, container, false);
        // Converts 160 dp to pixels, e.g. 320 px at density 2, so each tile has the same physical
        // height on any screen.
        final int height = (int) (160 * getResources().getDisplayMetrics().density);
        // Resource id 0 is passed because getView below builds its own ImageView and never
        // inflates a layout.
        grid.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, themeIcons()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = view == null ? new ImageView(getContext()) : (ImageView) view;
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(getItem(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onThemeTapped(position);
            }
        });
        return grid;
    }
}
