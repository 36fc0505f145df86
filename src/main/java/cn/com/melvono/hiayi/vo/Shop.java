/*
 * Describes an item with an id, a display name, a list of image URLs, string prices and a selected
 * count, and passes it between Android components as a Parcelable. Writing and reading the Parcel
 * go field by field in one fixed order shared by writeToParcel and the Parcel constructor. CREATOR
 * is how the framework reaches that constructor.
 */
package cn.com.melvono.hiayi.vo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public class Shop implements Parcelable {
    private String id;
    /**
     * No setter replaces this list: setImageUrl appends to it, and getImageUrl returns this same
     * list, so changes made through the returned list show up in the shop.
     */
    private List<String> imageUrl = new ArrayList<>();
    private String name;
    private String originalPrice;
    private String price;
    private int selectCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    /**
     * Appends rather than replaces: calls with a, then b, leave the list as [a, b].
     */
    public void setImageUrl(String url) {
        imageUrl.add(url);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public Shop() {
    }

    /**
     * Must read in the same order and with the same types as writeToParcel; the values carry no
     * names, so any mismatch shifts every later field.
     */
    protected Shop(Parcel in) {
        id = in.readString();
        imageUrl = in.createStringArrayList();
        name = in.readString();
        originalPrice = in.readString();
        price = in.readString();
        selectCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringList(imageUrl);
        dest.writeString(name);
        dest.writeString(originalPrice);
        dest.writeString(price);
        dest.writeInt(selectCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
