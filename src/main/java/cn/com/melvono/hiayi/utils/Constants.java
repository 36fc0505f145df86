/*
 * Holds app-wide constants: server endpoint URLs, the function names used in requests, intent
 * extra keys, role flags and a few settings. Every field is a static final primitive or String set
 * from a literal, so the compiler inlines these values into callers; after changing one, recompile
 * every class that uses it. The HEADER_ strings are the kind of text
 * RequestHeaderMap.getUpProfileHeaderMap takes as apiName and encrypts into its funName header.
 */
package cn.com.melvono.hiayi.utils;

/**
 * 全局参数设定
 */
public class Constants {
	
	public static final String HTTP_URL = "https://www.housekeeping.example:8707/HYInterface/hy/Auntie";
	/**
	 * Scheme, host and port shared by the HTTPS endpoints; no URL here is built from this field,
	 * so moving the server means editing each string separately.
	 */
	public static final String HTTP_HOST = "https://www.housekeeping.example:8707";
	public static final String HTTP_URL_ORDER = "https://www.housekeeping.example:8707/HYInterface/hy/Order";
	public static final String HTTP_URL_COURSE = "https://www.housekeeping.example:8707/HYInterface/hy/Product";
	public static final String HTTP_URL_PAY = "https://www.housekeeping.example:8707/HYInterface/hy/Pay";
	public static final String HTTP_URL_SHOP = "https://www.housekeeping.example:8707/HYInterface/ProductTable";
	public static final String HTTP_URL_SHOP_DETAIL = "https://www.housekeeping.example:8707/HYInterface/ListProduct";
	public static final String HTTP_URL_MEMBER = "https://www.housekeeping.example:8707/HYInterface/member";
	/**
	 * The only plain-HTTP URL here, on a separate host with no port, pointing at a static HTML
	 * page.
	 */
	public static final String HTTP_URL_ABOUT = "http://about.housekeeping.example/abouth5.html";
	public static final String HTTP_URL_SHOP_ORDER = "https://www.housekeeping.example:8707/HYInterface/ListPlaceOrder";

	public static final String HTTP_URL_MAKE_ORDER = "https://www.housekeeping.example:8707/HYInterface/placeUser";

    
    /**
     * http requeset default timeout
     */
    public static final int CONNECTION_TIME_OUT = 10000;
    
    /**
     * Starts and ends with a slash, so it can sit between a base directory and a file name without
     * extra separators.
     */
    public static final String APP_FILE = "/hiayi/";
    
    /**
     * A two-character string rather than an int, so the leading zero is kept.
     */
    public final static String mMode = "00";//银联接口
    
    /**request header String*/
  	public static final String HEADER_LOGIN = "UserLogin";
  	public static final String HEADER_HISTORY_MERRY_CODE = "QueryDrawMoneyList";
  	public static final String HEADER_MESSAGE = "QueryMeg";
    public static final String HEADER_SEND_SMS = "SendSMS";
    public static final String HEADER_CHECK_UPDATE_VERSION = "SystemUpdate";
    public static final String HEADER_GET_BANK_INFO = "GetUserBankCard";
    public static final String HEADER_DRAWMONEYCOUNT = "DrawMoneyCount";
    public static final String HEADER_MODIFY_PHONE = "UpRegisterMobile";
    public static final String HEADER_FEED_BACK = "AddCall"; 
    public static final String HEADER_NANNY_LIST = "AuntieQuery";
    public static final String HEADER_EMPLOYED_NANNY_LIST = "QueryContract";
    /**
     * Constant names and values differ freely, for example HEADER_NANNY_REGISTER holds AddAnutie,
     * so search by value when tracing a request.
     */
    public static final String HEADER_NANNY_REGISTER = "AddAnutie";
    public static final String HEADER_NANNY_DETAIL = "GetAuntieDate";
    public static final String HEADER_NANNY_OCCUPATION = "QueryOccupation";
    public static final String HEADER_NANNY_UPDATE_PROFILE = "UpAuntie";
    public static final String HEADER_NANNY_RESERVE_ORDER = "QueryOrderFee";
    public static final String HEADER_NANNY_DEPOSIT = "AddDepositOrder";
    public static final String HEADER_NANNY_TRAIN_COURSE = "TrainCourse";
    public static final String HEADER_QUERY_MSG_COUNT = "QueryCountMeg";
    public static final String HEADER_NANNY_QUERY_DRAWMONEY = "QueryDrawMoney";
    public static final String HEADER_NANNY_SALARY_LIST = "QueryWages";
    public static final String HEADER_NANNY_WORK_CONFIRM = "SubmitConfirm";
    public static final String HEADER_REMOVE_NANNY_RESUME = "AuntieOffline"; 
    public static final String HEADER_SEARCH_USER_DETAIL_PROFILE = "UserDateDetail";  
    public static final String HEADER_MERRY_CODE = "QueryMerryCodeDetail"; 
    public static final String HEADER_WITHDRAW_MERRY_CODE = "AddDrawMerry";
    public static final String HEADER_DAILY_TASK = "QueryTaskSign"; 
    public static final String HEADER_NANNY_ADD_TASK = "AddTaskSign"; 
    
