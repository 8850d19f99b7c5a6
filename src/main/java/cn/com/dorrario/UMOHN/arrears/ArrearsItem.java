/*
 * An immutable parking-arrears row. Area, fee and both times are kept exactly as received and
 * never parsed, so formatting is up to the code that shows them.
 */
package cn.com.dorrario.UMOHN.arrears;

/**
 * @ClassName: ArrearsItem
 * @Description: 一条停车欠费记录（area 为 "#查询总数#" 或 "#无数据#" 时是特殊行）
 */
public class ArrearsItem {

	private String mArea;
	private String mFee;
	private String mStartTime;
	private String mEndTime;

	public ArrearsItem(String area, String fee, String startTime, String endTime) {
		mArea = area;
		mFee = fee;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public String getArea() {
		return mArea;
	}

	public String getFee() {
		return mFee;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getEndTime() {
		return mEndTime;
	}
}
