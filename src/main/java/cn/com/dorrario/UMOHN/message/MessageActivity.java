/*
 * Shows four tabs of announcements (amenity, urgency, bonus and the user's own messages) in one
 * pull-to-refresh list. Each tab keeps its own MessageListInfo, so its items and refresh time
 * survive switching away. A tab click or pull-down calls getUMOListData, which either fetches
 * through a fresh JSON handler or redraws the cached list. A successful reply fills curListInfo
 * and goes to initUMOListView, which swaps or refreshes the adapter. Badge counts come from
 * umo_preferences and are zeroed per tab when opened; the own-messages tab needs a login token and
 * returns through onResume.
 */
package cn.com.dorrario.UMOHN.message;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.announcement.AnnounceAdapter;
import cn.com.dorrario.UMOHN.announcement.AnnouncementItem;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;

import com.jauker.widget.BadgeView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show amenity announcement data and private message
 * 
 */
@SuppressLint("HandlerLeak")
public class MessageActivity extends UMOActivity implements HistoryListView.HistoryListListener, AnnounceAdapter.AnnouncementInterface, View.OnClickListener {
	private HistoryListView messageListView = null;
	private AnnounceAdapter announceAdapter = null;
	public static String EXTRA_QUERYCONDITION = "querycondition";
	public static String EXTRA_WINEITEM = "wineitem";
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Per-tab badge counts loaded from umo_preferences; messageCount is only their sum, written
	 * when the screen is left.
	 */
	private int messageCount,amenityCount,urgencyCount,bonusCount,myCount;
	private Button btnAmenity, btnUrgency, btnBonus, btnMy;
	/**
	 * Built once in showBadgeView; onClick zeroes them, so they must exist before any tab can be
	 * clicked.
	 */
	private BadgeView bvAmenity, bvUrgency, bvBonus, bvMy;

