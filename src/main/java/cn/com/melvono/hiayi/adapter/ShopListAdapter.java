/*
 * Renders shop rows. Each row has the first image URL loaded through a shared presenter with a
 * placeholder, the name, the price with a yuan prefix, and a struck-through original price shown
 * only when one exists. Rows are recycled through a holder kept on the view tag, so every visible
 * field is set again on each bind.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;
import cn.com.melvono.hiayi.vo.Shop;

import java.util.List;

public class ShopListAdapter extends ArrayAdapter<Shop> {

    /**
     * One presenter per adapter, shared by every row this adapter binds.
     */
    private XUtilsImagePresenter presenter = new XUtilsImagePresenter();

    public ShopListAdapter(Context context, int resource, List<Shop> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_list, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.price = (TextView) convertView.findViewById(R.id.priceTextView);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.originalPriceTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Shop shop = getItem(position);
        // Only the first URL is used. When the list is null or empty, no load is started and the
        // ImageView shows the placeholder.
        if (shop.getImageUrl() != null && shop.getImageUrl().size() > 0) {
            // The placeholder drawable is passed along so the presenter can show it while the
            // image is missing.
            presenter.onPresentImageWithDefault(holder.imageView, shop.getImageUrl().get(0), R.drawable.shop_loading_small);
        } else {
            holder.imageView.setImageResource(R.drawable.shop_loading_small);
        }
        holder.name.setText(shop.getName());
        // The price is first formatted to two decimals and then prefixed with the yuan symbol; the
        // helper returns a plain String with no spans.
        holder.price.setText(setPriceSpannableStringBuilder(StringUtils.getTwoDecimal(shop.getPrice())));

        // A null or empty original price hides the view. The else branch makes it visible again,
        // because a recycled row may have hidden it.
        if (TextUtils.isEmpty(shop.getOriginalPrice())) {
            holder.originalPrice.setVisibility(View.GONE);
        } else {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(showOriginalPrice(StringUtils.getTwoDecimal(shop.getOriginalPrice())));

        }

        return convertView;
    }

    private SpannableStringBuilder showOriginalPrice(String price) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getContext().getString(R.string.yuan_tag)).append(price);
        // The strikethrough spans the whole text, from 0 to length, covering both the yuan symbol
        // and the digits.
        sb.setSpan(new StrikethroughSpan(), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 设置带人民币符号的价格
     */
    private String setPriceSpannableStringBuilder(String price){
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.yuan_tag)).append(price);
        return sb.toString();
    }

    /**
     * Caches the four row views so that findViewById runs only on inflation.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView price;
        TextView originalPrice;
    }
}
