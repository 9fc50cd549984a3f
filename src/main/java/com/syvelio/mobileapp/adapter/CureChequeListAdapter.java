/*
 * Shows cheque records, one JSONObject per row, with row number, tracking code, type, insert date,
 * number, value, dates and status. Each row is inflated once and its views are cached in a Holder
 * kept in the view's tag, then refilled on reuse. Digits in most fields pass through
 * StringUtils.convertNumberToPersian, while the cheque value goes through formatSimpleMoney. A
 * field holding JSON null shows "..." instead of a value. setDataList replaces the list and
 * notifies the attached list to redraw.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import java.util.List;

import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class CureChequeListAdapter extends BaseAdapter {
    private List<JSONObject> dataList;
    private Context context;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor call.
     */
    private static LayoutInflater inflater=null;

    public CureChequeListAdapter(List<JSONObject> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        Holder holder = null;
        // No recycled row: inflate with attachToRoot false so the list adds it, look up the child
        // views once and store them as the tag.
        if(v == null) {
            v = inflater.inflate(R.layout.cure_cheque_list_item_layout, viewGroup, false);
            holder = new Holder();

            holder.linBackground = v.findViewById(R.id.linBackground);
            holder.txtRowNo = v.findViewById(R.id.txtRowNo);
            holder.txtChequeType = v.findViewById(R.id.txtChequeType);
            holder.txtInsertDate = v.findViewById(R.id.txtInsertDate);
            holder.txtChequeNo = v.findViewById(R.id.txtChequeNo);
            holder.txtChequeValue = v.findViewById(R.id.txtChequeValue);
            holder.txtChequeDate = v.findViewById(R.id.txtChequeDate);
            holder.txtPsyDate = v.findViewById(R.id.txtPsyDate);
            holder.txtChequeStatus = v.findViewById(R.id.txtChequeStatus);
            holder.imgType = v.findViewById(R.id.imgType);
            holder.txtTrackingNo = v.findViewById(R.id.txtTrackingNo);

            v.setTag(holder);
        }
        else {
            holder = (Holder)v.getTag();
        }

        // All reads share one try block: if a key is absent, get or getString throws
        // JSONException, the catch prints the trace, and every field after the failing one keeps
        // what it showed before, which on a recycled row is an earlier record's text.
        try {
            // RowNo is read without the JSONObject.NULL check the later fields get.
            holder.txtRowNo.setText(StringUtils.convertNumberToPersian(dataList.get(i).getString("RowNo")));
            // TrackingCode shows "..." both for a JSON null and for the literal text null in any
            // case; for example {"TrackingCode":"Null"} shows "...", while {"TrackingCode":"123"}
            // shows 123 in Persian digits.
            holder.txtTrackingNo.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("TrackingCode") != JSONObject.NULL && !dataList.get(i).getString("TrackingCode").equalsIgnoreCase("null")) ? dataList.get(i).getString("TrackingCode") : "..." ));
            holder.txtChequeType.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("ChequeType") != JSONObject.NULL) ? dataList.get(i).getString("ChequeType") : "..." ));
            holder.txtInsertDate.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("InsertDate") != JSONObject.NULL) ? dataList.get(i).getString("InsertDate") : "..." ));
            holder.txtChequeNo.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("ChequeNo") != JSONObject.NULL) ? dataList.get(i).getString("ChequeNo") : "..." ));
            // When ChequeValue is JSON null, the "..." placeholder itself is what
            // formatSimpleMoney receives.
            holder.txtChequeValue.setText(StringUtils.formatSimpleMoney((dataList.get(i).get("ChequeValue") != JSONObject.NULL) ? dataList.get(i).getString("ChequeValue") : "..." ));
            holder.txtChequeDate.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("ChequeDate") != JSONObject.NULL) ? dataList.get(i).getString("ChequeDate") : "..." ));
            holder.txtChequeStatus.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("ChequeStatus") != JSONObject.NULL) ? dataList.get(i).getString("ChequeStatus") : "..." ));
            holder.txtPsyDate.setText(StringUtils.convertNumberToPersian((dataList.get(i).get("PardakhtDate") != JSONObject.NULL) ? dataList.get(i).getString("PardakhtDate") : "..." ));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    private class Holder {
        LinearLayout linBackground;
        TextView txtRowNo;
        TextView txtChequeType;
        TextView txtInsertDate;
        TextView txtChequeNo;
        TextView txtChequeValue;
        TextView txtChequeDate;
        TextView txtPsyDate;
        TextView txtChequeStatus;
        ImageView imgType;
        TextView txtTrackingNo;
    }
}
