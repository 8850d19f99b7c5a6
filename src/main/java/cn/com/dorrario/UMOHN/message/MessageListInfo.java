/*
 * Holds one message tab's state: its AnnouncementItem list, whether the next reply should replace
 * it (isinit), whether the tab was just switched to (isfirst), a page counter and the last refresh
 * time. MessageActivity keeps one per tab and swaps them as the tabs change.
 */
package cn.com.dorrario.UMOHN.message;

import android.annotation.SuppressLint;

import cn.com.dorrario.UMOHN.announcement.AnnouncementItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListInfo {
	/**
	 * Public, and handed straight to the adapter, so the adapter always sees changes made through
	 * addListItem and clearListItem.
	 */
	public List<AnnouncementItem> list = new ArrayList<AnnouncementItem>();
	/**
	 * Starts true, so the first reply clears the list before adding.
	 */
	private boolean isinit = true;                       
	private int haspages = 1;                        
	private int pageSize = 10;                      
	private String haspagesdate = "";
	/**
	 * Set by a tab switch and cleared once the adapter has been rebuilt over this list.
	 */
	private boolean isfirst = false;
	public boolean isIsinit() {                         
		return isinit;
	}
	
	public void setIsinit(boolean isinit) {
		this.isinit = isinit;
	}
	
	public int getHaspages() {                        
		return haspages;
	}
	
	public void setHaspages(int haspages) {
		this.haspages = haspages;
	}
	
	public void addHaspages() {
		haspages++;
	}

	public String getHaspagesdate() {
		return haspagesdate;
	}
	@SuppressLint("SimpleDateFormat")
	public void setHaspagesdate() {
		// Formatted as month-day hour:minute, with no year, in the device's default time zone.
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		haspagesdate = dateFormat.format(now);
	}
	public void addListItem(JSONObject jsonObject) throws JSONException{
		// id, title, author, detail, create_time and an integer type are required; if any is
		// missing, getString or getInt throws JSONException and no item is added.
		String id = jsonObject.getString("id");
		String title = jsonObject.getString("title");
		String author = jsonObject.getString("author");
		String detail = jsonObject.getString("detail");
		String createTime = jsonObject.getString("create_time");
		// An absent news_image key leaves the noImage marker, which MessageDetail shows as no
		// picture.
		String newsImage = "noImage";
		if (jsonObject.toString().contains("news_image")) {
			newsImage = jsonObject.getString("news_image");
		}
		// The type is stored as text, so 3 becomes "3".
		String type = jsonObject.getInt("type")+"";
		AnnouncementItem item = new AnnouncementItem(id, title, author, detail, createTime, newsImage, type);
		list.add(item);
	}

	public List<AnnouncementItem> getList() {
		return list;
	}
	
	public void clearListItem(){
		if(list!=null&&list.size()>0){
			list.clear();
		}
	}
	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isIsfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}
	
}
