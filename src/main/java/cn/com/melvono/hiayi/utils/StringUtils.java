/*
 * Formats and parses strings for the UI: two-decimal and money text through BigDecimal rounding
 * plus NumberFormat, percent text, sex labels and flags, date and period text, digit checks, a
 * query-string URL whose MerryCode value getMerryCode reads back, and coloured title/content
 * spannables. Every method is static and keeps no state, and the formatters are built fresh on
 * each call in the default locale.
 */
package cn.com.melvono.hiayi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.com.melvono.hiayi.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 获取 MerryCode
     */
    public static String getMerryCode(String result) {
        String merryCodeTitle = "MerryCode";
        // Returns the value of the first "&"-separated piece that contains "MerryCode", or null if
        // none does. For a getQRUrl result, the first piece is the address ending in
        // "?MerryCode=code", so the code comes back.
        String[] datas = result.split("&");
        for (String temp : datas) {
            if (temp.contains(merryCodeTitle)) {
                return getValue(temp, merryCodeTitle);
            }
        }
        return null;
    }

    /**
     * Takes everything after the first key followed by "=", so ("a?MerryCode=X12", "MerryCode")
     * yields "X12".
     */
    private static String getValue(String content, String key) {
        String prefix = key + "=";
        int prefixLength = prefix.length();
        int prefixIndex = content.indexOf(prefix);
        return content.substring(prefixIndex + prefixLength, content.length());
    }

    /**
     * 获取性别
     */
    public static String getStringSex(int type) {
        // Only 1 maps to "先生"; any other value yields "女士".
        String sex = "女士";
        if (type == 1) {
            sex = "先生";
        }
        return sex;
    }

    /**
     * Null or empty gives 0, exactly "女士" gives 2 and any other text gives 1, so
     * getSexFlag(getStringSex(2)) is 2.
     */
    public static int getSexFlag(String sex) {
        if (TextUtils.isEmpty(sex)) {
            return 0;
        }
        if (TextUtils.equals(sex, "女士")) {
            return 2;
        }
        return 1;
    }

    /**
     * Parts are joined as passed, with no padding, so month "3" stays "3".
     */
    public static String appendDateString(String year, String month, String day) {
        StringBuilder data = new StringBuilder();
        data.append(year).append("-");
        data.append(month).append("-");
        data.append(day);
        return data.toString();
    }

    /**
     * @return 带人民币符号、保留两位小数的字符串，如 ¥1234.50
     */
    public static String showMoneyTagTwoDecimal(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return "";
        } else {
            /**
             * 保留2个小数位
             */
            BigDecimal value = new BigDecimal(strValue);
            // Rounds half up, so "2.345" becomes 2.35; a non-numeric string makes the BigDecimal
            // constructor throw NumberFormatException.
            value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
            NumberFormat formater = NumberFormat.getNumberInstance();
            formater.setMaximumFractionDigits(2);
            formater.setMinimumFractionDigits(2);
            // Exactly two fraction digits and no grouping, so 1234.5 prints as 1234.50 with the
            // locale's decimal separator.
            formater.setGroupingUsed(false);
            /**
             * RMB 符号
             */
            return "¥".concat(formater.format(value));
        }
    }

    public static String showMoneyTagTwoDecimal(BigDecimal value) {
        /**
         * 保留2个小数位
         */
        value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
        NumberFormat formater = NumberFormat.getNumberInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        formater.setGroupingUsed(false);
        /**
         * RMB 符号
         */
        return "¥".concat(formater.format(value));
    }

    public static String getTwoDecimal(BigDecimal value) {
        /**
         * 保留2个小数位
         */
        value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
        // NumberFormat.getInstance equals getNumberInstance, so these results differ from the
        // money methods only by the "¥" prefix.
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        formater.setGroupingUsed(false);
        return formater.format(value);
    }

    public static String getTwoDecimal(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return "";
        } else {
            /**
             * 保留2个小数位
             */
            BigDecimal value = new BigDecimal(strValue);
            value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
            NumberFormat formater = NumberFormat.getInstance();
            formater.setMaximumFractionDigits(2);
            formater.setMinimumFractionDigits(2);
            formater.setGroupingUsed(false);
            return formater.format(value);
        }
    }

    /**
     * @return 保留两位小数的字符串，如 1234.00
     */
    public static String getTwoDecimal(int value) {
        /**
         * 保留2个小数位
         */
        BigDecimal intValue = new BigDecimal(value);
        // An int has no fraction, so 1234 only gains zeros: 1234.00.
        intValue = intValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        formater.setGroupingUsed(false);
        return formater.format(intValue);
    }

    /**
     * double || float 都可以转化
     *
     * @return 保留两位小数的字符串，如 1234.56
     */
    public static String getTwoDecimal(double value) {
        /**
         * 保留2个小数位
         */
        BigDecimal intValue = BigDecimal.valueOf(value);
        // valueOf goes through Double.toString, so 2.675 rounds to 2.68 rather than from its
        // slightly smaller binary value.
        intValue = intValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        NumberFormat formater = NumberFormat.getInstance();
        formater.setMaximumFractionDigits(2);
        formater.setMinimumFractionDigits(2);
        formater.setGroupingUsed(false);
        return formater.format(intValue);
    }

    public static String doubleToPercent(double d) {

        // Multiplies by 100 and shows no fraction digits with half-even rounding, so 0.256 gives
        // "26%" and 0.125 gives "12%".
        NumberFormat mFormat = NumberFormat.getPercentInstance();
        return mFormat.format(d);

    }

    /**
     * 获取二维码
     */
    public static String getQRUrl(String account, String code, int accountype) {

        // Values are appended without URL encoding, so getMerryCode returns the whole code only
        // while it holds no "&".
        StringBuilder builder = new StringBuilder(
                "https://www.qrservice.example:8707"
                        + "/HYInterface/UserData?"
        );
        builder.append("MerryCode").append("=").append(code);
        builder.append("&");
        builder.append("UserID").append("=").append(account);
        builder.append("&");
        builder.append("UserType").append("=").append(accountype);

        return builder.toString();
    }

    /**
     * 获取数字
     */
    public static String getNumberFromString(String content) {
        // Drops every non-digit character, including minus signs and points, so "a-12.5b" becomes
        // "125".
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(content);
        String result = matcher.replaceAll("").trim();

        return result;
    }


    public static String showPeriodTime(Resources res, int period) {

        StringBuilder builder = new StringBuilder();
        // From 12 up, whole years by integer division, so 14 shows as 1 year.
        if (period < 12) {
            builder.append(period).append("个").append(res.getString(R.string.month));
        } else {
            int year = period / 12;
            builder.append(year).append(res.getString(R.string.year));
        }
        return builder.toString();
    }

    public static boolean isNumber(String str) {
        if (!TextUtils.isEmpty(str)) {
            // An optional leading minus then digits only; "+5" and "1.0" are rejected.
            return str.matches("-?\\d+");
        }
        return false;
    }

    /**
     * -1 marks null or non-integer input and is also the result for a real -1. Digit strings
     * beyond int range pass isNumber and make Integer.parseInt throw NumberFormatException.
     */
    public static int parseInt(Object obj) {
        if (obj == null) {
            return -1;
        }
        String text = obj.toString();
        if (isNumber(text)) {
            return Integer.parseInt(text);
        }
        return -1;
    }


    /**
     * 设置字符串部分内容颜色
     */
    public static SpannableStringBuilder setContentSpannableString(Context context, String title, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title).append(context.getString(R.string.blank_space)).append(content);
        ForegroundColorSpan colorSpanTitleContent = new ForegroundColorSpan(Color.rgb(86, 86, 86));
        // The span starts after the title, so the space and content take the colour.
        // EXCLUSIVE_INCLUSIVE lets text appended later take it too.
        builder.setSpan(colorSpanTitleContent, title.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }


    /**
     * 设置字符串部分内容颜色
     */
    public static SpannableStringBuilder setContentSpannableQuotationString(String title, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Without a separator, the coloured range is exactly content.
        builder.append(title).append(content);
        ForegroundColorSpan colorSpanTitleContent = new ForegroundColorSpan(Color.rgb(86, 86, 86));
        builder.setSpan(colorSpanTitleContent, title.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
