// Stand-in for the AMap SDK's com.amap.api.maps.model.LatLng (map renderer not rebuilt): a point in degrees.
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * The SDK's constructor clamps latitude to ±90 and wraps longitude; these fields keep values
	 * as given.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public LatLng clone() {
		return new LatLng(latitude, longitude);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
