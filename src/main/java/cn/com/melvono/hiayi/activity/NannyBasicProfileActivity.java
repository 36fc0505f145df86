/*
 * Collects a nanny's basic profile (avatar, name, sex and ID-card number) and submits it. A picked
 * or taken photo arrives through the shared image picker's callbacks, which show the image and
 * post it as Base64 under the "UpImages" header; a reply with Status 1 fills avatarUrl and
 * mAvatarUrlFull. The submit button validates the fields, writes them to the local profile
 * database through a lazily created helper, then posts them under "UpAuntie". onSuccess moves on
 * to TrainingActivity when the server answers Status 1, so the avatar upload has to finish before
 * the profile can pass validation.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import cn.com.melvono.hiayi.utils.Validator;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.AndroidImagePicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.hiayi.dialog.wheelpicker.picker.SexPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class NannyBasicProfileActivity extends BaseActivity implements View.OnClickListener
        , AndroidImagePicker.OnPictureTakeCompleteListener
        ,AndroidImagePicker.OnImageCropCompleteListener{

    private ImageView avatarImageView;
    private EditText nameEditText;
    private TextView sexTextView;
    private EditText identifyEditText;
    /**
     * Request code given to the photo selector for both the first pick and a later re-pick.
     */
    private final int REQUEST_AVATAR = 1;
    /**
     * avatarUrl is the path the server returns in "Meg" after an upload, and it is what the
     * profile request sends; mAvatarUrlFull prefixes that path with "ImgUrl" and drives preview
     * and the choose dialog. Both stay null until an upload succeeds.
     */
    private String avatarUrl,mAvatarUrlFull;
    /**
     * Created on first use by createDataBaseIfNull, not in onCreate.
     */
    private ProfileDBHelper dbHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_profile);
        initView();

        // Registered on the shared picker instance; onDestroy removes both listeners, otherwise
        // the singleton would keep calling back into a finished activity.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);


        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed; the ID number is validated and sent exactly as typed.
                String name = String.valueOf(nameEditText.getText()).trim();
                String sexStr = String.valueOf(sexTextView.getText());
                String identify = String.valueOf(identifyEditText.getText());

                // checkInputContent shows its own prompt on failure, so nothing else happens here
                // when it returns false.
                if (checkInputContent(name, sexStr, identify)) {

                    // The dialog stays up until onFinished dismisses it after the server call.
                    showLoadingDialog(getResources().getString(R.string.hint_commit));

                    // 提交基本资料

                    int sex = StringUtils.getSexFlag(sexStr);
                    // Birthday is derived from the ID number; the request below gets it divided by
                    // 1000, while the local record keeps the undivided value.
                    long birthday = CommonUtils.birthdayTimeMillions(identify);

                    // save user info to local database.
                    UserInfo userInfo = getUserInfo();
                    // mAvatarUrlFull is the full address of a successful upload, as the other
                    // screens store it; checkInputContent blocks submission while the upload's
                    // path is empty, so an avatar upload must succeed first.
                    userInfo.setAvatar(mAvatarUrlFull);
                    userInfo.setName(name);
                    userInfo.setSex(sex);
                    userInfo.setBirthday(birthday);
                    userInfo.setIdentity(identify);
                    // User type 0 matches the type index passed to ProfileDBHelper and
                    // getLoginInfo.
                    userInfo.setUserType(0);
                    // The local save happens before the request and is not undone if the server
                    // rejects the profile.
                    saveUserDataInCase(userInfo);
                    responseDataFromServer("https://www.app-backend.example:8707/HYInterface/hy/Auntie", requestBasicProfile(name, sex, birthday / 1000, identify));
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
        // Mirrors the two registrations made in onCreate.
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }
    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_basic_profile);
    }
    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_basic_profile));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        sexTextView = (TextView) findViewById(R.id.sexTextView);
        sexTextView.setOnClickListener(this);
        identifyEditText = (EditText) findViewById(R.id.identifyEditText);
        findViewById(R.id.avatarLayout).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Hides the keyboard before any picker dialog opens over it.
        CommonUtils.hideSoftInputShow(this);
        switch (v.getId()) {
            case R.id.sexTextView:
                sexChooseDialog(sexTextView);
                break;
            // Tapping the image itself and tapping its surrounding layout lead to the same choice.
            case R.id.avatarImageView:
                showSelectPictureDialog();
                break;
            case R.id.avatarLayout:
                showSelectPictureDialog();
                break;
            default:
                break;
        }
    }
    private UserInfo getUserInfo() {
        createDataBaseIfNull();
        // Reads the stored record for user type 0; the submit handler edits that record and writes
        // it back.
        return dbHelper.getLoginInfo(0);
    }
    private void saveUserDataInCase(UserInfo userInfo) {
        createDataBaseIfNull();
        dbHelper.updateUserInfo(userInfo);
    }
    /**
     * Creates the helper lazily so reads and writes share one instance.
     */
    private void createDataBaseIfNull() {
        if (dbHelper == null) {
            dbHelper = new ProfileDBHelper(this, 0);
        }
    }
    /**
     * Once an avatar has uploaded, the user may preview or replace it; before that, the photo
     * selector opens directly.
     */
    private void showSelectPictureDialog() {
        if (!TextUtils.isEmpty(mAvatarUrlFull)) {
            showChooseDialog();
        }else {
            CommonUtils.selectorPhoto(this, REQUEST_AVATAR, true);
        }
    }
    private void showChooseDialog() {
        final String[] selectPhoto = getResources().getStringArray(R.array.select_photo);

        OptionPicker picker = new OptionPicker(this, selectPhoto);
        picker.setHalfScreen(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // Only the first entry of the select_photo array opens the preview; any other
                // entry reopens the selector.
                if(TextUtils.equals(option,selectPhoto[0])){
                    previewImagePhoto();
                }else{
                    CommonUtils.selectorPhoto(NannyBasicProfileActivity.this, REQUEST_AVATAR, true);
                }
            }
        });
        picker.show();

    }
    private void previewImagePhoto(){
        ArrayList<String> imageList = new ArrayList<>();
        // The preview shows the full uploaded address, not the local image.
        imageList.add(mAvatarUrlFull);
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", imageList);
        startActivity(intent);
    }
    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {

        avatarImageView.setImageBitmap(bmp); //显示图片

        showLoadingDialog(getResources().getString(R.string.hint_commit));

        responseUpdateImageView("https://www.app-backend.example:8707/HYInterface/hy/Auntie",requestImageUrl(Base64Decoder.bitmapToBase64(bmp,Constants.IMAGE_UPDATE_PERCENT),1));
    }
    @Override
    public void onPictureTakeComplete(String picturePath) {
        // Camera result: an empty path is ignored; otherwise the file is displayed through a file
        // URI and uploaded with ImgType 0.
        if(!TextUtils.isEmpty(picturePath)){
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            ImageLoader.getInstance().displayImage("file://" + picturePath,avatarImageView);
            responseUpdateImageView("https://www.app-backend.example:8707/HYInterface/hy/Auntie",requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(picturePath),Constants.IMAGE_UPDATE_PERCENT),0));
        }
    }
    /**
     * Builds the upload body; the type is sent as a string, so 1 becomes "1". If a put fails, the
     * partly filled object is still returned.
     */
    private JSONObject requestImageUrl(String avatar,int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("ImgData", avatar);
            contentObject.put("ImgType",String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }
    /**
     * Uses its own callback rather than this activity's, so an upload reply never triggers the
     * move to TrainingActivity.
     */
    private void responseUpdateImageView(String url,JSONObject body){
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this,"UpImages", MyApplication.getInstance().getNannyAccount(),1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if(result != null && result.getContent() != null){
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    // Status 1 means the upload worked and "Meg" holds the stored path; otherwise
                    // "Meg" is error text for the user. For example, ImgUrl "P/" and Meg "a.jpg"
                    // give avatarUrl "a.jpg" and mAvatarUrlFull "P/a.jpg".
                    if(requestCode == 1){
                        avatarUrl = msg;
                        mAvatarUrlFull = jsonObject.optString("ImgUrl") + avatarUrl;
                        showSweetDialog(NannyBasicProfileActivity.this, getResources().getString(R.string.hint_update_avatar));
                    }else {
                        showSweetDialog(NannyBasicProfileActivity.this,msg);
                    }
                }
            }
            @Override
            public void onError(HiaYiResponse response, String message) {
                showSweetDialog(NannyBasicProfileActivity.this, message);
            }
            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }
    /**
     * Checks in order and reports only the first failure: avatar, name, sex, empty ID, then
     * malformed ID; the last two share one hint.
     */
    private boolean checkInputContent(String name, String sex, String identify) {
        boolean isSatisfied = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(avatarUrl)) {
            showSweetDialog(this, resources.getString(R.string.hint_avatar_photo));
        } else if (TextUtils.isEmpty(name)) {
            showSweetDialog(this, resources.getString(R.string.hint_input_real_name));
        } else if (TextUtils.isEmpty(sex)) {
            showSweetDialog(this, resources.getString(R.string.hint_choose_sex));
        }else if(TextUtils.isEmpty(identify)){
            showSweetDialog(this,resources.getString(R.string.hint_input_identify));
        }else if(!Validator.isIDCard(identify)){
            showSweetDialog(this,resources.getString(R.string.hint_input_identify));
        }else {
            isSatisfied = true;
        }
        return isSatisfied;
    }
    /**
     * Restricted to male and female; the picked label goes into the text view and is turned into a
     * flag by StringUtils.getSexFlag on submit.
     */
    private void sexChooseDialog(final TextView sexText) {
        SexPicker picker = new SexPicker(this);
        picker.onlyMaleAndFemale();
        picker.setHalfScreen(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                sexText.setText(option);
            }
        });
        picker.show();
    }
    /**
     * Sends the server-side avatar path rather than the full address; every value goes out as a
     * string, and birthday arrives here already divided by 1000.
     */
    private JSONObject requestBasicProfile(String username, int sex, long birthday, String identify) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("HeadImage", avatarUrl);
            contentObject.put("UserName", username);
            contentObject.put("Sex", String.valueOf(sex));
            contentObject.put("Height", "164");
            contentObject.put("Weight", "52");
            contentObject.put("Birthday", String.valueOf(birthday));
            contentObject.put("IDCard", identify);
            contentObject.put("WorkflowName","BasicInformation");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }
    /**
     * Passes the activity itself as callback, so the reply reaches onSuccess, onError and
     * onFinished below.
     */
    public void responseDataFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpAuntie",MyApplication.getInstance().getNannyAccount(),0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // Status 1 opens TrainingActivity and finishes this screen so that back does not
            // return here; any other status shows "Meg".
            if(requestCode == 1){
                Intent intent;
                intent = new Intent(this,TrainingActivity.class);
                startActivity(intent);
                finish();
            }else {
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Closes the screen; it takes a View so it matches the click-handler signature.
     */
    public void backActivity(View view){
        finish();
    }
}
