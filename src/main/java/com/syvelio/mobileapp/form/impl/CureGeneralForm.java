/*
 * Claim form for other costs that starts with three required photo slots: "DR_ORDER", "BILL" and
 * "REPORT", in that order.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureGeneralForm extends CureForm {


    /**
     * This list is created after the superclass constructor returns and before the body fills it.
     * A list passed to setMediaList replaces it for all later calls.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureGeneralForm(String owner) {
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
                "صورت حساب هزینه",
                Constants.MediaType.PHOTO,
                "BILL",
                ""));
        mediaList.add(new MediaModel(
                R.drawable.add,
                "جواب اقدام انجام شده",
                Constants.MediaType.PHOTO,
                "REPORT",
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
        return "مدارک سایر هزینه ها";
    }
}