    public static final String HEADER_COUNTORDER = "CountOrder";
    public static final String HEADER_DELETE_MESSAGE = "DelMeg"; 
    
    /**
     * The four address function names differ only by prefix: Query, Add, Up and De.
     */
    public static final String HEADER_EMPLOYER_ADDRESS_LIST = "QueryAdderss"; 
    public static final String HEADER_EMPLOYER_ADD_ADDRESS = "AddAdderss"; 
    public static final String HEADER_EMPLOYER_UPDATE_ADDRESS = "UpAdderss";
    public static final String HEADER_EMPLOYER_DELETE_ADDRESS = "DeAdderss";
    public static final String HEADER_EMPLOYER_BILL_LIST = "EmQueryBillOrder"; 
    public static final String HEADER_EMPLOYER_ORDER_LIST = "QuerySubscribeOrderAll"; 
    public static final String HEADER_EMPLOYER_RESERVE_OCCUPATION = "AddSubscribeOrder"; 
    public static final String HEADER_EMPLOYER_UPDATE_PROFILE = "UpEmployer"; 
    /**
     * Same text as the last path segment of HTTP_URL_SHOP; likewise ListProduct below matches the
     * end of HTTP_URL_SHOP_DETAIL.
     */
    public static final String HEADER_EMPLOYER_SHOP_PRDUCT_LIST = "ProductTable";
    public static final String HEADER_EMPLOYER_SHOP_PRDUCTION_DETAIL = "ListProduct";
    public static final String HEADER_SERVICE_PROFILE = "AddOrderDetail"; 
    public static final String HEADER_SHOP_ORDER_LIST = "QueryUserPorductOrder";
    public static final String HEADER_QUERY_PROFILE_SERVICE = "QueryNoContractDetail";
    public static final String HEADER_EMPLOYER_ORDER_DETAIL = "QuerySubscribeOrderDetail";
    public static final String HEADER_UPLOAD_IMAGE = "UpImages"; 
    public static final String HEADER_QUERY_HOT_CITY = "QueryHotCity"; 
    public static final String HEADER_NANNY_TRAIN_COURSE_DEPOSIT = "OrderAuntie";
    /**
     * Distinct from OrderAuntie above despite the shared prefix; choose by value, not by the
     * numeric suffix in the constant name.
     */
    public static final String HEADER_NANNY_TRAIN_COURSE_DEPOSIT2 = "OrderAuntieCourse";
    public static final String HEADER_EMPLOYER_MAKE_ORDER = "PlaceProduc"; 
    public static final String HEADER_TRAIN_QUERYTRAINCOURSE = "QueryTrainCourse";
    public static final String HEADER_CREATE_ORDER_NUMBER = "AddPayOrder"; 
    public static final String HEADER_CHECK_MERRY_CODE = "PayMerryCodeVerify"; 
    public static final String HEADER_WORK_DEPOSIT = "QueryDeposit";
    public static final String HEADER_UPBANKCARD = "UpBankCard";
    public static final String HEADER_ADDBANKCARD = "AddBankCard";
    public static final String HEADER_BING_CODE = "CodeBingMerryCode";
    public static final String HEADER_QUERY_MERRY_CODE = "QueryAuntieBinding";
    public static final String HEADER_NOTICE_ORDER_RESULT = "PayNotice";
    public static final String HEADER_UP_MESSAGE_STATUS = "UpMeg"; 
    /**
     * Lower-case member is the same text as the last path segment of HTTP_URL_MEMBER.
     */
    public static final String HEADER_EMPLOYER_MEMBER = "member"; 
    public static final String HEADER_UPDRAWPWD = "UpDrawPwd";
    public static final String HEADER_QUERYNODRAWMERRY = "QueryNoDrawMerry";
    
    //Constants
    public static final int IMAGE_UPDATE_PERCENT = 100;
    /**
     * Matches the OccupationName mentioned in EnumOccupation's doc comment.
     */
    public static final String PARAMS_TYPE = "OccupationName";
    /**
     * Generic extra keys; sender and receiver must use the same one, and the names say nothing
     * about the payload type.
     */
    public static final String INTENT_DATA = "data";
    public static final String INTENT_DATA2 = "data2";
    public static final String INTENT_DATA3 = "data3";
    public static final String INTENT_DATA4 = "data4";
    //Occupation FLAGS
    public static final int FLAGS_EMPLOYER = 0x01;//雇主
    /**
     * FLAGS_NANNY is 0 and FLAGS_EMPLOYER 1, so values do not follow declaration order; these 0 to
     * 4 codes are a different scale from EnumOccupation, where NANNY is 1, so the two must not be
     * mixed.
     */
    public static final int FLAGS_NANNY = 0x00;//保姆
    public static final int FLAGS_EMPLOY = 0x02;//员工
    public static final int FLAGS_SALES = 0x03;//销售
    public static final int FLAGS_DEPOSIT = 0x04;//保证金
    
    public static final String WEYCHAT_PAY_ID = "YOUR_WECHAT_APP_ID";
    
}
