/*
 * Turns a list of AppInfo into list rows that show each app's label and an icon that Glide loads
 * from getIconName(). Row views are recycled, with a ViewHolder kept in each view's tag. The
 * adapter keeps the caller's list reference, so edits to that list appear after
 * notifyDataSetChanged.
 */
package jsn.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    ArrayList<AppInfo> apps;
    LayoutInflater inflater;
    Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps){
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the AppInfo, so a caller using getItem gets back the
        // row index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means layout_ attributes on the XML root are not
            // applied against the list.
            view = inflater.inflate(R.layout.splash_adview_listitem, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon = (ImageView) view.findViewById(R.id.appicon);
        holder.label = (TextView) view.findViewById(R.id.appname);
        holder.label.setText(apps.get(i).getLabel());
        // Glide ties the load to the ImageView, so a recycled row's new load replaces any load
        // still pending for that view.
        Glide.with(context).load(apps.get(i).getIconName()).into(holder.icon);
        return view;
    }

    private class ViewHolder {
        TextView label;
        ImageView icon;
    }
}
