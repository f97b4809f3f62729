/*
 * Pages a RecommendItems holder. Each page is an inflated layout whose image view loads the
 * recommend's background image and, when tapped, opens BrowserActivity with the recommend's url.
 * instantiateItem and destroyItem keep the imageViews list matched to the attached pages.
 * getItemPosition returns POSITION_NONE, so ViewPager rebuilds every page after
 * notifyDataSetChanged, which is how data swapped in with setRecommends gets shown.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.model.Recommend;
import com.sellatec.paipai.mobile.android.model.RecommendItems;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecommendPageAdapter extends PagerAdapter {

	private Logger log = LoggerFactory.getLogger(RecommendPageAdapter.class);
    private RecommendItems recommends;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private Context ctx;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    public RecommendPageAdapter(Context ctx, RecommendItems recommends) {
        this.recommends = recommends;
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        imageLoader = ImageLoader.getInstance();


    }

    @Override
    public int getCount() { //获得size
        // Read from the current holder on each call, so after setRecommends the count follows the
        // new data.
        return recommends.getRecommendItems().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // findViewById on the page returns the same ImageView that instantiateItem added, so the
        // list drops exactly this page's view.
        imageViews.remove(((View) object).findViewById(R.id.zoomImage));
    }

    /**
     * instantiateItem appends every ImageView it creates, and destroyItem removes it again, so the
     * list holds the views of the pages that are attached.
     */
    public List<ImageView> getImageViews() {
    	return this.imageViews;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = inflater.inflate(R.layout.recommend_items, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.zoomImage);
        imageViews.add(iv);
        // The position indexes the holder's list at the moment the page is built. A page keeps
        // that recommend until it is rebuilt.
        final Recommend recommend = recommends.getRecommendItems().get(position);
        imageLoader.displayImage(recommend.getBackgroud_image(),iv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Only out-of-memory failures are retried. The memory cache is cleared and the
				// load runs once more without a listener, so a second failure is not retried
				// again.
				if (FailType.OUT_OF_MEMORY ==failReason.getType()) {
					imageLoader.clearMemoryCache();
					imageLoader.displayImage(recommend.getBackgroud_image(),iv);
				}
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
       
        
        // Inserted at index 0 of the container. ViewPager lays pages out by position, not by child
        // order.
        container.addView(view, 0);
        // The click handler reads the recommend back from this tag rather than from a captured
        // variable.
        view.setTag(recommend);
        iv.setClickable(true);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Recommend recommend = (Recommend) view.getTag();
                String url = recommend.getUrl();

                Intent intent = new Intent();
                intent.setClass(ctx, BrowserActivity.class);
                intent.putExtra("url", url);
                ctx.startActivity(intent);
            }
        });
        System.gc();
        return view;
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so a data set change destroys and recreates all pages
        // instead of keeping stale ones.
        return PagerAdapter.POSITION_NONE;
    }


    public RecommendItems getRecommends() {
        return recommends;
    }

    /**
     * Only swaps the reference. Attached pages keep their old recommend until the pager is told
     * the data changed.
     */
    public void setRecommends(RecommendItems recommends) {
        this.recommends = recommends;
    }

    /**
     * @return the imageLoader
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * @param imageLoader the imageLoader to set
     */
    public void setImageLoader(ImageLoader imageLoader) {
        // A replacement loader is used for pages built later and for out-of-memory retries that
        // run after the swap.
        this.imageLoader = imageLoader;
    }
}
