/*
 * Holds one bus line that serves a stop, with every field kept as the text read from the server's
 * JSON. Instances are Serializable so they can travel in Intent extras to the detail screen.
 */
package cn.com.dorrario.UMOHN.busstop;

import java.io.Serializable;

public class Busline implements Serializable {

	/**
	 * A fixed version keeps serialized instances readable after the fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The arguments must be passed in field order; BuslineActivity builds each instance this way
	 * from one JSON list entry.
	 */
	public Busline(String id, String busline, String fromstop, String tostop, String firsttime, String lasttime, String value) {
		this.id = id;
		this.busline = busline;
		this.fromstop = fromstop;
		this.tostop = tostop;
		this.firsttime = firsttime;
		this.lasttime = lasttime;
		this.value = value;
	}
	
	String id;
	String busline;
	String fromstop;
	String tostop;
	/**
	 * The adapter shows firsttime and lasttime joined by "-" as the service hours.
	 */
	String firsttime;
	String lasttime;
	/**
	 * The adapter appends "元" to this, so it holds the fare amount.
	 */
	String value;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusline() {
		return busline;
	}
	public void setBusline(String busline) {
		this.busline = busline;
	}
	public String getFromstop() {
		return fromstop;
	}
	public void setFromstop(String fromstop) {
		this.fromstop = fromstop;
	}
	public String getTostop() {
		return tostop;
	}
	public void setTostop(String tostop) {
		this.tostop = tostop;
	}
	public String getFirsttime() {
		return firsttime;
	}
	public void setFirsttime(String firsttime) {
		this.firsttime = firsttime;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}		
}
