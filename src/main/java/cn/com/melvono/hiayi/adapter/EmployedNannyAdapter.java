/*
 * Fills each row of a list of hired nannies from a UserInfo item. The first time a row slot is
 * built, its layout is inflated and the child views are looked up once and cached in a ViewHolder
 * stored as the view's tag; recycled rows reuse that holder. Each bind loads the avatar through
 * ImageLoader and sets the name with a sex icon, age, region, salary, rating and occupation. It
 * also wires the row's button to open EmployerConfirmActivity for that item's order.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerConfirmActivity;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The resource id given to the constructor goes only to the superclass; getView inflates its own
 * row layout.
 */
public class EmployedNannyAdapter extends ArrayAdapter<UserInfo> {

    public EmployedNannyAdapter(Context context, int resource,
                                List<UserInfo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it and cache the child lookups in the tag. A
        // non-null one is a row this adapter built earlier, so its tag already holds a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_employed_nanny, parent, false);
            holder = new ViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatarImageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.ageText = (TextView) convertView.findViewById(R.id.ageTextView);
            holder.occupationText = (TextView) convertView.findViewById(R.id.occupationTextView);
            holder.addressText = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.salaryText = (TextView) convertView.findViewById(R.id.salaryTextView);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.buttonText = (TextView) convertView.findViewById(R.id.buttonTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the item is null the row is returned as it was, with no fields rebound.
        final UserInfo item = getItem(position);
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarImage);
            holder.nameText.setText(item.getName());

            // A sex value of 1 picks R.drawable.male; any other value, including 0, picks
            // R.drawable.famale.
            int resId = item.getSex() == 1 ? R.drawable.male : R.drawable.famale;
            Drawable drawable = CommonUtils.getDrawable(getContext(), resId);
            // The icon goes to the right of the name. The padding of 7 is in pixels, since
            // setCompoundDrawablePadding takes pixels.
            holder.nameText.setCompoundDrawables(null, null, drawable, null);
            holder.nameText.setCompoundDrawablePadding(7);

            // R.string.age is used as a format pattern with the age as its argument.
            holder.ageText.setText(String.format(getContext().getResources().getString(R.string.age), item.getAge()));
            // Province and city are joined with a slash, so "广东" and "深圳" give "地区：广东/深圳".
            holder.addressText.setText("地区：" + item.getProvince() + "/" + item.getCity());
            holder.salaryText.setText("￥" + item.getSalary());
            holder.ratingBar.setRating(item.getRating());
            holder.occupationText.setText("职业：" + item.getOccupation());

            // A new listener is set on every bind, so a recycled row opens the order of the item
            // it now shows; the final item is captured by the closure.
            holder.buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getContext(), EmployerConfirmActivity.class);
                    // The order number is passed under "data" and the boolean true under "data2".
                    intent.putExtra("data",item.getOrderNo());
                    intent.putExtra("data2",true);
                    getContext().startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so binding a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView ageText;
        ImageView avatarImage;
        TextView nameText;
        TextView occupationText;
        TextView addressText;
        TextView salaryText;
        RatingBar ratingBar;
        TextView buttonText;
    }
}
