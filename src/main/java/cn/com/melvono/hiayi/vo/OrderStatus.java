package cn.com.melvono.hiayi.vo;

/**
 * 订单状态
 */
public class OrderStatus {

    /*问题没有提交或者提交审核状态会**/
    public static final int STATUS_DEFAULT = 0;
    /*提交问题，等待审核会**/
    public static final int STATUS_AUDIT = 1;
    /*面试会状态**/
    public static final int STATUS_INTERVIEW = 2;
    /*支付分单状态**/
    public static final int STATUS_PAY = 3;
    /*调度分单状态**/
    public static final int STATUS_DISPATCH = 4;
    /*取消分单状态**/
    public static final int STATUS_CANCLE = 5;

}
