/*
 * Shows the current user's QR card and lets the user share it. onCreate reads the stored login
 * record for the current user type and picks a code: the bound code for type 0, the user's own
 * code for other types. If the account or the code is empty, it posts the phone number to the
 * server, and onSuccess takes the code and user id from the reply. Otherwise it renders the card
 * at once. createMaxCard writes the QR image to a file on a background thread. The share button
 * later sends that file path, held in mImgFilePath, together with getMaxCardUrl(merryCode).
 */
package cn.com.melvono.hiayi.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.sharesdk.ShareManager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.QRCodeUtil;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import java.io.File;

import org.json.JSONObject;

public class MaxCardActivity extends BaseActivity{
    private ImageView qrCodeImage;
    private TextView merryCodeTextView;
    private TextView shareTextView;
    private TextView emptyTextView;
    private RelativeLayout relativeLayout;
    /**
     * Pixel size passed to QRCodeUtil.createQRImage for both sides of the generated image.
     */
    private int QR_WIDTH = 800, QR_HEIGHT = 800;

    /**
     * Stays empty until a QR file has been written, so a share tapped before generation finishes
     * passes an empty path.
     */
    private String mImgFilePath = "";
    /**
     * Set either from the local record in onCreate or from the server reply in onSuccess; the
     * share listener reads it at click time, so it sees whichever value was set last.
     */
    private String merryCode;
    /**
     * Type 0 selects the bound code, the getMaxCardUrl content and UserType=2 in the URL; any
     * other value is used as is.
     */
    private int userType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_max_card);
        // Read before the database helper is built, because both the helper and getLoginInfo are
        // keyed by this type.
        userType = MyApplication.getInstance().getUserType();
        initView();
        ProfileDBHelper helper = new ProfileDBHelper(this,userType);
        UserInfo userInfo = helper.getLoginInfo(userType);
        if(userInfo != null){
            merryCode = userType == 0 ? userInfo.getBindMerryCode():userInfo.getMerryCode();
            // A missing account or code means the card cannot be built locally, so the phone
            // number is sent to the server and drawing waits for onSuccess.
            if(TextUtils.isEmpty(userInfo.getAccount()) || TextUtils.isEmpty(merryCode)){
                responseUserInfoFromServer("https://www.homecare.example:8707/HYInterface/hy/Auntie",
                        requestUserInfo(userInfo.getPhone()));
            }else{
                relativeLayout.setVisibility(View.VISIBLE);
                merryCodeTextView.setText(merryCode);
                createMaxCard(userInfo.getAccount(),merryCode);
            }

            // Attached only when a login record exists; with no record the share button has no
            // listener.
            shareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareManager.getInstance().showShare(MaxCardActivity.this, mImgFilePath, getMaxCardUrl(merryCode));
                }
            });
        }
    }

    /**
     * Generates the QR bitmap off the main thread, because encoding and writing the file would
     * block the UI, then hands the saved file back to the UI thread for display.
     */
    private void createMaxCard(final String account, final String merryCode){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The current time in milliseconds makes each call's file name new, so a later
                // call never overwrites an earlier image.
                final String filePath = CommonUtils.getFileRoot(MaxCardActivity.this) + File.separator
                        + "qr_" + System.currentTimeMillis() + ".jpg";
                // Type 0 encodes the share URL from getMaxCardUrl; other types encode
                // StringUtils.getQRUrl built from account, code and type. The launcher icon is
                // passed as the overlaid logo.
                final boolean success = QRCodeUtil.createQRImage(
                        userType == 0 ? getMaxCardUrl(merryCode):
                                StringUtils.getQRUrl(account,merryCode,userType),
                        QR_WIDTH, QR_HEIGHT,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), filePath);
                // On failure nothing is displayed and mImgFilePath keeps its previous value.
                if (success) {
                    mImgFilePath = filePath;
                    // Views may only be touched on the main thread, so the decoded file is set
                    // from here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            // make the image square using the smaller side once it has been laid out
                            qrCodeImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a view laid out at 1080×900 gets temp = 900 and
                                    // becomes 900×900.
                                    int width = qrCodeImage.getWidth();
                                    int height = qrCodeImage.getHeight();
                                    int temp = width;
                                    if (width > height) {
                                        temp = height;
                                    }
                                    qrCodeImage.getLayoutParams().width = temp;
                                    qrCodeImage.getLayoutParams().height = temp;
                                    qrCodeImage.requestLayout();
                                }
                            });
                        }
                    });
                }
            }
        });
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
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_max_card);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_max_card));
        shareTextView = (TextView) findViewById(R.id.rightTextView);
        shareTextView.setVisibility(View.VISIBLE);
        Drawable drawable = CommonUtils.getDrawable(this,R.drawable.share);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shareTextView.setCompoundDrawables(null, null, drawable, null);
        shareTextView.setCompoundDrawablePadding(5);
        shareTextView.setText(getResources().getString(R.string.btn_share_app));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        qrCodeImage = (ImageView) findViewById(R.id.imageView);
        merryCodeTextView = (TextView) findViewById(R.id.merryCodeTextView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
    }

    /**
     * Builds the lookup body {"MobileNo": phone}; if put throws, the empty object is still
     * returned.
     */
    private JSONObject requestUserInfo(String phone){
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject();
            contentObject.put("MobileNo",phone);
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Passes this activity as the callback, so the reply arrives in onSuccess/onError/onFinished
     * below; the header carries the operation name "UserDateDetail" plus the app account and user
     * type.
     */
    public void responseUserInfoFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail",
                MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // Status 1 means success; any other status shows the server's "Meg" text in a dialog.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // Only the first element of the "Content" array is used.
                JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);
                if (contentObject != null) {
                    // Mirrors the choice in onCreate: type 0 reads "BingMerryCode", every other
                    // type reads "MerryCode2".
                    if(userType == 0){
                        merryCode = contentObject.optString("BingMerryCode");
                    }else{
                        merryCode = contentObject.optString("MerryCode2");
                    }
                    if(TextUtils.isEmpty(merryCode)){
                        showEmptyMerryCode();
                    }else{
                        merryCodeTextView.setText(merryCode);
                        relativeLayout.setVisibility(View.VISIBLE);
                        // The server's "UserID" stands in for the account that the local record
                        // lacked.
                        createMaxCard(contentObject.optString("UserID"),merryCode);
                    }
                }
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    /**
     * Network errors change no UI here, so a failed lookup leaves the screen as it was.
     */
    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Used when the server also has no code: shows the empty message, hides the share action
     * (INVISIBLE keeps its space in the title bar) and removes the card layout.
     */
    private void showEmptyMerryCode(){
        emptyTextView.setVisibility(View.VISIBLE);
        shareTextView.setVisibility(View.INVISIBLE);
        relativeLayout.setVisibility(View.GONE);
    }
    private String getMaxCardUrl(String merryCode){
        StringBuilder sb = new StringBuilder("https://www.homecare.example:8707");
        sb.append("/HYInterface/UserData?");
        sb.append("MerryCode=").append(merryCode);
        sb.append("&UserID=");
        sb.append("&UserType=");
        if(userType == 0){
            sb.append(2);
        }else{
            sb.append(userType);
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view){
        finish();
    }
}
