package com.norretix.android.models;

/**
 * A saved video: its category, the gender it was opened for and its YouTube id.
 */
public class Favorite {
    /**
     * The whole category is kept, so the saved JSON holds its name, icon and video list.
     */
    private Category category;
    private String gender;
    private String videoID;

    public Favorite(Category category, String gender, String videoID) {
        this.category = category;
        this.gender = gender;
        this.videoID = videoID;
    }

    public Category getCategory() {
        return category;
    }

    public String getGender() {
        return gender;
    }

    public String getVideoID() {
        return videoID;
    }
}
