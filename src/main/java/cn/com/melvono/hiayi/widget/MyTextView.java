package cn.com.melvono.hiayi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.com.melvono.hiayi.utils.CommonUtils;

/**
 * <P>
 * Title:MyTextView.java
 * </P>
 * <P>
 * Description:自定义TextView
 * </P>
 * 
 */
public class MyTextView extends TextView {
	private Paint mPaint = null;
	private String mCourseName = "";
	private String mCoursePrice = "";
	// 最大长度
	private int maxLen = 0;
	// 字符之间的间距
	private int mGap = 0;

	public MyTextView(Context context) {
		super(context);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.DEFAULT);
		setTextSize(16);
	}

	@Override
	public void setTextColor(int textcolor) {
		mPaint.setColor(textcolor);
	}

	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		float drawSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		mPaint.setTextSize(drawSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int y = 0;
		int len = mCourseName.length();
		if (len > 0) {
			mPaint.getFontMetrics();
			y = CommonUtils.dp2px(getContext(), 16);
			String str = null;
			int x = 0;
			float widths[] = new float[1];
			mPaint.getTextWidths(mCourseName.substring(0,1), widths);
			int charWidth = (int) Math.ceil(widths[0]);
			// 将名称均匀铺满maxLen个字符的宽度
			mGap = len > 1 ? (maxLen * charWidth-charWidth*len)/(len-1) : 0;
			for (int i = 0; i < len; i++) {
				str = mCourseName.substring(i, i + 1);
				canvas.drawText(str, x, y, mPaint);
				x = (mGap+charWidth) * (i + 1);
			}
			x -= mGap;
			canvas.drawText(mCoursePrice, x, y, mPaint);
		}
	}

	public void setText(String courseName, String coursePrice, int maxLen) {
		mCourseName = courseName;
		mCoursePrice = coursePrice;
		this.maxLen = maxLen;
	}
}
