/*
 * Ambulance claim form that starts with one required photo slot, "AMBULANCE_BILL", held in its own
 * media list.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureAmbulanceForm extends CureForm {

    /**
     * This list is set up after super(owner) returns, so it exists only once the constructor body
     * runs. setMediaList swaps it for the list that later validation and payloads use.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureAmbulanceForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "فاکتور مرکز ممهور به مهر مبدا و مقصد و دستور پزشک جهت انتقال",
                Constants.MediaType.PHOTO,
                "AMBULANCE_BILL",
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
    public String getTitle(){
        return "مدارک آمبولانس";
    }
}
