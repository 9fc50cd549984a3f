package com.syvelio.mobileapp.bean;

/**
 * One row of a menu dialog or list header. Every field may be null; a null description or icon
 * is not shown.
 */
public class MenuModel {
    private String title;
    private String description;
    private Integer background;
    private String uniqueId;
    private Integer icon;
    private Object dataContainer;

    public MenuModel(String title, String description, Integer background, String uniqueId, Integer icon, Object dataContainer) {
        this.title = title;
        this.description = description;
        this.background = background;
        this.uniqueId = uniqueId;
        this.icon = icon;
        this.dataContainer = dataContainer;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Integer getIcon() {
        return icon;
    }

    public Object getDataContainer() {
        return dataContainer;
    }
}
