/*
 * Lists the bus lines that pass one stop. The stop arrives as the "cur_obj" extra, along with the
 * user's start coordinates and the map zoom. initData shows the stop's name and distance, opens
 * the progress dialog and sends GET /bus/v1/busline with busstopid. The JSON handler refills
 * buslinelist, which the adapter shares, and initListView then refreshes the rows and the joined
 * line names. A tap on a row comes back through showDetial. "Find position" finishes with the
 * stop's coordinates as the result, and navigation opens UMORouteActivity.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.map.UMORouteActivity;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuslineActivity extends UMOActivity implements BuslineAdapter.BuslineInterface
{
	private ListView listView = null;
	private TextView busstop_find_pos;
	private TextView busstop_navigation;
	TextView busstop_name_textview;
	TextView busstop_pos_textview;
	private BuslineAdapter adapter;
	private Busstop curObj ;
	/**
	 * Set to the same object as curObj in initData. It is what showPos, showNavigation and
	 * showDetial read.
	 */
	private Busstop selectedObj;

	private DialogInterface.OnCancelListener cancelListener;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<Busline> buslinelist = new ArrayList<Busline>();
	TextView busstop_lines_textview;
	private float myzoom;
	private double mLatitude;
	private double mLongitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.busstop_busline_layout);
		// The handler must exist before initData sends the request that uses it.
		initHttpHandler();
		initView();
		initData();
	}

	private void initView()
	{
		mTextView.setText("公交站点");
		mMenuButton.setText("");
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.GONE);

		mMenuButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BuslineActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(R.id.office_detail_list_view);
		busstop_find_pos = (TextView) findViewById(R.id.busstop_find_pos);
		busstop_find_pos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BuslineActivity.this.showPos();
			}
		});
		busstop_navigation = (TextView) findViewById(R.id.busstop_navigation);
		busstop_navigation.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BuslineActivity.this.showNavigation();
			}
		});
	}

	private void initData()
	{
		// 获取此activity的初始数据
		Intent intent = getIntent();
		// selectedObj is read a few lines below, so the launching screen must supply this extra.
		curObj = (Busstop) intent.getSerializableExtra("cur_obj");
		selectedObj = curObj;
		// Each of these falls back to 0 when the extra is absent.
		mLatitude = intent.getDoubleExtra("start_lat", 0);
		mLongitude = intent.getDoubleExtra("start_lon", 0);
		myzoom = intent.getFloatExtra("map_zoom", 0);
		busstop_name_textview = (TextView) findViewById(R.id.busstop_name_textview);
		busstop_pos_textview = (TextView) findViewById(R.id.busstop_pos_textview);
		busstop_lines_textview = (TextView) findViewById(R.id.busstop_lines_textview);
		busstop_name_textview.setText(selectedObj.getBusstopname());		
		busstop_pos_textview.setText(selectedObj.getDistance() + "米");
		// The response handler only acts while this dialog is still showing.
		showProgress();
		RequestParams params = new RequestParams();
		params.add("busstopid",curObj.getId());
		UMOHttpService.get("/bus/v1/busline",params,jsonHttpResponseHandler);
		
	}

	private void initListView()
	{
		// The adapter is created on the first response only. Later responses only notify it,
		// because the shared list was changed in place.
		if (adapter == null)
		{
			adapter = new BuslineAdapter(this, buslinelist);
			adapter.setBuslineInterface(this);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}

		setBusstop_lines_textview();
	}

	public void showPos()
	{
		Intent intent = new Intent();
		intent.putExtra("id", selectedObj.getId());
		intent.putExtra("latitude", selectedObj.getLatitude());
		intent.putExtra("longitude", selectedObj.getLongitude());
		intent.putExtra("mode", 0);
		intent.putExtra("map_zoom", myzoom);
		// RESULT_CANCELED plus data is how this screen hands back the chosen stop and mode 0 to
		// its caller, with the zoom it received.
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	public void callPhone(String phoneNumber)
	{
		final String number = phoneNumber;

		UMOUtil.showDialog(this, "拨打 " + phoneNumber, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_CALL dials at once, so the call starts only after the user confirms in
				// the dialog.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				BuslineActivity.this.startActivity(intent);
			}
		});
	}

	private void showNavigation()
	{
		if (selectedObj == null)
		{
			UMOUtil.showToast(this, R.string.navi_hint);
		}
		else
		{
			// Start is the user's position with the "me" icon, end is the stop with its own icon,
			// and the route mode is 2.
			Intent intent = new Intent(this, UMORouteActivity.class);
			intent.putExtra("destination", selectedObj.getAddress());
			intent.putExtra("start_lat", mLatitude);
			intent.putExtra("start_lon", mLongitude);
			intent.putExtra("start_icon", R.drawable.me);
			intent.putExtra("end_lat", selectedObj.getLatitude());
			intent.putExtra("end_lon", selectedObj.getLongitude());
			intent.putExtra("end_icon", selectedObj.getIconId());
			intent.putExtra("mode", 2);
			startActivity(intent);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Passes a position result from a child started with request code 0 up to this screen's
		// caller. It keeps this screen's zoom instead of the child's.
		if (requestCode == 0 && resultCode == RESULT_CANCELED)
		{
			if (data != null)
			{
				Intent intent = new Intent();
				intent.putExtra("id", data.getStringExtra("id"));
				intent.putExtra("latitude", data.getDoubleExtra("latitude", 0));
				intent.putExtra("longitude", data.getDoubleExtra("longitude", 0));
				intent.putExtra("mode", data.getIntExtra("mode", 0));
				intent.putExtra("map_zoom", myzoom);
				this.setResult(RESULT_CANCELED, intent);
				super.finish();
			}
		}
	}

	public void showDetial(Busline busline)
	{		
		Intent intent = new Intent(this, BuslineDetialActivity.class);
		intent.putExtra("cur_obj", busline);
		intent.putExtra("busstop_name", selectedObj.getBusstopname());
		startActivity(intent);
	}

	
	
	/**
	 * Joins the distinct line names with ";", for example "1", "2", "1" gives "1;2". The duplicate
	 * test looks for the whole name between separators in the text built so far.
	 */
	private void setBusstop_lines_textview()
	{
		StringBuilder sLines = new StringBuilder("");
		if(buslinelist != null && buslinelist.size() > 0)
		{
			int icount = buslinelist.size();
			Busline busline; 
			for(int i = 0; i < icount; i++)
			{
				busline = buslinelist.get(i);
				if(i == 0){
					sLines.append(busline.getBusline());
				}
				else{
					// Wrapping both sides in ";" matches whole names only. For example, with
					// "12;3" built so far and "2" coming next, ";12;3;" has no ";2;", so "2" is
					// appended, although a plain search would have found "2" inside "12".
					if((";" + sLines + ";").indexOf(";" + busline.getBusline() + ";") == -1)
					{
						sLines.append(";"+busline.getBusline());
					}
				}
				
			}
		}
		// With no lines, the text view is set to an empty string.
		busstop_lines_textview.setText(sLines.toString());
	}
	 private void initHttpHandler()
	{
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				// A response that arrives after the activity is gone, or after the dialog was
				// cancelled, is ignored.
				if (isExist() && BuslineActivity.this.getmLoadingDialog().isShowing())
				{
					 BuslineActivity.this.hideProgress();
					 
					 
					 // Drops the previous results so a repeated response replaces the list instead
					 // of adding to it.
					 if(buslinelist != null && buslinelist.size() > 0)
					 {
						 buslinelist.clear();
					 }
					 
					int iCount;
					try
					{
						// "count" rather than the array length sets the loop bound. If it is
						// larger, getJSONObject throws into the catch: the entries parsed so far
						// stay in the list, but initListView is not called.
						iCount = response.getInt("count");
						
						JSONArray list = response.getJSONArray("list");
						
						for(int i=0;i< iCount; i++)
						{
							JSONObject jsonObject = list.getJSONObject(i);
							String id = jsonObject.getString("id");
							String busline = jsonObject.getString("busline");
							String fromstop = jsonObject.getString("fromstop");						
							String tostop = jsonObject.getString("tostop");
							String firsttime = jsonObject.getString("firsttime");						
							String lasttime = jsonObject.getString("lasttime");
							String value = jsonObject.getString("value");
							Busline item = new Busline(id,busline,fromstop,tostop,firsttime,lasttime,value);
							buslinelist.add(item);
						}
						BuslineActivity.this.initListView();
					}
					catch (Exception e)
					{
						BuslineActivity.this.hideProgress();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse)
			{
				super.onFailure(statusCode, e, errorResponse);
				if (isExist())
				{
					BuslineActivity.this.doError(errorCode, errorMsg);
					BuslineActivity.this.hideProgress();
				}
			}
		};

		// Cancelling the loading dialog stops the HTTP requests tied to this activity.
		cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				UMOHttpService.stop(BuslineActivity.this, true);
			}
		};

		this.getmLoadingDialog().setOnCancelListener(cancelListener);

	}

	
	public void doError(String errorCode, String errorMsg)
	{
		if (errorCode != null)
		{
			// A non-numeric code makes parseInt throw. Code 20705 has its own message and every
			// other code gets the generic one. A null code shows nothing.
			int error = Integer.parseInt(errorCode);
			switch (error)
			{
				case 20705:
					UMOUtil.showToast(R.string.arrears_error_20705);
					break;

				default:
					UMOUtil.showToast(R.string.other_io_exception);
					break;
			}
		}
	}
}
