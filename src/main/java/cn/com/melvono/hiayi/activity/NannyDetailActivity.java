/*
 * Loads one nanny's profile from the server and fills a detail screen with it. onCreate shows a
 * loading dialog, posts a GetAuntieDate request keyed by the ID in the launching intent's data2
 * extra, and registers for EventBus events. onSuccess reads the first item of the reply's Content
 * array, copies its fields into a UserInfo and passes it to updateUI. Certificate image names from
 * the first Experience entry are expanded into full URLs in experienceList, which drives a row of
 * thumbnails that open PreviewImageActivity. The launching intent is kept: its data extra supplies
 * the work city, and the confirm button sends the same intent on to ReserveActivity.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.avatar.CircularImageView;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.ImageLoadOptions;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保姆详细信息
 */
public class NannyDetailActivity extends BaseActivity {

    /**
     * Its tag_first tag holds the avatar URL set by updateUI; the click handler opens a preview
     * only when that tag is non-null.
     */
    private CircularImageView avatarImageView;

    private TextView nameTextView;

    private TextView gradeTextView;

    private TextView heightTextView;

    private TextView ageTextView;

    private TextView salaryTextView;

    private TextView merryCodeTextView;

    private TextView occupationTextView;

    private TextView experienceTextView;

    private TextView timeTextView;

    private TextView homeTextView;

    /**
     * Placeholder text that is hidden once at least one certificate thumbnail has been added.
     */
    private TextView nannyPhotoTextView;

    private TextView workCityTextView;

    /**
     * Container inside the horizontal scroller that receives one inflated thumbnail for each entry
     * in experienceList.
     */
    private LinearLayout experienceLayout;

    /**
     * Full image URLs in the order StarsImage, ProfessionalsImage, TrainStarsImage, CreditImage,
     * AcademicCertificateImage. Every thumbnail hands this whole list to the preview screen.
     */
    private ArrayList<String> experienceList = new ArrayList<String>();

