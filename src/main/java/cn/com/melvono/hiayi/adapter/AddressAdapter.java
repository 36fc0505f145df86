/*
 * Shows one saved address per row, reusing row views through a ViewHolder. The edit and delete
 * buttons do not act on the list themselves. Each posts an android.os.Message on the default
 * EventBus, carrying the action, the position and the address, for a subscriber to handle.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.vo.Address;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 收货地址列表. Edit and delete post a Message (arg1 1 = edit, 2 = delete; obj = the address,
 * arg2 = its position) that AddressActivity handles.
 */
public class AddressAdapter extends ArrayAdapter<Address> {

    public AddressAdapter(Context context, int resource, List<Address> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once, then kept in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_address, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.phone = (TextView) convertView.findViewById(R.id.phoneTextView);
            holder.address = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.edit = convertView.findViewById(R.id.editTextView);
            holder.delete = convertView.findViewById(R.id.deleteTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Address address = getItem(position);
        holder.name.setText(address.getName());
        holder.phone.setText(address.getPhone());
        // The parts are joined with no separator: province "A", city "B", county "C" and street
        // "D" show as "ABCD".
        holder.address.setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
        // Listeners are set again on every call because rows are reused. Without that, a recycled
        // row would report the address and position it showed before.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMessage(1, position, address);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMessage(2, position, address);
            }
        });
        return convertView;
    }

    private void postMessage(int what, int position, Address address) {
        // A new Message for each click, since it travels through EventBus and never enters a
        // Handler queue.
        Message message = new Message();
        message.arg1 = what;
        message.arg2 = position;
        message.obj = address;
        EventBus.getDefault().post(message);
    }

    private class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        View edit;
        View delete;
    }
}
