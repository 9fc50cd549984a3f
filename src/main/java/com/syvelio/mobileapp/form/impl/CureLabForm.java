/*
 * Lab claim form that starts with three required photo slots: "DR_ORDER", "LAB_BILL" and
 * "LAB_REPORT", in that order.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureLabForm extends CureForm {

    /**
     * This list is created after super(owner) returns, so the constructor body can fill it.
     * setMediaList later swaps in another list that validation and payloads then use.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureLabForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "دستور پزشک",
                Constants.MediaType.PHOTO,
                "DR_ORDER",
                ""));


        // The add order fixes the list order, which is the order getData sends and validate
        // checks.
        mediaList.add(new MediaModel(
                R.drawable.add,
                "صورت حساب مرکز درمانی",
                Constants.MediaType.PHOTO,
                "LAB_BILL",
                ""));

        mediaList.add(new MediaModel(
                R.drawable.add,
                "گزارش آزمایشگاه",
                Constants.MediaType.PHOTO,
                "LAB_REPORT",
                ""));

    }

    @Override
    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    @Override
    public void setMediaList(List<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public String getTitle() {
        return "مدارک آزمایش";
    }
}
