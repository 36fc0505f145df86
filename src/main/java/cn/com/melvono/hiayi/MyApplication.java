package cn.com.melvono.hiayi;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.vo.Location;
import cn.com.melvono.hiayi.vo.UserInfo;

public class MyApplication extends Application {

    private static MyApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private final Location myLocation = new Location();
    /** 0 nanny, 1 employer. */
    private int userType = 1;
    private String account;
    private String nannyAccount;
    private UserInfo user;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNannyAccount() {
        return nannyAccount;
    }

    /**
     * A nanny signing in (LoginActivity, RegisterActivity): she becomes the current user, type 0, read
     * anew from the login row that the sign-in saves.
     */
    public void setNannyAccount(String nannyAccount) {
        this.nannyAccount = nannyAccount;
        account = nannyAccount;
        userType = 0;
        user = null;
    }

    /**
     * The logged-in user of the current user type: kept in memory, first read from the saved login row.
     * The phone and name follow the saved row (PhoneActivity and the profile edits change them there;
     * SecurityActivity shows the phone on resume, AddBankCardActivity sends the name).
     */
    public UserInfo getUser_2() {
        UserInfo saved = new ProfileDBHelper(this, userType).getLoginInfo(userType);
        if (user == null) {
            user = saved;
        } else if (saved != null) {
            user.setPhone(saved.getPhone());
            user.setName(saved.getName());
        }
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    /** The logged-in user's phone number. */
    public String getPhone() {
        UserInfo userInfo = getUser_2();
        return userInfo == null ? null : userInfo.getPhone();
    }

    /** Updated by LocationService; 0,0 until a position is known. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** Logout: nobody is signed in, and the app is back on the employer side it starts on. */
    public void clearMemoryCache() {
        user = null;
        account = null;
        nannyAccount = null;
        userType = 1;
        ImageLoader.getInstance().clearMemoryCache();
    }
}
