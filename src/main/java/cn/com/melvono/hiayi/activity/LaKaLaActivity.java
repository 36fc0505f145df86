/*
 * Shows a card-payment screen for one order and waits for the payment to complete. onCreate reads
 * the Order and a user type from the launching intent, fills the name, number and price labels,
 * renders a query string of account and order fields as a QR image on a background thread, and
 * starts PayResultService to poll the order status. Status arrives over EventBus as a Message:
 * what 9 with arg1 1 stops the service and opens PayResultActivity, except that user type 0 first
 * needs a TrainingRegistration request to return Status 1. onDestroy stops the service and
 * unregisters from EventBus.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayResultService;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.QRCodeUtil;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import java.io.File;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 拉卡拉刷卡支付
 */
public class LaKaLaActivity extends BaseActivity{

    private ImageView qrCodeImage;
    private TextView orderNameTextView, orderNoTextView, priceTextView;
    private Intent payResultIntent;

    private Order order;
    private int userType;


    /**
     * Only the starting value; createMaxCard overwrites QR_WIDTH with three quarters of the screen
     * width before drawing.
     */
    private int QR_WIDTH = 800, QR_HEIGHT = 800;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lakala);
        initView();

        Intent intent = getIntent();
        // order must be present, since the lines below dereference it; "data2" falls back to 1, so
        // only an explicit 0 selects the nanny path.
        order = (Order)intent.getSerializableExtra("data");
        userType = intent.getIntExtra("data2", 1);

        // A null or empty order name falls back to the generic course name for display only;
        // createCodeInfo still uses the raw name.
        String orderInfo = TextUtils.isEmpty(order.getOrderName())?getString(R.string.pay_course_name):order.getOrderName();
        orderNameTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.order_name), orderInfo));
        orderNoTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.employer_order_no), order.getOrderNo()));
        // The payee value is turned into a BigDecimal and formatted to two decimals before the
        // yuan suffix is added.
        priceTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.order_price), StringUtils.getTwoDecimal(new BigDecimal(order.getPayee()))+getString(R.string.yuan)));

        String orderCodeInfo = createCodeInfo();
        //string转二维码
        createMaxCard(orderCodeInfo);

        //订单查询状态服务
        startQueryPayResultService(order.getOrderNo(), order.getBillOrderNo());

        EventBus.getDefault().register(this);
    }

    @Override
    public void onSuccess(HiaYiResponse resultResponse) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public String analyticsName() {
        return getString(R.string.statistic_lakala);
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
        stopPayResultService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_lakala_pay));

        View backImageView = findViewById(R.id.backImageView);
        backImageView.setVisibility(View.VISIBLE);

        qrCodeImage = (ImageView)findViewById(R.id.maxCardImageView);
        orderNameTextView = (TextView)findViewById(R.id.orderNameTextView);
        orderNoTextView = (TextView)findViewById(R.id.orderNoTextView);
        priceTextView = (TextView)findViewById(R.id.orderPriceTextView);

        ImageView progressImg = (ImageView) findViewById(R.id.posLoading);
        // The layout's loading image must hold an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImg.getDrawable();
        animationDrawable.start(); // 这里开启动画
    }


    /**接收查询订单状态结果*/
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPayResultListener(final Message message) {
        // POSTING delivers on whatever thread posted the event, which may be a background thread,
        // so the view and navigation work is moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every other message is ignored and polling continues; on a match, message.obj
                // must be a Bundle carrying the payment result.
                if (message.what == 9 && message.arg1 == 1) {

                    stopPayResultService();
                    if(userType == 0) {//保姆不能直接跳转到支付结果页
                        //判断是否需要展示入职培训
                        responseDataFromServer("https://api.example:8707/HYInterface/hy/Auntie",
                                requestTrainingState(),
                                MyApplication.getInstance().getNannyAccount(),
                                (Bundle)message.obj);
                    } else {
                        showPayResultActivity((Bundle)message.obj);
                    }
                }
            }
        });
    }

    /**生成二维条码需要的String字段*/
    private String createCodeInfo() {
        // Example: with user type 1 the result reads
        // account=A&user_type=1&order_name=N&order_no=O&pay_no=P&total_fee=F; values are appended
        // as they are, with no encoding.
        StringBuilder stringBuilder = new StringBuilder();
        if (userType == 0)
            stringBuilder.append("account=").append(MyApplication.getInstance().getNannyAccount());
        else
            stringBuilder.append("account=").append(MyApplication.getInstance().getAccount());

        stringBuilder.append("&user_type=").append(userType);
        stringBuilder.append("&order_name=").append(order.getOrderName());
        stringBuilder.append("&order_no=").append(order.getOrderNo());
        stringBuilder.append("&pay_no=").append(order.getBillOrderNo());
        stringBuilder.append("&total_fee=").append(order.getPayee());
        return stringBuilder.toString();
    }

    /**生成二维条码*/
    private void createMaxCard(final String content) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp gives each call its own file under the app's file root.
                final String filePath = CommonUtils.getFileRoot(LaKaLaActivity.this)
                        + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";

                // Example: a 1080-pixel-wide screen gives 1080 * 3 / 4 = 810, used for both width
                // and height of the bitmap.
                QR_WIDTH = CommonUtils.getScreenWidth(LaKaLaActivity.this) * 3 / 4;

                boolean success = QRCodeUtil.createQRImage(content,
                        QR_WIDTH, QR_WIDTH, null, filePath);

                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            // Posting waits until the view has been laid out; before that getWidth
                            // would return 0.
                            qrCodeImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    //计算后重新设置layoutParams的高度，得到一个正方形
                                    int w = qrCodeImage.getWidth();
                                    ViewGroup.LayoutParams lp = qrCodeImage.getLayoutParams();
                                    // Copying the laid-out width into the height keeps the image
                                    // square whatever the layout gave it.
                                    lp.width = w;
                                    lp.height = w;
                                    qrCodeImage.requestLayout();
                                    qrCodeImage.setLayoutParams(lp);
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    //***********************拉卡拉查询订单状态服务**********************************************//

    private void startQueryPayResultService(String orderNo, String payOrderNo) {
        // Kept in a field so stopPayResultService can stop this same service; "data" carries the
        // order number and "data2" the bill order number.
        payResultIntent = new Intent(LaKaLaActivity.this, PayResultService.class);
        payResultIntent.putExtra("data", orderNo);
        payResultIntent.putExtra("data2", payOrderNo);
        startService(payResultIntent);
    }

    private JSONObject requestTrainingState()
    {
        // If put fails, the object is returned without the WorkflowName key.
        JSONObject mJSonObject = null;
        try{
            mJSonObject = new JSONObject();
            mJSonObject.put("WorkflowName", "TrainingRegistration");
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return mJSonObject;
    }

    public void responseDataFromServer(String url, JSONObject body,String nannyAccount, final Bundle bundle) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header action is "UpAuntie", sent with the nanny account and the current user type.
        hiaYiParams.setRequestHeader(this, "UpAuntie", nannyAccount, userType);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // A null response or content does nothing; by then polling has already been
                // stopped.
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();

                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");


                    // Status 1 lets the nanny see the result page; any other status shows the
                    // server's "Meg" text and stays here.
                    if(requestCode == 1) {
                        showPayResultActivity(bundle);
                    } else {
                        showSweetDialog(LaKaLaActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(LaKaLaActivity.this, message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showPayResultActivity(Bundle bundle) {
        // A Result with code 6 goes to every EventBus subscriber; LoadingActivity's downloadResult
        // also reacts to code 6.
        EventBus.getDefault().post(new Result(6));
        // Reusing the launching intent carries its original extras into PayResultActivity
        // alongside the result bundle and the order name.
        Intent intent = getIntent();
        intent.setClass(LaKaLaActivity.this, PayResultActivity.class);
        bundle.putString("order_name", order.getOrderName());
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means back does not return to the QR screen, and onDestroy stops polling
        // and unregisters.
        finish();
    }

    private void stopPayResultService() {
        // payResultIntent stays null until startQueryPayResultService has run.
        if (payResultIntent != null) {
            stopService(payResultIntent);
        }
    }




    public void backActivity(View view) {
        // The back button view and the system back key both open the same confirmation dialog.
        showQuitEditProfileDialog();
    }

    @Override
    public void onBackPressed() {
        showQuitEditProfileDialog();
    }

    private void showQuitEditProfileDialog(){
        Resources resources = getResources();
        // Only the cancel-payment button has a listener; it finishes the activity, which stops
        // polling through onDestroy.
        new SweetAlertDialog(this)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_exit_lakala))
                .setCancelText(resources.getString(R.string.dialog_cancel_pay))
                .setConfirmText(resources.getString(R.string.dialog_wait))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                })
                .show();
    }
}
