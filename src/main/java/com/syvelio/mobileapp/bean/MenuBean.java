package com.syvelio.mobileapp.bean;

import android.view.View;

/**
 * One drawer menu row. count is the badge text, null to hide it. subMenu: 0 none, 1 plain, more
 * than 1 with a plus sign.
 */
public class MenuBean {
    private String title;
    private String count;
    private Integer icon;
    private int subMenu;
    private View.OnClickListener onClickListener;

    public MenuBean(String title, String count, Integer icon, int subMenu, View.OnClickListener onClickListener) {
        this.title = title;
        this.count = count;
        this.icon = icon;
        this.subMenu = subMenu;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public Integer getIcon() {
        return icon;
    }

    public int getSubMenu() {
        return subMenu;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
