/*
 * Shows MessageModel items as a flat list. Each row has the subject, the creation date, a line
 * naming the other party and icons for direction and new status. Rows are recycled through a
 * Holder in the view tag; setDataList replaces the list and redraws, and a null list gives no
 * rows.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.List;

public class NSMessageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Per-instance inflater taken from the context passed to the constructor.
	 */
	private LayoutInflater inflater = null;
	private List<MessageModel> dataList;
	
	public NSMessageListAdapter(List<MessageModel> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDataList(List<MessageModel> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (dataList == null ? 0 : dataList.size());
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position, so it is not stable across setDataList calls.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (convertView == null) {
			v = inflater.inflate(R.layout.message_list_item, parent, false);
			holder = new Holder();
			holder.txtTitle = v.findViewById(R.id.txtTitle);
			holder.txtFrom = v.findViewById(R.id.txtFrom);
			holder.txtDate = v.findViewById(R.id.txtDate);
			holder.imgNew = v.findViewById(R.id.imgNew);
			holder.imgInc = v.findViewById(R.id.imgInc);
			holder.imgOut = v.findViewById(R.id.imgOut);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		holder.txtTitle.setText(dataList.get(position).getSubject());
		holder.txtDate.setText(dataList.get(position).getCreateDate());
		// Direction 1 selects the first label prefix and any other value the second; the name
		// comes from Constants.getContact applied to getOtherSide.
		holder.txtFrom.setText((dataList.get(position).getDirection() == 1 ? "ارسال به: " : "از طرف: ") + Constants.getContact(dataList.get(position).getOtherSide()));
		// Exactly one of the incoming and outgoing icons is visible, chosen by the same direction
		// test as the label.
		if (dataList.get(position).getDirection() == 1){
			holder.imgInc.setVisibility(View.GONE);
			holder.imgOut.setVisibility(View.VISIBLE);
		}else{
			holder.imgOut.setVisibility(View.GONE);
			holder.imgInc.setVisibility(View.VISIBLE);
		}
		// Only the exact, case-sensitive status "NEW" shows the new-message icon; getStatus must
		// not return null.
		if (dataList.get(position).getStatus().equals("NEW"))
			holder.imgNew.setVisibility(View.VISIBLE);
		else
			holder.imgNew.setVisibility(View.GONE);
		
		return v;
	}

	private class Holder {
		ImageView imgNew;
		ImageView imgInc;
		ImageView imgOut;
		TextView txtTitle;
		TextView txtFrom;
		TextView txtDate;
	}
}
