/*
 * Exit confirmation screen that blocks the back key, shows a grid of apps and offers three
 * buttons. The grid's list comes from MainActivity.remainingApps when it has entries, and
 * otherwise from the list MainActivity.loadAppList returns for PREF_APP_GRID. Tapping an entry
 * opens its packageName as a URI with ACTION_VIEW. More opens AdManager.playStoreUrl when
 * hasInternet reports a connection, yes calls finishAffinity, and no sends an "ACTION_CLOSE"
 * broadcast and finishes only this activity.
 */
package jsn.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class Exit extends Activity {
    RelativeLayout moreButton;
    CardView yesButton, noButton;
    GridView appGrid;
    AppGridAdapter gridAdapter;
    ImageView exitIcon, exitIconAlt;
    TextView titleText;

    /**
     * Left empty so that back does nothing; the screen closes only through the yes or no buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns false on any exception, and also when no active network is connected or connecting.
     */
    public boolean hasInternet() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);

        yesButton = (CardView) findViewById(R.id.btnyes);
        noButton = (CardView) findViewById(R.id.btnno);
        moreButton = (RelativeLayout) findViewById(R.id.btnmore);
        titleText = (TextView) findViewById(R.id.imageView1);
        exitIconAlt = (ImageView) findViewById(R.id.iv_exit);
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        // GridView
        appGrid = (GridView) findViewById(R.id.list_exit);


        try {
            // The adapter holds the same list object, so the shuffle after setAdapter reorders
            // both the grid and the list the click handler reads. It also reorders MainActivity's
            // shared static list on every visit. A null remainingApps throws into the empty catch,
            // which leaves the grid without an adapter.
            if (MainActivity.remainingApps.size() >= 1) {
                gridAdapter = new AppGridAdapter(Exit.this, MainActivity.remainingApps);
                appGrid.setAdapter(gridAdapter);
                Collections.shuffle(MainActivity.remainingApps);
            } else if (MainActivity.loadAppList(getApplicationContext(), MainActivity.PREF_APP_GRID) != null
                    && MainActivity.loadAppList(getApplicationContext(), MainActivity.PREF_APP_GRID).size() > 0) {

                gridAdapter = new AppGridAdapter(Exit.this, MainActivity.loadAppList(getApplicationContext(), MainActivity.PREF_APP_GRID));
                appGrid.setAdapter(gridAdapter);
            }
        } catch (Exception e) {
        }

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The position indexes the adapter's own list, the one the grid shows. Any
                    // failure, such as a grid without an adapter, is swallowed.
                    Uri uri = Uri.parse(gridAdapter.items.get(position).packageName);
                    // The packageName value is used directly as the URI to view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } catch (Exception e) {
                }
            }
        });



        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasInternet()) {

                    try {
                        Uri uri = Uri.parse(AdManager.playStoreUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {

                try {
                    // finishAffinity closes this activity and the activities beneath it in the
                    // task that share its affinity.
                    finishAffinity();

                } catch (Exception e) {
                    e.printStackTrace();

                }




            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Only receivers registered for the "ACTION_CLOSE" action react to this
                    // broadcast; this activity then finishes itself.
                    Intent broadCastIntent = new Intent("ACTION_CLOSE");
                    sendBroadcast(broadCastIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }



    /**
     * Adapts a list of AppInfo to grid cells that show a label and an icon; it keeps the list
     * reference it is given.
     */
    public class AppGridAdapter extends BaseAdapter {

        Context context;
        ArrayList<AppInfo> items;
        LayoutInflater inflater;

        public AppGridAdapter(Context context, ArrayList<AppInfo> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the AppInfo; code that needs the entry reads items
            // directly, as the click handler does.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A holder is created and tagged only for newly inflated views; recycled views bring
            // theirs back through getTag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.splash_adview_listitem, null);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Child views are looked up again on every call, so the holder only saves creating a
            // new holder object.
            holder.icon = (ImageView) view.findViewById(R.id.appicon);
            holder.name = (TextView) view.findViewById(R.id.appname);
            holder.name.setText(items.get(position).getLabel());


            // Glide ties the request to the ImageView, so loading into a recycled view replaces
            // the image from its earlier position.
            Glide.with(context).load(items.get(position).getIconName()).into(holder.icon);

            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
