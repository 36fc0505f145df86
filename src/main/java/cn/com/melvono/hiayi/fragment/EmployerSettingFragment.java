/*
 * Drives the employer settings screen: it binds click handlers on its layout, fills the header
 * with the signed-in user's name, avatar and membership from the local profile database, and sends
 * each tap either to another activity or to the login screen. Login state is read from the hosting
 * EmployerNewMainActivity inside showUserInfo, which runs on every resume, so the header refreshes
 * after returning from any launched screen. After registration succeeds, the returned account and
 * password are posted to the server as a login. A Status of 1 marks the host logged in, parses the
 * first Content entry into a UserInfo, saves it to SQLite and redraws the header. Logging out
 * clears the host state, caches and database, then restarts the main activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package cn.com.melvono.hiayi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AddressActivity;
import cn.com.melvono.hiayi.activity.BindShopActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.MaxCardActivity;
import cn.com.melvono.hiayi.activity.MemberActivity;
import cn.com.melvono.hiayi.activity.NewEmployerEditProfileActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.activity.NewRegisterActivity;
import cn.com.melvono.hiayi.activity.SecurityActivity;
import cn.com.melvono.hiayi.activity.WebViewActivity;
import cn.com.melvono.hiayi.avatar.CircularImageView;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.db.DbOpenHelper;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.sharesdk.ShareManager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 归雇主端-设置 
 */
public class EmployerSettingFragment extends Fragment implements View.OnClickListener{
    
    /**
     * Set in onCreate by casting getActivity(), so the fragment must be hosted by
     * EmployerNewMainActivity or onCreate throws ClassCastException.
     */
    private EmployerNewMainActivity mActivity;
    private CircularImageView avatarImageView;
    private TextView nameTextView,memberTextView;
    private Button loginButton,registerButton;
    /**
     * Most recent profile row read from the database by showUserInfo; stays null when no row is
     * stored.
     */
    private UserInfo userInfo;
    /**
     * Created lazily by openUserDataBase and then reused for every read and write.
     */
    private ProfileDBHelper dbHelper;
    private RelativeLayout logout_Layout;
    private LinearLayout profileLayout;
    /**
     * Request codes are matched in onActivityResult; each of the three values is distinct so the
     * results can be told apart.
     */
    private final int REQUEST_LOGIN = 1;
    private final int REQUEST_REGISTER = 3;
    private final int REQUEST_MEMBER = 2;
    /**
     * Cached copy of the host's login flag, refreshed in showUserInfo; startActivityIntent uses it
     * to decide whether a protected screen may open.
     */
    private boolean isLogin = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (EmployerNewMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_employer_setting, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView(), which is only available after onCreateView has returned, so
        // binding happens here rather than in onCreate.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads login state and the stored profile each time the fragment resumes, so edits
        // made in other screens show on return.
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 初始化控件、事件监听
     */
    private void initView(){
        View view = getView();
        // If there is no view, no control is bound and every view field stays null.
        if (view != null) {
            loginButton = (Button) view.findViewById(R.id.loginButton);
            loginButton.setOnClickListener(this);
            registerButton = (Button) view.findViewById(R.id.registerButton);
            registerButton.setOnClickListener(this);
            //升级成为会员
            view.findViewById(R.id.memberTextView).setOnClickListener(this);
            //我的maxQ
            view.findViewById(R.id.merrycodeLayout).setOnClickListener(this);
            //地址管理
            view.findViewById(R.id.addressLayout).setOnClickListener(this);
            //绑定门店
            view.findViewById(R.id.bind_layout).setOnClickListener(this);
            //安全中心
            view.findViewById(R.id.security_layout).setOnClickListener(this);
            //分享
            view.findViewById(R.id.shareLayout).setOnClickListener(this);
            //评论
            view.findViewById(R.id.commentLayout).setOnClickListener(this);
            //关于
            view.findViewById(R.id.aboutLayout).setOnClickListener(this);
            
            avatarImageView = (CircularImageView) view.findViewById(R.id.avatarImageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            profileLayout = (LinearLayout) view.findViewById(R.id.profileLayout);
            profileLayout.setOnClickListener(this);
            logout_Layout = (RelativeLayout) view.findViewById(R.id.logout_Layout);
            logout_Layout.setOnClickListener(this);
            memberTextView = (TextView) view.findViewById(R.id.memberTextView);
            TextView versionTextView = (TextView) view.findViewById(R.id.versionTextView);
            // Shows the app version name that CommonUtils reads for the host activity.
            versionTextView.setText(CommonUtils.getVersionName(mActivity));
        }
    }
    
    /**
     * 显示用户基本信息
     */
    private void showUserInfo(){
        // The host activity holds the login state; this fragment only mirrors it.
        isLogin = mActivity.getLoginState();
        if(isLogin) {
            logout_Layout.setVisibility(View.VISIBLE);
            // Login and register buttons are hidden while signed in; they are not shown again here
            // when logged out.
            changeLoginButtonVisibility(View.GONE);
            userInfo = getUserInfoFromDataBase();
            // With no stored profile the header keeps its current text and image; only the logout
            // row and buttons have changed.
            if (userInfo == null) return;
            // Puts the account into the application object; request headers such as the one in
            // responseLoginFromServer read it from there.
            MyApplication.getInstance().setAccount(userInfo.getAccount());
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                // Loaded only when an avatar URL is stored; otherwise the view keeps whatever
                // image it already shows.
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImageView);
            }
            // Falls back to the phone number when the name is empty, e.g. an empty name with a
            // stored phone shows the phone.
            String name = TextUtils.isEmpty(userInfo.getName()) ? userInfo.getPhone()
                    : userInfo.getName();
            nameTextView.setText(name);
            nameTextView.setVisibility(View.VISIBLE);
            showUserMember(userInfo.getMember());
        }
    }
    
