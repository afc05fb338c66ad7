/*
 * Drives the outer trash list, with one header row per TrashGroup. Each child row is a freshly
 * built nested TrashExpandableListView with its own TrashChildAdapter. That nested adapter is
 * given the child item, the outer group as the original item, this adapter as its parent, and
 * childChecked[group][child] as its compact flag. A header shows a title, an icon, a size and a
 * ProgressBar used as a check button. The size shown depends on the selectable flag, the sizes
 * list and the group's SelectionState. Check changes made in nested adapters call back into
 * notifyDataSetChanged here, so headers redraw.
 */
package app.master.boostmaster.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;
import app.master.boostmaster.model.SelectionState;
import app.master.boostmaster.view.TrashExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.utils.StringUtils;

public class TrashGroupAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<TrashGroup> groups;
    private List<SelectionState> selections;
    /**
     * Built afresh in the constructor with true for every group index. It is not read in the
     * methods shown here.
     */
    private HashMap<Integer, Boolean> expandedStates;
    private LayoutInflater inflater;
    private boolean selectable;
    /**
     * Per-group sizes by group index. They are used for the header size only when selectable is
     * false and the list is not empty.
     */
    private ArrayList<Long> sizes;
    /**
     * Indexed as [group][child], and it needs an entry for every child row. Each value becomes the
     * nested adapter's compact flag.
     */
    private boolean[][] childChecked;


    public TrashGroupAdapter(Context context, List<TrashGroup> trashGroupList, List<SelectionState> selections, HashMap<Integer, Boolean> expandedStates, boolean selectable, ArrayList<Long> sizes, boolean[][] childChecked) {
        this.context = context;
        this.groups = trashGroupList;
        this.selections = selections;
        this.expandedStates = new HashMap<Integer, Boolean>();
        this.selectable = selectable;
        this.sizes = sizes;
        this.childChecked = childChecked;
        for (int i = 0; i < trashGroupList.size(); i++) {
            this.expandedStates.put(i, true);
        }
        this.inflater = LayoutInflater.from(BoostApplication.getInstance());
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the boxed child position rather than an item.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final TrashViewItem item = groups.get(groupPosition).getChildItems().get(childPosition);

        // A new nested list and adapter are built on every call, and convertView is never reused.
        // Nested state lives in the TrashViewItem objects, not in the view.
        TrashExpandableListView listView = new TrashExpandableListView(context);

        listView.setDivider(null);
        // The outer group is passed as the original item. A TrashCacheGroup therefore makes the
        // nested list show the child item's own children.
        listView.setAdapter(new TrashChildAdapter(context, item, groups.get(groupPosition), this, childChecked[groupPosition][childPosition]));
        listView.setGroupIndicator(null);

        return listView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trash_group_item, parent, false);
        }
        View divider = convertView.findViewById(R.id.group_divider);
        // Only the first header hides its top divider.
        if (groupPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_trash_group_title);
        TextView sizeText = (TextView) convertView.findViewById(R.id.tv_trash_group_size);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_trash_group_icon);
        final ImageView checkIcon = (ImageView) convertView.findViewById(R.id.iv_btn_check);
        final ProgressBar btn = (ProgressBar) convertView.findViewById(R.id.btn_clean_trash);

        // When selectable, the arrow image follows the expanded state. Otherwise the image is
        // INVISIBLE but still takes its space.
        if (selectable) {
            checkIcon.setVisibility(View.VISIBLE);
            if (isExpanded) {
                checkIcon.setImageResource(R.drawable.cs_ic_arraw_6);
            } else {
                checkIcon.setImageResource(R.drawable.cs_ic_arraw_5);
            }
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }
        TrashGroup group = groups.get(groupPosition);
        titleText.setText(group.getTitle());
        icon.setImageDrawable(group.getIcon());
        // The size text is set in stages, and the last stage wins. Non-selectable headers first
        // take sizes[groupPosition] when the list is not empty. A scanned group with a nonzero
        // SelectionState size then overrides that. Selectable headers always end with the group's
        // total. For example, with selectable false and sizes [1000, 2000], group 1 scanned with
        // size 0 shows 2000, and scanned with 500 it shows 500.
        if (!selectable) {
            if (sizes.size() != 0)
                sizeText.setText(StringUtils.formatBytes(sizes.get(groupPosition)));
        } else {
            sizeText.setText(StringUtils.formatBytes(group.getTotalSize()));

        }


        if (selections.get(groupPosition).isScanned()) {
            long t = selections.get(groupPosition).getSize();
            if (t != 0)
                sizeText.setText(StringUtils.formatBytes(t));
            // Flips the whole group's checked state and redraws. This listener is attached only
            // once the group's SelectionState is scanned.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (groups.get(groupPosition).isChecked()) {
                        btn.setBackgroundResource(R.drawable.clean_selected_unchecked);
                        groups.get(groupPosition).onCheckedChanged(false, true);
                        notifyDataSetChanged();
                    } else {
                        btn.setBackgroundResource(R.drawable.clean_selected_checked);
                        groups.get(groupPosition).onCheckedChanged(true, true);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            // A recycled header must not keep the listener of the group it showed before.
            btn.setOnClickListener(null);
        }
        if (selectable) {
            sizeText.setText(StringUtils.formatBytes(group.getTotalSize()));
            // Clearing the indeterminate drawable lets the ProgressBar show a static background as
            // a check box.
            btn.setIndeterminateDrawable(null);
            // Half-checked is tested first, so a partly selected group shows the half-checked
            // image even if it also reports checked.
            if (groups.get(groupPosition).isHalfChecked()) {
                btn.setBackgroundResource(R.drawable.clean_selected_half_checked);
            } else if (groups.get(groupPosition).isChecked()) {
                btn.setBackgroundResource(R.drawable.clean_selected_checked);
            } else {
                btn.setBackgroundResource(R.drawable.clean_selected_unchecked);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
