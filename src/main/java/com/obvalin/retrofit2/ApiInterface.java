/*
 * Declares the server's calls for Retrofit, which RestClient turns into an implementation bound to
 * the current server address. Each method returns a Call whose body Gson reads into a
 * CommonResponse. The paths have no leading slash, so they resolve under the base URL's own path.
 * @FieldMap works only with @FormUrlEncoded and @PartMap only with @Multipart; Retrofit rejects a
 * method that mixes them when it is first used.
 */
package com.obvalin.retrofit2;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The server's calls. Each is a POST answered by a CommonResponse; form calls take the
 * CommonParams map, multipart calls the MultipartParams map (file parts included).
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("fleet/login")
    Call<CommonResponse> fleetLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/access_token_login")
    Call<CommonResponse> accessTokenLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/logout")
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/signup")
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> map);

    /**
     * The multipart form of fleet/signup. The map holds RequestBody parts built by
     * MultipartParams, so file parts can travel with the fields.
     */
    @Multipart
    @POST("fleet/signup_multipart")
    Call<CommonResponse> fleetSignUpMultiPart(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("fleet/verify_otp")
    Call<CommonResponse> verifyOtp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/forgot_password")
    Call<CommonResponse> usersForgotPasswordFromEmail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/change_password")
    Call<CommonResponse> changePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/edit_profile")
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> map);

    /**
     * Sent as multipart so the picture can go as a file part whose key carries its file name.
     */
    @Multipart
    @POST("fleet/upload_profile_pic")
    Call<CommonResponse> uploadProfilePic(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("fleet/teams")
    Call<CommonResponse> getTeamTagsOnSignup(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/view_signup")
    Call<CommonResponse> viewSignupFleet(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/submit_signup_template")
    Call<CommonResponse> submitSignupTemplate(@FieldMap Map<String, String> map);

    @Multipart
    @POST("fleet/upload_signup_file")
    Call<CommonResponse> uploadSignupTemplateFile(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("fleet/availability")
    Call<CommonResponse> changeAvailability(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/location")
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> map);

    /**
     * The task/ paths follow; all but add_detail and custom_field are form posts.
     */
    @FormUrlEncoded
    @POST("task/list")
    Call<CommonResponse> getTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("task/new")
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("task/view")
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("task/status")
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("task/create")
    Call<CommonResponse> createTask(@FieldMap Map<String, String> map);

    /**
     * Multipart, so a task detail can include a file part alongside its text fields.
     */
    @Multipart
    @POST("task/add_detail")
    Call<CommonResponse> addTaskDetails(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("task/delete_detail")
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> map);

    /**
     * Multipart like add_detail; table_field below goes back to form fields.
     */
    @Multipart
    @POST("task/custom_field")
    Call<CommonResponse> updateCustomFields(@PartMap Map<String, RequestBody> map);

    @FormUrlEncoded
    @POST("task/table_field")
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("task/rating")
    Call<CommonResponse> uploadUserRating(@FieldMap Map<String, String> map);

    /**
     * The earnings/ paths are form posts too.
     */
    @FormUrlEncoded
    @POST("earnings/week")
    Call<CommonResponse> getWeekEarnings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("earnings/report")
    Call<CommonResponse> fetchJobReport(@FieldMap Map<String, String> map);
}
