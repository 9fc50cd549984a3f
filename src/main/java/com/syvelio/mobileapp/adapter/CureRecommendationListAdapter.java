/*
 * Shows JSONObject records as list rows, each with a row number, several text fields, a money
 * total, a date and an icon chosen by a numeric type code. The adapter keeps the records and a
 * Context, and setDataList swaps the records and asks the list to redraw. getView inflates the row
 * layout only when no row is passed in for reuse, caches the child views in a Holder stored as the
 * view's tag, and rewrites every field from the record at that position. Optional fields fall back
 * to three dots only when the value is JSON null.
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

public class CureRecommendationListAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> dataList;
    /**
     * Built from the Context given to the constructor and used by getView to inflate each new row.
     */
    private LayoutInflater inflater = null;

    public CureRecommendationListAdapter(List<JSONObject> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the records and redraws; null is accepted and makes getCount report zero rows.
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
        // Position is used as the id, so it is not stable when records move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        View rowView = view;

        // New rows are inflated and their child views cached once; reused rows get their Holder
        // back from the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.cure_recommendation_list_item_layout,
                    viewGroup, false);

            holder = new Holder();
            holder.linBackground = rowView.findViewById(R.id.linBackground);
            holder.txtRowNo = rowView.findViewById(R.id.txtRowNo);
            holder.txtInsertDate = rowView.findViewById(R.id.txtInsertDate);
            holder.txtMoNo = rowView.findViewById(R.id.txtMoNo);
            holder.txtLossName = rowView.findViewById(R.id.txtLossName);
            holder.txtTotalCredit = rowView.findViewById(R.id.txtTotalCredit);
            holder.txtRecommendStatus = rowView.findViewById(R.id.txtRecommendStatus);
            holder.txtFinalizeDate = rowView.findViewById(R.id.txtFinalizeDate);
            holder.imgType = rowView.findViewById(R.id.imgType);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // All fields are filled in one try, so a missing key or a non-numeric LossType stops the
        // fill at that field and leaves later views with the reused row's earlier content.
        try {
            // RowNo has no null fallback; a missing key goes straight to the catch.
            holder.txtRowNo.setText(StringUtils.convertNumberToPersian(
                            dataList.get(i).getString("RowNo")
            ));
            // Optional fields here are tested only against JSONObject.NULL, unlike the other two
            // JSON adapters, so a stored string "null" is shown as it is.
            holder.txtInsertDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("InsertDate") != JSONObject.NULL) ?
                            dataList.get(i).getString("InsertDate") :
                            "..."
            ));
            // MoNo is shown as stored, without the number conversion used on the other text
            // fields.
            holder.txtMoNo.setText(
                    (dataList.get(i).get("MoNo") != JSONObject.NULL) ?
                            dataList.get(i).getString("MoNo") :
                            "..."
            );
            holder.txtLossName.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("LossName") != JSONObject.NULL) ?
                            dataList.get(i).getString("LossName") :
                            "..."
            ));
            // formatSimpleMoney wraps the whole choice, so it receives either the TotalCredit
            // string or the three-dot placeholder.
            holder.txtTotalCredit.setText(
                    StringUtils.formatSimpleMoney(
                            (dataList.get(i).get("TotalCredit") != JSONObject.NULL) ?
                                    dataList.get(i).getString("TotalCredit") :
                                    "..."
                    )
            );
            holder.txtRecommendStatus.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("RecommendStatus") != JSONObject.NULL) ?
                            dataList.get(i).getString("RecommendStatus") :
                            "..."
            ));
            // Every hyphen is replaced with a space before the number conversion, so "a-b-c"
            // becomes "a b c".
            holder.txtFinalizeDate.setText(StringUtils.convertNumberToPersian(
                    (dataList.get(i).get("FinalizeDate") != JSONObject.NULL) ?
                            dataList.get(i).getString("FinalizeDate").replace("-", " ") :
                            "..."
            ));
            // pick the icon for the loss type code
            int LossType =  dataList.get(i).getInt("LossType");
            // The same code table as the loss list adapter: each listed code picks the drawable
            // with its own number, and any other code falls to c_00.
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
            // Errors are logged and the row is still returned, so a bad record does not stop the
            // list from drawing.
            ex.printStackTrace();
        }

        return rowView;
    }

    /**
     * Child views of one row, looked up once at inflation and reused as the row is rebound.
     */
    private class Holder {
        LinearLayout linBackground;
        TextView txtRowNo;
        TextView txtInsertDate;
        TextView txtMoNo;
        TextView txtLossName;
        TextView txtTotalCredit;
        TextView txtRecommendStatus;
        TextView txtFinalizeDate;
        ImageView imgType;
    }
}
