/*
 * A shared Gson target for several small responses. Each call fills only the keys it sends and
 * leaves the rest null, so a caller reads just the getter that matches its call; only getTeams
 * falls back to a new empty list.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * Answer of the smaller account and task calls: a (new) access token, the uploaded profile image,
 * the team names, the signed-up agent, or the id of an added history entry.
 */
public class UniversalPojo {

    private String access_token;
    private String fleet_image;
    private ArrayList<String> teams;
    private FleetInfo fleet_info;
    private String inserted_id;

    public String getAccessToken() {
        return access_token;
    }

    public String getFleetImage() {
        return fleet_image;
    }

    public ArrayList<String> getTeams() {
        return teams == null ? new ArrayList<String>() : teams;
    }

    public FleetInfo getFleet_info() {
        return fleet_info;
    }

    public String getInsertedID() {
        return inserted_id;
    }
}
