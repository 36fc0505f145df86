/*
 * Every getter returns null, so callers get null avatar, city, name and province.
 */
package cn.com.melvono.hiayi.vo;

public class AssistanceInfo {

    public String getAvatar() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getProvince() {
        return null;
    }
}
