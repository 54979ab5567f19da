package com.melbeza.manager;

import com.melbeza.utilsApp.Constant;

/**
 * Retrofit client of the gift (slider) API at Constant.URL_MYADS.
 */
public class RestClientAds {

    private static ApiServices apiServices;

    public static ApiServices getApiService() {
        if (apiServices == null) {
            apiServices = RestClient.build(Constant.URL_MYADS);
        }
        return apiServices;
    }
}
