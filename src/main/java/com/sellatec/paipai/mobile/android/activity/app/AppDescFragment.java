/*
 * Shows the text passed in the "appDesc" argument in a scrollable TextView; AppDetailActivity
 * builds that text from the app's minimum Android version, category and description.
 */
package com.sellatec.paipai.mobile.android.activity.app;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sellatec.paipai.mobile.android.R;

public class AppDescFragment extends SherlockFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        /**
         * 利用inflater加载应用简介布局
         */
        View contextView = inflater.inflate(
                R.layout.app_detail_desc_fragment, container, false);

        // getArguments() returns null when no bundle was set, and AppDetailActivity always sets
        // one.
        String appDesc = getArguments().getString("appDesc");

        TextView appDescTextView = (TextView) contextView
                .findViewById(R.id.app_detail_text_edit_app_desc);

        // Lets a long description scroll inside the view.
        appDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        appDescTextView.setText(appDesc);
        return contextView;

    }

}
