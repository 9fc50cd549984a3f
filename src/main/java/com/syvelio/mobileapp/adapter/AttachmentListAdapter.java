/*
 * Binds a list of AttachmentBean to list rows, each row showing eight text fields taken from one
 * bean. getView inflates the row layout once per new row, caches its TextViews in a Holder stored
 * as the view's tag, and refills them from the bean at the requested position whenever the row is
 * reused. setDataList swaps in a whole new list and calls notifyDataSetChanged so the attached
 * list redraws, and a null list displays as empty.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.AttachmentBean;

import java.util.List;

public class AttachmentListAdapter extends BaseAdapter {
    private List<AttachmentBean> dataList;
    private Context context;
    /**
     * Static, so every instance shares it and each constructor call replaces it with an inflater
     * from that constructor's context.
     */
    private static LayoutInflater inflater=null;

    public AttachmentListAdapter(List<AttachmentBean> dataList , Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<AttachmentBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never calls getView or getItem on it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // No range or null check; the list only asks for positions below getCount.
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row order and change when setDataList
        // reorders or replaces the data.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v=convertView;
        Holder holder=null;
        // A null convertView means there is no row to recycle: inflate with attachToRoot false so
        // the parent list adds the row itself, then keep the looked-up views in the tag.
        if(v==null) {
            v = inflater.inflate(R.layout.attachment_list_item_layout, viewGroup, false);
            holder=new Holder();

            holder.txtAttachmentFinishDate = v.findViewById(R.id.txtAttachmentFinishDate);
            holder.txtAttachmentIssuanceDate = v.findViewById(R.id.txtAttachmentIssuanceDate);
            holder.txtAttachmentNo = v.findViewById(R.id.txtAttachmentNo);
            holder.txtAttachmentStartDate = v.findViewById(R.id.txtAttachmentStartDate);
            holder.txtAttachmentType = v.findViewById(R.id.txtAttachmentType);
            holder.txtPayableAmount = v.findViewById(R.id.txtPayableAmount);
            holder.txtPolicyNumber = v.findViewById(R.id.txtPolicyNumber);
            holder.txtStationNo = v.findViewById(R.id.txtStationNo);

            v.setTag(holder);
        }
        else {
            holder=(Holder)v.getTag();
        }

        // All eight fields are set on every call, so a recycled row never keeps text from the bean
        // it showed before.
        holder.txtAttachmentFinishDate.setText(dataList.get(i).getAttachmentFinishDate());
        holder.txtAttachmentIssuanceDate.setText(dataList.get(i).getAttachmentIssuanceDate());
        holder.txtAttachmentNo.setText(dataList.get(i).getAttachmentNo());
        holder.txtAttachmentStartDate.setText(dataList.get(i).getAttachmentStartDate());
        holder.txtAttachmentType.setText(dataList.get(i).getAttachmentType());
        holder.txtPayableAmount.setText(dataList.get(i).getPayableAmount());
        holder.txtPolicyNumber.setText(dataList.get(i).getPolicyNumber());
        holder.txtStationNo.setText(dataList.get(i).getStationNo());

        return v;
    }

    private class Holder
    {
        TextView txtAttachmentType;
        TextView txtStationNo;
        TextView txtAttachmentNo;
        TextView txtAttachmentStartDate;
        TextView txtAttachmentFinishDate;
        TextView txtAttachmentIssuanceDate;
        TextView txtPolicyNumber;
        TextView txtPayableAmount;
    }
}
