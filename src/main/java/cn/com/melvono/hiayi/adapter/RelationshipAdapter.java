/*
 * Lists contact relationships behind a leading "add" row. Row 0 is the add row and row n shows
 * data item n-1, so getCount is one more than the data size. Each relationship row has a relation
 * label, a name field and a phone field. Typing writes straight into the Relationship object and,
 * when the context is EditBProfileActivity, marks that activity as modified. Tapping the label
 * posts an EventBus Result with code 1, the data index and the item. Rows are inflated fresh on
 * every call, and convertView is ignored.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EditBProfileActivity;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Relationship;
import cn.com.melvono.hiayi.vo.Result;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RelationshipAdapter extends ArrayAdapter<Relationship> {
    /**
     * View type ids. They must stay within 0 to getViewTypeCount() - 1, which is 0 and 1 here.
     */
    private final int add_item = 0;
    private final int profile_item = 1;
    private Resources resources;
    /**
     * Null when the adapter is built with any other context; every use checks for that first.
     */
    private EditBProfileActivity mActivity;

    public RelationshipAdapter(Context context, int resource, List<Relationship> objects) {
        super(context, resource, objects);
        this.resources = context.getResources();

        //判断上下文属于哪个类型的Activity
        if (context instanceof EditBProfileActivity) {
            mActivity = (EditBProfileActivity) context;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Adds one row for the "add" entry, so 3 relationships give 4 rows and an empty list still
        // shows the add row.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? add_item : profile_item;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Each call inflates a new view, so each EditText gets exactly one pair of watchers.
        // Reusing convertView would stack new watchers on an EditText that already writes into
        // another item.
        ViewHolder viewHolder = new ViewHolder();
        View view = createLayoutView(type, parent);
        if (type == add_item) {
            viewHolder.addItem = (TextView) view.findViewById(R.id.addTextView);
        } else {
            viewHolder.relationshipTextView = (TextView) view.findViewById(R.id.relationshipTextView);
            viewHolder.name = (EditText) view.findViewById(R.id.nameEditText);
            viewHolder.phone = (EditText) view.findViewById(R.id.phoneEditText);
            // Only relationship rows get the tag; nothing in this class reads it back.
            view.setTag(viewHolder);
        }
        if (type == profile_item) {
            // Row-to-data mapping: row 1 shows item 0, row 2 shows item 1, and so on.
            final Relationship item = getItem(position - 1);
            // An empty name or phone is left unset, so the field shows its layout hint.
            if (!TextUtils.isEmpty(item.getName())) {
                viewHolder.name.setText(item.getName());
            }
            if (!TextUtils.isEmpty(item.getPhone())) {
                viewHolder.phone.setText(item.getPhone());
            }
            if (TextUtils.isEmpty(item.getRelation())) {
                // With no relation chosen, a hint label with an arrow icon is shown instead.
                viewHolder.relationshipTextView.setText(setDefaultRelationship(position - 1));
            } else {
                viewHolder.relationshipTextView.setText(setSelectRelationship(item.getRelation()));
            }

            viewHolder.relationshipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the data index, not the row index, so the receiver can index the list
                    // directly.
                    selectShowRelationDialog(position - 1, item);
                }
            });

            // The watchers are added after the initial setText calls, so filling the fields does
            // not mark the activity as modified.
            viewHolder.name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text is stored too, so clearing the field clears the stored
                    // name.
                    if (s != null) {
                        // Writes into the same object the adapter's list holds, so the edit is
                        // visible to whoever owns that list.
                        item.setName(s.toString());
                        if (mActivity != null) {
                            mActivity.changeModifiedState(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            viewHolder.phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text is stored too, so clearing the field clears the stored
                    // phone.
                    if (s != null) {
                        item.setPhone(s.toString());
                        if (mActivity != null) {
                            mActivity.changeModifiedState(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
        return view;
    }

    private void selectShowRelationDialog(int position, Relationship relationship) {
        // Code 1 marks a relation-select request; arg1 carries the data index and object carries
        // the item being edited.
        Result result = new Result();
        result.setCode(1);
        result.setArg1(position);
        result.setObject(relationship);
        EventBus.getDefault().post(result);
    }

    private View createLayoutView(int type, ViewGroup parent) {
        // The add row uses item_add_data; every other row uses item_input.
        return type == add_item ? LayoutInflater.from(getContext()).inflate(R.layout.item_add_data, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.item_input, parent, false);
    }

    private SpannableStringBuilder setDefaultRelationship(int position) {
        String relation;
        // All three branches load the same hint string, so the position does not change the
        // result.
        if (position == 0) {
            relation = resources.getString(R.string.hint_relation);
        } else if (position == 1) {
            relation = resources.getString(R.string.hint_relation);
        } else {
            relation = resources.getString(R.string.hint_relation);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(relation);
        Drawable drawable = CommonUtils.getDrawable(getContext(), R.drawable.arrow_down);
        // ImageSpan draws the drawable within its bounds, so the bounds are set to the minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan1 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers characters from index 2 up to length-3, exclusive. A 7-character hint
        // puts the arrow over indices 2 and 3. The hint must be at least 5 characters long, or the
        // end falls before the start.
        sb.setSpan(imageSpan1, 2, relation.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private SpannableStringBuilder setSelectRelationship(String relation) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Appends four spaces and a full-width colon. For a 2-character relation the text is 7
        // long, and the span over [5, 6) replaces the last space with the arrow while the colon
        // stays visible.
        sb.append(relation).append("    ：");
        Drawable drawable = CommonUtils.getDrawable(getContext(), R.drawable.arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan1 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        sb.setSpan(imageSpan1, sb.length() - 2, sb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Add rows fill only addItem, and relationship rows fill only the other three fields.
     */
    private class ViewHolder {
        TextView addItem;
        TextView relationshipTextView;
        EditText name;
        EditText phone;
    }

}
