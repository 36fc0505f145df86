/*
 * Serializable course record that sorts by price. Price, like the other text fields, is kept as a
 * string, and compareTo parses both prices on every comparison. Sorting a list of courses
 * therefore puts them in ascending numeric price order, and every course in it needs a price that
 * parses.
 */
package cn.com.melvono.hiayi.vo;

import java.io.Serializable;

public class Course implements Serializable, Comparable<Course> {
    private String brief;
    private String contentDetail;
    private int courseType;
    private String id;
    private String name;
    private String parentID;
    private int payResult;
    private int payType;
    private int position;
    private String price;
    private long timeMillions;
    private String url;

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getContentDetail() {
        return contentDetail;
    }

    public void setContentDetail(String contentDetail) {
        this.contentDetail = contentDetail;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getTimeMillions() {
        return timeMillions;
    }

    public void setTimeMillions(long timeMillions) {
        this.timeMillions = timeMillions;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compares by numeric value, so 9.9 sorts before 10, while plain string order would put "10"
     * first. A null price throws NullPointerException and non-numeric text throws
     * NumberFormatException, from either side of the comparison.
     */
    @Override
    public int compareTo(Course another) {
        // Double.compare returns 0 for equal values such as "10" and "10.0", so a stable sort
        // keeps such courses in their original relative order.
        return Double.compare(Double.parseDouble(price), Double.parseDouble(another.price));
    }
}
