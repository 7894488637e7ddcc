/*
 * Feeds a ViewPager with one inflated page per image. instantiateItem builds the page, starts
 * Picasso loading the image into it, sets the caption and adds the page to the container.
 * destroyItem removes that same view again, and isViewFromObject matches by identity because the
 * page view itself is the key object returned.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages of the full-screen image viewer: one image (a URL or a local path) per page, with the
 * caption at the same index under it when there is one; captions may be null altogether.
 */
public class ViewAddedImagesAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<String> images;
    private final ArrayList<String> captions;

    public ViewAddedImagesAdapter(Activity activity, ArrayList<String> images, ArrayList<String> captions) {
        this.activity = activity;
        this.images = images;
        this.captions = captions;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_view_image_item, container, false);
        String image = images.get(position);
        ImageView imgImage = (ImageView) page.findViewById(R.id.imgImage);
        // Only these two prefixes count as remote; any other string is opened as a File path.
        if (image.startsWith("http://") || image.startsWith("https://")) {
            // The placeholder stays in the ImageView until Picasso has the image.
            Picasso.with(activity).load(image).placeholder(R.mipmap.image_placeholder).into(imgImage);
        } else {
            Picasso.with(activity).load(new File(image)).placeholder(R.mipmap.image_placeholder).into(imgImage);
        }
        // The caption is blank when captions is null or shorter than images: with 3 images and 2
        // captions the third page gets none.
        String caption = captions != null && position < captions.size() ? Utils.assign(captions.get(position)) : "";
        TextView tvCaption = (TextView) page.findViewById(R.id.tvCaption);
        tvCaption.setText(caption);
        // GONE rather than INVISIBLE, so a page without a caption gives the caption's space to the
        // image.
        tvCaption.setVisibility(caption.isEmpty() ? View.GONE : View.VISIBLE);
        // The PagerAdapter contract needs the page added to the container here and the same object
        // returned, which destroyItem and isViewFromObject then rely on.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
