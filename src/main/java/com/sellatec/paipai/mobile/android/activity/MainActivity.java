/*
 * Drives the home screen: a ViewPager of recommendation pages backed by the list ParseJSONUtil
 * stores, plus a sliding menu and buttons for the menu, QR scanning and sharing. onCreate binds
 * the views, saves the last GPS fix and shows the stored list. When online, it asks the server for
 * index data; a non-null result from getUpdateImageFile stores the new list, DownImageAsyncTask
 * fetches its background images, and reloadAdapter then re-reads the stored list. Alongside,
 * checkAppConfig compares the server's Android version with getVersion() and may prompt for an
 * update.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;
import cn.com.infohold.common.util.ConnectivityUtil;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.qr.QRCodeScanActivity;
import com.sellatec.paipai.mobile.android.adapter.RecommendPageAdapter;
import com.sellatec.paipai.mobile.android.asynctask.BaiduPushTask;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.Recommend;
import com.sellatec.paipai.mobile.android.model.RecommendItems;
import com.sellatec.paipai.mobile.android.view.ShareDialogImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity {
    
    /**
     * Bound in initData; reloadAdapter later reaches the adapter through it.
     */
    private ViewPager viewPager;
    
    // 扫描二维码的请求码
    private final static int SCANNING_REQUEST_CODE = 1;
    
    private ImageButton menuButton;
    
    private ImageButton scanButton;
    
    private ImageButton shareButton;
    
    /**
     * Stored recommendation list read through ParseJSONUtil, replaced in reloadAdapter, and
     * indexed by page position in onPageSelected and by the share button.
     */
    private RecommendItems recommendList;
    
    private RecommendPageAdapter recommendPageAdapter;
    
    private Logger log = LoggerFactory.getLogger(MainActivity.class);
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Item of the selected page; stays null until the first page change.
     */
    private Recommend recommend;
    
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always show it.
     */
    long exitTime = 0;
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Exit needs two back presses within 2000 ms: a press at t=10000 shows the toast and
        // stores 10000; a second at t=11500 (1500 ms later) finishes and ends the process, while
        // one at t=12500 shows the toast again. Only ACTION_DOWN is counted, so the key-up of the
        // same press is not taken as the second press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The down event is consumed here, so it never reaches the default back handling.
            handled = true;
            
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    private void findView() {
        this.menuButton = (ImageButton) findViewById(R.id.menu_button);
        this.scanButton = (ImageButton) findViewById(R.id.scan_button);
        this.shareButton = (ImageButton) findViewById(R.id.share_button);
        
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens or closes the sliding menu prepared by setSlidingMenu() in onCreate.
                menu.toggle();
            }
        });
        
        this.scanButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, QRCodeScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scan result comes back under SCANNING_REQUEST_CODE; FLAG_ACTIVITY_CLEAR_TOP
                // reuses a scan activity already in the task and clears any above it.
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
            }
        });
        
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Before any page change, recommend is null, so the first item, which is the page
                // shown at start, is shared.
                if (recommend == null) {
                    recommend = recommendList.getRecommendItems().get(0);
                }
                
                ShareDialogImage dialog = new ShareDialogImage(MainActivity.this,
                        R.style.dialogStyle, "一起分享吧", recommend);
                
                dialog.show();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setSlidingMenu();
        
        findView();
        
        updateLocationInfo();
        
        // The stored list is read synchronously, so the pager has content even offline; initData
        // may then refresh it from the server.
        recommendList = ParseJSONUtil.getRecommendItems(controller.gson, this);
        initData(recommendList.getRecommendItems());
        
        checkAppConfig();
    }
    
    /**
     * Saves only the GPS provider's last cached fix and never requests a new one; nothing happens
     * when offline, when GPS is off or when no fix is cached. It runs on every resume as well as
     * on create.
     */
    private void updateLocationInfo() {
        
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            
            // 获取LocationManager
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                String provider = LocationManager.GPS_PROVIDER;
                // 通过GPS定位获取位置
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    ParseJSONUtil.saveLocation(location, this, controller.gson);
                }
                
            }
        }
    }
    
    private void initData(List<Recommend> adsItems) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so swiping back and forth
        // doesn't rebuild their background images.
        viewPager.setOffscreenPageLimit(3);
        recommendPageAdapter = new RecommendPageAdapter(this, recommendList);
        viewPager.setAdapter(recommendPageAdapter);
        viewPager.setBackgroundColor(Color.WHITE);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Title and shared item both follow the selected position in recommendList, so the
                // adapter's page order must match that list.
                setTitle(recommendList.getRecommendItems().get(position).getTitle());
                recommend = recommendList.getRecommendItems().get(position);
                // 第一页允许全屏滑出菜单，其他页仅边缘滑出
                switch (position) {
                    // Margin mode on later pages leaves horizontal swipes to the pager except at
                    // the screen edge.
                    case 0:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    default:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        break;
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        // Without a network the stored list stays as shown.
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            reloadData();
        }
    }
    
    public void reloadData() {
        controller.getIndexData(
                getSessionId(), getVersion(),
                new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
                    
                    @Override
                    public void execute(JSONRPCResponseModel obj) {
                        RecommendItems recommendItems = controller.getResponseObject(obj,
                                RecommendItems.class);
                        
                        // Only a non-null result here leads to storing the list and downloading
                        // images; the list is stored before the download starts, and the pager is
                        // refreshed only after every image is fetched.
                        RecommendItems updatedRecommendItems = ParseJSONUtil.getUpdateImageFile(
                                recommendItems, controller.gson, MainActivity.this);
                        
                        if (updatedRecommendItems != null) {
                            log.debug("json rpc server response", obj);
                            // 更新本地Recommend数据
                            ParseJSONUtil.updateRecommend(recommendItems, controller.gson,
                                    MainActivity.this);
                            // 下载背景图片
                            DownImageAsyncTask asyncTask = new DownImageAsyncTask();
                            // doInBackground runs off the UI thread; onPostExecute runs on it,
                            // which is where reloadAdapter touches the pager.
                            asyncTask.execute(recommendItems);
                        }
                    }
                });
    }
    
    /**
     * Re-reads the stored list and hands it to the existing adapter instead of building a new one;
     * notifyDataSetChanged makes the pager ask for its pages again.
     */
    public void reloadAdapter() {
        log.debug("====>MainActivity", "start reloadAdapter");
        recommendList = ParseJSONUtil.getRecommendItems(controller.gson, this);
        recommendPageAdapter.setRecommends(recommendList);
        viewPager.getAdapter().notifyDataSetChanged();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // 获取百度push userId
        try {
            SharedPreferences sharedata = getSharedPreferences("cn.com.infohold.chinawallet",
                    MODE_PRIVATE);
            String baiduUserID = sharedata.getString("push_user_id", "");
            
            if (baiduUserID.equals("")) {
                BaiduPushTask mTask = new BaiduPushTask(MainActivity.this);
                mTask.execute();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed so the screen still starts.
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Pairs with pause() in onPause, letting ImageLoader load again once the screen is
            // visible.
            imageLoader.resume();
            userState();
            
            SharedPreferences sharedata = getSharedPreferences("cn.com.infohold.chinawallet",
                    MODE_PRIVATE);
            String baiduUserID = sharedata.getString("push_user_id", "");
            
            if (baiduUserID.equals("")) {
                BaiduPushTask mTask = new BaiduPushTask(MainActivity.this);
                mTask.execute();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Outside the try, so the location is saved even when the steps above throw.
        updateLocationInfo();
    }
    
    @Override
    protected void onDestroy() {
        imageLoader.stop();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        imageLoader.pause();
        super.onPause();
    }
    
    /**
     * Fetches every item's background image with blocking loads in the background, so the images
     * are loaded before reloadAdapter refreshes the pager. Only the first argument is read.
     */
    private class DownImageAsyncTask extends AsyncTask<RecommendItems, Void, Void> {
        
        @Override
        protected Void doInBackground(RecommendItems... params) {
            RecommendItems recommendItems = params[0];
            
            for (Recommend recommend : recommendItems.getRecommendItems()) {
                imageLoader.loadImageSync(recommend.getBackgroud_image());
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            reloadAdapter();
            super.onPostExecute(result);
        }
        
    }
    
    private void checkAppConfig() {
        // The three version keys are sent together as one array under "key".
        Map<String, Object> reqMap = new HashMap<String, Object>();
        String[] keysStrings = new String[] { "version_android", "version_android_info",
                "version_android_force" };
        reqMap.put("key", keysStrings);
        
        controller.getConfig(getVersion(), reqMap,
                new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
                    
                    @Override
                    public void execute(JSONRPCResponseModel obj) {
                        JsonElement jsonElement = obj.getResult().getResponse().get("configs");
                        List<Map<String, String>> infoList = controller.getResponseObject(
                                jsonElement,
                                new TypeToken<List<Map<String, String>>>() {
                                });
                        Map<String, String> versionInfo = new HashMap<String, String>();
                        // Each entry is a map with configKey and configValue; only the three known
                        // keys are kept, other keys are ignored, and a repeated key keeps its last
                        // value.
                        for (Map<String, String> map : infoList) {
                            if (map.get("configKey").equals("version_android")) {
                                versionInfo.put("version_android", map.get("configValue"));
                            }
                            if (map.get("configKey").equals("version_android_force")) {
                                versionInfo.put("version_android_force", map.get("configValue"));
                            }
                            if (map.get("configKey").equals("version_android_info")) {
                                versionInfo.put("version_android_info", map.get("configValue"));
                            }
                        }
                        
                        // Prompts only when the server reports a version that differs from
                        // getVersion() as a string, so any difference triggers it: server "1.2"
                        // against local "1.1" prompts, "1.1" against "1.1" doesn't.
                        if (versionInfo.get("version_android") != null && !versionInfo.get("version_android").equals(getVersion())) {
                            
                            // Only the exact value "YES" forces the update: that dialog can't be
                            // cancelled and has no cancel button, so its only action leads to the
                            // download page.
                            if ("YES".equals(versionInfo.get("version_android_force"))) {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("版本更新")
                                        .setMessage(versionInfo.get("version_android_info"))
                                        .setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        downNewVersion();
                                                    }
                                                }).show();
                            } else {
                                // Optional update: the message gets a question appended, and the
                                // cancel button just closes the dialog.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("版本更新")
                                        .setMessage(versionInfo.get("version_android_info") + ",是否更新呢？")
                                        
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        downNewVersion();
                                                    }
                                                })
                                        .setNegativeButton("取消", null).show();
                            }
                        }
                    }
                });
    }
    
    private void downNewVersion() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse("http://app-download.example/latest/");
        intent.setData(contentUrl);
        // The explicit component pins the stock browser; resolveActivity below checks that it is
        // installed.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        // Without that browser, the browser the system picks opens the page.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            // With the component cleared, the intent is a plain implicit ACTION_VIEW again.
            intent.setComponent(null);
        }
        startActivity(intent);
    }
}
