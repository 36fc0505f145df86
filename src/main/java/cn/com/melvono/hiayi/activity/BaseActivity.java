/*
 * Common base for the app's screens, and also the XUtils3Callback that subclasses pass as this to
 * HTTP requests. It registers each activity with MyApplication on create and removes it on
 * destroy, and reports page start and end to StatService under a name made from the user type and
 * the subclass's analyticsName. It stores the login flag in shared preferences and provides hint
 * dialogs and a single tracked loading dialog that subclasses show and dismiss around requests.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.baidu.mobstat.StatService;

public abstract class BaseActivity extends FragmentActivity implements XUtils3Callback {

    protected boolean isCacheData;
    /**
     * Holds the most recently created loading dialog; each showLoadingDialog replaces it, so
     * dismissDialog only affects the latest one.
     */
    private SweetAlertDialog pDialog;

    /**
     * get the analytics statics name
     * @return the statics name
     */
    public abstract String analyticsName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * initialize the view
     */
    public abstract void initView();

    /**
     * User type 0 gets the nanny title; any other value gets the employer title.
     */
    private String getUserTypeStr() {
        String title = getString(R.string.analytics_title_employer);
        if (MyApplication.getInstance().getUserType() == 0) {
            title = getString(R.string.analytics_title_nanny);
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the user type title, an ideographic space and analyticsName. onPause
        // builds the same name for onPageEnd, so the two calls pair up as long as the user type
        // does not change in between.
        StatService.onPageStart(this, getUserTypeStr() + "\u3000" + analyticsName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getUserTypeStr() + "\u3000" + analyticsName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * change the login state value
     *
     * @param bol login state
     */
    public void changeLoginState(boolean bol) {
        // The "login_state" key is shared with getLoginState.
        SharePreferenceHelper.getInstance(this)
                .saveBooleanPreferData("login_state", bol);
    }

    /**
     * get the login state
     * @return      login state
     */
    public boolean getLoginState() {
        return SharePreferenceHelper.getInstance(this)
                .getBooleanPreferData("login_state");
    }

    /**
     * show the sweet dialog
     *
     * @param context the context
     * @param text    the text content
     */
    public void showSweetDialog(Context context, final String text) {
        // Posts to the UI thread, so it may be called from network callbacks. Nothing is shown
        // once the activity is finishing; the confirm button just dismisses the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new SweetAlertDialog(BaseActivity.this,
                            0)
                            .setTitleText(getString(R.string.hint))
                            .setContentText(text)
                            .setConfirmText(getString(R.string.confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * show the sweet dialog
     *
     * @param context             the context object
     * @param text                the text content
     * @param confirmClickListener the confirm button click listener object
     */
    public void showSweetDialog(Context context, final String text,
                                final SweetAlertDialog.OnSweetClickListener confirmClickListener) {
        // Unlike the other overload, confirm runs the caller's listener, which must dismiss the
        // dialog itself if needed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new SweetAlertDialog(BaseActivity.this)
                            .setTitleText(getString(R.string.hint))
                            .setContentText(text)
                            .setConfirmText(getString(R.string.confirm))
                            .setConfirmClickListener(confirmClickListener)
                            .show();
                }
            }
        });
    }

    public void showLoadingDialog(String hint, boolean isCancelable) {
        // A new dialog is built on every call, so the isShowing check below is on the fresh
        // instance.
        pDialog = new SweetAlertDialog(this, 5);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(hint);
        pDialog.setTitleTextStyle(true);
        pDialog.setCancelable(isCancelable);
        if (!isFinishing() && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * show loading dialog
     *
     * @param hint the hint title of the dialog
     */
    public void showLoadingDialog(String hint) {
        // This shorter form leaves the dialog cancelable.
        showLoadingDialog(hint, true);
    }

    /*
     * dismiss the loading dialog
     */
    public void dismissDialog() {
        // Does nothing before the first showLoadingDialog, so onFinished handlers can call it
        // unconditionally.
        if (pDialog != null) {
            pDialog.dismissWithAnimation();
        }
    }
}
