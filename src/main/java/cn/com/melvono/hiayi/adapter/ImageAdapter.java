/*
 * Fills a list with one image per URL. Each image is as wide as the list and tall enough to keep
 * its proportions. XUtilsImagePresenter loads each image, showing the small loading drawable until
 * it arrives.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;

import java.util.List;

/**
 * 商品描述图片列表: one full-width image per URL.
 */
public class ImageAdapter extends ArrayAdapter<String> {

    /**
     * One presenter serves every row of this adapter.
     */
    private XUtilsImagePresenter presenter = new XUtilsImagePresenter();

    public ImageAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // Full width with wrapped height. Together with adjustViewBounds on the next line, the
            // height follows the image's aspect ratio.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
        }
        // Called for reused views too, so a recycled row switches to this position's URL.
        presenter.onPresentImageWithDefault(imageView, getItem(position), R.drawable.shop_loading_small);
        return imageView;
    }
}
