/*
 * Shows an employer profile form, fills it from the server, lets the user edit it and upload three
 * photos, then saves it. In onCreate a loading dialog goes up, the views are bound, and the
 * activity registers with the shared AndroidImagePicker. A background task loads the city list,
 * and a search request posts the logged-in user's phone number. The search response fills the
 * fields and seeds two maps keyed by photo slot. Tapping a photo first sets CHECKBOX_FLAG. The
 * picker callbacks then upload the image as Base64, and the upload reply stores the slot's path.
 * The commit button validates the fields and posts them with the stored card paths, and onDestroy
 * unregisters from the picker.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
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
import cn.com.melvono.hiayi.vo.UserInfo;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens to the image picker singleton for crop and camera results, so it must be registered
 * in onCreate and removed in onDestroy, or the singleton keeps calling a finished activity.
 */
public class EmployerProfileActivity extends BaseActivity implements View.OnClickListener,
        AndroidImagePicker.OnImageCropCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {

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


    // [ {"province":"北京","citys":["北京"],"areas":[]},{"province":"天津","citys":["天津"],"areas":[]} ]
    private volatile ArrayList<AddressPicker.Province> data;

    /**
     * 原始调查数据
     */
    private JSONObject originalProfileData;

    /**
     * Slot keys used in imageMap and mMapUrlFull. onActivityResult also uses the returned
     * requestCode as the slot key, so these values double as the picker request codes handed to
     * CommonUtils.selectorPhoto.
     */
    private final int FLAG_AVATAR = 0;
    private final int FLAG_CARD_POSITIVE = 1;
    private final int FLAG_CARD_NEGATIVE = 2;

    /**
     * Slot the user is choosing a photo for. onClick sets it before any picker opens.
     * showSelectPictureDialog, onPictureTakeComplete and updateImageUrlCache read it later, so a
     * second photo tap before an upload finishes changes which label gets the check mark.
     */
    private int CHECKBOX_FLAG = 0;

    /**
     * Slot to server path, without the ImgUrl prefix; this is what the save request sends. A slot
     * with no entry yields null on commit.
     */
    private Map<Integer, String> imageMap = new HashMap<>();
    /**
     * Slot to full URL (ImgUrl prefix plus path). Its presence decides whether tapping a slot
     * offers a preview before reselecting.
     */
    private Map<Integer, String> mMapUrlFull = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_profile);

        // Dismissed in the search request's onFinished, or right away when no user is logged in.
        showLoadingDialog(getResources().getString(R.string.hint_loading));
        initView();

        // Crop results arrive only from the avatar flow, since only the avatar opens the picker
        // with cropping enabled.
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        // Runs the city-list parse off the UI thread so the address picker usually has data ready
        // when opened.
        preAsyncTaskAddressData();

        // 查询雇主调查信息
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if(userInfo != null) {
            // The search body carries only the phone number. The server picks the record from it
            // and from the account sent in the request header.
            JSONObject content = requestSearchEmployerProfile(userInfo.getPhone());
            responseSearchEmployerProfileFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", content);
        } else {
            dismissDialog();
        }

        // Save button: reads every field, validates them in a fixed order, and only then posts the
        // update. No loading dialog is shown for this request.
        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mName = String.valueOf(nameEditText.getText()).trim();
                String mSex = String.valueOf(sexTextView.getText());
                // Province and city come from the view's tags, not its text. The search response
                // or the address picker sets them, so a city that is never set leaves both null
                // and fails validation.
                String mProvince = (String) cityTextView.getTag(R.id.tag_first);
                String mCity = (String) cityTextView.getTag(R.id.tag_second);
                String mReason = String.valueOf(reasonTextView.getText());
                String mIdentify = String.valueOf(identifyEditText.getText()).trim();
                String mAddress = String.valueOf(addressEditText.getText()).trim();
                String mContact = String.valueOf(contactEditText.getText()).trim();
                String mRelationship = String.valueOf(relationshipTextView.getText());
                String mContactPhone = String.valueOf(contact_phone.getText()).trim();
                // May be null if no avatar was loaded or uploaded. The avatar is not validated,
                // and org.json drops a key put with a null value, so HeadImage is then left out of
                // the request.
                String avatarImageUrl = imageMap.get(FLAG_AVATAR);
                String card_positive = imageMap.get(FLAG_CARD_POSITIVE);
                String card_negative = imageMap.get(FLAG_CARD_NEGATIVE);

                // Only the city is checked, not the province; both tags are always written
                // together, so one stands for the pair.
                if(checkInputCorrect(mName, mSex, mCity, mReason, mIdentify, mAddress,
                        mContact, mRelationship, mContactPhone,card_positive,card_negative)) {
                    // The picked label is turned back into the numeric sex flag the server uses;
                    // the search response converts the other way with getStringSex.
                    int mSexTag = StringUtils.getSexFlag(mSex);
                    JSONObject content = requestUpdateEmployerProfile(mName, avatarImageUrl, mSexTag, mProvince,
                            mCity, mIdentify, mAddress, mContact, mRelationship, mContactPhone,
                            card_positive, card_negative, mReason);
                    responseEmployerFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", content);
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

        // Unregisters both picker listeners. Without this the singleton would keep a reference to
        // this destroyed activity and call its callbacks.
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        // Drops the parsed city list. A background parse still running can assign a fresh list
        // afterwards, since initAddressData writes the field unconditionally.
        if(data!=null) {
            data.clear();
            data = null;
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_profile);
    }

    @Override
    public void initView() {
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        // Scrolls back to the top so the form opens at its first field rather than at a focused
        // input further down.
        scrollView.smoothScrollTo(0,0);

        TextView titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_profile));

        avatarImageView = (ImageView)findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        nameEditText = (EditText)findViewById(R.id.nameEditText);

        sexTextView = (TextView)findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);

        cityTextView = (TextView)findViewById(R.id.cityTextView);
        cityTextView.setOnClickListener(this);

        reasonTextView = (TextView)findViewById(R.id.reasonTextView);
        reasonTextView.setOnClickListener(this);

        identifyEditText = (EditText)findViewById(R.id.messageEditText);
        addressEditText = (EditText)findViewById(R.id.addressEditText);
        contactEditText = (EditText)findViewById(R.id.contactEditText);

        relationshipTextView = (TextView)findViewById(R.id.relationTextView);
        relationshipTextView.setOnClickListener(this);

        contact_phone = (EditText)findViewById(R.id.contactPhoneEditText);
        card_positive = (TextView) findViewById(R.id.card_positive);
        card_positive.setOnClickListener(this);

        card_negative = (TextView) findViewById(R.id.card_negative);
        card_negative.setOnClickListener(this);

    }

    /**
     * If the slot already has a full URL, offers a choice between preview and reselect; otherwise
     * it opens the photo picker directly. Cropping is requested only for the avatar, so ID card
     * photos arrive through onPictureTakeComplete or onActivityResult instead of the crop
     * callback.
     */
    private void showSelectPictureDialog(boolean isCrop) {
        String photoUrl = mMapUrlFull.get(CHECKBOX_FLAG);
        if (!TextUtils.isEmpty(photoUrl)) {
            showChooseDialog(CHECKBOX_FLAG, photoUrl, isCrop);
        } else {
            CommonUtils.selectorPhoto(EmployerProfileActivity.this, CHECKBOX_FLAG, isCrop);
        }
    }

    /**
     * The option is matched by text: the first entry of select_photo means preview, and any other
     * entry reopens the picker for the same slot with the same crop setting.
     */
    private void showChooseDialog(final int request, final String url, final boolean crop) {
        final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);
        OptionPicker picker = new OptionPicker(this, selectPhoto);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                if (TextUtils.equals(option, selectPhoto[0])) {
                    previewImagePhoto(url);
                } else {
                    CommonUtils.selectorPhoto(EmployerProfileActivity.this, request, crop);
                }
            }
        });
        picker.show();
    }

    /**
     * PreviewImageActivity receives a one-element list under the "data" extra.
     */
    private void previewImagePhoto(String url) {
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(url);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sexTextView:
                onSexPicker(sexTextView);
                break;
            case R.id.avatarImageView:
                // The slot flag must be set before the dialog opens, because every later callback
                // decides the target slot from it.
                CHECKBOX_FLAG = FLAG_AVATAR;
                showSelectPictureDialog(true);
                break;
            case R.id.card_positive:
                CHECKBOX_FLAG = FLAG_CARD_POSITIVE;
                showSelectPictureDialog(false);
                break;
            case R.id.card_negative:
                CHECKBOX_FLAG = FLAG_CARD_NEGATIVE;
                showSelectPictureDialog(false);
                break;
            case R.id.reasonTextView:
                stringChooseDialog(reasonTextView, getResources().getStringArray(R.array.nanny_service_for));
                break;
            case R.id.cityTextView:
                addressChooseDialog(cityTextView);
                break;
            case R.id.relationTextView:
                stringChooseDialog(relationshipTextView, getResources().getStringArray(R.array.emergency_contact));
                break;
            default:break;
        }
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        if(null != bmp){
            showLoadingDialog(getResources().getString(R.string.hint_commit));

            avatarImageView.setImageBitmap(bmp);

            // 上传头像
            JSONObject content = requestImageUrl(Base64Decoder.bitmapToBase64(bmp, Constants.IMAGE_UPDATE_PERCENT), 1);
            responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", content, FLAG_AVATAR);
        }
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)){
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bitmap = CommonUtils.convertUrlToBitmap(picturePath);
            // Zero is FLAG_AVATAR; ID card photos are not previewed here, and their label only
            // gets a check mark once the upload succeeds.
            if(CHECKBOX_FLAG == 0) avatarImageView.setImageBitmap(bitmap);

            // 上传
            JSONObject content = requestImageUrl(Base64Decoder.bitmapToBase64(bitmap, Constants.IMAGE_UPDATE_PERCENT), 1);
            responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", content, CHECKBOX_FLAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageList != null && imageList.size() > 0) {
                //显示正在加载动画
                ImageItem imageItem = imageList.get(0);
                showLoadingDialog(getResources().getString(R.string.hint_commit));

                JSONObject content = requestImageUrl(Base64Decoder.bitmapToBase64(
                        CommonUtils.convertUrlToBitmap(imageItem.path), Constants.IMAGE_UPDATE_PERCENT), 1);
                responseUpdateImageView("https://api.service.example:8707/HYInterface/hy/Auntie", content, requestCode);
            }
        }
    }

    /**
     * Checks fields in form order and stops at the first empty one, showing a single hint for it.
     * For example, a filled name but an empty sex shows hint_choose_sex and returns false without
     * looking at the rest. TextUtils.isEmpty treats null as empty, which catches unset city tags
     * and missing card paths.
     */
    private boolean checkInputCorrect(String name, String sex, String city, String reason,
                                   String identify, String address, String contact,
                                   String contact_relation, String contact_phone,
                                   String card_positive, String card_negative){
        Resources resources = getResources();

        if(TextUtils.isEmpty(name)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_input_real_name));
            return false;
        }else if(TextUtils.isEmpty(sex)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_choose_sex));
            return false;
        }else if(TextUtils.isEmpty(city)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_address));
            return false;
        }else if(TextUtils.isEmpty(reason)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_choose_employer_reason));
            return false;
        }else if(TextUtils.isEmpty(identify)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_input_identify));
            return false;
        }else if(TextUtils.isEmpty(address)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_common_address));
            return false;
        }else if(TextUtils.isEmpty(contact)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_em_contact_name));
            return false;
        }else if(TextUtils.isEmpty(contact_relation)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_em_contact_relation));
            return false;
        }else if(TextUtils.isEmpty(contact_phone)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_em_contact_phone));
            return false;
        }else if(TextUtils.isEmpty(card_positive)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_update_identify_positive));
            return false;
        }else if(TextUtils.isEmpty(card_negative)){
            showSweetDialog(EmployerProfileActivity.this, resources.getString(R.string.hint_update_identify_negative));
            return false;
        }
        return true;
    }

    public void backActivity(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the search body. If building fails the exception is only printed and the possibly
     * null object is still returned; String.valueOf then turns a null into the text "null" as the
     * body.
     */
    private JSONObject requestSearchEmployerProfile(String mobileNo){
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("MobileNo", mobileNo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 查询（雇主）调查信息
     * @param url 路径
     * @param content 内容
     */
    public void responseSearchEmployerProfileFromServer(String url, JSONObject content){
        // 访问网络
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(content));
        // All three requests post to the same URL. The action name given to the request header
        // ("UserDateDetail" here) is what tells them apart.
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    // Status 1 means success. On any other value Meg holds the message shown to
                    // the user.
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        // ImgUrl is a prefix; the profile holds only relative image paths, so each
                        // full URL is prefix plus path.
                        String imageUrl = jsonObject.optString("ImgUrl");

                        JSONArray tempArray = jsonObject.optJSONArray("Content");
                        JSONObject contentObject = tempArray.optJSONObject(0);

                        if(contentObject != null) {
                            // Kept so the save request can compare the ID number against what the
                            // server already has.
                            EmployerProfileActivity.this.originalProfileData = contentObject;

                            // 保存的变量
                            String avatarUrl;

                            // 头像
                            avatarUrl = contentObject.optString("HeadImage");
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                // 下载图片
                                ImageLoader.getInstance().displayImage(imageUrl+avatarUrl, avatarImageView);
                                mMapUrlFull.put(FLAG_AVATAR, (imageUrl+avatarUrl));
                                // Seeding imageMap means an unchanged avatar is sent back as is on
                                // save, and seeding mMapUrlFull enables the preview option.
                                imageMap.put(FLAG_AVATAR, avatarUrl);
                            }

                            // 姓名
                            nameEditText.setText(contentObject.optString("UserName"));
                            // 性别
                            sexTextView.setText(StringUtils.getStringSex(contentObject.optInt("Sex")));
                            String province = contentObject.optString("Province");
                            String city = contentObject.optString("City");
                            // The label and the tags are set only when both values are present.
                            // Otherwise the tags stay unset and save fails validation until the
                            // user picks a city.
                            if(!TextUtils.isEmpty(province)  && !TextUtils.isEmpty(city)){
                                StringBuilder builder = new StringBuilder();
                                builder.append(province).append("-").append(city);
                                cityTextView.setText(builder.toString());
                                cityTextView.setTag(R.id.tag_first, province);
                                cityTextView.setTag(R.id.tag_second, city);
                            }

                            // 常驻地址
                            addressEditText.setText(contentObject.optString("Address"));
                            // 身份证号
                            identifyEditText.setText(contentObject.optString("IDCard"));

                            // 紧急联系人
                            contactEditText.setText(contentObject.optString("EmergencyContact"));
                            // 紧急联系人关系
                            relationshipTextView.setText(contentObject.optString("Relationship"));
                            // 紧急联系电话
                            contact_phone.setText(contentObject.optString("EmergencyMobileNo"));
                            // 服务原因
                            reasonTextView.setText(contentObject.optString("Remarks"));

                            // 标记身份证照片是否已上传至服务器
                            Drawable nav_up = CommonUtils.getDrawable(EmployerProfileActivity.this, R.drawable.radio_agree);
                            // A Drawable needs bounds before setCompoundDrawables will draw it.
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());

                            String identifyPhoto = contentObject.optString("IDCardImg");
                            if(!TextUtils.isEmpty(identifyPhoto)) {
                                    // IDCardImg holds "front,back". Literal "null" text is
                                    // stripped first, and split drops trailing empty strings. So
                                    // "a.jpg,b.jpg" marks both sides, "a.jpg,null" becomes
                                    // ["a.jpg"] and marks only the front, and "null,b.jpg" becomes
                                    // ["", "b.jpg"] and marks only the back.
                                    String[] array = identifyPhoto.replaceAll("null","").split(",");
                                    if(array.length == 1 && !TextUtils.isEmpty(array[0])) {// 正面
                                        card_positive.setCompoundDrawables(nav_up, null, null, null);
                                        mMapUrlFull.put(FLAG_CARD_POSITIVE, (imageUrl + array[0]));
                                        imageMap.put(FLAG_CARD_POSITIVE, array[0]);
                                    }else if(array.length == 2 && !TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])){
                                        card_positive.setCompoundDrawables(nav_up, null, null, null);
                                        card_negative.setCompoundDrawables(nav_up, null, null, null);

                                        mMapUrlFull.put(FLAG_CARD_POSITIVE, (imageUrl + array[0]));
                                        mMapUrlFull.put(FLAG_CARD_NEGATIVE, (imageUrl + array[1]));

                                        imageMap.put(FLAG_CARD_POSITIVE, array[0]);
                                        imageMap.put(FLAG_CARD_NEGATIVE, array[1]);
                                    }else if(array.length == 2 && !TextUtils.isEmpty(array[0])){
                                        card_positive.setCompoundDrawables(nav_up, null, null, null);
                                        mMapUrlFull.put(FLAG_CARD_POSITIVE, (imageUrl + array[0]));
                                        imageMap.put(FLAG_CARD_POSITIVE, array[0]);
                                    }else if(array.length == 2 && !TextUtils.isEmpty(array[1])){
                                        card_negative.setCompoundDrawables(nav_up, null, null,null);
                                        mMapUrlFull.put(FLAG_CARD_NEGATIVE, (imageUrl + array[1]));
                                        imageMap.put(FLAG_CARD_NEGATIVE, array[1]);
                                    }
                            }
                        }
                    } else {
                        // Non-success status: the server message is shown and the form stays
                        // empty.
                        showSweetDialog(EmployerProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String err) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Builds the save body from the form values. Sex is sent as a string, and WorkflowName is
     * fixed to "PerfectA".
     */
    private JSONObject requestUpdateEmployerProfile(String mName, String avatar, int mSexTag, String province, String city,
                                                    String identify, String address,
                                                    String contact, String contact_relation, String contact_phone,
                                                    String identifyPositive, String identifyNegative, String remarks){
        JSONObject object = null;
        try {
            object = new JSONObject();

            object.put("UserName", mName);
            object.put("HeadImage", avatar);
            object.put("Sex", String.valueOf(mSexTag));
            object.put("Province", province);
            object.put("City", city);

            // IDCard is sent when there is no loaded profile, when the stored number is empty, or
            // when the user changed it. If it equals the stored number it is left out of the body
            // entirely.
            if(originalProfileData == null){
                object.put("IDCard", identify);
            }else{
                String originalIdentify = originalProfileData.optString("IDCard");
                if(TextUtils.isEmpty(originalIdentify)){
                    object.put("IDCard", identify);
                }else if(!TextUtils.equals(identify, originalIdentify)){
                    object.put("IDCard", identify);
                }
            }

            object.put("Address", address);

            object.put("EmergencyContact", contact);
            object.put("Relationship", contact_relation);
            object.put("EmergencyMobileNo", contact_phone);

            object.put("Remarks", remarks);
            // Joined as "front,back", the same layout the search response parses. Validation
            // guarantees both parts are non-empty here.
            object.put("IDCardImg", (identifyPositive + "," + identifyNegative));

            object.put("WorkflowName", "PerfectA");
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    private void updateImageUrlCache(String url){
        // Marks the label of the slot in CHECKBOX_FLAG as uploaded. The avatar slot has no label,
        // so it falls through the switch with no change.
        Drawable nav_up = CommonUtils.getDrawable(EmployerProfileActivity.this, R.drawable.radio_agree);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());

        switch (CHECKBOX_FLAG) {
            case FLAG_CARD_POSITIVE:
                card_positive.setCompoundDrawables(nav_up, null, null, null);
                break;
            case FLAG_CARD_NEGATIVE:
                card_negative.setCompoundDrawables(nav_up, null, null, null);
                break;
        }
    }

    /**
     * 上传（雇主）调查信息
     *
     * @param url 路径
     * @param content 内容
     */
    public void responseEmployerFromServer(String url, JSONObject content){
        // 访问网络
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(content));
        // Same endpoint as the search; the "UpEmployer" header action selects the save operation.
        hiaYiParams.setRequestHeader(this, "UpEmployer", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    // Status 1 gives the success dialog, whose confirm button closes the screen.
                    // Any other status gives the failure dialog, which only closes itself.
                    if (requestCode == 1) {
                        showProfileEditResultDialog(2, getResources().getString(R.string.save_success));
                    } else {
                        showProfileEditResultDialog(1, getResources().getString(R.string.save_failed));
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String err) {
                // Network or server error: a plain failure hint, with the form left as is so the
                // user can resend.
                showSweetDialog(EmployerProfileActivity.this, getString(R.string.save_failed));
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * isSuccess is 2 for a successful save, and only then does confirming close the activity. After
     * a failure the dialog just closes, so the user can retry.
     */
    private void showProfileEditResultDialog(final int isSuccess, String content){
        new SweetAlertDialog(EmployerProfileActivity.this)
                .setTitleText(getResources().getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(getString(R.string.button_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (isSuccess == 2) {
                            finish();
                        } else {
                            sweetAlertDialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Wraps one Base64 image and its numeric type as a string, in the shape the upload action
     * expects.
     */
    private JSONObject requestImageUrl(String imgData, int imgType){
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("ImgData", imgData);
            object.put("ImgType", String.valueOf(imgType));
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 上传图片
     *
     * @param url 路径
     * @param content 内容
     * @param flag 图片类别（头像、身份证正面、身份证反面）
     */
    private void responseUpdateImageView(String url, JSONObject content, final int flag){
        // 访问网络
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(content));
        // Same endpoint again; the "UpImages" header action selects the upload.
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        // On success Meg carries the stored image path instead of a message. With
                        // an ImgUrl prefix "P" and a Meg of "x.jpg", temp is "Px.jpg", imageMap
                        // gets "x.jpg" and mMapUrlFull gets "Px.jpg".
                        String temp = jsonObject.optString("ImgUrl") + msg;
                        updateImageUrlCache(temp);

                        // Uses the slot captured when the upload started, so the stored path goes
                        // to the right slot even if CHECKBOX_FLAG changed meanwhile.
                        imageMap.put(flag, msg);
                        mMapUrlFull.put(flag, temp);

                        showSweetDialog(EmployerProfileActivity.this, getString(R.string.hint_update_success));
                    } else {
                        // On failure Meg is the server's error text and both maps keep their
                        // previous entries for the slot.
                        showSweetDialog(EmployerProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String err) {
                showSweetDialog(EmployerProfileActivity.this, getString(R.string.save_failed));
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    private void preAsyncTaskAddressData(){
        // Runs the parse on AsyncTask's shared executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }
    /**
     * Parses the bundled city.json into provinces and publishes the list in one assignment to the
     * volatile field, so readers see either null or a complete list. The lock makes a UI-thread
     * call wait for a background parse in progress, and the UI call then parses again.
     */
    private synchronized void initAddressData(){
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog(final TextView addressTextView) {
        // If the background parse has not finished, the list is loaded synchronously on the UI
        // thread, so the picker never opens with no data.
        if(data == null || data.size()==0) {
            initAddressData();
        }

        AddressPicker picker = new AddressPicker(this, data);
        // Only province and city are chosen; the county column is hidden and the county value is
        // ignored.
        picker.setHideCounty(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                // When province and city are the same, as with a single-city province such as
                // "北京"/"北京", only the city is shown. For distinct names "A" and "B" the label
                // reads "A-B", and the tags hold both names either way.
                if(TextUtils.equals(province, city)){
                    addressTextView.setText(city);
                }else{
                    addressTextView.setText(appendSelectProvince(province,city));
                }

                addressTextView.setTag(R.id.tag_first, province);
                addressTextView.setTag(R.id.tag_second, city);
            }

            // The overload with an area code is not used by this screen and does nothing.
            @Override
            public void onAddressPicked(String province, String city, String county, String areaCode) {

            }
        });
        picker.show();
    }

    private String appendSelectProvince(String province,String city){
        StringBuilder builder = new StringBuilder();
        builder.append(province).append("-").append(city);
        return builder.toString();
    }

    public void onSexPicker(final TextView textView) {
        SexPicker picker =  new SexPicker(this);
        // Restricts the choices to male and female so the label always maps to one of the two sex
        // flags.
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
     * Generic single-choice picker: the chosen text is written straight into the given view, and
     * that text is what save validates and sends.
     */
    private void stringChooseDialog(final TextView textView, String[] array){
        OptionPicker picker = new OptionPicker(this, array);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
            }
        });
        picker.show();
    }

    /**
     * Each request passes its own anonymous callback, so these class-level callbacks are empty and
     * receive nothing from this screen.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse result, String err) {

    }

    @Override
    public void onFinished() {

    }
}
