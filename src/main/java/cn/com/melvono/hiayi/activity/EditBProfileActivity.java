/*
 * Shows and edits a caregiver's qualification profile: star level, years of experience,
 * certificate photos in five categories, and a list of family emergency contacts. onCreate posts
 * the phone number to the profile endpoint, and onSuccess fills the views, the per-category image
 * map and the family list from the reply. Picking or taking a photo uploads it as Base64, and the
 * name the server returns is appended to that category's comma-joined entry in imageMap. The edit
 * button first unlocks the child views; a second press confirms, validates the contacts and posts
 * stars, experience, image names and new contacts. The modified flag decides whether leaving the
 * screen asks to save first.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.RelationshipAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.Base64Decoder;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.Constants;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Relationship;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ChildClickableLinearLayout;
import cn.com.melvono.hiayi.widget.ExpandListView;

import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the picker rows and photo views, and as the camera-result
 * listener of the shared image picker. The onSuccess, onError and onFinished overrides handle only
 * the initial profile load, because that request passes this activity as its callback.
 */
public class EditBProfileActivity extends BaseActivity implements AndroidImagePicker.OnPictureTakeCompleteListener, View.OnClickListener {

    private LinearLayout starLinearLayout, experienceLinearLayout;
    /**
     * Content views for each row. The star and experience views hold the chosen label, and
     * experienceTextView's tag holds the number parsed from that label, which is the value
     * actually saved.
     */
    private TextView editTextView,
            starTextView, experienceTextView,
            skillTextView,
            scoreTextView, educationTextView;
    /**
     * Show how many images are stored for the star and experience rows. The skill, score and
     * education rows use their content TextView for that count instead.
     */
    private TextView starPhotoNum, experiencePhotoNum;
    private ImageView starPhoto, experiencePhoto, skillPhoto, scorePhoto, educationPhoto;
    private ImageView starArrow, experienceArrow;
    /**
     * Backing list of the adapter. Entries with an empty user id are treated as new, and only
     * those are sent on save.
     */
    private List<Relationship> familyList; // 家庭关系
    private RelationshipAdapter familyListAdapter;
    private ExpandListView familyListView; // 家庭联系人列表
    // 满足最少提交资料需要填写的紧急联系人人数
    private final int familyNumber = 2;

    /**
     * Star level computed in saveEditProfile. It is copied into the cached user info only after
     * the server accepts the save.
     */
    private int mStar;
    /**
     * Serve both as keys into imageMap and as request codes passed to the photo selector, so
     * onActivityResult can tell which category a picked image belongs to.
     */
    private final int REQUEST_STAR = 0, REQUEST_EXPERIENCE = 1, REQUEST_SKILL = 2,
            REQUEST_SCORE = 3, REQUEST_EDUCATION = 4;

    private ChildClickableLinearLayout clickableLinearLayout; // 子编辑可编辑状态控件

    /**
     * Set to true by any picker change or successful upload. Back navigation reads it to decide
     * between leaving directly and showing the save prompt.
     */
    private boolean modified = false; // 资料修改状态
    /**
     * False means the right title button reads Edit; true means it reads Save, and the next press
     * opens the save confirmation.
     */
    private boolean editState = false; // 按钮编辑状态
    /**
     * Category of the last tapped photo. It is needed because onPictureTakeComplete receives only
     * a path and no request code.
     */
    private int REQUEST_CODE = 0; // 当前选择图片的类型

