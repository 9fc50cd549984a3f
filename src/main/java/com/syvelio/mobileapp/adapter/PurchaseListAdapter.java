/*
 * Binds a list of PurchaseBean items to rows of purchase_list_item_layout for an AdapterView.
 * getView inflates a row once, caches its child views in a Holder stored as the view tag, and on
 * every call rewrites each field of the row so a recycled view carries nothing over from its
 * previous item. The merchant, card number and terminal sections appear only when their values are
 * non-null. The row background depends on the item's selected flag and on the row's position.
 * setSelected and setDataList change the shared data and then call notifyDataSetChanged so the
 * list redraws.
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
import com.syvelio.mobileapp.bean.PurchaseBean;

import java.util.List;

import leo.utils.string.StringUtils;

public class PurchaseListAdapter extends BaseAdapter {
    private List<PurchaseBean> dataList;
    private Context context;
    /**
     * Static, so one inflater is shared by every instance and replaced each time an adapter is
     * constructed.
     */
    private static LayoutInflater inflater = null;

    public PurchaseListAdapter(List<PurchaseBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces the backing list reference and triggers a redraw; the list is held by reference, so
     * later changes to the passed list show up on the next redraw.
     */
    public void setDataList(List<PurchaseBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row position rather than the item
        // when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        final Holder holder;
        // A null view means there is nothing to recycle: the row is inflated with the parent for
        // layout params but not attached, because the AdapterView attaches it itself.
        if (vi == null) {
            vi = inflater.inflate(R.layout.purchase_list_item_layout, viewGroup, false);
            holder = new Holder();

            holder.imgBon = vi.findViewById(R.id.imgBon);
            holder.imgCredit = vi.findViewById(R.id.imgCredit);
            holder.txtAmount = vi.findViewById(R.id.txtAmount);
            holder.txtCashAmount = vi.findViewById(R.id.txtCashAmount);
            holder.txtDate = vi.findViewById(R.id.txtDate);
            holder.txtInstallmentAmount = vi.findViewById(R.id.txtInstallmentAmount);
            holder.txtInstallmentCount = vi.findViewById(R.id.txtInstallmentCount);
            holder.txtMerchant = vi.findViewById(R.id.txtMerchant);
            holder.txtType = vi.findViewById(R.id.txtType);
            holder.txtPan = vi.findViewById(R.id.txtPan);
            holder.txtTerminal = vi.findViewById(R.id.txtTerminal);
            holder.linBackground = vi.findViewById(R.id.linBackground);
            holder.linMerchant = vi.findViewById(R.id.linMerchant);
            holder.linPan = vi.findViewById(R.id.linPan);
            holder.linTerminal = vi.findViewById(R.id.linTerminal);

            vi.setTag(holder);
        } else {
            // A recycled row already holds its Holder from the inflate branch, so the view lookups
            // are skipped.
            holder = (Holder) vi.getTag();

        }

        holder.txtType.setText(dataList.get(i).getFaType());

        // Each optional section sets its visibility in both branches; otherwise a recycled row
        // hidden or shown for a previous item would stay that way.
        if (dataList.get(i).getMerchantName() != null) {
            holder.linMerchant.setVisibility(View.VISIBLE);
            holder.txtMerchant.setText(StringUtils.convertNumberToPersian(dataList.get(i).getMerchantName()));
        } else
            holder.linMerchant.setVisibility(View.GONE);
        if (dataList.get(i).getPan() != null) {
            holder.linPan.setVisibility(View.VISIBLE);
            holder.txtPan.setText(StringUtils.convertNumberToPersian(dataList.get(i).getPan()));
        } else
            holder.linPan.setVisibility(View.GONE);
        if (dataList.get(i).getTerminalId() != null) {
            holder.linTerminal.setVisibility(View.VISIBLE);
            holder.txtTerminal.setText(StringUtils.convertNumberToPersian(dataList.get(i).getTerminalId()));
        } else
            holder.linTerminal.setVisibility(View.GONE);
        holder.txtInstallmentCount.setText(dataList.get(i).getInstallmentCount());
        holder.txtInstallmentAmount.setText(dataList.get(i).getInstallment());
        holder.txtDate.setText(dataList.get(i).getDate());
        holder.txtCashAmount.setText(dataList.get(i).getCash());
        holder.txtAmount.setText(dataList.get(i).getTotal());

        // Only the exact string "Bonus" shows the bonus image; every other type shows the credit
        // image.
        if (dataList.get(i).getType().equals("Bonus")) {
            holder.imgBon.setVisibility(View.VISIBLE);
            holder.imgCredit.setVisibility(View.GONE);
        } else {
            holder.imgBon.setVisibility(View.GONE);
            holder.imgCredit.setVisibility(View.VISIBLE);
        }

        /** set background color **/
        if (dataList.get(i).isSelected()) {
            holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));
        } else {
            if (i % 2 == 0) {
                holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
            } else {
                holder.linBackground.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }
        return vi;
    }

    /**
     * Marks only the item at index as selected and clears every other item; an index outside
     * 0..size-1, such as -1, leaves no item selected.
     */
    public void setSelected(int index) {
        for (int i = 0; i < dataList.size(); i++) {
            if (i == index) {
                dataList.get(i).setSelected(true);
            } else {
                dataList.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row so that getView avoids findViewById on each
     * rebind.
     */
    private class Holder {
        ImageView imgCredit;
        ImageView imgBon;
        TextView txtAmount;
        TextView txtCashAmount;
        TextView txtDate;
        TextView txtInstallmentAmount;
        TextView txtInstallmentCount;
        TextView txtMerchant;
        TextView txtType;
        TextView txtPan;
        TextView txtTerminal;
        LinearLayout linBackground;
        LinearLayout linPan;
        LinearLayout linMerchant;
        LinearLayout linTerminal;

    }
}
