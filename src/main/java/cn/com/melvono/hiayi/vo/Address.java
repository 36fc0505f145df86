/*
 * Holds one postal address with a contact name, phone and remark, plus a default-address flag. It
 * can be passed between Android components as a Parcelable. Identity is the id alone: equals and
 * hashCode ignore every other field, so two entries with the same id count as duplicates in sets
 * and in list lookups.
 */
package cn.com.melvono.hiayi.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Address implements Parcelable {
    private String address;
    private String city;
    private String county;
    private boolean defaultAddress;
    private String id;
    private String name;
    private String phone;
    private String province;
    private String remark;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Address() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering one side without
     * the other shifts every later value into the wrong field.
     */
    protected Address(Parcel in) {
        address = in.readString();
        city = in.readString();
        county = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        defaultAddress = in.readByte() != 0;
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        province = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeByte(defaultAddress ? (byte) 1 : 0);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Address objects from a Parcel through this field, which must be public,
     * static and named CREATOR.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two addresses without ids compare
        // equal. Because of instanceof, a subclass instance with the same id also matches.
        return o instanceof Address && TextUtils.equals(id, ((Address) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps this consistent with equals treating null ids as
        // equal.
        return id == null ? 0 : id.hashCode();
    }
}
