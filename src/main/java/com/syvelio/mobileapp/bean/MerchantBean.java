/*
 * Holds one merchant's contact and location data from a search result, plus a selection flag that
 * list code can toggle. Every text getter goes through text(), so callers can display or join the
 * values without null checks.
 */
package com.syvelio.mobileapp.bean;

/**
 * A shop or agent with its place. Text getters return "" for a missing value; the coordinates
 * stay null when unknown.
 */
public class MerchantBean {
    private String uniqueId;
    private String name;
    private String field;
    private String state;
    private String city;
    private String address;
    private String tel;
    /**
     * The coordinates are boxed, so an unknown coordinate stays null rather than becoming 0;
     * callers must check before building a map position.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Starts false, and setSelected takes a primitive, so getSelected never returns null.
     */
    private Boolean selected = false;

    public MerchantBean(String uniqueId, String name, String field, String state, String city, String address, String tel, Double longitude, Double latitude) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.field = field;
        this.state = state;
        this.city = city;
        this.address = address;
        this.tel = tel;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    private static String text(String value) {
        // Maps only null to ""; an empty or blank value is returned as it is.
        return value == null ? "" : value;
    }

    public String getUniqueId() {
        return text(uniqueId);
    }

    public String getName() {
        return text(name);
    }

    public String getField() {
        return text(field);
    }

    public String getCity() {
        return text(city);
    }

    public String getAddress() {
        return text(address);
    }

    public String getTel() {
        return text(tel);
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
