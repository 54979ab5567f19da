package com.melbeza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One song, read by Gson from the API and built from database rows by DBHelper. The JSON keys are
 * the names of DBHelper's columns.
 */
public class ItemSong {

    @SerializedName("sid")
    @Expose
    private String songId;
    @SerializedName("title")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String path;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("cname")
    @Expose
    private String categoryName;

    public ItemSong(String songId, String name, String path, String duration, String categoryName) {
        this.songId = songId;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.categoryName = categoryName;
    }

    public String getSongId() {
        return songId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getCategoryName() {
        return categoryName;
    }

}
