/*
 * Lets a caregiver complete a profile (avatar, both sides of an ID card, the owner and self pages
 * of a household register, height, weight, region and street address) and submit it. On create it
 * reads the logged-in user from the local database and fetches any saved profile from the server;
 * the first Content object of that reply becomes contentProfileObject, the fallback source of
 * image ids. Each image slot has a request code that onClick stores in REQUEST_COED before a photo
 * is chosen. The chosen photo is base64-encoded and uploaded, and a successful upload stores the
 * returned id in imageMap under that code, where it takes priority over the server ids. Submitting
 * gathers one id per slot, validates every field, posts the profile and, on success, updates the
 * local user record, posts an EventBus event and opens NannyMainActivity.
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
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.Base64Decoder;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.Constants;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.NumberPicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Desc: 阿姨完善个人资料页面
 */
public class AProfileActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnPictureTakeCompleteListener, AndroidImagePicker.OnImageCropCompleteListener {

    private TextView sexTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private TextView addressTextView;
    private EditText addressEditText;
    private EditText nameEdit;
    /**
     * Logged-in user read from the database in onCreate; when it is null no profile fetch runs,
     * and the submit success path reads it again.
     */
    private UserInfo res;
    private ImageView avatarImage;
    /**
     * Volatile so that the list assigned on the AsyncTask thread in initAddressData is visible to
     * the UI thread in addressChooseDialog.
     */
    private volatile ArrayList<AddressPicker.Province> data;
    /**
     * province, city and county come from the server profile or the address picker; validation
     * requires all three to be non-empty, and they are sent with the submit request.
     */
    private String province;
    private String city;
    private String county;
    /**
     * Text views used as checkboxes: once a document image exists, a green check drawable is put
     * on their left side.
     */
    private TextView id_positive_checkbox, id_negative_checkbox;
    private TextView household_owner_checkbox, household_self_checkbox;
    private ProfileDBHelper dbHelper;
    /**
     * Starts as an empty object so optString returns an empty string for every slot before the
     * server profile arrives.
     */
    private JSONObject contentProfileObject = new JSONObject();
    /**
     * Base URL prefix from the server's "ImgUrl" field, prepended to an image id when previewing
     * or showing the avatar.
     */
    private String imageUrl;
    /**
     * Maps a slot code to the id returned by that slot's upload in this session; getPhotoImageUrl
     * and showSelectPictureDialog check it before the server profile.
     */
    private Map<Integer, String> imageMap = new HashMap<>();

    /**
     * Slot codes used as keys in imageMap and as the case labels in setImageMap; REQUEST_AVATAR
     * equals the initial value of REQUEST_COED.
     */
    private final int REQUEST_AVATAR = 0;
    private final int REQUEST_CARD_POSITIVE = 1;
    private final int REQUEST_CARD_NEGATIVE = 2;
    private final int REQUEST_HOUSEHOLD_OWNER = 3;
    private final int REQUEST_HOUSEHOLD_SELF = 4;

