package com.norretix.android.models;

import java.util.List;

/**
 * A video category as the database holds it: its name, an icon URI and YouTube video ids.
 */
public class Category {
    private String name;
    private String icon;
    /**
     * YouTube ids that VideoActivity puts into the embed URL.
     */
    private List<String> videos;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getVideos() {
        return videos;
    }
}
