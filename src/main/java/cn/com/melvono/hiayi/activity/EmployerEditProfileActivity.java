/*
 * Shows the signed-in employer's profile loaded from the server and lets the user edit and save
 * it. onCreate posts a lookup whose answer reaches onSuccess, which fills the views and keeps the
 * server record in originalProfileData; the edit button then unlocks the form. Text watchers and
 * pickers write changed values into newEditProfileData and set modified. Chosen photos are
 * uploaded at once, and the returned names are kept in imageMap under the slot stored in
 * REQUEST_COED. On save, checkModifyProfile validates, the confirm dialog merges imageMap into
 * newEditProfileData and posts it, and the result dialog closes the activity.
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
import android.widget.ScrollView;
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
import cn.com.melvono.hiayi.utils.Validator;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ChildClickableLinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the crop and picture-taken listener on the shared AndroidImagePicker. The
 * onSuccess, onError and onFinished overrides serve only the profile lookup, because the save and
 * upload requests pass their own callbacks.
 */
public class EmployerEditProfileActivity extends BaseActivity implements View.OnClickListener,
        AndroidImagePicker.OnImageCropCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener{

    /**
     * Image slot numbers. Each one is both a REQUEST_COED value and an imageMap key, and
     * getImageUrlFromMap reads keys 0, 1 and 2 as literal numbers, so these values must stay in
     * step with it.
     */
    private final int FLAG_AVATAR = 0;
    private final int FLAG_CARD_POSITIVE = 1;
    private final int FLAG_CARD_NEGATIVE = 2;

    /**
     * isEdit is true while the form is unlocked. modified turns true on the first recorded change
     * or uploaded image, and it is reset only after a successful save.
     */
    private boolean isEdit = false;
    private boolean modified = false;
    /**
     * Slot of the photo currently being chosen. onClick sets it before any picker opens, and the
     * picture-taken callback and updateImageUrlCache read it again when the upload answers.
     */
    private int REQUEST_COED = 0;

    /**
     * Base address returned by the lookup as ImgUrl; image names from the server are appended to
     * it for display and preview.
     */
    private String imageUrl;
    /**
     * Province list for the city picker, filled by a background task. It is volatile so the main
     * thread sees the list once the worker assigns it.
     */
    private volatile ArrayList<AddressPicker.Province> data;
    /**
     * Server record from the lookup, empty until it arrives. The watchers compare input against
     * it, so values equal to the stored ones are not recorded.
     */
    private JSONObject originalProfileData = new JSONObject();
    /**
     * Holds only the keys recorded in this session, and it is posted as the body of the save
     * request.
     */
    private JSONObject newEditProfileData = new JSONObject();
    /**
     * Names returned by successful uploads, keyed by slot; a later upload for the same slot
     * replaces the earlier name.
     */
    private Map<Integer, String> imageMap = new HashMap<>();

    // layout view
    private TextView saveTextView;
    /**
     * Wraps the form; its children are made unclickable outside edit mode.
     */
    private ChildClickableLinearLayout clickableLinearLayout;
    private ImageView avatarImageView;
    private EditText nameEditText;
    private TextView sexTextView;
    private TextView cityTextView;
    private TextView reasonTextView;
    private EditText identifyEditText;
    private EditText addressEditText;
    private EditText contactEditText;
    private TextView relationshipTextView;
    private EditText contact_phone;
    private TextView card_positive;
    private TextView card_negative;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_edit_profile);

        // The lookup's onFinished dismisses this dialog, or it is dismissed right away below when
        // there is no user.
        showLoadingDialog(getResources().getString(R.string.hint_loading));

        // Views must be bound before the watchers are attached, since each watcher is added to a
        // field found here.
        initView();
        addNameEditTextWatcher();
        addIdentifyEditTextWatcher();
        addAddressEditTextWatcher();
        addContactEditTextWatcher();
        addContactPhoneEditTextWatcher();

        // The picker is a shared instance, so these registrations are undone in onDestroy.
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        // Parses the province list off the main thread so the city picker usually opens without
        // parsing.
        preAsyncTaskAddressData();

        // Without a signed-in user nothing is requested and the form stays empty.
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if (userInfo != null) {
            // Looks the profile up by the user's phone number.
            responseSearchEmployerProfileFromServer(requestSearchEmployerProfile(userInfo.getPhone()));
        } else {
            dismissDialog();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from the shared picker so it stops calling back into this destroyed
        // activity.
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);

        // Drops the parsed provinces with the activity.
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    public String analyticsName() {
        return getString(R.string.nav_title_nanny_profile);
    }

    public void initView() {
        // Opens the form scrolled to the top.
        ScrollView scrollView = (ScrollView)this.findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);

        clickableLinearLayout = (ChildClickableLinearLayout)this.findViewById(R.id.clickableLinearLayout);
        // The form opens read-only; onClick unlocks it when the edit button is pressed.
        clickableLinearLayout.setChildClickable(false);

        TextView titleText = (TextView)this.findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_profile));

        this.findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        // The right title-bar text is the edit/save toggle handled in onClick.
        saveTextView = (TextView)this.findViewById(R.id.rightTextView);
        saveTextView.setText(getResources().getString(R.string.edit));
        saveTextView.setOnClickListener(this);
        saveTextView.setVisibility(View.VISIBLE);

        avatarImageView = (ImageView)this.findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        nameEditText = (EditText)this.findViewById(R.id.nameEditText);

        sexTextView = (TextView)this.findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);

        cityTextView = (TextView)this.findViewById(R.id.cityTextView);
        cityTextView.setOnClickListener(this);

        reasonTextView = (TextView)this.findViewById(R.id.reasonTextView);
        reasonTextView.setOnClickListener(this);

        identifyEditText = (EditText)this.findViewById(R.id.identifyEditText);

        addressEditText = (EditText)this.findViewById(R.id.addressEditText);

        contactEditText = (EditText)this.findViewById(R.id.contactEditText);

        relationshipTextView = (TextView)this.findViewById(R.id.relationTextView);
        relationshipTextView.setOnClickListener(this);

        contact_phone = (EditText)this.findViewById(R.id.contactPhoneEditText);

        card_positive = (TextView)this.findViewById(R.id.card_positive);
        card_positive.setOnClickListener(this);

        card_negative = (TextView)this.findViewById(R.id.card_negative);
        card_negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There are three states. Read-only goes to edit mode. Edit mode with nothing recorded
            // goes back to read-only. Edit mode with changes hides the keyboard, validates, and on
            // success offers to save.
            case R.id.rightTextView:
                if (isEdit) {
                    if (modified) {
                        // save modify profile
                        CommonUtils.forceHideSoftInput(this, saveTextView);

                        // When validation fails, checkModifyProfile has already shown the error
                        // and the form stays in edit mode.
                        if (checkModifyProfile()) {
                            showQuitEditProfileDialog();
                        }
                    } else {
                        isEdit = false;
                        saveTextView.setText(getResources().getString(R.string.edit));
                        clickableLinearLayout.setChildClickable(false);
                    }
                } else {
                    isEdit = true;
                    saveTextView.setText(getResources().getString(R.string.save));
                    clickableLinearLayout.setChildClickable(true);
                }
                break;
            case R.id.avatarImageView:
                // judge whether select avatar photo
                REQUEST_COED = FLAG_AVATAR;

                // REQUEST_COED is set first because showSelectPictureDialog and the upload
                // callbacks read it. The avatar is the only image that is cropped.
                showSelectPictureDialog("HeadImage", 0, true);
                break;
            case R.id.card_positive:
                // judge whether select positive IDCard photo
                REQUEST_COED = FLAG_CARD_POSITIVE;

                // Both card sides share the IDCardImg key. The index picks the entry in its
                // comma-separated list: 0 for the front here and 1 for the back below.
                showSelectPictureDialog("IDCardImg", 0, false);
                break;
            case R.id.card_negative:
                // judge whether select opposite IDCard photo
                REQUEST_COED = FLAG_CARD_NEGATIVE;

                showSelectPictureDialog("IDCardImg", 1, false);
                break;
            case R.id.sexTextView:
                // choose sex
                onSexPicker(sexTextView);
                break;
            case R.id.cityTextView:
                // choose city
                addressChooseDialog(cityTextView);
                break;
            case R.id.reasonTextView:
                // choose reason
                stringChooseDialog(reasonTextView, getResources().getStringArray(R.array.nanny_service_for), "Remarks");
                break;
            case R.id.relationTextView:
                // choose relationship
                stringChooseDialog(relationshipTextView, getResources().getStringArray(R.array.emergency_contact), "Relationship");
                break;
        }
    }

    private void showSelectPictureDialog(String header, int position, boolean isCrop) {
        // first judge whether upload photo,
        // second judge whether from server
        String photoUrl = imageMap.get(REQUEST_COED);
        // A photo uploaded this session takes priority over the server's. Either way an existing
        // photo leads to a preview-or-replace choice, and without one the photo selector opens
        // directly.
        if (!TextUtils.isEmpty(photoUrl)) {
            showChooseDialog(REQUEST_COED, photoUrl, isCrop);
        } else {
            if (originalProfileData != null && !TextUtils.isEmpty(originalProfileData.optString(header))) {
                // Removing the text null and splitting on commas maps the server list to entries.
                // For example, "a.jpg,null" becomes "a.jpg," and then ["a.jpg"], because split
                // drops trailing empty strings. Asking for index 1 then falls to
                // judgePictureChoose with null and opens the selector.
                String[] imageArray = originalProfileData.optString(header).replaceAll("null","").split(",");

                if (position >= imageArray.length) {
                    judgePictureChoose(REQUEST_COED, null, isCrop);
                } else {
                    judgePictureChoose(REQUEST_COED, imageArray[position], isCrop);
                }
            } else {
                CommonUtils.selectorPhoto(this, REQUEST_COED, isCrop);
            }
        }
    }

    /**
     * 判断用户选择的图片是否上传到服务器
     *
     *
     * @param request
     * @param imageUrl
     */
    private void judgePictureChoose(int request, String imageUrl, boolean isCrop) {
        // An empty or null name means there is nothing to preview, so selection starts straight
        // away.
        if (!TextUtils.isEmpty(imageUrl)) {
            showChooseDialog(request, imageUrl, isCrop);
        } else {
            CommonUtils.selectorPhoto(this, request, isCrop);
        }
    }

    /**
     * show Choose Dialog
     *
     *
     * @param imageUrl
     */
    private void showChooseDialog(final int request, final String imageUrl, final boolean crop) {
        // Index 0 of the select_photo array is the preview choice. Any other choice opens the
        // selector to replace the photo, keeping the same slot and crop setting.
        final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);

        OptionPicker picker = new OptionPicker(this, selectPhoto);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                if (TextUtils.equals(option, selectPhoto[0])) {
                    // previewImagePhoto prefixes the name with imageUrl before showing it.
                    previewImagePhoto(imageUrl);
                } else {
                    CommonUtils.selectorPhoto(EmployerEditProfileActivity.this, request, crop);
                }
            }
        });
        picker.show();
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        // Only the avatar is cropped, so a crop result is always shown and uploaded under the
        // avatar slot.
        if (bmp != null) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));

            avatarImageView.setImageBitmap(bmp);
            // The bitmap is Base64-encoded at Constants.IMAGE_UPDATE_PERCENT and sent with image
            // type 1, like every upload on this screen.
            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), 1), FLAG_AVATAR);
        }
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bitmap = CommonUtils.convertUrlToBitmap(picturePath);
            // Only the avatar has an image view; card photos show their state through the tick set
            // after upload.
            if (REQUEST_COED == FLAG_AVATAR) {
                avatarImageView.setImageBitmap(bitmap);
            }
            // The upload answer is filed under the slot chosen in onClick.
            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bitmap, Constants.IMAGE_UPDATE_PERCENT), 1), REQUEST_COED);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery picks arrive here and only the first selected image is uploaded. requestCode,
        // the request value that was passed to CommonUtils.selectorPhoto, becomes the imageMap
        // slot.
        if (resultCode == RESULT_OK) {
            List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageList != null && imageList.size() > 0) {
                ImageItem imageItem = imageList.get(0);

                showLoadingDialog(getResources().getString(R.string.hint_commit));

                responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(
                        CommonUtils.convertUrlToBitmap(imageItem.path), Constants.IMAGE_UPDATE_PERCENT), 1), requestCode);
            }
        }
    }

    /**
     * add modify profile data details to cache
     *
     *
     */
    private void addNameEditTextWatcher() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the name only when it is non-empty and differs from the server value.
                // Clearing the field records nothing, and a recorded value stays even if the text
                // is typed back to the original. onSuccess sets originalProfileData before filling
                // this field, so the fill itself does not count as a change.
                if (!TextUtils.isEmpty(s) && !(TextUtils.equals(s, originalProfileData.optString("UserName")))) {
                    saveNewEditDataInJSON("UserName",s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * add modify profile data details to cache
     *
     *
     */
    private void addIdentifyEditTextWatcher() {
        identifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, under IDCard; checkModifyProfile validates this
                // recorded value before saving.
                if (!TextUtils.isEmpty(s) && !(TextUtils.equals(s, originalProfileData.optString("IDCard")))) {
                    saveNewEditDataInJSON("IDCard",s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * add modify profile data details to cache
     *
     *
     */
    private void addAddressEditTextWatcher() {
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, under Address.
                if (!TextUtils.isEmpty(s) && !(TextUtils.equals(s, originalProfileData.optString("Address")))) {
                    saveNewEditDataInJSON("Address",s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * add modify profile data details to cache
     *
     *
     */
    private void addContactEditTextWatcher() {
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, under EmergencyContact.
                if (!TextUtils.isEmpty(s) && !(TextUtils.equals(s, originalProfileData.optString("EmergencyContact")))) {
                    saveNewEditDataInJSON("EmergencyContact",s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * add modify profile data details to cache
     *
     *
     */
    private void addContactPhoneEditTextWatcher() {
        contact_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, under EmergencyMobileNo, which checkModifyProfile
                // checks as a mobile number.
                if (!TextUtils.isEmpty(s) && !(TextUtils.equals(s, originalProfileData.optString("EmergencyMobileNo")))) {
                    saveNewEditDataInJSON("EmergencyMobileNo",s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /***************************  加载客户资料  ******************************/

    private JSONObject requestSearchEmployerProfile(String phone) {
        JSONObject contentObject = null;
        try {
            // Builds {"MobileNo": phone} as the lookup body.
            contentObject = new JSONObject();
            contentObject.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    /**
     * 送去服务器 查询客户资料
     *
     */
    public void responseSearchEmployerProfileFromServer(JSONObject body) {
        // The lookup, save and image upload all post to the same endpoint, differing in body and
        // in the string given to setRequestHeader. This activity is the callback here, so the
        // answer reaches onSuccess and onFinished below.
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service-host.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // Status 1 means success and Meg holds the server message; any other status shows Meg in a
        // dialog.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // ImgUrl is the prefix for every image name used on this screen.
                imageUrl = jsonObject.optString("ImgUrl");
                // Only the first record of Content is used.
                JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);
                if (contentObject != null) {
                    // Assigned before the setText calls so the text watchers see equal values and
                    // record nothing.
                    originalProfileData = contentObject;
                    // set avatar image
                    String avatarUrl = contentObject.optString("HeadImage");
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageLoader.getInstance().displayImage(imageUrl + avatarUrl, avatarImageView);
                    }
                    nameEditText.setText(contentObject.optString("UserName"));
                    // Sex arrives as a number and is shown as its label; the sex picker stores it
                    // back in the same numeric form.
                    sexTextView.setText(StringUtils.getStringSex(contentObject.optInt("Sex")));
                    // Shown as Province-City; when both are empty the label reads "-".
                    cityTextView.setText(contentObject.optString("Province") +
                            "-" + contentObject.optString("City"));
                    addressEditText.setText(contentObject.optString("Address"));
                    identifyEditText.setText(contentObject.optString("IDCard"));
                    contactEditText.setText(contentObject.optString("EmergencyContact"));
                    relationshipTextView.setText(contentObject.optString("Relationship"));
                    contact_phone.setText(contentObject.optString("EmergencyMobileNo"));
                    reasonTextView.setText(contentObject.optString("Remarks"));

                    // 是否上传身份证章图片
                    Drawable leftDrawable = CommonUtils.getDrawable(this, R.drawable.radio_agree);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first. One drawable instance is shared by both labels.
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                            leftDrawable.getMinimumHeight());
                    String identifyPhoto = contentObject.optString("IDCardImg");
                    if (!TextUtils.isEmpty(identifyPhoto)) {
                        // Ticks each card side that has a name. For example, "null,b.jpg" becomes
                        // ",b.jpg" and splits to ["", "b.jpg"], so only the back is ticked, while
                        // "a.jpg" alone ticks only the front.
                        String[] array = identifyPhoto.replaceAll("null","").split(",");

                        if (array.length == 1 && !TextUtils.isEmpty(array[0])) {
                            card_positive.setCompoundDrawables(leftDrawable, null, null, null);
                        } else if (array.length == 2 && !TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])) {
                            card_positive.setCompoundDrawables(leftDrawable, null, null, null);
                            card_negative.setCompoundDrawables(leftDrawable, null, null, null);
                        } else if (array.length == 2 && !TextUtils.isEmpty(array[0])) {
                            card_positive.setCompoundDrawables(leftDrawable, null, null, null);
                        } else if (array.length == 2 && !TextUtils.isEmpty(array[1])) {
                            card_negative.setCompoundDrawables(leftDrawable, null, null, null);
                        }
                    }
                }
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        // Closes the loading dialog after the lookup, whether it succeeded or not.
        dismissDialog();
    }

    /***************************  编辑客户资料  ******************************/

    /**
     * 送去服务器上传客户资料
     *
     */
    public void responseEmployerFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpEmployer", MyApplication.getInstance().getAccount(), 1);
        // The save has its own callback, so its answer does not go through the lookup handlers
        // above.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // After a successful save the form goes back to read-only with nothing
                        // pending, so leaving does not ask again.
                        modified = false;
                        isEdit = false;
                        saveTextView.setText(getString(R.string.edit));
                        clickableLinearLayout.setChildClickable(false);

                        // Either result dialog closes the activity when confirmed.
                        showProfileEditResultDialog(2, getResources().getString(R.string.hint_nanny_profile_success));
                    } else {
                        showProfileEditResultDialog(1, getResources().getString(R.string.hint_nanny_profile_faild));
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EmployerEditProfileActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * 修改个人资料结果返回
     *
     *
     * @param type
     * @param content
     */
    private void showProfileEditResultDialog(final int type, String content) {
        new SweetAlertDialog(this)
                .setTitleText(getResources().getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(getString(R.string.button_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming closes the activity whatever the outcome of the save.
                        finish();
                    }
                })
                .show();
    }

    /***************************  客户头像，身份证章  ******************************/

    /**
     * 远程服务器上传图片 JSONObject
     *
     *
     * @param avatar
     * @param type
     * @return
     */
    private JSONObject requestImageUrl(String avatar, int type) {
        JSONObject contentObject = null;
        try {
            // Upload body: Base64 image data under ImgData and the type as a string under ImgType.
            contentObject = new JSONObject();
            contentObject.put("ImgData", avatar);
            contentObject.put("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    /**
     * 远程服务器上传图片到服务器
     *
     *
     * @param type
     */
    private void responseUpdateImageView(JSONObject body, final int type) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service-host.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    // On success, Meg carries the stored image's name rather than a message, and
                    // it is kept in imageMap under the slot given by the caller.
                    if (requestCode == 1) {
                        // updateImageUrlCache reads REQUEST_COED when the answer arrives, so
                        // choosing another slot before then changes which label is ticked.
                        updateImageUrlCache();
                        saveUpdateImageDataInMap(type, msg);
                        showSweetDialog(EmployerEditProfileActivity.this, getString(R.string.hint_update_success));
                    } else {
                        showSweetDialog(EmployerEditProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EmployerEditProfileActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog shown before the upload.
                dismissDialog();
            }
        });
    }

    /**
     * 照片上传成功后本地更新对应照片的状态
     *
     */
    private void updateImageUrlCache() {
        // The avatar needs no tick because its image view already shows the new bitmap.
        Drawable leftDrawable = CommonUtils.getDrawable(this, R.drawable.radio_agree);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());
        switch (REQUEST_COED) {
            case FLAG_AVATAR:
                break;
            case FLAG_CARD_POSITIVE:
                card_positive.setCompoundDrawables(leftDrawable, null, null, null);
                break;
            case FLAG_CARD_NEGATIVE:
                card_negative.setCompoundDrawables(leftDrawable, null, null, null);
                break;
        }
    }

    /***************************  地址信息  ******************************/

    /**
     * pre start AsyncTask
     *
     */
    private void preAsyncTaskAddressData() {
        // Runs on AsyncTask's shared executor; the result is published through the volatile data
        // field.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * init address data
     *
     */
    private void initAddressData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        // Reads city.json from the assets and parses it into provinces. The list is fully built
        // before it is assigned, so readers of data never see it half filled.
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    /**
     * show the city picker dialog
     *
     *
     * @param addressTextView
     */
    private void addressChooseDialog(final TextView addressTextView) {
        // If the background parse has not finished, parses here on the main thread so the picker
        // always gets data.
        if (data == null || data.size() == 0) {
            initAddressData();
        }

        AddressPicker picker = new AddressPicker(this, data);
        // Only province and city are offered, matching the Province and City keys.
        picker.setHideCounty(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                // When province and city are equal, only the city is shown. Otherwise, for
                // example, ("Guangdong", "Shenzhen") shows as "Guangdong-Shenzhen". Both keys are
                // recorded either way.
                if (TextUtils.equals(province, city)) {
                    addressTextView.setText(city);
                } else {
                    addressTextView.setText(appendProvinceCity(province, city));
                }
                saveNewEditDataInJSON("Province",province);
                saveNewEditDataInJSON("City", city);
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    /***************************  性别信息  ******************************/

    /**
     * 性别 popwindow dialog
     *
     *
     * @param textView
     */
    public void onSexPicker(final TextView textView) {
        SexPicker picker = new SexPicker(this);
        // Limits the choices to male and female.
        picker.onlyMaleAndFemale();

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
                // StringUtils.getSexFlag turns the label into the numeric form that onSuccess
                // reads from Sex.
                saveNewEditDataInJSON("Sex", String.valueOf(StringUtils.getSexFlag(option)));
            }
        });
        picker.show();
    }

    /***************************  post 传输的 std 数组信息  ******************************/

    /**
     * string choose dialog
     *
     *
     * @param textView
     * @param array
     * @param header key in newEditProfileData
     */
    private void stringChooseDialog(final TextView textView, String[] array, final String header) {
        OptionPicker picker = new OptionPicker(this, array);

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);

                // header is the key the chosen text is saved under.
                saveNewEditDataInJSON(header, option);
            }
        });
        picker.show();
    }

    /***************************  back  ******************************/

    @Override
    public void onBackPressed() {
        // With unsaved changes in edit mode the back press is consumed. A valid form shows the
        // save dialog, an invalid one shows its error, and the activity stays either way.
        if (modified && isEdit) {
            if (checkModifyProfile()) {
                showQuitEditProfileDialog();
            }
            return;
        } else {
            // Without pending edits the default back handling runs and the activity finishes.
            super.onBackPressed();
        }
        this.finish();
    }

    /**
     * back activity
     *
     *
     * @param v
     */
    public void backActivity(View v) {
        // Hides the keyboard before deciding whether to leave.
        CommonUtils.forceHideSoftInput(this, v);

        // Same rule as onBackPressed: pending edits in edit mode keep the user here.
        if (modified && isEdit) {
            if (checkModifyProfile()) {
                showQuitEditProfileDialog();
            }
            return;
        }
        finish();
    }

    private void showQuitEditProfileDialog() {
        Resources resources = getResources();

        new SweetAlertDialog(this)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_profile_modified))
                .setCancelText(resources.getString(R.string.cancel))
                .setConfirmText(resources.getString(R.string.save))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Image names must be merged first so the save body carries them along
                        // with the recorded text changes.
                        getImageUrlFromMap();
                        responseEmployerFromServer("https://www.service-host.example:8707/HYInterface/hy/Auntie", newEditProfileData);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Cancel leaves without saving; recorded changes are dropped with the
                        // activity.
                        finish();
                    }
                })
                .show();
    }

    /**
     * judge whether check profile message
     *
     *
     */
    private boolean checkModifyProfile() {
        // Only recorded values are checked, so untouched server values pass. An empty IDCard skips
        // the ID check and an empty EmergencyMobileNo skips the phone check. Only the first
        // failing check shows its message.
        String identify = newEditProfileData.optString("IDCard");
        if (TextUtils.isEmpty(identify) || Validator.isIDCard(identify)) {
            String phone = newEditProfileData.optString("EmergencyMobileNo");
            if (TextUtils.isEmpty(phone) || CommonUtils.isMobileNO(phone)) {
                return true;
            } else {
                showSweetDialog(this, getString(R.string.hint_correct_phone));
            }
        } else {
            showSweetDialog(this, getString(R.string.hint_identify_error));
        }
        return false;
    }

    private void getImageUrlFromMap() {
        // Nothing is added when no photo was uploaded, so the save leaves the server's images as
        // they were.
        if (imageMap != null && imageMap.size() > 0) {
            // get avatar
            String avatar = imageMap.get(0);
            if (!TextUtils.isEmpty(avatar)) {
                // The avatar upload's name replaces HeadImage.
                saveNewEditDataInJSON("HeadImage", avatar);
            }

            String identify1 = imageMap.get(1);
            String identify2 = imageMap.get(2);
            // Merges this session's card uploads over the server's list. Server "a.jpg" splits to
            // ["a.jpg"] and is padded to ["a.jpg", null], and uploading only the back as "b.jpg"
            // gives "a.jpg,b.jpg". Uploading only the front as "x.jpg" with no server value joins
            // as "x.jpg,null", which the readers above strip of null.
            String original = originalProfileData.optString("IDCardImg");
            String[] identifyArray = new String[2];
            if (!TextUtils.isEmpty(original)) {
                identifyArray = original.split(",");
                // keep room for both the positive and the negative image
                if (identifyArray.length < 2) {
                    identifyArray = Arrays.copyOf(identifyArray, 2);
                }
            }

            if (!TextUtils.isEmpty(identify1)) {
                identifyArray[0] = identify1;
            }
            if (!TextUtils.isEmpty(identify2)) {
                identifyArray[1] = identify2;
            }
            // get identify images
            saveNewEditDataInJSON("IDCardImg", TextUtils.join(",", identifyArray));
        }
    }

    /**
     * save modify data detail in newEditProfileData
     *
     *
     * @param header
     * @param content
     */
    private void saveNewEditDataInJSON(String header, String content) {
        try {
            if (newEditProfileData == null) {
                newEditProfileData = new JSONObject();
            }
            // putOpt skips a null key or value, but modified is still set.
            newEditProfileData.putOpt(header, content);
            modified = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * save modify data details to hashMap imageMap
     *
     *
     * @param position
     * @param content
     */
    private void saveUpdateImageDataInMap(int position, String content) {
        // Any successful upload counts as a change, even if no text field was edited.
        imageMap.put(position, content);
        modified = true;
    }

    /**
     * preview image photo
     *
     *
     * @param avatar
     */
    private void previewImagePhoto(String avatar) {
        ArrayList<String> imageList = new ArrayList<>();
        // The name is joined to the ImgUrl prefix, and the preview screen receives a one-element
        // list under data.
        imageList.add(imageUrl + avatar);

        Intent intent = new Intent(EmployerEditProfileActivity.this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }

    private String appendProvinceCity(String province, String city) {
        StringBuilder sb = new StringBuilder();
        // Joins with a hyphen, e.g. ("A", "B") gives "A-B".
        sb.append(province).append("-").append(city);

        return sb.toString();
    }
}
