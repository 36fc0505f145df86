// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) factory. No WeChat here: by default it answers
// "not installed" and sends nothing. Only a test may set testPayErrCode.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /**
     * Set only by tests. null (default): WeChat not installed. Otherwise WeChat counts as installed and
     * every pay request is answered with this errCode (0 paid, -2 cancelled) through the app's
     * .wxapi.WXPayEntryActivity.
     */
    public static Integer testPayErrCode;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return testPayErrCode != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return testPayErrCode != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return testPayErrCode != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (testPayErrCode == null) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, testPayErrCode.intValue());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
