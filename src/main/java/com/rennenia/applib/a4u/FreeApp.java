package com.rennenia.applib.a4u;

import android.graphics.Bitmap;

/**
 * One app shown in the free-apps lists: from the A4U catalog (with its id and fetched icon) or
 * from local resources (an icon resource, untracked).
 */
public class FreeApp {
    int id;
    public String name;
    public String description;
    public String link;
    public Bitmap image;
    public int iconRes;
    public boolean isLoading;
    public boolean untracked;

    public FreeApp() {
    }

    public FreeApp(String name, String description, String link, int iconRes) {
        this.name = name;
        this.description = description;
        this.link = link;
        this.iconRes = iconRes;
        this.untracked = true;
    }

    public int getId() {
        return id;
    }
}
