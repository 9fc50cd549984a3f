/*
 * Binds a list of InsuredPerson beans to rows of insured_list_item_layout, keeping each row's
 * child views in a Holder stored as the row's tag so recycled rows skip the lookups. getView picks
 * one of three row styles from the person's getPrimary value (null, true or false). It shows
 * either a bitmap from DataCenter.getPhoto or an icon, and shades the row from the person's
 * selected flag. setDataList and setSelected change the list state, then call notifyDataSetChanged
 * so visible rows are bound again.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.InsuredPerson;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.utils.string.StringUtils;

/**
 * Adapter used to show list of insured people
 * 
 */
public class InsuredListAdapter extends BaseAdapter {

    /**
     * Backing list read directly by every method; getCount calls size() on it with no null check,
     * so it must be non-null.
     */
    private List<InsuredPerson> dataList;
    private LayoutInflater inflater = null;
    private Context context;

    public InsuredListAdapter(List<InsuredPerson> dataList, Context context) {
	this.dataList = dataList;
	this.context = context;
	// The inflater is fetched once here and reused by getView for every newly inflated row.
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference rather than copying it, then asks the AdapterView to rebind
     * visible rows.
     */
    public void setDataList(List<InsuredPerson> dataList) {
	this.dataList = dataList;
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return dataList.size();
    }

    @Override
    public Object getItem(int i) {
	return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
	// The position doubles as the id, so an id refers to whichever person sits at that index at
	// the time.
	return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
	Holder holder;
	// Inflation and findViewById run only when no recycled view is supplied; a recycled view
	// already carries its Holder in its tag from setTag below.
	if (v == null) {
	    // Passing parent with attachToRoot false gives the row the parent's layout params without
	    // adding it; the AdapterView adds the row itself.
	    v = inflater.inflate(R.layout.insured_list_item_layout, parent,
		    false);
	    holder = new Holder();

	    holder.linBackground = v
		    .findViewById(R.id.linBackground);
	    holder.txtName = v.findViewById(R.id.txtName);
	    holder.txtNationalCode = v
		    .findViewById(R.id.txtNationalCode);
	    holder.linIBAN = v.findViewById(R.id.linIBAN);
	    holder.txtIBAN = v.findViewById(R.id.txtIBAN);
	    holder.linRelation = v
		    .findViewById(R.id.linRelation);
	    holder.txtRelation = v.findViewById(R.id.txtRelation);
	    holder.imgColor = v.findViewById(R.id.imgColor);
	    holder.imgMainInsured = v
		    .findViewById(R.id.imgMainInsured);
	    holder.imgPrimaryInsured = v
		    .findViewById(R.id.imgPrimaryInsured);
	    holder.imgRelatedInsured = v
		    .findViewById(R.id.imgRelatedInsured);
	    holder.linBackground = v
		    .findViewById(R.id.linBackground);
	    holder.frmPhoto = v.findViewById(R.id.frmPhoto);
	    holder.imgPhoto = v.findViewById(R.id.imgPhoto);

	    v.setTag(holder);
	} else {
	    holder = (Holder) v.getTag();
	}

	holder.txtName.setText(dataList.get(i).getName() + " "
		+ dataList.get(i).getFamily());
	holder.txtNationalCode.setText(StringUtils.convertNumberToPersian(dataList
		.get(i).getNationalCode()));

	// The photo is looked up by national code on every bind, so the same key drives both the code
	// text and the image.
	Bitmap photo = DataCenter.getPhoto(dataList.get(i).getNationalCode());
	// show based on whether policy relation exists or not
	if (dataList.get(i).getPrimary() == null) {
	    // A null primary flag gives the IBAN style: the IBAN line is shown and the relation line
	    // hidden. Every branch sets the visibility of each toggled view because a recycled row
	    // keeps whatever the previous position left.
	    holder.linIBAN.setVisibility(View.VISIBLE);
	    holder.txtIBAN.setText(dataList.get(i).getIban());

	    holder.linRelation.setVisibility(View.GONE);
	    // if no photo exists, show avatar icon
	    if (photo == null) {
		// Without a photo the main-insured icon stands in, and the other two icons are hidden.
		holder.frmPhoto.setVisibility(View.GONE);
		holder.imgMainInsured.setVisibility(View.VISIBLE);
		holder.imgPrimaryInsured.setVisibility(View.GONE);
		holder.imgRelatedInsured.setVisibility(View.GONE);

	    } else {
		// else show it as user photo
		holder.frmPhoto.setVisibility(View.VISIBLE);
		// Whenever a bitmap exists, in either branch, the photo frame is shown and all three icons
		// are hidden.
		holder.imgPhoto.setImageBitmap(photo); 
		holder.imgMainInsured.setVisibility(View.GONE);
		holder.imgPrimaryInsured.setVisibility(View.GONE);
		holder.imgRelatedInsured.setVisibility(View.GONE);
	    }
	} else {
	    // A non-null flag gives the relation style: the relation text replaces the IBAN line.
	    holder.linIBAN.setVisibility(View.GONE);
	    holder.linRelation.setVisibility(View.VISIBLE);
	    
	    holder.txtRelation.setText(StringUtils
		    .convertNumberToPersian(dataList.get(i).getRelation()));
	    if (photo == null) {
		holder.frmPhoto.setVisibility(View.GONE);
		holder.imgMainInsured.setVisibility(View.GONE);
	    	// getPrimary() is unboxed here and is non-null in this branch; true shows the primary
	    	// icon and false the related one.
	    	if (dataList.get(i).getPrimary()) {
		    holder.imgPrimaryInsured.setVisibility(View.VISIBLE);
		    holder.imgRelatedInsured.setVisibility(View.GONE);
	    	} else {
		    holder.imgPrimaryInsured.setVisibility(View.GONE);
		    holder.imgRelatedInsured.setVisibility(View.VISIBLE);
	    	}
	    } else {
		holder.frmPhoto.setVisibility(View.VISIBLE);
		holder.imgPhoto.setImageBitmap(photo); 
		holder.imgMainInsured.setVisibility(View.GONE);
		holder.imgPrimaryInsured.setVisibility(View.GONE);
		holder.imgRelatedInsured.setVisibility(View.GONE);
	    }	    
	    
	}

	// getSelected() is unboxed, so it must not be null. Selected rows get the darker shade, and
	// the others the layout's own #fafafa again, which a recycled row may have lost.
	if (dataList.get(i).getSelected())
	    holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));
	else
	    holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
	return v;
    }

    /**
     * Keeps at most one selected person. For example, position 2 in a five-item list sets item 2
     * to true and items 0, 1, 3 and 4 to false; a position outside 0..size-1, such as -1, clears
     * every item. The flags live on the beans, so they follow those objects rather than the
     * adapter.
     */
    public void setSelected(int position) {
	for (int i = 0; i < dataList.size(); i++) {
	    if (i == position)
		dataList.get(i).setSelected(true);
	    else
		dataList.get(i).setSelected(false);
	}
	notifyDataSetChanged();
    }

    /**
     * Child views found once per inflated row, so rebinding a recycled row costs no view lookups.
     */
    private class Holder {
	ImageView imgColor;
	TextView txtName;
	LinearLayout linIBAN;
	LinearLayout linRelation;
	TextView txtRelation;
	TextView txtIBAN;
	TextView txtNationalCode;
	ImageView imgMainInsured;
	ImageView imgPrimaryInsured;
	ImageView imgRelatedInsured;
	LinearLayout linBackground;
	FrameLayout frmPhoto;
	ImageView imgPhoto;
    }
}
