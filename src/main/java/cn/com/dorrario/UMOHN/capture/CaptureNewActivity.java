/*
 * Builds an incident report from up to three camera photos, up to three held-to-record voice clips
 * or a typed message, a chosen category and a location fix, then posts it as one multipart form
 * and resets the screen. Photos come back through onActivityResult and are rotated, shrunk and
 * rewritten by showPhotos; the first photo starts location, and propertyEvent keeps only the first
 * fix of each report. Recording runs from a touch on the audio grid through initRecordIndicator
 * and startRecording; a polling thread and timers post to one main-thread handler that updates the
 * dialog and ends the clip. The photo and audio lists both keep a shared placeholder item at their
 * end while fewer than three real entries exist. Submit checks the stored login token and a
 * 20-minute window since the last activity result, then submitCapture validates and posts; the
 * response handler opens the history screen and calls cleanUI.
 */
package cn.com.dorrario.UMOHN.capture;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.capture.ui.CategoryPageAdapter;
import cn.com.dorrario.UMOHN.capture.ui.CircleProgreeView;
import cn.com.dorrario.UMOHN.capture.ui.InputMethodRelativeLayout;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.quiz.BadgeView;

import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureNewActivity extends UMOActivity implements BadgeInterface,
		InputMethodRelativeLayout.OnSizeChangedListenner,
		AudioGridAdapter.AudioInterface,PhotoGridAdapter.PhotoInterface,
		UMOApplication.ReLocListener,CategoryGridAdapter.CategoryGridInterface {

	/**
	 * Reused by doError to open the login screen when the server reports error 20119.
	 */
	private Intent intent = new Intent();
	private String phoneStr = "96310";

	//当前时间，用于检测拍照上传的有效期
	private long captureTime = -1;

	/* 主菜单 */
	private InputMethodRelativeLayout root = null;
	/**
	 * Tapping this label switches the input area to voice mode; wordText switches it to text mode.
	 */
	private TextView audioText = null;
	private TextView wordText = null;
	/**
	 * Shows numberWords, the count of characters left out of 130, refreshed after each edit.
	 */
	private TextView wordLimit = null;
	/**
	 * Hidden while the soft keyboard is shown, see onSizeChange.
	 */
	private Button submitButton = null;
	/**
	 * Created on first use by showBadeView, anchored to the history button.
	 */
	private BadgeView badgeView = null;

	/* 照片相关变量 */
	private RelativeLayout photoRoot = null;
	private GridView photoGrid = null;
	/**
	 * Must be notified after every change to photoList, since the grid reads the list directly.
	 */
	private PhotoGridAdapter adapter = null;
	private double longitude = 0.0;// 当前经度
	private double latitude = 0.0;// 当前纬度
	/**
	 * Counts real photos only, never the placeholder; it bounds the upload loop and decides when
	 * the placeholder is put back.
	 */
	private int numberPhotos = 0;// 当前已经添加的照片数目
	/**
	 * While true, the next location fix is stored; propertyEvent clears it, and cleanUI or
	 * removing the last photo sets it again.
	 */
	private boolean isNewDossier = true;// 是否是新档案
	/**
	 * The single placeholder instance; it is removed and re-added by identity at the list's end
	 * rather than recreated.
	 */
	private ImageItem defaultItem = new ImageItem();// 最后一个默认照片
	private String image_dir = null;// 照片目录
	private String imagePath = null;// 照片路径
	private File imageFile = null;// 照片文件
	/**
	 * Real photos in the order taken, then defaultItem while numberPhotos is below three.
	 */
	private List<ImageItem> photoList = new ArrayList<ImageItem>();// 照片列表

	/* 录音相关变量 */
	private RelativeLayout audioLayout = null;
	private GridView audioGrid = null;// 声音GridView
	private EditText audioContent = null;
	private AudioGridAdapter audioAdapter = null;// 声音适配器
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there; the decibel thread,
	 * both timer tasks and the recorder error listener post to it instead of touching views.
	 */
	private Handler audioHandler = null;
	/**
	 * Shared by the recording limit and the playback end; every start cancels whichever task is
	 * pending.
	 */
	private Timer timer = null;
	/**
	 * Duration label of the clip now playing, shown yellow; turned back to white by message 1026
	 * or by the next play.
	 */
	private TextView currentPlayer = null;// 当前播放的Textview
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Rebuilt on every press in initRecordIndicator; dismissed by stopRecording.
	 */
	private Dialog recordIndicator = null;
	private CircleProgreeView circleProgreeView = null;
	private ImageView imageView = null;
	
	private String audio_dir = null;// 录音目录
	/**
	 * Wall-clock start of the recording in milliseconds; stopRecording subtracts it from the
	 * current time to get the clip length.
	 */
	private long startTime;// 开始录音时间
	/**
	 * Formatted start time stored in the clip record for display.
	 */
	private String beginTime = null;
	private String voicePath = null;
	private File voiceFile = null;
	/**
	 * Read from audioContent at submit time; an empty string means no typed message.
	 */
	private String audioMessage = null;
	/**
	 * Counts real clips only; as with numberPhotos, it bounds the upload loop and controls the
	 * placeholder.
	 */
	private int numberAudio = 0;
	/**
	 * Tick counter behind the circular progress; RecordHandler advances it and stopRecording
	 * resets it to zero.
	 */
	private int progress = 0;
	/**
	 * Equals 130 minus the current text length, for example 30 typed characters leave 100.
	 */
	private int numberWords = 130;
	/**
	 * Gates message 1059, so a tick already queued when recording stops does nothing.
	 */
	private boolean isRecording = false;
	/**
	 * Placeholder clip kept at the end of audioList, handled the same way as defaultItem.
	 */
	private VoiceDossier defaultAudio = new VoiceDossier();// 最后一个默认图标
	private List<VoiceDossier> audioList = new ArrayList<VoiceDossier>();// 录音列表

	/* 事件分类变量 */
	private ViewPager categoryPager = null;
	/**
	 * Label currently drawn as selected, so the next selection or cleanUI can clear its
	 * background.
	 */
	private TextView currentCategory = null;
	private ImageView categoryBack = null;
	private ImageView categoryNext = null;
	/**
	 * Value handed to OnItemSelected and sent as the category parameter; null blocks submission.
	 */
	private String selectCategory = null;

	/**
	 * Filled once by loadCategory; the page adapters hold subList views of it, so it must not
	 * change size afterwards.
	 */
	private List<CategoryItem> categoryList = new ArrayList<CategoryItem>();
	/**
	 * One GridView per category page, passed to the ViewPager adapter.
	 */
	private List<View> contentGrids = new ArrayList<View>();

	/**
	 * Read again from preferences on each submit or history tap; null sends the user to the login
	 * screen.
	 */
	private String token = null;

	//jsonHttpResponseHandler返回的响应体，以及解析结果
	private static String returnMsg;
	/**
	 * Holds "NO" when the server says the report falls outside working time; set to "YES" when the
	 * response has no such key.
	 */
	private static String returnType;
	
	/**
	 * One handler instance serves every submission from this screen.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	
	
	/* 静态变量区 */
	// 录音时长
	private static final int MAX_RECORD_TIME = 30000;// 30秒
	// 最少录音时长
	private static final int MIN_RECORD_TIME = 1000;// 1秒
	// 声音MIC图标集合
	private static int[] mics = { R.drawable.mic_01, R.drawable.mic_02,
			R.drawable.mic_03, R.drawable.mic_04, R.drawable.mic_05,
			R.drawable.mic_06, R.drawable.mic_07, R.drawable.mic_08,
			R.drawable.mic_09, R.drawable.mic_10 };

	/**
	 * Taken from the application object and used only to choose pageSize.
	 */
	private float density;// 设备分辨率
	/**
	 * Categories per page: 2 at density up to 1, 6 below 2, otherwise 10.
	 */
	private int pageSize; // 每页事件分类数目

	//事件分类名称及编号
	private static String[] typeArray;
	/**
	 * Indexed in step with typeArray by loadCategory, so it must hold at least as many entries.
	 */
	private static String[] numberArray;

	/**
	 * Count of category pages; PageChangeListener uses it to pick which arrows to show.
	 */
	private int pageNumber; // 页数

	/**
	 * Order matters here: the arrays and pageSize must be set before initCategoryView, and the
	 * views found before any init method uses them.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.capture_new_main);
		// Loaded before initCategoryView, because loadCategory builds the category items from
		// these two arrays.
		typeArray = getResources().getStringArray(R.array.category_list);
		numberArray = getResources().getStringArray(R.array.category_id_list);
		
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				// All screen work is skipped unless isExist() returns true.
				if (isExist()) {
					String body = response.toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(body);
						
						//得到事件码和是否工作时间
						returnMsg = jsonObject.getString("eventCode");
						// The check looks for the key anywhere in the JSON text; when it is
						// missing, the report counts as sent in working time.
						if(jsonObject.toString().contains("isWorkingTime") == true){
							returnType = jsonObject.getString("isWorkingTime");
						}else{
							returnType = "YES";
						}
                    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					hideProgress();
					// Both branches end in cleanUI, so a "NO" answer also clears the photos,
					// clips, text and category.
					if (returnType.equals("NO")) {
						UMOUtil.showToast(getString(R.string.wrong_time_upload));
					} else {
						UMOUtil.showToast(R.string.setting_feedback_submit_success);
					
						// hasNews makes onResume show the badge on the history button; each flag
						// is written with its own commit.
						SharedPreferences preferences = getSharedPreferences("umo_preferences", MODE_PRIVATE);
						preferences.edit().putBoolean("hasNews", true).commit();
						preferences.edit().putBoolean("afterCommit", true).commit();
						Intent intent = new Intent();
						intent.setClass(CaptureNewActivity.this, CaptureNewHistory.class);
						startActivity(intent);
					}
					cleanUI();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					doError(errorCode, errorMsg);
					UMOUtil.showToast(getString(R.string.submit_failed));
					hideProgress();
				}
			}
		};
		
		
		// For example, a density of 1.5 falls in the middle band and gives 6 categories per page.
		density = ((UMOApplication) getApplicationContext()).getDensity();
		if (density <= 1) {
			pageSize = 2;
		} else if (density < 2) {
			pageSize = 6;
		} else {
			pageSize = 10;
		}

		audioHandler = new RecordHandler();
		// Fixed cache folders on external storage; cleanUI rebuilds the same paths.
		image_dir = Environment.getExternalStorageDirectory()
				+ "/UMO/Cache/Capture/PHOTOS";
		audio_dir = Environment.getExternalStorageDirectory()
				+ "/UMO/Cache/Capture/AUDIOS";
		root = (InputMethodRelativeLayout) findViewById(R.id.capture_root);
		//利用键盘监听器注册监听，见onSizeChange方法
		root.setOnSizeChangedListenner(this);
		photoRoot = (RelativeLayout) findViewById(R.id.photo_view);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		audioGrid = (GridView) findViewById(R.id.audio_grid);
		audioContent = (EditText) findViewById(R.id.audio_content);
		audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
		audioText = (TextView) findViewById(R.id.aduio_txt);
		wordText = (TextView) findViewById(R.id.word_text);
		wordLimit = (TextView) findViewById(R.id.word_limit);
		categoryPager = (ViewPager) findViewById(R.id.category_viewpager);
		categoryBack = (ImageView) findViewById(R.id.category_back);
		categoryNext = (ImageView) findViewById(R.id.category_next);
		//用来切换事件类型的左右两个图标
		categoryBack.setOnClickListener(null);
		categoryNext.setOnClickListener(null);
		//提交按钮
		submitButton = (Button) findViewById(R.id.capture_new_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//登录验证
				SharedPreferences preferences = getSharedPreferences(
						"umo_preferences", MODE_PRIVATE);
				// Without a token, login opens with request code 1027 and the submit stops here.
				token = preferences.getString("token", null);
				if (token == null) {
					Intent intent = new Intent();
					intent.setClass(CaptureNewActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1027);
					return;
				} else if (token != null)  {
					//CaptureTime是拍照的时间，如果是默认状态则跳过
					if(captureTime != -1)
					{
						long tempTime = System.currentTimeMillis();
						// 1,200,000 ms is 20 minutes; a photo returned at 10:00 and submitted at
						// 10:21 is dropped, the screen is cleared and location restarts so the
						// next report gets a fresh fix.
						if(tempTime - captureTime > 1200000)
						{
							UMOUtil.showToast(R.string.capture_submit_timeout);
							/* 重新启动定位监听 */
							UMOApplication.getInstance().setmReLocListener(CaptureNewActivity.this);
							UMOApplication.getInstance().enableMyLocation();
							cleanUI();
							return;
						}
					}
					// submitCapture shows the progress again and hides it on each validation
					// failure.
					showProgress();
					submitCapture();
				}
			}
		});
		
		initBaseView();// 初始化UI
		initPhotoView();// 初始化照片区域
		initAudioView();// 初始化录音区域
		initCategoryView();// 初始化事件分类区域
	}

	@Override
	protected void onResume() {
		// Badge visibility follows the stored hasNews flag each time the screen returns to the
		// front.
		Log.i("capture", "onResume");
		//直接检测是否有news，决定是否显示气泡
		boolean hasNews = getSharedPreferences("umo_preferences", MODE_PRIVATE).getBoolean("hasNews", false);
		Log.i("capture", "hasNews:"+hasNews);
		if(hasNews){
			showBadeView();
		} else {
			dismissBadge();
		}
		super.onResume();
	}

	/*
	 * 把图片、录音、文字保存在服务器上
	 */
	@SuppressWarnings("null")
	private void submitCapture() {
		// Checks run in a fixed order: at least one photo, then a clip or text, then a category,
		// then a location fix; only when all pass is the form posted.
		audioMessage = audioContent.getText().toString();
		//调用post之前，先清除之前的资源请求
		UMOHttpService.stop(this, true);
		showProgress();
		RequestParams params = new RequestParams();
		if (photoList == null || audioList == null) {// 非法参数
			return;
		}
		// The placeholder is not counted, so a list holding only defaultItem fails this check.
		if (photoList != null && numberPhotos < 1) {
			UMOUtil.showToast(getString(R.string.alert_take_photo));
			hideProgress();
		} else if (numberAudio < 1 && audioMessage.equals("")) {
			UMOUtil.showToast(getString(R.string.alert_take_msg));
			hideProgress();
		} else {
			if (!audioMessage.equals("")) {
				params.put("message", audioMessage);
			}
			if (selectCategory == null) {
				UMOUtil.showToast(getString(R.string.alert_choose_category));
				hideProgress();
			} else {
				// 填入Category
				params.put("category", selectCategory);
				// A zero coordinate means no fix has arrived yet, so the report is refused with
				// alert_cannot_submit.
				if (longitude != 0 && latitude != 0) {
					params.put("longitude", "" + longitude);// 经度
					params.put("latitude", "" + latitude);// 纬度
					// 填入声音档案
					if (audioList != null && audioList.size() != 0) {
						// Loops to numberAudio instead of the list size so the trailing
						// placeholder is skipped; two clips are sent as voice1 and voice2.
						for (int i = 0; i < numberAudio; i++) {
							String fileName = audioList.get(i).getPath();
							try {
								params.put("voice" + (i + 1), new File(fileName),
										"audio/basic");
							} catch (FileNotFoundException e) {
								// A missing clip file abandons the submission before anything is
								// posted.
								e.printStackTrace();
								return;
							}
						}
					}
					// 填入照片
					if (photoList != null && photoList.size() != 0) {
						// Each photo sends imageN and imageNRecordTime, numbered from 1, for
						// example image2 and image2RecordTime for the second photo.
						for (int i = 0; i < numberPhotos; i++) {
							String fileName = photoList.get(i).getImageName();
							params.put("image" + (i + 1) + "RecordTime", photoList
									.get(i).getTime());
							try {
								params.put("image" + (i + 1), new File(fileName),
										"image/jpeg");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							}

						}
					}

					// 结束POST
					UMOHttpService.post("/capturetq/v1/dossier", params,
							jsonHttpResponseHandler);
				} else {
					// Reached when location has not reported a fix for this report.
					hideProgress();
					UMOUtil.showToast(getString(R.string.alert_cannot_submit));
				}
			}
		}
	}

	/*
	 * 初始化UI
	 */
	private void initBaseView() {
		//标题、返回、历史记录按钮
		mTextView.setText(getString(R.string.capture_title));
		// mTextView, mDownButton and mMenuButton come from UMOActivity; the menu button closes the
		// screen and the down button opens the history.
		mDownButton.setText(R.string.capture_history);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(
						"umo_preferences", MODE_PRIVATE);
				token = preferences.getString("token", null);
				if (token == null) {
					Intent intent = new Intent();
					intent.setClass(CaptureNewActivity.this, LoginActivity.class);
					startActivityForResult(intent, 1027);
				} else {
					// Only the badge view is hidden; the hasNews preference is not changed here.
					dismissBadge();
					Intent intent = new Intent();
					intent.setClass(CaptureNewActivity.this, CaptureNewHistory.class);
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * 初始化拍照
	 */
	private void initPhotoView() {
		// The grid starts with only the placeholder, which the adapter presumably shows as the
		// add-photo cell.
		photoList.add(defaultItem);
		adapter = new PhotoGridAdapter(this, photoList);
		adapter.setPhotoInterface(this);
		photoGrid.setAdapter(adapter);
	}

	/*
	 * 初始化录音区域
	 */
	private void initAudioView() {
		//录音/文字切换
		//文字输入
		wordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text mode; only visibility and background change, so typed text is kept and
				// still sent even while voice mode is showing.
				audioLayout.setBackgroundResource(R.color.aduio_normal);
				wordLimit.setVisibility(View.VISIBLE);
				audioGrid.setVisibility(View.GONE);
				audioContent.setVisibility(View.VISIBLE);
			}
		});
		//语音输入
		audioText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioLayout.setBackgroundResource(R.color.aduio_select);
				wordLimit.setVisibility(View.GONE);
				audioGrid.setVisibility(View.VISIBLE);
				audioContent.setVisibility(View.GONE);
			}
		});
		// The audio grid likewise starts with only its placeholder.
		audioList.add(defaultAudio);
		audioAdapter = new AudioGridAdapter(this, audioList);
		audioAdapter.setAudioInterface(this);
		audioGrid.setAdapter(audioAdapter);
		// The watcher keeps numberWords and the counter label in step with the text.
		audioContent.addTextChangedListener(audioWatcher);
	}

	/*
	 * 初始化事件分类
	 */
	private void initCategoryView() {
		loadCategory();
		// 计算Category有多少页面，不足一页的部分算一页。
		pageNumber = (categoryList.size() + pageSize - 1) / pageSize;
		for (int i = 0; i < pageNumber; i++) {
			GridView gridView = new GridView(this);
			// 计算当前页面应该显示几条数据
			int currentFrom = i * pageSize;
			// The last page is cut to the list end; page 2 in that example covers items 12 to 13,
			// holding one item.
			int currentEnd = pageSize * i + pageSize;
			if (currentEnd > categoryList.size()) {
				currentEnd = categoryList.size();
			}
			CategoryGridAdapter categoryAdapter = new CategoryGridAdapter(
					this, categoryList.subList(currentFrom, currentEnd));
			categoryAdapter.setCategoryGridInterface(this);
			gridView.setAdapter(categoryAdapter);
			gridView.setNumColumns(2);
			gridView.setVerticalSpacing(10);
			contentGrids.add(gridView);
		}
		// 加入ViewPage的适配器
		categoryPager.setAdapter(new CategoryPageAdapter(contentGrids));
		// 增加页面改变监听器
		categoryPager.setOnPageChangeListener(new PageChangeListener());
		//如果只有一页，取消切换事件
		if (pageNumber == 1) {
			categoryBack.setVisibility(View.GONE);
			categoryNext.setVisibility(View.GONE);
		}
	}

	/*
	 * 从名称数组和编号数组读取Category
	 */
	@SuppressWarnings("static-access")
	private void loadCategory() {
		// Appends to categoryList, so calling it twice would double every category.
		for (int i = 0; i < typeArray.length; i++) {
			CategoryItem categoryItem = new CategoryItem(typeArray[i],numberArray[i]);
			categoryList.add(categoryItem);
		}
	}

	/*
	 * 得到照片文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// The name has one-second resolution, so two photos in the same second share a file name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/*
	 * 处理照片在GridView中显示，适配器处理重载加
	 */
	@SuppressLint("SimpleDateFormat")
	private void showPhotos() {
		// Reads the EXIF orientation, shrinks the image by file size, rotates it upright,
		// overwrites the original file and inserts a rounded thumbnail before the placeholder.
		int orientation = 0;
		ExifInterface exifInterface = null;
		
		//得到照片的角度并返回到orientation变量
		try {
			// If the EXIF read fails, exifInterface stays null and the photo is treated as
			// upright.
			exifInterface = new ExifInterface(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String requestPhotoOrientation = exifInterface == null ? null
				: exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
		// 没有方向信息时按正常方向处理
		int orientationTag = requestPhotoOrientation == null ? ExifInterface.ORIENTATION_NORMAL
				: Integer.parseInt(requestPhotoOrientation);
		// Mirrored or transposed EXIF values fall to the default and are not rotated.
		switch (orientationTag) {
		case ExifInterface.ORIENTATION_NORMAL:
			orientation = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			orientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			orientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			orientation = 270;
			break;
		default:
			orientation = 0;
			break;
		}

		// 取得图片文件，设置scanSize
		File file = new File(imagePath);
		long size = file.length();
		int scanSize;
		// The factor passed to decodeBigPic grows with file size: a 300,000-byte file gives 4, and
		// a 3,000,000-byte file gives 3,000,000 / 150,000 = 20.
		if (size <= 50000) {
			scanSize = 1;
		} else if (size <= 500000 && size > 50000) {
			scanSize = 4;
		} else if (size <= 1000000 && size > 500000) {
			scanSize = 8;
		} else {
			scanSize = (int) (size / 150000);
		}
		Bitmap bitmap = UMOUtil.decodeBigPic(imagePath, scanSize);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		// The rotated bitmap is written back to imagePath, so the uploaded file is this processed
		// version, not the camera original.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		UMOUtil.writeToFile(bitmap, imagePath);
		
		// The record time is when the photo was processed, not any EXIF capture time; it is sent
		// as imageNRecordTime.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String imageTime = "" + dateFormat.format(date);
		ImageItem item = new ImageItem(imageTime, UMOUtil.toRoundCorner(
				bitmap, 40), imagePath);
		numberPhotos++;
		// With [p1, p2, default], a third photo removes the placeholder and adds p3; numberPhotos
		// becomes 3, so no placeholder returns and the list is [p1, p2, p3].
		if (photoList != null && photoList.size() >= 1) {
			// 最后一张默认图片去除
			photoList.remove(photoList.size() - 1);
			photoList.add(item);
			if (numberPhotos >= 0 && numberPhotos < 3) {
				photoList.add(defaultItem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 实现气泡提示
	 */
	@Override
	public void showBadeView() {
		// Built once; later calls only show the existing badge.
		if (badgeView == null) {
			badgeView = new BadgeView(this, mDownButton);
			badgeView.setBadgePosition(2);
			badgeView.setTextSize(7);
			badgeView.setBadgeMargin(-1, -1);
		}
		badgeView.show();
	}

	/**
	 * 隐藏气泡提示
	 */
	@Override
	public void dismissBadge() {
		// Does nothing if the badge was never created.
		if (badgeView != null) {
			badgeView.hide();
		}
	}

	/*
	 * 拍照
	 */
	@Override
	public void takePhoto() {
		//第一张照片时启动定位
		if(numberPhotos == 0){
			/* 在此获取定位监听 */
			UMOApplication.getInstance().setmReLocListener(this);
			UMOApplication.getInstance().enableMyLocation();
		}
		
		if (!UMOUtil.existSDCard()) {
			Toast.makeText(this, getString(R.string.warn_sd_disable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 检查内存卡剩余容量
		if (!UMOUtil.getSDFreeSize()) {
			Toast.makeText(this, getString(R.string.warn_sd_size_low),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The camera writes the full-size image into imageFile and returns under request code
		// 1041.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File image_dirs = new File(image_dir);
		if (!image_dirs.exists()) {
			image_dirs.mkdirs();
		}
		imagePath = image_dir + "/" + getPhotoFileName();
		imageFile = new File(imagePath);
		// An empty file is created first; onActivityResult treats a file still at zero length as a
		// cancelled shot and deletes it.
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		startActivityForResult(intent, 1041);

	}

	/**
	 * 移除照片
	 */
	@Override
	public void removePhoto(final int position) {
		// Removal waits for the user to confirm in a dialog.
		UMOUtil.showDialog(CaptureNewActivity.this, "是否删除?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// From a full list [p1, p2, p3], removing index 1 leaves [p1, p3] and
						// re-adds the placeholder because numberPhotos was 3. The image file on
						// disk is not deleted.
						if (photoList != null && photoList.size() >= 2) {
							photoList.remove(position);
							if (numberPhotos == 3) {
								photoList.add(defaultItem);
							}
						}
						numberPhotos--;
						// With no photos left, the next location fix is taken as the report's
						// position.
						if(numberPhotos == 0){
							isNewDossier = true;
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 拍照返回后，记录时间并显示照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The timestamp is taken for every result, including the login result under code 1027, and
		// is what the 20-minute submit check measures from.
		captureTime = System.currentTimeMillis();
			if (requestCode == 1041) {
				showProgress();
				if (imagePath != null) {
					File imageFile = new File(imagePath);
					// Zero length means the camera saved nothing, so the empty file is removed and
					// no item is added.
					if (imageFile.length() == 0) {
						imageFile.delete();
						hideProgress();
						return;
					}
						showPhotos();
				}
				hideProgress();
			}
	}
	
	/**
	 * 定位成功后的回调方法，新档案时记录经纬度
	 */
	@Override
	public void propertyEvent(LatLng latLng) {
	// Only the first fix after a reset is kept, so the stored position does not drift while
	// further photos are taken.
	if (latLng != null && isNewDossier) {
		latitude = latLng.latitude;
		longitude = latLng.longitude;
		isNewDossier = false;
		}
	}
	
	/**
	 * 定位失败后的回调方法，不做处理
	 */
	@Override
	public void onLocationFailed() {
	}

	/*
	 * 初始化录音气泡
	 */
	private void initRecordIndicator() {
		// A new dialog is built on every press; it cannot be closed by touching outside, so it
		// stays up until stopRecording.
		recordIndicator = new Dialog(this);
		recordIndicator.setCanceledOnTouchOutside(false);
		
		View recordIndicatorView = getLayoutInflater().inflate(R.layout.capture_voice_dialog,null);
		
		circleProgreeView = (CircleProgreeView) recordIndicatorView.findViewById(R.id.voice_mic_circle);
		// Each 1059 message advances progress by two, so 940 is reached after about 470 messages
		// 62 ms apart, roughly 29 seconds, close to MAX_RECORD_TIME.
		circleProgreeView.setMax(940);
		imageView = (ImageView) recordIndicatorView.findViewById(R.id.voice_mic);
		
		recordIndicator.getWindow().getAttributes().gravity = Gravity.TOP;
		
		// Android requires window features to be requested before the content view is set.
		recordIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordIndicator.setContentView(recordIndicatorView);
		// Recording starts before the dialog is shown, so the first tick is already queued when
		// the dialog appears.
		startRecording();
		recordIndicator.show();
	}

	/**
	 * 录音
	 */
	@Override
	public void recordAudio(View v, MotionEvent event, ImageView icon) {
		// A press starts a clip; lifting the finger, a cancel or any other action except a move
		// ends it.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			icon.setImageResource(R.drawable.add_audio_pressed);
			initRecordIndicator();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		default:
			icon.setImageResource(R.drawable.add_audio);
			stopRecording();
			break;
		}
	}

	/*
	 * 开始录音
	 */
	private void startRecording() {
		
		// startTime feeds the length check in stopRecording, and beginTime is the label stored
		// with the clip.
		startTime = System.currentTimeMillis();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		beginTime = dateFormat.format(date);
		File audio_dirs = new File(audio_dir);
		if (!audio_dirs.exists()) {
			audio_dirs.mkdirs();
		}
		voicePath = audio_dir + "/" + getVoiceFileName();
		voiceFile = new File(voicePath);
		if (!voiceFile.exists()) {
			try {
				voiceFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mediaRecorder = new MediaRecorder();
		// Recorder errors arrive off the UI thread, so stopping is posted to the handler as 1061.
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				UMOUtil.showToast(getString(R.string.alert_voice_error));
				audioHandler.sendEmptyMessage(1061);
			}
		});
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(voicePath);
			// The recorder's own duration limit backs up the 30-second timer scheduled below.
			mediaRecorder.setMaxDuration(MAX_RECORD_TIME);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			UMOUtil.showToast(getString(R.string.alert_voice_error));
			// mediaRecorder stays set here, so the queued 1061 lets stopRecording release it.
			audioHandler.sendEmptyMessage(1061);
			return;
		}

		// Amplitude polling runs on its own thread; the handler swaps the microphone image.
		obtainDecibelThread = new ObtainDecibelThread();
		obtainDecibelThread.start();

		Message message = Message.obtain();
		message.obj = progress;
		message.what = 1059;
		isRecording = true;
		// The first progress tick is posted right away; the handler then repeats it every 62 ms.
		audioHandler.sendMessageDelayed(message, 0);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// After 30 seconds AudioRecordListener posts 1024, which ends the clip as if the finger
		// had lifted.
		timer.schedule(new AudioRecordListener(), MAX_RECORD_TIME);
	}

	/*
	 * 停止录音
	 */
	private void stopRecording() {
		// The limit or an error may have stopped this recording before the finger lifts.
		if (mediaRecorder == null) {
			return;
		}
		// The dialog is closed first, then polling, the timer and the recorder are stopped in
		// turn.
		if (recordIndicator.isShowing()) {
			recordIndicator.dismiss();
		}
		if (obtainDecibelThread != null) {
			obtainDecibelThread.exit();
			obtainDecibelThread = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaRecorder != null) {
			try {
				// stop can throw, for example when almost nothing was recorded; the error is
				// logged and release still runs.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		isRecording = false;
		progress = 0;
		circleProgreeView.setProgress(0);

		long audioTime = System.currentTimeMillis() - startTime;
		// Clips under one second are deleted with a toast; longer ones store whole seconds, so
		// 2,500 ms is saved as "2".
		if (audioTime < MIN_RECORD_TIME) {
			UMOUtil.showToast(getString(R.string.voice_time));
			File tempFile = new File(voicePath);
			tempFile.delete();
		} else if (audioTime >= MIN_RECORD_TIME) {
			numberAudio++;
			VoiceDossier dossier = new VoiceDossier();
			dossier.setTime(beginTime);
			dossier.setRecordLength("" + audioTime / 1000);
			dossier.setPath(voicePath);
			// Same placeholder swap as for photos: the third clip replaces the placeholder and
			// none is added back.
			if (audioList != null && audioList.size() >= 1) {
				// 最后一张默认图片去除
				audioList.remove(audioList.size() - 1);
				audioList.add(dossier);
				if (numberAudio >= 0 && numberAudio < 3) {
					audioList.add(defaultAudio);
				}
			}
			audioAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 播放声音
	 */
	@Override
	public void audioPlay(TextView duration, String audioPath, int playTime) {
		// Before a new clip plays, the previous label returns to white and any earlier player is
		// stopped and released.
		if (currentPlayer != null) {
			audioStop();
			currentPlayer.setTextColor(Color.WHITE);
			currentPlayer = null;
		}
		currentPlayer = duration;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		}
		try {
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Starting playback cancels any pending timer task, including the recording limit.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		currentPlayer.setTextColor(Color.YELLOW);
		mediaPlayer.start();
		// After the clip's stored length in seconds, PlayListener posts 1026 to turn the label
		// back to white.
		timer.schedule(new PlayListener(), playTime * 1000);
	}

	/**
	 * 停止声音
	 */
	@Override
	public void audioStop() {
		// Only stops playback; the player is released on the next audioPlay.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 移除声音
	 * @param pos
	 *            声音位置
	 */
	@Override
	public void removeAudio(final int pos) {
		// Same confirm-and-remove pattern as removePhoto; the clip file stays on disk.
		UMOUtil.showDialog(CaptureNewActivity.this, "是否删除?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (audioList != null && audioList.size() >= 2) {
							audioList.remove(pos);
							if (numberAudio == 3) {
								audioList.add(defaultAudio);
							}
						}
						numberAudio--;
						audioAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 事件选种状态处理，改变TextView背景颜色
	 */
	@Override
	public void OnItemSelected(TextView text, String category) {
		// Only one category label is drawn as selected at a time.
		if (currentCategory != null) {
			currentCategory.setBackgroundResource(R.drawable.radio_unselected);// 取消掉上一点选择的Category
		}
		text.setBackgroundResource(R.drawable.radio_selected);
		currentCategory = text;
		selectCategory = category;
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// With three pages, page 0 shows only the next arrow, page 1 shows both, and page 2
			// shows only the back arrow.
			if (pos == 0 && pageNumber > 1) {
				categoryBack.setVisibility(View.GONE);
				categoryNext.setVisibility(View.VISIBLE);
			} else if (pos > 0 && pos < pageNumber - 1) {
				categoryBack.setVisibility(View.VISIBLE);
				categoryNext.setVisibility(View.VISIBLE);
			} else if (pos == pageNumber - 1) {
				categoryBack.setVisibility(View.VISIBLE);
				categoryNext.setVisibility(View.GONE);
			}
			// A single page hides both arrows, overriding the branches above.
			if (pageNumber == 1) {
				categoryBack.setVisibility(View.GONE);
				categoryNext.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 录音长度handler
	 */
	class RecordHandler extends Handler {
		/**
		 * Message codes: 1059 advances the progress ring, 1060 sets the microphone level image,
		 * 1061 and 1024 end recording, and 1026 ends playback highlighting.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1059 && isRecording) {
				circleProgreeView.setProgress(progress++);
				// Ticks stop once progress passes the ring's maximum, or earlier when isRecording
				// is cleared.
				if (progress <= circleProgreeView.getMax()) {
					Message _msg = Message.obtain();
					_msg.obj = progress++;
					_msg.what = 1059;
					audioHandler.sendMessageDelayed(_msg, 62);
				}
			} else if (msg.what == 1060) {
				// obj holds a level from 0 to 9 chosen by ObtainDecibelThread, used as an index
				// into mics.
				imageView.setImageResource(mics[(Integer) msg.obj]);
			} else if (msg.what == 1061 || msg.what == 1024) {
				stopRecording();
			} else if (msg.what == 1026) {
				if(currentPlayer != null){
					currentPlayer.setTextColor(Color.WHITE);
				}
			}
		}
	};

	/**
	 * 录音大小显示
	 */
	private static ObtainDecibelThread obtainDecibelThread;

	/**
	 * Polls the recorder's peak amplitude every 200 ms and posts a 0 to 9 level to the handler
	 * until exit() is called or the recorder is gone.
	 */
	class ObtainDecibelThread extends Thread {
		/**
		 * volatile so that exit() called on the main thread is seen by this loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after sleeping, because stopRecording on the main thread may have
				// released and nulled mediaRecorder in the meantime; it may still do so between
				// this check and the read, which then throws.
				MediaRecorder recorder = mediaRecorder;
				if (recorder == null || !running) {
					break;
				}
				int maxAmplitude;
				try {
					maxAmplitude = recorder.getMaxAmplitude();
				} catch (IllegalStateException e) {
					break;
				}
				// A zero peak is skipped, since the logarithm of zero has no finite value.
				if (maxAmplitude != 0) {
					int ratio = 10;
					// db is 10 times log10 of the peak: a peak of 1,000 gives 30, so level 5; the
					// largest 16-bit peak, 32,767, gives 45, so level 8.
					int db = (int) (ratio * Math.log(maxAmplitude) / Math.log(10));
					Message msg = Message.obtain();
					msg.what = 1060;
					if (db < 10) {
						msg.obj = 0;
					} else if (db < 15) {
						msg.obj = 1;
					} else if (db < 20) {
						msg.obj = 2;
					} else if (db < 25) {
						msg.obj = 3;
					} else if (db < 30) {
						msg.obj = 4;
					} else if (db < 35) {
						msg.obj = 5;
					} else if (db < 40) {
						msg.obj = 6;
					} else if (db < 45) {
						msg.obj = 7;
					} else if (db < 50) {
						msg.obj = 8;
					} else {
						msg.obj = 9;
					}
					audioHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Same one-second naming as photos, with a .3gp extension to match the recorder's output.
	 */
	private String getVoiceFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'VOICE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".3gp";
	}

	/**
	 * Runs on the timer thread, so it only posts to the handler, which changes the view on the UI
	 * thread.
	 */
	class PlayListener extends TimerTask {
		public void run() {
			audioHandler.sendEmptyMessage(1026);
		}
	}

	/**
	 * Posts the stop only if a recorder still exists, so a clip that already ended is not stopped
	 * twice.
	 */
	class AudioRecordListener extends TimerTask {
		public void run() {
			if (mediaRecorder != null) {
				audioHandler.sendEmptyMessage(1024);
			}
		}
	}

	private TextWatcher audioWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Nothing here caps the length, so text of 140 characters shows -10.
			numberWords = 130 - s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			wordLimit.setText("" + numberWords);
		}
	};

	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			root.setPadding(0, 20, 0, 0);
			photoRoot.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else {
			root.setPadding(0, 0, 0, 0);
			photoRoot.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * 用于jsonHttpResponseHandler的异常退出处理
	 * @param errorCode
	 * @param errorMsg
	 */
	public void doError(String errorCode, String errorMsg){
		// A non-numeric code makes parseInt throw NumberFormatException; a null code shows nothing
		// here, and the caller's generic toast still appears.
		if(errorCode != null){
			int errorType = Integer.parseInt(errorCode);
			switch (errorType) {
			case 20601://输入错误
				UMOUtil.showToast(R.string.data_input_error);
				break;
			case 20602://表单参数错误
				UMOUtil.showToast(R.string.http_body_error);
				break;
			case 20603://图片参数错误
				UMOUtil.showToast(R.string.photo_param_error);
				break;
			case 20604://time 参数格式错误
				UMOUtil.showToast(R.string.time_format_error);
				break;
			case 20605://用户不存在
				UMOUtil.showToast(R.string.user_is_not_exist);
				break;
			case 20606://上传失败
				UMOUtil.showToast(R.string.upload_error);
				break;
			case 20607://图片为空
				UMOUtil.showToast(R.string.image_empty);
				break;
			case 20608://图片没有拍摄时间
				UMOUtil.showToast(R.string.image_time_empty);
				break;
			case 20609://录音为空
				UMOUtil.showToast(R.string.audio_empty);
				break;
			case 20610://事件分类为空
				UMOUtil.showToast(R.string.category_empty);
				break;
			case 20611://视频为空
				UMOUtil.showToast(R.string.invalid_video_no_null);
				break;
			case 20119:
				//清除登录信息
				//跳转到登陆界面
				UMOUtil.clearLoginInformation(this);
				// Error 20119 clears the saved login and opens the login screen with isLogin set,
				// reusing the intent field.
				intent.setClass(this, LoginActivity.class);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                UMOUtil.showToast(R.string.reload_hint);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_capture_error);
				break;
			}
		}
	}

	/*
	 * 清空界面，恢复到初始状态。
	 * 用于发布成功后，以及拍照后超过20分钟提交时。
	 */
	private void cleanUI() {
		// Resets report state to what onCreate left; files already on disk stay, and captureTime
		// is not changed.
		longitude = 0.0;
		latitude = 0.0;
		numberPhotos = 0;
		isNewDossier = true;
		image_dir = Environment.getExternalStorageDirectory() + "/UMO/Cache/Capture/PHOTOS";
		imagePath = null;
		imageFile = null;
		startTime = 0;
		audio_dir = Environment.getExternalStorageDirectory() + "/UMO/Cache/Capture/AUDIOS";
		beginTime = null;
		voicePath = null;
		voiceFile = null;
		numberAudio = 0;
		progress = 0;
		numberWords = 130;
		isRecording = false;
		audioMessage = null;
		audioContent.setText("");
		wordLimit.setText("" + numberWords);
		if(currentCategory != null){
			currentCategory.setBackgroundResource(R.drawable.radio_unselected);// 取消掉上一点选择的Category
		}
		currentCategory = null;
		selectCategory = null;
		
		/* 清空照片 */
		if(photoList!=null && photoList.size()>0){
			photoList.clear();
			photoList.add(defaultItem);
			adapter.notifyDataSetChanged();
		}
		/* 清空音频 */
		if(audioList!=null && audioList.size()>0){
			audioList.clear();
			audioList.add(defaultAudio);
			audioAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Only defers to the superclass; no state here depends on the new configuration.
		super.onConfigurationChanged(newConfig);
	}
	
	
	
	/**
	 * Shows a simple alert with a title, a message and an OK button that just closes it.
	 */
	private void showDialog(String content, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(content);
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.OK), null);
		dialog.create().show();
	}
	
}