    /**
     * First element of the server's Experience array. judgePictureChoose falls back to its image
     * fields when imageMap has nothing for a category.
     */
    private JSONObject experienceObject;
    /**
     * Base prefix from the profile reply. previewImagePhoto prepends it to every stored image
     * name.
     */
    private String imageUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_b_profile);
        initView(); // 初始化控件
        familyList = new ArrayList<>(); // 初始化家庭数据
        // The adapter wraps familyList itself, so rows added to or set in the list appear after
        // notifyDataSetChanged.
        familyListAdapter = new RelationshipAdapter(EditBProfileActivity.this, 0, familyList);
        familyListView.setAdapter(familyListAdapter); // 家庭列表视图
        EventBus.getDefault().register(this);
        // Registered on the shared picker instance and removed again in onDestroy.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(EditBProfileActivity.this); // 选则图片设置监听

        // The request is asynchronous. The views are filled later in onSuccess, and filling them
        // does not set modified.
        JSONObject requestObject = requestEducationProfile(MyApplication.getInstance().getPhone());
        responseEducationProfile(requestObject);

        // 点击列表事件
        familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only view type 0 is handled; taps on other row types do nothing here.
                int type = familyListAdapter.getItemViewType(position);
                switch (type) {
                    case 0:
                        // A row is added only while the adapter holds fewer than four items, and
                        // only if every item except the last has both a name and a phone.
                        if (familyListAdapter.getCount() < 4) {
                            if (checkFamilyInputContent()) { // 家庭联系人信息填写
                                Relationship item = new Relationship();
                                // The id is the adapter count minus one, read before the new item
                                // is added.
                                item.setId(familyListAdapter.getCount() - 1);
                                familyList.add(item);
                                familyListAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        });
        // Clears the flag at the end of setup so that nothing done during creation counts as an
        // unsaved edit.
        changeModifiedState(false); // 初始化数据可修改设置为false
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
        // Undoes both registrations from onCreate, so neither the event bus nor the shared picker
        // keeps delivering to this instance.
        EventBus.getDefault().unregister(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    @Override
    public String analyticsName() {
        return this.getString(R.string.nav_title_nanny_education_profile);
    }

    @Override
    public void initView() {
        Resources resources = getResources();
        clickableLinearLayout = (ChildClickableLinearLayout) findViewById(R.id.clickableLinearLayout);
        // Children ignore clicks until the edit button is pressed. Photo and picker taps only work
        // after that.
        clickableLinearLayout.setChildClickable(false); // 默认不可编辑

        TextView textView = (TextView) findViewById(R.id.titleTextView);
        textView.setText(resources.getString(R.string.nav_title_nanny_education_profile));
        // The same view acts as both the Edit and the Save button; onClick reads editState to tell
        // which.
        editTextView = (TextView) findViewById(R.id.rightTextView);
        editTextView.setText(resources.getString(R.string.edit));
        editTextView.setOnClickListener(this);
        editTextView.setVisibility(View.VISIBLE);
        // 显示返回按钮
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        // 星级
        TextView starTextView = (TextView) findViewById(R.id.starLayout).findViewById(R.id.titleTextView);
        starTextView.setText(resources.getString(R.string.nanny_star));
        starPhotoNum = (TextView) findViewById(R.id.starLayout).findViewById(R.id.contentTextView);
        // The local starTextView is the row title. The field of the same name keeps the content
        // view that shows the chosen level.
        this.starTextView = (TextView) findViewById(R.id.starLayout).findViewById(R.id.contentTextView1);
        starPhoto = (ImageView) findViewById(R.id.starLayout).findViewById(R.id.photoImageView);
        starPhoto.setOnClickListener(this);
        starArrow = (ImageView) findViewById(R.id.starLayout).findViewById(R.id.arrowDownTextView);
        starArrow.setVisibility(View.VISIBLE);
        starLinearLayout = (LinearLayout) findViewById(R.id.starLayout).findViewById(R.id.linearLayout);
        starLinearLayout.setOnClickListener(this);
        // 从业履历
        TextView nannyGradeTextView = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.titleTextView);
        nannyGradeTextView.setText(resources.getString(R.string.nanny_grade));
        // The gradeLayout row holds the experience years. Its contentTextView1 shows the label and
        // its contentTextView shows the photo count.
        experienceTextView = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.contentTextView1);
        experiencePhotoNum = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.contentTextView);
        experiencePhoto = (ImageView) findViewById(R.id.gradeLayout).findViewById(R.id.photoImageView);
        experiencePhoto.setOnClickListener(this);
        experienceArrow = (ImageView) findViewById(R.id.gradeLayout).findViewById(R.id.arrowDownTextView);
        experienceArrow.setVisibility(View.VISIBLE);
        experienceLinearLayout = (LinearLayout) findViewById(R.id.gradeLayout).findViewById(R.id.linearLayout);
        experienceLinearLayout.setOnClickListener(this);
        // 特长技能
        TextView skillTextView = (TextView) findViewById(R.id.majorLayout).findViewById(R.id.titleTextView);
        skillTextView.setText(resources.getString(R.string.nanny_major));
        // For the skill, score and education rows, contentTextView shows the image count set by
        // setImageMap.
        this.skillTextView = (TextView) findViewById(R.id.majorLayout).findViewById(R.id.contentTextView);
        skillPhoto = (ImageView) findViewById(R.id.majorLayout).findViewById(R.id.photoImageView);
        skillPhoto.setOnClickListener(this);
        // 评分证书
        TextView scoreTrainTextView = (TextView) findViewById(R.id.scoreLayout).findViewById(R.id.titleTextView);
        scoreTrainTextView.setText(resources.getString(R.string.nanny_score));
        scoreTextView = (TextView) findViewById(R.id.scoreLayout).findViewById(R.id.contentTextView);
        scorePhoto = (ImageView) findViewById(R.id.scoreLayout).findViewById(R.id.photoImageView);
        scorePhoto.setOnClickListener(this);
        // 学历
        TextView educationTextView = (TextView) findViewById(R.id.educationLayout).findViewById(R.id.titleTextView);
        educationTextView.setText(resources.getString(R.string.nanny_education));
        this.educationTextView = (TextView) findViewById(R.id.educationLayout).findViewById(R.id.contentTextView);
        educationPhoto = (ImageView) findViewById(R.id.educationLayout).findViewById(R.id.photoImageView);
        educationPhoto.setOnClickListener(this);
        // 初始化家庭关系列表
        familyListView = (ExpandListView) findViewById(R.id.familyListView);
        // 最终陪护协议和提交按钮隐藏
        findViewById(R.id.commitTextView).setVisibility(View.GONE);
        findViewById(R.id.agreementLinearLayout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each photo tap records its category in REQUEST_CODE before opening the chooser, because
        // the camera callback depends on that field.
        if (v == starLinearLayout) {
            startPickerDialog(starTextView);
        } else if (v == starPhoto) {
            REQUEST_CODE = REQUEST_STAR;
            // The key string names the matching image field in the server's Experience object.
            judgePictureChoose(REQUEST_STAR, "StarsImage");
        } else if (v == experienceLinearLayout) {
            numberPickerDialog(experienceTextView);
        } else if (v == experiencePhoto) {
            REQUEST_CODE = REQUEST_EXPERIENCE;
            judgePictureChoose(REQUEST_EXPERIENCE, "ProfessionalsImage");
        } else if (v == skillPhoto) {
            REQUEST_CODE = REQUEST_SKILL;
            judgePictureChoose(REQUEST_SKILL, "TrainStarsImage");
        } else if (v == scorePhoto) {
            REQUEST_CODE = REQUEST_SCORE;
            judgePictureChoose(REQUEST_SCORE, "CreditImage");
        } else if (v == educationPhoto) {
            REQUEST_CODE = REQUEST_EDUCATION;
            judgePictureChoose(REQUEST_EDUCATION, "AcademicCertificateImage");
        } else if (v == editTextView) {
            if (editState) { // 编辑状态
                showEditProfileDialog(); // 保存资料修改
            } else {
                // The first press only unlocks editing. Nothing is sent until a second press is
                // confirmed in the dialog.
                editState = true;
                editTextView.setText(getString(R.string.save));
                clickableLinearLayout.setChildClickable(true); // 设置可编辑状态
            }
        }
    }

    /**
     * The first entry means preview. showChooseDialog compares the picked option against it, so
     * any other option opens the selector.
     */
    private String[] selectPhotoDialog = {"预览", "选择图片"};
    /**
     * Maps a REQUEST_ code to a comma-separated list of image names, such as "a.jpg,b.jpg".
     * setImageMap builds it, and it is read on save and on preview.
     */
    private Map<Integer, String> imageMap = new HashMap<>(); // 图片地址存放

    /**
     * If this category already has stored images, offers preview or re-pick. Otherwise it checks
     * the server's experience field under key, and if that is also empty it opens the selector
     * directly with cropping off.
     */
    private void judgePictureChoose(int request, String key) {
        String url = imageMap.get(request);
        if (!TextUtils.isEmpty(url)) {
            showChooseDialog(request, url, false);
        } else {
            if (experienceObject != null
                    && !TextUtils.isEmpty(experienceObject.optString(key))) {
                String urlMap = experienceObject.optString(key);
                showChooseDialog(request, urlMap, false);
            } else {
                CommonUtils.selectorPhoto(this, request, false);
            }
        }
    }

    private void showChooseDialog(final int request, final String url, final boolean isCrop) {
        OptionPicker optionPicker = new OptionPicker(this, selectPhotoDialog);
        optionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // Any option other than the first opens the selector with the same request code,
                // so the new image is appended to the existing ones in that category.
                if (TextUtils.equals(option, selectPhotoDialog[0])) {
                    previewImagePhoto(url);
                } else {
                    CommonUtils.selectorPhoto(EditBProfileActivity.this, request, isCrop);
                }
            }
        });
        optionPicker.show();
    }

    // 合并选择照片结果显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<ImageItem> itemList = AndroidImagePicker.getInstance().getSelectedImages();
            // A null or empty selection ends here before any loading dialog is shown.
            if (itemList == null || itemList.size() <= 0) {
                return;
            }

            ImageItem item = itemList.get(0);
            // The loading dialog stays up until the upload callback's onFinished dismisses it.
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bitmap = CommonUtils.convertUrlToBitmap(item.path);
            // ImgType is always sent as "0". The category is not part of the body; it is applied
            // locally once the reply arrives.
            JSONObject imgData = requestImageUrl(Base64Decoder.bitmapToBase64(bitmap, Constants.IMAGE_UPDATE_PERCENT), 0);
            responseUpdateImageView(imgData, requestCode);
        }
    }

    @Override
    public void onPictureTakeComplete(String imgPath) { // 拍照上传图片
        // An empty path uploads nothing. Otherwise the category comes from REQUEST_CODE, which was
        // set by the last photo tap.
        if (!TextUtils.isEmpty(imgPath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            Bitmap bitmap = CommonUtils.convertUrlToBitmap(imgPath);
            JSONObject imgData = requestImageUrl(Base64Decoder.bitmapToBase64(bitmap, Constants.IMAGE_UPDATE_PERCENT), 0);
            responseUpdateImageView(imgData, REQUEST_CODE);
        }
    }

    // 检查输入家庭关系人资料是否完整
    private boolean checkFamilyInputContent() {
        // 必须填写家庭联系人成员信息才能填写并完善B端资料
        Resources resources = getResources();
        boolean status = false;
        // Checks every adapter item except the last. A missing name is reported before a missing
        // phone, and the relation is not checked here, unlike in checkInputCorrect.
        int cursor = familyListAdapter.getCount() - 1;
        for (int i = 0; i < cursor; i++) {
            Relationship item = familyListAdapter.getItem(i);
            if (TextUtils.isEmpty(item.getName())) {
                showSweetDialog(this, resources.getString(R.string.hint_write_family_name));
                return status;
            } else if (TextUtils.isEmpty(item.getPhone())) {
                showSweetDialog(this, resources.getString(R.string.hint_write_family_phone));
                return status;
            }
        } // 检测通过后结束
        status = true;
        return status;
    }

    // 检查资料是否填写完整
    private boolean checkInputCorrect() {
        boolean state = false;
        Resources resources = getResources();
        // Requires at least two contacts but checks only the first two, in the order name,
        // relation, phone. For example, three entries whose third is blank still pass.
        if (familyList != null && familyList.size() >= familyNumber) {
            for (int i = 0; i < familyNumber; i++) {
                Relationship relationship = familyList.get(i);
                if (TextUtils.isEmpty(relationship.getName())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_name));
                    return state;
                } else if (TextUtils.isEmpty(relationship.getRelation())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_relation));
                    return state;
                } else if (TextUtils.isEmpty(relationship.getPhone())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_phone));
                    return state;
                }
            } // 检测通过后结束
            state = true;
        } else {
            // Fewer than two contacts, or a null list, shows the general profile hint and fails.
            showSweetDialog(this, resources.getString(R.string.hint_write_family_profile));
            return state;
        }
        return state;
    }

    // 选择家庭关系事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectFamilyRelation(Result result) {
        // Events with code 1 open the relation picker for the row carried in the Result. Other
        // codes and null events are ignored.
        if (result != null) {
            if (result.getCode() == 1) { // 选择家庭关系对话框
                CommonUtils.hideSoftInputShow(this);
                onOptionPicker(getResources().getStringArray(R.array.relationship), result);
            }
        }
    }

    /**
     * Builds the body {"MobileNo": phone} for the profile load.
     */
    private JSONObject requestEducationProfile(String phone) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private void responseEducationProfile(JSONObject object) {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        params.setBodyContent(String.valueOf(object));
        // UserDateDetail is the action name. Because the callback is this activity, the reply
        // reaches the onSuccess override below.
        params.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject object = result.getContent();
            int isSuccess = object.optInt("Status");
            String message = object.optString("Meg");
            if (isSuccess == 1) {
                imageUrl = object.optString("ImgUrl");
                JSONArray array = object.optJSONArray("Content");
                // Only the first element of the Content array is read.
                JSONObject profileObject = array.optJSONObject(0);
                if (profileObject != null) {
                    JSONArray experienceArray = profileObject.optJSONArray("Experience");
                    // If Experience is missing or empty, the star, experience and image rows keep
                    // the text they had initially.
                    experienceObject = experienceArray != null ? experienceArray.optJSONObject(0) : null;
                    if (experienceObject != null) {
                        // 星级
                        String level = setNannySelectLevel(experienceObject.optInt("Stars"));
                        // A level outside the label array yields null, which leaves the star row
                        // unchanged.
                        if (!TextUtils.isEmpty(level)) {
                            starTextView.setText(level);
                        }
                        String starsImage = experienceObject.optString("StarsImage");
                        // Each image string from the server is stored under its category, and the
                        // row's count label is refreshed even when the string is empty.
                        setImageMap(REQUEST_STAR, starsImage);
                        // 从业履历
                        String experienceYear = setNannyExperience(experienceObject.optInt("Professionals"));
                        if (!TextUtils.isEmpty(experienceYear)) {
                            experienceTextView.setText(experienceYear);
                            // The tag holds the number parsed from the label, and saveEditProfile
                            // sends it as Professionals.
                            experienceTextView.setTag(StringUtils.getNumberFromString(experienceYear));
                        }
                        String professionalsImage = experienceObject.optString("ProfessionalsImage");
                        setImageMap(REQUEST_EXPERIENCE, professionalsImage);
                        String trainStarsImage = experienceObject.optString("TrainStarsImage");
                        setImageMap(REQUEST_SKILL, trainStarsImage);
                        String creditImage = experienceObject.optString("CreditImage");
                        setImageMap(REQUEST_SCORE, creditImage);
                        String academicCertificateImage = experienceObject.optString("AcademicCertificateImage");
                        setImageMap(REQUEST_EDUCATION, academicCertificateImage);
                    }
                    JSONArray array1 = profileObject.optJSONArray("FamilyMembers");
                    if (array1 != null && array1.length() > 0) {
                        int size = array1.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object1 = array1.optJSONObject(i);
                            Relationship relationship = new Relationship();
                            relationship.setId(object1.optInt("PID"));
                            relationship.setRelation(object1.optString("Relationship"));
                            relationship.setName(object1.optString("FullName"));
                            relationship.setPhone(object1.optString("MobileNo"));
                            // A non-empty UserID marks a contact that is already stored, and
                            // requestBProfile leaves such contacts out of the save.
                            relationship.setUserId(object1.optString("UserID"));
                            familyList.add(relationship);
                        }
                    } else {
                        // With no stored contacts, two blank rows are seeded so the minimum number
                        // required can be filled in.
                        initFamilyListData(); // 初始化家庭关系成员
                    }
                    // Rows are appended to familyList, so if the reply arrives more than once the
                    // contacts would appear twice.
                    familyListAdapter.notifyDataSetChanged();
                }
            } else {
                showSweetDialog(this, message);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse result, String ex) {

    }

    @Override
    public void onFinished() {
        // Dismisses the loading dialog whether the profile load succeeded or not.
        dismissDialog();
    }

    /**
     * Maps a 1-based level to its label, so level 3 returns array[2]. A value of 0, a negative
     * value or one above the array length returns null.
     */
    private String setNannySelectLevel(int level) {
        String result = null;
        String[] array = getResources().getStringArray(R.array.nanny_star);
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if ((i + 1) == level) {
                result = array[i];
                break;
            }
        }
        return result;
    }

    /**
     * Same 1-based lookup for experience: value 1 returns the first label, and an out-of-range
     * value returns null.
     */
    private String setNannyExperience(int value) {
        String result = null;
        String[] array = getResources().getStringArray(R.array.nanny_experience);
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if ((i + 1) == value) {
                result = array[i];
                break;
            }
        }
        return result;
    }

    /**
     * Builds the upload body with the Base64 image data and the type converted to a string.
     */
    private JSONObject requestImageUrl(String url, int type) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("ImgData", url);
            object.put("ImgType", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Posts an upload with action UpImages. On Status 1 the Meg value is taken as the stored image
     * name and appended under type. For example, if REQUEST_STAR holds "a.jpg" and the upload
     * returns "b.jpg", the entry becomes "a.jpg,b.jpg" and the label shows 2.
     */
    private void responseUpdateImageView(JSONObject object, final int type) {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject object = result.getContent();
                    int isSuccess = object.optInt("Status");
                    String message = object.optString("Meg");
                    if (isSuccess == 1) {
                        showSweetDialog(EditBProfileActivity.this, getResources().getString(R.string.hint_update_success));
                        // A successful upload marks the profile as modified, so leaving the screen
                        // will prompt to save.
                        changeModifiedState(true);
                        setImageMap(type, message);
                    } else {
                        showSweetDialog(EditBProfileActivity.this, message);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String ex) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Appends url to the existing entry with a comma, then recounts by splitting on commas. An
     * empty url adds nothing but still refreshes the label, which shows the plain hint when the
     * count is 0.
     */
    private void setImageMap(int type, String url) {
        // 设置显示图片个数
        String myUrl = imageMap.get(type);
        if (!TextUtils.isEmpty(url)) { // 传入地址不为空
            if (TextUtils.isEmpty(myUrl)) {
                imageMap.put(type, url);
            } else {
                StringBuilder builder = new StringBuilder(myUrl);
                builder.append(",");
                builder.append(url);
                imageMap.put(type, builder.toString());
            }
        }
        myUrl = imageMap.get(type);
        int length = 0;
        if (!TextUtils.isEmpty(myUrl)) {
            String[] array = myUrl.split(",");
            length = array.length;
        }

        // type selects which label to update. Codes outside REQUEST_STAR to REQUEST_EDUCATION
        // update nothing.
        switch (type) {
            case REQUEST_STAR:
                if (length > 0) {
                    starPhotoNum.setText(String.format(getString(R.string.hint_nanny_star1), length));
                } else {
                    starPhotoNum.setText(R.string.hint_nanny_star);
                }
                break;
            case REQUEST_EXPERIENCE:
                if (length > 0) {
                    experiencePhotoNum.setText(String.format(getString(R.string.hint_nanny_grade1), length));
                } else {
                    experiencePhotoNum.setText(R.string.hint_nanny_grade);
                }
                break;
            case REQUEST_SKILL:
                if (length > 0) {
                    skillTextView.setText(String.format(getString(R.string.hint_nanny_major1), length));
                } else {
                    skillTextView.setText(R.string.hint_nanny_major);
                }
                break;
            case REQUEST_SCORE:
                if (length > 0) {
                    scoreTextView.setText(String.format(getString(R.string.hint_nanny_score1), length));
                } else {
                    scoreTextView.setText(R.string.hint_nanny_score);
                }
                break;
            case REQUEST_EDUCATION:
                if (length > 0) {
                    educationTextView.setText(String.format(getString(R.string.hint_nanny_education1), length));
                } else {
                    educationTextView.setText(R.string.hint_nanny_education);
                }
                break;
        }

    }

    // 初始化家庭关系成员
    private void initFamilyListData() {
        // The blank rows get ids 0 and 1, matching their positions in the list.
        for (int i = 0; i < familyNumber; i++) {
            Relationship relationship = new Relationship();
            relationship.setId(i);
            familyList.add(relationship);
        }
    }

    /**
     * Builds the save body: new contacts under FamilyMembers, the seven experience fields under
     * Experience, and the fixed WorkflowName PerfectB.
     */
    private JSONObject requestBProfile(String stars, String starsImage, String creditImage,
                                       String professional, String professionalImage,
                                       String trainStarsImage, String academicCertificateImage) {
        JSONObject contentObject = null;
        try {
            // 只提交新增的家庭成员
            JSONArray array1 = new JSONArray();
            for (int i = 0; i < familyList.size(); i++) {
                Relationship relationship = familyList.get(i);
                // Contacts loaded from the server carry a UserID, so they are skipped. Only rows
                // added on this screen are sent.
                if (TextUtils.isEmpty(relationship.getUserId())) {
                    JSONObject object = createJSONObject(relationship.getName(), relationship.getRelation(), relationship.getPhone());
                    array1.put(object);
                }
            }
            JSONObject object = new JSONObject();
            // putOpt leaves out null values, so a category with no images is sent without its key.
            object.putOpt("Stars", stars);
            object.putOpt("StarsImage", starsImage);
            object.putOpt("CreditImage", creditImage);
            // professional comes from String.valueOf applied to a tag. An unset tag becomes the
            // text "null", and that case is sent as an empty string instead.
            object.putOpt("Professionals", "null".equals(professional) ? "" : professional);
            object.putOpt("ProfessionalsImage", professionalImage);
            object.putOpt("TrainStarsImage", trainStarsImage);
            object.putOpt("AcademicCertificateImage", academicCertificateImage);

            contentObject = new JSONObject();
            contentObject.putOpt("FamilyMembers", array1);
            contentObject.putOpt("Experience", object);
            contentObject.putOpt("WorkflowName", "PerfectB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Posts the save with action UpAuntie. Success and failure, including network errors, are both
     * reported through showModifyResultDialog.
     */
    public void responseDataFromServer(JSONObject object) {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject object = result.getContent();
                    int isSuccess = object.optInt("Status");
                    String message = object.optString("Meg");
                    if (isSuccess == 1) {
                        showModifyResultDialog(2);
                        // 保存星级
                        if (mStar > 0) {
                            UserInfo info = MyApplication.getInstance().getUser_2();
                            if (info != null) {
                                info.setRating(mStar);
                            }
                        }
                    } else {
                        showModifyResultDialog(1);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String ex) {
                showModifyResultDialog(1);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Created by showEditProfileDialog or showQuitEditProfileDialog and reused by
     * showModifyResultDialog to show the outcome, so a save has to start from one of those
     * prompts.
     */
    private SweetAlertDialog sweetAlertDialog;

    /**
     * A type of 2 means success and any other value means failure. Only success resets edit mode
     * and closes the screen when confirmed.
     */
    private void showModifyResultDialog(final int type) {
        if (type == 2) { // 保存成功
            sweetAlertDialog.setContentText(getString(R.string.hint_nanny_profile_success));
        } else { // 保存失败
            sweetAlertDialog.setContentText(getString(R.string.hint_nanny_profile_faild));
        }
        sweetAlertDialog.showCancelButton(false);
        sweetAlertDialog.setConfirmText(getString(R.string.button_confirm));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                if (type == 2) {
                    // Clears modified before finish, so the exit does not trigger the save prompt
                    // again.
                    changeModifiedState(false);
                    editState = false;
                    editTextView.setText(getString(R.string.edit));
                    clickableLinearLayout.setChildClickable(false); // 设置不可编辑状态
                    finish();
                }
            }
        });
        sweetAlertDialog.show();
    }

    private JSONObject createJSONObject(String name, String relation, String phone)
            throws JSONException {
        // putOpt skips null fields, so a contact with a null value is sent without that key.
        JSONObject object = new JSONObject();
        object.putOpt("FullName", name);
        object.putOpt("Relationship", relation);
        object.putOpt("MobileNo", phone);
        return object;
    }

    // 字符串获取星级
    private int getStartByString(String temp) {
        // Inverse of setNannySelectLevel: text equal to array[1] gives 2. Text matching no label,
        // such as the row's untouched initial text, falls back to 1.
        int level = 1;
        String[] lis = getResources().getStringArray(R.array.nanny_star);
        int size = lis.length;
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(temp, lis[i])) {
                level = i + 1;
                break;
            }
        }
        return level;
    }

    // 选择家庭关系对话框
    public void onOptionPicker(String[] lis, final Result result) {
        // The picked option becomes the relation of the Result's object, which then replaces the
        // item at position arg1 in familyList.
        OptionPicker picker = new OptionPicker(this, lis);
        picker.setSelectedIndex(0);
        picker.setTextSize(16);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                Relationship relationship = (Relationship) result.getObject();
                relationship.setRelation(option);
                int position = result.getArg1();
                // arg1 must be a valid index into familyList, or set throws.
                familyList.set(position, relationship);
                familyListAdapter.notifyDataSetChanged();
                changeModifiedState(true);
            }
        });
        picker.show();
    }

    /**
     * 从业年限选择对话框
     *
     * @param editText TextView
     */
    private void numberPickerDialog(final TextView editText) {
        // Shows the chosen experience label and stores the number parsed from it as the tag, the
        // same way onSuccess does.
        OptionPicker picker = new OptionPicker(this, getResources().getStringArray(R.array.nanny_experience));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                editText.setText(option);
                editText.setTag(StringUtils.getNumberFromString(option));
                changeModifiedState(true);
            }
        });
        picker.show();
    }

    /**
     * 星级选择对话框
     *
     * @param editText TextView
     */

    private void startPickerDialog(final TextView editText) {
        // Only the label is set. saveEditProfile converts it back to a level with
        // getStartByString.
        OptionPicker picker = new OptionPicker(this, getResources().getStringArray(R.array.nanny_star));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                editText.setText(option);
                changeModifiedState(true);
            }
        });
        picker.show();
    }

    // 改变数据修改状态
    public void changeModifiedState(boolean state) {
        this.modified = state; // 数据修改状态
    }

    // 返回时资料已修改则显示退出确认对话框
    @Override
    public void onBackPressed() {
        // With unsaved changes, shows the prompt instead of leaving. Its cancel button leaves
        // without saving.
        if (modified) {
            showQuitEditProfileDialog();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    // 头部标题第一个返回按钮
    public void backActivity(View view) {
        // Uses the same rule as onBackPressed for the title bar's back button.
        if (modified) { // 当前资料状态是否已修改
            showQuitEditProfileDialog();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    // 显示修改资料完成对话框
    private void showEditProfileDialog() {
        Resources resources = getResources();
        // Assigning the field matters, because showModifyResultDialog later reuses this instance
        // to show the save result.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText(resources.getString(R.string.hint));
        sweetAlertDialog.setContentText(resources.getString(R.string.hint_profile_modified));
        sweetAlertDialog.setCancelText(resources.getString(R.string.cancel));
        sweetAlertDialog.setConfirmText(resources.getString(R.string.save));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The dialog is not dismissed here. If validation fails, a separate hint dialog
                // appears over it.
                saveEditProfile(); // 保存修改后的个人资料
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // 取消不做任何处理
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.show();
    } // end for showEditProfileDialog

    private void showQuitEditProfileDialog() {
        Resources resources = getResources();
        // Uses the same prompt as the edit dialog, but cancel here leaves the screen and discards
        // the edits.
        sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText(resources.getString(R.string.hint));
        sweetAlertDialog.setContentText(resources.getString(R.string.hint_profile_modified));
        sweetAlertDialog.setCancelText(resources.getString(R.string.cancel));
        sweetAlertDialog.setConfirmText(resources.getString(R.string.save));
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                saveEditProfile(); // 保存修改后的个人资料
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // 取消则退出当前界面
                sweetAlertDialog.dismiss();
                finish();
            }
        });
        sweetAlertDialog.show();
    } // end for showQuitEditProfileDialog

    private void saveEditProfile() {
        // All values are read before validation. The request is built and sent only when
        // checkInputCorrect passes.
        String tempText = String.valueOf(starTextView.getText()).trim();
        int start = getStartByString(tempText);
        // mStar is set even when validation then fails; it is only used once a save succeeds.
        mStar = start;
        String stars = String.valueOf(start);
        String starsImage = imageMap.get(REQUEST_STAR);
        String creditImage = imageMap.get(REQUEST_SCORE);
        // A tag that was never set gives the text "null" here, which requestBProfile turns into an
        // empty string.
        String professionals = String.valueOf(experienceTextView.getTag());
        String professionalsImage = imageMap.get(REQUEST_EXPERIENCE);
        String trainStarsImage = imageMap.get(REQUEST_SKILL);
        String academicCertificateImage = imageMap.get(REQUEST_EDUCATION);
        if (checkInputCorrect()) {
            JSONObject restObject = requestBProfile(stars, starsImage, creditImage, professionals, professionalsImage, trainStarsImage, academicCertificateImage);
            responseDataFromServer(restObject);
        }
    } // end for saveEditProfile

    private void previewImagePhoto(String imgUrl) {
        // 拆分图片地址
        String[] array = imgUrl.split(",");
        ArrayList<String> list = new ArrayList<>();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            list.add(imageUrl + array[i]);
        }
        Intent intent = new Intent(this, PreviewImageActivity.class);
        // The preview activity receives the full image addresses under the key "data".
        intent.putStringArrayListExtra("data", list);
        startActivity(intent);
    }
}
