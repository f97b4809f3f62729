/*
 * Shows one app's details: name, price, download and like counts, size, icon and rating, above
 * three tabs (description, screenshots, reviews) held in a ViewPager. onCreate takes the AppModel
 * stored under "appDetail" in model, and findView fills the header and builds the tab fragments
 * from it. AppDetailTabPagerAdapter and TabPageIndicator then bind those fragments. The like and
 * download buttons call the server, and updateView then fetches the app again and redraws only the
 * header through initData, leaving the tab fragments as first built.
 */
package com.sellatec.paipai.mobile.android.activity.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseFragmentActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.adapter.AppDetailTabPagerAdapter;
import com.sellatec.paipai.mobile.android.model.AppModel;
import com.sellatec.paipai.mobile.android.model.AppReviewModel;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends BaseFragmentActivity {

    /**
     * Current app, replaced by updateView with the server's copy and read through getAppModel()
     * everywhere, including in callbacks.
     */
    private AppModel appModel;

    private TextView appNameTextView;

    private TextView appPriceTextView;

    private TextView appDownCountTextView;

    private TextView appSizeTextView;

    private ImageView appIconImageView;

    private TextView appLikeTextView;

    private ImageView appLikeImageView;

    private ImageView appDownImageView;

    private RatingBar appRatingBar;

    /** ViewPager */
    private ViewPager mViewPager;

    /** 显示的Tab标签的文字内容 */
    private String[] mTabTitles = { "应用简介", "应用截图", "应用评论" };

    /** 用来存放所有切换的Fragment */
    private List<Fragment> mFragmentList;

    /**
     * Asks the server for this app by appID; the callback reads the response's "apps" element as
     * one AppModel, stores it and redraws the header.
     */
    public void updateView() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("appID", appModel.getAppID());

        controller.getApp(
                getVersion(), request,
                new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {

                    @Override
                    public void execute(JSONRPCResponseModel obj) {
                        JsonElement jsonElement = obj.getResult().getResponse().get("apps");
                        AppModel appModel = controller
                                .getResponseObject(jsonElement, AppModel.class);
                        // The callback's local appModel shadows the field; setAppModel is what
                        // stores it.
                        setAppModel(appModel);
                        initData();
                    }

                });

    }

    /**
     * Redraws only the header views, so findView must already have bound them.
     */
    private void initData() {

        appNameTextView.setText(getAppModel().getAppName());

        // Counts come from list sizes: an app whose download list holds 12 entries shows 12 with
        // the downloads label.
        appDownCountTextView.setText(String.valueOf(getAppModel().getDownloads().size()) + "人下载");

        // A price of exactly "0" shows the free label; any other string, e.g. "6", is shown
        // between ￥ and 元.
        appPriceTextView
                .setText(getAppModel().getAppPrice().equals("0") ? "免费"
                        : "￥" + getAppModel().getAppPrice() + "元");

        // A null size shows the unknown label instead of an empty view.
        appSizeTextView
                .setText(getAppModel().getAndroidAppSize() == null ? "未知" : getAppModel()
                        .getAndroidAppSize());

        ImageLoader.getInstance().displayImage(getAppModel().getAppIcon(), appIconImageView);

        appRatingBar.setRating((float) getAppModel().getStar());

        appLikeTextView.setText(String.valueOf(getAppModel().getLikes().size()) + "人赞");

    }

    /**
     * Binds and fills the header, then builds the three tab fragments with their argument bundles;
     * it must run before onCreate creates the pager adapter, which takes mFragmentList.
     */
    private void findView() {
        appNameTextView = (TextView) findViewById(R.id.app_detail_text_edit_app_name);

        appPriceTextView = (TextView) findViewById(R.id.app_detail_text_edit_app_price);

        appDownCountTextView = (TextView) findViewById(R.id.app_detail_text_edit_down_counts);

        appSizeTextView = (TextView) findViewById(R.id.app_detail_text_edit_app_size);

        appIconImageView = (ImageView) findViewById(R.id.app_detail_app_icon);

        appLikeTextView = (TextView) findViewById(R.id.app_detail_text_edit_like);

        appLikeImageView = (ImageView) findViewById(R.id.app_detail_image_view_like);

        appDownImageView = (ImageView) findViewById(R.id.app_detail_image_view_down);

        appRatingBar = (RatingBar) findViewById(R.id.app_rating_bar);

        initData();

        // init Fragments
        AppDescFragment appDescFragment = new AppDescFragment();
        Bundle descBundle = new Bundle();
        // The description tab gets three parts joined by newlines: a minimum Android version line,
        // a category line, then the description itself.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("安卓最低版本：");
        strBuffer.append(getAppModel().getForAndroidMinVers());
        strBuffer.append("\n");

        strBuffer.append("应用分类：");
        strBuffer.append(getAppModel().getAppCatalog());
        strBuffer.append("\n");

        strBuffer.append(getAppModel().getAppDesc());
        descBundle.putString("appDesc", strBuffer.toString());
        appDescFragment.setArguments(descBundle);

        AppImageFragment appImageFragment = new AppImageFragment();
        Bundle imagesBundle = new Bundle();
        // Screenshot URLs go to the image tab as a string array under "imageArray".
        imagesBundle.putStringArray("imageArray", getAppModel().getAppImages());
        appImageFragment.setArguments(imagesBundle);

        AppReviewFragment appCommentFragment = new AppReviewFragment();
        Bundle reviewsBundle = new Bundle();

        List<AppReviewModel> reviews = getAppModel().getReviews();
        // Null and empty review lists both become an empty string under "commentJSON", so the
        // review tab gets a string either way; otherwise the list is serialized with
        // controller.gson.
        if (reviews == null || reviews.isEmpty()) {
            reviewsBundle.putString("commentJSON", "");
        } else {
            reviewsBundle.putString("commentJSON", controller.gson.toJson(reviews));
        }

        // The review tab also gets the appID along with the reviews.
        reviewsBundle.putString("appID", getAppModel().getAppID());
        appCommentFragment.setArguments(reviewsBundle);
        // init add fragment to list
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(appDescFragment);
        mFragmentList.add(appImageFragment);
        mFragmentList.add(appCommentFragment);

        addListener();
    }

    private void addListener() {

        appLikeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> reqMap = new HashMap<String, Object>();
                reqMap.put("appID", getAppModel().getAppID());
                controller
                        .likeApp(
                                getSessionId(), getVersion(), reqMap,
                                new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {

                                    @Override
                                    public void execute(JSONRPCResponseModel obj) {
                                        String errorCode = obj.getResult().getErrorCode();

                                        // APP023 sends the user to LoginActivity; any code other
                                        // than "0000" shows the server's error message; "0000"
                                        // refetches the app so the like count updates, then shows
                                        // a success toast.
                                        if ("APP023".equals(errorCode)) {
                                            Toast.makeText(AppDetailActivity.this,
                                                    "请先登录",
                                                    Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent();
                                            intent.setClass(AppDetailActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                        } else if (!"0000".equals(errorCode)) {
                                            Toast.makeText(AppDetailActivity.this,
                                                    obj.getResult().getErrorMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            updateView();
                                            Toast.makeText(AppDetailActivity.this,
                                                    "点赞成功",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
            }
        });

        appDownImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> reqMap = new HashMap<String, Object>();
                reqMap.put("appID", getAppModel().getAppID());
                Map<String, String> deviceInfo = new HashMap<String, String>();
                // 获取百度push userId
                SharedPreferences sharedata = getSharedPreferences("cn.com.infohold.chinawallet",
                        MODE_PRIVATE);
                String baiduUserID = sharedata.getString("push_user_id", "");
                String channelID = sharedata.getString("push_channel_id", "");
                deviceInfo.put("deviceOS", "android");
                // The token joins the saved push user id and channel id with a semicolon: "u1" and
                // "c1" give "u1;c1", and with neither saved it is just ";".
                deviceInfo.put("deviceidToken", baiduUserID + ";" + channelID);

                reqMap.put("deviceInfo", deviceInfo);

                controller.downloadApp(getSessionId(), getVersion(), reqMap,
                        new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {

                            @Override
                            public void execute(JSONRPCResponseModel obj) {
                                // Whatever the server answers, the app's Android URL is opened;
                                // the browser is chosen the same way as on the home screen.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri contentUrl = Uri.parse(getAppModel().getAndroidURL());
                                intent.setData(contentUrl);
                                intent.setClassName("com.android.browser",
                                        "com.android.browser.BrowserActivity");
                                // Without that browser, the browser the system picks opens the page.
                                if (getPackageManager().resolveActivity(intent, 0) == null) {
                                    intent.setComponent(null);
                                }
                                startActivity(intent);

                            }
                        });

                // Called as soon as the download request is sent, not in its callback, so the two
                // server replies may arrive in either order.
                updateView();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAppModel must come first: the title, findView and the pager adapter all read
        // getAppModel().
        setAppModel((AppModel) model.get("appDetail"));
        setTitle(getAppModel().getAppName());
        setContentView(R.layout.app_detail_activity);
        // findView fills mFragmentList, which the adapter below needs.
        findView();

        mViewPager = (ViewPager) findViewById(R.id.contentViewPager);
        /** Tab内容页适配器 */
        mViewPager.setAdapter(new AppDetailTabPagerAdapter(getSupportFragmentManager(),
                getAppModel(), mTabTitles,
                mFragmentList));
        /** 标签切换的分页控件 */
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator takes over page-change listening; the listener set below ignores every
        // event.
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
