/*
 * Holds one parking place as a map marker: its position, rounded distance, free-space count, type
 * and name, plus an occupancy label and an icon chosen from the numeric state. The constructor
 * uses the Context only to read that label and to pass it to UMOUtil.getResID for the icon id.
 */
package cn.com.dorrario.UMOHN.park;

import android.content.Context;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;

public class Park extends MarkerObject {
	private static final long serialVersionUID = 1L;
	// 车位类型
	private String type;
	// 车位余量
	private int remaining;
	// 停车场名
	private String parkName;

	private String remainStatus;

	public Park(Context context, String markerId, String type, String address,
			double latitude, double longitude, int surplusBerchCount,
			double distance, String parkingName, int state) {
		id = markerId;
		this.type = type;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		remaining = surplusBerchCount;
		// Distance is rounded to the nearest whole number, so 12.5 becomes 13 and 12.4 becomes 12.
		this.distance = (int) Math.round(distance);

		String stateStr = null;
		// States 0 and 4 both map to the "lot" icon and label, 1 to "fill", 2 to "part" and 3 to
		// "few". The suffix is appended to "parking_" to form the icon name, so state 3 gives
		// "parking_few".
		switch (state) {
		case 0:
			stateStr = "lot";
			remainStatus = context.getString(R.string.parking_lot);
			break;
		case 1:
			stateStr = "fill";
			remainStatus = context.getString(R.string.parking_fill);
			break;
		case 2:
			stateStr = "part";
			remainStatus = context.getString(R.string.parking_part);
			break;
		case 3:
			stateStr = "few";
			remainStatus = context.getString(R.string.parking_few);
			break;
		case 4:
			stateStr = "lot";
			remainStatus = context.getString(R.string.parking_lot);
			break;
		}

		setIconName("parking_"+stateStr);
		setIconId(UMOUtil.getResID(context, "drawable", iconName,
				"cn.com.dorrario.UMOHN"));

		this.parkName = parkingName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getRemainState() {
		return remainStatus;
	}

	public void setRemainState(String remainState) {
		this.remainStatus = remainState;
	}
}
