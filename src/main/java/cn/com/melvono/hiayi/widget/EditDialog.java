/*
 * Shows a titled dialog with one text field and a confirm button; confirm hands the field's
 * current text to the registered OnSweetClickListener, or simply dismisses when none is set. Text
 * passed to setContentText is kept in merryCode so onCreate can apply it if the view did not exist
 * yet, and non-empty text also locks the field. Setters return this so calls can be chained before
 * show().
 */
package cn.com.melvono.hiayi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hiayi.sweetdialog.R;

/**
 * 自定义编辑器
 */
public class EditDialog extends Dialog {

    private Context mContext;
    private TextView mTitleTextView;
    private EditText mContentEditText;
    private OnSweetClickListener mConfirmClickListener;
    private Button confirmButton;
    private OnSweetClickListener mCancelClickListener;

    private String merryCode;

    private int userType = 0;

    public EditDialog setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public EditDialog(Context context){
        this(context, R.style.alert_dialog);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.melvono.hiayi.R.layout.dialog_edit);

        mTitleTextView = (TextView) findViewById(cn.com.melvono.hiayi.R.id.title_text);
        mContentEditText = (EditText) findViewById(cn.com.melvono.hiayi.R.id.content_text);
        mTitleTextView.setText(mTitleTextView.getResources().getString(cn.com.melvono.hiayi.R.string.dialog_merry_code_hint));
        confirmButton = (Button) findViewById(cn.com.melvono.hiayi.R.id.confirm_button);
        // Replays text set before the view existed; those earlier calls only stored it because
        // mContentEditText was still null.
        setContentText(merryCode);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set the dialog stays open, so the listener must dismiss it
                // itself.
                if (mConfirmClickListener != null) {
                    String content = String.valueOf(mContentEditText.getText());
                    mConfirmClickListener.onClick(EditDialog.this, content);
                } else {
                    dismiss();
                }
            }
        });
    }

    public EditDialog setCancelClickListener(OnSweetClickListener listener) {
        this.mCancelClickListener = listener;
        return this;
    }

    public EditDialog setConfirmClickListener(OnSweetClickListener listener) {
        this.mConfirmClickListener = listener;
        return this;
    }



    public EditDialog setContentText(String text) {
        this.merryCode = text;
        // Null or empty text is stored but changes nothing on screen, so a field already filled
        // and disabled keeps its text; for example setContentText("AB") then setContentText("")
        // leaves AB shown.
        if (mContentEditText != null && !TextUtils.isEmpty(text)) {
            mContentEditText.setText(text);
            mContentEditText.setEnabled(false);
        }
        return this;
    }


    public interface OnSweetClickListener {
        public void onClick(EditDialog sweetAlertDialog, String merryCode);
    }

}
