/*
 * Shows Credential records in item_credential rows with an image, a name wrapped in book-title
 * marks and a brief, and opens a preview when an image is tapped. getView binds the fields and
 * calls setOnClickListener, which captures the row position. On a tap, the listener collects the
 * image URL of every credential in mList and starts PreviewImageActivity at that position.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.PreviewImageActivity;
import cn.com.melvono.hiayi.vo.Credential;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CredentialAdapter extends ArrayAdapter<Credential> {

    /**
     * Holds the list passed to the constructor, so the preview sees whatever entries that list
     * holds at tap time, not at bind time.
     */
    private List<Credential> mList = new ArrayList<>();

    public CredentialAdapter(Context context, @LayoutRes int resource, @NonNull List<Credential> objects) {
        super(context, resource, objects);
        mList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_credential, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.credentialImageView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.briefTextView = (TextView) convertView.findViewById(R.id.briefTextView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Credential credential = getItem(position);
        if (credential != null) {
            // The image load is skipped for null or empty URLs, and the recycled image view is
            // cleared instead.
            if (!TextUtils.isEmpty(credential.getImageUrl())) {
                ImageLoader.getInstance().displayImage(credential.getImageUrl(), viewHolder.imageView);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
            }
            viewHolder.nameTextView.setText(showCredential(credential.getName()));
            viewHolder.briefTextView.setText(credential.getBrief());
            // The listener is set again on every bind, so a recycled row opens the preview at its
            // current position.
            setOnClickListener(viewHolder, position);
        }
        return convertView;
    }

    private void setOnClickListener(ViewHolder viewHolder, final int pos) {
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PreviewImageActivity.class);
                ArrayList<String> arrayList = new ArrayList<String>();
                // Every entry adds its URL, including null or empty ones, so the list keeps one
                // URL per credential and pos indexes the same entry as in mList.
                for (int i = 0; i < mList.size(); i++) {
                    arrayList.add(mList.get(i).getImageUrl());
                }
                // The preview receives the URL list under "data", the string "default_cre" under
                // "data2" and the start index under "data3". These keys must match what
                // PreviewImageActivity reads.
                intent.putStringArrayListExtra("data", arrayList);
                intent.putExtra("data2", "default_cre");
                intent.putExtra("data3", pos);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Wraps the name in 《 and 》, e.g. "Nursing" becomes 《Nursing》.
     */
    private String showCredential(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("《").append(name).append("》");
        return sb.toString();
    }

    public class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView briefTextView;
        TextView priceTextView;
        public CheckBox checkBox;
    }
}
