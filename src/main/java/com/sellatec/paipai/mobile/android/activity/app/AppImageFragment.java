/*
 * Screenshot tab of the app detail: reads the image URLs passed in the fragment arguments under
 * "imageArray" and adds one ImageView per URL to a layout, each filled asynchronously by the
 * shared ImageLoader.
 */
package com.sellatec.paipai.mobile.android.activity.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;

/**
 * 应用截图TAB
 */
public class AppImageFragment extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contextView = inflater.inflate(
                R.layout.app_detail_image_fragment, container, false);

        LinearLayout imagesLayout = (LinearLayout) contextView
                .findViewById(R.id.app_detail_images);

        // The arguments must have been set by whoever creates the fragment; a missing "imageArray"
        // key gives null and leaves the tab empty.
        String[] imageArray = getArguments().getStringArray("imageArray");
        if (imageArray != null) {
            for (String image : imageArray) {
                ImageView imageView = new ImageView(getActivity());
                // Lets the view keep the image's aspect ratio when it is scaled to fit the layout.
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView);
                ImageLoader.getInstance().displayImage(image, imageView);
            }
        }
        return contextView;
    }

}
