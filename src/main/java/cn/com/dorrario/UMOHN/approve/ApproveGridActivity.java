/*
 * Shows a grid of administrative approval items and keeps its local store in step with the server.
 * On create, if external storage is present, a background task asks the server for items changed
 * since the last saved refresh time. It downloads each item's image and inserts or updates the
 * item through ApproveManager, and it saves the new refresh time. Back on the main thread, the
 * task closes the progress dialog and builds the grid from whatever ApproveManager now returns, so
 * items saved earlier still show when the fetch is skipped or fails. Tapping a cell opens
 * ApproveListActivity with that item's id.
 */
package cn.com.dorrario.UMOHN.approve;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.approve.db.ApproveBean;
import cn.com.dorrario.UMOHN.approve.db.ApproveManager;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.util.FileUtil;
import cn.com.dorrario.UMOHN.util.JsonUtil;
import cn.com.dorrario.UMOHN.util.MyLog;
import cn.com.dorrario.UMOHN.util.NetWorkUtil;
import cn.com.dorrario.UMOHN.util.UmoConfig;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：行政审批首页
 * 
 */
public class ApproveGridActivity extends UMOActivity {

	private GridView gridView = null;
	
	private ApproveGridItemAdapter adapter = null;
	
	/**
	 * Set by showProgress and dismissed by closeProgress; each showProgress call replaces the
	 * reference with a new dialog.
	 */
	ProgressDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.approve_grid);
		
		mTextView.setText(getString(R.string.approve_title2));
		
		mDownButton.setVisibility(View.GONE);
		
		mMenuButton.setVisibility(View.VISIBLE);
		
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Without external storage neither the sync nor the grid build runs: the user only gets a
		// toast and the grid stays empty.
		if (FileUtil.existSDCard()) {
			MyTask task = new MyTask();
			
			task.execute();
			
			// Showing the dialog after execute is still in time, because onPostExecute runs on
			// this main thread and so cannot close the dialog before onCreate returns.
			showProgress(getString(R.string.approve_loading));
		} else {
			UMOUtil.showToast(ApproveGridActivity.this, R.string.approve_card_error);
		}
	}
	
	
	/**
	 * Reads every stored item and copies its id, trimmed name and local image name into three
	 * parallel arrays, all indexed by grid position. The adapter receives names and images, while
	 * the click listener maps a position back to its id. Returns true only when at least one item
	 * was found.
	 */
	private boolean showItem(){
		boolean result = false;
		
		gridView = (GridView) findViewById(R.id.approve_gridView);
		
		ArrayList<ApproveBean> beans = ApproveManager.getContents(ApproveGridActivity.this);
		
		if (beans != null && !beans.isEmpty()) {
			int[] myIds = new int[beans.size()];
			String[] myNames = new String[beans.size()];
			String[] myImgs = new String[beans.size()];
			
			for (int i = 0; i < beans.size(); i++) {
				ApproveBean bean = beans.get(i);
				
				myIds[i] = bean.getId();
				
				myNames[i] = bean.getItemName().trim();
				
				myImgs[i] = bean.getItemImg_local_path();
			}
			
			adapter = new ApproveGridItemAdapter(ApproveGridActivity.this, myNames, myImgs);
			
			gridView.setAdapter(adapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					Intent i = new Intent(ApproveGridActivity.this, ApproveListActivity.class);
					
					i.putExtra("id", myIds[position]);
					startActivity(i);
				}
			});
			
			result = true;
		}
		
		return result;
	}
	
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	class MyTask extends AsyncTask<Object,Object,Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// With no connection the request is skipped, but onPostExecute still runs and shows
			// the items already stored.
			if (NetWorkUtil.checkNetWorkInfo(ApproveGridActivity.this) == NetWorkUtil.NO_CONNECTED) {
				return true;
			}
			
			try {
				// On the first run no time is stored and the query stays empty. Otherwise the time
				// is URL-encoded so that the space and colons of a yyyy-MM-dd HH:mm:ss value
				// survive in the query string.
				String lastRefreshTime = UmoConfig.getStringPref(ApproveGridActivity.this, "refresh_time", null);
				
				String query = "";
				
				if (lastRefreshTime != null) {
					query += "lastRefreshTime=" + URLEncoder.encode(lastRefreshTime,"UTF-8");
				}
				
				String result = NetWorkUtil.sendGet(UMOURL.kBaseURL + "/news/v1/xzspList",query);
				
				JSONObject info = JsonUtil.newJsonObject(result);
				
				// Any network or parse exception is caught below. Items saved before the failure
				// stay in the store.
				parseJson(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			MyLog.i("this is onPostExc");
			
			try {
				// Closing the dialog comes first, so the dialog is dismissed even if building the
				// grid throws.
				closeProgress();
				
				showItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Saves the server's refresh time, then writes each listed item to the store. The check for an
	 * existing id decides between update and insert. Returns true whenever the list is non-empty,
	 * even if every item was skipped for lack of an image.
	 */
	private boolean parseJson(JSONObject o)throws Exception{
		boolean result = false;
		
		if (o != null) {
			String refreshTime = JsonUtil.getStringResult(o, "refresh_time");
			
			// If the server time parses with the expected pattern it is stored as-is; a non-empty
			// time that fails to parse is replaced with the device's current time. An empty or
			// missing time leaves the stored value untouched.
			if (refreshTime != null && !refreshTime.equals("")) {
				if (UmoConfig.getDateOfSrc(refreshTime,"yyyy-MM-dd HH:mm:ss") != null) {
					UmoConfig.setStringPref(ApproveGridActivity.this, "refresh_time", refreshTime);
				} else {
					UmoConfig.setStringPref(ApproveGridActivity.this, "refresh_time", UmoConfig.getCurrentTime());
				}
				
			}
			
			
			JSONArray infos = JsonUtil.getJsonArray(o, "list");
			
			if (infos != null && infos.length() > 0) {
				
				for (int i = 0; i < infos.length(); i++) {
					JSONObject jo = infos.getJSONObject(i);
					
					ApproveBean bean = new ApproveBean();
					
					int id = JsonUtil.getIntResult(jo, "id");
					
					bean.setId(id);
					
					boolean isRefresh = false;
					
					// The existence check is made before the image download, but it only matters
					// if the item gets past the image checks below.
					if (ApproveManager.getDetailInfo(ApproveGridActivity.this, id) != null) {
						isRefresh = true;
					}
					
					bean.setItemName(JsonUtil.getStringResult(jo, "name"));
					
					bean.setGovs(JsonUtil.getStringResult(jo, "govs"));
					
					bean.setConditions(JsonUtil.getStringResult(jo, "conditions"));
					
					bean.setMaterials(JsonUtil.getStringResult(jo, "materials"));
					
					bean.setAddress(JsonUtil.getStringResult(jo, "address"));
					
					bean.setPhone(JsonUtil.getStringResult(jo, "phone"));
					
					String itemImg = JsonUtil.getStringResult(jo, "xzsp_image");
					
					String localImgPath = null;
					
					// 只保存图片下载成功的条目
					if (itemImg != null && !itemImg.equals("")) {
						localImgPath = downLoadLocalImg2(ApproveGridActivity.this,itemImg,bean.getId());
						
						if (localImgPath != null) {
							bean.setItemImg_local_path(localImgPath);
						} else {
							// A skipped item is neither inserted nor updated, so an existing row
							// keeps its older data.
							continue;
						}
					} else {
						continue;
					}
					
					
					bean.setCreate_time(JsonUtil.getStringResult(jo, "create_time"));
					
					//将数据存入数据库
					if (isRefresh) {
						ApproveManager.update(ApproveGridActivity.this, bean);
					} else {
						ApproveManager.insert(ApproveGridActivity.this, bean);
					}
				}
				
				result = true;
			} else {
				String errorCode = JsonUtil.getStringResult(o, "");
				
				if (errorCode != null) {
					MyLog.i("Response Error and Code = " + errorCode);
				}
			}
			
		}
		
		return result;
	}
	
	
	/**
	 * Builds an absolute path under the external storage root, for example approve_12.png for id
	 * 12 inside /UMO/Cache/Approve. Returns null if the directory cannot be made or the download
	 * fails.
	 */
	private String downLoadLocalImg(Context context,String imgPath, int id){
		String localPath = null;
		
		if (FileUtil.makeCacheDir("/UMO/Cache/Approve")) {
			localPath = 
					Environment.getExternalStorageDirectory().getPath() + 
					"/UMO/Cache/Approve/approve_" + id + ".png";
			
			try {
				MyLog.i("path = "+localPath);
				boolean result = NetWorkUtil.downLoadFileIn(imgPath, localPath, 0L);
				
				if (!result) {
					localPath = null;
				}
			} catch (Exception e) {
				MyLog.i(e.toString());
				e.printStackTrace();
				localPath = null;
			}
		}
		
		return localPath;
	}
	
	/**
	 * Returns the bare file name, for example C_approve_grid_12.png for id 12, rather than a full
	 * path. That name is what gets stored as the item's local image and later passed to
	 * ImageUtil.getLocBitmap2. A download length of zero or less, or any exception, gives null,
	 * and parseJson then skips the item.
	 */
	private String downLoadLocalImg2(Context context,String imgPath,int id){
		String localPath = "C_approve_grid_" + id + ".png";
		
		try {
			long len_result = NetWorkUtil.downLoadFileIn(imgPath, context, localPath);
			
			if (len_result <= 0) {
				localPath = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			localPath = null;
		}
		
		return localPath;
	}
	
	
	//进度条
	public void showProgress(String msg){  
       
       dialog = new ProgressDialog(this);  
       
       dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
       
       dialog.setMessage(msg);   //设置需要显示的信息内容
       
       dialog.setIcon(android.R.drawable.ic_dialog_map);    //设置图标
       
       dialog.setIndeterminate(false);
       
       dialog.setCancelable(false);     //设置为false是不能取消显示进度条 
       
       dialog.show();
	} 
	
	//进度条
	public void closeProgress(){    
	       // The null check covers a call made before showProgress has ever created a dialog.
	       if (dialog != null) {  
	    dialog.dismiss();     //关闭进度条
	} 
	} 
}
