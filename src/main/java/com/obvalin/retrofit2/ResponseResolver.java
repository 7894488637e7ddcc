/*
 * Turns a Retrofit result into one of two abstract calls, success or failure, and handles the
 * screen along the way. Both callbacks first dismiss the loader the constructor showed. fail then
 * chooses between ending the session and showing a snackbar before failure runs. Retrofit calls
 * onResponse for any HTTP answer and onFailure when the call threw, for example on a network or
 * parsing error.
 */
package com.obvalin.retrofit2;

import android.app.Activity;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a request. Shows the loader while it runs when asked; an answer with status 200
 * goes to success, and so does 404 (the task is gone: callers check for it there), anything else
 * to failure, after the message is shown (when asked and the
 * activity is still open). An invalid access token also ends the session. The activity may be
 * null: then nothing is shown.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity resolverActivity;
    private final boolean showLoading, showError;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.resolverActivity = activity;
        // Requiring an activity here keeps dismissLoading from touching a dialog that was never
        // shown.
        this.showLoading = showLoading && activity != null;
        this.showError = showError;
        if (this.showLoading) {
            ProgressDialog.show(activity);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        T body = response.body();
        // An HTTP error, or a success with no body, fails with the HTTP code and its reason text,
        // for example 500.
        if (!response.isSuccessful() || body == null) {
            fail(new APIError(response.code(), response.message()));
        } else if (body instanceof CommonResponse
                && ((CommonResponse) body).getStatus() != Codes.StatusCode.SUCCESS.getStatusCode()
                && ((CommonResponse) body).getStatus() != Codes.StatusCode.TASK_DELETED.getStatusCode()) {
            CommonResponse commonResponse = (CommonResponse) body;
            fail(new APIError(commonResponse.getStatus(), commonResponse.getMessage()));
        } else {
            // Reached by any body that is not a CommonResponse, or by a CommonResponse whose
            // status is SUCCESS or TASK_DELETED.
            success(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        dismissLoading();
        // Without an activity, the throwable's own message is passed on, and that message may be
        // null.
        fail(new APIError(Codes.StatusCode.NETWORK_ERROR.getStatusCode(), resolverActivity == null
                ? throwable.getMessage() : resolverActivity.getString(R.string.not_connected_to_internet_text)));
    }

    private void fail(APIError error) {
        boolean invalidToken = error.getStatusCode() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode();
        // An invalid token ends the session instead of showing the snackbar, even when showError
        // is false. Without an activity, neither happens.
        if (invalidToken && resolverActivity != null) {
            AppManager.getInstance().invalidateSession(resolverActivity, true);
        } else if (showError && resolverActivity != null) {
            Utils.snackBar(resolverActivity, error.getMessage(), 0);
        }
        // failure always runs last, after the session or snackbar handling.
        failure(error);
    }

    private void dismissLoading() {
        if (showLoading) {
            ProgressDialog.dismiss();
        }
    }
}