    /**
     * The launching intent, kept so that updateUI can read its data extra and the confirm button
     * can forward all of its extras.
     */
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_detail);
        // Shown before the request is sent; onFinished dismisses it.
        showLoadingDialog(getResources().getString(R.string.hint_loading));
        initView();
        intent = getIntent();
        // The nanny ID comes from data2. If the extra is missing, put with a null value leaves the
        // body without an AuntieID key.
        responseNannyDetailDataFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", requestNannyDetailData(intent.getStringExtra("data2")));
        // This registration lets activityOnFinish close the screen, and it is paired with the
        // unregister in onDestroy so the bus does not keep a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(avatarImageView.getTag(R.id.tag_first) != null) {
                    Intent intent = new Intent(NannyDetailActivity.this, PreviewImageActivity.class);
                    ArrayList<String> imageArrayList = new ArrayList<String>();
                    // The preview receives a one-element list that holds only the avatar URL.
                    imageArrayList.add(String.valueOf(avatarImageView.getTag(R.id.tag_first)));
                    intent.putStringArrayListExtra("data", imageArrayList);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(intent != null){
                    // setClass retargets the launching intent itself, so ReserveActivity receives
                    // the same data and data2 extras that this screen was started with.
                    intent.setClass(NannyDetailActivity.this, ReserveActivity.class);
                    startActivity(intent);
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_detail);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_detail));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        avatarImageView = (CircularImageView)findViewById(R.id.avatarImageView);
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        gradeTextView = (TextView)findViewById(R.id.gradeTextView);
        heightTextView = (TextView)findViewById(R.id.heightTextView);
        ageTextView = (TextView)findViewById(R.id.ageTextView);
        salaryTextView = (TextView)findViewById(R.id.salaryTextView);
        merryCodeTextView = (TextView)findViewById(R.id.merryCodeTextView);
        occupationTextView = (TextView)findViewById(R.id.occupationTextView);
        experienceTextView = (TextView)findViewById(R.id.experienceTextView);
        timeTextView = (TextView)findViewById(R.id.timeTextView);
        homeTextView = (TextView)findViewById(R.id.homeTextView);
        nannyPhotoTextView = (TextView)findViewById(R.id.nannyPhotoTextView);
        workCityTextView = (TextView)findViewById(R.id.workCityTextView);
        experienceLayout = (LinearLayout)findViewById(R.id.id_gallery);
    }

    /**
     * 订阅事件
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void activityOnFinish(Result result){
        // Only a non-null Result whose code equals 6 closes this screen; any other event is
        // ignored.
        if(result != null && result.getCode() == 6){
            finish();
        }
    }

    /**
     * 请求保姆详细数据
     * @return
     */
    private JSONObject requestNannyDetailData(String account){
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject();
            // The object is created before put, so an exception still returns an empty object
            // rather than null.
            contentObject.put("AuntieID", account);
        }catch(Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseNannyDetailDataFromServer(String url, JSONObject req){
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri( url);
        hiaYiParams.setBodyContent(req + "");
        hiaYiParams.setRequestHeader(this, "GetAuntieDate", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1) {
                // ImgUrl is the base that is prepended to every relative image name below, both
                // the avatar and the certificate images.
                String imageUrl = jsonObject.optString("ImgUrl");
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                JSONObject itemObject = contentArray.optJSONObject(0);
                UserInfo userInfo = new UserInfo();
                String headerImage = itemObject.optString("HeadImage");
                // The avatar is set only when HeadImage is non-empty, so an empty name never turns
                // into the bare base URL.
                if (!TextUtils.isEmpty(headerImage)) {
                    userInfo.setAvatar(imageUrl + itemObject.optString("HeadImage"));
                }
                userInfo.setAccount(itemObject.optString("UserID"));
                userInfo.setName(itemObject.optString("UserName"));
                // Birthday arrives in seconds and Date expects milliseconds, so 631152000 becomes
                // 631152000000 before the age is worked out, while the raw seconds are stored
                // below.
                int age = CommonUtils.getAgeByBirthday(new Date(itemObject.optLong("Birthday") * 1000L));
                userInfo.setAge(age);
                userInfo.setBirthday(itemObject.optLong("Birthday"));
                userInfo.setOccupation(itemObject.optString("OccupationName"));
                userInfo.setSalary(itemObject.optString("ReleaseSalary"));
                userInfo.setHeight(itemObject.optInt("Height"));
                userInfo.setWorkCity(itemObject.optString("WorkCity"));
                userInfo.setProvince(itemObject.optString("Province"));
                userInfo.setCity(itemObject.optString("City"));
                userInfo.setCounty(itemObject.optString("County"));
                // Stored in seconds; updateUI converts it to milliseconds when it formats the
                // time.
                userInfo.setWorkStartTime(itemObject.optLong("PostsBeginTime"));
                userInfo.setAddress(itemObject.optString("NowAddress"));
                userInfo.setRating(itemObject.optInt("Star"));
                userInfo.setMerryCode(itemObject.optString("MerryCode2"));
                JSONArray experienceArray = itemObject.optJSONArray("Experience");
                // Only the first Experience entry is read. A missing array or entry leaves the
                // experience text and thumbnails as the layout defines them.
                JSONObject experienceObject = experienceArray != null ? experienceArray.optJSONObject(0) : null;
                if(experienceObject != null) {
                    parseExperienceInfo(imageUrl, experienceObject);
                    // Runs after parsing so that experienceList is already filled; it returns
                    // early when no image names were found.
                    setExperiencePhoto();
                }
                updateUI(userInfo);
            } else{
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError( HiaYiResponse mTResult,String message) {
    }

    @Override
    public void onFinished() {
        // Closes the loading dialog opened in onCreate.
        dismissDialog();
    }

    /**
     * 更新界面
     */
    private void updateUI(UserInfo user){
        Resources resources = getResources();
        nameTextView.setText(user.getName());
        // The tag is the only place the avatar click handler gets its preview URL from.
        avatarImageView.setTag(R.id.tag_first, user.getAvatar());
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatarImageView, ImageLoadOptions.getOptions(R.drawable.nanny_photo_default));
        merryCodeTextView.setText(user.getMerryCode());
        // A rating of 0 is shown as level 1 and any other value is shown as it is, so 3 stays 3.
        int level = user.getRating() == 0 ? 1 : user.getRating();
        // appendString puts the value above its label and draws the value at twice the size.
        gradeTextView.setText(appendString(String.valueOf(level), resources.getString(R.string.nanny_level)));
        heightTextView.setText(appendString(String.valueOf(user.getHeight()), resources.getString(R.string.height)));
        salaryTextView.setText(appendString(StringUtils.getTwoDecimal(user.getSalary()), resources.getString(R.string.profile_salary)));
        ageTextView.setText(appendString(String.valueOf(user.getAge()), resources.getString(R.string.title_age)));
        occupationTextView.setText(user.getOccupation());
        // Converts seconds to milliseconds, so 1500000000 becomes 1500000000000 before formatting.
        timeTextView.setText(CommonUtils.formatTimeString(user.getWorkStartTime() * 1000L));
        homeTextView.setText(nativePlace(user.getProvince(), user.getCity(), user.getCounty()));
        // The work city comes from the launching intent's data parcelable, not from the server
        // reply, and the view keeps its layout text when that value is missing or empty.
        UserInfo userInfo = intent.getParcelableExtra("data");
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getWorkCity())) {
            workCityTextView.setText(String.format(resources.getString(R.string.work_city, userInfo.getWorkCity())));
        }
    }

    /**
     * 解析经历信息
     * @param experienceObject
     */
    private void parseExperienceInfo(String imageUrl, JSONObject experienceObject){
        // Each non-empty image field is a comma-separated list of names. The fields are fed to
        // setEducationImageList in the order they are read here, with the years text set along the
        // way.
        if(experienceObject != null){
            String levelImage = experienceObject.optString("StarsImage");
            if(!TextUtils.isEmpty(levelImage)) {
                setEducationImageList(imageUrl, levelImage);
            }
            String experienceImage = experienceObject.optString("ProfessionalsImage");
            if(!TextUtils.isEmpty(experienceImage)) {
                setEducationImageList(imageUrl, experienceImage);
            }
            String experience = experienceObject.optString("Professionals");
            // An empty value and the literal text "null", which optString returns for a JSON null,
            // both fall back to the one-year string. The year unit is then appended, so "5" is
            // shown as 5 followed by the unit.
            if(TextUtils.isEmpty(experience) || TextUtils.equals("null", experience)){
                experience = getString(R.string.one_year);
            }
            experienceTextView.setText(experience + getString(R.string.year));

            String skillImage = experienceObject.optString("TrainStarsImage");
            if(!TextUtils.isEmpty(skillImage)) {
                setEducationImageList(imageUrl, skillImage);
            }
            String scoreImage = experienceObject.optString("CreditImage");
            if(!TextUtils.isEmpty(scoreImage)) {
                setEducationImageList(imageUrl, scoreImage);
            }
            String educationImage = experienceObject.optString("AcademicCertificateImage");
            if(!TextUtils.isEmpty(educationImage)) {
                setEducationImageList(imageUrl, educationImage);
            }
        }
    }


    /**
     * 设置证书图片
     * @param educationImageArr
     */
    private void setEducationImageList(String imageUrl, String educationImageArr){
        // With base B, "a.jpg,b.jpg" adds B+"a.jpg" and B+"b.jpg". split drops trailing empty
        // pieces.
        String[] educationImages = educationImageArr.split(",");
        int size = educationImages.length;
        for(int index = 0; index < size; index++){
            experienceList.add(imageUrl + educationImages[index]);
        }
    }

    /**
     * 经历照片
     */
    private void setExperiencePhoto(){
        // The list is created with the field and never null, so in practice this returns only when
        // no image names were found.
        if(experienceList == null || experienceList.size() == 0){
            return;
        }
        for ( int i = 0; i < experienceList.size(); i++){
            // Inflating with attachToRoot set to false applies the container's layout params
            // without attaching the view; addView below adds it once.
            View view = getLayoutInflater().inflate(R.layout.layout_small_photo, experienceLayout, false);
            ImageView img = (ImageView)view.findViewById(R.id.imageView);
            ImageLoader.getInstance().displayImage(experienceList.get(i), img);
            experienceLayout.addView(view);
            // Every thumbnail opens the preview with the whole list, not just its own image.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NannyDetailActivity.this, PreviewImageActivity.class);
                    intent.putStringArrayListExtra("data", experienceList);
                    startActivity(intent);
                }
            });
        }
        // The scroller is revealed and the placeholder hidden only after at least one thumbnail
        // has been added.
        findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
        nannyPhotoTextView.setVisibility(View.GONE);
    }

    /**
     * 数值与标签拼接
     * @param first
     * @param second
     * @return
     */
    private SpannableStringBuilder appendString(String first, String second){
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(first).append("\n").append(second);
        RelativeSizeSpan colorSpan = new RelativeSizeSpan(2.0f);
        // Only the value is doubled in size. For "160" plus a label, indices 0 to 3 are enlarged
        // while the newline and the label keep normal size. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at the span's edges from being enlarged.
        spanString.setSpan(colorSpan, 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * 籍贯
     * @param province
     * @param city  市
     * @param county 县
     * @return
     */
    private String nativePlace( String province, String city, String county){
        // Joins the three parts with hyphens, so P, C and X give "P-C-X".
        StringBuilder result = new StringBuilder();
        result.append(province).append("-").append(city).append("-")
                .append(county);
        return result.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Takes a View so that its signature fits a click handler bound by name.
     */
    public void backActivity(View view) {
        finish();
    }
}
