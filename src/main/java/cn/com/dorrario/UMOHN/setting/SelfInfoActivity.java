/*
 * Shows the signed-in user's profile and the app's "about" actions as three rounded lists: account
 * rows, a bonus row and about rows. Which rows appear depends on whether a "token" is stored in
 * the "umo_preferences" preferences. onCreate reads that token once, builds the shared HTTP
 * handler, then builds the views. If a token exists, it requests the user info. The reply fills
 * the UserInformation singleton, and the account rows are then rebuilt inside the list the adapter
 * already holds. One handler serves the user-info, version-check and logout requests and tells
 * them apart by request URL. onItemClick maps list positions to actions, so the row order in
 * initBindData and initAboutData must stay in step with its position checks.
 */
package cn.com.dorrario.UMOHN.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.bonus.BonusActivity;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOFlexibleScrollView;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.UpdateService;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.util.MyLog;

import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoActivity extends UMOActivity implements OnItemClickListener{

	private CornerListView mBindListView ;
	private CornerListView mBonusListView ;
	private CornerListView mAboutListView ;
	private UMOFlexibleScrollView mScrollView;
	private Button mLogoutButton;
	private List<Map<String, Object>> mBindListData = null ;//绑定信息库的listdata
	private List<Map<String,String>> mBonusData = null ;//修改密码库的listdata
	private List<Map<String, Object>> mAboutData = null ;//关于库的listdata
	private SimpleAdapter mBindAdapter = null ;
	private SimpleAdapter mBonusAdapter = null ;
	private SimpleAdapter mAboutAdapter = null ;
	private UserInformation userInformation ;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private OnCancelListener cancelListener;
    /**
     * Read when the activity object is constructed, so it still holds the user name after
     * clearLoginInformation runs in the logout dialog; RemoveAliasTask uses it for that reason.
     */
    private String logoutUserName = LoginInformation.getInstance().getmUserName();
    /**
     * Counts the user-info requests made through getUserInformation since the last onStop; parse
     * failures retry only while it is below 3.
     */
    private int count = 0 ;
    /**
     * Indexed by the "type" extra sent to ChangeInfoActivity: 0 is real name, 1 is telephone, 2 is
     * address.
     */
    private int[] titles = {R.string.setting_selfinfo_realname, R.string.setting_selfinfo_telephone,
							R.string.setting_selfinfo_address};
	/**
	 * Null means not logged in. setListData, initView, initBindData, initAboutData and onItemClick
	 * all branch on it, and it is only read in onCreate.
	 */
	private String token = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.setting_selfinfoactivity_layout);
		SharedPreferences preferences = getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
		// Must be read before initView, because the row sets and the visible buttons are chosen
		// from it.
		token = preferences.getString("token", null);
		LinearLayout root = (LinearLayout)findViewById(R.id.umo_activity);
        root.setBackgroundColor(Color.LTGRAY);
		userInformation = UserInformation.getInstance();
        // The handler must exist before getUserInformation sends the first request below.
        initHttpHandler();
        initView();
        
		if (token != null) {
			getUserInformation();
		}
        
    }
	
	/**
	 * Builds the one response handler shared by all requests on this screen. Also makes the
	 * loading dialog's cancel stop this activity's requests.
	 */
	private void initHttpHandler() {
	       jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
	            @Override
	            public void onSuccess(int statusCode, JSONObject response) {
	                super.onSuccess(statusCode, response);
					MyLog.i("sellInfo: " + response);
	                // When isExist() is false the response is dropped before any list or view is
	                // touched.
	                if (!isExist()) {
	                    return;
	                }
	                // Because the handler is shared, a substring match on the request URI decides
	                // which reply this is.
	                String url = this.getRequestURI().toString();
	                if (url.contains("/setting/v1/getuserinfo")) {
		                try {
		                	// getString throws on the first missing key. Setters that already ran
		                	// keep their new values, and control goes to the retry branch.
		                	userInformation.setRealName(response.getString("realName"));
		    				userInformation.setIdCard(response.getString("idCard"));
		    				userInformation.setAddress(response.getString("address"));
		    				userInformation.setTelephone(response.getString("phoneNum"));
							MyLog.i("phoneNum:" + userInformation.getTelephone());
							// Once the list has rows, initBindData clears and refills the same
							// list object the adapter was given, so notifyDataSetChanged is enough
							// to show the new values.
							initBindData();
							mBindAdapter.notifyDataSetChanged();
		                } catch (JSONException e) {
		    				// Trace: onCreate sends request 1 (count=1). A failed parse sends
		    				// request 2 (count=2), then request 3 (count=3). A failure at count 3
		    				// shows the refresh-fail toast instead.
		    				if (count < 3) {
		    					getUserInformation();
		    				}else {
		    					UMOUtil.showToast(R.string.setting_refresh_fail);
		    				}
		                    e.printStackTrace();
		                }
	                } else if (url.contains("/setting/v1/version")) {
		                // Hides the progress indicator that onItemClick showed before sending the
		                // version request.
		                hideProgress();
		                try {
		    				String appVersion = response.getString("android_version");
		    				// The download URL is stored before the comparison, whether or not an
		    				// update is then offered.
		    				UMOURL.setkDownloadURL(response.getString("android_url"));
		    				// Server version first, installed version second. A positive result
		    				// opens the update dialog; anything else shows the no-update toast.
		    				if (UMOUtil.compareVersion(appVersion, UMOApplication.appVersion) > 0) {
		                        showDownloadDialog();
		                    } else {
		                        UMOUtil.showToast(R.string.setting_about_no_update);
		                    }
		    			} catch (JSONException e) {
		    				hideProgress();
		    				e.printStackTrace();
		    			}
	                }
	            }
	            
	            @Override
	            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
	            	String url = this.getRequestURI().toString();
	            	// A logout failure returns at once and skips the superclass handling. By then
	            	// the user has already been sent to LoginActivity.
	            	if (!url.contains("/setting/v1/logout")) {
	            		super.onFailure(statusCode, e, errorResponse);
					}else {
						return;
					}
	                if (!isExist()) {
	                    return;
	                }
	                // errorCode and errorMsg are read from the handler after super.onFailure has
	                // run.
	                doError(errorCode, errorMsg);
	                hideProgress();
	            }
	        };
	        cancelListener = new OnCancelListener() {

	            @Override
	            public void onCancel(DialogInterface dialog) {
	                UMOHttpService.stop(SelfInfoActivity.this, true);
	            }
	        };
	        getmLoadingDialog().setOnCancelListener(cancelListener);
	    }
	
	/**
	 * Wires the title bar and the three lists. setListData must run before the adapters are
	 * created, because each SimpleAdapter keeps the list reference it is given.
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		mMenuButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelfInfoActivity.this.finish();
			}
		});
		mDownButton.setVisibility(View.GONE);
		mTextView.setText(R.string.setting_title);
		mLogoutButton = (Button) findViewById(R.id.setting_clearcache);
		//未登录无注销按钮
		if (token == null) {
			mLogoutButton.setVisibility(View.GONE);
		}
		mBindListView = (CornerListView)findViewById(R.id.setting_selfinfo_bind_listview);
		mBonusListView = (CornerListView)findViewById(R.id.setting_selfinfo_password_listview);
		mAboutListView = (CornerListView)findViewById(R.id.setting_about_listview);
		mScrollView = (UMOFlexibleScrollView)findViewById(R.id.setting_selfinfo_scrollview);
		// Screen height minus 69 dp. For example, height 1920 at density 3.0 gives 1920 − 207 =
		// 1713 pixels.
		mScrollView.setMinimumHeight((int)(mUMOApplication.getHeight() - 69.0 * mUMOApplication.getDensity()));
		//创建列表显示数组并设置项目格式
		setListData();
		// Each row map's "text", "content" and "arrow" values bind to the matching three views of
		// the no-arrow item layout.
		mBindAdapter = new SimpleAdapter(getApplicationContext(), mBindListData, 
				R.layout.setting_listview_item_noarrow_layout, new String[]{"text", "content", "arrow"},
						new int[]{R.id.setting_list_item_text, R.id.setting_list_item_content, R.id.setting_list_item_arrow});
		mBindListView.setAdapter(mBindAdapter);
		
		//已登录才有奖励列表
		if (token != null) {
			// When logged out, mBonusData stays null and the bonus list gets no adapter; it is
			// hidden further down instead.
			mBonusAdapter = new SimpleAdapter(getApplicationContext(), mBonusData,
					R.layout.setting_listview_item_layout, new String[]{"text"}, new int[]{R.id.setting_list_item_text});
			mBonusListView.setAdapter(mBonusAdapter);
		}
		mAboutAdapter = new SimpleAdapter(getApplicationContext(), mAboutData, 
				R.layout.setting_listview_item_noarrow_layout, new String[]{"text", "content", "arrow"},
						new int[]{R.id.setting_list_item_text, R.id.setting_list_item_content, R.id.setting_list_item_arrow});
		mAboutListView.setAdapter(mAboutAdapter);
		
		//创建监听事件
		mBindListView.setOnItemClickListener(this);
		mBonusListView.setOnItemClickListener(this);
		mAboutListView.setOnItemClickListener(this);
		// Routed to this activity's onClick, which handles the logout confirmation.
		mLogoutButton.setOnClickListener(this);
		//未登录mDownButton不显示
		if (token == null) {
			mDownButton.setVisibility(View.GONE);
			mBonusListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the data for all three lists; the single bonus row exists only when logged in.
	 */
	private void setListData(){
		initBindData();
		//已登录才有奖励列表
		if (token != null) {
			mBonusData = new ArrayList<Map<String,String>>();
			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("text", getString(R.string.bonus_title));
	        mBonusData.add(map);
		}
        initAboutData();
	}

	/**
	 * Row order fixes the positions onItemClick expects: version, optional build number, check
	 * update, feedback (logged in only), clear cache.
	 */
	private void initAboutData() {
		if (mAboutData != null && mAboutData.size() != 0) {
			mAboutData.clear() ;
		}else {
			mAboutData = new ArrayList<Map<String,Object>>();
		}
		HashMap<String, Object> versionMap = new HashMap<String, Object>();
        versionMap.put("text", getString(R.string.setting_about_now));
        versionMap.put("content", UMOApplication.appVersion);
        versionMap.put("arrow", null);
        mAboutData.add(versionMap);
        // The extra build-number row shifts every later row down by one; onItemClick undoes this
        // by decrementing position.
        if(UMOApplication.isBuildNumberAvaliable){
        	HashMap<String, Object> buildNumberMap = new HashMap<String, Object>();
            buildNumberMap.put("text", getString(R.string.setting_about_build_number));
            buildNumberMap.put("content", UMOApplication.buildNumber);
            buildNumberMap.put("arrow", null);
            mAboutData.add(buildNumberMap);
        }
        HashMap<String, Object> updateMap = new HashMap<String, Object>();
        updateMap.put("text", getString(R.string.setting_about_check_update));
        updateMap.put("content", "");
        updateMap.put("arrow", R.drawable.next_item);
        mAboutData.add(updateMap);
        //已登录才有反馈
        if (token != null) {
        	HashMap<String, Object> feedbackMap = new HashMap<String, Object>();
        	feedbackMap.put("text", getString(R.string.setting_about_feedback));
        	feedbackMap.put("content", "");
        	feedbackMap.put("arrow", R.drawable.next_item);
        	mAboutData.add(feedbackMap);
		}
        HashMap<String, Object> clearCacheMap = new HashMap<String, Object>();
        clearCacheMap.put("text", getString(R.string.setting_clearcache));
        clearCacheMap.put("content", "");
        clearCacheMap.put("arrow", R.drawable.next_item);
        mAboutData.add(clearCacheMap);
	}
	
	/**
	 * Logged in, the rows are: 0 user name, 1 real name, 2 address, 3 change password, 4
	 * telephone. Logged out, there is one login row. onItemClick depends on this order.
	 */
	private void initBindData(){
		if (mBindListData != null && mBindListData.size() != 0) {
			mBindListData.clear() ;
		}else {
			mBindListData = new ArrayList<Map<String, Object>>();
		}
		Map<String, Object> userNameMap = new HashMap<String, Object>();
		//已登录
		if (token != null) {
			userNameMap.put("text", getString(R.string.setting_selfinfo_username));
			userNameMap.put("content", LoginInformation.getInstance().getmUserName());
	        userNameMap.put("arrow", null);
			mBindListData.add(userNameMap);
			
			Map<String, Object> realNameMap = new HashMap<String, Object>();
			realNameMap.put("text", getString(R.string.setting_selfinfo_realname));
			// Values come from the UserInformation singleton, so before the first user-info reply
			// they show whatever it already holds.
			realNameMap.put("content", userInformation.getRealName());
			realNameMap.put("arrow", R.drawable.next_item);
			mBindListData.add(realNameMap);
			Map<String, Object> addressMap = new HashMap<String, Object>();
			addressMap.put("text", getString(R.string.setting_selfinfo_address));
			addressMap.put("content", userInformation.getAddress());
			addressMap.put("arrow", R.drawable.next_item);
			mBindListData.add(addressMap);
			Map<String, Object> passwordMap = new HashMap<String, Object>();
			passwordMap.put("text", getString(R.string.setting_selfinfo_changepassword));
			passwordMap.put("content", "");
			passwordMap.put("arrow", R.drawable.next_item);
			mBindListData.add(passwordMap);
			Map<String, Object> telephoneMap = new HashMap<String, Object>();
			telephoneMap.put("text", getString(R.string.setting_selfinfo_telephone2));
			telephoneMap.put("content", userInformation.getTelephone());
			telephoneMap.put("arrow", R.drawable.next_item);
			mBindListData.add(telephoneMap);
		}else if (token == null) {
			//未登录
			Map<String, Object> loginMap = new HashMap<String, Object>();
			loginMap.put("text", "登录/注册");
			loginMap.put("content", "");
			loginMap.put("arrow", R.drawable.next_item);
			mBindListData.add(loginMap);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the ChangeInfoActivity launch in onItemClick.
		switch (requestCode) {
		case 0:
			if (resultCode == 0) {
	            // 个人信息修改成功
	            if (data != null && data.getBooleanExtra("success", false)) {
	            	// Reloads directly rather than through getUserInformation, so count is not
	            	// increased.
	            	UMOHttpService.get("/setting/v1/getuserinfo", null, jsonHttpResponseHandler);
	            }
	        }
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// Resets the retry budget so a later getUserInformation gets three attempts again.
		count = 0 ;
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mBindListView) {
			//已登录
			if (token != null) {
				// The user-name row has no action.
				if (position == 0) {
					return;
				}
				if (position == 3) {
					Intent intent = new Intent(this, ChangePasswordActivity.class);
	                startActivity(intent);
				}else {
					Intent intent = new Intent(this, ChangeInfoActivity.class);
					// Position 1 maps to type 0 (real name) and position 4 to type 1 (telephone).
					// The only remaining position, 2, maps to type 2 (address).
					if (position == 1) {
						//传title
						intent.putExtra("title", getString(titles[0]));
						intent.putExtra("type", 0);
					} else if (position == 4) {
						intent.putExtra("title", getString(titles[1]));
						intent.putExtra("type", 1);
					} else {
						intent.putExtra("title", getString(titles[2]));
						intent.putExtra("type", 2);
					}
	                // Request code 0 matches the reload branch in onActivityResult.
	                startActivityForResult(intent, 0);
				}
			}else if (token == null) {
				//未登录
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("isLogin", true);
		        startActivity(intent);
			}
		}
		// The bonus list has a single row, so any click opens BonusActivity.
		if (parent == mBonusListView) {
			Intent intent = new Intent(this, BonusActivity.class);
	        startActivity(intent);
		}
		if (parent == mAboutListView) {
			// With a build number, the rows are version 0, build 1, update 2, feedback 3 and clear
			// 4. After the decrement, update is 1, feedback 2 and clear 3. Logged out, clear moves
			// from 3 to 2. Version and build-number clicks match no branch.
			if (UMOApplication.isBuildNumberAvaliable) {
				position --;
			}
			if (position == 1) {
				showProgress();
				UMOHttpService.get("/setting/v1/version", null, jsonHttpResponseHandler);
			}else if (token != null && position == 2) {
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
			}else if ((token == null && position == 2) || position == 3) {
				showProgress();
				// The preference cache is deleted only if the capture-cache deletion returns true.
				// The success toast is shown in either case.
				if (UMOUtil.DeleteCaptureCache()) {
					if (UMOUtil.deletePreferencesCache()) {
					}
				}
				UMOUtil.showToast(R.string.setting_clearcache_success);
				hideProgress();
			}
		}
	}
	/**
	 * 如果不成功，请求三次
	 */
	private void getUserInformation() {
		// Incremented before sending, so the retry check in the reply sees the number of attempts
		// already made.
		count ++;
		UMOHttpService.get("/setting/v1/getuserinfo", null, jsonHttpResponseHandler);
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first; the buttons below are then matched by identity.
		super.onClick(v);
		// mDownButton and mLogoutButton run the same confirm-then-logout sequence.
		if (v == mDownButton) {
			UMOUtil.showDialog(this, R.string.setting_confirm_logout, new OnClickListener() {
				public void onClick(View v) {
					// Order: clear the stored login, remove the push alias in the background, open
					// LoginActivity with isLogout, then post logout. The handler ignores that
					// request's failure.
					UMOUtil.clearLoginInformation(SelfInfoActivity.this);
					// 清除别名
					new RemoveAliasTask(logoutUserName).execute();
					Intent intent = new Intent(SelfInfoActivity.this, LoginActivity.class);
					intent.putExtra("isLogout", true);
					startActivity(intent);
					UMOHttpService.post("/setting/v1/logout", null, jsonHttpResponseHandler);
				}
			});
		}else if (v == mLogoutButton) {
			// Same sequence as the mDownButton branch above.
			UMOUtil.showDialog(this, R.string.setting_confirm_logout, new OnClickListener() {
                public void onClick(View v) {
                	UMOUtil.clearLoginInformation(SelfInfoActivity.this);
                	// 清除别名
    				new RemoveAliasTask(logoutUserName).execute();
                	Intent intent = new Intent(SelfInfoActivity.this, LoginActivity.class);
                	intent.putExtra("isLogout", true);
	                startActivity(intent);
	                UMOHttpService.post("/setting/v1/logout", null, jsonHttpResponseHandler);
                }
            });
		}
	}
	//初次得到的显示的错误内容
	public void doError(String errorCode, String errorMsg) {
		// Integer.parseInt throws if the code is not numeric, in which case no toast appears.
		if (errorCode != null) {
			Integer.parseInt(errorCode);
			UMOUtil.showToast(R.string.unknow_login_error);
		}
	}
	/**
	 * "Update" starts UpdateService with the app name and this activity's package-qualified name;
	 * "Cancel" only dismisses the dialog.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle("软件升级")
	    	.setMessage("发现新版本,建议立即更新使用.")
	    	.setPositiveButton("更新", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		Intent updateIntent = new Intent(SelfInfoActivity.this, UpdateService.class);
		    		updateIntent.putExtra("app_name", SelfInfoActivity.this.getResources().getString(R.string.app_name));
		    		updateIntent.putExtra("activity_name", SelfInfoActivity.this.getPackageName() + "." + SelfInfoActivity.this.getLocalClassName());
		    		startService(updateIntent);
		        }
	     	})
	     	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
	    	});
	    alert.create().show();
	}
	/**
	 * 删除别名
	 *
	 */
	class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The user name captured before logout cleared the login information.
		 */
		String alias;
		
		public RemoveAliasTask(String aliasString) {
			this.alias = aliasString;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				// Removes the alias under type "UMO" on a background thread; any exception is
				// turned into false.
				result = PushAgent.getInstance(SelfInfoActivity.this).removeAlias(alias, "UMO");
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}
	
	/**
	 * 通过弱引用持有Activity，避免内存泄露
	 */
	static class MyHandler extends Handler {
		
        /**
         * A weak reference, so a queued message does not keep a finished activity alive.
         */
        WeakReference<SelfInfoActivity> mActivity;
        
        MyHandler(SelfInfoActivity activity) {
            mActivity = new WeakReference<SelfInfoActivity>(activity);
        }
        
    	@Override
        public void handleMessage(Message msg) {
    		
        	// If the activity is already collected, the message is ignored.
        	final SelfInfoActivity theActivity = mActivity.get();
        	
        	if (theActivity != null) {
        		// 获得个人信息
        		if (msg.what == 1540) {
        	        UMOResponse response = (UMOResponse)msg.obj;
        	        // An error reply goes straight to doError; only an unfinished reply triggers a
        	        // retry.
        	        if (response.isError()) {
    	                theActivity.doError(response.getErrorCode(), response.getErrorMsg());
    	                theActivity.hideProgress();
    	            } else {
    	                if (response.isFinished()) {
    		                String body = response.getContent();
    		                try {
    		            		JSONObject returnMsg = new JSONObject(body);
    		            		theActivity.userInformation.setRealName(returnMsg.getString("realName"));
    		        			theActivity.userInformation.setIdCard(returnMsg.getString("idCard"));
    		        			theActivity.userInformation.setAddress(returnMsg.getString("address"));
    		        			theActivity.userInformation.setTelephone(returnMsg.getString("phoneNum"));
    		        			theActivity.initBindData();
    		        			theActivity.mBindAdapter.notifyDataSetChanged();
    		                } catch (JSONException e) {
    		    				if (theActivity.count < 3) {
    		    					theActivity.getUserInformation();
    		    				}else {
    		    					UMOUtil.showToast(R.string.setting_refresh_fail);
    		    				}
    		                    e.printStackTrace();
    		                }
    		            
    					} else {
		    				// An unfinished reply consumes a retry attempt, just like a parse
		    				// failure.
		    				if (theActivity.count < 3) {
		    					theActivity.getUserInformation();
		    				}else {
		    					UMOUtil.showToast(R.string.setting_refresh_fail);
		    				}
						}
        	        }
        		}else if (msg.what == 1542) {
        	        UMOResponse response = (UMOResponse)msg.obj;
        	        if (response.isError()) {
    	                theActivity.doError(response.getErrorCode(), response.getErrorMsg());
    	                theActivity.hideProgress();
    	            } else {
    	            	//请求成功
    	            	if (response.isFinished()) {
    	            		theActivity.hideProgress();
    		                String body = response.getContent();
    		                try {
    		                	JSONObject returnMsg = new JSONObject(body);
    		    				String appVersion = returnMsg.getString("android_version");
    		    				
    		                    if (UMOUtil.compareVersion(appVersion, UMOApplication.appVersion) > 0) {
    		                    	// The message is the have-update text, the server version, a
    		                    	// comma, then the whether-update text.
    		                    	UMOUtil.showDialog(theActivity, theActivity.getString(R.string.setting_about_have_update) + appVersion + "," +
    		            					theActivity.getString(R.string.setting_about_whether_update), new OnClickListener() {
    		    						
    		    						@Override
    		    						public void onClick(View v) {
    		    		                	theActivity.showDownloadDialog();
    		                            }
    		            			});
    		                    } else {
    		                        UMOUtil.showToast(R.string.setting_about_no_update);
    		                    } 

    		                } catch (JSONException e) {
    		                	theActivity.hideProgress();
    		                    e.printStackTrace();
    		                }
    					} else {
    						// An unfinished reply hides the progress indicator and shows the
    						// generic error toast.
    						theActivity.hideProgress();
    						UMOUtil.showToast(theActivity, R.string.error);
						}
        	        }
        		}
        		
        	}
        }
       
    }
}
