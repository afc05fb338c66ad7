/*
 * Shows a list of AppInfo entries, each row with an app icon, label, memory size and checkbox.
 * Package lookups and icon conversion run on ThreadPool's pool thread, and the results are then
 * posted to the UI thread. Each ViewHolder records which AppInfo it was last bound to, so results
 * that arrive late for a recycled row are dropped. Ticking or unticking a checkbox adds or removes
 * the package name directly in the HashSet the caller passed in, so the caller reads the selection
 * from that set without any callback.
 */
package app.master.boostmaster.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AppTaskUtils;
import master.app.libcleaner.thread.ThreadPool;

public class PackageListAdapter extends BaseAdapter {
    private List<AppInfo> items;
    /**
     * Shared with the caller and changed in place by the checkbox listeners. Because it is a set,
     * checking the same package twice keeps one entry.
     */
    private HashSet<String> checkedPackages;
    private LayoutInflater inflater;
    private PackageManager pm;
    private Context context;

    public PackageListAdapter(Context context, PackageManager pm, HashSet<String> checkedPackages, List<AppInfo> items) {
        this.context = context;
        this.items = items;
        this.checkedPackages = checkedPackages;
        this.pm = pm;
        // The inflater uses the application context, while the activity context is kept separately
        // in context.
        inflater = LayoutInflater.from(context.getApplicationContext());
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
        // Row ids are just positions, so an id follows the row's place in the list, not its
        // package.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_secondlist_item, null);
            h = new ViewHolder();
            h.icon = (ImageView) convertView.findViewById(R.id.pkg_icon);
            h.title = (TextView) convertView.findViewById(R.id.atitle);
            h.size = (TextView) convertView.findViewById(R.id.pkg_size);
            h.checkBox = (CheckBox) convertView.findViewById(R.id.menulistItem);
            h.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
            // A recycled row is cleared first so the previous package's icon, label, size and
            // checkbox listener don't act while the new ones load.
            h.icon.setImageBitmap(null);
            h.title.setText("");
            h.size.setText("");
            h.checkBox.setOnCheckedChangeListener(null);
        }

        // Only the last row shows its divider. With 3 items, only position 2 gets VISIBLE.
        if (position == items.size() - 1) {
            h.divider.setVisibility(View.VISIBLE);
        } else {
            h.divider.setVisibility(View.GONE);
        }

        final AppInfo info = items.get(position);
        // The holder is tagged with this entry before the background load starts. The UI callback
        // compares by identity against this tag.
        h.info = info;
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread, so the package manager lookup, label loading and
                    // bitmap conversion stay off the UI thread.
                    PackageInfo p = pm.getPackageInfo(info.packageName, 0);
                    ApplicationInfo ainfo = p.applicationInfo;

                    final String label = ainfo.loadLabel(pm).toString();
                    final Bitmap iconbitmap = AppTaskUtils.drawableToBitmap(ainfo.loadIcon(pm));
                    // memory is in KB and converted to bytes before formatting, e.g. 2048 KB
                    // gives 2097152 bytes.
                    final String sizeText = AppTaskUtils.formatSize(info.memory * 1024);

                    // View updates are posted back because Android views may only be changed on
                    // the UI thread.
                    ThreadPool.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // A row recycled while this load ran shows another package now.
                            if (h.info != info) {
                                return;
                            }
                            h.icon.setImageBitmap(iconbitmap);
                            h.title.setText(label);
                            h.size.setText(sizeText);
                            // The listener is attached before setChecked. When setChecked fires
                            // it, the value it reports already matches the set, so the add or
                            // remove it makes leaves the set unchanged.
                            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkedPackages.add(info.packageName);
                                    } else {
                                        checkedPackages.remove(info.packageName);
                                    }
                                }

                            });
                            h.checkBox.setChecked(checkedPackages.contains(info.packageName));
                        }
                    });

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package is gone, the row stays blank and its checkbox has no
                    // listener.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views and the AppInfo it was last bound to. That binding is used to drop
     * stale background results.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public CheckBox checkBox;
        public View divider;
        public AppInfo info;
    }

}
