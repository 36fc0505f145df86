/*
 * Pages a ViewPager through a list of image URLs, one ImageView per page. The view built in
 * instantiateItem is itself the key the pager keeps, so isViewFromObject compares identity and
 * destroyItem removes that view.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;

import java.util.ArrayList;

/**
 * 商品banner适配器: one image page per URL.
 */
public class ImagePageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImageList;
    private XUtilsImagePresenter presenter = new XUtilsImagePresenter();

    public ImagePageAdapter(Context context, ArrayList<String> imageList) {
        mContext = context;
        mImageList = imageList;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager can be set up before the URLs are known.
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches each image to fill the page, without keeping its proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        presenter.onPresentImageWithDefault(imageView, mImageList.get(position), R.drawable.shop_loading_small);
        // The page must be added to the container here; the pager only keeps the returned key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
