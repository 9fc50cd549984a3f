/*
 * Shows credit records, one JSONObject per row: a loss name, five amounts formatted by
 * StringUtils.formatSimpleMoney, and an icon picked from the integer LossType. Each row is
 * inflated once and its views cached in a Holder stored in the tag, then refilled on reuse.
 * setDataList replaces the list and triggers a redraw. No field is checked for JSON null, and any
 * JSON read failure is caught and logged, stopping that row's binding where it failed.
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

import leo.component.textview.MarqueTextView;
import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class CureCreditListAdapter extends BaseAdapter {
    private List<JSONObject> dataList;
    private Context context;
    /**
     * Static, so it is shared by every instance and replaced by each constructor call with the
     * inflater from that call's context.
     */
    private static LayoutInflater inflater=null;

    public CureCreditListAdapter(List<JSONObject> dataList, Context context) {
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
        // No recycled row: inflate with attachToRoot false so the list attaches it, look up the
        // child views once and keep them as the tag.
        if(v == null) {
            v = inflater.inflate(R.layout.cure_credit_list_item_layout, viewGroup, false);
            holder = new Holder();

            holder.linBackground = v.findViewById(R.id.linBackground);
            holder.txtLossName = v.findViewById(R.id.txtLossName);
            holder.txtInitCredit = v.findViewById(R.id.txtInitCredit);
            holder.txtTotLoss = v.findViewById(R.id.txtTotLoss);
            holder.txtTotReco = v.findViewById(R.id.txtTotReco);
            holder.txtCredit = v.findViewById(R.id.txtCredit);
            holder.txtEffectiveCredit = v.findViewById(R.id.txtEffectiveCredit);
            holder.imgType = v.findViewById(R.id.imgType);

            v.setTag(holder);
        }
        else {
            holder = (Holder)v.getTag();
        }

        // One try block covers every read: a missing key makes getString or getInt throw
        // JSONException, and fields and the icon after that point keep whatever the recycled row
        // last showed.
        try {
            // LossName gets digit conversion rather than money formatting, so any digits in the
            // name appear in Persian script.
            holder.txtLossName.setText(StringUtils.convertNumberToPersian(dataList.get(i).getString("LossName")));
            holder.txtInitCredit.setText(StringUtils.formatSimpleMoney(dataList.get(i).getString("InitCredit")));
            holder.txtTotLoss.setText(StringUtils.formatSimpleMoney(dataList.get(i).getString("TotLoss")));
            holder.txtTotReco.setText(StringUtils.formatSimpleMoney(dataList.get(i).getString("TotReco")));
            holder.txtCredit.setText(StringUtils.formatSimpleMoney(dataList.get(i).getString("Credit")));
            holder.txtEffectiveCredit.setText(StringUtils.formatSimpleMoney(dataList.get(i).getString("EffectiveCredit")));

            // getInt also accepts a numeric string such as "84". Each listed code maps to the
            // drawable named c_ plus the same number: LossType 92 shows c_92, while a code with no
            // case, such as 89 or 100, falls to default and shows c_00. Codes with their own icon
            // are 81 to 88, 91 to 96, 105 and 107.
            switch(dataList.get(i).getInt("LossType")) {
                case 81 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_81));
                    break;
                case 82 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_82));
                    break;
                case 83 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_83));
                    break;
                case 84 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_84));
                    break;
                case 85 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_85));
                    break;
                case 86 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_86));
                    break;
                case 87 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_87));
                    break;
                case 88 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_88));
                    break;
                case 91 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_91));
                    break;
                case 92 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_92));
                    break;
                case 93 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_93));
                    break;
                case 94 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_94));
                    break;
                case 95 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_95));
                    break;
                case 96 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_96));
                    break;
                case 105 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_105));
                    break;
                case 107 :
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_107));
                    break;
                default :
                    // Every code not listed above, including 0 and negative values, shares this
                    // one icon.
                    holder.imgType.setImageDrawable(v.getResources().getDrawable(R.drawable.c_00));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private class Holder {
        LinearLayout linBackground;
        MarqueTextView txtLossName;
        TextView txtInitCredit;
        TextView txtTotLoss;
        TextView txtTotReco;
        TextView txtCredit;
        TextView txtEffectiveCredit;
        ImageView imgType;
    }
}
