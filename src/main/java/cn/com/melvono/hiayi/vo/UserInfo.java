/*
 * Stores one user's profile fields and moves them between Android components as a Parcelable.
 * writeToParcel emits every field in declaration order, and the Parcel constructor reads them back
 * in that same order, with the two booleans packed as bytes; CREATOR is how the framework reaches
 * that constructor. isProfile is the only derived value, computed from identity. A few fields,
 * such as audit, birthday, expectSalary, userType and workState, have setters and travel in the
 * parcel but have no getter in this class.
 */
package cn.com.melvono.hiayi.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserInfo implements Parcelable {
    private String account;
    private String address;
    private int age;
    /**
     * Sent through the parcel as one byte, 1 for true and 0 for false, in the same way as deposit.
     */
    private boolean audit;
    private String avatar;
    private String bindMerryCode;
    /**
     * Kept as a raw long and parcelled with writeLong and readLong; this class applies no
     * conversion or unit to it.
     */
    private long birthday;
    private String city;
    private String cityNO;
    private String contactName;
    private String contactPhone;
    private String contactRelation;
    private String county;
    private boolean deposit;
    private int expectSalary;
    private int height;
    private String identity;
    private String imageUrl;
    private int indirect;
    private int member;
    /**
     * Another raw long: it must stay paired with writeLong and readLong, since an int read would
     * take only 4 of its 8 bytes and misalign every later field.
     */
    private long memberEndTimemillions;
    private String merryCode;
    private String name;
    private String occupation;
    private String phone;
    private String province;
    private int rating;
    private String remarks;
    private String salary;
    private int sex;
    private String showSalary;
    private int userType;
    private String workCity;
    private String workflowState;
    private int workMonth;
    private long workStartTime;
    private int workState;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBindMerryCode() {
        return bindMerryCode;
    }

    public void setBindMerryCode(String bindMerryCode) {
        this.bindMerryCode = bindMerryCode;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityNO() {
        return cityNO;
    }

    public void setCityNO(String cityNO) {
        this.cityNO = cityNO;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactRelation() {
        return contactRelation;
    }

    public void setContactRelation(String contactRelation) {
        this.contactRelation = contactRelation;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public void setExpectSalary(int expectSalary) {
        this.expectSalary = expectSalary;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIndirect() {
        return indirect;
    }

    public void setIndirect(int indirect) {
        this.indirect = indirect;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public long getMemberEndTimemillions() {
        return memberEndTimemillions;
    }

    public void setMemberEndTimemillions(long memberEndTimemillions) {
        this.memberEndTimemillions = memberEndTimemillions;
    }

    public String getMerryCode() {
        return merryCode;
    }

    public void setMerryCode(String merryCode) {
        this.merryCode = merryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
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

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getShowSalary() {
        return showSalary;
    }

    public void setShowSalary(String showSalary) {
        this.showSalary = showSalary;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getWorkCity() {
        return workCity;
    }

    public void setWorkCity(String workCity) {
        this.workCity = workCity;
    }

    public String getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(String workflowState) {
        this.workflowState = workflowState;
    }

    public int getWorkMonth() {
        return workMonth;
    }

    public void setWorkMonth(int workMonth) {
        this.workMonth = workMonth;
    }

    public long getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(long workStartTime) {
        this.workStartTime = workStartTime;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public String getCountry() {
        // No field backs this value: every call returns null, so callers need a null check.
        return null;
    }

    public String getOrderNo() {
        // Likewise reads no field and returns null on every call.
        return null;
    }

    /** 雇主已有资料: the survey profile (EmployerProfileActivity) gives the server the ID number that login returns. */
    public boolean isProfile() {
        // TextUtils.isEmpty is true only for null or a zero-length string. So identity null or ""
        // gives false, while any other value, even a single space, gives true.
        return !TextUtils.isEmpty(identity);
    }

    /**
     * Leaves every field at its Java default (numbers 0, booleans false, strings null), so
     * isProfile starts out false.
     */
    public UserInfo() {
    }

    /**
     * Rebuilds a UserInfo from a parcel written by writeToParcel. Each read must match its write
     * at the same position in type as well as order. A readInt where a long was written, or a
     * swapped pair of strings, silently shifts or mixes every later field instead of failing.
     */
    protected UserInfo(Parcel in) {
        account = in.readString();
        address = in.readString();
        age = in.readInt();
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0.
        audit = in.readByte() != 0;
        avatar = in.readString();
        bindMerryCode = in.readString();
        birthday = in.readLong();
        city = in.readString();
        cityNO = in.readString();
        contactName = in.readString();
        contactPhone = in.readString();
        contactRelation = in.readString();
        county = in.readString();
        deposit = in.readByte() != 0;
        expectSalary = in.readInt();
        height = in.readInt();
        // identity is restored here, so isProfile gives the same answer on the receiving side.
        identity = in.readString();
        imageUrl = in.readString();
        indirect = in.readInt();
        member = in.readInt();
        memberEndTimemillions = in.readLong();
        merryCode = in.readString();
        name = in.readString();
        occupation = in.readString();
        phone = in.readString();
        province = in.readString();
        rating = in.readInt();
        remarks = in.readString();
        salary = in.readString();
        sex = in.readInt();
        showSalary = in.readString();
        // userType has no getter in this class but is still carried through the parcel.
        userType = in.readInt();
        workCity = in.readString();
        workflowState = in.readString();
        workMonth = in.readInt();
        // workStartTime and workState are the last values written, so they are read last. Keeping
        // new fields at the end on both sides makes the order easy to check.
        workStartTime = in.readLong();
        workState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(address);
        dest.writeInt(age);
        // The flag is stored as the byte 1 or 0, which the constructor turns back into a boolean
        // with != 0.
        dest.writeByte(audit ? (byte) 1 : 0);
        dest.writeString(avatar);
        dest.writeString(bindMerryCode);
        dest.writeLong(birthday);
        dest.writeString(city);
        dest.writeString(cityNO);
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(contactRelation);
        dest.writeString(county);
        dest.writeByte(deposit ? (byte) 1 : 0);
        dest.writeInt(expectSalary);
        dest.writeInt(height);
        dest.writeString(identity);
        dest.writeString(imageUrl);
        dest.writeInt(indirect);
        dest.writeInt(member);
        dest.writeLong(memberEndTimemillions);
        dest.writeString(merryCode);
        dest.writeString(name);
        dest.writeString(occupation);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeInt(rating);
        dest.writeString(remarks);
        dest.writeString(salary);
        dest.writeInt(sex);
        dest.writeString(showSalary);
        dest.writeInt(userType);
        dest.writeString(workCity);
        dest.writeString(workflowState);
        dest.writeInt(workMonth);
        dest.writeLong(workStartTime);
        dest.writeInt(workState);
    }

    @Override
    public int describeContents() {
        // 0 marks that no file descriptors are among the written values.
        return 0;
    }

    /**
     * The Parcelable framework finds this static field by the name CREATOR; renaming it stops
     * UserInfo from being unparcelled.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill when a UserInfo array is read.
            return new UserInfo[size];
        }
    };
}
