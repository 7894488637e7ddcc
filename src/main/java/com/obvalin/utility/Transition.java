/*
 * Starts or finishes activities and immediately sets the matching pair of slide animations. When
 * extras is not null, its contents are added to the new intent.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.R;

/**
 * Moves between screens with the app's slide animations: forward slides in from the right, exit
 * slides back to the left. Starting a screen leaves the caller open; callers finish it themselves
 * when needed.
 */
public class Transition {

    public static void transit(Activity activity, Class<?> target, Bundle extras) {
        activity.startActivity(intent(activity, target, extras));
        // overridePendingTransition must directly follow startActivity or finish to replace the
        // default animation.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        // The result comes back to the activity's onActivityResult with requestCode.
        activity.startActivityForResult(intent(activity, target, extras), requestCode);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void exit(Activity activity) {
        activity.finish();
        // finish runs first, then the reverse pair of animations slides this screen out.
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private static Intent intent(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
