/*
 * Dentistry claim form that starts with one required photo slot with id "DR_ORDER", held in its
 * own media list.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureDentistryForm extends CureForm {

    /**
     * This list is created after the superclass constructor returns and before the body adds the
     * slot. A list passed to setMediaList replaces it for all later calls.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureDentistryForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "فاکتور پزشک مربوطه به همراه گرافی قبل و بعد از اقدام",
                Constants.MediaType.PHOTO,
                "DR_ORDER",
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
        return "مدارک دندانپزشکی";
    }
}
