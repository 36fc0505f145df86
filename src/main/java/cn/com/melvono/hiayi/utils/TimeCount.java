/*
 * Counts down on a TextView, keeping it disabled with the remaining seconds shown on each tick,
 * then re-enables it with "重新获取" at the end. setWidget must precede start, because onTick does not
 * check for null.
 */
package cn.com.melvono.hiayi.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
    private TextView mTextView;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
    }

    public void setWidget(TextView textView) {
        this.mTextView = textView;
    }

    public void onFinish() {// 计时完毕时触发
        if (mTextView != null) {
            mTextView.setText("重新获取");
            mTextView.setClickable(true);
            mTextView.setEnabled(true);
        }

    }

    public void onTick(long millisUntilFinished) {// 计时过程
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        // Seconds are truncated, so 59800 ms shows 59.
        mTextView.setText(hintCodeTime(millisUntilFinished / 1000));
    }

    private String hintCodeTime(long timeStamp) {
        StringBuilder builder = new StringBuilder();
        builder.append("剩余").append("(");
        builder.append(timeStamp).append("秒").append(")");
        return builder.toString();
    }
}
