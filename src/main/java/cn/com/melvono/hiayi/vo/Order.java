/*
 * Holds one order's identifiers and numbers, parties, addresses, money amounts, state codes and
 * times, with a plain getter and setter for most fields. It implements Serializable, and every
 * field is a String, int, long or the ArrayList of image URLs, so default Java serialization
 * writes the whole order. Image URLs are the only collection, and they are added one at a time
 * rather than set as a whole.
 */
package cn.com.melvono.hiayi.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {
    /**
     * Created at construction so setGoodImage can append without a null check, so a new order
     * starts with an empty list.
     */
    private List<String> goodImage = new ArrayList<>();
    private String address;
    private String addressId;
    private String awaitPayment;
    /**
     * The bank name and account number are plain strings, included in serialization like every
     * other field.
     */
    private String bank;
    private String bankNo;
    /**
     * Order numbers such as billOrderNo, orderNo, resultNo, serviceOrderNo and platformNo are
     * strings, which keeps leading zeros and non-digit characters as they were set.
     */
    private String billOrderNo;
    /**
     * Times are stored as long values and read 0 until set, so 0 is also what an unassigned time
     * looks like.
     */
    private long billTimeMillions;
    private String consignee;
    private int count;
    private String courierNumber;
    /**
     * Amounts such as deduct, deposit, fee, monthFee, premium, price, salary, total and yearFee
     * are strings. String comparison orders "100" before "20", so they must be parsed before any
     * numeric comparison or sum.
     */
    private String deduct;
    private String deposit;
    private String employer;
    private String fee;
    private String id;
    private long interviewTimeMillions;
    /**
     * Flag-like fields such as isFirstMonth, isFirstOrder, isShowLowPrice and isYearFee are int
     * codes rather than booleans, and each reads 0 until set.
     */
    private int isFirstMonth;
    private int isFirstOrder;
    private int isShowLowPrice;
    private int isYearFee;
    private int month;
    private String monthFee;
    private String nannyName;
    private int occupationType;
    private String orderName;
    private String orderNo;
    /**
     * orderState, payState and state are three separate int codes, each 0 on a new order. Setting
     * one leaves the others unchanged.
     */
    private int orderState;
    private String payee;
    private String payment;
    /**
     * This and the other time fields, including the interview, bill and service start and end
     * times, are independent longs. The class never derives one from another.
     */
    private long payOrderTimeMillions;
    private int payState;
    private String phone;
    private String platformNo;
    private String premium;
    private String price;
    private String resultNo;
    private String salary;
    private String serviceOrderNo;
    private long serviceStartTimeMillions;
    private String source;
    private int state;
    private long timeMillions;
    private String title;
    private String total;
    private int type;
    private String yearFee;
    private int period;
    private long serviceEndTimeMillions;
    /**
     * The work city is free text, not a City object, so it carries no id.
     */
    private String workCity;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAwaitPayment() {
        return awaitPayment;
    }

    public void setAwaitPayment(String awaitPayment) {
        this.awaitPayment = awaitPayment;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBillOrderNo() {
        return billOrderNo;
    }

    public void setBillOrderNo(String billOrderNo) {
        this.billOrderNo = billOrderNo;
    }

    public long getBillTimeMillions() {
        return billTimeMillions;
    }

    public void setBillTimeMillions(long billTimeMillions) {
        this.billTimeMillions = billTimeMillions;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCourierNumber(String courierNumber) {
        this.courierNumber = courierNumber;
    }

    public String getDeduct() {
        return deduct;
    }

    public void setDeduct(String deduct) {
        this.deduct = deduct;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * Returns the internal list itself, not a copy. A caller's add or clear changes this order's
     * images and what a later serialization writes.
     */
    public List<String> getGoodImage() {
        return goodImage;
    }

    /**
     * Appends despite the setter name. Calling it with "a" and then "b" leaves [a, b], and a
     * repeated or null url is added as a further entry.
     */
    public void setGoodImage(String url) {
        goodImage.add(url);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getInterviewTimeMillions() {
        return interviewTimeMillions;
    }

    public void setInterviewTimeMillions(long interviewTimeMillions) {
        this.interviewTimeMillions = interviewTimeMillions;
    }

    public int getIsFirstMonth() {
        return isFirstMonth;
    }

    public void setIsFirstMonth(int isFirstMonth) {
        this.isFirstMonth = isFirstMonth;
    }

    public int getIsFirstOrder() {
        return isFirstOrder;
    }

    public void setIsFirstOrder(int isFirstOrder) {
        this.isFirstOrder = isFirstOrder;
    }

    public int getIsShowLowPrice() {
        return isShowLowPrice;
    }

    public void setIsShowLowPrice(int isShowLowPrice) {
        this.isShowLowPrice = isShowLowPrice;
    }

    public void setIsYearFee(int isYearFee) {
        this.isYearFee = isYearFee;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getMonthFee() {
        return monthFee;
    }

    public void setMonthFee(String monthFee) {
        this.monthFee = monthFee;
    }

    public String getNannyName() {
        return nannyName;
    }

    public void setNannyName(String nannyName) {
        this.nannyName = nannyName;
    }

    public int getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(int occupationType) {
        this.occupationType = occupationType;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public long getPayOrderTimeMillions() {
        return payOrderTimeMillions;
    }

    public void setPayOrderTimeMillions(long payOrderTimeMillions) {
        this.payOrderTimeMillions = payOrderTimeMillions;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    /**
     * Returns the text exactly as it was set, or null if it was never set.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getResultNo() {
        return resultNo;
    }

    public void setResultNo(String resultNo) {
        this.resultNo = resultNo;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public void setServiceOrderNo(String serviceOrderNo) {
        this.serviceOrderNo = serviceOrderNo;
    }

    public long getServiceStartTimeMillions() {
        return serviceStartTimeMillions;
    }

    public void setServiceStartTimeMillions(long serviceStartTimeMillions) {
        this.serviceStartTimeMillions = serviceStartTimeMillions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimeMillions() {
        return timeMillions;
    }

    public void setTimeMillions(long timeMillions) {
        this.timeMillions = timeMillions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returned as set. The class never computes the total from price, fee, deposit or the other
     * amounts.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getYearFee() {
        return yearFee;
    }

    public void setYearFee(String yearFee) {
        this.yearFee = yearFee;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getServiceEndTimeMillions() {
        return serviceEndTimeMillions;
    }

    public void setServiceEndTimeMillions(long serviceEndTimeMillions) {
        this.serviceEndTimeMillions = serviceEndTimeMillions;
    }

    public String getWorkCity() {
        return workCity;
    }

    public void setWorkCity(String workCity) {
        this.workCity = workCity;
    }
}
