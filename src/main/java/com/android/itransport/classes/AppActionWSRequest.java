/*
 * Groups an address, a list of AppActionDescription entries and a UI element number for one
 * request. The constructor sets address to "" while the list stays null until set. The setter
 * keeps the given list itself, so later changes to it show through the getter.
 */
package com.android.itransport.classes;

import java.util.ArrayList;

public class AppActionWSRequest {
    private String address;
    private ArrayList<AppActionDescription> appActionDescriptions;
    private int UIElement;

    public AppActionWSRequest() {
        address = "";
    }

    public ArrayList<AppActionDescription> getAppActionDescriptions() {
        return appActionDescriptions;
    }

    public void setAppActionDescriptions(ArrayList<AppActionDescription> appActionDescriptions) {
        this.appActionDescriptions = appActionDescriptions;
    }

    public int getUIElement() {
        return UIElement;
    }

    public void setUIElement(int uIElement) {
        UIElement = uIElement;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
