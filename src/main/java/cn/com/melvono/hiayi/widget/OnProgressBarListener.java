package cn.com.melvono.hiayi.widget;

/**
 * <P>
 * Description:传递进度条更新的值
 * </P>
 */
public interface OnProgressBarListener {
	/**
	 * 进度更新回调
	 */
	public void onProgressChange(int curActivityIndex, int rate);
}
