/*
 * Gson target for the sign-in response; it only exposes what was parsed, and either getter returns
 * null when the response omits that key.
 */
package com.obvalin.model;

import java.util.List;

/**
 * Answer of a sign-in: the agent's FleetInfo (first entry) and an optional update popup. Saved as
 * JSON in prefs by Dependencies.saveLoginData.
 */
public class LoginData {

    private List<FleetInfo> fleet_info;
    private Popup popup;

    public List<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public Popup getPopup() {
        return popup;
    }
}
