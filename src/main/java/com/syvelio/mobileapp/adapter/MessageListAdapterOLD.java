/*
 * Presents MessageBean items in an expandable list. Each message is a group header with subject
 * and converted creation date, and exactly one child row shows its content. Rows are recycled
 * through a Holder in the view tag, and setDataList swaps the list and redraws. A null list gives
 * zero groups and zero children.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MessageBean;

import java.util.List;

public class MessageListAdapterOLD extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Per-instance inflater, unlike the static one in the similar adapters.
	 */
	private LayoutInflater inflater = null;
	private List<MessageBean> dataList;
	
	public MessageListAdapterOLD(List<MessageBean> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the given list reference and redraws; null is handled by the count methods.
	 */
	public void setDataList(List<MessageBean> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return (dataList == null ? 0 : dataList.size());
	}

	@Override
	public int getChildrenCount(int arg0) {
		// One child per group: the group's message content.
		return (dataList == null ? 0 : 1);
	}

	@Override
	public Object getGroup(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		// The child is the same MessageBean as its group; the child index is not used.
		return dataList.get(arg0);
	}

	@Override
	public long getGroupId(int arg0) {
		// Ids are always 0, which is consistent with hasStableIds returning false.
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
		
		// Looks up the message by group position, since each group has just one child.
		holder.txtContent.setText(dataList.get(groupPosition).getContent());
		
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
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		holder.txtSubject.setText(dataList.get(position).getSubject());
		// Shows the bean's converted date string rather than a raw timestamp field.
		holder.txtDate.setText(dataList.get(position).getConverterCreateDateTime());

		return v;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	/**
	 * Group rows set txtDate and txtSubject, and child rows set only txtContent.
	 */
	private class Holder {
		TextView txtDate;
		TextView txtSubject;
		TextView txtContent;
	}
}
