/*
 * Gson model of one slider entry, mapping the JSON keys ads_img and ads_url to the image address
 * that ViewPagerAdapter loads and the link it opens on tap.
 */
package com.melbeza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gift {

    @SerializedName("ads_img")
    @Expose
    private String adsImg;
    @SerializedName("ads_url")
    @Expose
    private String adsUrl;

    public String getAdsImg() {
        return adsImg;
    }

    public void setAdsImg(String adsImg) {
        this.adsImg = adsImg;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

}
