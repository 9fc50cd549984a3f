/*
 * Shows the objects of a JSONArray, each with month, amount and insuranceAmount keys, as rows of
 * major_merchant_report_list_item_layout. getView reads those keys, passes both amounts through
 * StringUtils.formatSimpleMoney and turns the month number into a label with getMonthByIndex.
 * setDataList swaps the array and requests a rebind, and a null array counts as empty.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import leo.utils.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter used to show list of monthly amounts for a merchant
 * 
 * 
 */
public class MajorMerchantReportListAdapter extends BaseAdapter {

    private JSONArray dataList;
    /**
     * Static, so each new instance replaces the inflater that all instances of this adapter share.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public MajorMerchantReportListAdapter(JSONArray dataList, Context context) {
	this.dataList = dataList;
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(JSONArray dataList) {
	this.dataList = dataList;
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return dataList == null ? 0 : dataList.length();
    }

    @Override
    public Object getItem(int i) {
	try {
	    // Returns the raw element, which need not be a JSONObject. An index with no value makes
	    // get throw JSONException, which is logged and answered with null.
	    return dataList == null ? null : dataList.get(i);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public long getItemId(int i) {
	return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
	Holder holder;
	if (v == null) {
	    v = inflater.inflate(R.layout.major_merchant_report_list_item_layout, parent,
		    false);
	    holder = new Holder();

	    holder.txtDate = v.findViewById(R.id.txtDate);
	    holder.txtInsuranceAmount = v
		    .findViewById(R.id.txtInsuranceAmount);
	    holder.txtAmount = v.findViewById(R.id.txtAmount);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}
	// All three fields are read inside one try. If a key is missing, getString throws, the later
	// fields keep whatever the recycled row showed, and the view is still returned.
	try {
	    // The month is read with getString, so a numeric JSON month such as 3 becomes "3" before
	    // getMonthByIndex parses it.
	    holder.txtDate.setText(getMonthByIndex(dataList.getJSONObject(i)
		    .getString("month")));
	    holder.txtAmount.setText(StringUtils
		    .formatSimpleMoney(dataList.getJSONObject(i)
			    .getString("amount")));
	    holder.txtInsuranceAmount
		    .setText(StringUtils.formatSimpleMoney(dataList
			    .getJSONObject(i).getString("insuranceAmount")));
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return v;
    }

    /**
     * Maps 1 through 12 to twelve fixed labels, and any other integer, such as 0 or 13, to "---".
     * The string must parse as a decimal integer; otherwise Integer.valueOf throws
     * NumberFormatException, which the JSONException handler in getView does not catch.
     */
    private static String getMonthByIndex(String index) {
	String month = "";
	switch (Integer.valueOf(index)) {
	case 1:
	    month = "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646";
	    break;
	case 2:
	    month = "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a";
	    break;
	case 3:
	    month = "\u062e\u0631\u062f\u0627\u062f";
	    break;
	case 4:
	    month = "\u062a\u06cc\u0631";
	    break;
	case 5:
	    month = "\u0645\u0631\u062f\u0627\u062f";
	    break;
	case 6:
	    month = "\u0634\u0647\u0631\u06cc\u0648\u0631";
	    break;
	case 7:
	    month = "\u0645\u0647\u0631";
	    break;
	case 8:
	    month = "\u0622\u0628\u0627\u0646";
	    break;
	case 9:
	    month = "\u0622\u0630\u0631";
	    break;
	case 10:
	    month = "\u062f\u06cc";
	    break;
	case 11:
	    month = "\u0628\u0647\u0645\u0646";
	    break;
	case 12:
	    month = "\u0627\u0633\u0641\u0646\u062f";
	    break;
	default:
	    month = "---";
	}

	return month;
    }

    private class Holder {
	TextView txtDate;
	TextView txtInsuranceAmount;
	TextView txtAmount;
    }

}
