/*
 * Renders MenuBean items as rows with a title, an icon glyph and an optional count. The icon
 * TextView gets Constants.Font.MaterialDesignFont once, when its row is inflated. Each bind then
 * sets its text from the bean's icon value, used as a string resource id.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MenuBean;
import com.syvelio.mobileapp.constants.Constants;

import java.util.List;

import leo.utils.string.StringUtils;

/**
 * Adapter used to show list of menus
 * 
 * 
 */
public class MenuListAdapter extends BaseAdapter {

    private List<MenuBean> dataList;
    private LayoutInflater inflater = null;
    private Context context;

    public MenuListAdapter(List<MenuBean> dataList, Context context) {
	this.dataList = dataList;
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	// A null list counts as empty, so no rows are requested.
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
	if (v == null) {
	    v = inflater.inflate(R.layout.menu_list_item, parent, false);
	    holder = new Holder();

	    holder.txtCount = v.findViewById(R.id.txtCount);
	    holder.txtIcon = v.findViewById(R.id.txtIcon);
	    holder.txtTitle = v.findViewById(R.id.txtTitle);

	    // Applied only at inflation; a recycled row keeps this typeface, so binds need not set it
	    // again.
	    holder.txtIcon.setTypeface(Constants.Font.MaterialDesignFont);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}

	holder.txtTitle.setText(dataList.get(i).getTitle());
	// intValue() selects setText(int), which treats the number as a string resource id; a null
	// icon throws on unboxing.
	holder.txtIcon.setText(dataList.get(i).getIcon().intValue());
	holder.txtCount.setText(StringUtils
		.convertNumberToPersian(dataList.get(i).getCount()));

	// A null count hides the badge with INVISIBLE rather than GONE, so the view keeps its space in
	// the row layout.
	if (dataList.get(i).getCount() == null)
	    holder.txtCount.setVisibility(View.INVISIBLE);
	else
	    holder.txtCount.setVisibility(View.VISIBLE);
	return v;
    }

    private class Holder {
	TextView txtTitle, txtIcon, txtCount;
    }
}
