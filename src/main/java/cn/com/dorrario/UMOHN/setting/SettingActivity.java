/*
 * A top-level settings menu with seven text rows and a logout button. A row click uses the row's
 * position as an index into the activitys table. Only position 0 has an entry (SelfInfoActivity),
 * so clicks on the other rows do nothing. Logout clears the stored login, opens LoginActivity,
 * finishes this screen, and then posts the logout request.
 */
package cn.com.dorrario.UMOHN.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.SimpleAdapter;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOFlexibleScrollView;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class SettingActivity extends UMOActivity implements OnItemClickListener{

	private CornerListView mListView ;
	private Button mLogoutButton ;
	private UMOFlexibleScrollView mScrollView;
	private List<Map<String, String>> listData = null ;
	private SimpleAdapter adapter = null ;
	/**
	 * Index equals list position: entry 0 serves the first row, and rows beyond the array's length
	 * have no target.
	 */
	private final static Activitys[] activitys = {new Activitys(SelfInfoActivity.class)};
	/**
	 * Holds only the activity class a list row should open.
	 */
	private static class Activitys {
        private final Class<? extends Activity> activityClass;

        public Activitys(Class<? extends Activity> activityClass) {
        	this.activityClass = activityClass;
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.setting_activity_layout);
        initView();
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mLogoutButton) {
			UMOUtil.showDialog(this, R.string.setting_confirm_logout, new OnClickListener() {
				
                @Override
                public void onClick(View v) {
                	// The login is cleared and this screen finished before the logout request is
                	// sent.
                	UMOUtil.clearLoginInformation(SettingActivity.this);
                	Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
	                startActivity(intent);
	                finish();
	                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	                // Sends an empty parameter list and no handler object, so nothing here reacts
	                // to the reply.
	                UMOHttpService.post("/setting/v1/logout", params, null, 1285);
                }
            });
		}
	}
	
	private void initView(){
		// The menu button is hidden, so this screen has no back control in its title bar.
		mMenuButton.setVisibility(View.GONE);
		mTextView.setText(R.string.setting_title);
		mListView = (CornerListView)findViewById(R.id.setting_listview);
		mLogoutButton = (Button) findViewById(R.id.setting_logout);
		mScrollView = (UMOFlexibleScrollView)findViewById(R.id.setting_scrollview);
		// Same height rule as SelfInfoActivity: screen height minus 69 dp in pixels.
		mScrollView.setMinimumHeight((int)(mUMOApplication.getHeight() - 69.0 * mUMOApplication.getDensity()));
		mLogoutButton.setOnClickListener(this);
		//创建列表显示数组并设置项目格式
		setListData();
		adapter = new SimpleAdapter(getApplicationContext(), listData, 
				R.layout.setting_listview_item_layout, new String[]{"text"},
						new int[]{R.id.setting_list_item_text});
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Row order must match the activitys table; today only the first row opens anything.
	 */
	private void setListData(){
		listData = new ArrayList<Map<String,String>>();
		Map<String, String> selfInfoMap = new HashMap<String, String>();
		selfInfoMap.put("text", getString(R.string.setting_selfinfo));
		listData.add(selfInfoMap);
		Map<String, String> bankAccountMap = new HashMap<String, String>();
		bankAccountMap.put("text", getString(R.string.setting_bankaccount));
		listData.add(bankAccountMap);
		Map<String, String> petMap = new HashMap<String, String>();
		petMap.put("text", getString(R.string.setting_pet));
		listData.add(petMap);
		Map<String, String> smallCarMap = new HashMap<String, String>();
		smallCarMap.put("text", getString(R.string.setting_smallcar));
		listData.add(smallCarMap);
		Map<String, String> telephoneAccountMap = new HashMap<String, String>();
		telephoneAccountMap.put("text", getString(R.string.setting_telephoneaccount));
		listData.add(telephoneAccountMap);
		Map<String, String> storeMap = new HashMap<String, String>();
		storeMap.put("text", getString(R.string.setting_store));
		listData.add(storeMap);
		Map<String, String> settingsMap = new HashMap<String, String>();
		settingsMap.put("text", getString(R.string.setting_settings));
		listData.add(settingsMap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against indexing past the table for rows that have no target activity.
		if(position < activitys.length){
			Intent intent = new Intent(this, activitys[position].activityClass );
			startActivity(intent);
		}
	}
}
