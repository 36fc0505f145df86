/*
 * Lets an employer edit a basic profile (avatar, name, sex, province and city, and a reason picked
 * from a fixed list) and posts it to the server. onCreate takes the cached UserInfo, or a blank
 * one, fills the views from it, registers with the AndroidImagePicker singleton and parses the
 * province/city list from assets on a background thread. The sex and address pickers write
 * straight into the shared userInfo. A picked or cropped avatar is uploaded at once as Base64, and
 * the file name the server returns is kept for the profile request. The commit button validates
 * the fields and posts them; a Status of 1 caches the user and opens EmployerMainActivity.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.AndroidImagePicker;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Profile responses come back to this activity's own onSuccess, onError and onFinished. Avatar
 * uploads use a separate anonymous callback, so the two kinds of reply never reach the same
 * handler.
 */
public class EmployerBasicProfileActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnPictureTakeCompleteListener, AndroidImagePicker.OnImageCropCompleteListener {
    private TextView titleTextView;
    private ImageView avatarImageView;
    private EditText nameEditText;
    private TextView sexTextView;
    private TextView addressTextView;
    private TextView reasonTextView;

    /**
     * Picker callbacks and the commit button change this object in place. updateUserCache hands it
     * to MyApplication.setUser only after the server accepts the profile.
     */
    private UserInfo userInfo;
    /**
     * These fields are filled from the views when commit is pressed. They are read again in
     * updateUserCache once the server answers, so they must not change between the request and the
     * response.
     */
    private String mName;
    private String mSex;
    private String mAddress;
    private String mReason;

    /**
     * avatarUrl is the full image address, used for display and preview; when it is empty the
     * avatar tap goes straight to the photo selector. avatarName is only the file part of that
     * address and is what gets sent as HeadImage.
     */
    private String avatarUrl;
    private String avatarName;

