/*
 * Shows a swipeable gallery of the image URIs passed in the "data" extra, opening at the index in
 * "data3". Each page is an ImageView loaded through Universal Image Loader, with a ProgressBar
 * added next to it in the pager container and linked to it by the view tag. The bar is shown while
 * the image loads and hidden on completion or failure. The placeholder drawable comes from the
 * name in "data2", or default_img when that is empty. Tapping an image closes the activity.
 */
package cn.com.melvono.hiayi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.ImageLoadOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**图片预览
 */
public class PreviewImageActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The list is handed to the adapter as is, and getCount calls size on it.
        ArrayList<String> imageList = getIntent().getStringArrayListExtra("data");
        SamplePagerAdapter adp = new SamplePagerAdapter(imageList);
        viewPager.setAdapter(adp);
        // The default is -1, and pos > 0 also excludes 0, so a missing index and index 0 both
        // leave the pager on its first page.
        int pos = getIntent().getIntExtra("data3", -1);
        if(pos > 0){
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public String analyticsName() {
        return getString(R.string.nav_preview);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Builds one ImageView page per URI and removes it, together with its progress bar, when the
     * pager drops the page.
     */
    private class SamplePagerAdapter extends PagerAdapter {
        private ArrayList<String> imageList;
        public SamplePagerAdapter(ArrayList<String> imageList) {
            super();
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The pager container gets two children per page: the image and a separate
            // ProgressBar. Storing the bar as the image's tag lets destroyItem find it later.
            ImageView imageView = new ImageView(container.getContext());
            final ProgressBar progressBar = new ProgressBar(PreviewImageActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(progressBar);
            imageView.setTag(progressBar);
            ImageLoader.getInstance().displayImage(imageList.get(position),
                    imageView, ImageLoadOptions.getOptions(getDefaultPicture()), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows the bar when loading starts; the complete and failed callbacks above
                    // hide it again.
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page ends the preview.
                    PreviewImageActivity.this.finish();
                }
            });
            // The ImageView itself is the page key, which isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the image first and then the bar read from its tag; the instanceof check
            // skips removal when no View was tagged.
            container.removeView((View) object);
            Object progressBar = ((View) object).getTag();
            if (progressBar instanceof View) {
                container.removeView((View) progressBar);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**Head back image view click
     * @param view Parameter <code>view</code> corresponding <code>View</code>
     */
    public void backActivity(View view) {
        finish();
    }

    private int getDefaultPicture() {
        // The name in "data2" is turned into a drawable id through CommonUtils.getImageIdByName; a
        // null or empty name falls back to default_img.
        String name = getIntent().getStringExtra("data2");
        if (!TextUtils.isEmpty(name)) {
            return CommonUtils.getImageIdByName(this, name);
        }else{
            return R.drawable.default_img;
        }
    }
}
