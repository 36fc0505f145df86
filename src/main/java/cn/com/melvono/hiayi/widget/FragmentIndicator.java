/*
 * Builds, in code, a horizontal bottom bar of four equal-width tabs, each an icon stacked above a
 * label, and keeps one of them highlighted. init creates the tabs through createIndicator and tags
 * each tab view with its index 0 to 3, while the icon and label inside carry string tags so later
 * code can find them with findViewWithTag. A tap goes to the OnIndicateListener and then to
 * setIndicator, which uses mCurIndicator to restore the old tab's normal icon and colour before
 * giving the new tab its pressed look. Only the tab at index 2 also holds the un_read badge that
 * showUnReadIcon and hideUnReadIcon toggle.
 */
package cn.com.melvono.hiayi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

    /**
     * Icon tags by tab index; createIndicator sets them and setIndicator and setUnSelectStatus
     * look icons up by them, so each tag here must stay paired with its case in those switches.
     */
    private final static String TAG_ICON_0 = "icon_tag_0";
    private final static String TAG_ICON_1 = "icon_tag_1";
    private final static String TAG_ICON_2 = "icon_tag_2";
    private final static String TAG_ICON_3 = "icon_tag_3";

    /**
     * Label tags, paired with their tab index the same way as the icon tags.
     */
    private final static String TAG_TEXT_0 = "text_tag_0";
    private final static String TAG_TEXT_1 = "text_tag_1";
    private final static String TAG_TEXT_2 = "text_tag_2";
    private final static String TAG_TEXT_3 = "text_tag_3";


    /*底部导航按钮的总个数***/
    private final int WIDGET_COUNT = 4;
    /*默认被选中的底部导航按钮**/
    private int mDefaultIndicator = 0;

    /*当前被选中的导航按钮**/
    private int mCurIndicator;
    /*底部导航按钮数组**/
    private View[] mIndicators;

    /**
     * Notified by onClick; while it is null taps are ignored and the highlight does not move.
     */
    private OnIndicateListener mOnIndicateListener;
    /**
     * Label colours, 0x818181 written by setIndicator and 0x565656 by setUnSelectStatus; every
     * label starts in COLOR_UNSELECT.
     */
    private static final int COLOR_SELECT = Color.rgb(0x81, 0x81, 0x81);
    private static final int COLOR_UNSELECT = Color.rgb(0x56, 0x56, 0x56);

    /**
     * Badge view made by createIndicator when isAddUnReadIcon is true; it stays null until then,
     * which the show and hide methods check, and a second badged tab would replace this reference.
     */
    private ImageView mIvUnReadIcon;

    private FragmentIndicator(Context context) {
        super(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every new instance starts with tab 0 selected and builds its own views in init().
        mCurIndicator = mDefaultIndicator;
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.nav_bottom_bg);
        // Padding is in pixels, not dp: 5 left and right, 8 top and bottom.
        setPadding(5, 8, 5, 8);

        init();
    }

    /**
     * 设置导航高亮
     */
    public void setIndicator(int which) {
        // which should be 0 to 3.
        // Other values change no view but are still stored as current, and the next call then
        // indexes mIndicators out of range.
        mIndicators[mCurIndicator].setBackgroundColor(Color.alpha(0));
        // Both this call and the background reset before it act on the tab mCurIndicator still
        // names, so they must run before that field is updated below. Example: with tab 2 current,
        // setIndicator(0) gives tab 2 bottom_normal_message and COLOR_UNSELECT, then tab 0
        // bottom_press_order and COLOR_SELECT, then stores 0.
        setUnSelectStatus();

        switch (which) {
            case 0:
                ((ImageView) mIndicators[which]
                        .findViewWithTag(TAG_ICON_0)).setImageResource(R.drawable.bottom_press_order);
                TextView currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
                currText.setTextColor(COLOR_SELECT);
                break;
            case 1:
                ((ImageView) mIndicators[which]
                        .findViewWithTag(TAG_ICON_1)).setImageResource(R.drawable.bottom_press_ambassador);
                currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
                currText.setTextColor(COLOR_SELECT);
                break;
            case 2:
                ((ImageView) mIndicators[which]
                        .findViewWithTag(TAG_ICON_2)).setImageResource(R.drawable.bottom_press_message);
                currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
                currText.setTextColor(COLOR_SELECT);
                break;
            case 3:
                ((ImageView) mIndicators[which]
                        .findViewWithTag(TAG_ICON_3)).setImageResource(R.drawable.bottom_press_profile);
                currText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_3);
                currText.setTextColor(COLOR_SELECT);
                break;
            default:
        }
        mCurIndicator = which;
    }

    /**
     * Reverts only the tab named by mCurIndicator and leaves that field unchanged, so calling it
     * alone shows no tab highlighted while mCurIndicator still names the old one.
     */
    public void setUnSelectStatus() {
        switch (mCurIndicator) {
            case 0:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_0)).setImageResource(R.drawable.bottom_normal_order);
                TextView prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_0);
                prevText.setTextColor(COLOR_UNSELECT);
                break;
            case 1:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_1)).setImageResource(R.drawable.bottom_normal_ambassador);
                prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1);
                prevText.setTextColor(COLOR_UNSELECT);
                break;
            case 2:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_2)).setImageResource(R.drawable.bottom_normal_message);
                prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_2);
                prevText.setTextColor(COLOR_UNSELECT);
                break;
            case 3:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_3)).setImageResource(R.drawable.bottom_normal_profile);
                prevText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_3);
                prevText.setTextColor(COLOR_UNSELECT);
                break;
            default:
        }
    }

    private View createIndicator(@DrawableRes int iconResID, @StringRes int stringResID,
                                 @ColorInt int stringColor, String iconTag, String textTag, boolean isAddUnReadIcon) {

        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 on every tab splits the bar's width evenly among the four; the margins are 10
        // pixels above and below.
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(0, 10, 0, 10);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER_HORIZONTAL);


        if (isAddUnReadIcon) {
            RelativeLayout relativeLayoutView = new RelativeLayout(getContext());
            relativeLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            // Fixed ids let the relative layout rules name these views; the icon's id 10031 is the
            // anchor for the badge's ALIGN_RIGHT rule.
            int id = 10030;
            relativeLayoutView.setId(id);
            view.addView(relativeLayoutView);

            ImageView iconView = new ImageView(getContext());
            iconView.setTag(iconTag);
            int iconId = 10031;
            iconView.setId(iconId);
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL, id);
            iconView.setLayoutParams(iconLp);
            iconView.setImageResource(iconResID);
            relativeLayoutView.addView(iconView);

            mIvUnReadIcon = new ImageView(getContext());
            RelativeLayout.LayoutParams unReadIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            unReadIconLp.addRule(RelativeLayout.ALIGN_RIGHT, iconId);
            // A negative right margin of 7dp, converted to pixels by CommonUtils.dp2px, pushes the
            // badge's right edge 7dp past the icon's right edge so it overlaps the icon's
            // top-right corner.
            unReadIconLp.rightMargin = - CommonUtils.dp2px(getContext(), 7);
            mIvUnReadIcon.setLayoutParams(unReadIconLp);
            mIvUnReadIcon.setImageResource(R.drawable.un_read);
            // INVISIBLE rather than GONE keeps the badge's space reserved, so showing it later
            // does not change the layout's size.
            mIvUnReadIcon.setVisibility(View.INVISIBLE);
            relativeLayoutView.addView(mIvUnReadIcon);
        } else {

            ImageView iconView = new ImageView(getContext());
            iconView.setTag(iconTag);
            iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            iconView.setImageResource(iconResID);
            view.addView(iconView);
        }

        TextView textView = new TextView(getContext());
        textView.setTag(textTag);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        textView.setTextColor(stringColor);
        // Label size is given in sp, so it scales with the user's font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(stringResID);
        view.addView(textView);
        return view;
    }

    public void showUnReadIcon() {
        if (mIvUnReadIcon != null) {
            mIvUnReadIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideUnReadIcon() {
        if (mIvUnReadIcon != null) {
            mIvUnReadIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        mIndicators = new View[WIDGET_COUNT];
        // Tab 0 starts with its pressed icon to match the initial mCurIndicator of 0, while its
        // label starts in COLOR_UNSELECT like the others.
        mIndicators[0] = createIndicator(R.drawable.bottom_press_order,R.string.bottom_order,
                COLOR_UNSELECT, TAG_ICON_0, TAG_TEXT_0, false);
        // This Integer tag is the index onClick reads back to know which tab was tapped.
        mIndicators[0].setTag(0);
        mIndicators[0].setOnClickListener(this);
        addView(mIndicators[0]);

        mIndicators[1] = createIndicator(R.drawable.bottom_normal_ambassador, R.string.bottom_ambassador,
                COLOR_UNSELECT, TAG_ICON_1, TAG_TEXT_1, false);
        mIndicators[1].setTag(1);
        mIndicators[1].setOnClickListener(this);
        addView(mIndicators[1]);

        // Only this tab passes true for isAddUnReadIcon, so it alone carries the unread badge.
        mIndicators[2] = createIndicator(R.drawable.bottom_normal_message, R.string.bottom_message,
                COLOR_UNSELECT, TAG_ICON_2, TAG_TEXT_2, true);
        mIndicators[2].setTag(2);
        mIndicators[2].setOnClickListener(this);
        addView(mIndicators[2]);

        mIndicators[3] = createIndicator(R.drawable.bottom_normal_profile, R.string.bottom_profile,
                COLOR_UNSELECT, TAG_ICON_3, TAG_TEXT_3, false);
        mIndicators[3].setTag(3);
        mIndicators[3].setOnClickListener(this);
        addView(mIndicators[3]);
    }

    public void setOnIndicateListener(OnIndicateListener mOnIndicateListener) {
        this.mOnIndicateListener = mOnIndicateListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnIndicateListener != null) {
            // Reads back the Integer index that init stored on each tab view.
            int tag = (int) v.getTag();
            switch (tag){
                case 0:
                    // The listener is told before setIndicator moves the highlight, so during
                    // onIndicate mCurIndicator still names the previous tab.
                    mOnIndicateListener.onIndicate(v, 0);
                    setIndicator(0);
                    break;
                case 1:
                    mOnIndicateListener.onIndicate(v, 1);
                    setIndicator(1);
                    break;
                case 2:
                    mOnIndicateListener.onIndicate(v, 2);
                    setIndicator(2);
                    break;
                case 3:
                    mOnIndicateListener.onIndicate(v, 3);
                    setIndicator(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the tapped tab view and its index, 0 to 3.
     */
    public interface OnIndicateListener {
        void onIndicate(View v, int which);
    }
}
