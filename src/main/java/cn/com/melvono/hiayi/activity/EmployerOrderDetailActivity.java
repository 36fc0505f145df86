/*
 * Shows one employer order's details and lets the employer pay for it. onCreate takes the Order
 * passed in the launching intent and posts a QuerySubscribeOrderDetail request. This activity's
 * own onSuccess then fills the order, contact and optional nanny sections, and a second request
 * fetches the nanny. When the refreshed state allows payment, the commit button posts AddPayOrder
 * with the platform chosen through four mutually exclusive checkboxes and hands the reply to the
 * matching payment path. Payment results come back through EventBus subscribers or
 * onActivityResult; success starts a four-second timer that posts PayNotice, and a confirmed
 * notice returns the updated order with RESULT_OK and closes the page.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.avatar.CircularImageView;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for its own detail request and as the EventBus subscriber for payment
 * results, so network replies and payment outcomes all land on this one instance.
 */
public class EmployerOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView orderNameTextView;
	private TextView orderNoTextView;
	private TextView orderPriceTextView;
	private TextView addressTextView;
	private TextView timeTextView;
	private TextView orderTimeTextView;
	private TextView remarkTextView;

	private TextView employerNameTextView;
	private TextView employerPhoneTextView;
	private TextView employerAddressTextView;

	private CircularImageView avatarImageView;
	private TextView nannyNameTextView;
	private TextView provinceTextView;
	private TextView heightTextView;
	private TextView weightTextView; 
	private TextView occupationTextView; //职业

	private CheckBox alipayCheckBox;
	private CheckBox wechatCheckBox;
	private CheckBox unionCheckBox;
	private CheckBox lakalaCheckBox;
	
	private TextView commitTextView;
	/**
	 * Starts from the intent's order and is replaced by the server's Status in onSuccess; payment
	 * is offered only while it equals 3.
	 */
	private int orderStatus = 0;
	/**
	 * Taken only from the intent's order and never refreshed here; it must be 0 for payment to be
	 * offered.
	 */
	private int payStatus = 0;
	/**
	 * Stays null until the detail reply arrives, which keeps isOrderCanPay false and the commit
	 * button from paying before then.
	 */
	private String serviceOrderNo;
	/**
	 * Replaced by the intent's extra in getEmployerOrderDetail; after payment this object is
	 * updated and returned through setResult.
	 */
	private Order order = new Order();
	/**
	 * Created on the first payment result and reused for later ones.
	 */
	private PayResultNoticeTimeCount timeCount;
	/**
	 * Selects the payment path: 1, 2, 3 and 4 are set by the alipay, wechat, union and lakala
	 * checkboxes. Starting at 4 means a commit with no checkbox click takes the LaKaLaActivity
	 * path.
	 */
	private int platform = 4;
	private String orderName;
	/**
	 * Created only by isWeyChatInstalled. Platform becomes 2 only after that check passes, so api
	 * is set whenever the wechat path runs.
	 */
	private IWXAPI api;
	/**
	 * Filled from a successful AddPayOrder reply; the timer sends PayNotice only when this is
	 * non-null.
	 */
	private JSONObject noticeServerObject = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employer_order_detail);
		// This dialog is closed by onFinished of the detail request, or directly in
		// getEmployerOrderDetail when no order was passed.
		showLoadingDialog(getResources().getString(R.string.hint_loading));
		initView();
		// The subscribers stay registered until onDestroy, so results posted while the page is
		// alive reach it.
		EventBus.getDefault().register(this);
		getEmployerOrderDetail();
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
		// Unregistering and cancelling the timer stop a late result or a pending onFinish from
		// acting on a destroyed page.
		EventBus.getDefault().unregister(this);
		if (timeCount != null){
			timeCount.cancel();
		}
	}
	
	@Override
	public String analyticsName() {
		return getString(R.string.nav_title_order_detail);
	}

	@Override
	public void initView(){
		TextView titleText = (TextView)findViewById(R.id.titleTextView);
		titleText.setText(getResources().getString(R.string.nav_title_order_detail));

		orderNameTextView = (TextView)findViewById(R.id.orderNameTextView);
		orderNoTextView = (TextView)findViewById(R.id.orderNoTextView);
		orderPriceTextView = (TextView)findViewById(R.id.orderPriceTextView);
		addressTextView = (TextView)findViewById(R.id.addressTextView);
		timeTextView = (TextView)findViewById(R.id.timeTextView);
		orderTimeTextView = (TextView)findViewById(R.id.orderTimeTextView);
		remarkTextView = (TextView)findViewById(R.id.remarkTextView);

		employerNameTextView = (TextView)findViewById(R.id.employerNameTextView);
		employerPhoneTextView = (TextView)findViewById(R.id.employPhoneTextView);
		employerAddressTextView = (TextView)findViewById(R.id.employAddressTextView);

		avatarImageView = (CircularImageView)findViewById(R.id.avatarLayout);
		nannyNameTextView = (TextView)findViewById(R.id.nannyNameTextView);
		provinceTextView = (TextView)findViewById(R.id.provinceTextView);
		heightTextView = (TextView)findViewById(R.id.heightTextView);
		weightTextView = (TextView)findViewById(R.id.weightTextView);
		occupationTextView = (TextView)findViewById(R.id.occupationTextView);

		// Each payment checkbox routes to onClick, which keeps exactly one of the clicked boxes
		// checked.
		alipayCheckBox = (CheckBox)findViewById(R.id.alipayCheckBox);
		alipayCheckBox.setOnClickListener(this);
		wechatCheckBox = (CheckBox)findViewById(R.id.wechatCheckBox);
		wechatCheckBox.setOnClickListener(this);
		unionCheckBox = (CheckBox)findViewById(R.id.unionCheckBox);
		unionCheckBox.setOnClickListener(this);
		lakalaCheckBox = (CheckBox)findViewById(R.id.lakalaCheckBox);
		lakalaCheckBox.setOnClickListener(this);

		commitTextView = (TextView)findViewById(R.id.commitTextView);
		commitTextView.setOnClickListener(this);

		findViewById(R.id.serviceTextView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.commitTextView:
				// The guard rejects clicks made before the detail reply arrives, and clicks on
				// orders that are already paid or in another state.
				if (isOrderCanPay(serviceOrderNo)){
					showLoadingDialog(getResources().getString(R.string.hint_commit));
					// Disabled to block a second AddPayOrder while this one is pending. The
					// request's onFinished and the payment result handlers enable it again.
					commitTextView.setClickable(false);
					responseOrderNumberFromServer("https://service.example:8707/HYInterface/hy/Pay", requestOrderNumber(serviceOrderNo, platform, orderName));
				}

				break;
			case R.id.serviceTextView:
				CommonUtils.makePhoneCall(this, getString(R.string.service_phone_no));
				break;
			case R.id.unionCheckBox:
				// The click has already toggled the box before this runs. The code therefore
				// forces the clicked box on and the others off, which gives radio-button behaviour
				// even when an already checked box is tapped.
				platform = 3;
				if (wechatCheckBox.isChecked()){
					wechatCheckBox.setChecked(false);
				}
				
				if (alipayCheckBox.isChecked()){
					alipayCheckBox.setChecked(false);
				}
				
				if (lakalaCheckBox.isChecked()){
					lakalaCheckBox.setChecked(false);
				}
				
				unionCheckBox.setChecked(true);
				break;
			case R.id.alipayCheckBox:
				platform = 1;
				if (wechatCheckBox.isChecked()){
					wechatCheckBox.setChecked(false);
				}

				if (unionCheckBox.isChecked()){
					unionCheckBox.setChecked(false);
				}
				
				if (lakalaCheckBox.isChecked()){
					lakalaCheckBox.setChecked(false);
				}
				
				alipayCheckBox.setChecked(true);
				break;
			case R.id.wechatCheckBox:
				// Without an installed WeChat app that supports the API, the box is unchecked and
				// platform keeps its previous value.
				if (isWeyChatInstalled()){
					platform = 2;
					if (alipayCheckBox.isChecked()){
						alipayCheckBox.setChecked(false);
					}

					if (unionCheckBox.isChecked()){
						unionCheckBox.setChecked(false);
					}
					
					if (lakalaCheckBox.isChecked()){
						lakalaCheckBox.setChecked(false);
					}
					
					wechatCheckBox.setChecked(true);
				}else {
					showSweetDialog(this, getResources().getString(R.string.hint_install_weychat));
					wechatCheckBox.setChecked(false);
				}
				break;
			case  R.id.lakalaCheckBox:
				platform = 4;
				if (wechatCheckBox.isChecked()){
					wechatCheckBox.setChecked(false);
				}

				if (alipayCheckBox.isChecked()){
					alipayCheckBox.setChecked(false);
				}

				if (unionCheckBox.isChecked()){
					unionCheckBox.setChecked(false);
				}
				lakalaCheckBox.setChecked(true);
				break;
			default:

				break;
		}

	}
	
	private boolean isWeyChatInstalled(){
		if (api == null){
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}

		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * 获取订单详情
	 */
	private void getEmployerOrderDetail(){
		// Only the order name and the two states from the intent are kept locally; the request
		// uses its id, order number and service order number.
		order = (Order) getIntent().getSerializableExtra("data");
		
		if (order != null) {
			orderName = order.getOrderName();
			orderStatus = order.getOrderState();
			payStatus = order.getPayState();
			responseOrderDetailServer("https://service.example:8707/HYInterface/hy/Order", requestOrderDetail(order.getId(), order.getOrderNo(), order.getServiceOrderNo()));
		}else {
			// With no order no request runs, so nothing else would close the loading dialog.
			dismissDialog();
		}
	}

	/**
	 * 微信支付结果
	 * @param result
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void weyChatPayResult(Result result){
		
		// Enabled for every Result, including code 6, which is meant for payResultOK. Codes other
		// than -2 and 2 change nothing else here.
		commitTextView.setClickable(true);
		
		if (result != null){
			if (result.getCode() == -2){
				showCancelPay();
			}else if (result.getCode() == 2){
				startTimeCount();
			}
		}
	}

	/**
	 * 支付宝支付结果
	 * @param result
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void alipayResult(PayResult result){
		
		commitTextView.setClickable(true);
		
		if (result != null){
			// Only status 6001 is treated as a cancel. Any other status, including a null one,
			// starts the timer, so the PayNotice reply decides the final state.
			if (TextUtils.equals("6001", result.getResultStatus())){
				showCancelPay();
			}else {
				startTimeCount();
			}
		}
	}

	/**
	 * 银联结果返回
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; other result codes, and any request code other than 10, are
		// ignored here.
		if (resultCode == -1){
			switch (requestCode){
				case 10:
					commitTextView.setClickable(true);
					if (data != null) {
						// Only success, fail and cancel, matched without regard to case, are acted
						// on; any other pay_result value is ignored.
						String str = data.getExtras().getString("pay_result");
						if ("success".equalsIgnoreCase(str)){
							startTimeCount();

						}else if ("fail".equalsIgnoreCase(str)){
							showSweetDialog(this, getString(R.string.hint_pay_fail));
						}else if ("cancel".equalsIgnoreCase(str)){
							showCancelPay();
						}
					}
					break;
			}
		}
	}

	/**
	 * 支付完成后关闭页面
	 * @param result
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void payResultOK(Result result){
		if (result != null){
			// Both this and weyChatPayResult subscribe to Result, so each posted Result reaches
			// both. Code 6 (LaKaLa paid) returns the paid order like PayNotice does and closes the
			// page, and codes -2 and 2 are handled by the other method.
			if (result.getCode() == 6){
				order.setOrderState(4);
				order.setPayState(1);
				setResult(-1, getIntent().putExtra("data", order));
				finish();
			}
		}
	}

	/**
	 * 计时
	 */
	private void startTimeCount(){
		// The timer is built once, so the confirm loading dialog in its constructor appears only
		// on the first start. It runs for 4000 ms with 1000 ms ticks, and only onFinish does any
		// work.
		if (timeCount == null){
			timeCount = new PayResultNoticeTimeCount(4000, 1000);
		}

		timeCount.start();
	}

	/**
	 * 获取服务订单的json对象
	 * @param pid
	 * @param orderNo
	 * @param serviceOrderNo
	 * @return
	 */
	private JSONObject requestOrderDetail(String pid, String orderNo, String serviceOrderNo){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Android's JSONObject.put removes the key when the value is null, so a missing id or
			// number is left out of the body instead of being sent as null.
			jsonObject.put("PID", pid);
			jsonObject.put("OrderNo", orderNo);
			jsonObject.put("ServiceOrderNo", serviceOrderNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取订单详情数据
	 * @param uri
	 * @param jsonObject
	 */
	public void responseOrderDetailServer(String uri, JSONObject jsonObject){
		HiaYiParams params = new HiaYiParams();
		params.setUri(uri);
		// If building the body failed, jsonObject is null and String.valueOf sends the text null.
		params.setBodyContent(String.valueOf(jsonObject));
		params.setRequestHeader(this, "QuerySubscribeOrderDetail", MyApplication.getInstance().getAccount(), 1);
		// Passing this makes the activity's own onSuccess, onError and onFinished handle the
		// reply; the other requests use anonymous callbacks.
		HttpXUtils3Manager.postHttpRequest(params, this);
	}
	
	@Override
	public void onSuccess(HiaYiResponse result) {
		
		if (result != null) {
			if (result.getContent() != null){
				JSONObject jsonObject = result.getContent();
				int requestCode = jsonObject.optInt("Status");
				String msg = jsonObject.optString("Meg");
				
				// Status 1 is the only success; any other status leaves the views as they were
				// laid out.
				if (requestCode == 1){
					
					JSONArray jsonArray = jsonObject.optJSONArray("Content");
					JSONObject contentObject = jsonArray.optJSONObject(0);
					// The server state replaces the intent's state before the pay layout is
					// decided, so the commit button reflects the latest status.
					orderStatus = contentObject.optInt("Status");
					serviceOrderNo = contentObject.optString("ServiceOrderNo");
					showPayViewByOrderStatus(serviceOrderNo);
					int orderType = contentObject.optInt("OrderType");
					orderNameTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.employer_order_name), getOrderName(orderType)));
					String orderNo = "";
					// The service order number is shown when present, otherwise the plain order
					// number.
					if (TextUtils.isEmpty(serviceOrderNo)){
						orderNo = contentObject.optString("OrderNo");
					}else {
						orderNo = serviceOrderNo;
					}
					orderNoTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_employer_order_no), orderNo));

					// An empty Total hides the price row instead of showing a blank amount.
					if (!TextUtils.isEmpty(contentObject.optString("Total"))) {
						orderPriceTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_employer_order_price), StringUtils.getTwoDecimal(contentObject
								.optString("Total"))));
					}else {
						orderPriceTextView.setVisibility(View.GONE);
					}
					
					String serviceAddress = contentObject.optString("ServiceArea");
					addressTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_order_address2), serviceAddress));

					String timeTile;
					// Order types 6, 7 and 8 label the time as service time; all other types label
					// it as interview time.
					if (orderType == 6 || orderType == 7 || orderType == 8){
						timeTile = getString(R.string.title_service_time2);
					}else {
						timeTile = getString(R.string.nanny_interview_time2);
					}
					// InterviewTime and AddTime are multiplied by 1000, so they are read as
					// seconds and passed on as milliseconds; a missing field gives 0.
					timeTextView.setText(StringUtils.setContentSpannableString(this, timeTile, CommonUtils.formatDateTimeMinutes(contentObject.optLong("InterviewTime")*1000)));
					orderTimeTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.employer_order_time2), CommonUtils.formatDateTimeMinutes(contentObject.optLong("AddTime")*1000)));


					employerNameTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.employer_name), contentObject.optString("Contacts")));

					String employerAddress;
					// A blank Address falls back to the ServiceArea shown above.
					if (TextUtils.isEmpty(contentObject.optString("Address"))){
						employerAddress = serviceAddress;
					}else{
						employerAddress = contentObject.optString("Address");
					}
					employerAddressTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.employer_contact_address), employerAddress));
					employerPhoneTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_contact_phone2), contentObject.optString("MobileNo")));

					// Blank remarks show a fixed placeholder instead of an empty value.
					if (TextUtils.isEmpty(contentObject.optString("Remarks"))){
						remarkTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_nanny_remark2), "无"));
					}else{
						remarkTextView.setText(StringUtils.setContentSpannableString(this, getString(R.string.title_nanny_remark2), contentObject.optString("Remarks")));
					}


					// isNull is true both for a missing AuntieID and for a JSON null one. The
					// nanny section is shown, and its data fetched, only when an id is present.
					if (contentObject.isNull("AuntieID")){
						findViewById(R.id.nannyInfoLayout).setVisibility(View.GONE);
					}else{
						findViewById(R.id.nannyInfoLayout).setVisibility(View.VISIBLE);
						responseNannyDetailDataFromServer("https://service.example:8707/HYInterface/hy/Auntie", requestNannyDetailData(contentObject.optString("AuntieID")));
					}
				}
			}
		}
	}

	@Override
	public void onError(HiaYiResponse mTResult, String message) {

	}

	@Override
	public void onFinished() {
		// Closes the loading dialog from onCreate once the detail request ends, whatever its
		// outcome.
		dismissDialog();
	}

	private String getOrderName(int orderType){
		// Names longer than two characters lose their last two characters unless orderType is 8,
		// so a five-character name becomes its first three. Null names and names of two characters
		// or fewer are returned unchanged.
		if (orderName != null && orderName.length() > 2){
			if (orderType == 8){
				return orderName;
			}
			return orderName.substring(0, orderName.length() - 2);
		}

		return orderName;
	}
	
	/**
	 * 支付状态为未支付、订单状态为3且有服务订单号时可支付
	 * @return
	 */
	private boolean isOrderCanPay(String serviceOrderNo){
	    return payStatus == 0 && orderStatus == 3 && !TextUtils.isEmpty(serviceOrderNo);
    }
	
	/**
	 * 根据订单状态显示或隐藏支付布局
	 * @param
	 */
	private void showPayViewByOrderStatus(String hasServiceOrder){

		// The pay platform layout and the commit button are shown or hidden together, using the
		// same check onClick applies.
		if (isOrderCanPay(hasServiceOrder)) {
			findViewById(R.id.payPlatformLayout).setVisibility(View.VISIBLE);
			commitTextView.setVisibility(View.VISIBLE);
		}else{
			commitTextView.setVisibility(View.GONE);
			findViewById(R.id.payPlatformLayout).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 获取订单编号的对象
	 * @param orderId
	 * @param payType
	 * @param orderName
	 * @return
	 */
	private JSONObject requestOrderNumber(String orderId, int payType, String orderName){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("OrderNo", orderId);
			// PayType is sent as text, so platform 1 becomes "1".
			jsonObject.put("PayType", String.valueOf(payType));
			// ProductAttribute is added only for types 2 and 3, and the client IP and app name
			// only for type 2. Bodies for types 1 and 4 therefore hold just OrderNo and PayType.
			if (payType==2 || payType == 3) {
				jsonObject.put("ProductAttribute", orderName);
			}
			
			if (payType == 2){
				jsonObject.put("SpbillCreateIP", CommonUtils.getHostIp());
				jsonObject.put("AppName", "YOUR_WECHAT_APP_ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取订单编号
	 * @param uri
	 * @param jsonObject
	 */
	public void responseOrderNumberFromServer(String uri, JSONObject jsonObject){
		HiaYiParams params = new HiaYiParams();
		params.setUri(uri);
		params.setBodyContent(String.valueOf(jsonObject));
		params.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);
		HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {

			@Override
			public void onSuccess(HiaYiResponse result) {
				if (result != null) {
					if (result.getContent() != null){
						JSONObject jsonObject = result.getContent();
						int requestCode = jsonObject.optInt("Status");
						String msg = jsonObject.optString("Meg");
						if (requestCode == 1){
							JSONObject contentObject = jsonObject.optJSONObject("Content");
							String payTotal = contentObject.optString("Total");
							
							// Total is stored on the order, and the order and pay numbers are
							// saved for PayNotice before any payment starts, so the timer has them
							// when a result arrives.
							order.setPayment(payTotal);
							setNoticeServerObject(contentObject.optString("OrderNo"), contentObject.optString("PayOrderNo"));
							
							// The platform value is read when the reply arrives, and exactly one
							// of these four branches matches it.
							if (platform == 1){
								String tradeNo = contentObject.optString("TradingNo");
								// Total must be numeric text on this path, since
								// Double.parseDouble throws on anything else.
								PayOrderUtil.callAlipaySDK(EmployerOrderDetailActivity.this, orderName, Double.parseDouble(payTotal), tradeNo);
							}
							
							if (platform == 2) {
								PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"), contentObject.optString("prepayid"), contentObject.optString("noncestr"),
			                			contentObject.optString("timestamp"), contentObject.optString("package"), contentObject.optString("sign"));

							}
							
							if (platform == 3) {
								PayOrderUtil.startUnionPay(EmployerOrderDetailActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
							}

							// This path reports through LaKaLaActivity, whose code 6 Result
							// reaches payResultOK and closes the page without going through the
							// PayNotice timer.
							if (platform == 4){
								Intent intent = new Intent(EmployerOrderDetailActivity.this, LaKaLaActivity.class);
								// A separate local Order carries the name, order number, Total and
								// pay order number. Apart from the payment set above, the field
								// order is left untouched.
								Order order = new Order();
								order.setOrderName(orderName);
								order.setOrderNo(contentObject.optString("OrderNo"));
								order.setPayee(contentObject.optString("Total"));
								order.setBillOrderNo(contentObject.optString("PayOrderNo"));
								intent.putExtra("data", order);
								intent.putExtra("data2", 1);
								startActivity(intent);
							}
						}else {
							showSweetDialog(EmployerOrderDetailActivity.this, msg);
						}
					}
				}
			}

			@Override
			public void onError(HiaYiResponse mTResult, String message) {
				showSweetDialog(EmployerOrderDetailActivity.this, message);
			}

			@Override
			public void onFinished() {
				// Enables commit again after any outcome, so a failed request can be retried.
				commitTextView.setClickable(true);
				dismissDialog();
			}
		});
	}

	/**
	 * 预览保姆头像
	 * @param imageUrl
	 */
	private void enterPreviewImageActivity(final String imageUrl){
		// The listener is attached only after a non-empty avatar URL arrives, so tapping the
		// avatar opens the preview only in that case, with a one-item list.
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imageList = new ArrayList<>();
				imageList.add(imageUrl);
				Intent intent = new Intent(EmployerOrderDetailActivity.this, PreviewImageActivity.class);
				intent.putStringArrayListExtra("data", imageList);
				startActivity(intent);
			}
		});
	}

	/**
	 * 格式年龄显示
	 * @param name
	 * @param sex
	 * @param time
	 * @return
	 */
	private SpannableStringBuilder showNannyName(String name, int sex, long time){
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// Builds the name followed by bracketed sex and age; an age of 35 adds a comma, 35 and the
		// age suffix. Ages outside 0 to 99 are left out, so only the sex remains in the brackets.
		sb.append(name).append("（").append(StringUtils.getStringSex(sex));
		int age = CommonUtils.getAgeByBirthday(new Date(time));
		if (age >= 0 && age < 100) {
			sb.append("，").append(String.valueOf(age)).append("岁");
		}
		sb.append("）");
		// The span starts after the name, so the name keeps its full size and the bracketed part
		// is drawn at 0.9 times that size.
		sb.setSpan(new RelativeSizeSpan(0.9f), name.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * 组装字符串
	 * @param str
	 * @param units
	 * @return
	 */
	private String setStringBuilder(String str, String units){
		StringBuilder sb = new StringBuilder();
		// An empty value or exactly "0" gives an empty string. Otherwise the unit is appended, so
		// "160" becomes 160 followed by the centimeter text.
		if (!TextUtils.isEmpty(str) && !TextUtils.equals("0", str)){

			sb.append(str).append(units);
		}
		return sb.toString();
	}

	/**
	 * 显示薪资金额
	 * @param str
	 * @param quota
	 * @return
	 */
	private SpannableStringBuilder showNannySalary(String str, String quota){
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(str).append(quota).append(getString(R.string.yuan));
		sb.setSpan(new ForegroundColorSpan(Color.rgb(206, 61, 58)), str.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void backActivity(View view){
		finish();
	}
	
	/**
	 * 取消支付提示
	 */
	private void showCancelPay(){
		new SweetAlertDialog(EmployerOrderDetailActivity.this).setTitleText(getString(R.string.hint)).setContentText(getString(R.string.hint_cancel_pay))
		.setConfirmText(getString(R.string.button_confirm)).show();
	}

	/**
	 * 保存支付结果返回时，通知后台所需参数
	 * @param tradeNo
	 * @param payNo
	 */
	private void setNoticeServerObject(String tradeNo, String payNo){
		try {
		// A new object replaces any earlier one, so PayNotice always carries the numbers from the
		// latest AddPayOrder reply.
		noticeServerObject = new JSONObject();
		noticeServerObject.putOpt("OrderNo", tradeNo);
		noticeServerObject.putOpt("PayOrderNo", payNo);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 第三方接口支付结果返回后，通知我们的服务端
	 * @param uri  接口
	 * @param jsonObject 对象
	 */
	public void responsePayResultToServer(String uri, JSONObject jsonObject){
		HiaYiParams params = new HiaYiParams();
		params.setUri(uri);
		params.setBodyContent(String.valueOf(jsonObject));
		params.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 1);
		HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {

			@Override
			public void onSuccess(HiaYiResponse result) {
				if (result != null) {
					if (result.getContent() != null){
						JSONObject jsonObject = result.getContent();
						int requestCode = jsonObject.optInt("Status");
						String msg = jsonObject.optString("Meg");
						if (requestCode == 1){
							// Status 1 marks the order as state 4 and pay state 1, the same values
							// payResultOK sets. The order is put back into the launching intent
							// and returned with RESULT_OK.
							Intent intent = getIntent();
							order.setOrderState(4);
							order.setPayState(1);
							intent.putExtra("data", order);
							setResult(-1, intent);
							finish();
						}else {
							showSweetDialog(EmployerOrderDetailActivity.this, msg);
						}
					}
				}
			}

			@Override
			public void onError(HiaYiResponse mTResult, String message) {
				showSweetDialog(EmployerOrderDetailActivity.this, message);
			}

			@Override
			public void onFinished() {

				// Closes the confirm dialog that was shown when the timer was built.
				dismissDialog();
			}
		});
	}

	/**
	 * 获取保姆详情订单的json对象
	 * @param account
	 * @return
	 */
	private JSONObject requestNannyDetailData(String account){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("AuntieID", account);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取保姆详情订单数据
	 * @param uri
	 * @param jsonObject
	 */
	public void responseNannyDetailDataFromServer(String uri, JSONObject jsonObject){
		HiaYiParams params = new HiaYiParams();
		params.setUri(uri);
		params.setBodyContent(String.valueOf(jsonObject));
		params.setRequestHeader(this, "GetAuntieDate", MyApplication.getInstance().getAccount(), 1);
		HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {

			@Override
			public void onSuccess(HiaYiResponse result) {
				if (result != null) {
					if (result.getContent() != null){
						JSONObject jsonObject = result.getContent();
						int requestCode = jsonObject.optInt("Status");
						String msg = jsonObject.optString("Meg");
						if (requestCode == 1){
							// ImgUrl is a base taken from the top level of the reply, and the
							// HeadImage path of the first item is appended to it.
							String imageUrl = jsonObject.optString("ImgUrl");

							JSONArray jsonArray = jsonObject.optJSONArray("Content");
							JSONObject itemObject = jsonArray.optJSONObject(0);

							String avatarUrl = itemObject.optString("HeadImage");
							if (!TextUtils.isEmpty(avatarUrl)){
								new XUtilsImagePresenter().onPresentImageWithDefault(avatarImageView, imageUrl+avatarUrl, R.drawable.default_header);
								enterPreviewImageActivity(imageUrl+avatarUrl);
							}

							// Birthday is multiplied by 1000, like the order times, before the age
							// is computed from it.
							nannyNameTextView.setText(showNannyName(itemObject.optString("UserName"), itemObject.optInt("Sex"), itemObject.optLong("Birthday")*1000));
							provinceTextView.setText(changeProvinceString(itemObject.optString("Province")));
							heightTextView.setText(setStringBuilder(itemObject.optString("Height"), getString(R.string.centimeter)));
							weightTextView.setText(setStringBuilder(itemObject.optString("Weight"), getString(R.string.kilogram)));
							occupationTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.occupation), itemObject.optString("OccupationName")));
						}
					}
				}
			}

			@Override
			public void onError(HiaYiResponse mTResult, String message) {

			}

			@Override
			public void onFinished() {

				// Dismisses the loading dialog as well, because this request can still be running
				// after the detail request's onFinished has closed the dialog.
				dismissDialog();
			}
		});
	}

	/**
	 * 格式化省份名称
	 * @param str
	 * @return
	 */
	private String changeProvinceString(String str){
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(str)&& str.length()>0){
			// Drops the last character and appends the person string, so a three-character
			// province keeps its first two characters; an empty value gives an empty string.
			sb.append(str.substring(0, str.length() - 1));
			sb.append(getString(R.string.person));
		}
		return sb.toString();
	}

	/**
	 * 延时后向服务端通知支付结果
	 */
	private class PayResultNoticeTimeCount extends CountDownTimer {
		public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// The dialog is shown at construction, not at start, so it covers only the first
			// countdown.
			showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Without notice data saved from a successful AddPayOrder, no PayNotice is sent.
			if (noticeServerObject != null)
				responsePayResultToServer("https://service.example:8707/HYInterface/hy/Pay", noticeServerObject);
		}
	}
}
