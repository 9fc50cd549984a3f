/*
 * Drug claim form that starts with two required photo slots, "DR_ORDER" then "DRUGSTORE_BILL".
 * CureForm.validate fails until both have a URI.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureDrugForm extends CureForm {

    /**
     * This list is created after super(owner) returns, so it is ready only by the time the
     * constructor body adds slots. setMediaList replaces it wholesale for later calls.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureDrugForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "دستور پزشک ممهور به مهر پزشک و مهر داروخانه",
                Constants.MediaType.PHOTO,
                "DR_ORDER",
                ""));

        mediaList.add(new MediaModel(
                R.drawable.add,
                "صورت حساب داروخانه",
                Constants.MediaType.PHOTO,
                "DRUGSTORE_BILL",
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
        return "مدارک دارو";
    }
}
