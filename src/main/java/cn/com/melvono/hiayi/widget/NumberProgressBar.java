/*
 * Draws a progress line in three parts: the reached line, the rounded-down percentage text, then
 * the unreached line in a second color out to the right edge of the content area. setProgress and
 * setMax only store a value and invalidate. All the geometry is worked out in onDraw from the
 * current size, padding and text width.
 */
package cn.com.melvono.hiayi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal bar with the percentage written at the end of the reached part. */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    /** May be called before setMax; the drawn share is capped at 100%. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 1 of max 3 gives 0.333, drawn as 33%. 150 of 100 is clamped to 1 (100%), and a
        // max of 0 or below gives 0 instead of dividing by zero.
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;
        String text = (int) (ratio * 100) + "%";
        float textWidth = paint.measureText(text);
        float gap = 4 * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float left = getPaddingLeft();
        float reachedEnd = left + width * ratio;
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.rgb(0x3F, 0x9F, 0xE8));
        if (ratio > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
        }
        canvas.drawText(text, reachedEnd + gap, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        // Ends at getWidth() minus the right padding; at ratio 1 the start equals the end, so this
        // line has no length.
        canvas.drawLine(reachedEnd + textWidth + 2 * gap, centerY, left + width + textWidth + 2 * gap, centerY, paint);
    }
}
