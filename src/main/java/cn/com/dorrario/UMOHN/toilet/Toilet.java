package cn.com.dorrario.UMOHN.toilet;

import android.content.Context;
import android.util.Log;

import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;

public class Toilet extends MarkerObject{

	private static final long serialVersionUID = 1L;
	
	private String title;
	private int toiletType;

	/** constructor */
	public Toilet(Context context, String id, String address, double latitude, double longitude, double distance,
				String title, int toiletType)
	{
		this.id = id;
		this.title = title;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		// Distance is rounded to the nearest whole unit, e.g. 12.5 becomes 13.
		this.distance = (int)Math.round(distance);
		this.toiletType = toiletType;
		String suffix = null;
		Log.e("UMOtest","toiletType:"+toiletType);
		// Only 3001 and 3002 set a suffix. Any other type leaves suffix null, so string
		// concatenation gives "toiletpin_null".
		switch (toiletType) {
		case 3001:
			suffix = "social";
			break;
		case 3002:
			suffix = "govern";
			break;
		default:
			break;
		}
		setIconName("toiletpin_" + suffix);
		// The drawable is looked up by name at runtime, so each suffix needs a matching toiletpin_
		// drawable.
		setIconId(UMOUtil.getResID(context, "drawable", iconName, "cn.com.dorrario.UMOHN"));
	}

	/** get title of toilet */
	public String getTitle()
	{
		return title;
	}
	
	/** set title of toilet */
	public void setTitle(String title)
	{
		this.title = title;
	}
}
