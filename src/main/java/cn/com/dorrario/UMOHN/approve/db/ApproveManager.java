/*
 * A static facade over one shared ApproveDao. It turns ApproveBean fields into ContentValues for
 * writes and passes reads straight through. insert and update discard the DAO's boolean, so
 * callers cannot tell whether a write took place.
 */
package cn.com.dorrario.UMOHN.approve.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * 
 * desc   : 内容对应的数据库操作
 */
public class ApproveManager {
	
	/**
	 * Shared by every static method here; ApproveDao has no fields, so sharing it carries no state
	 * between calls.
	 */
	static ApproveDao dao = new ApproveDao();
	
	public static ApproveBean getDetailInfo(Context context,int id)
	{
		return dao.getContent(context, id);
	}
	
	public static void insert(Context context,ApproveBean apContent)
	{
		ContentValues values = new ContentValues();
		// The bean's own id goes into the id column, so an inserted row keeps the id the caller
		// chose.
		values.put("id", apContent.getId());
		values.put("name", apContent.getItemName());
		values.put("govs", apContent.getGovs());
		values.put("conditions", apContent.getConditions());
		values.put("materials", apContent.getMaterials());
		values.put("address", apContent.getAddress());
		values.put("phone", apContent.getPhone());
		values.put("http_img", apContent.getItemImg_http_path());
		values.put("local_img", apContent.getItemImg_local_path());
		values.put("create_time", apContent.getCreate_time());
		values.put("status", apContent.getStatus());
		
		dao.insertContent(context, values);
	}
	
	public static ArrayList<ApproveBean> getContents(Context context)
	{
		return dao.getContents(context);
	}
	
	public static boolean deleteContents(Context context)
	{
		// -1 is the DAO's flag for deleting every row in approve_info.
		return dao.deleteContent(context, -1);
	}
	
	public static void update(Context context,ApproveBean apContent)
	{
		ContentValues values = new ContentValues();
		// id is left out of the values because it is passed separately as the WHERE key for the
		// update.
		values.put("name", apContent.getItemName());
		values.put("govs", apContent.getGovs());
		values.put("conditions", apContent.getConditions());
		values.put("materials", apContent.getMaterials());
		values.put("address", apContent.getAddress());
		values.put("phone", apContent.getPhone());
		values.put("http_img", apContent.getItemImg_http_path());
		values.put("local_img", apContent.getItemImg_local_path());
		values.put("create_time", apContent.getCreate_time());
		values.put("status", apContent.getStatus());
		
		dao.updateContent(context, values, apContent.getId());
	}
	
}
