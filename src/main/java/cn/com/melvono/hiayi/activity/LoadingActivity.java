/*
 * Runs the startup screen: it sets the user type to 1, starts LocationService, registers on
 * EventBus, turns on Baidu statistics debugging when AppConfig.DEBUG_ENABLE is set, and then posts
 * a SystemUpdate request with this activity as the callback. A reply with Status 1 reads
 * Content.Status: 1 offers an optional update, 2 forces one, anything else moves on. Moving on
 * waits one second on a Timer, then opens GuideActivity or EmployerNewMainActivity by the
 * "first_load" preference. Network errors and other statuses also move on, so startup never stalls
 * on the check. Confirming an update opens DownloadDialog; a Result with code 6 during a forced
 * update finishes this screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.LocationService;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.widget.DownloadDialog;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.baidu.mobstat.StatService;
import com.hiayi.dialog.common.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Loading
 */
public class LoadingActivity extends BaseActivity {
    private Timer timer;
    private SweetAlertDialog updateDialog;
    private DownloadDialog downloadDialog;

    /**
     * 0 until the update reply arrives, then 1 for optional or 2 for forced; downloadResult reads
     * it to decide whether to finish.
     */
    private int updateType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        MyApplication.getInstance().setUserType(1);

        initView();
        startLocationService();
        EventBus.getDefault().register(this);

        //百度统计
        if (AppConfig.DEBUG_ENABLE) {
            StatService.setDebugOn(true);
            StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
            StatService.setAppChannel(this, "test", true);
        }

        setHttpXUtilsData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending one-second navigation from firing after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        dismissUpdateDialog();
        dismissDownloadDialog();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_loading);
    }

    @Override
    public void initView() {

    }

    /**开启定位服务*/
    private void startLocationService() {
        Intent intent = new Intent(LoadingActivity.this, LocationService.class);
        startService(intent);
    }

    /**进入雇主雇员切换页面*/
    private void intentGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**直接进入雇主页面*/
    private void intentUserEntrance() {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, EmployerNewMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showUpdateDialog(String confirm, String cancel, String content,
                                  final String downUrl, final int status) {
        updateDialog = new SweetAlertDialog(this);
        updateDialog.setTitleText(getString(R.string.update_version));
        updateDialog.setContentText(content);
        updateDialog.setConfirmText(confirm);
        // Not cancelable, so the dialog can only be left through its buttons.
        updateDialog.setCancelable(false);
        updateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                startDownLoadNewApp(downUrl);
            }
        });

        // The forced update passes null here, which leaves only the confirm button and no way to
        // skip the download.
        if (!TextUtils.isEmpty(cancel)) {
            updateDialog.setCancelText(cancel);
            updateDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Declining the optional update continues with the normal delayed navigation.
                    sweetAlertDialog.cancel();
                    startIntent();
                }
            });
        }
        updateDialog.show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadResult(Result result) {
        // Code 6 only has an effect during a forced update; otherwise the screen stays as it is.
        if (result.getCode() == 6) {
            if (updateType == 2) {//软件更新-强制更新下载
                dismissUpdateDialog();
                finish();
            }
        }
    }

    /**直接开始下载更新新版本*/
    private void startDownLoadNewApp(String downloadUrl) {
        // The Handler is made on the thread running the confirm click, the main thread, and is
        // passed to the dialog together with the download URL.
        downloadDialog = new DownloadDialog(this, new Handler(), downloadUrl);
        downloadDialog.show();
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * 停顿1s，进入下个页面
     */
    private void startIntent() {
        timer = new Timer();
        // The task runs on the Timer's own background thread after 1000 ms and starts the next
        // activity from there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isFirstLogin = SharePreferenceHelper.getInstance(LoadingActivity.this).getBooleanPreferData("first_load");
                // When the "first_load" flag reads false the guide screen opens, otherwise the
                // employer main screen.
                if (!isFirstLogin) {
                    intentGuideActivity();
                } else {
                    intentUserEntrance();
                }
            }
        }, 1000);
    }

    //==================================================================================================//
    /**请求服务器数据*/
    private void setHttpXUtilsData() {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        // The update check uses the "SystemUpdate" action with the account and user type 0.
        hiaYiParams.setRequestHeader(this, "SystemUpdate", MyApplication.getInstance().getAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse resultResponse) {
        if (resultResponse != null && resultResponse.getContent() != null) {
            JSONObject jsonObject = resultResponse.getContent();

            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if(requestCode == 1) {
                JSONObject contentObject = jsonObject.optJSONObject("Content");
                // A missing "Content" object becomes an empty one, so its Status reads 0 and falls
                // through to the no-update branch.
                if (contentObject == null) {
                    contentObject = new JSONObject();
                }
                // Example: Content {"Status":2,"DownLoad":"u"} sets updateType to 2 and shows the
                // forced dialog that downloads from u.
                updateType = contentObject.optInt("Status");
                String downUrl = contentObject.optString("DownLoad");
                final Resources resources = getResources();

                if (updateType == 1) {//软件更新-非强制更新
                    showUpdateDialog(resources.getString(R.string.confirm),
                            resources.getString(R.string.cancel),
                            resources.getString(R.string.inquiry_new_version),downUrl, updateType);
                } else if (updateType == 2) {//软件更新-强制更新下载
                    showUpdateDialog(resources.getString(R.string.update),
                            null,
                            resources.getString(R.string.force_updating_version), downUrl, updateType);
                } else {//无更新
                    startIntent();
                }
            } else {
                startIntent();
            }
        } else {
            startIntent();
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // A failed check is treated like no update, so startup still continues.
        startIntent();
    }

    @Override
    public void onFinished() {

    }

}
