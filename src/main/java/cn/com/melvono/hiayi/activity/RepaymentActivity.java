package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.vo.Order;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener{
    private CheckBox alipayCheckBox, wechatCheckBox,unionCheckBox, lakalaCheckBox;
    /**
     * 微信API
     */
    private IWXAPI api;
    private PayResultNoticeTimeCount timeCount;
    private int platform = 4;
    private Order order;
    private EditText priceEditText;
    private EditText remarkEditText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        initView();
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        submitRepayment();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_repayment);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_repayment));

        priceEditText = (EditText)findViewById(R.id.priceEditText);
        remarkEditText = (EditText)findViewById(R.id.remarkEditText);

        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);
    }

    private void submitRepayment(){
        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = String.valueOf(priceEditText.getText()).trim();
                String remark = String.valueOf(remarkEditText.getText()).trim();


            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public void backActivity(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unionCheckBox:
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if(alipayCheckBox.isChecked()){
                    alipayCheckBox.setChecked(false);
                }
                if(lakalaCheckBox.isChecked()){
                    lakalaCheckBox.setChecked(false);
                }
                unionCheckBox.setChecked(true);
                break;
            case R.id.alipayCheckBox:
                platform = 1;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if(unionCheckBox.isChecked()){
                    unionCheckBox.setChecked(false);
                }
                if(lakalaCheckBox.isChecked()){
                    lakalaCheckBox.setChecked(false);
                }
                alipayCheckBox.setChecked(true);
                break;
            case R.id.wechatCheckBox:
                if(api!=null&&api.isWXAppInstalled()&& api.isWXAppSupportAPI()){
                    platform = 2;
                    if (alipayCheckBox.isChecked()) {
                        alipayCheckBox.setChecked(false);
                    }
                    if(unionCheckBox.isChecked()){
                        unionCheckBox.setChecked(false);
                    }
                    if(lakalaCheckBox.isChecked()){
                        lakalaCheckBox.setChecked(false);
                    }
                    wechatCheckBox.setChecked(true);
                }else{
                    showSweetDialog(RepaymentActivity.this,getResources().getString(R.string.hint_install_weychat));
                }
                break;
            case R.id.lakalaCheckBox:
                platform = 4;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                if(unionCheckBox.isChecked()){
                    unionCheckBox.setChecked(false);
                }
                lakalaCheckBox.setChecked(true);
                break;
        }
    }
    private JSONObject requestPayResultToServer(String tradeNo,String payNo){
        JSONObject contentObject=null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", tradeNo);
            contentObject.put("PayOrderNo", payNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }
    public void responsePayResultToServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(),1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                setResult(Activity.RESULT_OK);
                finish();
            }else{
                showSweetDialog(RepaymentActivity.this,msg);
            }
        }
    }
    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }
    private class PayResultNoticeTimeCount extends CountDownTimer {

        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if(order!=null){
                responsePayResultToServer("https://www.service.example:8707/HYInterface/hy/Pay",requestPayResultToServer(order.getBillOrderNo(),order.getResultNo()));
            }
        }

    }
}
