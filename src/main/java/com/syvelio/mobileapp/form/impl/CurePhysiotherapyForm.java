/*
 * Physiotherapy claim form that starts with two required photo slots, "DR_ORDER" then "BILL", held
 * in its own media list.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CurePhysiotherapyForm extends CureForm {

    /**
     * This list is created after the superclass constructor returns and before the body fills it.
     * A list passed to setMediaList replaces it for all later validation and payloads.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CurePhysiotherapyForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "دستور پزشک متخصص مربوط",
                Constants.MediaType.PHOTO,
                "DR_ORDER",
                ""));

        mediaList.add(new MediaModel(
                R.drawable.add,
                "فاکتور که شامل تعداد جلسات به تفکیک و تاریخ انجام",
                Constants.MediaType.PHOTO,
                "BILL",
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
        return "مدارک فیزیوتراپی";
    }
}
