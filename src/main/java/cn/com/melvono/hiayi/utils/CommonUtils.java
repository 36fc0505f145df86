/*
 * Static helpers with no state beyond one constant. They cover date formatting and parsing,
 * Calendar field reads, resource and screen lookups, phone-number checks, bitmap cropping, and
 * launchers for the keyboard, calls, the store, the gallery, push and download installs. The date
 * helpers go through format, parse and calendar, which build a fresh SimpleDateFormat or Calendar
 * on each call in the default time zone, with Locale.CHINA for the formats. Text that fails to
 * parse becomes 0 ms, so callers get the epoch instead of an exception.
 */
package cn.com.melvono.hiayi.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.hiayi.AndroidImagePicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import cn.com.melvono.hiayi.R;

public class CommonUtils {

    private static final String DAY = "yyyy-MM-dd";

    private static String format(String pattern, long ms) {
        // A new formatter per call, since a shared SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    private static long parse(String pattern, String text) {
        try {
            // The default lenient parsing rolls an out-of-range day, such as 30 February, into the
            // next month.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    private static Calendar calendar(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar;
    }

    public static String formatTimeString(long ms) {
        return format(DAY, ms);
    }

    public static String formatDateTimeSeconds(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    public static String formatDateTimeMinutes(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    public static String formatYearMonthString(long ms) {
        return format("yyyy年MM月", ms);
    }

    public static String formatYearAndMonth(long ms) {
        return format("yyyy年MM月", ms);
    }

    public static String formatYearMonthDashed(long ms) {
        return format("yyyy-MM", ms);
    }

    public static long getTimeMillisByDate(String date) {
        // Expects yyyy-MM-dd; other text gives 0.
        return parse(DAY, date);
    }

    public static long formatTimeToMillions(String year, String month, String day) {
        // An unpadded month or day such as "3" parses as well, because the dashes separate the
        // fields.
        return parse(DAY, year + "-" + month + "-" + day);
    }

    /** Positive when date b is later than date a, negative when earlier, 0 when the same day. */
    public static int compareTime(String a, String b) {
        // Compares the midnight times of both days. An unparseable side counts as 0 ms, so it
        // sorts before any date after the epoch.
        return Long.signum(parse(DAY, b) - parse(DAY, a));
    }

    public static String addMonth(String date, int months) {
        Calendar calendar = calendar(parse(DAY, date));
        // Calendar.add clamps the day to the target month's length, so the 31st plus one month can
        // land on the 28th, 29th or 30th.
        calendar.add(Calendar.MONTH, months);
        return format(DAY, calendar.getTimeInMillis());
    }

    public static String calculateDateAddMonthCount(long startTime, int months) {
        Calendar calendar = calendar(startTime);
        // Same shift as addMonth but from a millisecond time; the yyyy-MM-dd output drops the time
        // of day.
        calendar.add(Calendar.MONTH, months);
        return format(DAY, calendar.getTimeInMillis());
    }

    /** The birthday in an 18-digit (yyyyMMdd at 6) or 15-digit (yyMMdd at 6) ID number, 0 when absent. */
    public static long birthdayTimeMillions(String idCard) {
        if (idCard == null) {
            return 0L;
        }
        if (idCard.length() == 18) {
            return parse("yyyyMMdd", idCard.substring(6, 14));
        }
        if (idCard.length() == 15) {
            // The six yyMMdd digits get a 19 prefix, so 850312 becomes 19850312.
            return parse("yyyyMMdd", "19" + idCard.substring(6, 12));
        }
        // Any other length gives 0.
        return 0L;
    }

    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = calendar(birthday.getTime());
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday has not come yet: born on the 15th, today the
        // 10th of the same month, a 34-year difference gives 33. && binds tighter than ||, so the
        // day check applies only when the months are equal.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 0-based, like Calendar.MONTH. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The current value of a Calendar field, with the month counted from 1 as the date pickers expect. */
    public static int getCurrentTimeInteger(int field) {
        int value = Calendar.getInstance().get(field);
        // In March, MONTH reads 2 and this returns 3; other fields pass through unchanged.
        return field == Calendar.MONTH ? value + 1 : value;
    }

    public static int getCurrentDayByTimeMillis(long ms) {
        return calendar(ms).get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthByTimeMillions(long ms) {
        // 1-based, unlike getCurrentMonth.
        return calendar(ms).get(Calendar.MONTH) + 1;
    }

    public static int getTotalDayOfMonth(long ms) {
        // The real length of that month, for example 28 or 29 for February depending on the year.
        return calendar(ms).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes);
    }

    public static int getImageIdByName(Context context, String name) {
        // Looks up a drawable by its resource name; gives 0 when none exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.75 is 17.5, which gives 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty PackageInfo, so version code 0 and a null version
            // name.
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getFileRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        // External app storage can be null when unmounted; the internal files directory is the
        // fallback.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean isMobileNO(String mobile) {
        // An 11-digit number that starts with 1, then 3 to 9; matches requires the whole string to
        // fit.
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }

    /** 13812345678 -> 138****5678 */
    public static String showPartMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            // Null and lengths other than 11 come back unchanged.
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static CharSequence setSpannableStringBuilder(String title, String content) {
        return StringUtils.setContentSpannableQuotationString(title, content);
    }

    /** The submit button colour of the user's side: nanny (0) or employer. */
    public static void setConfirmButtonBackgroundDrawable(View view, int userType) {
        // Sets a plain background colour; every type other than 0 gets the employer colour.
        view.setBackgroundColor(getColor(view.getContext(),
                userType == 0 ? R.color.btn_nanny_normal_bg : R.color.btn_login_normal_bg));
    }

    /** funName of the profile update for the user type. */
    public static String getUpdateHeaderByTag(int userType) {
        // Any value other than 1, including 0, gives UpAuntie.
        return userType == 1 ? "UpEmployer" : "UpAuntie";
    }

    public static Bitmap convertUrlToBitmap(String path) {
        // Decodes a file path, not a URL; gives null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /** Scales the bitmap to cover width x height and cuts the centre. */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        // The larger scale brings both sides up to at least the target. A 200x100 bitmap cut to
        // 100x100 uses scale 1.0, stays 200x100 and is cut from x 50.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps rounding from leaving a side one pixel short of the crop.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }

    public static void hideSoftInputShow(Activity activity) {
        // Does nothing when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            forceHideSoftInput(activity, view);
        }
    }

    public static void forceHideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void makePhoneCall(Activity activity, String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        try {
            // ACTION_CALL needs the CALL_PHONE permission. Without it, the SecurityException falls
            // back to the dialer with the number filled in.
            activity.startActivity(new Intent(Intent.ACTION_CALL, uri));
        } catch (SecurityException e) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        }
    }

    public static void CommentAppInStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market links.
            Toast.makeText(context, R.string.hint_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the gallery for one image; crop asks it for a square crop (the avatar). */
    public static void selectorPhoto(Activity activity, int requestCode, boolean crop) {
        AndroidImagePicker.getInstance().selectPhoto(activity, requestCode, crop);
    }

    public static void noMoreData(Context context, final PullToRefreshBase<?> refreshView) {
        // Posted so the refresh completes on a later turn of the view's message loop instead of
        // inside the current callback.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        });
    }

    public static void registerXGPush(Context context, String account, String tag) {
        XGPushManager.registerPush(context, account);
        if (!TextUtils.isEmpty(tag)) {
            XGPushManager.setTag(context, tag);
        }
    }

    /** This device's IPv4 address (not loopback), or null. */
    public static String getHostIp() {
        try {
            // Returns the first match in enumeration order; any error, such as having no
            // interfaces, gives null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** When the download finished, starts installing the file and returns true. */
    public static boolean downloadResult(Context context, DownloadManager downloadManager, long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // Needs a row for the id with status STATUS_SUCCESSFUL; pending, failed or unknown
            // downloads give false.
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                return false;
            }
        } finally {
            // The finally block closes the cursor even on the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri uri = downloadManager.getUriForDownloadedFile(id);
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows a non-Activity context, and the read grant lets the installer open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
