// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: shares title, text and link through Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    /** The share sheet carries text only. */
    public void setImagePath(String imagePath) {
    }

    /** The share sheet sends the title link. */
    public void setUrl(String url) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform("SystemShare"), params);
        }
        String text = params.getText() == null ? "" : params.getText();
        String link = params.getTitleUrl();
        if (!TextUtils.isEmpty(link) && !text.contains(link)) {
            text = text + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
