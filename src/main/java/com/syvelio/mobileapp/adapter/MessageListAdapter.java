/*
 * Presents MessageModel items in an expandable list. Each message is a group header showing its
 * subject, creation date and a colored divider, and its single child shows the body. Group and
 * child rows share one Holder type, and each kind fills only the fields of its own layout.
 * setDataList swaps the list and triggers a redraw; a null list gives zero groups.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MessageModel;

import java.util.List;

public class MessageListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private static LayoutInflater inflater = null;
	private List<MessageModel> dataList;
	
	public MessageListAdapter(List<MessageModel> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the given list reference and redraws; a null list is allowed because getGroupCount
	 * checks for it.
	 */
	public void setDataList(List<MessageModel> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return (dataList == null ? 0 : dataList.size());
	}

	@Override
	public int getChildrenCount(int arg0) {
		// Every group has exactly one child, the message body.
		return 1;
	}

	@Override
	public Object getGroup(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		// The child is the same MessageModel as its group; childPosition is ignored.
		return dataList.get(arg0);
	}

	@Override
	public long getGroupId(int arg0) {
		// Group and child ids are all 0, which goes with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (convertView == null) {
			v = inflater.inflate(R.layout.message_list_child_item, parent, false);
			holder = new Holder();
			holder.txtContent = v.findViewById(R.id.txtContent);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		// Reads from groupPosition, since the single child has no data of its own.
		holder.txtContent.setText(dataList.get(groupPosition).getBody());
		
		return v;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (convertView == null) {
			v = inflater.inflate(R.layout.message_list_parent_item, parent, false);
			holder = new Holder();
			holder.txtDate = v.findViewById(R.id.txtDate);
			holder.txtSubject = v.findViewById(R.id.txtSubject);
			holder.frmDevider = v.findViewById(R.id.frmDevider);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		holder.txtSubject.setText(dataList.get(position).getSubject());
		holder.txtDate.setText(dataList.get(position).getCreateDate());
		// Direction 1 paints the divider pink; any other value paints it blue.
		if (dataList.get(position).getDirection() == 1)
			holder.frmDevider.setBackgroundColor(v.getResources().getColor(R.color.mellat_pink));
		else
			holder.frmDevider.setBackgroundColor(v.getResources().getColor(R.color.mellat_blue));
		
		return v;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Children cannot be selected, so tapping a body does nothing beyond what the list does by
		// default.
		return false;
	}

	/**
	 * One holder type serves both layouts; a group holder leaves txtContent null and a child
	 * holder leaves the header fields null.
	 */
	private class Holder {
		TextView txtDate;
		TextView txtSubject;
		TextView txtContent;
		FrameLayout frmDevider;
	}
}
