/*
 * Downloads an APK through the system DownloadManager and reports progress and completion. The
 * constructor registers a completion receiver and a downloads content observer at once, and
 * unregisterReceiver releases both. startDownLoad sets the progress listener and enqueues the
 * request. The download id is stored under DOWNLOAD_ID, which the receiver and observer read to
 * find the current download.
 */
package cn.com.melvono.hiayi.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.cache.FileConstants;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.widget.OnProgressBarListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateDownloadManager {

    /**
     * 下载器
     */
    private DownloadManager downloadManager;
    private OnProgressBarListener onProgressBarListener;
    private BroadcastReceiver receiver;
    private Context mContext;
    /**
     * Preference key for the stored id, the only link between enqueue, the receiver and the status
     * query.
     */
    private final String DOWNLOAD_ID = "download_id";

    private DownloadChangeObserver downloadObserver;

    public UpdateDownloadManager(Context context, Handler handler) {
        mContext = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 如果下载返回完成状态
                // DownloadManager.ACTION_DOWNLOAD_COMPLETE 已下载状态
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // The broadcast's own id is not read, so any completed download triggers
                    // handling of the stored id and posts Result(6) on the default EventBus.
                    long downLoadReference = SharePreferenceHelper.getInstance(mContext).getLongPreferData(DOWNLOAD_ID);
                    CommonUtils.downloadResult(context, downloadManager, downLoadReference);
                    EventBus.getDefault().post(new Result(6));
                }
            }
        };
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(receiver, filter);

        downloadObserver = new DownloadChangeObserver(handler);

        Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
        // With notifyForDescendants true, any change under this URI calls onChange on the given
        // handler's thread, which re-queries the stored download.
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    }

    public void startDownLoad(String urlString, OnProgressBarListener l) {
        // Only queryDownloadStatus uses the listener; calling downloadManager directly keeps the
        // previous one.
        this.onProgressBarListener = l;
        downloadManager(urlString);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(receiver);
        mContext.getContentResolver().unregisterContentObserver(downloadObserver);
    }


    public void downloadManager(String urlString) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
        // A fixed file name, so every update is written to the same path.
        request.setDestinationUri(Uri.fromFile(new File(FileConstants.DIR_ROOT, "hiayishop.apk")));
        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(mContext.getString(R.string.app_name));
        /**
         * 设置可用的网络类型
         * 允许在计费流量下下载
         */
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        //下载中及下载完成后都在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //将下载请求加入下载队列，返回一个下载ID
        long downloadId = downloadManager.enqueue(request);
        // Each enqueue replaces the stored id, so only the latest download is tracked.
        SharePreferenceHelper.getInstance(mContext).saveLongPreferData(DOWNLOAD_ID, downloadId);
    }

    private class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryDownloadStatus();
        }
    }

    private void queryDownloadStatus() {
        long downLoadReference = SharePreferenceHelper.getInstance(mContext).getLongPreferData(DOWNLOAD_ID);

        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downLoadReference);
        Cursor cursor = downloadManager.query(query);
        // Only the first row of the id-filtered query is read; with no row, the cursor is just
        // closed.
        if (cursor != null && cursor.moveToFirst()) {
            //下载状态
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int totalSizeBytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = cursor.getString(titleIdx);
            // The long size columns are read with getInt, and the total stays -1 until known,
            // which the listener receives as is.
            int fileSize = cursor.getInt(totalSizeBytesIdx);
            int bytesDL = cursor.getInt(bytesDLIdx);
            //错误原因
            int reason = cursor.getInt(columnReason);

            // PAUSED and PENDING fall through to RUNNING, so all three report bytesDL and
            // fileSize.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v("tag", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("tag", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，更新进度
                    Log.v("tag", "STATUS_RUNNING");
                    if (onProgressBarListener != null) {
                        onProgressBarListener.onProgressChange(bytesDL, fileSize);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.v("tag", "下载完成");
                    // The entry is removed only when CommonUtils.downloadResult returns false.
                    if (!CommonUtils.downloadResult(mContext, downloadManager, downLoadReference)) {
                        downloadManager.remove(downLoadReference);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容，重新下载
                    Log.v("tag", "STATUS_FAILED");
                    // The failed entry is removed and the stored id reset to 0, so later callbacks
                    // no longer query it.
                    downloadManager.remove(downLoadReference);
                    SharePreferenceHelper.getInstance(mContext).saveLongPreferData(DOWNLOAD_ID, 0L);
                    break;
            }
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }
}
