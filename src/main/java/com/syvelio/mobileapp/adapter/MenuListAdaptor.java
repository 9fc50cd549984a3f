/*
 * Binds MenuModel items to menu_dialog_details_new rows, each with an optional image, a title and
 * an optional description. The image or description view is hidden when its value is null.
 * setDataList swaps the list and rebinds, and setSelectedItem stores a position, then forces a
 * redraw by briefly growing and shrinking the list.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MenuModel;

import java.util.List;

/**
 * Adapter used to show menus on Main page
 * 
 */
public class MenuListAdaptor extends BaseAdapter {

    /**
     * Starts at -1, a value outside every valid position.
     */
    private int selectedItem = -1;

    /** API level of the device */
    private final int sdk = Build.VERSION.SDK_INT;
    
    private List<MenuModel> dataList;
    private LayoutInflater inflater = null;
    private Context context;

    public MenuListAdaptor(List<MenuModel> dataList, Context context) {
	this.dataList = dataList;
	this.context = context;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<MenuModel> dataList) {
	this.dataList = dataList;
	notifyDataSetChanged();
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
	return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
	Holder holder;
	if (v == null) {
	    v = inflater.inflate(R.layout.menu_dialog_details_new, parent, false);
	    holder = new Holder();

	    holder.txtTitle = v.findViewById(R.id.txtTitle);
	    holder.txtDescription = v.findViewById(R.id.txtDescription);
	    holder.imgIcon = v.findViewById(R.id.imgIcon);
	    holder.linBackground = v.findViewById(R.id.linBackground);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}

	// Visibility is set in both branches because a recycled row may still carry the previous
	// position's state; the icon value is used as a drawable resource id.
	if (dataList.get(i).getIcon() != null){
	    holder.imgIcon.setVisibility(View.VISIBLE);
	    holder.imgIcon.setImageResource(dataList.get(i).getIcon());
	}
	else
	    holder.imgIcon.setVisibility(View.GONE);
	holder.txtTitle.setText(dataList.get(i).getTitle());
	// The description is shown only when non-null, and hidden otherwise so a recycled row does not
	// keep the previous text.
	if (dataList.get(i).getDescription() != null){
	    holder.txtDescription.setText(dataList.get(i).getDescription());
	    holder.txtDescription.setVisibility(View.VISIBLE);
	}
	else
	    holder.txtDescription.setVisibility(View.GONE);

	return v;
    }

    private class Holder {
	TextView txtTitle, txtDescription;
	ImageView imgIcon;
	LinearLayout linBackground;
    }
    
	/**
	 * The list must support add and remove, or a fixed-size or unmodifiable list throws
	 * UnsupportedOperationException here. The placeholder is appended and then removed from the
	 * last index, so the list ends with the same items, e.g. five items become six and then five
	 * again.
	 */
	public void setSelectedItem(int selectedItem) {
	    this.selectedItem = selectedItem;
	    // add and remove a placeholder item to force the list to redraw
	    dataList.add(new MenuModel(null, null, null, null, null, null));
	    notifyDataSetChanged();
	    dataList.remove(dataList.size() - 1);
	    notifyDataSetChanged();
	}
}
