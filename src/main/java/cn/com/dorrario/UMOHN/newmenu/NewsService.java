package cn.com.dorrario.UMOHN.newmenu;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsService extends Service {
	// 数量
	private int captureCount;
	private int newsCount;
	private int messageCount;
	
	// 4种不同的消息的数量
	private int amenityCount;//便民消息
	private int urgencyCount;//紧急公告
	private int bonusCount;//奖分公告
	private int myCount;//我的消息
	
	private UMOJsonHttpResponseHandler newsHttpResponseHandler;
	
	private Timer timer = new Timer();
	private SendTimerTask task;
	
	/**
	 * 60*60*1000 = 3,600,000 ms, so one poll per hour.
	 */
	private int time = 60*60 *1000; //定时时间为1小时
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		initHttpHandler();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A TimerTask cannot be scheduled twice, so each start cancels the old task and creates a
		// new one. This also keeps repeated starts from stacking several hourly polls on the one
		// Timer.
		if (task != null){
			task.cancel();
		}
		task = new SendTimerTask();
		// Delay 0 polls at once and then hourly. run() executes on the Timer's thread, not the
		// main thread.
		timer.schedule(task, 0, time);//定时获取消息数量
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		// 停止定时获取，结束Timer线程
		timer.cancel();
		super.onDestroy();
	}
	
	class SendTimerTask extends TimerTask{
		@Override
		public void run() {
			getNews();
		}
	}
	
	/*
	 * 从服务器获取数量
	 */
	private void getNews(){
		// Either value is null if it was never saved.
		SharedPreferences settings = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		String userName = settings.getString("username", null);
		String lastRefreshTime = settings.getString("lastRefreshTime", null);
		
		Log.i("newsservice", "userName:"+userName+";lastRefreshTime:"+lastRefreshTime);
		
		RequestParams requestParams = new RequestParams();
		requestParams.add("userName", userName);
		requestParams.add("lastRefreshTime", lastRefreshTime );
		UMOHttpService.get("/setting/v1/homeWarning", requestParams, newsHttpResponseHandler);
	}
	
	/*
	 * 处理获取数量成功还是失败
	 */
	private void initHttpHandler(){
		
		newsHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist())
				{
					Log.i("newsservice",response.toString());
					// optInt gives 0 for a missing or non-numeric key, so an absent count is
					// broadcast as 0.
					captureCount = response.optInt("paipai");
					newsCount = response.optInt("news");
					messageCount = response.optInt("announce");
					
					// 处理便民消息等4种消息的数量
					JSONObject announceList;
					try {
						// If announceList is absent this throws, and the four type counts keep
						// their previous values. The three totals above are still broadcast.
						announceList = response.getJSONObject("announceList");
						amenityCount = announceList.optInt("bianminxiaoxi");//便民消息
						urgencyCount = announceList.optInt("jinjigonggao");//紧急公告
						bonusCount = announceList.optInt("jifengonggao");//奖分公告
						myCount = announceList.optInt("wodexiaoxi");//我的消息
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Log.i("news","captureCount:"+captureCount+";newsCount:"+newsCount+";messageCount:"+messageCount);
					
					Intent intent = new Intent();
					intent.putExtra("captureCount", captureCount);
					intent.putExtra("newsCount", newsCount);
					intent.putExtra("messageCount", messageCount);
					
					intent.putExtra("amenityCount", amenityCount);
					intent.putExtra("urgencyCount", urgencyCount);
					intent.putExtra("bonusCount", bonusCount);
					intent.putExtra("myCount", myCount);
					
					// Receivers must filter on this exact action string.
					intent.setAction("cn.com.dorrario.UMOHN.newmenu.NewsService");
					sendBroadcast(intent);
				}
			}
			@Override
			public void onFailure(int statusCode,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
			}
		};
	}
}
