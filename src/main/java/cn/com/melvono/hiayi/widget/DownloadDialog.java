/*
 * Shows a non-cancelable dialog that, once created, downloads downloadUrl through
 * UpdateDownloadManager and mirrors its progress in a NumberProgressBar. The dialog registers
 * itself as the progress listener, and each callback is posted to the supplied Handler before it
 * touches the bar; dismiss unregisters the manager's receiver.
 */
package cn.com.melvono.hiayi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import cn.com.melvono.hiayi.utils.UpdateDownloadManager;

import com.android.hiayi.sweetdialog.R;

public class DownloadDialog extends Dialog implements OnProgressBarListener{

    private Context mContext;
    private NumberProgressBar numberProgressBar;
    private Handler mHandler;
    private UpdateDownloadManager downloadManager;
    private String downloadUrl;

    public DownloadDialog(@NonNull Context context, Handler handler, String downloadUrl) {
        // Chains to the theme constructor for the style and setCancelable(false), then keeps the
        // handler and URL that onCreate and onProgressChange rely on.
        this(context, R.style.alert_dialog);
        this.mContext = context;
        this.mHandler = handler;
        this.downloadUrl = downloadUrl;
    }



    public DownloadDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.melvono.hiayi.R.layout.dialog_download);
        numberProgressBar = (NumberProgressBar) findViewById(cn.com.melvono.hiayi.R.id.numberbar);

        // Runs after the bar is looked up, because progress callbacks write to numberProgressBar.
        startDownload();

    }

    @Override
    public void onProgressChange(final int current, final int max) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                numberProgressBar.setProgress(current);
                numberProgressBar.setMax(max);
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // downloadManager is still null if the dialog is dismissed before onCreate has started the
        // download.
        if (downloadManager != null) {
            downloadManager.unregisterReceiver();
        }
    }



    private void startDownload(){
        downloadManager = new UpdateDownloadManager(mContext, mHandler);
        downloadManager.startDownLoad(downloadUrl, this);
    }
}
