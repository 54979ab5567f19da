/*
 * Gson wrapper for the song endpoints, holding the response array as ItemSong entries, or null
 * when absent.
 */
package com.melbeza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SongResponse {

    @SerializedName("response")
    @Expose
    private ArrayList<ItemSong> response = null;

    public ArrayList<ItemSong> getResponse() {
        return response;
    }

}
