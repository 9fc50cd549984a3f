/*
 * Binds a list of MerchantBean rows to merchant list item views and lets the user open a merchant
 * on the map. getView reuses recycled rows through a Holder kept in the view tag. It fills in the
 * name, field, address and phone, and hides the address or phone parts when their text is blank.
 * Tapping most parts of a row does one of two things: it shows an info toast when the merchant
 * lacks latitude or longitude, or else it starts MapsActivity with that one merchant. setSelected
 * marks a single row as selected, and the next redraw paints it darker.
 */
package com.syvelio.mobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.MapsActivity;
import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MerchantBean;

import java.util.ArrayList;
import java.util.List;

import leo.utils.SafeBox;
import leo.utils.toast.CustomToast;

import pl.droidsonroids.gif.GifImageView;

public class MerchantListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so one inflater is shared by every instance of the class, and each new adapter
	 * overwrites it with one from its own context.
	 */
	private static LayoutInflater inflater = null;
	private List<MerchantBean> dataList;
	
	public MerchantListAdapter(List<MerchantBean> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Stores the given list reference as is and asks attached views to redraw; the list must not
	 * be null, because getCount calls size on it.
	 */
	public void setDataList(List<MerchantBean> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids change when the list is replaced.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		// Only a fresh inflate does the findViewById lookups; a recycled row gets its cached
		// Holder back from the tag.
		if (convertView == null) {
			v = inflater.inflate(R.layout.merchant_list_item_layout, parent, false);
			holder = new Holder();
			holder.txtAddress = v.findViewById(R.id.txtAddress);
			holder.imgLocation = v.findViewById(R.id.img_location);
			holder.txtMerchantName = v.findViewById(R.id.txtMerchantName);
			holder.imgLocationFix = v.findViewById(R.id.img_location_fix);
			holder.imgTel = v.findViewById(R.id.imgTel);
			holder.txtTel = v.findViewById(R.id.txtTel);
			holder.imgColor = v.findViewById(R.id.imgColor);
			holder.imgField = v.findViewById(R.id.img_field);
			holder.txtAddress = v.findViewById(R.id.txtAddress);
			holder.txtField = v.findViewById(R.id.txtField);
			holder.linBackground = v.findViewById(R.id.linBackground);
			holder.linTel = v.findViewById(R.id.linTel);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		holder.txtMerchantName.setText(dataList.get(position).getName());
		holder.txtField.setText(dataList.get(position).getField());
		
		// City and address are joined by a newline, and trimming removes that newline when both
		// are empty, e.g. "" + "\n" + "" trims to "" and hides the address, pin and fix icons.
		String address = dataList.get(position).getCity() + "\n" + dataList.get(position).getAddress();
		if (address.trim().equals("")){
			holder.txtAddress.setVisibility(View.GONE);
			holder.imgLocation.setVisibility(View.GONE);
			holder.imgLocationFix.setVisibility(View.GONE);
		}else{
			holder.txtAddress.setVisibility(View.VISIBLE);
			holder.txtAddress.setText(address.trim());	
			// With both coordinates present, the GIF fix icon replaces the plain location icon;
			// with either missing, the plain icon shows.
			if (dataList.get(position).getLatitude() != null && dataList.get(position).getLongitude() != null){
				holder.imgLocation.setVisibility(View.GONE);
				holder.imgLocationFix.setVisibility(View.VISIBLE);
			}else{
				holder.imgLocation.setVisibility(View.VISIBLE);
				holder.imgLocationFix.setVisibility(View.GONE);
			}
		}
		// The whole phone layout is hidden when the trimmed number is empty, so no phone icon is
		// left without text.
		String tel = dataList.get(position).getTel().trim();
		if (tel.trim().equals("")){
			holder.linTel.setVisibility(View.GONE);
		}else{
			holder.linTel.setVisibility(View.VISIBLE);
			holder.txtTel.setText(tel.trim());	
		}
		
		// getSelected may be null; checking null first avoids unboxing a null Boolean and treats
		// it as not selected.
		if (dataList.get(position).getSelected() != null && dataList.get(position).getSelected() == true)
			holder.linBackground.setBackgroundColor(Color.parseColor("#e9e9e9"));
		else
			holder.linBackground.setBackgroundColor(Color.parseColor("#fafafa"));
		
		// A new listener is built on every getView call with this position captured; setting it
		// replaces the one a recycled row carried for its old position.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The merchant is read at click time, so it reflects whatever list the adapter
				// holds then.
				MerchantBean m = dataList.get(position);
				if (m.getLatitude() == null || m.getLongitude() == null)
					CustomToast.makeText((Activity)v.getContext(), "این فروشگاه روی نقشه ثبت نشده است", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
				else{
					Intent intent = new Intent(v.getContext(), MapsActivity.class);
					// MapsActivity is handed a one-element list holding just this merchant.
					List<MerchantBean> merchant = new ArrayList<MerchantBean>();
					merchant.add(m);
					// The result of SafeBox.put on that list travels under the extra key "Data".
					intent.putExtra("Data", SafeBox.put(merchant));
					v.getContext().startActivity(intent);
				}
			}
		};
		
		holder.txtAddress.setOnClickListener(clickListener);
		holder.imgLocation.setOnClickListener(clickListener);
		holder.txtMerchantName.setOnClickListener(clickListener);
		holder.imgLocationFix.setOnClickListener(clickListener);
		holder.imgField.setOnClickListener(clickListener);
		holder.imgTel.setOnClickListener(clickListener);
		holder.txtTel.setOnClickListener(clickListener);
		holder.imgColor.setOnClickListener(clickListener);
		holder.txtAddress.setOnClickListener(clickListener);
		holder.txtField.setOnClickListener(clickListener);
		holder.linBackground.setOnClickListener(clickListener);
		
		// The color strip gets the same grey on every row.
		int color = Color.parseColor("#757575");
		holder.imgColor.setBackgroundColor(color);
			
		return v;
	}
	
	/**
	 * Sets true only at the given index and false on all others; a position outside the list
	 * clears every selection. The redraw then applies the backgrounds.
	 */
	public void setSelected(int position){
		for (int i = 0; i < dataList.size(); i++) 
			if (i == position)
				dataList.get(i).setSelected(true);
			else
				dataList.get(i).setSelected(false);
		
		notifyDataSetChanged();
	}

	private class Holder {
		TextView txtMerchantName;
		TextView txtAddress;
		TextView txtTel;
		TextView txtField;
		GifImageView imgLocationFix;
		ImageView imgLocation;
		ImageView imgTel;
		ImageView imgField;
		ImageView imgColor;
		LinearLayout linBackground;
		LinearLayout linTel;
		
	}
}
