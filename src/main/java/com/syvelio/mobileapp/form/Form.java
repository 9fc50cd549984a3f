/*
 * Base for claim forms that collect photos and turn them into a JSON payload. Subclasses supply
 * the title, the media list and validation. getData combines those with the issuer from
 * DataCenter, the owner, a generated serial number, an optional track code and the creation time.
 * getAllFilesName lists the attached files, and addNewMedia appends an optional extra photo slot
 * to whatever list getMediaList returns.
 */
package com.syvelio.mobileapp.form;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Form {

    String owner;
    String serialNo;
    String trackCode = null;
    Date creationDate;

    protected static final SimpleDateFormat SDF_READER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public Form(String owner) {
        // Serial numbers join the concrete class name and a random UUID, e.g. "CureLabForm_"
        // followed by the UUID text.
        serialNo = this.getClass().getSimpleName() + "_" + UUID.randomUUID().toString();
        this.owner = owner;
        creationDate = new Date();
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public abstract String getTitle();

    public JSONObject getData() {
        JSONObject data = new JSONObject();
        // Any exception stops the filling, and the object is returned with only the keys added so
        // far.
        try {

            data.put("issuer", DataCenter.getUserId());
            data.put("owner", owner);
            data.put("serialNo", getSerialNo());
            data.put("type", this.getClass().getSimpleName());
            data.put("title", getTitle());

            // When no track code is set, the key is left out rather than sent as null.
            if (getTrackCode() != null)
                data.put("trackCode", getTrackCode());

            data.put("date", SDF_READER.format(creationDate));

            JSONArray jMediaList = new JSONArray();
            for (MediaModel m : getMediaList()) {

                JSONObject jHolder = new JSONObject();

                jHolder.put("id", m.getUniqueId());
                jHolder.put("type", m.getType().toString());
                // A missing URI or MD5 becomes JSON null, so every media entry keeps all four
                // keys.
                jHolder.put("uri", m.getUri() != null ? m.getUri() : JSONObject.NULL);
                jHolder.put("md5", m.getMd5() != null ? m.getMd5() : JSONObject.NULL);

                jMediaList.put(jHolder);
            }

            data.put("mediaMap", jMediaList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public abstract void validate() throws Exception;

    public abstract List<MediaModel> getMediaList();

    public abstract void setMediaList(List<MediaModel> mediaList);


    public void addNewMedia() {

        // Items with id "EXTRA_PHOTO" are the ones CureForm.validate allows to stay empty.
        getMediaList().add(new MediaModel(
                R.drawable.add,
                "عکس اضافه",
                Constants.MediaType.PHOTO,
                "EXTRA_PHOTO",
                "")
        );

    }



    public String getTrackCode() {
        return trackCode;
    }

    public void setTrackCode(String trackCode) {
        this.trackCode = trackCode;
    }

    public HashMap<String, String> getAllFilesName() {

        HashMap<String, String> map = new HashMap<>();

        for (MediaModel m : getMediaList()) {

            // Media without a URI are skipped, and items sharing a URI collapse into one entry
            // mapping that URI to an MD5.
            if (m.getUri() != null)
                map.put(m.getUri(), m.getMd5());
        }

        return map;
    }


}
