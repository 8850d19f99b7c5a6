/*
 * Holds the fields shared by every kind of map marker: identity, address, coordinates, distance
 * from the current position, and icon. Subclasses fill the protected fields; from outside, only
 * the icon id and icon name can be changed.
 */
package cn.com.dorrario.UMOHN.common.map;

import java.io.Serializable;

/**
 * 地图标记对象的基类：停车场、公厕、便民服务、公交站点
 */
public abstract class MarkerObject implements Serializable {
	private static final long serialVersionUID = 1L;
	// 标记id
	protected String id;
	// 地址
	protected String address;
	protected double latitude;
	protected double longitude;
	// 与当前位置的距离（米）
	protected int distance;
	// 图标资源id
	protected int iconId;
	// 图标名称
	protected String iconName;

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getDistance() {
		return distance;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
}
