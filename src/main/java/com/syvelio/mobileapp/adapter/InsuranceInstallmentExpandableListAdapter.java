/*
 * Feeds an ExpandableListView in which each group is a MenuModel header and its children are the
 * installment beans stored in a map under that header's unique id. Group rows show an optional
 * icon and optional description. Child rows show installment fields, a three-state payment icon
 * and a background that alternates with child position. A title strip appears only above the first
 * child of each group. Both row kinds reuse recycled views through holder objects kept in the view
 * tag.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.InstallmentBean;
import com.syvelio.mobileapp.bean.MenuModel;

import java.util.HashMap;
import java.util.List;

public class InsuranceInstallmentExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Children per group, keyed by MenuModel.getUniqueId() of the matching header; a header with
     * no key in the map has no children.
     */
    private HashMap<String, List<InstallmentBean>> dataList;
    /**
     * The order of this list sets the group order, and groupPosition indexes into it.
     */
    private List<MenuModel> headerList;
    private Context context;

    /**
     * Unlike the other list adapters, each instance has its own inflater.
     */
    private LayoutInflater inflater = null;

    public InsuranceInstallmentExpandableListAdapter(HashMap<String, List<InstallmentBean>> dataList, List<MenuModel> headerList, Context context) {

        this.dataList = dataList;
        this.headerList = headerList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getGroupCount() {
        // A null header list gives an empty list instead of throwing.
        return (headerList == null) ? 0 : headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the header's uniqueId in the map. For example, a header with id "A" mapped to a
        // list of 3 beans gives 3, while an id with no entry, or a null map, gives 0.
        return (dataList == null || dataList.get(headerList.get(groupPosition).getUniqueId()) == null) ? 0 : dataList.get(headerList.get(groupPosition).getUniqueId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (headerList == null) ? null : headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Uses the same lookup as getChildrenCount and returns null when the map or the group's
        // entry is missing.
        return (dataList == null || dataList.get(headerList.get(groupPosition).getUniqueId()) == null) ? null : dataList.get(headerList.get(groupPosition).getUniqueId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, and child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids above are positions, so they do not stay with an item when the
        // data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean expanded, View convertView, ViewGroup parent) {

        View view = convertView;

        HolderHeader holder;

        // A new header row is inflated only when there is no recycled view; otherwise the cached
        // HolderHeader is read from the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.insurance_installment_list_header_item_layout, parent, false);

            holder = new HolderHeader();

            holder.txtTitle = view.findViewById(R.id.txtTitle);
            holder.txtDescription = view.findViewById(R.id.txtDescription);
            holder.imgIcon = view.findViewById(R.id.imgIcon);
            holder.linBackground = view.findViewById(R.id.linBackground);

            view.setTag(holder);
        } else {
            holder = (HolderHeader) view.getTag();
        }

        // The icon is a nullable resource id. Visibility is set in both branches so that a
        // recycled header does not keep a hidden or shown icon from another group.
        if (headerList.get(groupPosition).getIcon() != null) {
            holder.imgIcon.setVisibility(View.VISIBLE);
            holder.imgIcon.setImageResource(headerList.get(groupPosition).getIcon());
        } else {
            holder.imgIcon.setVisibility(View.GONE);
        }

        holder.txtTitle.setText(headerList.get(groupPosition).getTitle());

        // A null description hides the text view so it takes no space; any other value, including
        // an empty string, keeps it visible.
        if (headerList.get(groupPosition).getDescription() != null) {
            holder.txtDescription.setText(headerList.get(groupPosition).getDescription());
            holder.txtDescription.setVisibility(View.VISIBLE);
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = convertView;

        Holder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.insurance_installment_list_single_row_item_layout, parent, false);

            holder = new Holder();

            holder.imgPaid = view.findViewById(R.id.imgPaid);
            holder.imgNotPaid = view.findViewById(R.id.imgNotPaid);
            holder.imgRemained = view.findViewById(R.id.imgRemained);
            holder.txtDeadTime = view.findViewById(R.id.txtDeadTime);
            holder.txtDate = view.findViewById(R.id.txtDate);
            holder.txtInstallmentNo = view.findViewById(R.id.txtInstallmentNo);
            holder.txtInstallmentAmount = view.findViewById(R.id.txtInstallmentAmount);
            holder.txtStatus = view.findViewById(R.id.txtStatus);
            holder.linBackground = view.findViewById(R.id.linBackground);
            holder.linTitle = view.findViewById(R.id.linTitle);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Only the first child of a group shows linTitle, so the strip appears once per group
        // above its rows.
        if (childPosition == 0) {
            holder.linTitle.setVisibility(View.VISIBLE);
        } else {
            holder.linTitle.setVisibility(View.GONE);
        }

        // Not guarded for null, because the list asks for child views only at positions below
        // getChildrenCount, which returns 0 when the group has no entry.
        InstallmentBean item = dataList.get(headerList.get(groupPosition).getUniqueId()).get(childPosition);
        holder.txtDeadTime.setText(item.getDeadTime());
        holder.txtDate.setText(item.getDate());
        holder.txtInstallmentNo.setText(item.getInstallmentNo());
        holder.txtInstallmentAmount.setText(item.getInstallmentAmount());
        holder.txtStatus.setText(item.getStatus());

        // Null shows imgRemained, true shows imgPaid and false shows imgNotPaid; each icon is set
        // every time because rows are recycled.
        if (item.getPaid() == null) {
            holder.imgRemained.setVisibility(View.VISIBLE);
            holder.imgNotPaid.setVisibility(View.GONE);
            holder.imgPaid.setVisibility(View.GONE);
        } else if (item.getPaid()) {
            holder.imgPaid.setVisibility(View.VISIBLE);
            holder.imgNotPaid.setVisibility(View.GONE);
            holder.imgRemained.setVisibility(View.GONE);
        } else {
            holder.imgNotPaid.setVisibility(View.VISIBLE);
            holder.imgPaid.setVisibility(View.GONE);
            holder.imgRemained.setVisibility(View.GONE);
        }

        // Selection overrides the other colours. Otherwise even and odd children get different
        // shades: child 2 unpaid gets "#fce4ec" and paid gets "#fafafa", while child 1 unpaid gets
        // "#f8bbd0" and paid gets "#e0e0e0". A null paid flag counts as unpaid.
        if (item.isSelected()) {

            holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));

        } else {

            if (childPosition % 2 == 0)
                if (item.getPaid() == null || !item.getPaid())
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fce4ec"));
                else
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
            else {
                if (item.getPaid() == null || !item.getPaid())
                    holder.linBackground.setBackgroundColor(Color.parseColor("#f8bbd0"));
                else
                    holder.linBackground.setBackgroundColor(Color.parseColor("#e0e0e0"));
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report that they cannot be selected.
        return false;
    }

    /**
     * Cached views of one header row, stored in that row's tag.
     */
    private class HolderHeader {
        TextView txtTitle;
        TextView txtDescription;
        ImageView imgIcon;
        LinearLayout linBackground;
    }


    /**
     * Cached views of one installment child row, including the title strip shown only above the
     * first child.
     */
    private class Holder {

        ImageView imgPaid;
        ImageView imgNotPaid;
        ImageView imgRemained;
        TextView txtDeadTime;
        TextView txtDate;
        TextView txtInstallmentNo;
        TextView txtInstallmentAmount;
        TextView txtStatus;
        LinearLayout linBackground;
        LinearLayout linTitle;

    }
}
