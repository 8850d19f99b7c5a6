/*
 * A map marker for one service point. The constructor parses the category code and picks an icon
 * resource and icon name from two parallel tables, indexed by the code minus 1001.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Context;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;

public class Amenity extends MarkerObject {

	private static final long serialVersionUID = 1L;
	private int category;
	private String title;
	private String infomation;

	/**
	 * Parallel to iconNames: index i belongs to category 1001 + i, so the 15 entries cover codes
	 * 1001 to 1015.
	 */
	private int[] icons = new int[] {R.drawable.zip_repair,
			R.drawable.bicycle_repair, R.drawable.shoe_repair,
			R.drawable.car_repair, R.drawable.watch_repair,
			R.drawable.lock_repair, R.drawable.umbrella_repair,
			R.drawable.amenity_others, R.drawable.appliance_repair,
			R.drawable.haircut, R.drawable.cloth_repair, R.drawable.vegetable,
			R.drawable.breakfast, R.drawable.fruit, R.drawable.discount };

	private String[] iconNames = new String[] { "zip_repair", "bicycle_repair",
			"shoe_repair", "car_repair", "watch_repair", "lock_repair",
			"umbrella_repair", "amenity_others", "appliance_repair",
			"haircut", "cloth_repair", "vegetable", "breakfast", "fruit",
			"discount" };

	public Amenity(Context context, String id, String category, String title,
			String address, double latitude, double longitude, double distance, String infomation) {
		this.id = id;
		// A null or non-numeric category makes parseInt throw NumberFormatException.
		this.category = Integer.parseInt(category);
		this.setTitle(title);
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		// Rounded to whole units, e.g. 249.5 becomes 250 and 249.4 becomes 249.
		this.distance = (int) Math.round(distance);
		this.infomation = infomation;
		
		// Example: 1003 gives index 2, shoe_repair; 1000 or 1016 fall outside and get iconId -1.
		// In that case iconName is not set here.
		if (this.category - 1001 >= 0 && this.category - 1001 < icons.length) {
			iconId = icons[this.category - 1001];
			iconName = iconNames[this.category - 1001];
		} else {
			iconId = -1;
		}

	}

	public int getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfomation() {
		return infomation;
	}
	
	
}
