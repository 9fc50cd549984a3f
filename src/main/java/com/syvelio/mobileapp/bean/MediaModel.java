/*
 * Holds one media entry's preview id, title, type, unique id and description, plus an optional uri
 * and md5. Type and unique id can be set only through a constructor. The other fields also have
 * setters, and every getter returns the stored value unchanged.
 */
package com.syvelio.mobileapp.bean;

import com.syvelio.mobileapp.constants.Constants;

public class MediaModel {
    int previewId;
    String title;
    Constants.MediaType type;
    String uniqueId;
    String description;
    String uri;
    String md5;

    /**
     * Leaves uri and md5 null. Use the seven-argument constructor, or setUri and setMd5
     * afterwards, when those values are known.
     */
    public MediaModel(int preview, String title, Constants.MediaType type, String uniqueId, String description) {
        this.previewId = preview;
        this.title = title;
        this.type = type;
        this.uniqueId = uniqueId;
        this.description = description;
    }

    public MediaModel(int previewId, String title, Constants.MediaType type, String uniqueId, String description, String uri, String md5) {
        this.uri = uri;
        this.md5 = md5;
        this.previewId = previewId;
        this.title = title;
        this.type = type;
        this.uniqueId = uniqueId;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUniqueId() {
        return uniqueId;
    }


    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Returns previewId; the accessor pair is named preview while the field and the longer
     * constructor use previewId.
     */
    public int getPreview() {
        return previewId;
    }

    public void setPreview(int previewId) {
        this.previewId = previewId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Constants.MediaType getType() {
        return type;
    }
}