    /**
     * 显示是否是会员
     * @param member 1 表示会员
     */
    private void showUserMember(int member) {
        // Only the value 1 counts as a member; 0 or any other value shows the upgrade text and the
        // non-member icon.
        if(member == 1){
            memberTextView.setText(getString(R.string.member));
            Drawable drawable = CommonUtils.getDrawable(mActivity, R.drawable.memeber_img);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            memberTextView.setCompoundDrawables(null,drawable,null, null);

        } else {
            memberTextView.setText(getString(R.string.member_order_name));
            Drawable drawable = CommonUtils.getDrawable(mActivity, R.drawable.no_member);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            memberTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Shared by the branches that build their own intent; branches that use
        // startActivityIntent ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Routed through startActivityIntent, so these screens open only when isLogin is true
            // and otherwise go to login.
            case R.id.merrycodeLayout://maxQ
                startActivityIntent(MaxCardActivity.class);
                break;
            case R.id.addressLayout:
                startActivityIntent(AddressActivity.class);
                break;
            case R.id.bind_layout://绑定门店
                startActivityIntent(BindShopActivity.class);
                break;
            case R.id.security_layout://安全中心
                startActivityIntent(SecurityActivity.class);
                break;
            case R.id.shareLayout://分享
                shareText();
                break;
            case R.id.commentLayout://评价打分
                CommonUtils.CommentAppInStore(mActivity);
                break;
            case R.id.aboutLayout://关于
                // The web view receives its title in the "data" extra and the page address in
                // "data2".
                intent.setClass(mActivity, WebViewActivity.class);
                intent.putExtra("data",getString(R.string.nav_title_about));
                intent.putExtra("data2", "http://info.example/abouth5.html");
                startActivity(intent);
                break;
            case R.id.logout_Layout://退出登录
                showLogoutDialog();
                break;
            case R.id.profileLayout://编辑资料
                startActivityIntent(NewEmployerEditProfileActivity.class);
                break;
            case R.id.loginButton://登录
                intent.setClass(mActivity, NewLoginActivity.class);
                // Sets the application user type to 1 before login; the register branch does not
                // set it.
                MyApplication.getInstance().setUserType(1);
                startActivityForResult(intent,REQUEST_LOGIN);
                break;
            case R.id.registerButton://注册
                intent.setClass(mActivity, NewRegisterActivity.class);
                startActivityForResult(intent,REQUEST_REGISTER);
                break;
            case R.id.memberTextView://升级会员
                intent.setClass(mActivity, MemberActivity.class);
                // MemberActivity is expected to return the new member flag in the "data" extra.
                startActivityForResult(intent,REQUEST_MEMBER);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_LOGIN:
                    // Hides the buttons at once; showUserInfo then re-reads the host state and the
                    // stored profile.
                    changeLoginButtonVisibility(View.GONE);
                    showUserInfo();
                    break;
                case REQUEST_MEMBER:
                    if(data!= null){
                        // A missing extra defaults to 0, which shows the non-member style.
                        int member = data.getIntExtra("data", 0);
                        showUserMember(member);
                    }
                    break;
                case REQUEST_REGISTER:
                    if(data!= null){
                        // Registration hands back the account in "data" and the password in
                        // "data2"; both must be non-empty before the automatic login is sent.
                        String account = data.getStringExtra("data");
                        String password = data.getStringExtra("data2");
                        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                            // Logs in with type 1, the same value used for the header and the
                            // profile database.
                            responseLoginFromServer("https://api.example:8707/HYInterface/hy/Auntie",
                                    requestLogin(account,password,
                                            1));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 登录，注册不可见
     * @param visibility
     */
    private void changeLoginButtonVisibility(int visibility) {
        // Both buttons always share one visibility.
        loginButton.setVisibility(visibility);
        registerButton.setVisibility(visibility);
    }
    
    /**
     * 需要登录的点击事件
     * @param cls 具体的Activity
     */
    private void startActivityIntent(Class<?> cls){
        Intent intent = new Intent();
        // isLogin reflects the last showUserInfo call, not a fresh read from the host.
        if(isLogin){
            intent.setClass(mActivity, cls);
            startActivity(intent);
        } else {
            intent.setClass(mActivity, NewLoginActivity.class);
            // An unauthenticated tap opens login instead; a successful login refreshes this screen
            // but does not then open the screen that was tapped.
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * 分享
     */
    private void shareText() {
        ShareManager.getInstance().showShare(mActivity);
    }
    
    /**
     * 显示退出登录提示框
     */
    private void showLogoutDialog(){
        // Cancel only closes the dialog; all logout work runs in the confirm listener.
        new SweetAlertDialog(mActivity)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_logout))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Re-registers the push service for this activity under the fixed account
                        // string shown.
                        XGPushManager.registerPush(mActivity, "*");
                        // The host's state is changed first so that later resumes see the user as
                        // logged out.
                        mActivity.changeLoginState(false);
                        MyApplication.getInstance().clearMemoryCache();
                        // Closes the shared database instance; the dbHelper field in this fragment
                        // is not cleared.
                        DbOpenHelper.getInstance(mActivity).closeDB();
                        Intent intent = new Intent(mActivity,EmployerNewMainActivity.class);
                        // CLEAR_TOP finishes any activities above an existing
                        // EmployerNewMainActivity and brings it to the front.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }).show();
    }
    
    /**
     * 请求服务器登录请求
     *
     * @param account  输入账号
     * @param password 输入密码
     * @param type     输入类型
     * @return jsonObject
     */
    private JSONObject requestLogin(String account, String password, int type) {
        JSONObject contentObject = null;
        // If building the object throws, the partly filled object is returned as it stands.
        try {
            contentObject = new JSONObject();
            contentObject.put("LoginName", account);
            contentObject.put("PassWord", password);
            contentObject.put("MerryCode", "");
            // Type is sent as a string, e.g. 1 becomes "1"; MerryCode is always sent empty.
            contentObject.put("Type", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 登录或注册发起请求并解析数据
     *
     * @param url        请求地址
     * @param jsonObject 请求内容
     */
    public void responseLoginFromServer(String url, JSONObject jsonObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // String.valueOf turns a null object into the text "null" rather than throwing.
        hiaYiParams.setBodyContent(String.valueOf(jsonObject));
        // The header names the "UserLogin" action and carries the account currently stored in the
        // application.
        hiaYiParams.setRequestHeader(mActivity, "UserLogin", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // Transport or server errors are shown as a short toast with the callback's
                // message.
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    // Status 1 means success; any other value shows the server's "Meg" text as a
                    // toast.
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // Login state is set before parsing and before showUserInfo, so
                        // showUserInfo takes the logged-in branch and reads the row that
                        // parseLandlordInfo has just saved.
                        mActivity.changeLoginState(true);
                        parseLandlordInfo(jsonObject);
                        showUserInfo();
                    } else {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFinished() {}
        });
    }

    /**
     * 解析登录成功后的用户数据
     *
     * @param jsonObject JSON格式用户数据
     */
    private void parseLandlordInfo(JSONObject jsonObject) {
        // Only the first entry of the Content array is used.
        JSONArray contentArray = jsonObject.optJSONArray("Content");
        JSONObject contentObject = contentArray.optJSONObject(0);
        UserInfo userInfo = new UserInfo();
        int userType = contentObject.optInt("UserType");
        userInfo.setUserType(userType);
        userInfo.setIndirect(contentObject.optInt("Indirect"));
        userInfo.setAccount(contentObject.optString("UserID"));
        userInfo.setName(contentObject.optString("UserName"));
        userInfo.setSex(contentObject.optInt("Sex"));
        userInfo.setMember(contentObject.optInt("IsMember"));
        // MEndTime is multiplied by 1000 in long arithmetic, e.g. 1500000000 becomes
        // 1500000000000.
        userInfo.setMemberEndTimemillions(contentObject.optLong("MEndTime") * 1000L);
        // ImgUrl comes from the top-level response, not from the Content entry, and is used as a
        // prefix for the avatar path.
        String imageUrl = jsonObject.optString("ImgUrl");
        userInfo.setImageUrl(imageUrl);
        String avatar = contentObject.optString("HeadImage");
        if(!TextUtils.isEmpty(avatar))
            userInfo.setAvatar(imageUrl + contentObject.optString("HeadImage"));
        String mobile = contentObject.optString("MobileNo");
        userInfo.setPhone(mobile);
        userInfo.setIdentity(contentObject.optString("IDCard"));
        userInfo.setMerryCode(contentObject.optString("MerryCode2"));
        userInfo.setBindMerryCode(contentObject.optString("BingMerryCode"));

        // Registers push with the mobile number and user type, then logs an analytics event keyed
        // by the mobile number.
        CommonUtils.registerXGPush(mActivity, mobile, String.valueOf(userType));
        StatService.onEvent(mActivity, "employer_login", mobile);
        // The application account is updated before the profile is saved and before FileManager is
        // set up.
        MyApplication.getInstance().setAccount(contentObject.optString("UserID"));
        saveInfoInSQLite(userInfo);
        initFileManager(userType, userInfo.getAccount());

    }

    /**
     * @param flag   用户类型
     * @param userID 用户accout
     */
    private void initFileManager(int flag, String userID) {
        // Points the FileManager singleton at this user's type and ID.
        FileManager fm = FileManager.getInstance();
        fm.setUserType(flag);
        fm.setUserID(userID);
    }

    /**
     * 从SQLite中读取用户数据
     *
     * @return userInfo
     */
    private UserInfo getUserInfoFromDataBase() {
        openUserDataBase();
        // Reads the stored login row for user type 1, the same type used when logging in.
        return dbHelper.getLoginInfo(1);
    }

    /**
     * 初始化SQLite
     */
    private void openUserDataBase() {
        // Created once and kept for the life of the fragment.
        if (dbHelper == null) {
            dbHelper = new ProfileDBHelper(mActivity, 1);
        }
    }

    /**
     * 保存用户数据至SQLite
     *
     * @param userInfo 用户数据
     */
    private void saveInfoInSQLite(UserInfo userInfo) {
        openUserDataBase();
        // Stores the parsed profile so the following showUserInfo can read it back.
        dbHelper.saveLoginInfo(userInfo);
    }
}
