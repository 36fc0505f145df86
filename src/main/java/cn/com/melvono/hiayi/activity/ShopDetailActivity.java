/*
 * Shows one product, loads its details from the server, and lets the user pick a quantity and
 * start payment. onCreate reads the product id from the "data" extra, sets up the banner pager and
 * the detail image list over two lists, and posts a ListProduct request. onSuccess fills the text
 * views, appends image URLs built from the response's base URL to both lists, and records id,
 * name, price and count in the shared shop object. The quantity lives in buyCount and is checked
 * against totalCount, the stock, by the plus and minus buttons and the text watcher. A valid
 * submit goes to the pay screen directly when logged in, or through login first; a pay result or
 * an EventBus Result with code 6 closes this screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.ImageAdapter;
import cn.com.melvono.hiayi.adapter.ImagePageAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.Shop;
import cn.com.melvono.hiayi.widget.ExpandListView;

import com.hiayi.dialog.common.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,TextWatcher {

	private TextView nameTextView;
	private TextView priceTextView;
	private TextView originalTextView;
	private ExpandListView imageListView;
	private TextView briefTextView;
	private TextView discountTextView;
	private EditText countEditText;
	private RelativeLayout topImageContainer;
	
	private ImageButton reduceButton;
	private ImageButton addButton;
	
	/**
	 * Request codes that separate the login and pay results in onActivityResult.
	 */
	private final int REQUEST_CODE_LOGIN = 1;
	private final int REQUEST_CODE_PAY = 2;
	
	private String pid;
	private String price;
	/**
	 * Selected quantity; it starts at 1, and the buttons and the text watcher check it against
	 * totalCount.
	 */
	private int buyCount = 1;
	/**
	 * Stock taken from the "Stock" field of the reply; it stays 0 until onSuccess runs, so before
	 * then the add button only shows the over-stock dialog.
	 */
	private int totalCount = 0;
	
	/**
	 * Order data handed to ShopPayActivity; onSuccess fills it, and its count is refreshed before
	 * each pay launch.
	 */
	private Shop shop = new Shop();
	
	private ArrayList<String> imageBarList;//商品banner
    private ImagePageAdapter mAdapter;//商品banner适配器
    private ViewPager mViewPager;//商品banner
    private RadioGroup dotLayout;
    
    private List<String> imageDetailList;//商品描述列表
    private ImageAdapter imageAdapter;
	
	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initView();
        // Runs after initView, which binds topImageContainer.
        setTopImageContainerHeight();
        pid = getIntent().getStringExtra("data");
        // Registered here and unregistered in onDestroy, so payResultOK receives events only while
        // this screen exists.
        EventBus.getDefault().register(this);
        
        //商品banner条列表
    	imageBarList = new ArrayList<String>();
    	// imageBarList is passed to the adapter, and onSuccess later appends to that same list
    	// before calling notifyDataSetChanged.
    	mAdapter = new ImagePageAdapter(this,imageBarList);
    	mViewPager = ((ViewPager)findViewById(R.id.viewPager));
    	mViewPager.setAdapter(mAdapter);
    	mViewPager.setOnPageChangeListener(this);
    	
    	//商品描述列表
    	imageDetailList = new ArrayList<String>();
    	imageAdapter = new ImageAdapter(this, 0, imageDetailList);
    	imageListView.setAdapter(imageAdapter);
    	
        // Sent last, after both lists and adapters exist, because onSuccess returns early if
        // either list is null.
        responseShopDetailDataFromServer("https://api.example:8707/HYInterface/ListProduct", requestShopDetailData(pid));
        
    }

	@Override
	public String analyticsName() {
		return getString(R.string.title_employer_shop_detail);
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
	public void initView() {
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		originalTextView = (TextView) findViewById(R.id.originalPriceTextView);
		discountTextView = (TextView) findViewById(R.id.flagTextView);
		imageListView = (ExpandListView) findViewById(R.id.imageListView);//商品描述列表
		briefTextView = (TextView) findViewById(R.id.briefTextView);
		countEditText = (EditText) findViewById(R.id.countEditText);
		// The text is set before the watcher is attached, so this initial value does not run
		// afterTextChanged.
		countEditText.setText(String.valueOf(buyCount));
		countEditText.addTextChangedListener(this);
		
		findViewById(R.id.serviceTextView).setOnClickListener(this);
		reduceButton = (ImageButton) findViewById(R.id.reduceButton);
		reduceButton.setOnClickListener(this);
		addButton = (ImageButton) findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		findViewById(R.id.submitTextView).setOnClickListener(this);
		
		dotLayout = (RadioGroup) findViewById(R.id.advertise_point_group);
		topImageContainer = (RelativeLayout) findViewById(R.id.advertise_layout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serviceTextView:
			CommonUtils.makePhoneCall(this, getString(R.string.service_phone_no));
			break;
		case R.id.reduceButton:
			reduceOnClickListener();
			break;
		case R.id.addButton:
			addOnClickListener();
			break;
		case R.id.submitTextView:
			// Reads the field again instead of relying on buyCount. With stock 5, entering 6 or 0
			// shows the over-stock dialog, while 3 goes on to purchase.
			buyCount = ConvertUtils.toInt(String.valueOf(countEditText.getText()));
			if(buyCount > totalCount || buyCount <= 0){
				showSweetDialog(this,getString(R.string.hint_shop_overtop_count));
			}else{
				buyNowOnClickListener();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are nulled so that a reply arriving after destroy is ignored by the null check
		// at the top of onSuccess.
		if(imageBarList != null){
			imageBarList.clear();
			imageBarList = null;
		}
		if(imageDetailList != null){
			imageDetailList.clear();
			imageDetailList = null;
		}
		if(imageAdapter != null){
			imageAdapter.clear();
			imageAdapter = null;
		}
		imageListView.removeAllViewsInLayout();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 立即购买
	 */
	private void buyNowOnClickListener(){
		
		CommonUtils.hideSoftInputShow(this);
		
		// Without login, NewLoginActivity is opened for a result, and a RESULT_OK reply continues
		// to startOrderPay in onActivityResult.
		if(getLoginState()){
			startOrderPay();
		}else{
			Intent intent = new Intent(this, NewLoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * 减少产品
	 */
	private void reduceOnClickListener() {
		// Decrements only above 1. For example, 2 becomes 1 and the minus icon greys out, while 3
		// becomes 2 and both icons look enabled. The setText call runs afterTextChanged, which
		// accepts the same value again.
		if(buyCount > 1){
			--buyCount;
			shop.setSelectCount(buyCount);
			countEditText.setText(String.valueOf(buyCount));
			if(buyCount == 1){
				reduceButton.setImageResource(R.drawable.btn_reduce_disable);
				addButton.setImageResource(R.drawable.btn_add_enable);
			}else{
				reduceButton.setImageResource(R.drawable.btn_reduce_enable);
				addButton.setImageResource(R.drawable.btn_add_enable);
			}
		}else{
			reduceButton.setImageResource(R.drawable.btn_reduce_disable);
		}
	}
	
	/**
	 * 增加产品
	 */
	private void addOnClickListener() {
		// With stock 3 and a count of 3, a tap shows the over-stock dialog and greys out the plus
		// icon without changing the count.
		if(buyCount < totalCount){
			++buyCount;
			shop.setSelectCount(buyCount);
			countEditText.setText(String.valueOf(buyCount));
			reduceButton.setImageResource(R.drawable.btn_reduce_enable);
			addButton.setImageResource(R.drawable.btn_add_enable);
		}else{
			showSweetDialog(this,getString(R.string.hint_shop_overtop_count));
			addButton.setImageResource(R.drawable.btn_add_disable);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void payResultOK(Result result){
		// Code 6 from the event bus closes this screen; any other Result is ignored.
		if(result != null && result.getCode() == 6){
			finish();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				startOrderPay();
				break;
			case REQUEST_CODE_PAY:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void startOrderPay() {
		Intent intent = new Intent(this, ShopPayActivity.class);
		// The count is copied into shop on every launch, because afterTextChanged changes buyCount
		// without updating shop.
		shop.setSelectCount(buyCount);
		intent.putExtra("data", shop);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}
	
	/**
	 * 请求商品的产品信息
	 * @param pid
	 * @return
	 */
	private JSONObject requestShopDetailData(String pid) {
		JSONObject contentObject = null;
		try {
			contentObject = new JSONObject();
			contentObject.put("PID", pid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentObject;
	}
	
	public void responseShopDetailDataFromServer(String url, JSONObject body) {
		HiaYiParams hiaYiParams = new HiaYiParams();
		hiaYiParams.setUri(url);
		hiaYiParams.setBodyContent(String.valueOf(body));
		// The user type in this request header is fixed at 1.
		hiaYiParams.setRequestHeader(this, "ListProduct", MyApplication.getInstance().getAccount(), 1);
		HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
	}

	@Override
	public void onSuccess(HiaYiResponse result) {
		if (imageBarList == null || imageDetailList == null) {
			return;
		}
		if (result != null && result.getContent() != null) {
			JSONObject jsonObject = result.getContent();
			int requestCode = jsonObject.optInt("Status");
			String msg = jsonObject.optString("Meg");
			// Only Status 1 fills the screen, and only the first element of "Content" is used;
			// other statuses show "Meg" in a dialog.
			if (requestCode == 1) {
				String imageUrl = jsonObject.optString("ImgUrl");
				JSONArray jsonArray = jsonObject.optJSONArray("Content");
				JSONObject contentObject = jsonArray.optJSONObject(0);
				if(contentObject != null){
					totalCount = contentObject.optInt("Stock");
					nameTextView.setText(contentObject.optString("ProductName"));
					price = contentObject.optString("Price");
					priceTextView.setText(StringUtils.getTwoDecimal(price));
					// MarketPrice is formatted to two decimals with a money tag, then shown after
					// a price label with a strike-through.
					originalTextView.setText(showOriginalPrice(StringUtils.showMoneyTagTwoDecimal(contentObject.optString("MarketPrice"))));
					// IsSale 0 shows the discount flag; any other value hides it.
					int isShowDiscount = contentObject.optInt("IsSale") == 0 ? View.VISIBLE : View.GONE;
					discountTextView.setVisibility(isShowDiscount);
					// The brief is ProductDetail, followed by a newline and ProductInfo when
					// ProductInfo is non-empty.
					StringBuilder sb = new StringBuilder();
					sb.append(contentObject.optString("ProductDetail"));
					String productInfo = contentObject.optString("ProductInfo");
					if(!TextUtils.isEmpty(productInfo)){
						sb.append("\n").append(contentObject.optString("ProductInfo"));
					}
					briefTextView.setText(sb.toString());
					
					//商品banner条列表
					String goodImage = contentObject.optString("ProductImg");
					if(!TextUtils.isEmpty(goodImage)){
						// ProductImg is a comma-separated list of names, each prefixed with
						// ImgUrl. For example, ImgUrl "u/" with "a.jpg,b.jpg" gives "u/a.jpg" and
						// "u/b.jpg", and the first becomes the shop image.
						String[] imageArray = goodImage.split(",");
						for (String image : imageArray) {
							imageBarList.add(imageUrl.concat(image));
						}
						shop.setImageUrl(imageBarList.get(0));
						// One indicator dot is added to dotLayout per banner image; existing dots
						// are not removed first.
						createRadioIndeter(imageBarList.size());
						mAdapter.notifyDataSetChanged();
					}
					//商品描述列表
					String detailImage = contentObject.optString("ProductImgDetail");
					if(!TextUtils.isEmpty(detailImage)){
						String[] imageArray = detailImage.split(",");
						for (String image : imageArray) {
							imageDetailList.add(imageUrl.concat(image));
						}
						imageAdapter.notifyDataSetChanged();
					}
					
					shop.setId(pid);
					shop.setName(contentObject.optString("ProductName"));
					shop.setPrice(price);
					shop.setSelectCount(buyCount);
				}
			}else{
				showSweetDialog(this,msg);
			}
		}
	}
	
	@Override
	public void onError(HiaYiResponse result, String message) {
		showSweetDialog(this, message);
	}
	
	@Override
	public void onFinished() {
		dismissDialog();
	}

	/**
	 * 添加删除线
	 * @param content
	 */
	private SpannableStringBuilder showOriginalPrice(String content) {
		String title = getString(R.string.price);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(title);
		sb.append(content);
		StrikethroughSpan styleSpan = new StrikethroughSpan();
		// The span covers both label and amount, so the whole text is struck through.
		sb.setSpan(styleSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Checks the dot at the current scroll position; the null check skips positions that have
		// no dot.
		if(dotLayout.getChildAt(position) != null){
			((RadioButton) dotLayout.getChildAt(position)).setChecked(true);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * 创建轮播图上的指示点
	 */
	private void createRadioIndeter(int count){
		for (int i = 0; i < count; ++i) {
			RadioButton radioButton = new RadioButton(ShopDetailActivity.this);
			// 10 dp is converted to pixels for the dot's width and height, while the margins of 10
			// below are raw pixels.
			int dp =  CommonUtils.dp2px(ShopDetailActivity.this, 10);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(dp, dp);
			layoutParams.setMargins(10,10,0,10);
            radioButton.setLayoutParams(layoutParams);
            // A transparent button drawable removes the default radio circle, leaving the
            // indicator background to show the checked state.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setBackgroundResource(R.drawable.drawable_point_indicator);
            dotLayout.addView(radioButton);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Detached first so the setText inside showSelectCount does not run this method again.
		countEditText.removeTextChangedListener(this);
		// Empty or non-positive input resets the count to 1, and input above stock is clamped to
		// the stock. showSelectCount sets buyCount to the count shown and registers this watcher
		// again.
		int inputCount = 0;
		// With stock 5, empty or "0" shows 1, "8" shows 5, and "3" stays 3.
		if (!TextUtils.isEmpty(s) && s.length() > 0) {
			inputCount = ConvertUtils.toInt(s);
		}
		if (inputCount <= 0) {
			reduceButton.setImageResource(R.drawable.btn_reduce_disable);
			addButton.setImageResource(R.drawable.btn_add_enable);
			showSelectCount(1);
		}else if(inputCount > totalCount){
			showSelectCount(totalCount);
			reduceButton.setImageResource(R.drawable.btn_reduce_enable);
			addButton.setImageResource(R.drawable.btn_add_disable);
		} else {
			buyCount = inputCount;
			showSelectCount(buyCount);
		}
	}
	
	
	private void showSelectCount(final int count){
		// On the UI thread, runOnUiThread runs the block at once; the watcher is re-attached only
		// after setText, so the text written here is not checked again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyCount = count;
				countEditText.setText(String.valueOf(count));
				countEditText.addTextChangedListener(ShopDetailActivity.this);
			}
		});
	}
	
	/**
	 * 设置banner的高度
	 */
	private void setTopImageContainerHeight(){
		int width = CommonUtils.getScreenWidth(this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImageContainer.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Setting the height to the screen width makes the banner square.
		layoutParams.height = width;
		topImageContainer.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	  * 返回
	  * @param view
	  */
	public void backActivity(View view) {
		finish();
	}
	
	
	 /**
	   * 释放ImageView资源
	   * @param content
	   * @param imageView
	   */
	  public void releaseImageViewResouce(RelativeLayout  content,ImageView imageView) {
	        // Recycles the bitmap only when the image holds a BitmapDrawable whose bitmap is not
	        // yet recycled; content is emptied only in that case.
	        if (imageView != null) {
	            Drawable drawable = imageView.getDrawable();
	            if (drawable != null && drawable instanceof BitmapDrawable) {
	                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	                Bitmap bitmap = bitmapDrawable.getBitmap();
	                if (bitmap != null && !bitmap.isRecycled()) {
	                    bitmap.recycle();
	                }

	                if (content != null && imageView != null) {
	                	content.removeAllViews();
	                }
	            }
	        }
	    }
	
}
