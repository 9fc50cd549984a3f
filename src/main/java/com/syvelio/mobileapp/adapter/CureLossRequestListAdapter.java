/*
 * Binds JSONObject records to list rows with the same reuse pattern as the other list adapters: a
 * Holder of child views stored as the row's tag and refilled on each getView call. Fields come
 * from lowercase keys such as trackingCode and lossAmount, absent values show three dots, and an
 * edit-date block is shown or hidden per record. An integer code selects the row icon from a small
 * fixed set. setDataList swaps the records and asks the list to redraw.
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

public class CureLossRequestListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> dataList;
    /**
     * An instance field here, so each adapter keeps the inflater built from its own Context.
     */
    private LayoutInflater inflater = null;

    public CureLossRequestListAdapter(List<JSONObject> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list and redraws; a null list is allowed and yields zero rows through getCount.
     */
    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        View rowView = view;

        // Inflate and look up child views only when no reusable row is passed in; otherwise the
        // cached Holder is read back from the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.cure_loss_request_list_item_layout, viewGroup, false);

            holder = new Holder();
            holder.linBackground = rowView.findViewById(R.id.linBackground);
            holder.txtInsertDate = rowView.findViewById(R.id.txtInsertDate);
            holder.txtLossName = rowView.findViewById(R.id.txtLossName);
            holder.imgType = rowView.findViewById(R.id.imgType);
            holder.txtTrackingNo = rowView.findViewById(R.id.txtTrackingNo);
            holder.txtLossDate = rowView.findViewById(R.id.txtLossDate);
            holder.txtInsertDate = rowView.findViewById(R.id.txtInsertDate);
            holder.txtClaimLoss = rowView.findViewById(R.id.txtClaimLoss);
            holder.txtLossStatus = rowView.findViewById(R.id.txtLossStatus);
            holder.txtSpecialistComment = rowView.findViewById(R.id.txtSpecialistComment);
            holder.linEditDate = rowView.findViewById(R.id.linEditDate);
            holder.txtAssessDate = rowView.findViewById(R.id.txtAssessDate);
            holder.txtEditDate = rowView.findViewById(R.id.txtEditDate);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // One try covers every field, so a JSONException from a missing key or a non-numeric
        // lossTypeCode ends the fill early and leaves the remaining views with the reused row's
        // earlier content.
        try {
            holder.txtTrackingNo.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("trackingCode") != JSONObject.NULL && !dataList.get(i).getString("trackingCode").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("trackingCode") :
                            "..."
            ));
            holder.txtLossDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("lossDate") != JSONObject.NULL && !dataList.get(i).getString("lossDate").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("lossDate") :
                            "..."
            ));
            // The insert-date view shows lossReportDate, and the name view below shows the
            // lossType text, while the numeric lossTypeCode drives the icon.
            holder.txtInsertDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("lossReportDate") != JSONObject.NULL && !dataList.get(i).getString("lossReportDate").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("lossReportDate") :
                            "..."
            ));
            holder.txtLossName.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("lossType") != JSONObject.NULL && !dataList.get(i).getString("lossType").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("lossType") :
                            "..."
            ));
            holder.txtSpecialistComment.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("expertComment") != JSONObject.NULL && !dataList.get(i).getString("expertComment").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("expertComment") :
                            "..."
            ));
            // The amount is formatted only when present, so the three-dot placeholder skips
            // formatSimpleMoney.
            holder.txtClaimLoss.setText(
                    (dataList.get(i).get("lossAmount") != JSONObject.NULL && !dataList.get(i).getString("lossAmount").equalsIgnoreCase("null")) ?
                            StringUtils.formatSimpleMoney(dataList.get(i).getString("lossAmount")) :
                            "..."
            );
            holder.txtLossStatus.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("status") != JSONObject.NULL && !dataList.get(i).getString("status").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("status") :
                            "..."
            ));
            holder.txtAssessDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("assessDate") != JSONObject.NULL && !dataList.get(i).getString("assessDate").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("assessDate") :
                            "..."
            ));
            // The edit date needs a third test beyond the usual two: its trimmed text must not be
            // empty, so "" or " " hides the block just like JSON null or the text null.
            if ((dataList.get(i).get("editDate") != JSONObject.NULL && !dataList.get(i).getString("editDate").equalsIgnoreCase("null"))
                    &&
                    !dataList.get(i).getString("editDate").trim().equals("")) {
                holder.linEditDate.setVisibility(View.VISIBLE);
                holder.txtEditDate.setText(StringUtils.convertNumberToPersian(
                        dataList.get(i).getString("editDate")
                ));
            } else {
                // GONE removes the block from the layout; the text is also reset so the hidden
                // view on a reused row does not keep the previous record's date.
                holder.linEditDate.setVisibility(View.GONE);
                holder.txtEditDate.setText("...");
            }
            // pick the icon for the loss type code
            int lossTypeCode = dataList.get(i).getInt("lossTypeCode");
            // Codes 1 to 6 map to drawables not named after the code, for example 3 to c_91 and 2
            // to c_000; any other code, such as 7, gets c_00.
            switch (lossTypeCode) {
                case 1:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_92));
                    break;
                case 2:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_000));
                    break;
                case 3:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_91));
                    break;
                case 4:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_94));
                    break;
                case 5:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_84));
                    break;
                case 6:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_88));
                    break;
                default:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_00));
                    break;
            }
        } catch (Exception ex) {
            // Failures are only logged and the partly filled row is still returned to the list.
            ex.printStackTrace();
        }

        return rowView;
    }

    /**
     * Cached child views of one row, including the edit-date container whose visibility is toggled
     * per record.
     */
    private class Holder {
        LinearLayout linBackground;
        TextView txtInsertDate;
        TextView txtLossName;
        ImageView imgType;
        TextView txtTrackingNo;
        TextView txtLossDate;
        TextView txtClaimLoss;
        TextView txtLossStatus;
        TextView txtSpecialistComment;
        TextView txtAssessDate;
        LinearLayout linEditDate;
        TextView txtEditDate;
    }
}
