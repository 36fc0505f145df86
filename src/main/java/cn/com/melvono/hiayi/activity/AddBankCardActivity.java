/*
 * Lets the user add a bank card for withdrawals, or replace an existing one. The intent supplies a
 * password (data), a replace flag (data2) and the existing card id (data3); replace mode shows a
 * password field and changes the title and request header. A credential photo taken with the
 * camera or picked from the gallery is Base64-encoded and uploaded on its own. The returned image
 * name and URL are kept in imgName and imgUrl. Submitting then validates the form, which needs
 * that upload to have succeeded, and posts the card details. On Status 1 it posts Result(10) on
 * EventBus and returns the bank name and card number with RESULT_OK.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.Base64Decoder;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.Constants;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加银行卡页面
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnPictureTakeCompleteListener {

    private EditText depositBankEditText, bankCardNumberEditText, pwdEditText;
    private ImageView photoImageView;
    private Button btAddBankCard;
    private CheckBox agreeCheckBox;
    private TextView agreeTextView, mTvTitle, usernameTextView;
    /**
     * Request code passed to the photo selector; onActivityResult reads the picker's selection for
     * any request code that returns RESULT_OK.
     */
    private final int REQUEST_COED = 0x01;
    /**
     * Image name from the upload reply's Meg, null until an upload succeeds. checkInput requires
     * it, and once set, showChooseDialog offers a preview.
     */
    private String imgName;

    /**
     * True when replacing a card: shows the password row, reads the password from its field, and
     * sends BankPID with the update header.
     */
    private boolean isReplaceBankCard;

    /**
     * Last chosen image, kept so the thumbnail is shown only after the server accepts the upload.
     */
    private Bitmap mBitmap;
    /**
     * Withdrawal password: taken from the intent in add mode, and from pwdEditText at submit time
     * in replace mode.
     */
    private String mPwdStr;
    private String mBankId;
    private LinearLayout pwdLinearLayout;
    private View pwdLine;
    /**
     * Thumbnail edge in pixels, 80dp converted in onCreate.
     */
    private int mImgSize = 0;
    private String mName;
    /**
     * Base URL from the upload reply; previewImagePhoto appends imgName to it.
     */
    private String imgUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        Intent intent = getIntent();
        if (intent != null) {
            mPwdStr = intent.getStringExtra("data");
            isReplaceBankCard = intent.getBooleanExtra("data2", false);
            mBankId = intent.getStringExtra("data3");
        }
        initView();
        updateUI();

        // Registers for camera results on the shared picker singleton; onDestroy removes the
        // listener so the singleton stops referring to this activity.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        mImgSize = CommonUtils.dp2px(this, 80);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_add_bank_card);
    }

    @Override
    public void initView() {
        // The user type selects the confirm button's background style.
        int userType = MyApplication.getInstance().getUserType();
        mTvTitle = (TextView) findViewById(R.id.titleTextView);
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        usernameTextView = (TextView) findViewById(R.id.usernameTextView);

        depositBankEditText = (EditText) findViewById(R.id.depositBankEditText);

        bankCardNumberEditText = (EditText) findViewById(R.id.bankCardNumberEditText);

        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        photoImageView.setOnClickListener(this);

        btAddBankCard = (Button) findViewById(R.id.btAddBankCard);

        pwdLine = findViewById(R.id.pwdLine);

        pwdLinearLayout = (LinearLayout) findViewById(R.id.pwdLinearLayout);

        pwdEditText = (EditText) findViewById(R.id.pwdEditText);

        CommonUtils.setConfirmButtonBackgroundDrawable(btAddBankCard, userType);
        btAddBankCard.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        agreeTextView = (TextView) findViewById(R.id.agreeTextView);
        agreeTextView.setOnClickListener(this);

        TextView photoBrief = (TextView) findViewById(R.id.photoBrief);
        photoBrief.setText(showPhotoBrief());
    }

    private void updateUI() {
        // mName comes from the stored user rather than from any input and is sent as CardName;
        // with no stored user it stays null.
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if (userInfo != null) {
            mName = userInfo.getName();
            usernameTextView.setText(mName);
        }
        if (isReplaceBankCard) {
            pwdLine.setVisibility(View.VISIBLE);
            pwdLinearLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(getResources().getString(R.string.nav_replace_bank_card));
        } else {
            mTvTitle.setText(getResources().getString(R.string.nav_add_bank_card));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btAddBankCard) {
            if (!agreeCheckBox.isChecked()) {
                showSweetDialog(this, getString(R.string.hint_merry_code_agreement));
            } else {
                String depositBank = depositBankEditText.getText().toString();
                String bankCardNumber = bankCardNumberEditText.getText().toString();
                // In add mode mPwdStr keeps the intent value and checkInput does not require it.
                if (isReplaceBankCard) {
                    mPwdStr = pwdEditText.getText().toString();
                }
                if (checkInput(depositBank, bankCardNumber, mPwdStr)) {
                    // checkInput sees the untrimmed text, while the request body uses the trimmed
                    // values from the getters.
                    responseAddBankCardFromServer(requestAddBankCard(getBankCardNumber(), getDepositBank()));
                }
            }
        } else if (v == photoImageView) {
            showChooseDialog();
        } else if (v == agreeTextView) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("data", getString(R.string.nav_title_withdraw_agree));
            // Opens the agreement page in WebViewActivity, with its title as data and its page
            // address as data2.
            intent.putExtra("data2", "https://service.example:8707/HYInterface/DrawTwo.html");
            startActivity(intent);
        }
    }

    private String getDepositBank() {
        return String.valueOf(depositBankEditText.getText()).trim();
    }

    private String getBankCardNumber() {
        return String.valueOf(bankCardNumberEditText.getText()).trim();
    }

    /**
     * Scales the image into a square of mImgSize on each side before showing it.
     */
    private void setBitmapToImageView(ImageView imageView, Bitmap bm) {
        imageView.setImageBitmap(CommonUtils.clipBitmap(bm, mImgSize, mImgSize));
    }

    private void showChooseDialog() {
        // With no uploaded photo yet, the selector opens at once. Otherwise a choice is offered:
        // the first entry of select_photo previews the uploaded photo and any other entry picks a
        // new one.
        if (TextUtils.isEmpty(imgName)) {
            CommonUtils.selectorPhoto(this, REQUEST_COED, false);
        } else {
            final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);
            OptionPicker picker = new OptionPicker(this, selectPhoto);
            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(String option) {
                    if (TextUtils.equals(option, selectPhoto[0])) {
                        previewImagePhoto();
                    } else {
                        CommonUtils.selectorPhoto(AddBankCardActivity.this, REQUEST_COED, false);
                    }
                }
            });
            picker.show();
        }
    }

    private void previewImagePhoto() {
        ArrayList<String> imageList = new ArrayList<>();
        // The preview address is imgUrl followed directly by imgName, with no separator added.
        imageList.add(imgUrl + imgName);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            mBitmap = CommonUtils.convertUrlToBitmap(picturePath);
            responseUpdateImageView(requestImageUrl(
                    Base64Decoder.bitmapToBase64(mBitmap, Constants.IMAGE_UPDATE_PERCENT), MyApplication.getInstance().getUserType()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery path: only the first selected image is used, and the thumbnail is updated later
        // in the upload callback.
        if (resultCode == RESULT_OK) {
            List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageList != null && imageList.size() > 0) {
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                ImageItem imageItem = imageList.get(0);
                mBitmap = CommonUtils.convertUrlToBitmap(imageItem.path);
                responseUpdateImageView(requestImageUrl(
                        Base64Decoder.bitmapToBase64(mBitmap, Constants.IMAGE_UPDATE_PERCENT), MyApplication.getInstance().getUserType()));
            }
        }
    }

    private JSONObject requestImageUrl(String avatar, int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("ImgData", avatar);
            // ImgType is sent as a string of the user type.
            contentObject.put("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private void responseUpdateImageView(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages",
                MyApplication.getInstance().getAccount(), 0);
        // A separate callback keeps the upload reply away from the activity's own onSuccess, which
        // would finish the screen.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null || result.getContent() == null) {
                    return;
                }
                JSONObject jsonObject = result.getContent();
                int requestCode = jsonObject.optInt("Status");
                String msg = jsonObject.optString("Meg");
                if (requestCode == 1) {
                    // On this request Meg carries the stored image name rather than a message.
                    imgName = msg;
                    imgUrl = jsonObject.optString("ImgUrl");
                    if (mBitmap != null) {
                        setBitmapToImageView(photoImageView, mBitmap);
                    }
                } else {
                    showSweetDialog(AddBankCardActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(AddBankCardActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Returns true only when bank, card number, password (replace mode only), uploaded photo and
     * agreement all pass, checked in that order. Only the first failure's hint is shown, so in add
     * mode an empty password is accepted.
     */
    private boolean checkInput(String depositBank, String bankCardNumber, String pwdStr) {
        boolean result = false;
        if (TextUtils.isEmpty(depositBank)) {
            showSweetDialog(this, getString(R.string.hint_input_deposit_bank));
        } else {
            if (TextUtils.isEmpty(bankCardNumber)) {
                showSweetDialog(this, getString(R.string.hint_input_bankcard_number));
            } else {
                if (TextUtils.isEmpty(pwdStr) && isReplaceBankCard) {
                    showSweetDialog(this, getString(R.string.hint_input_withdrawal_password));
                } else {
                    if (TextUtils.isEmpty(imgName)) {
                        showSweetDialog(this, getString(R.string.hint_upload_photo_credentials));
                    } else {
                        if (!agreeCheckBox.isChecked()) {
                            showSweetDialog(this, getString(R.string.hint_withdrawal_agree));
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    private JSONObject requestAddBankCard(String bankCard, String bankName) {
        JSONObject contentObject = null;
        try {
            // Null values, such as mPwdStr when the add-mode intent had no data extra, make
            // JSONObject.put drop that key.
            contentObject = new JSONObject();
            contentObject.put("BankCard", bankCard);
            contentObject.put("BankName", bankName);
            contentObject.put("CardImg", imgName);
            contentObject.put("CardName", mName);
            contentObject.put("DrawPwd", mPwdStr);
            if (isReplaceBankCard) {
                // BankPID names the card being replaced and is sent only in replace mode.
                contentObject.put("BankPID", mBankId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private String getHeaderUrl() {
        return isReplaceBankCard ? "UpBankCard" : "AddBankCard";
    }

    public void responseAddBankCardFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        // Card changes go to the Order endpoint, unlike the image upload.
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Order");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, getHeaderUrl(),
                MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    private SpannableStringBuilder showPhotoBrief() {
        String photoBrief = getString(R.string.hint_photo_credentials2);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.hint_photo_credentials));
        sb.append(photoBrief);
        // Shrinks only the second string to 90%, starting at the total length minus its own
        // length; for lengths 6 and 4 the span covers positions 6 to 10.
        sb.setSpan(new RelativeSizeSpan(0.9f), sb.length() - photoBrief.length(), sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result == null || result.getContent() == null) {
            return;
        }
        JSONObject jsonObject = result.getContent();
        int requestCode = jsonObject.optInt("Status");
        String msg = jsonObject.optString("Meg");
        if (requestCode == 1) {
            EventBus.getDefault().post(new Result(10));
            Intent data = new Intent();
            data.putExtra("data", getDepositBank());
            data.putExtra("data2", getBankCardNumber());
            setResult(RESULT_OK, data);
            finish();
        } else {
            showSweetDialog(this, msg);
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Closes any loading dialog when the submit request ends.
        dismissDialog();
    }
}
