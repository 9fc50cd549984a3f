/*
 * Binds TransactionBean items to rows of transaction_list_item_layout, using a Holder cached in
 * the view tag so recycled rows skip the view lookups. Each bind passes the description, amount,
 * remaining amount and commit date through StringUtils.convertNumberToPersian, then colors the
 * amount by its sign. A null data list counts as zero rows, and setDataList swaps the list and
 * redraws.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.TransactionBean;

import java.util.List;

import leo.utils.string.StringUtils;

public class TransactionListAdapter extends BaseAdapter {
    private List<TransactionBean> dataList;
    private Context context;
    private static LayoutInflater inflater = null;

    public TransactionListAdapter(List<TransactionBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<TransactionBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treats a null list as empty so the AdapterView can be built before data arrives; getItem
        // and getView still need a non-null list.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        final Holder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.transaction_list_item_layout, viewGroup, false);
            holder = new Holder();

            holder.txtDescription = v.findViewById(R.id.txtDescription);
            holder.txtAmount = v.findViewById(R.id.txtAmount);
            holder.txtRemainedAmount = v.findViewById(R.id.txtRemainedAmount);
            holder.txtDate = v.findViewById(R.id.txtDate);
            holder.layout = v.findViewById(R.id.lytMainLayout);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();

        }

        holder.txtDescription.setText(StringUtils.convertNumberToPersian(dataList.get(i).getDescription()));
        holder.txtAmount.setText(StringUtils.convertNumberToPersian(dataList.get(i).getAmount()));
        holder.txtRemainedAmount.setText(StringUtils.convertNumberToPersian(dataList.get(i).getRemaining()));
        holder.txtDate.setText(StringUtils.convertNumberToPersian(dataList.get(i).getCommitDate()));

        try {
            // The sign is read from the raw amount string, not from the converted text: a leading
            // "-" picks the second color, and anything else, including an empty string, picks the
            // first.
            if (!dataList.get(i).getAmount().startsWith("-")) {
                int color = Color.parseColor("#43a047");
                holder.txtAmount.setTextColor(color);
            } else {
                int color = Color.parseColor("#e53935");
                holder.txtAmount.setTextColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    private class Holder {
        TextView txtDescription;
        TextView txtDate;
        TextView txtAmount;
        TextView txtRemainedAmount;
        LinearLayout layout;

    }
}
