package com.ralbeza.amxaudioplayer;

/**
 * One entry of the pull-down navigation menu: a label and an icon resource.
 */
public class MenuData {
    private String title;
    private int icon;

    public MenuData(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
