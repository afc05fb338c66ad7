/*
 * Lets the user choose which launcher apps go in the white list kept by AppSettings. onCreate
 * loads the stored package-name set, and the app list is then built on a pool thread and handed to
 * the adapter on the UI thread. Each row's checkbox adds or removes its package name in that set.
 * The set is written back only when the confirm button or the back arrow is pressed. Row icons
 * load on the pool and are applied only if the row still shows the same app.
 */
package app.master.boostmaster.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AppTaskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import master.app.libcleaner.thread.ThreadPool;

public class WhiteListActivity extends AppCompatActivity {

    private Button confirmButton;
    private ImageView backButton;
    private ListView listView;
    /**
     * Starts empty, so the adapter reports no rows until the pool load finishes; the list is only
     * ever replaced whole, and only on the UI thread.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private AppListAdapter adapter;

    /**
     * Checkbox listeners edit this set directly; it reaches AppSettings only through
     * saveWhiteList.
     */
    private Set<String> whiteList;
    private PackageManager packageManager;
    private LayoutInflater inflater;

    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);

        inflater = LayoutInflater.from(getApplicationContext());
        packageManager = getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.settings_status_bar));
        }

        initViews();
        loadApps();
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.engine_acc_white_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before finishing stores every checkbox change made on this screen.
                saveWhiteList();
                finish();
            }
        });

        backButton = (ImageView) findViewById(R.id.activity_white_list_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWhiteList();
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.engine_acc_white_list);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
    }

    private void loadApps() {
        synchronized (lock) {
            // The set is read on the UI thread before the pool task starts, so it exists before
            // any row can read it.
            whiteList = AppSettings.getInstance().getWhiteList();
            ThreadPool.runOnPool(new Runnable() {
                @Override
                public void run() {
                    // The list is built on a pool thread, and swapped in on the UI thread just
                    // before the adapter is told about the change.
                    final List<AppInfo> loaded = AppTaskUtils.getLauncherApps(getApplicationContext(), packageManager);

                    ThreadPool.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            apps = loaded;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    private void saveWhiteList() {
        AppSettings.getInstance().setWhiteList(whiteList);
    }

    @Override
    public void finish() {
        super.finish();
        // Adds a slide-out animation to every close of this screen.
        overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.white_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.engine_acc_white_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.engine_acc_white_item_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.engine_acc_white_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the previous app's icon and name; clearing them keeps
                // stale data off screen while the new load runs.
                holder.icon.setImageBitmap(null);
                holder.name.setText("");
            }

            final AppInfo info = apps.get(position);
            // Recording which app the row shows lets the icon load below detect that the row has
            // been reused.
            holder.info = info;
            // The listener is replaced before setChecked, so the programmatic check below reaches
            // the listener for this row's app; otherwise a recycled row's old listener would add
            // or remove the previous app's package. Adding or removing a state the set already
            // holds changes nothing.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        whiteList.add(info.applicationInfo.packageName);
                    } else {
                        whiteList.remove(info.applicationInfo.packageName);
                    }
                }
            });
            holder.checkBox.setChecked(whiteList.contains(info.applicationInfo.packageName));

            // Icon decoding runs off the UI thread, and every getView call starts a new load,
            // including for rows scrolled back into view.
            ThreadPool.runOnPool(new Runnable() {
                @Override
                public void run() {
                    final String label = info.label;
                    final Bitmap bitmap = AppTaskUtils
                            .drawableToBitmap(info.applicationInfo.loadIcon(packageManager));
                    ThreadPool.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // A row recycled while this load ran shows another app now.
                            if (holder.info != info) {
                                return;
                            }
                            holder.icon.setImageBitmap(bitmap);
                            holder.name.setText(label);
                        }
                    });
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public CheckBox checkBox;
            public AppInfo info;
        }
    }
}
