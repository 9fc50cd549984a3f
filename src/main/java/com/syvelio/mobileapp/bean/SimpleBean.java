package com.syvelio.mobileapp.bean;

/**
 * A title with any value behind it. toString() gives the title, so spinners show it.
 */
public class SimpleBean {
    private String title;
    private Object data;

    public SimpleBean(String title, Object data) {
        this.title = title;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return title;
    }
}
