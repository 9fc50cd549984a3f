/*
 * Binds a list of LossBean records to loss_list_item_layout rows, one TextView per bean field,
 * with a Holder kept in each row's tag so recycled rows skip the view lookups. setDataList swaps
 * the list and requests a rebind.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.LossBean;

import java.util.List;

/**
 * Adapter used to show lists of losses
 * 
 * 
 */
public class LossListAdapter extends BaseAdapter {

    private List<LossBean> dataList;
    /**
     * Static, so each new instance replaces the inflater that all instances of this adapter share.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public LossListAdapter(List<LossBean> dataList, Context context) {
	this.dataList = dataList;
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<LossBean> dataList) {
	this.dataList = dataList;
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	// A null list counts as empty, so the AdapterView requests no rows.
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
    public View getView(int i, View v, ViewGroup parent) {
	Holder holder;
	// A new row is inflated only when there is no recycled one to reuse.
	if (v == null) {
	    v = inflater.inflate(R.layout.loss_list_item_layout, parent,
		    false);
	    holder = new Holder();

	    holder.txtLossNo = v.findViewById(R.id.txtLossNo);
	    holder.txtPayDate = v.findViewById(R.id.txtPayDate);
	    holder.txtPayableAmount = v.findViewById(R.id.txtPayableAmount);
	    holder.txtPolicyNumber = v.findViewById(R.id.txtPolicyNumber);
	    holder.txtStationNo = v
		    .findViewById(R.id.txtStationNo);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}

	// All five fields are set on every bind, overwriting whatever a recycled row showed before.
	holder.txtPayDate.setText(dataList.get(i).getPayDate());
	holder.txtLossNo.setText(dataList.get(i).getLossNo());
	holder.txtPayableAmount.setText(dataList.get(i).getPayableAmount());
	holder.txtPolicyNumber.setText(dataList.get(i).getPolicyNumber());
	holder.txtStationNo.setText(dataList.get(i).getStationNo());
	return v;
    }

    private class Holder {

	TextView txtLossNo, txtPayDate, txtPayableAmount, txtPolicyNumber,
	 txtStationNo;

    }
}
