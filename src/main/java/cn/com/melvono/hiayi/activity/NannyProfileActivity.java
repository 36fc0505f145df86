/*
 * Shows and edits a nanny's detailed profile, loaded from the server using the phone number in the
 * locally stored login record. Edits from text fields, pickers and image uploads all go through
 * saveEditDataInObject into nannyProfileObject and set the modified flag. contentObject keeps the
 * record as loaded, for comparisons and as a fallback. Each image is uploaded as soon as it is
 * chosen, and the returned path is written into nannyProfileObject. Saving posts
 * nannyProfileObject, copies some fields into the local login record and ends the activity through
 * a result dialog. REQUEST_COED must be set before a picker opens, because the asynchronous result
 * reads it to learn which image slot was filled.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ChildClickableLinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.NumberPicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * 个人详细信息
 * ================================================
 */
public class NannyProfileActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnPictureTakeCompleteListener, AndroidImagePicker.OnImageCropCompleteListener {
    /**
     * Slot codes for the five images. setImageMap switches on them, and REQUEST_COED holds the
     * current one while a picker or the camera is open.
     */
    private final int REQUEST_AVATAR = 0;
    private final int REQUEST_CARD_POSITIVE = 1;
    private final int REQUEST_CARD_NEGATIVE = 2;
    private final int REQUEST_HOUSEHOLD_OWNER = 3;
    private final int REQUEST_HOUSEHOLD_SELF = 4;
    private ImageView avatarImage;
    private TextView commitTextView;
    private ChildClickableLinearLayout linearLayout;
    private TextView id_positive_checkbox;
    private TextView id_negative_checkbox;
    private TextView household_owner_checkbox;
    private TextView household_self_checkbox;
    private EditText nameEdit;
    private TextView sexTextView;
    private TextView heightTextView;
    private TextView weightTextView;
    private TextView addressTextView;
    private TextView addressEditView;

    /**
     * Created lazily by createDataBaseIfNull, so reading and writing the login record share one
     * helper.
     */
    private ProfileDBHelper dbHelper;
    /**
     * Base address from the server's ImgUrl. The server returns image paths without it, so it is
     * prefixed before display or preview.
     */
    private String imageUrl;

    /**
     * Province, city and county tree for AddressPicker, read from the city.json asset on a
     * background thread.
     */
    private ArrayList<AddressPicker.Province> data;

    /**
     * True while the form is editable. The right-hand title button then acts as save instead of
     * edit.
     */
    private boolean editState = false;
    /**
     * Set by every saveEditDataInObject call and cleared after a load or a successful save. Back
     * navigation prompts to save only while it is true.
     */
    private boolean modified = false;
    /**
     * Image slot the next picker, camera or crop result belongs to. onClick sets it before opening
     * a picker, and the upload path reads it later.
     */
    private int REQUEST_COED = 0;

    /**
     * Pending changes, keyed by the server's field names. It is posted as the body of the save
     * request.
     */
    private JSONObject nannyProfileObject = new JSONObject();
    /**
     * Record as last loaded from the server. The text watchers and showSelectPictureDialog compare
     * against it or fall back to it.
     */
    private JSONObject contentObject = new JSONObject();
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The loading dialog stays up until the profile request finishes; if there is no login
        // record it is dismissed at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_profile);
        showLoadingDialog(getString(R.string.hint_loading));
        // Views must be bound before the watchers below are attached to them.
        initView();
        addNameEditTextWatcher();
        addAddressEditTextWatcher();
        preAsyncTaskAddressData();

        // The picker is a shared singleton, so these listeners are removed in onDestroy; otherwise
        // the singleton would keep a reference to a finished activity.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
        userInfo = getUserData();

        if (userInfo != null) {
            // All three requests in this class go to the same endpoint and differ only in the
            // action name passed to setRequestHeader.
            responseSearchNannyDetailProfileFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", requestSearchNannyDetailProfile(userInfo.getPhone()));
        } else {
            dismissDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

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
        // The analytics name is the same string as the screen title.
        return getString(R.string.nav_title_nanny_profile);
    }

