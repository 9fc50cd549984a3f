/*
 * Feeds a ListView one row per saved card and reuses recycled row views. Each row shows the card
 * number in Persian digits, with the middle six digits hidden when the number is 16 characters
 * long, together with the card's name.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.CreditCardBean;

import java.util.List;

import leo.utils.string.StringUtils;

/**
 * One row per credit card: its masked number and its name.
 */
public class CardListAdapter extends BaseAdapter {

    private List<CreditCardBean> cardList;
    private LayoutInflater inflater;

    public CardListAdapter(List<CreditCardBean> cardList, Context context) {
        this.cardList = cardList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this and getView index the list directly, so they are only called with
        // positions below getCount.
        return cardList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is. Both text views are overwritten below, so no stale text
        // remains.
        if (view == null)
            view = inflater.inflate(R.layout.card_list_item_layout, viewGroup, false);
        String pan = cardList.get(i).getPan();
        ((TextView) view.findViewById(R.id.txtPan)).setText(StringUtils.convertNumberToPersian(pan.length() == 16 ? pan.substring(0, 6) + "******" + pan.substring(12) : pan));
        ((TextView) view.findViewById(R.id.txtName)).setText(cardList.get(i).getName());
        return view;
    }
}
