/*
 * Extends WSResult with one more value, the RSS response text.
 */
package com.android.itransport.classes;

public class AppActionResult extends WSResult {
    private String responseRSS;

    public String getResponseRSS() {
        return responseRSS;
    }

    public void setResponseRSS(String responseRSS) {
        this.responseRSS = responseRSS;
    }
}