    /**
     * Slot currently being edited, set in onClick before any picture dialog opens, and read by
     * showSelectPictureDialog and onPictureTakeComplete to decide where an image belongs.
     */
    private int REQUEST_COED = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_profile);

        // Views must be bound before the server reply or a picker callback writes into them.
        initView();
        preAsyncTaskAddressData();

        // The picker is a shared singleton, so these listeners are removed again in onDestroy.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);

        res = getUserInfoFromDataBase();
        if (res != null) {
            // The profile is requested by the phone number of the stored login.
            responseSearchNannyDetailProfileFromServer(requestSearchNannyDetailProfile(res.getPhone()));
        }
    }

    /**
     * Returns the image id for a slot, first from this session's uploads in imageMap, else the
     * index-th entry of the comma-separated server field. Example: CardIDImage "a.jpg,b.jpg" with
     * index 1 gives "b.jpg"; with only "a.jpg", index 1 gives null; an empty field splits into one
     * empty string, so index 0 gives "" and index 1 gives null, and both fail validation.
     */
    private String getPhotoImageUrl(int code,String profile, int index) {
        String imageUrl;
         imageUrl  = imageMap.get(code);
        if (TextUtils.isEmpty(imageUrl)) {
            String[] idStr = contentProfileObject.optString(profile).split(",");
            imageUrl = index < idStr.length ? idStr[index] : null;
        }
        return imageUrl;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the address list and detaches both listeners from the singleton picker, so picker
     * events no longer reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data != null) {
            data.clear();
            data = null;
        }
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    public String analyticsName() {
        // Analytics screen name is the page title with an "A" prefix.
        return "A" + getString(R.string.nav_title_nanny_profile);
    }

    /**
     * Binds the views; every clickable one, including the four document TextViews and the commit
     * button, is routed to onClick.
     */
    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_profile));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        avatarImage = ((ImageView) findViewById(R.id.avatarImageView));
        ((ImageView) findViewById(R.id.avatarImageView)).setOnClickListener(this);

        id_positive_checkbox = (TextView) findViewById(R.id.card_positive);
        id_positive_checkbox.setOnClickListener(this);
        id_negative_checkbox = (TextView) findViewById(R.id.card_negative);
        id_negative_checkbox.setOnClickListener(this);

        household_owner_checkbox = (TextView) findViewById(R.id.household_owner);
        household_owner_checkbox.setOnClickListener(this);
        household_self_checkbox = (TextView) findViewById(R.id.household_self);
        household_self_checkbox.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.nameEditText);

        sexTextView = (TextView) findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);
        heightTextView = (TextView) findViewById(R.id.heightTextView);
        heightTextView.setOnClickListener(this);
        weightTextView = (TextView) findViewById(R.id.weightTextView);
        weightTextView.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        findViewById(R.id.commitTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each image case sets REQUEST_COED before opening the dialog, because the dialog and the
        // later picture callbacks read it. The two card slots share the "CardIDImage" field with
        // index 0 or 1, and the household slots share "CensusImage" the same way.
        switch (v.getId()) {
            case R.id.sexTextView:
                sexPickerDialog(sexTextView);
                break;
            case R.id.avatarImageView:
                REQUEST_COED = REQUEST_AVATAR;
                showSelectPictureDialog("HeadImage", 0, true);
                break;
            case R.id.heightTextView:
                // Height is chosen from 140 to 200 in steps of 1, labelled in centimetres; weight
                // below ranges from 40 to 140 in kilograms.
                numberPickerDialog(heightTextView, 140, 200, 1, getString(R.string.centimeter));
                break;
            case R.id.weightTextView:
                numberPickerDialog(weightTextView, 40, 140, 1, getString(R.string.kilogram));
                break;
            case R.id.addressTextView:
                addressChooseDialog();
                break;
            case R.id.card_positive:// 身份证正面
                REQUEST_COED = REQUEST_CARD_POSITIVE;
                showSelectPictureDialog("CardIDImage", 0, false);
                break;
            case R.id.household_owner://户口本户主页
                REQUEST_COED = REQUEST_HOUSEHOLD_OWNER;
                showSelectPictureDialog("CensusImage", 0, false);
                break;
            case R.id.card_negative:// 身份证反面
                REQUEST_COED = REQUEST_CARD_NEGATIVE;
                showSelectPictureDialog("CardIDImage", 1, false);
                break;
            case R.id.household_self://户口本本人页
                REQUEST_COED = REQUEST_HOUSEHOLD_SELF;
                showSelectPictureDialog("CensusImage", 1, false);
                break;
            case R.id.commitTextView:
                // Each slot resolves to its id from imageMap or from the server profile.
                String avatarUrl = getPhotoImageUrl(REQUEST_AVATAR,"HeadImage", 0);
                String card_positive = getPhotoImageUrl(REQUEST_CARD_POSITIVE,"CardIDImage", 0);
                String card_negative = getPhotoImageUrl(REQUEST_CARD_NEGATIVE,"CardIDImage", 1);

                String household_owner = getPhotoImageUrl(REQUEST_HOUSEHOLD_OWNER,"CensusImage", 0);
                String household_self = getPhotoImageUrl(REQUEST_HOUSEHOLD_SELF,"CensusImage", 1);

                // String.valueOf turns the Editable into a String.
                String address = String.valueOf(addressEditText.getText());
                String height = heightTextView.getText().toString();
                String weight = weightTextView.getText().toString();
                if (checkInputCorrect(avatarUrl, address, card_positive, card_negative, household_owner, household_self, height, weight)) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    // Each document pair is joined with a comma, for example "a" and "b" become
                    // "a,b", the same form getPhotoImageUrl later splits by index.
                    responseDataFromServer(requestAProfile(avatarUrl, address, card_positive + "," + card_negative, household_owner + "," + household_self, height, weight));
                }
                break;
        }
    }

    /**
     * Lazily creates the helper and reads the login record with argument 0.
     */
    private UserInfo getUserInfoFromDataBase() {
        createDataBaseIfNull();
        return dbHelper.getLoginInfo(0);
    }

    private void createDataBaseIfNull() {
        if (null == dbHelper) {
            dbHelper = new ProfileDBHelper(this, 0);
        }
    }

    /**
     * Stores the avatar URL and writes the address argument into the county field; the only caller
     * passes the selected county.
     */
    private void saveUserInfo(String avatar, String address) {
        createDataBaseIfNull();
        res.setAvatar(avatar);
        res.setCounty(address);
        dbHelper.updateUserInfo(res);
    }

    /**
     * When the slot already has an image, either uploaded here or from the server list, the user
     * may preview it or replace it. Otherwise the selector opens directly. isCrop is passed
     * through unchanged; only the avatar passes true.
     */
    private void showSelectPictureDialog(String profile, int index, boolean isCrop) {
        // Reads REQUEST_COED, so the caller must set it before calling.
        String url = imageMap.get(REQUEST_COED);
       if (!TextUtils.isEmpty(url)){
           showChooseDialog(REQUEST_COED, url, isCrop);
       }else {
           String URL = contentProfileObject.optString(profile);
           if (TextUtils.isEmpty(URL)) {
               CommonUtils.selectorPhoto(this, REQUEST_COED, isCrop);
           } else {
               String idStr[] = URL.split(",");
               // An index past the end of the server list counts as an empty slot, and the
               // selector opens directly.
               if (index >= idStr.length) {
                   judgePictureChoose(REQUEST_COED, null, isCrop);
               } else {
                   judgePictureChoose(REQUEST_COED, idStr[index], isCrop);
               }
           }
       }

    }

    /**
     * An empty id opens the photo selector at once; otherwise the user can preview or replace the
     * image.
     */
    private void judgePictureChoose(int request, String url, boolean isCrop) {
        if (TextUtils.isEmpty(url)) {
            CommonUtils.selectorPhoto(this, request, isCrop);
        } else {
            showChooseDialog(request, url, isCrop);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageList != null && imageList.size() > 0) {
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                ImageItem item = imageList.get(0);
                responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(item.path), Constants.IMAGE_UPDATE_PERCENT), 0), requestCode);
            }
        }
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        avatarImage.setImageBitmap(bmp);
        showLoadingDialog(getResources().getString(R.string.hint_commit));
        responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), 0), REQUEST_AVATAR);
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bm = CommonUtils.convertUrlToBitmap(picturePath);
            if (REQUEST_COED == REQUEST_AVATAR) {
                avatarImage.setImageBitmap(bm);
            }
            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bm, Constants.IMAGE_UPDATE_PERCENT), 0), REQUEST_COED);
        }
    }


    /**
     * Choosing the first entry of R.array.select_photo previews the current image; any other entry
     * reopens the selector for the same slot with the same crop flag.
     */
    private void showChooseDialog(final int request, final String url, final boolean isCrop) {
        final String[] confirmItems = getResources().getStringArray(R.array.select_photo);
        OptionPicker picker = new OptionPicker(this, confirmItems);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                if (TextUtils.equals(option, confirmItems[0])) {
                    previewImagePhoto(url);
                } else {
                    CommonUtils.selectorPhoto(AProfileActivity.this, request, isCrop);
                }
            }
        });
        picker.show();
    }

    /**
     * Upload body: ImgData holds the base64 image and ImgType the type number as a string.
     */
    private JSONObject requestImageUrl(String imageUrl, int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.putOpt("ImgData", imageUrl);
            contentObject.putOpt("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private void responseUpdateImageView(final JSONObject body, final int type) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header action "UpImages" chooses the image upload operation on the shared endpoint.
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    // A Status of 1 marks success; any other value, or a transport error, shows
                    // the failure hint.
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    // imageUrl is overwritten only after a successful upload, replacing the prefix
                    // that previewImagePhoto uses.
                    if (requestCode == 1) {
                        imageUrl = jsonObject.optString("ImgUrl");
                        showSweetDialog(AProfileActivity.this, getString(R.string.hint_update_success));
                        // The slot's stored id is the reply's "Meg" field, and that value is what
                        // submit later sends for the slot.
                        setImageMap(type, msg);
                    } else {
                        showSweetDialog(AProfileActivity.this, getString(R.string.hint_update_fail));
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(AProfileActivity.this, getString(R.string.hint_update_fail));
            }

            @Override
            public void onFinished() {
                // Runs after success or error and closes the loading dialog the caller opened
                // before uploading.
                AProfileActivity.this.dismissDialog();
            }
        });
    }

    /**
     * Marks the matching document TextView as done and records the id; the avatar code has no case
     * here, so it is only stored.
     */
    private void setImageMap(int type, String image) {
        Drawable righDrawableCheck = CommonUtils.getDrawable(this, R.drawable.checkbox_green_checked);
        // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds are
        // set to its minimum size first.
        righDrawableCheck.setBounds(0, 0, righDrawableCheck.getMinimumWidth(), righDrawableCheck.getMinimumHeight());
        switch (type) {
            case REQUEST_CARD_POSITIVE:
                id_positive_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                break;
            case REQUEST_CARD_NEGATIVE:
                id_negative_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                break;
            case REQUEST_HOUSEHOLD_OWNER:
                household_owner_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                break;
            case REQUEST_HOUSEHOLD_SELF:
                household_self_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                break;
        }
        imageMap.put(type, image);
    }


    /**
     * Request body holding only the phone number under "MobileNo".
     */
    private JSONObject requestSearchNannyDetailProfile(String phoneNo) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("MobileNo", phoneNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }


    /**
     * Fetches the saved profile with header action "UserDateDetail". On Status 1 it keeps the
     * image prefix and fills the form from the first Content entry; any other status shows the
     * server message, and transport errors are ignored.
     */
    public void responseSearchNannyDetailProfileFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        imageUrl = jsonObject.optString("ImgUrl");
                        if (jsonObject.optJSONArray("Content") != null) {
                            JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);
                            updateUIFromDatabase(imageUrl, contentObject);
                        }
                    } else {
                        showSweetDialog(AProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }

            @Override
            public void onFinished() {
                AProfileActivity.this.dismissDialog();
            }
        });
    }


    /**
     * Fills the form from the server profile object and keeps it as contentProfileObject, so later
     * slot lookups use its comma-separated ids. The avatar loads from the prefix plus the
     * HeadImage id, and a missing height or weight shows as "0".
     */
    private void updateUIFromDatabase(String URL, JSONObject contentObject) {
        if (contentObject != null) {
            contentProfileObject = contentObject;
            String headURL = contentObject.optString("HeadImage");
            if (!TextUtils.isEmpty(headURL)) {
                ImageLoader.getInstance().displayImage(URL + headURL, avatarImage);
            }
            nameEdit.setText(contentObject.optString("UserName"));
            sexTextView.setText(StringUtils.getStringSex(contentObject.optInt("Sex")));
            heightTextView.setText(String.valueOf(contentObject.optInt("Height")));
            weightTextView.setText(String.valueOf(contentObject.optInt("Weight")));


            province = contentObject.optString("Province");
            city = contentObject.optString("City");
            county = contentObject.optString("County");

            addressTextView.setText(appendProvince(province, city, county));
            addressEditText.setText(contentObject.optString("NowAddress"));

            String identifyPhoto = contentObject.optString("CardIDImage");

            Drawable righDrawableCheck = CommonUtils.getDrawable(this, R.drawable.checkbox_green_checked);
            righDrawableCheck.setBounds(0, 0, righDrawableCheck.getMinimumWidth(), righDrawableCheck.getMinimumHeight());
            // A non-empty combined field checks both boxes of the pair, even if it holds just one
            // id.
            if (!TextUtils.isEmpty(identifyPhoto)) {
                id_positive_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                id_negative_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
            }

            String houseHoldPhoto = contentObject.optString("CensusImage");
            if (!TextUtils.isEmpty(houseHoldPhoto)) {
                household_owner_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
                household_self_checkbox.setCompoundDrawables(righDrawableCheck, null, null, null);
            }
        }
    }


    /**
     * Checks the fields in a fixed order, shows the hint for the first one missing and returns
     * false; it returns true only when every check passes. Name and sex are not checked. Example:
     * with an avatar set but no county chosen, only the region hint appears.
     */
    private boolean checkInputCorrect(String avatar, String address, String card_positive, String card_negative, String card_household_owner, String card_household_self, String height, String weight) {
        boolean flag = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(avatar)) {
            showSweetDialog(this, resources.getString(R.string.hint_avatar_photo));
        } else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
            showSweetDialog(this, resources.getString(R.string.hint_selector_province));
        } else if (TextUtils.isEmpty(address)) {
            showSweetDialog(this, resources.getString(R.string.hint_address_detail));
        } else if (TextUtils.isEmpty(card_positive)) {
            showSweetDialog(this, resources.getString(R.string.hint_identify_positive_photo));
        } else if (TextUtils.isEmpty(card_negative)) {
            showSweetDialog(this, resources.getString(R.string.hint_identify_negative_photo));
        } else if (TextUtils.isEmpty(card_household_owner)) {
            showSweetDialog(this, resources.getString(R.string.hint_household_positive_photo));
        } else if (TextUtils.isEmpty(card_household_self)) {
            showSweetDialog(this, resources.getString(R.string.hint_household_negative_photo));
        } else if (TextUtils.isEmpty(height)) {
            showSweetDialog(this, resources.getString(R.string.hint_choose_height));
        } else if (TextUtils.isEmpty(weight)) {
            showSweetDialog(this, resources.getString(R.string.hint_choose_weight));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * The third argument is stored as CardIDImage and the fourth as CensusImage; the caller passes
     * the joined card pair and the joined household pair. Height and weight are sent as the picker
     * strings, and name and sex are not sent.
     */
    private JSONObject requestAProfile(String avatar, String address, String card_positive, String card_negative, String height, String weight) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("HeadImage", avatar);
            contentObject.put("Province", province);
            contentObject.put("City", city);
            contentObject.put("County", county);

            contentObject.put("NowAddress", address);
            contentObject.put("CardIDImage", card_positive);
            contentObject.put("CensusImage", card_negative);

            contentObject.put("Height", height);
            contentObject.put("Weight", weight);
            contentObject.put("WorkflowName", "PerfectA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Posts the profile with header action "UpAuntie", with this activity as the callback, so
     * onSuccess, onError and onFinished below handle the reply.
     */
    public void responseDataFromServer(JSONObject body) {
        showLoadingDialog(getString(R.string.hint_loading));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                String avatar = getPhotoImageUrl(REQUEST_AVATAR,"HeadImage", 0);
                saveUserInfo(res.getImageUrl().concat(avatar), county);

                EventBus.getDefault().post(new Result(6));

                Intent intent = new Intent();
                intent.setClass(AProfileActivity.this, NannyMainActivity.class);
                startActivity(intent);
                AProfileActivity.this.finish();
            } else {
                showSweetDialog(AProfileActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(AProfileActivity.this, getString(R.string.hint_nanny_profile_faild));
    }

    /**
     * Closes the loading dialog whether the submit succeeded or failed.
     */
    @Override
    public void onFinished() {
        AProfileActivity.this.dismissDialog();
    }

    /**
     * The picker offers only male and female and writes the chosen text into the view.
     */
    private void sexPickerDialog(final TextView textView) {
        SexPicker picker = new SexPicker(this);
        picker.onlyMaleAndFemale();
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
            }
        });
        picker.show();
    }

    /**
     * The first selected value is start, so the list opens at the lower bound, such as 140 for
     * height.
     */
    private void numberPickerDialog(final TextView textView, int start, int end, int step, String label) {
        NumberPicker picker = new NumberPicker(this);
        picker.setOffset(1);
        picker.setRange(start, end, step);
        picker.setSelectedItem(start);
        picker.setLabel(label);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
            }
        });
        picker.show();
    }

    /**
     * Runs the asset parse off the UI thread through AsyncTask's default executor.
     */
    private void preAsyncTaskAddressData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * Builds the complete list before assigning it to data, so a reader never sees a partly filled
     * list.
     */
    private void initAddressData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog() {
        // If the background load has not finished, the asset is parsed right here on the UI
        // thread.
        if (data == null || data.size() == 0) {
            initAddressData();
        }
        AddressPicker picker = new AddressPicker(this, data);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                AProfileActivity.this.province = province;
                AProfileActivity.this.city = city;
                AProfileActivity.this.county = county;
                addressTextView.setText(appendProvince(AProfileActivity.this.province, AProfileActivity.this.city, AProfileActivity.this.county));
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    /**
     * Joins the names and skips the city when it equals the province. Example: "P", "P", "D" gives
     * "PD", while "P", "C", "D" gives "PCD".
     */
    private String appendProvince(String province, String city, String county) {
        StringBuilder sb = new StringBuilder();
        sb.append(province);
        if (!TextUtils.equals(province, city)) {
            sb.append(city);
        }
        sb.append(county);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Its public void (View) signature is the form a layout onClick handler needs.
     */
    public void backActivity(View view) {
        finish();
    }


    /**
     * Sends a one-item list holding prefix plus id to PreviewImageActivity under the "data" extra.
     */
    private void previewImagePhoto(String idStr) {
        ArrayList<String> list = new ArrayList();
        list.add(imageUrl + idStr);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", list);
        startActivity(intent);
    }
}
