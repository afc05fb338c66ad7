/*
 * Adapts one trash item as a nested expandable list with exactly one group row. That row gets
 * child rows only when the original item is a TrashCacheGroup, and the children then come from the
 * group item's child list. Tapping a check button flips an item's checked state and refreshes this
 * adapter. The group button also refreshes the parent TrashGroupAdapter, so the outer header
 * redraws. Tapping a row opens a detail dialog whose layout depends on whether the item is a
 * single item or a group. The compact flag changes both the header layout and whether the dialog
 * shows its retain text.
 */
package app.master.boostmaster.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;

import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.space.TrashViewItemSingle;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * 带清理的按钮的list
 */
public class TrashChildAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The single item shown as this adapter's only group.
     */
    private TrashViewItem groupItem;
    /**
     * Read only by resolveType to choose kind.
     */
    private TrashViewItem item;
    /**
     * Starts empty and is replaced only for kind 1, so child rows exist only in that case.
     */
    private List<TrashViewItem> children = new ArrayList<>();
    private TrashGroupAdapter parentAdapter;
    /**
     * Chooses the compact header layout and whether the dialog's retain text is shown.
     */
    private boolean compact;
    /**
     * 1 when the original item is a TrashCacheGroup, otherwise 0, as set by resolveType.
     */
    private int kind;


    public TrashChildAdapter(Context context, TrashViewItem item, TrashViewItem originalItem, TrashGroupAdapter parentAdapter, boolean compact) {
        this.context = context;
        // Rows are inflated through the application instance. The dialog is still built from the
        // passed context.
        this.inflater = LayoutInflater.from(BoostApplication.getInstance());
        this.parentAdapter = parentAdapter;
        this.groupItem = item;
        this.item = originalItem;
        // Must run after item is assigned, because resolveType reads item.
        this.kind = resolveType();
        this.compact = compact;
        if (kind == 1) {
            children = ((TrashGroup) groupItem).getChildItems();

        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For kind 0 this returns a boxed 0 rather than an item. No child rows are requested in
        // that case, because getChildrenCount returns 0.
        if (kind == 1)
            return ((TrashGroup) groupItem).getChildItems().get(childPosition);
        else
            return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cs_list_trash_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        TextView titleText = (TextView) convertView.findViewById(R.id.trash_add_task_title_1);
        final ImageView btn = (ImageView) convertView.findViewById(R.id.cs_list_btn);
        TextView sizeText = (TextView) convertView.findViewById(R.id.trash_size_1);

        // Only reached for kind 1, since other kinds report zero children.
        final TrashViewItem child = children.get(childPosition);
        sizeText.setText(StringUtils.formatBytes(child.getTotalSize()));
        icon.setImageDrawable(child.getIcon());
        titleText.setText(child.getTitle());
        // The button's initial image follows this child's own state.
        if (child.isChecked()) {
            btn.setImageResource(R.drawable.cs_list_checked);
        } else {
            btn.setImageResource(R.drawable.cs_list_unchecked);
        }

        // Unchecking a child passes false as the second argument, and checking passes true. Only
        // this adapter is refreshed here, not the parent adapter.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (child.isChecked()) {
                    btn.setImageResource(R.drawable.cs_list_unchecked);
                    child.onCheckedChanged(false, false);
                    TrashChildAdapter.this.notifyDataSetChanged();
                } else {
                    btn.setImageResource(R.drawable.cs_list_checked);
                    child.onCheckedChanged(true, true);
                    TrashChildAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // Tapping anywhere else on the child row opens its detail dialog.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(child);
            }
        });
        return convertView;
    }

    private void showDetailDialog(final TrashViewItem child) {
        final AlertDialog detailDialog = new AlertDialog.Builder(context).create();
        View mView;

        TextView title;
        TextView size;
        TextView desc = null;
        TextView descTitle = null;
        TextView retain = null;
        TextView keep;

        // A TrashViewItemSingle uses the single-item layout. Its description row and description
        // title are hidden when the trash description is empty.
        if (child instanceof TrashViewItemSingle) {
            final TrashViewItemSingle childSingle = (TrashViewItemSingle) child;
            mView = inflater.inflate(R.layout.dialog_trash_child, null, false);
            title = (TextView) mView.findViewById(R.id.child_title);
            size = (TextView) mView.findViewById(R.id.child_size);
            desc = (TextView) mView.findViewById(R.id.child_desc);
            keep = (TextView) mView.findViewById(R.id.btn_keep);
            descTitle = (TextView) mView.findViewById(R.id.textTitle);
            retain = (TextView) mView.findViewById(R.id.cache_retain);
            title.setText(child.getTitle());
            size.setText(" " + StringUtils.formatBytes(child.getTotalSize()));
            if (!TextUtils.isEmpty(childSingle.mTrashItem.getTrashDesc())) {
                desc.setText(" " + childSingle.mTrashItem.getTrashDesc());
            } else {
                desc.setVisibility(View.GONE);
                descTitle.setVisibility(View.GONE);
            }


        } else if (child instanceof TrashGroup) {
            final TrashGroup childGroup = (TrashGroup) child;
            mView = inflater.inflate(R.layout.dialog_trash_child_2, null, false);
            title = (TextView) mView.findViewById(R.id.child_title);
            size = (TextView) mView.findViewById(R.id.child_size);
            TextView descTotal = (TextView) mView.findViewById(R.id.child_desc_total);
            keep = (TextView) mView.findViewById(R.id.keep_1);
            retain = (TextView) mView.findViewById(R.id.cache_retain_2);
            String descT = context.getResources().getString(R.string.trash_dir_file_total_ignore);
            title.setText(childGroup.getTitle());
            size.setText(" " + StringUtils.formatBytes(childGroup.getTotalSize()));
            descTotal.setText(String.format(descT, " " + childGroup.getFilesCount()));
        } else {
            keep = null;
            mView = null;
        }
        // Retain text appears only in compact mode. The non-compact path also refreshes this
        // adapter.
        if (!compact) {
            retain.setVisibility(View.GONE);
            notifyDataSetChanged();
        } else {
            retain.setVisibility(View.VISIBLE);
        }
        // The keep button only dismisses the dialog.
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        detailDialog.setView(mView);
        // Window attributes are set after create and before show. The width is 280 dp converted to
        // pixels by UiUtils.dipToPx, and the height wraps its content.
        Window window = detailDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UiUtils.dipToPx(280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top gravity, lp.y acts as an offset from the top, so the dialog sits 142 dp below
        // the top instead of centred vertically.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.y = UiUtils.dipToPx(142);
        window.setAttributes(lp);
        detailDialog.show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero for kind 0, so those lists show only their group row.
        if (kind == 1)
            return children.size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupItem;
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group: groupItem.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trash_add_task_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon_trash_detail);
        TextView titleText = (TextView) convertView.findViewById(R.id.trash_add_task_title);
        final ImageView checkButton = (ImageView) convertView.findViewById(R.id.btn_trash_add_task_checked);
        TextView sizeText = (TextView) convertView.findViewById(R.id.trash_size);
        TextView textSize = (TextView) convertView.findViewById(R.id.tv_trash_detail);
        final TrashViewItem current = groupItem;

        sizeText.setText(StringUtils.formatBytes(current.getTotalSize()));
        icon.setImageDrawable(current.getIcon());
        titleText.setText(current.getTitle());
        // Compact mode hides the detail text, centres the title vertically and shrinks it to 14.
        if (compact) {
            textSize.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            titleText.setTextSize(14);
            titleText.setLayoutParams(lp);
        } else {
            textSize.setVisibility(View.VISIBLE);
        }
        if (current.isChecked()) {
            checkButton.setImageResource(R.drawable.cs_list_checked);
        } else {
            checkButton.setImageResource(R.drawable.cs_list_unchecked);
        }

        // Toggling the group item refreshes both this adapter and the parent adapter, so the outer
        // header can redraw its checked or half-checked state.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current.isChecked()) {
                    checkButton.setImageResource(R.drawable.cs_list_unchecked);
                    current.onCheckedChanged(false, true);
                    TrashChildAdapter.this.notifyDataSetChanged();
                    TrashChildAdapter.this.parentAdapter.notifyDataSetChanged();
                } else {
                    checkButton.setImageResource(R.drawable.cs_list_checked);
                    current.onCheckedChanged(true, true);
                    TrashChildAdapter.this.notifyDataSetChanged();
                    TrashChildAdapter.this.parentAdapter.notifyDataSetChanged();
                }
            }
        });
        // Only kind 0 headers get a click listener that opens the detail dialog. For kind 1, the
        // header has no listener set here.
        if (kind == 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetailDialog(current);
                }
            });

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and there is only one group.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Classifies by the original item, not by groupItem.
     */
    public int resolveType() {
        if (item instanceof TrashCacheGroup) {
            return 1;
        } else {
            return 0;
        }

    }

}
