/*
 * Data from the server's agent record. Feature switches arrive as ints: the boolean getters
 * compare them with 1, while the raw int getters leave the meaning to callers. List getters never
 * return null, and the Context getters put in a string resource when a text is unset.
 */
package com.obvalin.model;

import android.content.Context;

import com.obvalin.R;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * The signed-in agent as the server describes it: profile, access token, registration status,
 * duty, the fleet's feature switches (1 is on), its menu pages and task templates, and the taxi
 * ride in progress if there is one.
 */
public class FleetInfo extends GsonParcelable {

    /**
     * Parcelable's required CREATOR, made by the shared helper for this class.
     */
    public static final Creator<FleetInfo> CREATOR = creator(FleetInfo.class);

    private String fleet_id;
    private String access_token;
    private String name;
    private String email;
    private String phone;
    private String fleet_image;
    private String team;
    /**
     * Kept as text, not a number, so duty is compared as a string.
     */
    private String is_available;
    private String call_task_as;
    private int registration_status;
    private int location_mode;
    private int routing_status;
    private int invoicing_module;
    private int app_caching;
    private int udp_enable;
    private int fleet_signup;
    private int show_team;
    private int face_authentication;
    private int is_face_profile_image;
    private int earnings_enabled;
    private Task taxi_task;
    private ArrayList<DynamicMenuOptions> dynamic_menu_options;
    private ArrayList<Template> templates;

    public String getFleet_id() {
        return fleet_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFleet_image() {
        return fleet_image;
    }

    public void setFleet_image(String fleetImage) {
        this.fleet_image = fleetImage;
    }

    /**
     * The team the agent belongs to, or the "Select" placeholder when none.
     */
    public String getSelectedTeam(Context context) {
        return Utils.assign(team, context.getString(R.string.select_text));
    }

    public void setSelectedTeam(String team) {
        this.team = team;
    }

    public boolean showTeam() {
        // Only exactly 1 shows the team; 0, an unset field or 2 all hide it.
        return show_team == 1;
    }

    /**
     * "1" while on duty.
     */
    public String getIs_available() {
        return is_available;
    }

    /**
     * What the fleet calls a task, e.g. "Job"; the generic word when it set none.
     */
    public String getTaskName(Context context) {
        return Utils.assign(call_task_as, context.getString(R.string.task));
    }

    /**
     * 1 active, 2 waiting for the OTP, anything else waiting for verification.
     */
    public int getRegistration_status() {
        return registration_status;
    }

    public int getLocationModeType() {
        return location_mode;
    }

    public int getRoutingStatus() {
        return routing_status;
    }

    /**
     * Raw int, like location_mode and routing_status; nothing here limits these to 0 and 1.
     */
    public int getInvoicingModuleStatus() {
        return invoicing_module;
    }

    public int getApp_caching() {
        return app_caching;
    }

    public boolean isUdpEnable() {
        return udp_enable == 1;
    }

    /**
     * Returned as the raw int, unlike the switches read through == 1.
     */
    public int getFleet_Signup() {
        return fleet_signup;
    }

    public boolean isFaceAuthenticationEnabled() {
        return face_authentication == 1;
    }

    public boolean isFaceProfileImageAvailable() {
        return is_face_profile_image == 1;
    }

    /**
     * Takes the raw int, so pass 1 for isFaceProfileImageAvailable to report true.
     */
    public void setIs_face_profile_image(int isFaceProfileImage) {
        this.is_face_profile_image = isFaceProfileImage;
    }

    public boolean isEarningsEnable() {
        return earnings_enabled == 1;
    }

    public boolean isTaxiTask() {
        // A ride is in progress exactly when the server sent a taxi_task object.
        return taxi_task != null;
    }

    public Task getTaxiTask() {
        return taxi_task;
    }

    public ArrayList<DynamicMenuOptions> getDynamic_menu_options() {
        // A new empty list each time none was sent, so adding to it stores nothing here.
        return dynamic_menu_options == null ? new ArrayList<DynamicMenuOptions>() : dynamic_menu_options;
    }

    public ArrayList<Template> getTemplates() {
        // Same fallback as the menu options, so callers can loop without a null check.
        return templates == null ? new ArrayList<Template>() : templates;
    }
}
