/*
 * Shows and edits an employer's profile. On start it loads the logged-in user from the local
 * profile database, asks the server for the profile by phone number, and fills in the avatar and
 * text rows. Name, ID card and emergency-contact rows open ModifyProfileActivity, and the returned
 * text updates both the view and the in-memory UserInfo. Sex, relationship and avatar changes are
 * sent from here as UpEmployer requests; an avatar is first uploaded as Base64 through UpImages.
 * The static SELECT_CODE_DEFAULT and modifyData must describe an edit before its UpEmployer
 * request is sent, and UserInfo is written back to the database only when the screen is left.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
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

import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself with the shared AndroidImagePicker for crop and camera results, and also acts
 * as the callback for UpEmployer requests through its own onSuccess, onError and onFinished.
 */
public class NewEmployerEditProfileActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImageCropCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView sexTextView;
    private TextView phoneTextView;
    private TextView identifyTextView;
    private TextView contactTextView;
    private TextView relationshipTextView;
    private TextView contact_phone;
    // 请求标识
    private final int REQUEST_CODE_NAME = 1;
    /**
     * The REQUEST_CODE_* values serve three purposes: request codes for startActivityForResult,
     * keys that getFieldKey maps to server field names, and codes that saveUserDataByCode maps to
     * UserInfo setters.
     */
    public static final int REQUEST_CODE_PHONE = 2;
    public static final int REQUEST_CODE_IDENTIFY = 3;
    private final int REQUEST_CODE_CONTACT_NAME = 4;
    public static final int REQUEST_CODE_CONTACT_PHONE = 5;
    private final int REQUEST_CODE_SEX = 6;
    private final int REQUEST_CODE_RELATION = 7;
    /**
     * Passed to CommonUtils.selectorPhoto as the request code, so a gallery pick returns to
     * onActivityResult under this value; it is also the imageMap key for the uploaded avatar.
     */
    private final int FLAG_AVATAR = 8;

    /**
     * Records which field was edited last. It is copied when an UpEmployer request is sent, so it
     * must be set before any UpEmployer request is sent. Because it is
     * static, the value outlives this instance.
     */
    private static int SELECT_CODE_DEFAULT = 0;

    /**
     * Copy of SELECT_CODE_DEFAULT taken when an UpEmployer request is sent. The shared onSuccess
     * reads it to pick the UserInfo field to update.
     */
    private int pendingModifyCode = 0;

    /**
     * The first profile object from the last successful UserDateDetail reply, or null until one
     * arrives; showSelectPictureDialog reads its HeadImage when no avatar has been uploaded yet.
     */
    private JSONObject originalProfileData;
    /**
     * Image names returned by UpImages, keyed by request code; a fresh upload here takes
     * precedence over the server's original HeadImage.
     */
    private Map<Integer, String> imageMap = new HashMap<>();
    /**
     * URL prefix from the server's ImgUrl; image names are appended to it for display, preview and
     * storage.
     */
    private String imageUrl;
    /**
     * New value of the field being sent in an UpEmployer request; onSuccess copies it into
     * UserInfo, so it must be set before responseEmployerFromServer is called.
     */
    private String modifyData;

    // 本地数据库
    private ProfileDBHelper dbHelper;
    /**
     * Logged-in user loaded from the database; it may be null, in which case no profile is fetched
     * and edits are not saved locally.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_employer_edit_profile);

        // The dialog is closed by the UserDateDetail callback's onFinished, or right away below
        // when there is no local user.
        showLoadingDialog(getResources().getString(R.string.hint_loading));
        initView();
        // The picker is a shared instance, so these listeners stay registered until onDestroy
        // removes them.
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        // The stored phone number keys the profile lookup.
        userInfo = getDatabaseUserInfo();

        if (userInfo != null) {
            responseSearchEmployerProfileFromServer(requestSearchEmployerProfile(userInfo.getPhone()));
        } else {
            dismissDialog();
        }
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

        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.statistics_employer_profile);
    }

    @Override
    public void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Opens the form scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_profile));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        sexTextView = (TextView) findViewById(R.id.sexTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        identifyTextView = (TextView) findViewById(R.id.identifyTextView);
        contactTextView = (TextView) findViewById(R.id.contactTextView);
        relationshipTextView = (TextView) findViewById(R.id.relationTextView);
        contact_phone = (TextView) findViewById(R.id.contactPhoneTextView);

        findViewById(R.id.avatarLayout).setOnClickListener(this);
        findViewById(R.id.avatarImageView).setOnClickListener(this);
        findViewById(R.id.nameLayout).setOnClickListener(this);
        findViewById(R.id.sexLayout).setOnClickListener(this);
        findViewById(R.id.identifyLayout).setOnClickListener(this);
        findViewById(R.id.contactLayout).setOnClickListener(this);
        findViewById(R.id.relationLayout).setOnClickListener(this);
        findViewById(R.id.contactPhoneLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and is used only by the branches that start
        // ModifyProfileActivity.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.avatarImageView:
                // Records the avatar as the pending field so the later UpEmployer reply stores the
                // new image URL in UserInfo.
                SELECT_CODE_DEFAULT = FLAG_AVATAR;
                showSelectPictureDialog("HeadImage", 0, true);
                break;
            case R.id.avatarLayout:
                SELECT_CODE_DEFAULT = FLAG_AVATAR;
                showSelectPictureDialog("HeadImage", 0, true);
                break;
            case R.id.sexLayout:
                // Set before the picker opens, because the picker's callback sends the request
                // that copies this code.
                SELECT_CODE_DEFAULT = REQUEST_CODE_SEX;
                onSexPicker(sexTextView);
                break;

            case R.id.nameLayout:
                SELECT_CODE_DEFAULT = REQUEST_CODE_NAME;

                // ModifyProfileActivity receives the row title in "data", the server field name in
                // "data2" and the current text in "data3"; onActivityResult reads the edited text
                // back from "data".
                intent.setClass(this, ModifyProfileActivity.class);
                intent.putExtra("data", getString(R.string.title_name));
                intent.putExtra("data2", getFieldKey(REQUEST_CODE_NAME));
                intent.putExtra("data3", String.valueOf(nameTextView.getText()));
                startActivityForResult(intent, REQUEST_CODE_NAME);
                break;

            case R.id.phoneLayout:
                SELECT_CODE_DEFAULT = REQUEST_CODE_PHONE;

                intent.setClass(this, ModifyProfileActivity.class);
                intent.addFlags(SELECT_CODE_DEFAULT);
                intent.putExtra("data", getString(R.string.title_phone));
                intent.putExtra("data2", getFieldKey(REQUEST_CODE_PHONE));
                intent.putExtra("data3", String.valueOf(phoneTextView.getText()));
                startActivityForResult(intent, REQUEST_CODE_PHONE);
                break;

            case R.id.identifyLayout:
                SELECT_CODE_DEFAULT = REQUEST_CODE_IDENTIFY;

                intent.setClass(this, ModifyProfileActivity.class);
                intent.addFlags(SELECT_CODE_DEFAULT);
                intent.putExtra("data", getString(R.string.employer_profile_identify));
                intent.putExtra("data2", getFieldKey(REQUEST_CODE_IDENTIFY));
                intent.putExtra("data3", String.valueOf(identifyTextView.getText()));
                startActivityForResult(intent, REQUEST_CODE_IDENTIFY);
                break;

            case R.id.contactLayout:
                SELECT_CODE_DEFAULT = REQUEST_CODE_CONTACT_NAME;

                intent.setClass(this, ModifyProfileActivity.class);
                intent.putExtra("data", getString(R.string.title_em_name));
                intent.putExtra("data2", getFieldKey(REQUEST_CODE_CONTACT_NAME));
                intent.putExtra("data3", String.valueOf(contactTextView.getText()));
                startActivityForResult(intent, REQUEST_CODE_CONTACT_NAME);
                break;

            case R.id.relationLayout:
                // The relationship is chosen from a fixed string array and sent immediately,
                // without a separate edit screen.
                SELECT_CODE_DEFAULT = REQUEST_CODE_RELATION;
                stringChooseDialog(relationshipTextView, getResources().getStringArray(R.array.emergency_contact));
                break;

            case R.id.contactPhoneLayout:
                SELECT_CODE_DEFAULT = REQUEST_CODE_CONTACT_PHONE;

                intent.setClass(this, ModifyProfileActivity.class);
                intent.addFlags(REQUEST_CODE_CONTACT_PHONE);
                intent.putExtra("data", getString(R.string.title_em_phone));
                intent.putExtra("data2", getFieldKey(REQUEST_CODE_CONTACT_PHONE));
                intent.putExtra("data3", String.valueOf(contact_phone.getText()));
                startActivityForResult(intent, REQUEST_CODE_CONTACT_PHONE);
                break;
        }
    }

    /**
     * Returns null for sex, relationship and avatar, because those are sent from this screen under
     * their own keys rather than through ModifyProfileActivity.
     */
    private String getFieldKey(int requestCode) {
        String result = null;

        switch (requestCode) {
            case REQUEST_CODE_NAME:
                result = "UserName";
                break;
            case REQUEST_CODE_PHONE:
                result = "PhoneNo";
                break;
            case REQUEST_CODE_IDENTIFY:
                result = "IDCard";
                break;
            case REQUEST_CODE_CONTACT_NAME:
                result = "EmergencyContact";
                break;
            case REQUEST_CODE_CONTACT_PHONE:
                result = "EmergencyMobileNo";
                break;
        }

        return result;
    }

    /*
     * 查看头像图片或选择相片
     */
    private void showSelectPictureDialog(String header, int position, boolean isCrop) {
        String photoUrl = imageMap.get(FLAG_AVATAR);

        if (!TextUtils.isEmpty(photoUrl)) {
            showChooseDialog(FLAG_AVATAR, photoUrl, isCrop);
        } else if (originalProfileData != null && !TextUtils.isEmpty(originalProfileData.optString(header))) {
            // 人像原始图片
            String[] imageArray = originalProfileData.optString(header).replaceAll("null", "").split(",");

            // A position past the end of the list is treated like having no image, and the picker
            // opens.
            if (position >= imageArray.length) {
                judgePictureChoose(FLAG_AVATAR, null, isCrop);
            } else {
                judgePictureChoose(FLAG_AVATAR, imageArray[position], isCrop);
            }
        } else {
            CommonUtils.selectorPhoto(this, FLAG_AVATAR, isCrop);
        }
    }

    /*
     * 判断控制头像图片显示
     */
    private void judgePictureChoose(int requestCode, String url, boolean isCrop) {
        if (TextUtils.isEmpty(url)) {
            CommonUtils.selectorPhoto(this, requestCode, isCrop);
        } else {
            showChooseDialog(requestCode, url, isCrop);
        }
    }

    /*
     * 头像时预览或者更换相片操作
     */
    private void showChooseDialog(final int request, final String url, final boolean crop) {
        final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);
        OptionPicker picker = new OptionPicker(this, selectPhoto);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                if (TextUtils.equals(option, selectPhoto[0])) {
                    // 预览图片
                    previewImagePhoto(url);
                } else {
                    CommonUtils.selectorPhoto(NewEmployerEditProfileActivity.this, request, crop);
                }
            }
        });
        picker.show();
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        if (bmp != null) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));

            avatarImageView.setImageBitmap(bmp);

            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), 1),
                    FLAG_AVATAR);
        }
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bitmap = CommonUtils.convertUrlToBitmap(picturePath);
            if (bitmap != null) {
                avatarImageView.setImageBitmap(bitmap);
            }

            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(bitmap, Constants.IMAGE_UPDATE_PERCENT), 1), FLAG_AVATAR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NAME:
                    if (data != null) {
                        nameTextView.setText(data.getStringExtra("data"));
                        saveUserDataByCode(REQUEST_CODE_NAME, data.getStringExtra("data"));
                    }
                    break;
                case REQUEST_CODE_PHONE:
                    if (data != null) {
                        phoneTextView.setText(data.getStringExtra("data"));
                        saveUserDataByCode(REQUEST_CODE_PHONE, data.getStringExtra("data"));
                    }
                    break;
                case REQUEST_CODE_IDENTIFY:
                    if (data != null) {
                        identifyTextView.setText(data.getStringExtra("data"));
                        saveUserDataByCode(REQUEST_CODE_IDENTIFY, data.getStringExtra("data"));
                    }
                    break;
                case REQUEST_CODE_CONTACT_NAME:
                    if (data != null) {
                        contactTextView.setText(data.getStringExtra("data"));
                        saveUserDataByCode(REQUEST_CODE_CONTACT_NAME, data.getStringExtra("data"));
                    }
                    break;
                case REQUEST_CODE_CONTACT_PHONE:
                    if (data != null) {
                        contact_phone.setText(data.getStringExtra("data"));
                        saveUserDataByCode(REQUEST_CODE_CONTACT_PHONE, data.getStringExtra("data"));
                    }
                    break;
                case FLAG_AVATAR:
                    // A gallery pick returns here under FLAG_AVATAR, and the chosen image is read
                    // from the picker's selection rather than from the Intent.
                    updateImage(requestCode);
                    break;
            }
        }
    }

    /**
     * Only the first selected image is uploaded; an empty or null selection does nothing and shows
     * no dialog.
     */
    private void updateImage(int requestCode) {
        List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
        if (imageList != null && imageList.size() > 0) {
            ImageItem imageItem = imageList.get(0);

            showLoadingDialog(getResources().getString(R.string.hint_commit));

            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(imageItem.path), Constants.IMAGE_UPDATE_PERCENT), 1), requestCode);
        }
    }

    /**
     * Body for the profile lookup. If building it fails, null is returned and the request body
     * becomes the text "null".
     */
    private JSONObject requestSearchEmployerProfile(String phone) {
        JSONObject contentObject = null;

        try {
            contentObject = new JSONObject();
            contentObject.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    /**
     * Posts the lookup with the UserDateDetail header. A Status of 1 fills the form; any other
     * status shows the server's Meg text.
     */
    public void responseSearchEmployerProfileFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(),
                1);


        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        imageUrl = jsonObject.optString("ImgUrl");

                        // The profile is the first element of the Content array.
                        JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);

                        if (contentObject != null) {
                            originalProfileData = contentObject;
                            String avatarUrl = contentObject.optString("HeadImage");
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                // HeadImage is a name relative to ImgUrl, so the two are joined
                                // for loading.
                                ImageLoader.getInstance().displayImage(imageUrl + avatarUrl, avatarImageView);
                            }
                            nameTextView.setText(contentObject.optString("UserName"));
                            // Sex 0 leaves the row's current text unchanged.
                            if (contentObject.optInt("Sex") != 0) {
                                sexTextView.setText(StringUtils.getStringSex(contentObject.optInt("Sex")));
                            }
                            phoneTextView.setText(contentObject.optString("MobileNo"));
                            identifyTextView.setText(contentObject.optString("IDCard"));
                            contactTextView.setText(contentObject.optString("EmergencyContact"));
                            relationshipTextView.setText(contentObject.optString("Relationship"));
                            contact_phone.setText(contentObject.optString("EmergencyMobileNo"));
                        }
                    } else {
                        showSweetDialog(NewEmployerEditProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NewEmployerEditProfileActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Builds a one-key update object such as {"Sex": "<flag>"} or {"HeadImage": "<name>"}.
     */
    private JSONObject requestModifyData(String request, String value) {
        JSONObject contentObject = null;

        try {
            contentObject = new JSONObject();
            contentObject.put(request, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    /**
     * Sends an UpEmployer update and copies SELECT_CODE_DEFAULT at that moment, so the reply is
     * applied to the field chosen when the request left, not to one tapped afterwards.
     */
    public void responseEmployerFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpEmployer", MyApplication.getInstance().getAccount(),
                1);

        pendingModifyCode = SELECT_CODE_DEFAULT;
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }


    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if (requestCode == 1) {
                // On success, the field recorded when the request was sent receives modifyData.
                // Both must already describe the edit that was just sent.
                saveUserDataByCode(pendingModifyCode, getModifyData());
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    /**
     * Shows no dialog; the UpEmployer requests sent from the pickers open none, and the avatar
     * flow's dialog is closed by the UpImages callback.
     */
    @Override
    public void onFinished() {
    }

    /**
     * Changes only the in-memory UserInfo. Codes without a case, such as 0, and a null userInfo
     * are ignored.
     */
    private void saveUserDataByCode(int code, String content) {
        if (userInfo != null) {
            switch (code) {
                case REQUEST_CODE_NAME:
                    userInfo.setName(content);
                    break;
                case REQUEST_CODE_PHONE:
                    userInfo.setPhone(content);
                    break;
                case REQUEST_CODE_IDENTIFY:
                    userInfo.setIdentity(content);
                    break;
                case REQUEST_CODE_CONTACT_NAME:
                    userInfo.setContactName(content);
                    break;
                case REQUEST_CODE_CONTACT_PHONE:
                    userInfo.setContactPhone(content);
                    break;
                case REQUEST_CODE_SEX:
                    // The sex label is turned back into the numeric flag that UserInfo stores.
                    userInfo.setSex(StringUtils.getSexFlag(content));
                    break;
                case REQUEST_CODE_RELATION:
                    userInfo.setContactRelation(content);
                    break;
                case FLAG_AVATAR:
                    userInfo.setAvatar(content);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Upload body: the Base64 image under ImgData and the type sent as text, for example "1" for
     * the avatar.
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

    /**
     * First step of the avatar update. On Status 1 the server returns the stored image name in
     * Meg, and the same name is then sent as HeadImage through UpEmployer.
     */
    private void responseUpdateImageView(JSONObject body, final int type) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(),
                1);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        imageUrl = jsonObject.optString("ImgUrl");
                        // Stored so that the next avatar tap offers the new image for preview
                        // instead of the original.
                        saveUpdateImageDataInMap(type, msg);
                        // Set before the UpEmployer request so that onSuccess saves the full URL.
                        setModifyData(imageUrl.concat(msg));

                        responseEmployerFromServer(requestModifyData("HeadImage", msg));

                    } else {
                        showSweetDialog(NewEmployerEditProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NewEmployerEditProfileActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Limited to male and female. The label is shown right away, and the numeric flag from
     * StringUtils.getSexFlag is what gets sent.
     */
    public void onSexPicker(final TextView textView) {
        SexPicker picker = new SexPicker(this);
        picker.onlyMaleAndFemale();
        picker.setHalfScreen(true);

        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);

                setModifyData(option);

                responseEmployerFromServer(requestModifyData("Sex", String.valueOf(StringUtils.getSexFlag(option))));
            }
        });
        picker.show();
    }

    /**
     * Used for the relationship row: the chosen text is shown, kept as modifyData and sent
     * unchanged as Relationship.
     */
    private void stringChooseDialog(final TextView textView, String[] array) {
        OptionPicker picker = new OptionPicker(this, array);
        picker.setHalfScreen(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);

                setModifyData(option);

                responseEmployerFromServer(requestModifyData("Relationship",option));
            }
        });
        picker.show();
    }

    @Override
    public void onBackPressed() {
        saveUserInfoInDatabase(userInfo);

        super.onBackPressed();
        finish();
    }

    /**
     * Same save as onBackPressed. The view is used only to hide the soft keyboard before closing.
     */
    public void backActivity(View view) {
        saveUserInfoInDatabase(userInfo);

        CommonUtils.forceHideSoftInput(this, view);

        finish();
    }

    /**
     * A later upload for the same key replaces the earlier name.
     */
    private void saveUpdateImageDataInMap(int header, String content) {
        imageMap.put(header, content);
    }

    /*
    * 预览图片
    * */
    private void previewImagePhoto(String avatar) {
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(imageUrl + avatar);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }

    /**
     * Opens the helper if needed and reads the stored login info under key 1.
     */
    private UserInfo getDatabaseUserInfo() {
        openDatabase();
        return dbHelper.getLoginInfo(1);
    }

    private void saveUserInfoInDatabase(UserInfo userInfo) {
        if (userInfo != null) {
            openDatabase();
            dbHelper.updateUserInfo(userInfo);
        }
    }

    /**
     * Creates the helper once and reuses it for both the read and the write.
     */
    private void openDatabase() {
        if (dbHelper == null) {
            dbHelper = new ProfileDBHelper(this, 1);
        }
    }

    /**
     * Read by onSuccess when an UpEmployer request succeeds.
     */
    public String getModifyData() {
        return modifyData;
    }

    public void setModifyData(String modifyData) {
        this.modifyData = modifyData;
    }
}
