/*
 * Fills a list view with one row per JSONObject record, each row showing several text fields and
 * an icon chosen by a numeric type code. The owner builds the adapter with the records and a
 * Context, and can later swap the records through setDataList, which asks the list to redraw.
 * getView inflates the row layout once, keeps its child views in a Holder stored as the view's
 * tag, and on every call rewrites the text and icon from the record at that position. Optional
 * values that are JSON null or the text null are shown as three dots.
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

public class CureLossListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> dataList;
    /**
     * Static, so one inflater is shared by every instance of this adapter, and each new instance
     * replaces it with one built from its own Context.
     */
    private static LayoutInflater inflater = null;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it appear
     * after the next notifyDataSetChanged.
     */
    public CureLossListAdapter(List<JSONObject> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole list and triggers a redraw; null is accepted and makes getCount report
     * zero rows.
     */
    public void setDataList(List<JSONObject> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever records are inserted or removed
        // before a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        View rowView = view;

        // A null view means no row is available for reuse, so the layout is inflated and its child
        // views are looked up once; a reused view brings its Holder back through the tag, which
        // avoids repeated findViewById calls while scrolling.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.cure_loss_list_item_layout, viewGroup, false);

            holder = new Holder();
            holder.linBackground = rowView.findViewById(R.id.linBackground);
            holder.txtRowNo = rowView.findViewById(R.id.txtRowNo);
            holder.txtInsertDate = rowView.findViewById(R.id.txtInsertDate);
            holder.txtLossName = rowView.findViewById(R.id.txtLossName);
            holder.imgType = rowView.findViewById(R.id.imgType);
            holder.txtTrackingNo = rowView.findViewById(R.id.txtTrackingNo);
            holder.txtLossDate = rowView.findViewById(R.id.txtLossDate);
            holder.txtInsertDate = rowView.findViewById(R.id.txtInsertDate);
            holder.txtLossFileNo = rowView.findViewById(R.id.txtLossFileNo);
            holder.txtClaimLoss = rowView.findViewById(R.id.txtClaimLoss);
            holder.txtPayableAmount = rowView.findViewById(R.id.txtPayableAmount);
            holder.txtLossStatus = rowView.findViewById(R.id.txtLossStatus);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // Every field is set inside one try, so a missing key or a non-numeric LossType throws
        // JSONException and stops the fill at that point; fields already set show this record, and
        // later ones keep whatever the reused row last showed.
        try {
            // RowNo has no fallback: a JSON null here is written as the text null, and a missing
            // key ends up in the catch.
            holder.txtRowNo.setText(StringUtils.convertNumberToPersian(
                    dataList.get(i).getString("RowNo")
            ));
            // Each optional field uses the same two-part test: the value must not be
            // JSONObject.NULL and its string form must not equal null in any letter case, so a
            // TrackingNo of JSON null or "NULL" shows three dots, while 12345 is shown as "12345"
            // after conversion.
            holder.txtTrackingNo.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("TrackingNo") != JSONObject.NULL && !dataList.get(i).getString("TrackingNo").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("TrackingNo") :
                            "..."
            ));
            holder.txtLossDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("lossDate") != JSONObject.NULL && !dataList.get(i).getString("lossDate").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("lossDate") :
                            "..."
            ));
            holder.txtInsertDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("InsertDate") != JSONObject.NULL && !dataList.get(i).getString("InsertDate").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("InsertDate") :
                            "..."
            ));
            // LossFileNo is shown as stored, without the number conversion that the neighbouring
            // fields get.
            holder.txtLossFileNo.setText(
                    (dataList.get(i).get("LossFileNo") != JSONObject.NULL && !dataList.get(i).getString("LossFileNo").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("LossFileNo") :
                            "..."
            );
            holder.txtLossName.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("LossName") != JSONObject.NULL && !dataList.get(i).getString("LossName").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("LossName") :
                            "..."
            ));
            // Both amounts go through formatSimpleMoney only when present, so the three-dot
            // placeholder is never handed to the formatter.
            holder.txtClaimLoss.setText(
                    (dataList.get(i).get("ClaimLoss") != JSONObject.NULL && !dataList.get(i).getString("ClaimLoss").equalsIgnoreCase("null")) ?
                            StringUtils.formatSimpleMoney(dataList.get(i).getString("ClaimLoss")) :
                            "..."
            );
            holder.txtPayableAmount.setText(
                    (dataList.get(i).get("PayableAmount") != JSONObject.NULL && !dataList.get(i).getString("PayableAmount").equalsIgnoreCase("null")) ?
                            StringUtils.formatSimpleMoney(dataList.get(i).getString("PayableAmount")) :
                            "..."
            );
            holder.txtLossStatus.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("LossStatus") != JSONObject.NULL && !dataList.get(i).getString("LossStatus").equalsIgnoreCase("null")) ?
                            dataList.get(i).getString("LossStatus") :
                            "..."
            ));
            // pick the icon for the loss type code
            int LossType =  dataList.get(i).getInt("LossType");
            // getInt also accepts a numeric string such as "82"; each listed code picks the
            // drawable named after the same number, and any other code, for example 90, falls to
            // c_00.
            switch (LossType) {
                case 81:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_81));
                    break;
                case 82:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_82));
                    break;
                case 83:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_83));
                    break;
                case 84:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_84));
                    break;
                case 85:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_85));
                    break;
                case 86:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_86));
                    break;
                case 87:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_87));
                    break;
                case 88:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_88));
                    break;
                case 91:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_91));
                    break;
                case 92:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_92));
                    break;
                case 93:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_93));
                    break;
                case 94:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_94));
                    break;
                case 95:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_95));
                    break;
                case 96:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_96));
                    break;
                case 105:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_105));
                    break;
                case 107:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_107));
                    break;
                default:
                    holder.imgType.setImageDrawable(rowView.getResources().getDrawable( R.drawable.c_00));
                    break;
            }
        } catch (Exception ex) {
            // Errors are only logged; the row is still returned, so one bad record does not stop
            // the list from drawing.
            ex.printStackTrace();
        }

        return rowView;
    }

    /**
     * Child views of one row, found once when the row is inflated and reused for each record later
     * bound to that row.
     */
    private class Holder {
        LinearLayout linBackground;
        TextView txtRowNo;
        TextView txtInsertDate;
        TextView txtLossName;
        ImageView imgType;
        TextView txtTrackingNo;
        TextView txtLossDate;
        TextView txtLossFileNo;
        TextView txtClaimLoss;
        TextView txtPayableAmount;
        TextView txtLossStatus;
    }
}
