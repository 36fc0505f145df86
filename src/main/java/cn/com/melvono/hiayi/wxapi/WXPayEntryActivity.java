/*
 * Receives the payment callback, turns its error code into a Result posted on the default
 * EventBus, and then closes itself.
 */
package cn.com.melvono.hiayi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.com.melvono.hiayi.utils.Constants;
import cn.com.melvono.hiayi.vo.Result;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调：成功发出Result(2)，失败或取消发出Result(-2)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the launching intent to the WXAPI with this activity as the handler, so the
        // outcome arrives in onResp.
        WXAPIFactory.createWXAPI(this, Constants.WEYCHAT_PAY_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new Result(resp.errCode == 0 ? 2 : -2));
        finish();
    }
}
