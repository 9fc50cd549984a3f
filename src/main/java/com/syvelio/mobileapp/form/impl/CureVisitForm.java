/*
 * Visit claim form that starts with one required photo slot with id "DR_ORDER", held in its own
 * media list.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class CureVisitForm extends CureForm {

    /**
     * This list is set up after super(owner) returns, so it is ready when the body adds the slot.
     * setMediaList replaces it for later calls.
     */
    List<MediaModel> mediaList = new ArrayList<>();

    public CureVisitForm(String owner) {
        super(owner);
        mediaList.add(new MediaModel(
                R.drawable.add,
                "صورت حساب ممهور به مهر پزشک معالج",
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
        return "مدارک ویزیت";
    }
}