    /**
     * Request code passed to CommonUtils.selectorPhoto; the chosen image comes back through the
     * picker listeners below, not through this code.
     */
    private final int REQUEST_AVATAR = 0x01;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_basic_profile);
        userInfo = MyApplication.getInstance().getUser_2();
        // initView runs before the null check, so with no cached user updateUiData skips filling
        // the views. The blank UserInfo created next keeps later setter calls from hitting null.
        initView();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Both listeners are on a shared singleton and are removed again in onDestroy.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);

        preAsyncTaskAddressData();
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
        // Drops the parsed province list so it is released with the activity.
        if(data != null){
            data.clear();
            data = null;
        }
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_basic_profile);
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_basic_profile));

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.nameEditText);

        sexTextView = (TextView) findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);

        addressTextView = (TextView) findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);

        reasonTextView = (TextView) findViewById(R.id.reasonTextView);
        reasonTextView.setOnClickListener(this);

        findViewById(R.id.commitButton).setOnClickListener(this);

        updateUiData();
    }

    private void updateUiData() {
        if (userInfo != null) {
            nameEditText.setText(userInfo.getName());
            sexTextView.setText(StringUtils.getStringSex(userInfo.getSex()));
            addressTextView.setText(userInfo.getCity());
            String imageUrl = userInfo.getImageUrl();
            avatarUrl = userInfo.getAvatar();
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The base image URL is stripped to leave the file name; for example, with
                // imageUrl "base/img/" and avatar "base/img/a.jpg", avatarName becomes "a.jpg".
                avatarName = avatarUrl.replace(imageUrl, "");
                ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView);
            }
            reasonTextView.setText(userInfo.getRemarks());
        }
    }

    private void selectorPhoto() {
        // With no avatar yet, there is nothing to preview, so the photo selector opens directly;
        // otherwise a picker offers preview or replacement.
        if (TextUtils.isEmpty(avatarUrl)) {
            CommonUtils.selectorPhoto(this, REQUEST_AVATAR, true);
        } else {
            String[] items = {"预览", "选择图片"};
            OptionPicker picker = new OptionPicker(this, items);
            picker.setSelectedIndex(0);
            picker.setTextSize(16);
            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(String option) {
                    if ("预览".equals(option)) {
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(avatarUrl);
                        Intent intent = new Intent(EmployerBasicProfileActivity.this, PreviewImageActivity.class);
                        // PreviewImageActivity reads the list under the "data" key; here the list
                        // holds only the current avatar.
                        intent.putStringArrayListExtra("data", imageList);
                        startActivity(intent);
                    } else if ("选择图片".equals(option)) {
                        CommonUtils.selectorPhoto(EmployerBasicProfileActivity.this, REQUEST_AVATAR, true);
                    }
                }
            });
            picker.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sexTextView:
                sexChooseDialog(sexTextView);
                break;
            case R.id.avatarImageView:
                selectorPhoto();
                break;
            case R.id.addressTextView:
                addressChooseDialog(addressTextView);
                break;
            case R.id.commitButton:
                // The sex text is not trimmed because it comes from the picker;
                // StringUtils.getSexFlag turns that display text into the numeric flag stored and
                // sent.
                mName = String.valueOf(nameEditText.getText()).trim();
                mSex = String.valueOf(sexTextView.getText());
                mAddress = String.valueOf(addressTextView.getText()).trim();
                mReason = String.valueOf(reasonTextView.getText()).trim();

                if (checkInput(mName, mSex, mAddress)) {
                    userInfo.setName(mName);
                    userInfo.setSex(StringUtils.getSexFlag(mSex));
                    userInfo.setAddress(mAddress);
                    // The request sends the city held in userInfo, set by the address picker or
                    // the cache, rather than the displayed address text. The province is read from
                    // userInfo inside requestBasicProfile.
                    responseResultFromServer(requestBasicProfile(mName, StringUtils.getSexFlag(mSex), mReason, userInfo.getCity()));
                }
                break;
            case R.id.reasonTextView:
                // The reason comes only from the nanny_service_for array and is not validated, so
                // an empty reason is sent as is.
                employerReasonOptionPicker(reasonTextView, getResources().getStringArray(R.array.nanny_service_for));
                break;
        }
    }

    //保存到应用
    private void updateUserCache(String merryCode) {
        // Runs only after the server returns Status 1; merryCode comes from the response's
        // Content.MerryCode2.
        if (userInfo != null) {
            //基本资料
            userInfo.setName(mName);
            userInfo.setSex(StringUtils.getSexFlag(mSex));
            // Stores the displayed address text, which may be "province-city", as the address; the
            // city keeps the picked value.
            userInfo.setAddress(mAddress);
            userInfo.setRemarks(mReason);
            userInfo.setMerryCode(merryCode);

            MyApplication.getInstance().setUser(userInfo);
        }
    }

    private void updateAvatarUrlCache(String url) {
        if (userInfo != null) {
            // Changes only the in-memory user; the new avatar reaches MyApplication when
            // updateUserCache later calls setUser.
            userInfo.setAvatar(url);
        }
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        // The cropped bitmap is shown before the upload finishes and is sent with ImgType 1, while
        // a taken picture is sent with ImgType 0. Both are compressed using
        // Constants.IMAGE_UPDATE_PERCENT.
        avatarImageView.setImageBitmap(bmp);
        showLoadingDialog(getResources().getString(R.string.hint_commit));
        responseUpdateImageView("https://api.homecare.example:8707/HYInterface/hy/Auntie", requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), 1));
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            ImageLoader.getInstance().displayImage("file://" + picturePath, avatarImageView);
            responseUpdateImageView("https://api.homecare.example:8707/HYInterface/hy/Auntie", requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(picturePath), Constants.IMAGE_UPDATE_PERCENT), 0));
        }
    }

    //设置Title图片
    private void setTitleCompoundDrawable(int id) {
        Drawable leftDrawable = CommonUtils.getDrawable(this, id);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(leftDrawable, null, null, null);
    }

    //校验用户数据
    private boolean checkInput(String name, String sex, String address) {
        // The checks run in order (name, then sex, then address), so only the first missing field
        // gets a dialog, and true is returned only when all three are present.
        boolean b = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(name)) {
            showSweetDialog(this, resources.getString(R.string.hint_input_real_name));
        } else if (TextUtils.isEmpty(sex)) {
            showSweetDialog(this, resources.getString(R.string.hint_choose_sex));
        } else if (TextUtils.isEmpty(address)) {
            showSweetDialog(this, getResources().getString(R.string.hint_address));
        } else {
            b = true;
        }

        return b;
    }

    //用户基本资料请求参数
    private JSONObject requestBasicProfile(String name, int sex, String reason, String city) {
        // If a put throws, the partly filled object is still returned. With org.json, putting a
        // null value removes the key, so HeadImage is left out while avatarName is null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("HeadImage", avatarName);
            jsonObject.put("UserName", name);
            jsonObject.put("Sex", String.valueOf(sex));
            jsonObject.put("Province", userInfo.getProvince());
            jsonObject.put("City", city);
            jsonObject.put("Remarks", reason);
            jsonObject.put("WorkflowName", "BasicInformation");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //发送用户基本资料请求参数
    public void responseResultFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.homecare.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // "UpEmployer" selects the server action for the profile; the avatar upload uses
        // "UpImages" on the same address.
        hiaYiParams.setRequestHeader(this, "UpEmployer", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // A Status of 1 means success; any other value shows the server text from the "Meg"
            // field.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                updateUserCache(jsonObject.optJSONObject("Content").optString("MerryCode2"));
                Intent intent = new Intent(EmployerBasicProfileActivity.this, EmployerMainActivity.class);
                intent.putExtra("data", userInfo);
                startActivity(intent);
                // finish removes this screen so Back from the main screen does not return to the
                // form.
                finish();
            } else {
                showSweetDialog(EmployerBasicProfileActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // A failed profile request shows the error message in a dialog.
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {

    }

    //请求参数
    private JSONObject requestImageUrl(String avatar, int type) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("ImgData", avatar);
            jsonObject.put("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void responseUpdateImageView(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // On success, the full URL is the ImgUrl base plus the file name sent back
                        // in "Meg". For example, "base/" plus "a.jpg" gives avatarUrl "base/a.jpg"
                        // and avatarName "a.jpg", the same split updateUiData makes from the
                        // cache.
                        avatarUrl = jsonObject.optString("ImgUrl") + msg;
                        avatarName = msg;
                        updateAvatarUrlCache(avatarUrl);
                        showSweetDialog(EmployerBasicProfileActivity.this, getString(R.string.hint_update_success));
                    } else {
                        showSweetDialog(EmployerBasicProfileActivity.this, msg);
                    }
                }
            }

            // Upload errors show nothing here, but onFinished still closes the loading dialog.
            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }

            @Override
            public void onFinished() {
                // Closes the loading dialog that both upload callers open before sending.
                dismissDialog();
            }
        });
    }

    private void sexChooseDialog(final TextView sexText) {
        SexPicker picker = new SexPicker(this);
        // Limits the choices to male and female.
        picker.onlyMaleAndFemale();
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                sexText.setText(option);
                // userInfo is updated as soon as an option is picked, even without a commit; on
                // commit, the sex is worked out again from the displayed text.
                userInfo.setSex(StringUtils.getSexFlag(option));
            }
        });
        picker.show();
    }

    private void preAsyncTaskAddressData() {
        // Parsing off the main thread means the address picker usually has its data ready when
        // first opened.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initCityData();
            }
        });
    }

    /**
     * Marked volatile so the list assigned on the background thread is visible to the main thread.
     * initCityData builds the whole list before assigning it, so readers never see a half-filled
     * list.
     */
    private volatile ArrayList<AddressPicker.Province> data;
    private void initCityData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog(final TextView addressTextView) {
        // If the background parse has not finished, or produced nothing, the asset file is parsed
        // again on the main thread before the picker opens.
        if(data == null || data.size() == 0){
            initCityData();
        }
        AddressPicker picker = new AddressPicker(this, data);
        // Hides the county column, so only a province and a city are picked.
        picker.setHideCounty(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                // When the province and city names are the same, the name is shown once; otherwise
                // both are shown, as in "A-B". Either way, the two parts are stored separately in
                // userInfo.
                if (TextUtils.equals(province, city)) {
                    addressTextView.setText(province);
                } else {
                    addressTextView.setText(province + "-" + city);
                }
                userInfo.setProvince(province);
                userInfo.setCity(city);
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    public void employerReasonOptionPicker(final TextView textView, String[] array) {
        OptionPicker picker = new OptionPicker(this, array);
        // Preselects the first entry of the array.
        picker.setSelectedIndex(0);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
            }
        });
        picker.show();
    }

    //图片宽高等比例
    private void setAvatarImageViewWidth() {
        avatarImageView.setLayoutParams(new RelativeLayout.LayoutParams(avatarImageView.getMeasuredWidth(), avatarImageView.getMeasuredHeight()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Public with a single View parameter, the signature Android needs for an android:onClick
     * handler; it closes the screen without saving.
     */
    public void backActivity(View view) {
        finish();
    }

}
