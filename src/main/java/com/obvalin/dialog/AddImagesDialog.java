/*
 * Shows a list of image references in a full-screen, dimmed dialog where a ViewPager pages through
 * them with captions, and the title bar shows the position as a counter. Builder fills the fields,
 * and build() falls back to a default title and calls init() to create the dialog. After that,
 * show() and dismiss() drive it. The back tile and a back-key cancel both report to Listener with
 * the purpose code and backpack the caller supplied, so the caller can tell which viewer closed.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.ViewAddedImagesAdapter;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class AddImagesDialog {

    private static final String TAG = AddImagesDialog.class.getSimpleName();
    private Dialog mDialog;
    private Listener listener;
    private String title;
    private Activity activity;
    private RelativeLayout rlActionBar;
    private TextView tvTitle;
    /**
     * purpose is echoed back to the listener. currentItem is the page to open at, and it is
     * updated as the user swipes.
     */
    private int purpose, currentItem;
    private Bundle backpack;

    /**
     * Starts empty so the counter and adapter have a list even if images() is never called.
     * images() replaces it with the caller's own list reference.
     */
    private ArrayList<String> imagesList = new ArrayList<>();
    private ArrayList<String> captionList ;

    public interface Listener {
        void onBackPressed(int purpose, Bundle backpack);
    }

    /**
     * Every step runs inside one try. If any lookup throws, the rest of the setup is skipped and
     * the error is logged, but the partly built instance is still returned.
     */
    private AddImagesDialog init() {
        try {
            mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(R.layout.dialog_view_images);

            Window window = mDialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialog;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            mDialog.setCancelable(true);
            // Closing with the back key, like the back tile below, tells the listener.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (listener != null) {
                        listener.onBackPressed(purpose, backpack);
                    }
                }
            });
            tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(title);

            rlActionBar = (RelativeLayout) mDialog.findViewById(R.id.rlActionBar);
            View rlBack = mDialog.findViewById(R.id.rlBack);
            rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() clears mDialog before the listener runs, so a second dismiss()
                    // from the listener does nothing.
                    dismiss();
                    if (listener != null) {
                        listener.onBackPressed(purpose, backpack);
                    }
                }
            });

            // The title text set above is replaced here by the position counter. tvTitle must
            // already be found before this call.
            inflateIndicators(currentItem);

            ViewPager vpImages = (ViewPager) mDialog.findViewById(R.id.vpImages);
            vpImages.setAdapter(new ViewAddedImagesAdapter(activity, imagesList, captionList));
            // The page listener is added only after this, so opening at currentItem does not fire
            // onPageSelected. That is why the counter was set directly just above.
            vpImages.setCurrentItem(currentItem);
            vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    inflateIndicators(i);
                    currentItem = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


        } catch (Exception e) {
            Log.e(TAG, "init(): " + e);
        }
        return this;
    }

    private void inflateIndicators(int position) {
        if (activity != null) {
            // Builds a one-based counter. For example, position 2 with 5 images gives "3", the
            // of_text string, then "5".
            String text = (position + 1) + " " + activity.getString(R.string.of_text) + " " + imagesList.size();
            tvTitle.setText(text);
        }
    }

    public void show() {
        if (activity != null && mDialog != null) {
            try {
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void dismiss() {
        // Dismisses only a visible dialog and then drops the reference, so show() after dismiss()
        // does nothing.
        if (activity != null && mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passing true hides the action bar. Passing false flips it between visible and hidden.
     */
    public void setHeaderVisibility(boolean zoomPrevious) {
        if (zoomPrevious) {
            rlActionBar.setVisibility(zoomPrevious ? View.GONE : View.VISIBLE);
        } else {
            rlActionBar.setVisibility(rlActionBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {

        /**
         * Each Builder wraps one dialog instance, so build() is meant to be called once per
         * Builder.
         */
        private AddImagesDialog viewImagesDialog = new AddImagesDialog();

        public Builder(Activity context) {
            viewImagesDialog.activity = context;
            // An Activity that implements Listener is picked up automatically. A later listener()
            // call overrides it.
            if (context instanceof Listener) {
                viewImagesDialog.listener = (Listener) context;
            }
        }

        public Builder(Fragment fragment) {
            viewImagesDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                viewImagesDialog.listener = (Listener) fragment;
            }
        }

        public Builder title(String title) {
            viewImagesDialog.title = title;
            return this;
        }

        public Builder purpose(int purpose) {
            viewImagesDialog.purpose = purpose;
            return this;
        }

        public Builder position(int currentItem) {
            viewImagesDialog.currentItem = currentItem;
            return this;
        }

        public Builder caption(ArrayList<String> imageListCaption) {
            viewImagesDialog.captionList = imageListCaption;
            return this;
        }

        public Builder listener(Listener listener) {
            viewImagesDialog.listener = listener;
            return this;
        }

        public Builder images(ArrayList<String> imagesList) {
            viewImagesDialog.imagesList = imagesList;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            viewImagesDialog.backpack = backpack;
            return this;
        }

        public AddImagesDialog build() {
            // Utils.assign chooses between the caller's title and the view_images_text string.
            // Reading that string needs a non-null activity, so a Fragment Builder must be built
            // while the fragment is attached.
            viewImagesDialog.title = Utils.assign(viewImagesDialog.title, viewImagesDialog.activity.getString(R.string.view_images_text));
            return viewImagesDialog.init();
        }
    }

}
