/*
 * Int codes 1 to 8 for occupation types; as plain ints, unlike a Java enum, nothing rejects
 * out-of-range values.
 */
package cn.com.melvono.hiayi.utils;

public class EnumOccupation {
	
	/**职业类型（OccupationName）*/
	public static final int NANNY = 1;
	public static final int BABYSITTER = 2;
	public static final int PARENTAL = 3;
	public static final int ASSISTANT = 4;
	public static final int DUSTCATCHER = 5;
	public static final int HOUSECLEAN = 6; 
	public static final int COMPANYCLEAN = 7; 
	public static final int MORESERVICE = 8;
}
