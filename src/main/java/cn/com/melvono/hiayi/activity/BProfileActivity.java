/*
 * Screen where a nanny fills in a profile (star level, years of experience, five photo categories,
 * family contacts and a consent switch) and submits it for audit. On creation it loads any saved
 * profile and fills the views, the family list and imageMap from it. Each photo is sent as base64
 * and the name the server returns is appended to imageMap, a map from category constant to
 * comma-separated names. Submitting checks the inputs, posts everything with the family rows not
 * yet saved, and on success opens the audit screen. REQUEST_CODE and experienceObject hold state
 * between taps, picker callbacks and network replies.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import cn.com.melvono.hiayi.widget.ExpandListView;

import com.android.hiayi.AndroidImagePicker;
import com.android.hiayi.bean.ImageItem;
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

public class BProfileActivity extends BaseActivity implements AndroidImagePicker.OnPictureTakeCompleteListener, View.OnClickListener {

    private ImageView starArrow;
    private TextView starTextView;
    private TextView starPhotoNum;
    private ImageView starPhoto;
    private LinearLayout experienceLinearLayout;
    private ImageView scorePhoto;
    private ImageView educationPhoto;
    private TextView educationTextView;
    private ImageView experiencePhoto;
    private ImageView skillPhoto;
    private ImageView experienceArrow;
    private TextView experienceTextView;
    private TextView scoreTextView;
    private TextView experiencePhotoNum;
    private TextView skillTextView;
    private LinearLayout starLinearLayout;

    /**
     * Number of family members needed at submit, the number of blank rows seeded when the server
     * returns none, and the base of the add-row limit in onCreate.
     */
    private final int familyNumber = 2;
    private ExpandListView familyListView;
    private RelationshipAdapter familyListAdapter;
    /**
     * The list the adapter displays. Rows loaded from the server carry a UserId and are not sent
     * again on submit.
     */
    private List<Relationship> familyList = new ArrayList<>();
    /**
     * The five REQUEST_ constants serve as keys of imageMap, as request codes passed to the photo
     * selector, and as case labels in setImageMap.
     */
    private final int REQUEST_STAR = 0;
    private final int REQUEST_EXPERIENCE = 1;
    private final int REQUEST_SKILL = 2;
    private final int REQUEST_SCORE = 3;
    private final int REQUEST_EDUCATION = 4;
    /**
     * Category of the photo icon tapped last. The camera callback gets no request code, so it uses
     * this value to tell which category a shot belongs to.
     */
    private int REQUEST_CODE = 0;
    /**
     * Prefix returned with the loaded profile; previewImagePhoto puts it before each stored image
     * name. It stays null until the load succeeds.
     */
    private String imageUrl;
    private RadioButton agreeRadioButton;

    /**
     * For each category, the image names joined by commas, for example "a.jpg,b.jpg". A key is
     * absent until a name is loaded or uploaded for it.
     */
    private Map<Integer, String> imageMap = new HashMap<>();
    /**
     * First Experience entry of the loaded profile. judgePictureChoose uses it to offer a preview
     * of a category's saved images.
     */
    private JSONObject experienceObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_profile);
        initView();
        // A new list is assigned before the adapter is built, so the adapter and this activity
        // share one list object that all later rows are added to.
        familyList = new ArrayList<>();
        familyListAdapter = new RelationshipAdapter(this, 0, familyList);
        familyListView.setAdapter(familyListAdapter);

        // Registered here and unregistered in onDestroy. The relation picker depends on this
        // subscription (see selectFamilyRelation).
        EventBus.getDefault().register(this);
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);

        // The load runs asynchronously. Its reply writes to views, so initView has to run first.
        responseEducationProfile(requestEducationProfile(MyApplication.getInstance().getPhone()));

        familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int type = familyListAdapter.getItemViewType(position);
                // view type 0 is the "add family member" row
                if (type == 0) {
                    // The limit is familyNumber + 2, which is 4. If the adapter shows one row more
                    // than familyList, two members give a count of 3, so a third is added, and
                    // then the count of 4 blocks any more.
                    if (familyListAdapter.getCount() < familyNumber + 2) {
                        if (checkFamilyInputContent()) {
                            Relationship relationship = new Relationship();
                            // The new id is count minus one; with two members and a count of 3 it
                            // is 2, the index the row gets in familyList.
                            relationship.setId(familyListAdapter.getCount() - 1);
                            familyList.add(relationship);
                            familyListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getStartByString falls back to 1 when the label matches no entry, so an empty
                // star field is sent as "1".
                int star = getStartByString(String.valueOf(starTextView.getText()).trim());
                // Categories without images give null here. putOpt in requestBProfile then leaves
                // those keys out of the request.
                String starImages = imageMap.get(REQUEST_STAR);
                String scoreImages = imageMap.get(REQUEST_SCORE);
                // If no experience was ever picked or loaded, the tag is null and this becomes the
                // string "null". requestBProfile turns that into an empty value.
                String professional = String.valueOf(experienceTextView.getTag());
                String professionalImages = imageMap.get(REQUEST_EXPERIENCE);
                String skillImages = imageMap.get(REQUEST_SKILL);
                String educationImages = imageMap.get(REQUEST_EDUCATION);
                // If validation fails, a hint dialog is shown and nothing is sent.
                if (checkInputCorrect()) {
                    responseDataFromServer(requestBProfile(String.valueOf(star), starImages, scoreImages, professional, professionalImages, skillImages, educationImages));
                }
            }
        });
    }

    /**
     * Reads the star label as shown, without trimming. onSuccess uses it to store the rating on
     * the cached user.
     */
    private int getStar() {
        return getStartByString(String.valueOf(starTextView.getText()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Removing the listener stops the shared picker instance from delivering camera shots to this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
    }

    /**
     * The analytics name is the literal "B" followed by the screen title.
     */
    @Override
    public String analyticsName() {
        return "B" + getString(R.string.nav_title_nanny_profile);
    }

    /**
     * Every section reuses the same child ids, so each view is looked up inside its section
     * container. In the star and grade sections, contentTextView1 shows the chosen value and
     * contentTextView the photo count; in the major, score and education sections, contentTextView
     * shows only the photo count.
     */
    @Override
    public void initView() {
        Resources resources = getResources();
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(resources.getString(R.string.nav_title_nanny_profile));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        TextView starTitleTextView = (TextView) findViewById(R.id.starLayout).findViewById(R.id.titleTextView);
        starTitleTextView.setText(resources.getString(R.string.nanny_star));
        starPhotoNum = (TextView) findViewById(R.id.starLayout).findViewById(R.id.contentTextView);
        starTextView = (TextView) findViewById(R.id.starLayout).findViewById(R.id.contentTextView1);
        starPhoto = (ImageView) findViewById(R.id.starLayout).findViewById(R.id.photoImageView);
        starPhoto.setOnClickListener(this);

        starArrow = (ImageView) findViewById(R.id.starLayout).findViewById(R.id.arrowDownTextView);
        starArrow.setVisibility(View.VISIBLE);
        starLinearLayout = (LinearLayout) findViewById(R.id.starLayout).findViewById(R.id.linearLayout);
        starLinearLayout.setOnClickListener(this);

        TextView experienceTitleTextView = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.titleTextView);
        experienceTitleTextView.setText(resources.getString(R.string.nanny_grade));
        experienceTextView = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.contentTextView1);
        experiencePhotoNum = (TextView) findViewById(R.id.gradeLayout).findViewById(R.id.contentTextView);
        experiencePhoto = (ImageView) findViewById(R.id.gradeLayout).findViewById(R.id.photoImageView);
        experiencePhoto.setOnClickListener(this);

        experienceArrow = (ImageView) findViewById(R.id.gradeLayout).findViewById(R.id.arrowDownTextView);
        experienceArrow.setVisibility(View.VISIBLE);
        experienceLinearLayout = (LinearLayout) findViewById(R.id.gradeLayout).findViewById(R.id.linearLayout);
        experienceLinearLayout.setOnClickListener(this);

        TextView skillTitleTextView = (TextView) findViewById(R.id.majorLayout).findViewById(R.id.titleTextView);
        skillTitleTextView.setText(resources.getString(R.string.nanny_major));
        skillTextView = (TextView) findViewById(R.id.majorLayout).findViewById(R.id.contentTextView);
        skillPhoto = (ImageView) findViewById(R.id.majorLayout).findViewById(R.id.photoImageView);
        skillPhoto.setOnClickListener(this);

        TextView scoreTitleTextView = (TextView) findViewById(R.id.scoreLayout).findViewById(R.id.titleTextView);
        scoreTitleTextView.setText(resources.getString(R.string.nanny_score));
        scoreTextView = (TextView) findViewById(R.id.scoreLayout).findViewById(R.id.contentTextView);
        scorePhoto = (ImageView) findViewById(R.id.scoreLayout).findViewById(R.id.photoImageView);
        scorePhoto.setOnClickListener(this);

        TextView educationTitleTextView = (TextView) findViewById(R.id.educationLayout).findViewById(R.id.titleTextView);
        educationTitleTextView.setText(resources.getString(R.string.nanny_education));
        educationTextView = (TextView) findViewById(R.id.educationLayout).findViewById(R.id.contentTextView);
        educationPhoto = (ImageView) findViewById(R.id.educationLayout).findViewById(R.id.photoImageView);
        educationPhoto.setOnClickListener(this);

        familyListView = (ExpandListView) findViewById(R.id.familyListView);
        agreeRadioButton = (RadioButton) findViewById(R.id.agreeRadioButton);
    }

    /**
     * Tapping a row opens a value picker. Tapping a photo icon records its category in
     * REQUEST_CODE and passes the key under which the loaded profile stores that category's
     * images.
     */
    @Override
    public void onClick(View v) {
        if (v == starLinearLayout) {
            startPickerDialog(starTextView);
        } else if (v == starPhoto) {
            REQUEST_CODE = REQUEST_STAR;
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
        }
    }

    /**
     * If the category already has images, either in imageMap or in the loaded profile, a choice
     * between preview and new photo is offered. Otherwise the photo selector opens directly with
     * the category as its request code.
     */
    private void judgePictureChoose(int requestCode, String type) {
        String url = imageMap.get(requestCode);
        if (!TextUtils.isEmpty(url)) {
            showChooseDialog(requestCode, url, false);
        } else {
            if (experienceObject != null && !TextUtils.isEmpty(experienceObject.optString(type))) {
                url = experienceObject.optString(type);
                showChooseDialog(requestCode, url, false);
            } else {
                CommonUtils.selectorPhoto(BProfileActivity.this, requestCode, false);
            }
        }
    }

    /**
     * The first entry of the select_photo array means preview; any other choice opens the
     * selector. Every caller in this class passes false for crop.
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
                    CommonUtils.selectorPhoto(BProfileActivity.this, request, crop);
                }
            }
        });
        picker.show();
    }

    /**
     * Gallery path. Only the first selected image is uploaded, and the request code returned by
     * the selector names its category. The loading dialog shown here is closed in the upload's
     * onFinished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<ImageItem> imageItems = AndroidImagePicker.getInstance().getSelectedImages();
            if (imageItems != null && imageItems.size() > 0) {
                ImageItem image = imageItems.get(0);
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                // The image is sent as base64 at the quality percentage set in Constants, with
                // image type 0.
                responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(image.path), Constants.IMAGE_UPDATE_PERCENT), 0), requestCode);
            }
        }
    }

    /**
     * Camera path. It uploads the shot in the same way as onActivityResult, but takes the category
     * from REQUEST_CODE.
     */
    @Override
    public void onPictureTakeComplete(String picturePath) {
        if (!TextUtils.isEmpty(picturePath)) {
            showLoadingDialog(getResources().getString(R.string.hint_commit));
            responseUpdateImageView(requestImageUrl(Base64Decoder.bitmapToBase64(CommonUtils.convertUrlToBitmap(picturePath), Constants.IMAGE_UPDATE_PERCENT), 0), REQUEST_CODE);
        }
    }

    /**
     * Gate for adding a row: each existing member needs a name and a phone number, while the
     * relation and the phone format are not checked here. It stops at the first gap with a hint
     * and returns true when there are no members.
     */
    private boolean checkFamilyInputContent() {
        boolean successfully = false;
        Resources resources = getResources();
        // The adapter count minus one is taken as the number of members, so the extra add row is
        // skipped.
        int numberOfFamily = familyListAdapter.getCount() - 1;
        for (int i = 0; i < numberOfFamily; i++) {
            Relationship relationship = familyListAdapter.getItem(i);
            if (TextUtils.isEmpty(relationship.getName())) {
                showSweetDialog(this, resources.getString(R.string.hint_write_family_name));
                return successfully;
            }
            if (TextUtils.isEmpty(relationship.getPhone())) {
                showSweetDialog(this, resources.getString(R.string.hint_write_family_phone));
                return successfully;
            }
        }
        successfully = true;
        return successfully;
    }

    /**
     * Submit validation. The first familyNumber members are checked in this order: name, relation,
     * phone present, phone format. The consent button is checked after that. A list shorter than
     * familyNumber shows the fill-profile hint instead.
     */
    private boolean checkInputCorrect() {
        boolean successfully = false;
        Resources resources = getResources();
        if (familyList != null && familyList.size() >= familyNumber) {
            for (int i = 0; i < familyNumber; i++) {
                Relationship relationship = familyList.get(i);
                if (TextUtils.isEmpty(relationship.getName())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_name));
                    return successfully;
                }
                if (TextUtils.isEmpty(relationship.getRelation())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_relation));
                    return successfully;
                }
                if (TextUtils.isEmpty(relationship.getPhone())) {
                    showSweetDialog(this, resources.getString(R.string.hint_write_family_phone));
                    return successfully;
                } else if (!CommonUtils.isMobileNO(relationship.getPhone())) {
                    showSweetDialog(this, resources.getString(R.string.hint_correct_phone));
                    return successfully;
                }
            }
            if (!agreeRadioButton.isChecked()) {
                showSweetDialog(this, resources.getString(R.string.hint_agree_declare));
                return successfully;
            }
            successfully = true;
        } else {
            showSweetDialog(this, resources.getString(R.string.hint_write_family_profile));
        }
        return successfully;
    }

    /**
     * Body of the load request: the logged-in phone under MobileNo. If building it throws, null is
     * returned and String.valueOf turns it into "null" in the request body.
     */
    private JSONObject requestEducationProfile(String phone) {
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
     * Loads the saved profile with the UserDateDetail action. Status 1 means success, and any
     * other status shows the Meg text. Only the first element of Content is read, and onError does
     * nothing.
     */
    private void responseEducationProfile(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {

            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null) {
                    if (mTResult.getContent() != null) {
                        JSONObject jsonObject = mTResult.getContent();
                        int status = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (status == 1) {
                            imageUrl = jsonObject.optString("ImgUrl");
                            JSONArray jsonArray = jsonObject.optJSONArray("Content");
                            JSONObject object = jsonArray.optJSONObject(0);
                            if (object != null) {
                                JSONArray experienceArray = object.optJSONArray("Experience");
                                // Kept in a field so judgePictureChoose can offer previews of
                                // these saved images later.
                                experienceObject = experienceArray != null ? experienceArray.optJSONObject(0) : null;
                                if (experienceObject != null) {
                                    // Stars is a 1-based index into the nanny_star labels. If
                                    // nothing matches, the current text stays.
                                    String star = setNannySelectLevel(experienceObject.optInt("Stars"));
                                    if (!TextUtils.isEmpty(star)) {
                                        starTextView.setText(star);
                                    }
                                    String starImages = experienceObject.optString("StarsImage");
                                    // setImageMap appends, so saved names are added after anything
                                    // already stored under the same key, and the count labels are
                                    // refreshed.
                                    setImageMap(REQUEST_STAR, starImages);
                                    String professional = setNannyExperience(experienceObject.optInt("Professionals"));
                                    if (!TextUtils.isEmpty(professional)) {
                                        experienceTextView.setText(professional);
                                        // The tag holds the number parsed from the label. It is
                                        // what the commit handler sends as Professionals.
                                        experienceTextView.setTag(StringUtils.getNumberFromString(professional));
                                    }
                                    String professionalImages = experienceObject.optString("ProfessionalsImage");
                                    setImageMap(REQUEST_EXPERIENCE, professionalImages);
                                    String skillImages = experienceObject.optString("TrainStarsImage");
                                    setImageMap(REQUEST_SKILL, skillImages);
                                    String scoreImages = experienceObject.optString("CreditImage");
                                    setImageMap(REQUEST_SCORE, scoreImages);
                                    String educationImages = experienceObject.optString("AcademicCertificateImage");
                                    setImageMap(REQUEST_EDUCATION, educationImages);
                                }
                                JSONArray nestedArray = object.optJSONArray("FamilyMembers");
                                if (nestedArray != null && nestedArray.length() > 0) {
                                    int length = nestedArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject nestedObject = nestedArray.optJSONObject(i);
                                        Relationship relationship = new Relationship();
                                        // A non-empty UserID marks a saved member, and
                                        // requestBProfile leaves such rows out of the submit.
                                        relationship.setId(nestedObject.optInt("PID"));
                                        relationship.setRelation(nestedObject.optString("Relationship"));
                                        relationship.setName(nestedObject.optString("FullName"));
                                        relationship.setPhone(nestedObject.optString("MobileNo"));
                                        relationship.setUserId(nestedObject.optString("UserID"));
                                        familyList.add(relationship);
                                    }
                                } else {
                                    // With no saved members, familyNumber blank rows are seeded
                                    // for the user to fill in.
                                    initFamilyListData();
                                }
                                familyListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showSweetDialog(BProfileActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMsg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Maps a 1-based level to its label. For example, 3 returns nanny_star[2], while 0 or a value
     * past the array returns null.
     */
    private String setNannySelectLevel(int star) {
        String[] nannySelect = getResources().getStringArray(R.array.nanny_star);
        for (int j = 0; j < nannySelect.length; j++) {
            if ((j + 1) == star) {
                return nannySelect[j];
            }
        }
        return null;
    }

    /**
     * Same 1-based mapping as setNannySelectLevel, using the nanny_experience labels.
     */
    private String setNannyExperience(int experience) {
        String[] nannySelect = getResources().getStringArray(R.array.nanny_experience);
        for (int j = 0; j < nannySelect.length; j++) {
            if ((j + 1) == experience) {
                return nannySelect[j];
            }
        }
        return null;
    }

    /**
     * Receives events on the main thread. Only code 1 is handled: it hides the keyboard and opens
     * the relation picker for the row carried in the Result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectFamilyRelation(Result result) {
        if (result != null) {
            if (result.getCode() == 1) {
                CommonUtils.hideSoftInputShow(this);
                onOptionPicker(getResources().getStringArray(R.array.relationship), result);
            }
        }
    }

    /**
     * The image type goes into the body as a string, for example "0".
     */
    private JSONObject requestImageUrl(String avatar, int imageType) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("ImgData", avatar);
            contentObject.put("ImgType", String.valueOf(imageType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Uploads one image with the UpImages action. On status 1 the Meg field holds the stored image
     * name, which is appended to imageMap under type. onFinished closes the loading dialog after
     * both success and error.
     */
    private void responseUpdateImageView(JSONObject body, final int type) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpImages", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null) {
                    if (mTResult.getContent() != null) {
                        JSONObject jsonObject = mTResult.getContent();
                        int status = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (status == 1) {
                            showSweetDialog(BProfileActivity.this, getResources().getString(R.string.hint_update_success));
                            setImageMap(type, msg);
                        } else {
                            showSweetDialog(BProfileActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMsg) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Appends a non-empty name to the category's comma list, then counts the names to refresh its
     * label. For example, "a.jpg" plus "b.jpg" gives "a.jpg,b.jpg" and a count of 2 in the
     * formatted hint. An empty name only refreshes the label, and a count of 0 shows the plain
     * hint.
     */
    private void setImageMap(int mapKey, String mapValue) {
        String value = imageMap.get(mapKey);
        if (!TextUtils.isEmpty(mapValue)) {
            if (TextUtils.isEmpty(value)) {
                imageMap.put(mapKey, mapValue);
            } else {
                value = new StringBuffer(value).append(",").append(mapValue).toString();
                imageMap.put(mapKey, value);
            }
        }
        value = imageMap.get(mapKey);
        int length = 0;
        if (!TextUtils.isEmpty(value)) {
            String[] strArray = value.split(",");
            length = strArray.length;
        }
        // The REQUEST_ fields can serve as case labels because they are final ints set from
        // constants.
        switch (mapKey) {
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
            default:
                break;
        }
    }

    /**
     * Appends familyNumber empty members with ids 0 and 1. They must be filled in before submit
     * passes.
     */
    private void initFamilyListData() {
        for (int i = 0; i < familyNumber; i++) {
            Relationship item = new Relationship();
            item.setId(i);
            familyList.add(item);
        }
    }

    /**
     * Builds the submit body: new family members under FamilyMembers, the experience fields under
     * Experience, and the workflow name. If an exception is thrown, null is returned.
     */
    private JSONObject requestBProfile(String star, String starImages, String scoreImages, String professional, String professionalImages, String skillImages, String educationImages) {
        JSONObject contentObject = null;
        try {
            JSONArray familyArray = new JSONArray();
            for (int i = 0; i < familyList.size(); i++) {
                Relationship relationship = familyList.get(i);
                if (TextUtils.isEmpty(relationship.getUserId())) {
                    familyArray.put(createJSONObject(relationship.getName(), relationship.getRelation(), relationship.getPhone()));
                }
            }
            JSONObject experienceObject = new JSONObject();
            experienceObject.putOpt("Stars", star);
            experienceObject.putOpt("StarsImage", starImages);
            experienceObject.putOpt("CreditImage", scoreImages);
            // The commit handler passes the string "null" when no experience tag exists, and that
            // is sent as an empty value.
            experienceObject.putOpt("Professionals", "null".equals(professional) ? "" : professional);
            experienceObject.putOpt("ProfessionalsImage", professionalImages);
            experienceObject.putOpt("TrainStarsImage", skillImages);
            experienceObject.putOpt("AcademicCertificateImage", educationImages);
            contentObject = new JSONObject();
            contentObject.putOpt("FamilyMembers", familyArray);
            contentObject.putOpt("Experience", experienceObject);
            contentObject.putOpt("WorkflowName", "PerfectB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Submits the profile with the UpAuntie action. The reply goes to this activity's own
     * onSuccess, onError and onFinished.
     */
    public void responseDataFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    /**
     * On status 1 the star rating is stored on the cached user, the audit screen opens and this
     * screen finishes, so going back does not return here. Any other status shows the Meg text.
     */
    @Override
    public void onSuccess(HiaYiResponse mTResult) {
        if (mTResult != null) {
            if (mTResult.getContent() != null) {
                JSONObject jsonObject = mTResult.getContent();
                int status = jsonObject.optInt("Status");
                final String msg = jsonObject.optString("Meg");
                if (status == 1) {
                    UserInfo user = MyApplication.getInstance().getUser_2(); // 设置评分
                    user.setRating(getStar());
                    MyApplication.getInstance().setUser(user);

                    Intent intent = new Intent(this, AuditActivity.class); // 审核
                    startActivity(intent);
                    finish();
                } else {
                    showSweetDialog(this, msg);
                }
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String errorMsg) {
        showSweetDialog(this, getString(R.string.hint_nanny_profile_faild));
    }

    @Override
    public void onFinished() {

    }

    /**
     * putOpt leaves out a field whose value is null, so members with missing fields are sent
     * without those keys.
     */
    private JSONObject createJSONObject(String name, String relation, String phone) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("FullName", name);
        jsonObject.putOpt("Relationship", relation);
        jsonObject.putOpt("MobileNo", phone);
        return jsonObject;
    }

    /**
     * Reverse of setNannySelectLevel: a label at index j gives j + 1, and any unmatched label
     * gives 1.
     */
    private int getStartByString(String level) {
        int star = 1;
        String[] nannySelect = getResources().getStringArray(R.array.nanny_star);
        for (int j = 0; j < nannySelect.length; j++) {
            if (TextUtils.equals(level, nannySelect[j])) {
                star = j + 1;
                return star;
            }
        }
        return star;
    }

    /**
     * Writes the chosen relation into the Relationship carried by the event and stores it back at
     * position arg1 of familyList. An empty choice changes nothing.
     */
    public void onOptionPicker(String[] data, final Result result) {
        OptionPicker picker = new OptionPicker(this, data);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                if (!TextUtils.isEmpty(option)) {
                    Relationship relationship = (Relationship) result.getObject();
                    relationship.setRelation(option);
                    int arg1 = result.getArg1();
                    familyList.set(arg1, relationship);
                    familyListAdapter.notifyDataSetChanged();
                }
            }
        });
        picker.show();
    }

    /**
     * Along with the label, the tag stores the number parsed from it, for the commit handler.
     */
    private void numberPickerDialog(final TextView editText) {
        OptionPicker picker = new OptionPicker(this, getResources().getStringArray(R.array.nanny_experience));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                editText.setText(option);
                editText.setTag(StringUtils.getNumberFromString(option));
            }
        });
        picker.show();
    }


    /**
     * Only the label is set; it is turned back into a level number at submit time.
     */
    private void startPickerDialog(final TextView editText) {
        OptionPicker picker = new OptionPicker(this, getResources().getStringArray(R.array.nanny_star));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                editText.setText(option);
            }
        });
        picker.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Closes the screen without saving. Its View parameter matches the signature Android needs for
     * a handler named in a layout's onClick attribute.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Splits the stored comma list and puts imageUrl before each name. The full paths go to the
     * preview screen as the "data" extra.
     */
    private void previewImagePhoto(String imgUrl) {
        String[] images = imgUrl.split(",");
        ArrayList<String> picList = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            picList.add(imageUrl + images[i]);
        }

        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putStringArrayListExtra("data", picList);
        startActivity(intent);
    }


}
