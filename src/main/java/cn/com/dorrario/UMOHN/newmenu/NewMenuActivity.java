package cn.com.dorrario.UMOHN.newmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import java.text.SimpleDateFormat;
import java.util.Date;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.amenity.AmenityActivity;
import cn.com.dorrario.UMOHN.approve.ApproveGridActivity;
import cn.com.dorrario.UMOHN.arrears.ArrearsActivity;
import cn.com.dorrario.UMOHN.bicycling.BicyclingActivity;
import cn.com.dorrario.UMOHN.busstop.BusstopActivity;
import cn.com.dorrario.UMOHN.capture.CaptureNewActivity;
import cn.com.dorrario.UMOHN.illegal_parking.IllegalParkingActivity;
import cn.com.dorrario.UMOHN.message.MessageActivity;
import cn.com.dorrario.UMOHN.news.NewsActivity;
import cn.com.dorrario.UMOHN.park.ParkActivity;
import cn.com.dorrario.UMOHN.phone.PhoneActivity;
import cn.com.dorrario.UMOHN.quiz.QuizActivity;
import cn.com.dorrario.UMOHN.recycle.RecycleActivity;
import cn.com.dorrario.UMOHN.regulations.RegulationsActivity;
import cn.com.dorrario.UMOHN.setting.SettingActivity;
import cn.com.dorrario.UMOHN.toilet.ToiletActivity;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UpdateService;

import com.jauker.widget.BadgeView;

/**
 * @ClassName: NewMenuActivity
 * @Description: 主菜单：各功能磁贴，未读数量角标
 */
public class NewMenuActivity extends UMOActivity {

	public static final String NEWS_ACTION = "cn.com.dorrario.UMOHN.newmenu.NewsService";
	private static final int[] TILES = { R.id.newmenu_capture, R.id.newmenu_phone, R.id.newmenu_bicycling,
			R.id.newmenu_quiz, R.id.newmenu_illegal_parking, R.id.newmenu_news, R.id.newmenu_regulations,
			R.id.newmenu_busstop, R.id.newmenu_park, R.id.newmenu_toilet, R.id.newmenu_recycle,
			R.id.newmenu_approve, R.id.newmenu_amenity, R.id.newmenu_message, R.id.newmenu_setting,
			R.id.newmenu_arrears };
	private static final String[] MESSAGE_KEYS = { "amenityCount", "urgencyCount", "bonusCount", "myCount" };

	private BadgeView mCaptureBadge;
	private BadgeView mNewsBadge;
	private BadgeView mMessageBadge;

	private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences settings = getSharedPreferences("umo_preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("captureCount", settings.getInt("captureCount", 0) + intent.getIntExtra("captureCount", 0));
			editor.putInt("newsCount", settings.getInt("newsCount", 0) + intent.getIntExtra("newsCount", 0));
			int messageCount = 0;
			for (String key : MESSAGE_KEYS) {
				int count = settings.getInt(key, 0) + intent.getIntExtra(key, 0);
				editor.putInt(key, count);
				messageCount += count;
			}
			editor.putInt("messageCount", messageCount);
			editor.putString("lastRefreshTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			editor.commit();
			showBadges();
		}
	};

	private View.OnClickListener mTileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Class<?> target = null;
			switch (v.getId()) {
			case R.id.newmenu_capture:
				target = CaptureNewActivity.class;
				break;
			case R.id.newmenu_phone:
				target = PhoneActivity.class;
				break;
			case R.id.newmenu_bicycling:
				target = BicyclingActivity.class;
				break;
			case R.id.newmenu_quiz:
				target = QuizActivity.class;
				break;
			case R.id.newmenu_illegal_parking:
				target = IllegalParkingActivity.class;
				break;
			case R.id.newmenu_news:
				target = NewsActivity.class;
				break;
			case R.id.newmenu_regulations:
				target = RegulationsActivity.class;
				break;
			case R.id.newmenu_busstop:
				target = BusstopActivity.class;
				break;
			case R.id.newmenu_park:
				target = ParkActivity.class;
				break;
			case R.id.newmenu_toilet:
				target = ToiletActivity.class;
				break;
			case R.id.newmenu_recycle:
				target = RecycleActivity.class;
				break;
			case R.id.newmenu_approve:
				target = ApproveGridActivity.class;
				break;
			case R.id.newmenu_amenity:
				target = AmenityActivity.class;
				break;
			case R.id.newmenu_message:
				target = MessageActivity.class;
				break;
			case R.id.newmenu_setting:
				target = SettingActivity.class;
				break;
			case R.id.newmenu_arrears:
				target = ArrearsActivity.class;
				break;
			default:
				break;
			}
			if (target != null) {
				startActivity(new Intent(NewMenuActivity.this, target));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.newmenu_activity_layout);
		mTextView.setText(R.string.app_name);
		mMenuButton.setVisibility(View.GONE);
		mDownButton.setVisibility(View.GONE);
		for (int id : TILES) {
			((UMORectangleButton) findViewById(id)).setmOnClickListener(mTileListener);
		}
		mCaptureBadge = createBadge(R.id.newmenu_capture);
		mNewsBadge = createBadge(R.id.newmenu_news);
		mMessageBadge = createBadge(R.id.newmenu_message);
		startService(new Intent(this, NewsService.class));
		if (UMOApplication.needUpdate) {
			UMOApplication.needUpdate = false;
			UpdateService.offer(this);
		}
	}

	private BadgeView createBadge(int tileId) {
		BadgeView badge = new BadgeView(this);
		badge.setTargetView(findViewById(tileId));
		badge.setBadgeMargin(4);
		return badge;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mNewsReceiver, new IntentFilter(NEWS_ACTION));
		showBadges();
	}

	private void showBadges() {
		SharedPreferences settings = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		mCaptureBadge.setBadgeCount(settings.getInt("captureCount", 0));
		mNewsBadge.setBadgeCount(settings.getInt("newsCount", 0));
		mMessageBadge.setBadgeCount(settings.getInt("messageCount", 0));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mNewsReceiver);
		super.onPause();
	}
}