	private RadioGroup radioGroup;
	enum QueryType {
		amenity, urgency, bonus, mymessage
	}
	/**
	 * curquerytype and curListInfo must always change together: getUMOListData picks the URL from
	 * the first, and the handler fills the second.
	 */
	private QueryType curquerytype = QueryType.amenity;
	/**
	 * One list per tab, so switching back to a tab can reuse its loaded items instead of fetching
	 * again.
	 */
	private MessageListInfo listInfo_amenity = new MessageListInfo();
	private MessageListInfo listInfo_urgency = new MessageListInfo();
	private MessageListInfo listInfo_bonus = new MessageListInfo();
	private MessageListInfo listInfo_my = new MessageListInfo();
	private MessageListInfo curListInfo = listInfo_amenity;
	/**
	 * Set when the own-messages tab sent the user to log in; onResume reads it on return.
	 */
	private boolean is_to_login = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.message_activity_layout);
		
		// Each count defaults to 0 when it was never stored.
		SharedPreferences sp = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		amenityCount = sp.getInt("amenityCount", 0);
		urgencyCount = sp.getInt("urgencyCount", 0);
		bonusCount = sp.getInt("bonusCount", 0);
		myCount = sp.getInt("myCount", 0);
		// showBadgeView, called from here, needs the buttons found in initTopButtons, so the order
		// matters.
		initTopButtons();

		initHttpHandler();
		// The first load uses the amenity tab, since curquerytype and curListInfo both start on
		// it.
		getUMOListData();
	}

	private void initTopButtons(){
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the summed count, e.g. 2+0+1+3 = 6, is stored
				// before finish() closes the screen.
				messageCount=amenityCount+urgencyCount+bonusCount+myCount;
				SharedPreferences sp = getSharedPreferences("umo_preferences", MODE_PRIVATE);
				sp.edit().putInt("messageCount", messageCount).commit();
			
				finish();
			}
		});
		mTextView.setText(getString(R.string.announcement_title));
		btnAmenity = (Button) findViewById(R.id.query_button_amenity);
		btnAmenity.setOnClickListener(this);
		btnUrgency = (Button) findViewById(R.id.query_button_urgency);
		btnUrgency.setOnClickListener(this);
		btnBonus = (Button) findViewById(R.id.query_button_bonus);
		btnBonus.setOnClickListener(this);
		btnMy = (Button) findViewById(R.id.query_button_my);
		btnMy.setOnClickListener(this);
		showBadgeView();
	}
	private void showBadgeView(){
		
		Log.i("message", "amenityCount:"+amenityCount+";"+"urgencyCount:"+urgencyCount+";"+"bonusCount:"+bonusCount+";"+"myCount:"+myCount);
		// Each badge is bound to its tab button and starts from the count read in onCreate.
		bvAmenity = new BadgeView(this);
		bvAmenity.setTargetView(btnAmenity);
		bvAmenity.setBadgeCount(amenityCount);
		bvAmenity.setBadgeMargin(4);
		bvUrgency = new BadgeView(this);
		bvUrgency.setTargetView(btnUrgency);
		bvUrgency.setBadgeCount(urgencyCount);
		bvUrgency.setBadgeMargin(4);
		bvBonus = new BadgeView(this);
		bvBonus.setTargetView(btnBonus);
		bvBonus.setBadgeCount(bonusCount);
		bvBonus.setBadgeMargin(4);
		bvMy = new BadgeView(this);
		bvMy.setTargetView(btnMy);
		bvMy.setBadgeCount(myCount);
		bvMy.setBadgeMargin(4);
	}
	private void initHttpHandler() {
		// http
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(MessageActivity.this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Only a handler that is still the current jsonHttpResponseHandler, and for which
				// isExist() holds, may touch the list; any other reply is ignored.
				if (isExist() && this == jsonHttpResponseHandler) {
					hideProgress();

					// isinit is true on the first load and after a pull-down, so that reply
					// replaces the tab's items; otherwise new items are appended.
					if (curListInfo.isIsinit()) {
						curListInfo.clearListItem();
					}
					try {
						JSONArray jArray = response.getJSONArray("list");
						// A missing list key, or a bad item, throws and is only logged: items
						// added before the failure stay, and the view below is still redrawn.
						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jsonItem = jArray.getJSONObject(i);
								curListInfo.addListItem(jsonItem);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					initUMOListView();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// Failures are reported through doError and also close the progress dialog.
					doError(errorCode, errorMsg);
					hideProgress();
				}
			}
		};

		// Cancelling the loading dialog calls UMOHttpService.stop for this activity.
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(MessageActivity.this, true);
			}
		};

		getmLoadingDialog().setOnCancelListener(cancelListener);
	}

	/**
	 * A null code gives a generic I/O toast; any other code must be numeric text, since
	 * Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void doError(String errorCode, String errorMsg) {
		if (errorCode == null) {
			UMOUtil.showToast(R.string.other_io_exception);
		} else {

			switch (Integer.parseInt(errorCode)) {
			case 20201:
				UMOUtil.showToast(R.string.illegal_ann_type);
				break;
			case 20202:
				UMOUtil.showToast(R.string.illegal_ann_time);
				break;
			case 20119:
				// This code clears stored login data and replaces this screen with LoginActivity,
				// passing isLogin=true.
				UMOUtil.clearLoginInformation(MessageActivity.this);
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, LoginActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				finish();
				UMOUtil.showToast(R.string.reload_hint);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_message_error);
				break;
			}
		}
	}

	private void getUMOListData() {
		// The handler fills whichever tab is shown, so each call takes a new one, and a reply still
		// pending for the tab left comes to an old handler and is dropped.
		initHttpHandler();
		// Fetches unless the tab was just switched to and already holds items. For example,
		// returning to urgency with 5 cached items has isfirst true and size 5, so no request is
		// made and the cached list is redrawn; a pull-down has isfirst false and always fetches.
		if (!curListInfo.isIsfirst()||curListInfo.list.size()==0) {
			RequestParams params = new RequestParams();
			// Only the amenity request shows the progress dialog and sends the five info flags;
			// the other tabs send empty params.
			switch (curquerytype) {
			case amenity:
				showProgress();
				params.add("waterInfo", "1");
				params.add("gasInfo", "1");
				params.add("parkingInfo", "1");
				params.add("constructionInfo", "1");
				params.add("busInfo", "1");
				UMOHttpService.get("/announcement/v1/list", params, jsonHttpResponseHandler);
				break;
			case urgency:
				UMOHttpService.get("/announcement/v1/urgencymessage", params, jsonHttpResponseHandler);
				break;
			case bonus:
				UMOHttpService.get("/announcement/v1/bonusmessage", params, jsonHttpResponseHandler);
				break;
			case mymessage:
				UMOHttpService.get("/announcement/v1/mymessage", params, jsonHttpResponseHandler);
				break;
			}
		} else {
			initUMOListView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initUMOListView() {
		// Clearing isinit after each draw means only a later onRefresh makes the next reply
		// replace the items.
		if (curListInfo.isIsinit()) {
			curListInfo.setIsinit(false);
		}
		// The first draw binds the list view, adapter and listeners, and stamps the refresh time.
		if (announceAdapter == null) {
			messageListView = ((HistoryListView) findViewById(R.id.recommend_listView));

			announceAdapter = new AnnounceAdapter(this, curListInfo.list);
			announceAdapter.setAnnouncementInterface(this);
			messageListView.setAdapter(announceAdapter);
			messageListView.setHistoryListListener(this);
			messageListView.enablePullUp(false);
			onDataChange(true);
			curListInfo.setIsfirst(false);
		} else if (curListInfo.isIsfirst()) {
			messageListView.setAdapter(null);
			announceAdapter = null;

			announceAdapter = new AnnounceAdapter(this, curListInfo.list);
			announceAdapter.setAnnouncementInterface(this);
			messageListView.setAdapter(announceAdapter);
			messageListView.setHistoryListListener(this);
			messageListView.enablePullUp(false);
			onDataChange(false);
			curListInfo.setIsfirst(false);
		} else {
			// Same tab: its list was changed in place, so notifying the adapter is enough, and a
			// new refresh time is stamped.
			announceAdapter.notifyDataSetChanged();
			onDataChange(true);
		}
	}

	private void onDataChange(boolean dorefresh) {
		// Stops both the pull-down and pull-up indicators of the list view, whatever the outcome.
		messageListView.stopRefresh();
		messageListView.stopLoading();
		if (dorefresh) {
			curListInfo.setHaspagesdate();
			// After onRefresh sets haspages to 0, one successful draw brings it back to 1.
			curListInfo.addHaspages();
		}
		messageListView.setRefreshTime(" " + curListInfo.getHaspagesdate());
	}

	@Override
	public void onRefresh() {
		// Marks the next reply to replace the tab's items; isfirst stays false here, so
		// getUMOListData always fetches.
		curListInfo.setIsinit(true);
		curListInfo.setHaspages(0);
		getUMOListData();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void showDetails(AnnouncementItem announcementItem) {
		// The extra keys must match the ones MessageDetail reads: title, time, details and image.
		Intent intent = new Intent();
		intent.setClass(MessageActivity.this, MessageDetail.class);
		intent.putExtra("title", announcementItem.getTitle());
		intent.putExtra("author", announcementItem.getAuthor());
		intent.putExtra("time", announcementItem.getCreateTime());
		intent.putExtra("details", announcementItem.getDetail());
		if (announcementItem.getNewsImage().equals("onImage")) {
			intent.putExtra("image", "noImage");
		} else {
			intent.putExtra("image", announcementItem.getNewsImage());
		}

		startActivity(intent);
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    	// Acts only on a return from the login screen opened by the own-messages tab.
    	if(is_to_login){
    		if(LoginInformation.getInstance().getmToken() == null){
    			//没登录
    			switch (curquerytype){
    			case amenity:
    				// Still no token: clicking the current tab again reselects it and reloads it,
    				// because the earlier click did not change tabs.
    				btnAmenity.performClick(); break;
    			case urgency:
    				btnUrgency.performClick(); break;
    			case bonus:
    				btnBonus.performClick(); break;
    			}
    		}else{
    			// Login succeeded, so the flag is cleared and the own-messages tab is loaded with
    			// isfirst set, as a tab click would do.
    			is_to_login = false;
    			curquerytype = QueryType.mymessage;
    			curListInfo = listInfo_my;
    			curListInfo.setIsfirst(true);
    			getUMOListData();
    			
    		}
    		
    	}
    	
    }

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.query_button_amenity:
			btnAmenity.setSelected(true);
			btnUrgency.setSelected(false);
			btnBonus.setSelected(false);
			btnMy.setSelected(false);
			curquerytype = QueryType.amenity;
			curListInfo = listInfo_amenity;
			curListInfo.setIsfirst(true);
			getUMOListData();
			// After the load starts, the tab's badge is zeroed in memory, in storage and on
			// screen.
			amenityCount=0;
			sp.edit().putInt("amenityCount", amenityCount).commit();
			bvAmenity.setBadgeCount(0);
			break;
		case R.id.query_button_urgency:
			btnAmenity.setSelected(false);
			btnUrgency.setSelected(true);
			btnBonus.setSelected(false);
			btnMy.setSelected(false);
			curquerytype = QueryType.urgency;
			curListInfo = listInfo_urgency;
			curListInfo.setIsfirst(true);
			getUMOListData();
			urgencyCount=0;
			sp.edit().putInt("urgencyCount", urgencyCount).commit();
			bvUrgency.setBadgeCount(0);
			break;
		case R.id.query_button_bonus:
			btnAmenity.setSelected(false);
			btnUrgency.setSelected(false);
			btnBonus.setSelected(true);
			btnMy.setSelected(false);
			curquerytype = QueryType.bonus;
			curListInfo = listInfo_bonus;
			curListInfo.setIsfirst(true);
			getUMOListData();
			bonusCount=0;
			sp.edit().putInt("bonusCount", bonusCount).commit();
			bvBonus.setBadgeCount(0);
			break;
		case R.id.query_button_my:
			// 判断是否登陆
			if (LoginInformation.getInstance().getmToken() == null) {
				// Without a token, only the flag is set and LoginActivity is opened; the tab
				// selection and curListInfo stay as they were.
				is_to_login = true;
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);

			} else {
				btnAmenity.setSelected(false);
				btnUrgency.setSelected(false);
				btnBonus.setSelected(false);
				btnMy.setSelected(true);
				curquerytype = QueryType.mymessage;
				curListInfo = listInfo_my;
				curListInfo.setIsfirst(true);
				getUMOListData();

			}
			// The own-messages badge is zeroed even when the user was sent to log in.
			myCount=0;
			sp.edit().putInt("myCount", myCount).commit();
			bvMy.setBadgeCount(0);
			break;
		}

	}

}
