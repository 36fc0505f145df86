/*
 * Holds one advertisement record (id, title, three total and Ach count pairs for shop, country and
 * city, a type, a list of URLs, a time value and an audit state) and lets it be passed between
 * Android components as a Parcelable. writeToParcel flattens the fields, and CREATOR rebuilds an
 * object through the private Parcel constructor, so the two must handle the fields in the same
 * order. The remaining methods are plain getters and setters, except that the URL list setter
 * appends one entry instead of replacing the list.
 */
package cn.com.melvono.hiayi.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告
 */

public class Advertise implements Parcelable {

    private String id;
    private String title;
    private int shopAdvTotal;
    private int shopAdvAch;

    private int countryAdvTotal;
    private int countryAdvAch;

    private int cityAdvTotal;
    private int cityAdvAch;

    private int advType;
    /**
     * Created by the field initializer, which runs before any constructor body, so the Parcel
     * constructor can fill this same list through readStringList and a fresh object never has a
     * null list.
     */
    private List<String> advUrlList = new ArrayList<>();

    private long timeMillions;

    private int auditState;

    public Advertise() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a parcel carries no field
     * names, so adding, removing or reordering a field in one method without the other shifts
     * every later read.
     */
    private Advertise(Parcel in) {
        id = in.readString();
        title = in.readString();
        shopAdvTotal = in.readInt();
        shopAdvAch = in.readInt();
        countryAdvTotal = in.readInt();
        countryAdvAch = in.readInt();
        cityAdvTotal = in.readInt();
        cityAdvAch = in.readInt();
        advType = in.readInt();
        in.readStringList(advUrlList);
        timeMillions = in.readLong();
        auditState = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Advertise createFromParcel(Parcel in) {
            return new Advertise(in);
        }

        @Override
        public Advertise[] newArray(int size) {
            return new Advertise[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(shopAdvTotal);
        dest.writeInt(shopAdvAch);
        dest.writeInt(countryAdvTotal);
        dest.writeInt(countryAdvAch);
        dest.writeInt(cityAdvTotal);
        dest.writeInt(cityAdvAch);
        dest.writeInt(advType);
        dest.writeStringList(advUrlList);
        dest.writeLong(timeMillions);
        dest.writeInt(auditState);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getShopAdvTotal() {
        return shopAdvTotal;
    }

    public void setShopAdvTotal(int shopAdvTotal) {
        this.shopAdvTotal = shopAdvTotal;
    }

    public int getCountryAdvTotal() {
        return countryAdvTotal;
    }

    public void setCountryAdvTotal(int countryAdvTotal) {
        this.countryAdvTotal = countryAdvTotal;
    }

    public int getCityAdvTotal() {
        return cityAdvTotal;
    }

    public void setCityAdvTotal(int cityAdvTotal) {
        this.cityAdvTotal = cityAdvTotal;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getShopAdvAch() {
        return shopAdvAch;
    }

    public void setShopAdvAch(int shopAdvAch) {
        this.shopAdvAch = shopAdvAch;
    }

    public int getCountryAdvAch() {
        return countryAdvAch;
    }

    public void setCountryAdvAch(int countryAdvAch) {
        this.countryAdvAch = countryAdvAch;
    }

    public int getCityAdvAch() {
        return cityAdvAch;
    }

    public void setCityAdvAch(int cityAdvAch) {
        this.cityAdvAch = cityAdvAch;
    }

    /**
     * Returns the live list, so changes a caller makes to it also change this object and what
     * writeToParcel sends.
     */
    public List<String> getAdvUrlList() {
        return advUrlList;
    }

    /**
     * Appends rather than replaces: setAdvUrlList("a") then setAdvUrlList("b") leaves [a, b],
     * after any entries already read from a parcel.
     */
    public void setAdvUrlList(String advUrl) {
        this.advUrlList.add(advUrl);
    }

    public long getTimeMillions() {
        return timeMillions;
    }

    public void setTimeMillions(long timeMillions) {
        this.timeMillions = timeMillions;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
