/*
 * Shows a list of JSONObject entries, each read for a title, a hint and a drawable resource id
 * under the keys "title", "hint" and "photo". getView reuses rows through a Holder kept in the
 * view tag. A null list yields no rows.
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

import java.util.List;

import org.json.JSONObject;

public class MerchantMenuListAdapter extends BaseAdapter {

	private Context context;
	private static LayoutInflater inflater = null;
	private List<JSONObject> dataList;
	
	public MerchantMenuListAdapter(List<JSONObject> dataList, Context context) {
		super();
		this.dataList = dataList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws nothing instead of calling size on
		// null.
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
			v = inflater.inflate(R.layout.merchant_menu_list_item_layout, parent, false);
			holder = new Holder();
			holder.linBackground = v.findViewById(R.id.linBackground);
			holder.txtTitle = v.findViewById(R.id.txtTitle);
			holder.txtHint = v.findViewById(R.id.txtHint);
			holder.imgPhoto = v.findViewById(R.id.imgPhoto);
			v.setTag(holder);
		} else
			holder = (Holder) v.getTag();
		
		// A missing key or a value of the wrong type throws in getString or getInt; the exception
		// is only printed. Fields set before the failure keep their new values, and later ones
		// keep what a recycled row showed, e.g. a missing "hint" updates the title but leaves the
		// old hint.
		try{
			holder.txtTitle.setText(dataList.get(position).getString("title"));
			holder.txtHint.setText(dataList.get(position).getString("hint"));
			// "photo" must hold an int drawable resource id, not a name or URL.
			holder.imgPhoto.setImageResource(dataList.get(position).getInt("photo"));
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		return v;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class Holder {
		TextView txtTitle;
		TextView txtHint;
		ImageView imgPhoto;
		LinearLayout linBackground;
	}
}
