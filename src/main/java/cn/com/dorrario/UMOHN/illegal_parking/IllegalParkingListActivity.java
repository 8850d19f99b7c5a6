/*
 * Reads the plate from the "license" extra and posts it to a query page on an AsyncTask. It
 * scrapes the returned HTML with Jsoup into IllegalParkingBean rows and shows them through
 * IllegalParkingAdapter. The beans and status fields carry results across threads: doInBackground
 * writes them, then onPostExecute reads them on the UI thread. It fills the list, closes the
 * spinner and picks a toast or a "no record" label. showProgress runs before the task starts, so
 * closeProgress has a dialog to dismiss.
 */
package cn.com.dorrario.UMOHN.illegal_parking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.util.MyLog;
import cn.com.dorrario.UMOHN.util.NetWorkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IllegalParkingListActivity extends UMOActivity{
	
	ListView listView;
	ProgressDialog dialog;
	ArrayList<IllegalParkingBean> beans = new ArrayList<IllegalParkingBean>();
	
	/**
	 * These are the status codes; a status of 0 matches no case in onPostExecute, so no message
	 * appears.
	 */
	static final int SERVER_ERROR = 1;
	static final int PARSER_ERROR = 2;
	static final int NO_DATA = 3;
	String license = "";
	TextView tv ;
	
	//是访问服务器还是数据解析有问题
	public int status = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			baseSetContentView(R.layout.illegal_parking_list2);
		}catch (Exception e) {
			MyLog.i(e.toString());
		}
		
		listView = (ListView) findViewById(R.id.illegal_pk_list_view);
		tv = (TextView) findViewById(R.id.illegal_pk_list_cp);
		Intent intent = getIntent();
		
		mTextView.setText("违章记录");
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IllegalParkingListActivity.this.finish();
			}
		});
		
		showDetail(intent);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	//显示详情
	private void showDetail(Intent intent){
		//防错处理
		if(intent == null || intent.getStringExtra("license") == null){
			// Without a plate nothing is loaded and no dialog is shown.
			return ;
		}
		//车牌号
		license = intent.getStringExtra("license");
		
		//网络状态判断
		if(NetWorkUtil.checkNetWorkInfo(this) == NetWorkUtil.NO_CONNECTED){
			//请检查网络状态
			UMOUtil.showToast(this, R.string.approve_net_error);
		}else{
			//加载处理动画
			showProgress(getString(R.string.approve_loading));
			MyTask task = new MyTask();
			task.execute();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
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
	
	//解析网站内容
	public  ArrayList<IllegalParkingBean> getHtmlDemo(){
		try {
			String urlBase = "http://www.hncgzf.gov.cn/96310/User_wftcnetcx.asp";
			String params = "cp=" + license;
			URLEncoder.encode(params, "GB2312");
			// The plate goes in as form field cp, and both the request and the response use
			// GB2312.
			String html = NetWorkUtil.sendPost(urlBase, params, "GB2312");
			if(html != null){
				Document document = Jsoup.parse(html,"GB2312");
				if(document != null){
					//是否有数据返回
					Elements elements = document.getElementsByTag("form");
					// A page with no form element is taken to mean the plate has no records.
					if(elements == null || elements.isEmpty()){
						status = NO_DATA;
						return null;
					}
					
					//得到关键表格
					Elements tabs =  document.select("table");
					// At least five tables are required, and the rows are read from the one at
					// index 3.
					if(tabs.size() < 5)
						return null;
					Element table = tabs.get(3);	//得到第4个表格
					
					//得到 表格的标题
					table.select("tr[class=title]").first();
					
					//得到表格的信息
					Elements data_tr = table.select("tr[class=tdbg]");
					if(data_tr == null || data_tr.isEmpty())
						return null;
					
					//得到数据
					ArrayList<IllegalParkingBean> beans = new ArrayList<IllegalParkingBean>();
					// Cells are read by index: 1 serial, 2 plate, 3 time, 4 act, 5 address, 6
					// fine, 8 status; cells 0 and 7 are not read. A row with fewer than nine cells
					// throws an exception, which is caught below as PARSER_ERROR and discards
					// every row.
					for (Element element : data_tr) {
						Elements tds = element.select("td");
						IllegalParkingBean bean = new IllegalParkingBean();
						bean.setBh(tds.get(1).text());
						bean.setCp(tds.get(2).text());
						bean.setWf_time(tds.get(3).text());
						bean.setWf_act(tds.get(4).text());
						bean.setWf_add(tds.get(5).text());
						bean.setWf_money(tds.get(6).text());
						bean.setCl_status(tds.get(8).text());
						beans.add(bean);
					}
					return beans;
					
				}
				
			}else{
				//网络有问题
				status = SERVER_ERROR;
				MyLog.i("doc is null");
			}
			
		} catch (Exception e) {
			// Any failure in encoding, posting or parsing ends up here and returns null.
			status = PARSER_ERROR;
			MyLog.i(e.toString());
		}
		
		return null;
	}
	
	//显示提示框
	public void showProgress(String text){
		dialog = new ProgressDialog(this);  
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		 
		dialog.setMessage(text);  
		 
		dialog.setIcon(android.R.drawable.ic_dialog_map);  
		dialog.setIndeterminate(false);  
		// The dialog cannot be cancelled, so the user waits until closeProgress dismisses it.
		dialog.setCancelable(false);  
		dialog.show();
	}
	
	//关闭提示框
	public void closeProgress(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	
	 class MyTask extends AsyncTask{
		 
		@Override
		protected Object doInBackground(Object... params) {
			// This runs off the UI thread and replaces the field with the result, which may be
			// null. onPostExecute reads the field after this method returns.
			beans = getHtmlDemo();
			
			// The return value is passed to onPostExecute, which does not read it.
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The adapter and the plate label are set only when rows were parsed.
			if(beans != null && !beans.isEmpty()){
				IllegalParkingAdapter adapter = new IllegalParkingAdapter(IllegalParkingListActivity.this , beans);
				tv.setText(license);
				listView.setAdapter(adapter);
			}
			//关闭提示框
			closeProgress();
			
			//这里更新UI
			switch(status){
			case SERVER_ERROR:
				UMOUtil.showToast(IllegalParkingListActivity.this, R.string.illegal_query_server_error);
				
				break;
			case PARSER_ERROR:
				UMOUtil.showToast(IllegalParkingListActivity.this, R.string.illegal_parser_error);
				break;
			case NO_DATA:
				// For NO_DATA, the label shows the plate followed by a "no violation record" note.
				tv.setText(license + " 无违章记录");
				break;
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		 
		 
	 }
	
}
