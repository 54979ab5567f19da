/*
 * Gson wrapper for the gift endpoint's JSON, whose response array becomes the Gift list; the list
 * stays null when that key is absent.
 */
package com.melbeza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GiftResponse {

    @SerializedName("response")
    @Expose
    private ArrayList<Gift> response = null;

    public ArrayList<Gift> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<Gift> response) {
        this.response = response;
    }

}
