/*
 * Binds a list of installment beans to rows of a ListView, one inflated row layout per item. Each
 * row shows the installment's text fields, one of three status icons picked from the paid flag,
 * and a background colour that depends on selection and payment. getView reuses recycled rows
 * through a Holder kept in the view tag, so every visible field is reset on each bind. setSelected
 * marks one bean and setDataList swaps the backing list; both then call notifyDataSetChanged so
 * the list redraws.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.InstallmentBean;

import java.util.List;

public class InstallmentListAdapter extends BaseAdapter {

    /**
     * Held by reference and never copied, so changes the caller makes to this list show up on the
     * next redraw; it must not be null, because getCount calls size() on it.
     */
    private List<InstallmentBean> dataList;
    private Context context;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one taken
     * from its own context.
     */
    private static LayoutInflater inflater = null;

    public InstallmentListAdapter(List<InstallmentBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole backing list and then asks the list to redraw; a null list here makes the
     * next getCount throw.
     */
    public void setDataList(List<InstallmentBean> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the index and not the bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        Holder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in a Holder.
        if (v == null) {
            v = inflater.inflate(R.layout.installment_list_item_layout, parent, false);

            holder = new Holder();

            holder.imgPaid = v.findViewById(R.id.imgPaid);
            holder.imgNotPaid = v.findViewById(R.id.imgNotPaid);
            holder.imgRemained = v.findViewById(R.id.imgRemained);
            holder.txtDeadTime = v.findViewById(R.id.txtDeadTime);
            holder.txtDate = v.findViewById(R.id.txtDate);
            holder.txtInstallmentNo = v.findViewById(R.id.txtInstallmentNo);
            holder.txtInstallmentAmount = v.findViewById(R.id.txtInstallmentAmount);
            holder.txtPaidAmount = v.findViewById(R.id.txtPaidAmount);
            holder.txtFineAmount = v.findViewById(R.id.txtFineAmount);
            holder.txtPaidFine = v.findViewById(R.id.txtPaidFine);
            holder.txtStatus = v.findViewById(R.id.txtStatus);
            holder.linBackground = v.findViewById(R.id.linBackground);

            // Keeping the holder in the tag lets later binds of this recycled row skip the
            // findViewById calls.
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.txtDeadTime.setText(dataList.get(position).getDeadTime());
        holder.txtDate.setText(dataList.get(position).getDate());
        holder.txtInstallmentNo.setText(dataList.get(position).getInstallmentNo());
        holder.txtInstallmentAmount.setText(dataList.get(position).getInstallmentAmount());
        holder.txtPaidAmount.setText(dataList.get(position).getPaidAmount());
        holder.txtFineAmount.setText(dataList.get(position).getFineAmount());
        holder.txtPaidFine.setText(dataList.get(position).getPaidFine());
        holder.txtStatus.setText(dataList.get(position).getStatus());

        // getPaid is a nullable Boolean, giving three states: null shows imgRemained, true shows
        // imgPaid, false shows imgNotPaid. All three icons are set each time so that a recycled
        // row keeps no icon from an earlier item.
        if (dataList.get(position).getPaid() == null) {
            holder.imgRemained.setVisibility(View.VISIBLE);
            holder.imgNotPaid.setVisibility(View.GONE);
            holder.imgPaid.setVisibility(View.GONE);
        } else if (dataList.get(position).getPaid()) {
            holder.imgPaid.setVisibility(View.VISIBLE);
            holder.imgNotPaid.setVisibility(View.GONE);
            holder.imgRemained.setVisibility(View.GONE);
        } else {
            holder.imgNotPaid.setVisibility(View.VISIBLE);
            holder.imgPaid.setVisibility(View.GONE);
            holder.imgRemained.setVisibility(View.GONE);
        }

        // A selected row always gets "#e9e9e9". Otherwise both position parities use the same
        // rule: a paid row gets "#fafafa", and an unpaid or pending row gets "#fce4ec". For
        // example, row 3 with getPaid() == true gets "#fafafa".
        if (dataList.get(position).isSelected()) {

            holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));

        } else {

            if (position % 2 == 0) {
                if (dataList.get(position).getPaid() == null || !dataList.get(position).getPaid())
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fce4ec"));
                else
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
            } else {
                if (dataList.get(position).getPaid() == null || !dataList.get(position).getPaid())
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fce4ec"));
                else
                    holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
            }
        }
        return v;
    }

    /**
     * Cached child views of one inflated row, stored in that row's tag.
     */
    private class Holder {

        ImageView imgPaid;
        ImageView imgNotPaid;
        ImageView imgRemained;
        TextView txtDeadTime;
        TextView txtDate;
        TextView txtInstallmentNo;
        TextView txtInstallmentAmount;
        TextView txtPaidAmount;
        TextView txtFineAmount;
        TextView txtPaidFine;
        TextView txtStatus;
        LinearLayout linBackground;

    }

    /**
     * Sets selected only on the bean at index and clears it on every other bean, so at most one
     * bean is selected. An index outside the list, such as -1, clears them all.
     */
    public void setSelected(int index) {

        for (int i = 0; i < dataList.size(); i++) {

            if (i == index) {
                dataList.get(i).setSelected(true);
            } else {
                dataList.get(i).setSelected(false);
            }
        }

        this.notifyDataSetChanged();
    }
}