    @Override
    public void initView() {
        linearLayout = findViewById(R.id.linearLayout);
        // The form starts read-only because editState is false; it becomes editable only after the
        // edit button is tapped.
        linearLayout.setChildClickable(editState);

        TextView titleText = findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_profile));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        commitTextView = findViewById(R.id.rightTextView);
        commitTextView.setText(getString(R.string.edit));
        commitTextView.setOnClickListener(this);
        commitTextView.setVisibility(View.VISIBLE);

        avatarImage = findViewById(R.id.avatarImageView);
        avatarImage.setOnClickListener(this);
        id_positive_checkbox = findViewById(R.id.card_positive);
        id_positive_checkbox.setOnClickListener(this);
        id_negative_checkbox = findViewById(R.id.card_negative);
        id_negative_checkbox.setOnClickListener(this);
        household_owner_checkbox = findViewById(R.id.household_owner);
        household_owner_checkbox.setOnClickListener(this);
        household_self_checkbox = findViewById(R.id.household_self);
        household_self_checkbox.setOnClickListener(this);

        nameEdit = findViewById(R.id.nameEditText);
        sexTextView = findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);
        heightTextView = findViewById(R.id.heightTextView);
        heightTextView.setOnClickListener(this);
        weightTextView = findViewById(R.id.weightTextView);
        weightTextView.setOnClickListener(this);

        addressTextView = findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);
        addressEditView = findViewById(R.id.addressEditText);

        // The form's own commit button is hidden; saving goes through the title bar's right-hand
        // button instead.
        findViewById(R.id.commitTextView).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // For each image slot, REQUEST_COED is set before showSelectPictureDialog, which passes it
        // on to the picker. The header names the server field, and the number is the index in its
        // comma-separated list, e.g. CardIDImage index 1 is the back of the ID card.
        switch (v.getId()) {
            case R.id.sexTextView:
                sexPickerDialog(sexTextView);
                break;
            case R.id.avatarImageView:
                REQUEST_COED = REQUEST_AVATAR;
                showSelectPictureDialog("HeadImage", 0, true);
                break;
            case R.id.heightTextView:
                numberPickerDialog(heightTextView, 140, 200, 1, getString(R.string.centimeter));
                break;
            case R.id.weightTextView:
                numberPickerDialog(weightTextView, 40, 140, 1, getString(R.string.kilogram));
                break;
            case R.id.addressTextView:
                addressChooseDialog();
                break;
            case R.id.card_positive:
                REQUEST_COED = REQUEST_CARD_POSITIVE;
                showSelectPictureDialog("CardIDImage", 0, false);
                break;
            case R.id.household_owner:
                REQUEST_COED = REQUEST_HOUSEHOLD_OWNER;
                showSelectPictureDialog("CensusImage", 0, false);
                break;
            case R.id.card_negative:
                REQUEST_COED = REQUEST_CARD_NEGATIVE;
                showSelectPictureDialog("CardIDImage", 1, false);
                break;
            case R.id.household_self:
                REQUEST_COED = REQUEST_HOUSEHOLD_SELF;
                showSelectPictureDialog("CensusImage", 1, false);
                break;
            case R.id.rightTextView:
                // In edit mode the button reads "save". Tapping it asks for confirmation, and the
                // confirmed save is what leaves edit mode.
                if (editState) {
                    showQuitEditProfileDialog();
                } else {
                    editState = true;
                    setProfileEditState(editState);
                }
                break;
        }
    }

    private void addNameEditTextWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Empty text and text equal to the loaded value are not recorded.
                // updateUIFromDatabase sets contentObject before calling setText, so filling the
                // form from the server does not count as an edit. Clearing the field is also not
                // recorded.
                if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, contentObject.optString("UserName")))
                    saveEditDataInObject("UserName", s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void addAddressEditTextWatcher() {
        addressEditView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Same rule as the name watcher, applied to NowAddress: empty text or the loaded
                // value is ignored.
                if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, contentObject.optString("NowAddress")))
                    saveEditDataInObject("NowAddress", s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private UserInfo getUserData() {
        createDataBaseIfNull();
        // Reads login record 0 from the local database. onCreate and the save handler both depend
        // on it for the phone number and for local updates.
        return dbHelper.getLoginInfo(0);
    }

    private void saveUserDataInCase(UserInfo userInfo) {
        createDataBaseIfNull();
        dbHelper.updateUserInfo(userInfo);
    }

    private void createDataBaseIfNull() {
        if (dbHelper == null)
            dbHelper = new ProfileDBHelper(this, 0);
    }

    /**
     * Finds an existing image for the slot, preferring the pending value over the loaded one. For
     * example, CensusImage "a.jpg,b.jpg" with position 1 gives "b.jpg", which offers preview or
     * replace. "a.jpg" with position 1 gives nothing, so the photo selector opens directly.
     */
    private void showSelectPictureDialog(String header, int position, boolean isCrop) {
        String photoUrl = nannyProfileObject.optString(header);
        if (!TextUtils.isEmpty(photoUrl)) {
            String[] imageArray = photoUrl.split(",");
            judgePictureChoose(REQUEST_COED, position < imageArray.length ? imageArray[position] : null, isCrop);
        } else {
            // After a successful load the pending object already holds all three image keys, so
            // this fallback is reached when that pending value is empty.
            photoUrl = contentObject.optString(header);
            if (TextUtils.isEmpty(photoUrl)) {
                CommonUtils.selectorPhoto(NannyProfileActivity.this, REQUEST_COED, isCrop);
            } else {
                //[A,B]
                String[] imageArray = photoUrl.split(",");
                if (position >= imageArray.length) {
                    judgePictureChoose(REQUEST_COED, null, isCrop);
                } else {
                    judgePictureChoose(REQUEST_COED, imageArray[position], isCrop);
                }
            }
        }
    }

    private void judgePictureChoose(int requestCode, String url, boolean isCrop) {
        // With no existing image there is nothing to preview, so selection starts immediately.
        if (TextUtils.isEmpty(url))
            CommonUtils.selectorPhoto(NannyProfileActivity.this, requestCode, isCrop);
        else
            showChooseDialog(requestCode, url, isCrop);
    }

    private void showChooseDialog(int request, final String url, final boolean crop) {
        final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);
        OptionPicker picker = new OptionPicker(this, selectPhoto);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // The first entry of the select_photo array means preview; any other choice starts
                // a new selection for the same slot.
                if (TextUtils.equals(option, selectPhoto[0])) {
                    previewImagePhoto(url);
                } else {
                    CommonUtils.selectorPhoto(NannyProfileActivity.this, request, crop);
                }
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen image is read from the picker singleton's selection, not from the returned
        // Intent, and only the first selected item is uploaded.
        if (resultCode == RESULT_OK) {
            List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageList != null && imageList.size() > 0) {
                ImageItem imageItem = imageList.get(0);
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                // The image is re-encoded as Base64 at Constants.IMAGE_UPDATE_PERCENT and sent
                // with ImgType 0. The activity's requestCode, not ImgType, decides which slot
                // receives the returned path.
                responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(imageItem.path), Constants.IMAGE_UPDATE_PERCENT), 0), requestCode);
            }
        }
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        // The cropped bitmap is shown right away; the server path replaces it once setImageMap
        // runs after a successful upload.
        avatarImage.setImageBitmap(bmp);
        showLoadingDialog(getResources().getString(R.string.hint_commit));
        responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), REQUEST_AVATAR), REQUEST_AVATAR);


    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bm = CommonUtils.convertUrlToBitmap(picturePath);
            // Only the avatar gets a local preview; the other slots show just a check mark after
            // the upload succeeds.
            if (REQUEST_COED == REQUEST_AVATAR)
                avatarImage.setImageBitmap(bm);
            // The upload is tagged with REQUEST_AVATAR as ImgType, while REQUEST_COED routes the
            // returned path to the right slot.
            responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", requestImageUrl(Base64Decoder.bitmapToBase64(bm, Constants.IMAGE_UPDATE_PERCENT), REQUEST_AVATAR), REQUEST_COED);
        }
    }

    /**
     * Builds the upload body: ImgData holds the Base64 image and ImgType the number passed as
     * type.
     */
    private JSONObject requestImageUrl(String avatar, int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("ImgData", avatar);
            contentObject.put("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private void responseUpdateImageView(String url, JSONObject body, final int type) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 0);
        XUtils3Callback callback = new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    // The "Meg" field holds an error message on failure and the stored image path
                    // on success, so it is passed to setImageMap.
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        showSweetDialog(NannyProfileActivity.this, getString(R.string.hint_update_success));
                        setImageMap(type, msg);
                    } else
                        showSweetDialog(NannyProfileActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
            }

            @Override
            public void onFinished() {
                // Runs after success or error and closes the loading dialog opened before the
                // upload.
                dismissDialog();
            }
        };
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, callback);
    }

    private void setImageMap(int requestCode, String url) {
        Drawable drawable = CommonUtils.getDrawable(this, R.drawable.checkbox_green_checked);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
        // minimum size is set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (requestCode) {
            case REQUEST_AVATAR:
                // The avatar is saved whole under HeadImage; the other slots change one entry in a
                // comma-separated list.
                ImageLoader.getInstance().displayImage(imageUrl + url, avatarImage);
                saveEditDataInObject("HeadImage", url);
                break;
            case REQUEST_CARD_POSITIVE:
                id_positive_checkbox.setCompoundDrawables(drawable, null, null, null);
                replacePhotoImage("CardIDImage", 0, url);
                break;
            case REQUEST_CARD_NEGATIVE:
                id_negative_checkbox.setCompoundDrawables(drawable, null, null, null);
                replacePhotoImage("CardIDImage", 1, url);
                break;
            case REQUEST_HOUSEHOLD_OWNER:
                household_owner_checkbox.setCompoundDrawables(drawable, null, null, null);
                replacePhotoImage("CensusImage", 0, url);
                break;
            case REQUEST_HOUSEHOLD_SELF:
                replacePhotoImage("CensusImage", 1, url);
                household_self_checkbox.setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }

    /**
     * Replaces one entry of a comma-separated image list. For example, "a.jpg" with position 1 and
     * url "c.jpg" grows the array to two entries and stores "a.jpg,c.jpg". When the key has no
     * pending value, nothing is stored.
     */
    private void replacePhotoImage(String header, int position, String url) {
        String identifyUrl = nannyProfileObject.optString(header);
        if (!TextUtils.isEmpty(identifyUrl)) {
            String[] imageArray = identifyUrl.split(",");
            if (position >= imageArray.length)
                imageArray = Arrays.copyOf(imageArray, position + 1);
            imageArray[position] = url;
            saveEditDataInObject(header, TextUtils.join(",", imageArray));
        }
    }

    private JSONObject requestSearchNannyDetailProfile(String phone) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // The profile is looked up by mobile number only.
            contentObject.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseSearchNannyDetailProfileFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 0);
        XUtils3Callback callback = new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // Stored before the UI update, which uses it to prefix image paths.
                        imageUrl = jsonObject.optString("ImgUrl");
                        if (jsonObject.optJSONArray("Content") != null)
                            updateUIFromDatabase(imageUrl, jsonObject.optJSONArray("Content").optJSONObject(0));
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
        };
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, callback);
    }

    private void updateUIFromDatabase(String imageUrl, JSONObject jsonObject) {
        if (jsonObject != null) {
            // Assigned before any setText, so the text watchers see the loaded values as unchanged
            // and do not record them.
            contentObject = jsonObject;

            String avatarUrl = jsonObject.optString("HeadImage");
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl + avatarUrl, avatarImage);
            }
            nameEdit.setText(jsonObject.optString("UserName"));
            sexTextView.setText(StringUtils.getStringSex(jsonObject.optInt("Sex")));
            // optInt gives 0 when height or weight is missing, so the field then shows "0".
            heightTextView.setText(String.valueOf(jsonObject.optInt("Height")));
            weightTextView.setText(String.valueOf(jsonObject.optInt("Weight")));
            addressTextView.setText(appendProvince(jsonObject.optString("Province"), jsonObject.optString("City"), jsonObject.optString("County")));
            addressEditView.setText(jsonObject.optString("NowAddress"));

            String identifyPhoto = jsonObject.optString("CardIDImage");
            Drawable drawable = CommonUtils.getDrawable(this, R.drawable.checkbox_green_checked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // One non-empty string marks both sides as present; the list is not split to check
            // each entry.
            if (!TextUtils.isEmpty(identifyPhoto)) {
                id_positive_checkbox.setCompoundDrawables(drawable, null, null, null);
                id_negative_checkbox.setCompoundDrawables(drawable, null, null, null);
            }
            if (!TextUtils.isEmpty(jsonObject.optString("CensusImage"))) {
                household_owner_checkbox.setCompoundDrawables(drawable, null, null, null);
                household_self_checkbox.setCompoundDrawables(drawable, null, null, null);
            }
            // Seeds the image keys so later uploads can replace a single list entry with
            // replacePhotoImage. The save request then also carries these values unchanged.
            saveEditDataInObject("HeadImage", jsonObject.optString("HeadImage"));
            saveEditDataInObject("CardIDImage", jsonObject.optString("CardIDImage"));
            saveEditDataInObject("CensusImage", jsonObject.optString("CensusImage"));
            // The seeding calls above set modified, so it is cleared here; loading alone never
            // prompts a save.
            modified = false;
        }
    }

    public void responseUpdateProfileDataFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        // The activity passes itself as the callback, so its own onSuccess, onError and onFinished
        // handle only this save response.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);

    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // Clearing both flags makes back navigation and the title button behave as for an
                // unedited, read-only form.
                modified = false;
                editState = false;
                setProfileEditState(editState);

                if (nannyProfileObject != null) {
                    UserInfo userInfo = getUserData();
                    if (!TextUtils.isEmpty(nannyProfileObject.optString("County")))
                        userInfo.setCounty(nannyProfileObject.optString("County"));
                    if (!TextUtils.isEmpty(nannyProfileObject.optString("IDCard")))
                        userInfo.setBirthday(CommonUtils.birthdayTimeMillions(nannyProfileObject.optString("IDCard")) / 1000L);
                    if (!TextUtils.isEmpty(nannyProfileObject.optString("UserName")))
                        userInfo.setName(nannyProfileObject.optString("UserName"));
                    if (!TextUtils.isEmpty(nannyProfileObject.optString("HeadImage")) && !TextUtils.isEmpty(imageUrl))
                        userInfo.setAvatar(imageUrl + nannyProfileObject.optString("HeadImage"));
                    saveUserDataInCase(userInfo);
                }

                showProfileEditResultDialog(0, getResources().getString(R.string.hint_nanny_profile_success));
            } else {
                // The failure text uses the same dialog, whose confirm button also closes the
                // screen.
                showProfileEditResultDialog(0, getResources().getString(R.string.hint_nanny_profile_faild));
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // Network errors show a plain dialog and leave the activity open, so the user can retry.
        showSweetDialog(NannyProfileActivity.this, getResources().getString(R.string.hint_nanny_profile_faild));
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    private void showProfileEditResultDialog(int type, String content) {
        new SweetAlertDialog(this, type)
                .setTitleText(getResources().getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(getString(R.string.button_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirming the result always ends the activity, whether the save
                        // succeeded or failed.
                        finish();
                    }
                }).show();
    }

    private void setProfileEditState(boolean editable) {
        // The same button reads "save" while editing and "edit" otherwise; the clickable state of
        // the form's children follows the same flag.
        String s = editable ? getString(R.string.save) : getString(R.string.edit);
        commitTextView.setText(s);
        linearLayout.setChildClickable(editable);
    }

    private void saveEditDataInObject(String header, String content) {
        try {
            // Values are stored as strings, even numbers such as Sex, Height and Weight. Any call,
            // including a repeated value, sets modified.
            nannyProfileObject.putOpt(header, content);
            modified = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sexPickerDialog(final TextView textView) {
        SexPicker picker = new SexPicker(this);
        // Limits the choices to male and female. The chosen label is mapped back to the server's
        // numeric flag through StringUtils.getSexFlag.
        picker.onlyMaleAndFemale();
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
                saveEditDataInObject("Sex", String.valueOf(StringUtils.getSexFlag(option)));
            }
        });
        picker.show();
    }

    private void numberPickerDialog(final TextView textView, int start, int end, int step, final String label) {
        NumberPicker picker = new NumberPicker(this);
        // Starts at the lowest value of the range, e.g. 140 for height (140–200 cm) or 40 for
        // weight (40–140 kg), in steps of 1.
        picker.setOffset(1);
        picker.setRange(start, end, step);
        picker.setSelectedItem(start);
        picker.setLabel(label);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
                // The target field is told apart by object identity: any view other than
                // heightTextView is saved as Weight.
                if (textView == heightTextView)
                    saveEditDataInObject("Height", option);
                else
                    saveEditDataInObject("Weight", option);
            }
        });
        picker.show();
    }

    private void preAsyncTaskAddressData() {
        // AsyncTask.execute runs this on a background thread, so loading the asset does not block
        // onCreate.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * The list is filled before it is assigned, so a reader on another thread never sees it
     * partly filled.
     */
    private void initAddressData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog() {
        // If the background load has not finished yet, the list is loaded again here on the UI
        // thread so the picker never opens empty.
        if (data == null || data.size() == 0) {
            initAddressData();
        }
        AddressPicker picker = new AddressPicker(this, data);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }

            @Override
            public void onAddressPicked(String province, String city, String county) {
                addressTextView.setText(appendProvince(province, city, county));
                saveEditDataInObject("Province", province);
                saveEditDataInObject("City", city);
                saveEditDataInObject("County", county);
            }
        });
        picker.show();
    }

    private String appendProvince(String province, String city, String county) {
        StringBuilder sb = new StringBuilder();
        // The city is left out when it repeats the province name; for example Beijing, Beijing,
        // Chaoyang becomes "BeijingChaoyang".
        sb.append(province);
        if (!TextUtils.equals(province, city))
            sb.append(city);
        sb.append(county);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back asks whether to save or discard; otherwise normal back
        // handling runs.
        if (modified) {
            showQuitEditProfileDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void backActivity(View view) {
        // Same rule as onBackPressed, but it ends the activity directly with finish.
        if (modified) {
            showQuitEditProfileDialog();
        } else {
            finish();
        }
    }

    private void showQuitEditProfileDialog() {
        Resources resources = getResources();
        new SweetAlertDialog(this)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_profile_modified))
                .setCancelText(resources.getString(R.string.cancel))
                .setConfirmText(resources.getString(R.string.save))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancel discards all pending changes by closing the screen without a
                        // request.
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Any open dialog is dismissed first so the loading dialog is the only one
                        // shown. The request sends every key nannyProfileObject has collected, and
                        // the activity's onSuccess handles the reply.
                        dismissDialog();
                        showLoadingDialog(getResources().getString(R.string.hint_commit));
                        responseUpdateProfileDataFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", nannyProfileObject);
                    }
                }).show();
    }

    private void previewImagePhoto(String avatar) {
        ArrayList<String> imageList = new ArrayList<>();
        // Preview receives a single full address: the server base followed by the stored path.
        imageList.add(imageUrl + avatar);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }
}
