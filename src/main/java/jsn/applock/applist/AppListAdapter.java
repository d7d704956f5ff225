/*
 * Builds the whole app list once, in the constructor, from the package manager's launcher
 * activities merged with the stored lock states, then serves it to a list row by row. The first
 * report to the listener is posted to the main thread rather than made inline. That way a listener
 * set with setSelectionListener right after construction is already in place when the report runs,
 * while a listener set after the post has run misses it.
 */
package jsn.applock.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jsn.applock.LockedAppStore;
import jsn.applock.R;

/**
 * Every launchable installed app, sorted by label, each selected when LockedAppStore holds it
 * locked. The selection listener hears of the loaded list once the main thread is free.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * onListEmpty fires when no launchable app was found; otherwise onSelectionChanged fires with
     * whether any row is selected.
     */
    public interface AppSelectionListener {
        void onSelectionChanged(boolean anySelected);

        void onListEmpty();
    }

    private final ArrayList<AppItem> items = new ArrayList<AppItem>();
    private final LayoutInflater inflater;
    private final int textColor;
    private AppSelectionListener selectionListener;

    public AppListAdapter(Context context, int textColor) {
        this.textColor = textColor;
        inflater = LayoutInflater.from(context);
        PackageManager pm = context.getPackageManager();
        List<String> locked = new LockedAppStore(context).getLockedPackages();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities is answered once per activity, so this list
        // keeps only the first one found, and that activity supplies the label and icon.
        ArrayList<String> seen = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!seen.contains(packageName)) {
                seen.add(packageName);
                // Selected starts true for packages stored as locked; lockable is false only for
                // this app's own package.
                items.add(new AppItem(packageName, info.loadLabel(pm), info.loadIcon(pm),
                        locked.contains(packageName), !packageName.equals(context.getPackageName())));
            }
        }
        // Sorts by label ignoring case, so "bank" comes before "Mail"; items with equal labels
        // keep their query order because Collections.sort is stable.
        Collections.sort(items, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.label.toString().compareToIgnoreCase(b.label.toString());
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (selectionListener == null) {
                    return;
                }
                if (items.isEmpty()) {
                    selectionListener.onListEmpty();
                } else {
                    // ORs every selected flag, so a single locked app is enough to report true.
                    boolean anySelected = false;
                    for (AppItem item : items) {
                        anySelected |= item.selected;
                    }
                    selectionListener.onSelectionChanged(anySelected);
                }
            }
        });
    }

    public void setSelectionListener(AppSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which stay stable because items is filled only in the constructor.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; every field is set below, so nothing
        // from a recycled row's earlier item survives.
        if (view == null) {
            view = inflater.inflate(R.layout.applist_item, parent, false);
        }
        AppItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.applist_item_icon)).setImageDrawable(item.icon);
        TextView label = (TextView) view.findViewById(R.id.applist_item_label);
        label.setText(item.label);
        label.setTextColor(textColor);
        view.findViewById(R.id.applist_item_image).setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return view;
    }
}
