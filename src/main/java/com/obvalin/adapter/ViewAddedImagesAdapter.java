package com.obvalin.adapter;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

public class ViewAddedImagesAdapter extends PagerAdapter {
    public ViewAddedImagesAdapter(Activity activity, ArrayList<String> images, ArrayList<String> captions) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
