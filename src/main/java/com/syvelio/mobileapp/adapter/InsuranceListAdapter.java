/*
 * Shows insurance policy items in a ListView, one row per InsuranceItemBean, with title, policy
 * id, date, remaining days and counts. Each string goes through StringUtils.convertNumberToPersian
 * before display. The branch code decides which views appear: "CURE" items show an insurer line
 * built from the item's JSON details, and other items show the damage and rider icons. The branch
 * code also picks the row icon. Selection is stored on the beans by setSelected and drawn as a
 * background colour in getView.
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
import com.syvelio.mobileapp.bean.InsuranceItemBean;

import java.util.List;

import leo.utils.string.StringUtils;

import org.json.JSONException;

public class InsuranceListAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read it directly, so it must not be null.
     */
    private List<InsuranceItemBean> dataList;
    private Context context;
    private LayoutInflater inflater = null;

    public InsuranceListAdapter(List<InsuranceItemBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list by reference and asks the ListView to redraw.
     */
    public void setDataList(List<InsuranceItemBean> dataList) {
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
        // The position is the id, so ids do not stay with a bean when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        Holder holder;
        // Inflates and caches views only when there is no recycled row; later binds read the
        // Holder from the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.insurance_list_item_layout, parent, false);

            holder = new Holder();


            holder.txtInsuranceTitle = v.findViewById(R.id.txtInsuranceTitle);
            holder.txtInsuranceNo = v.findViewById(R.id.txtInsuranceNo);
            holder.txtInsurer = v.findViewById(R.id.txtInsurer);
            holder.txtInsuranceDate = v.findViewById(R.id.txtInsuranceDate);
            holder.txtDamage = v.findViewById(R.id.txtDamage);
            holder.txtRider = v.findViewById(R.id.txtRider);
            holder.txtRemainedDays = v.findViewById(R.id.txtRemainedDays);
            holder.imgColor = v.findViewById(R.id.imgColor);
            holder.imgIcon = v.findViewById(R.id.imgIcon);
            holder.linBackground = v.findViewById(R.id.linBackground);
            holder.linInsurer = v.findViewById(R.id.linInsurer);
            holder.imgDamage = v.findViewById(R.id.imgDamage);
            holder.imgRider = v.findViewById(R.id.imgRider);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        // The branch code must not be null, because equals is called on it here and the switch
        // below also uses it. Visibility is set in both branches so a recycled row from the other
        // kind does not keep the wrong views.
        if (dataList.get(position).getBranchCode().equals("CURE")) {
            holder.imgDamage.setVisibility(View.GONE);
            holder.imgRider.setVisibility(View.GONE);
            holder.linInsurer.setVisibility(View.VISIBLE);
            // The insurer text is Name(Type), read from details.policyInfo. For example, Name "X"
            // and Type "Y" give "X(Y)". If policyInfo, Name or Type is missing, the exception is
            // logged and the insurer text is left empty.
            try {
                holder.txtInsurer.setText(dataList.get(position).getDetails().getJSONObject("policyInfo").getString("Name") + "(" + dataList.get(position).getDetails().getJSONObject("policyInfo").getString("Type") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
                holder.txtInsurer.setText("");
            }
        } else {
            // Items other than "CURE" hide the insurer line and show the damage and rider icons;
            // their insurer text is not set here.
            holder.imgDamage.setVisibility(View.VISIBLE);
            holder.imgRider.setVisibility(View.VISIBLE);
            holder.linInsurer.setVisibility(View.GONE);
        }

        // Each displayed string goes through convertNumberToPersian, including the counts,
        // remaining days and policy id.
        holder.txtInsuranceTitle.setText(StringUtils.convertNumberToPersian(dataList.get(position).getTitle()));
        holder.txtInsuranceDate.setText(StringUtils.convertNumberToPersian(dataList.get(position).getInsuranceDateJalali()));
        holder.txtRemainedDays.setText(StringUtils.convertNumberToPersian(dataList.get(position).getRemainedDays()));
        holder.txtRider.setText(StringUtils.convertNumberToPersian(dataList.get(position).getRiderCount()));
        holder.txtDamage.setText(StringUtils.convertNumberToPersian(dataList.get(position).getDamageCount()));

        holder.txtInsuranceNo.setText(StringUtils.convertNumberToPersian(dataList.get(position).getPolicyId()));


        // getSelected is a nullable Boolean, and null counts as not selected.
        if (dataList.get(position).getSelected() != null && dataList.get(position).getSelected()) {
            holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));
        } else {
            holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
        }

        String branchCode = dataList.get(position).getBranchCode();
        // The default icon is set first so that codes without a case, and the listed codes whose
        // case only breaks (such as "708" or "653"), show i000 and not an icon left over from a
        // recycled row.
        holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i000));
        switch (branchCode) {
            case "813":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i813));
                break;
            case "810":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i810));
                break;
            case "708":
                break;
            case "818":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i818));
                break;
            case "821":
                break;
            case "301":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i301));
                break;
            case "653":
                break;
            case "602":
                break;
            case "804":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i804));
                break;
            case "102":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i102));
                break;
            case "305":
                break;
            case "101":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i101));
                break;
            case "822":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i822));
                break;
            // "CURE" uses the same drawable as "822".
            case "CURE":
                holder.imgIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.i822));
                break;
        }
        return v;
    }

    /**
     * Cached child views of one insurance row, kept in the row's tag.
     */
    private class Holder {

        TextView txtInsuranceTitle;
        TextView txtInsurer;
        TextView txtInsuranceNo;
        TextView txtInsuranceDate;
        TextView txtDamage;
        TextView txtRider;
        TextView txtRemainedDays;
        ImageView imgColor;
        ImageView imgIcon;
        ImageView imgDamage;
        ImageView imgRider;
        LinearLayout linBackground;
        LinearLayout linInsurer;

    }

    /**
     * Marks only the item at index as selected and clears every other item, then redraws; an index
     * out of range leaves nothing selected.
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
