/*
 * Binds a list of installment beans to ListView rows using the insurance installment row layout.
 * Each row shows the due time, date, number, amount and status, plus one of three icons chosen
 * from the nullable paid flag. getView reuses recycled rows through a Holder stored in the view
 * tag. setSelected and setDataList change the shared list and then trigger a redraw.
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

public class InsuranceInstallmentListAdapter extends BaseAdapter {

    private List<InstallmentBean> dataList;
    private Context context;
    /**
     * Static, so all instances share this inflater, and each constructor overwrites it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;

    public InsuranceInstallmentListAdapter(List<InstallmentBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in a new backing list by reference and redraws. The list must stay non-null for
     * getCount.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        Holder holder;
        // A row is inflated and its views cached in a Holder only when no recycled view is passed
        // in.
        if (v == null) {
            v = inflater.inflate(R.layout.insurance_installment_list_item_layout, parent, false);

            holder = new Holder();

            holder.imgPaid = v.findViewById(R.id.imgPaid);
            holder.imgNotPaid = v.findViewById(R.id.imgNotPaid);
            holder.imgRemained = v.findViewById(R.id.imgRemained);
            holder.txtDeadTime = v.findViewById(R.id.txtDeadTime);
            holder.txtDate = v.findViewById(R.id.txtDate);
            holder.txtInstallmentNo = v.findViewById(R.id.txtInstallmentNo);
            holder.txtInstallmentAmount = v.findViewById(R.id.txtInstallmentAmount);
            holder.txtStatus = v.findViewById(R.id.txtStatus);
            holder.linBackground = v.findViewById(R.id.linBackground);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.txtDeadTime.setText(dataList.get(position).getDeadTime());
        holder.txtDate.setText(dataList.get(position).getDate());
        holder.txtInstallmentNo.setText(dataList.get(position).getInstallmentNo());
        holder.txtInstallmentAmount.setText(dataList.get(position).getInstallmentAmount());
        holder.txtStatus.setText(dataList.get(position).getStatus());

        // Three states: null shows imgRemained, true shows imgPaid and false shows imgNotPaid.
        // Hiding the other two icons each time clears what a recycled row last showed.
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

        // A selected row gets "#e9e9e9". Otherwise each parity applies the same rule, paid giving
        // "#fafafa" and unpaid or null giving "#fce4ec". For example, row 0 with getPaid() == null
        // gets "#fce4ec".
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
     * Cached child views of one row, reached through the row's tag.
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

    }

    /**
     * Leaves only the bean at index selected, or none when index is outside 0..size-1, then
     * redraws.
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
