/*
 * Renders each Order as one shop-order row and reuses row views through a holder that caches the
 * child views found on first inflation. getView inflates item_shop_order only when no recycled
 * view is passed in, then rebinds every field from the Order at that position, so a reused row
 * keeps nothing from the order it showed before. One image presenter serves all rows of the
 * adapter.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;
import cn.com.melvono.hiayi.vo.Order;

import java.util.List;

public class ShopOrderAdapter extends ArrayAdapter<Order> {
    /**
     * Created once per adapter and used by every row to load the goods image.
     */
    private XUtilsImagePresenter xUtilsImagePresenter = new XUtilsImagePresenter();
    public ShopOrderAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so the row is inflated with attachToRoot
        // false and the list attaches it itself. Each child is looked up once and the holder is
        // kept on the view's tag, where the else branch finds it again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_order, parent, false);
            holder.orderNo = (TextView) convertView.findViewById(R.id.orderNoTextView);
            holder.orderTime = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.shopImageView = (ImageView) convertView.findViewById(R.id.shopImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.flagTextView = (TextView) convertView.findViewById(R.id.flagTextView);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.priceTextView);
            holder.count = (TextView) convertView.findViewById(R.id.countTextView);
            holder.countBrief = (TextView) convertView.findViewById(R.id.titlePayedTextView);
            holder.total = (TextView) convertView.findViewById(R.id.totalTextView);
            holder.address = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.discountImageView = (ImageView) convertView.findViewById(R.id.discountImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = getItem(position);
        holder.orderNo.setText(StringUtils.setContentSpannableQuotationString(getContext().getString(R.string.lakala_order_pay_no), order.getOrderNo()));
        holder.orderTime.setText(CommonUtils.formatTimeString(order.getPayOrderTimeMillions()));
        // Only the first goods image is shown. When the list is null or empty the drawable is
        // cleared, because a reused row would otherwise still show the previous order's picture.
        if (order.getGoodImage() != null && order.getGoodImage().size() > 0) {
            xUtilsImagePresenter.onPresentImage(holder.shopImageView, order.getGoodImage().get(0), 90);
        } else {
            holder.shopImageView.setImageDrawable(null);
        }
        holder.nameTextView.setText(order.getOrderName());
        // The flag shows only when getIsShowLowPrice is -1. INVISIBLE rather than GONE keeps its
        // space, so the row layout does not shift between orders.
        holder.flagTextView.setVisibility(order.getIsShowLowPrice() == -1 ? View.VISIBLE : View.INVISIBLE);
        holder.unitPrice.setText(StringUtils.showMoneyTagTwoDecimal(order.getPrice()));
        holder.count.setText("X"+order.getCount());
        holder.countBrief.setText(String.format(getContext().getString(R.string.employer_order_count_brief), order.getCount()));
        holder.total.setText(StringUtils.showMoneyTagTwoDecimal(order.getTotal()));
        holder.address.setText(getContext().getString(R.string.title_receive_address) + order.getAddress());
        // Unlike the flag above, GONE removes the discount image from the layout for every pay
        // state other than 1.
        int discountVisibility = order.getPayState() == 1 ? View.VISIBLE : View.GONE;
        holder.discountImageView.setVisibility(discountVisibility);
        return convertView;
    }
    private class ViewHolder {
        TextView orderNo;
        TextView orderTime;
        ImageView shopImageView;
        TextView nameTextView;
        TextView flagTextView;
        TextView unitPrice;
        TextView count;
        TextView countBrief;
        TextView total;
        TextView address;
        ImageView discountImageView;
    }
}
