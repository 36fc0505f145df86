/*
 * Both getters return constants: getId returns null and getSigned returns 0.
 */
package cn.com.melvono.hiayi.vo;

public class CalendarItem {

    public String getId() {
        return null;
    }

    public int getSigned() {
        return 0;
    }
}
