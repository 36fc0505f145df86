package cn.com.melvono.hiayi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SlashLine extends View {

	private Paint paint;
	private int width,height;

	public SlashLine(Context context, int w, int h) {
		super(context);
		width = w;
		height = h;
		paint = new Paint();
	}

	public SlashLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	public SlashLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);

		int w = width != 0 ? width : getWidth();
		int h = height != 0 ? height : getHeight();
		canvas.drawLine(0, h/2, w, h/2, paint);
	}

}
