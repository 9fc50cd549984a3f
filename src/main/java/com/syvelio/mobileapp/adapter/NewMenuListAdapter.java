/*
 * Renders MenuBean entries as menu rows with a title, an optional count, an icon and a sub-menu
 * indicator. getView recycles rows through a Holder, fills the text and icon, and lets two helpers
 * set the visibility of the count and the indicator. What a tap does comes from each bean's own
 * listener, attached to the row background. A null list gives no rows.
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
import com.syvelio.mobileapp.bean.MenuBean;

import java.util.List;

import leo.utils.string.StringUtils;

public class NewMenuListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so the inflater is shared by all instances and reset by each constructor.
	 */
	private static LayoutInflater inflater = null;
	private List<MenuBean> dataList;
	
	public NewMenuListAdapter(List<MenuBean> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (convertView == null) {
			v = inflater.inflate(R.layout.new_menu_list_item, parent, false);
			holder = new Holder();
			holder.txtCount = v.findViewById(R.id.txtCount);
			holder.txtTitle = v.findViewById(R.id.txtTitle);
			holder.imgIcon = v.findViewById(R.id.imgIcon);
			holder.imgSubMenu = v.findViewById(R.id.imgSubMenu);
			holder.linBackground = v.findViewById(R.id.linBackground);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		holder.txtTitle.setText(dataList.get(position).getTitle());
		
		// The count is converted to Persian digits for display; hideCount then decides whether it
		// shows.
		holder.txtCount.setText(StringUtils.convertNumberToPersian(dataList.get(position).getCount()));
		// Visibility is reset on every bind, so a recycled row never keeps the previous item's
		// count state.
		hideCount(position, holder);
		
		hideSubMenu(position, holder);
		
		// getIcon must return a drawable resource id.
		holder.imgIcon.setImageResource(dataList.get(position).getIcon());
		
		// Each bean supplies its own listener, so the adapter has no click logic; the whole row
		// background is the tap target.
		View.OnClickListener clickListener = dataList.get(position).getOnClickListener();
		holder.linBackground.setOnClickListener(clickListener);
		
		return v;
	}
	
	/**
	 * A sub-menu value above 0 shows the indicator: exactly 1 uses the plain sub_menu image, and
	 * any higher value, e.g. 3, uses sub_menu_plus. A value of 0 or less hides it with GONE.
	 */
	private void hideSubMenu(final int position, Holder holder){
		if (dataList.get(position).getSubMenu() > 0){
			holder.imgSubMenu.setVisibility(View.VISIBLE);
			
			if (dataList.get(position).getSubMenu() == 1)
				holder.imgSubMenu.setImageResource(R.drawable.sub_menu);
			else
				holder.imgSubMenu.setImageResource(R.drawable.sub_menu_plus);
		}else
			holder.imgSubMenu.setVisibility(View.GONE);
		
	}
	
	/**
	 * A null count uses INVISIBLE rather than GONE, so the count keeps its space and rows line up
	 * whether or not they have one.
	 */
	private void hideCount(final int position, Holder holder){
		if (dataList.get(position).getCount() == null)
			holder.txtCount.setVisibility(View.INVISIBLE);
		else
			holder.txtCount.setVisibility(View.VISIBLE);
	}

	private class Holder {
		TextView txtTitle;
		TextView txtCount;
		ImageView imgIcon;
		ImageView imgSubMenu;
		LinearLayout linBackground;
	}
}
