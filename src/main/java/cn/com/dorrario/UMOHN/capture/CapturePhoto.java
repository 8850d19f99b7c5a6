/*
 * Lets the user take up to three photos with the camera app, pick a category, attach voice
 * recordings, and upload them with the current coordinates as one multipart POST. The camera
 * writes into a file on external storage. On return the image is rotated to match its EXIF
 * orientation, downsampled, written back to the same file, and appended to both the PhotoDossier
 * and the cover-flow list. Category and voice results come back through onActivityResult under the
 * request codes used to launch them. Most form state is static, so it outlives the fragment's
 * views and is reset only by clearUI. Location arrives through propertyEvent once takePhoto
 * registers this fragment as the relocation listener.
 */
package cn.com.dorrario.UMOHN.capture;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.capture.ui.CImageAdapter;
import cn.com.dorrario.UMOHN.capture.ui.COverFlow;
import cn.com.dorrario.UMOHN.capture.ui.CViewPagerAdapter;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOFileEntity;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOHttpTask;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;

import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CapturePhoto extends Fragment implements UMOApplication.ReLocListener {

	private static final String TAG = "cn.com.dorrario.UMOHN.capture";
	/**
	 * Both arrays drive the two list rows: index 0 is the category row and index 1 the voice row,
	 * matching click positions 0 and 1 in setupListView.
	 */
	private int[] itemNames = { R.string.item_name_01, R.string.item_name_02 };
	private int[] itemDetails = { R.string.item_detail_01,
			R.string.item_detail_02 };

	/**
	 * isFirst true with notFirst false means no fix has been accepted yet for the current set of
	 * photos. clearUI and deleting the last photo both return to that state.
	 */
	private boolean isFirst = true;
	private boolean notFirst = false;
	private boolean locationFlag = false;

	/**
	 * Order matters: the index of the matching string is the numeric category sent to the server,
	 * so the third entry is sent as "2".
	 */
	private static final int[] categoryArray = { R.string.category_01,
			R.string.category_02, R.string.category_03, R.string.category_04,
			R.string.category_05 };
	/**
	 * Kept between 0 and 3 by the take-photo guards. showPhotos increments it, deleting a photo
	 * decrements it, and clearUI zeroes it.
	 */
	private static int numberPhotos;

	private static String returnMsg;
	private static String returnType;
	/**
	 * imagePath has to survive from takePhoto until the camera result reaches onActivityResult and
	 * showPhotos.
	 */
	private static PhotoDossier photoDossier = null;
	private static File imageFile = null;
	private static String imagePath = null;
	private static String category= null;
	private static int numberVoices = 0;
	/**
	 * Holds the detail view of the voice row, captured when that row is clicked, so voice results
	 * can update its text.
	 */
	private static TextView numberVoice = null;
	private BadgeInterface badgeInterface = null;
	private double longitude = 0.0;
	private double latitude = 0.0;

	private static ArrayList<String> voiceList = null;
	private static List<ImageItem> overflowData = null;
	private TextView categoryText = null;
	private ListView listView = null;
	private Button submitButton = null;
	private Button button = null;
	private COverFlow overFlow = null;
	private CImageAdapter imageAdapter = null;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private DialogInterface.OnCancelListener cancelListener;
	private ViewPager viewPager = null;
	private CViewPagerAdapter viewPagerAdapter = null;
	private List<View> viewPagerItems = null;
	private boolean isSave = false;
	private UMOHttpTask httpTask = null;
	/**
	 * Time of the most recent activity result; stays -1 until the first one arrives. The submit
	 * button compares it against a 20-minute limit.
	 */
	private long captureTime = -1L;

	/**
	 * 定位成功回调接口
	 * 
	 * @param location
	 *            地圖定位数据
	 */
	@Override
	public void propertyEvent(LatLng location) {
		// A null location keeps the last known coordinates.
		if (location != null) {
			latitude = location.latitude;
			longitude = location.longitude;
		}
		// The first fix after a reset always sets locationFlag. Later fixes set it only while one
		// to three photos exist.
		if (isFirst && !notFirst) {
			isFirst = false;
			notFirst = true;
			locationFlag = true;
		} else if (!isFirst && notFirst && numberPhotos >= 1 && numberPhotos <= 3) {
			locationFlag = true;
		}
	}

	/**
	 * Does nothing on failure, so locationFlag and the coordinates keep whatever values they had.
	 */
	@Override
	public void onLocationFailed() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "on Destory");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "the photo is destroy!");
		// isSave is true only between takePhoto and showPhotos, while the camera app is in front.
		// In that window the form is kept. Otherwise destroying the fragment resets all capture
		// state and finishes the host activity.
		if (!isSave) {
			clearUI();
			getActivity().finish();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a CaptureActivity; later calls cast getActivity() to it for the
		// progress dialog and badge.
		badgeInterface = (CaptureActivity) getActivity();
		// Every fragment instance starts with a new dossier and cover-flow list. initHttpHandler
		// needs the activity, so it runs here after attachment.
		photoDossier = new PhotoDossier();
		overflowData = new ArrayList<ImageItem>();
		viewPagerItems = new ArrayList<View>();
		initHttpHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.capture_photo_fragment, null);

		overFlow = (COverFlow) view.findViewById(R.id.capture_overflow);

		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(getString(R.string.capture_photo));

		listView = (ListView) view.findViewById(R.id.photo_category_voice);
		submitButton = (Button) view.findViewById(R.id.capture_submit);
		initCoverflow();
		setupListView();
		button = (Button) view.findViewById(R.id.down);
		button.setBackgroundResource(R.drawable.done);
		button.setText(getString(R.string.take_photo));
		button.setWidth(button.getHeight());
		Button menuButton = (Button) view.findViewById(R.id.menu);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same three-step guard as a cover-flow item click: SD card present, enough free
				// space, then fewer than three photos.
				if (!UMOUtil.existSDCard()) {
					Toast.makeText(getActivity(),
							getString(R.string.warn_sd_disable), Toast.LENGTH_SHORT)
							.show();
				} else if (!UMOUtil.getSDFreeSize()) {
					Toast.makeText(getActivity(),
							getString(R.string.warn_sd_size_low), Toast.LENGTH_SHORT)
							.show();
				} else if (numberPhotos < 3 && numberPhotos >= 0) {
					takePhoto();
				} else {
					Log.d(TAG, "MORE THAN THREE PICS");
					Toast.makeText(getActivity(),
							getString(R.string.more_than_three), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving through the menu button drops the voice count and CaptureVoice's shared
				// list before finishing.
				numberVoices = 0;
				if (CaptureVoice.pList != null && CaptureVoice.pList.size() > 0) {
					CaptureVoice.pList.clear();
				}
				getActivity().finish();
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A submission expires 20 minutes (1,200,000 ms) after the last activity result.
				// For example, a result at 10:00 followed by a submit at 10:21 gives 1,260,000 >
				// 1,200,000. The form is then cleared and a new fix requested; because clearUI
				// resets isFirst, that fix sets locationFlag again.
				if (captureTime != -1L) {
					long time = System.currentTimeMillis();
					if (time - captureTime > 20 * 60 * 1000) {
						UMOUtil.showToast(R.string.capture_submit_timeout);
						UMOApplication.getInstance().setmReLocListener(CapturePhoto.this);
						UMOApplication.getInstance().enableMyLocation();
						clearUI();
						return;
					}
				}
				((CaptureActivity) getActivity()).showProgress();
				// checkData only warns and hides the progress. submitCapture_photos repeats its
				// own checks before building the request.
				checkData();
				submitCapture_photos();
			}
		});
		((CaptureActivity) getActivity()).getmLoadingDialog().setOnCancelListener(
				new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						Log.d(TAG, "dialog on cancel!");
						UMOHttpService.stop(getActivity(), true);
						if(httpTask != null && !httpTask.isCancelled()){
							httpTask.cancel(true);
						}
					}
				});
		// Restores the category and voice-count text when the view is rebuilt, using views
		// captured from earlier row clicks.
		if (category != null && categoryText != null) {
			categoryText.setText(category);
		}
		if (numberVoice != null) {
			numberVoice.setText(getString(R.string.number_voice) + numberVoices);
		}
		return view;
	}

	private void checkData(){
		// Photos are checked before category, so only one warning appears per press.
		if (photoDossier.getListSize() < 1) {
			showToast(getString(R.string.alert_take_photo));
			((CaptureActivity) getActivity()).hideProgress();
		} else if (photoDossier.getCategory() == null) {
			showToast(getString(R.string.alert_choose_category));
			((CaptureActivity) getActivity()).hideProgress();
		}
	}

	private void initHttpHandler(){
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				// isExist guards against a response arriving after the fragment has gone, when
				// getActivity() could no longer be used.
				if(isExist()){
					// 在这里加入对应的UI修改操作
					String body = response.toString();
					try {
						JSONObject jsonObject = new JSONObject(body);
						returnMsg = jsonObject.getString("eventCode");
						// Tests the serialized text, so "isWorkingTime" appearing anywhere in the
						// body counts. When the key is absent the result is treated as "YES".
						if (jsonObject.toString().contains("isWorkingTime")) {
							returnType = jsonObject.getString("isWorkingTime");
						} else {
							returnType = "YES";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((CaptureActivity) getActivity()).hideProgress();
					// Only "NO" shows the wrong-time message. Either way the form is cleared and
					// the badge shown, since the server accepted the upload.
					if ("NO".equals(returnType)) {
						showToast(getString(R.string.wrong_time_upload));
					} else {
						showToast(getString(R.string.submit_success) + returnMsg);
					}
					clearUI();
					badgeInterface.showBadeView();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					// errorCode and errorMsg are inherited from UMOJsonHttpResponseHandler;
					// doError shows a specific toast before the generic failure one.
					doError(errorCode, errorMsg);
					showToast(getString(R.string.submit_failed));
					((CaptureActivity) getActivity()).hideProgress();
					Log.d(TAG, "failed");
				}
			}
		};

		cancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops any running upload through UMOHttpService when the loading dialog is
				// cancelled.
				UMOHttpService.stop(getActivity(), true);
			}
		};
		((CaptureActivity) getActivity()).getmLoadingDialog().setOnCancelListener(
				cancelListener);
	}

	//ViewPager
	private void initViewPager(){
		// With no images, one blank placeholder page is added so the pager is never empty.
		// Otherwise there is one fit-centred page per captured image.
		if (overflowData == null || overflowData.size() == 0) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.capture_viewpager_item, null);
			viewPagerItems.add(view);
		}
		if (overflowData != null && overflowData.size() > 0) {
			for (int i = 0; i < overflowData.size(); i++) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.capture_viewpager_item, null);
				ImageView imageView = (ImageView)view.findViewById(R.id.c_viewpager_item);
				imageView.setImageBitmap(overflowData.get(i).getSource());
				imageView.setScaleType(ScaleType.FIT_CENTER);
				viewPagerItems.add(view);
			}
		}
		viewPagerAdapter = new CViewPagerAdapter(getActivity(), viewPagerItems);
		viewPager.setAdapter(viewPagerAdapter);
		// Returning true consumes long presses on the pager.
		viewPager.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}

	private void initCoverflow() {
		// An empty list gives the adapter null data; showPhotos later supplies the list through
		// setImageArray.
		if (overflowData == null || overflowData.size() == 0) {
			imageAdapter = new CImageAdapter(getActivity(), null);
		}
		if (overflowData != null && overflowData.size() > 0) {
			imageAdapter = new CImageAdapter(getActivity(), overflowData);
		}
		overFlow.setBackgroundColor(0);
		overFlow.setAdapter(imageAdapter);
		overFlow.setSelection(0, true);
		overFlow.setAnimationDuration(1000);

		// listener
		overFlow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!UMOUtil.existSDCard()) {
					Toast.makeText(getActivity(),
							getString(R.string.warn_sd_disable), Toast.LENGTH_SHORT)
							.show();
				} else if (!UMOUtil.getSDFreeSize()) {
					Toast.makeText(getActivity(),
							getString(R.string.warn_sd_size_low), Toast.LENGTH_SHORT)
							.show();
				} else if (numberPhotos < 3 && numberPhotos >= 0) {
					takePhoto();
				} else {
					Log.d(TAG, "MORE THAN THREE PICS");
					Toast.makeText(getActivity(),
							getString(R.string.more_than_three), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// listener
		overFlow.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(getString(R.string.confirm_photo_del));
				// Copied into a final local so the dialog's click callback deletes the item that
				// was pressed.
				final int target;
				target = position;
				builder.setNegativeButton(getString(R.string.confirm_no), null);
				builder.setPositiveButton(getString(R.string.confirm_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int which) {
								// The dossier and the cover-flow list are removed at the same
								// index. They stay aligned because showPhotos appends the same
								// item to both.
								photoDossier.deleteImageItem(target);
								overflowData.remove(target);
								imageAdapter.notifyDataSetChanged();
								// Moves the selection to the previous image; deleting index 0
								// leaves the selection where the adapter puts it.
								if (target > 0) {
									overFlow.setSelection(target - 1, true);
								}
								numberPhotos--;
								// Removing the last photo resets location state, so the next
								// takePhoto requests a new fix.
								if (numberPhotos == 0) {
									isFirst = true;
									notFirst = false;
									button.setText(getString(R.string.take_photo));
								}
							}
						});
				// The dialog appears only when images exist, but the long press is consumed in
				// every case.
				if (overflowData != null && overflowData.size() > 0) {
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
	}

	private void setupListView() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < itemNames.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("name", getString(itemNames[i]));
			
			// Row 0 shows the chosen category or the prompt. Row 1 shows the prompt, a colon and
			// the voice count, e.g. with two recordings the prompt followed by ":2".
			if(i==0 && photoDossier.getCategory() != null){
				listItem.put("detail", photoDossier.getCategory());
			}else if(i==0 && photoDossier.getCategory() == null){
				listItem.put("detail", getString(itemDetails[i])); 
			}else if(i==1){
				listItem.put("detail", getString(itemDetails[i])+":"+numberVoices);
			}
			listItem.put("pic", R.drawable.next_item);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, R.layout.capture_photo_list_item, new String[] {
						"name", "detail", "pic" }, new int[] {
						R.id.item_name, R.id.item_detail, R.id.detail_choose });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 opens CaptureVoice under request 1043. Its detail view is remembered so
				// onActivityResult can write the new count.
				if (position == 1) {
					numberVoice = (TextView) view
							.findViewById(R.id.item_detail);
					Intent intent = new Intent(getActivity(), CaptureVoice.class);
					intent.putExtra("type", "photo");
					startActivityForResult(intent, 1043);
				}
				// Row 0 opens CaptureCategory under request 1044, passing the current category or
				// "empty" when none is set.
				if (position == 0) {
					Intent intent = new Intent();
					if (photoDossier.getCategory() != null) {
						intent.putExtra("category",
								photoDossier.getCategory());
					} else {
						intent.putExtra("category", "empty");
					}
					intent.setClass(getActivity(), CaptureCategory.class);
					startActivityForResult(intent, 1044);
					categoryText = (TextView) view
							.findViewById(R.id.item_detail);
				}
			}
		});
	}

	/**
	 * 回掉數據, 調用UMOHttpService.post方法。
	 */

	private void submitCapture_photos() {
		// Stops any earlier request so only one upload runs at a time.
		UMOHttpService.stop(getActivity(), true);
		((CaptureActivity) getActivity()).showProgress();
		RequestParams params = new RequestParams();
		// Checks run in order: photos present, then location, then category.
		if (photoDossier != null && photoDossier.getListSize() < 1) {
			((CaptureActivity) getActivity()).hideProgress();
		} else if (longitude == 0.0 || latitude == 0.0 || locationFlag == false) {
			((CaptureActivity) getActivity()).hideProgress();
			showToast(getString(R.string.alert_cannot_submit));
		} else {
			params.put("longitude", "" + longitude);
			params.put("latitude", "" + latitude);
			if (photoDossier.getCategory() != null) {
				Log.d(TAG,
						"category is " + photoDossier.getCategory());
				int numberCategory = -1;
				// Compares against the localized category strings. If none match, no category
				// parameter is sent and numberCategory stays -1.
				for (int i = 0; i < categoryArray.length; i++) {
					if (photoDossier.getCategory().equals(
							getString(categoryArray[i]))) {
						numberCategory = i;
						params.put("category", "" + numberCategory);
						break;
					}
				}
				Log.d(TAG,
						"category number is "+numberCategory);
				List<UMOFileEntity> fileList = new ArrayList<UMOFileEntity>();
				// Voice files become voice1, voice2 and so on. A missing file is skipped and the
				// upload continues without it.
				if (voiceList != null && voiceList.size() != 0) {
					for (int i = 0; i < voiceList.size(); i++) {
						String fileName = voiceList.get(i);
						try {
							params.put("voice" + (i + 1), new File(fileName),
									"audio/basic");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				ArrayList<ImageItem> imageFiles = photoDossier.getList();
				if (imageFiles.size() != 0) {
					// Each image adds two fields; two photos give image1, image1RecordTime, image2
					// and image2RecordTime.
					for (int i = 0; i < imageFiles.size(); i++) {
						String fileName = imageFiles.get(i).getImageName();
						params.put("image" + (i + 1) + "RecordTime",
								imageFiles.get(i).getTime());
						try {
							params.put("image" + (i + 1), new File(fileName),
									"image/jpeg");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				Log.d(TAG, "list is " + fileList);
				// The outcome reaches jsonHttpResponseHandler, which hides the progress and clears
				// the form on success.
				UMOHttpService.post("/capturetq/v1/dossier",
						 params, jsonHttpResponseHandler);
			}else {
				showToast(getString(R.string.alert_choose_category));
				((CaptureActivity) getActivity()).hideProgress();
			} 
		}
	}

	/**
	 * 拍照. 获取当前位置. 把拍到的图存到sd卡上,path:UMO/Cache/Capture/PHOTOS
	 */

	private void takePhoto() {
		// A location fix is requested only for the first photo of a set. locationFlag is cleared
		// so submitting waits for a fix that follows this capture.
		if (numberPhotos == 0 && isFirst) {
			UMOApplication.getInstance().setmReLocListener(this);
			UMOApplication.getInstance().enableMyLocation();
			locationFlag = false;
		}
		// Marks that the camera app is in front, so onDestroy keeps the form.
		isSave = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String image_dir = Environment.getExternalStorageDirectory()
				+ "/UMO/Cache/Capture/PHOTOS";
		File image_dirs = new File(image_dir);
		if (!image_dirs.exists()) {
			image_dirs.mkdirs();
		}
		// The file name is unique only to the second.
		imagePath = image_dir + "/" + getPhotoFileName();
		imageFile = new File(imagePath);
		// The file is created empty in advance; if it is still empty when the camera returns,
		// onActivityResult deletes it.
		if (!imageFile.exists())
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imageFile));
		startActivityForResult(intent, 1041);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 获得拍到的图片, 存到PhotoDossier类zhong, 并显示缩略图。 获得选中的话题以及语音录制的结果。
	 * 把三个回掉结果选择性的放到PhotoDossier中。
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result, including category and voice results, restarts the 20-minute submission
		// window.
		captureTime = System.currentTimeMillis();
		if (requestCode == 1044 && data != null) {
			category = data.getExtras().getString("category");
			photoDossier.setCategory(category);
			categoryText.setText(category);
		}
		// resultCode is not checked; a zero-length file is taken to mean no photo was taken.
		if (requestCode == 1041) {
			((CaptureActivity) getActivity()).showProgress();
			File file = new File(imagePath);
			if (file.length() == 0) {
				file.delete();
				((CaptureActivity) getActivity()).hideProgress();
				return;
			}
			showPhotos();
			((CaptureActivity) getActivity()).hideProgress();
		}
		if (requestCode == 1043 && data != null) {
			Bundle bundle = data.getExtras();
			// The voice screen returns the count as a string, and the recording paths replace
			// voiceList entirely.
			numberVoices = Integer.parseInt(bundle.getString("numberVoice"));
			voiceList = bundle.getStringArrayList("voiceList");
			numberVoice.setText(getString(R.string.number_voice) + numberVoices);
		}
	}

	/**
	 * show Photos. 按EXIF方向旋转并压缩拍到的图片, 存回原路径并显示。
	 */
	@SuppressLint("SimpleDateFormat")
	private void showPhotos() {

		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
		Matrix matrix = null;
		int degrees=0;
		// Any orientation value other than the four listed leaves degrees at 0.
		switch (Integer.parseInt(orientation)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
			degrees = 0;
			break;
		}
		//修改后的图片
		File file = new File(imagePath);
		long filesize = file.length();
		int scanSize = 1;
		// The downsampling factor grows with file size: up to 50,000 bytes gives 1, up to 500,000
		// gives 4, up to 1,000,000 gives 8, and above that filesize/150,000, so 3,000,000 bytes
		// gives 20.
		if (filesize<=50000) {
			scanSize = 1;
		}else if(filesize<=500000&&filesize>50000){
			scanSize = 4;
		}else if(filesize<=1000000&&filesize>500000){
			scanSize = 8;
		}else {
			scanSize = (int)(filesize/150000);
		}
		Bitmap bitmap = UMOUtil.decodeBigPic(imagePath, scanSize);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotates the whole bitmap. The result overwrites the original file, so the uploaded file
		// is the rotated, reduced image.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		UMOUtil.writeToFile(bitmap, imagePath);
		
		
		// The record time is when processing happened, not the EXIF time; it is sent as
		// imageNRecordTime.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String imageTime = "" + dateFormat.format(date);
		// The cover flow shows a copy with rounded corners of radius 10. The same item goes into
		// the dossier and the list, which keeps their indices aligned.
		ImageItem imageItem = new ImageItem(imageTime, UMOUtil.toRoundCorner(
				bitmap, 10), imagePath);
		photoDossier.setImageItems(imageItem);
		overflowData.add(imageItem);
		imageAdapter.setImageArray(overflowData);
		imageAdapter.notifyDataSetChanged();
		// Selects the newest image once more than one is shown.
		if (overflowData.size() > 1) {
			overFlow.setSelection(overflowData.size() - 1, true);
		}
		numberPhotos++;
		// Clearing isSave lets onDestroy reset the form again.
		isSave = false;
		button.setText(getString(R.string.take_more_photo));
		
		if (category != null && categoryText != null) {
			categoryText.setText(category);
		}
		if (numberVoice != null) {
			numberVoice.setText(getString(R.string.number_voice) + numberVoices);
		}
	}

	private void showToast(String title) {
		Toast toast = Toast.makeText(getActivity(), title,
				Toast.LENGTH_LONG);
		// Long toasts are centred so the submit results stand out.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns the form to its empty state: no photos, category, voices or coordinates, with
	 * location tracking back at its first-fix state. Called after a successful upload, on timeout
	 * and from onDestroy.
	 */
	private void clearUI() {
		category = null;
		isFirst = true;
		notFirst = false;
		// Clears PhotoDossier's static image list before creating a new instance.
		PhotoDossier.imageItems.clear();
		photoDossier = new PhotoDossier();
		if (button != null) {
			button.setText(getString(R.string.take_photo));
		}
		numberPhotos = 0;
		numberVoices = 0;
		imageFile = null;
		imagePath = null;
		longitude = 0.0;
		latitude = 0.0;
		if (voiceList != null && voiceList.size() > 0) {
			voiceList.clear();
		}
		// Also clears the shared recording list and count held by CaptureVoice, so the voice
		// screen starts empty next time.
		if (CaptureVoice.pList != null && CaptureVoice.pList.size() > 0) {
			CaptureVoice.pList.clear();
		}
		if (numberVoice != null) {
			numberVoice.setText(getString(R.string.number_voice) + " 0");
		}
		CaptureVoice.photo_numberVoice = 0;
		if (overflowData != null && overflowData.size() > 0) {
			overflowData.clear();
		}
		// imageAdapter and listView are used without null checks, so this relies on onCreateView
		// having run.
		imageAdapter.notifyDataSetChanged();
		//clear the listView Items
		itemDetails = new int[]{R.string.item_detail_01,R.string.item_detail_02};
		SimpleAdapter simpleAdapter = (SimpleAdapter) listView.getAdapter();
		simpleAdapter.notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkWorkTime() {
		boolean flag = false;
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String targetDate = dateFormat.format(date);
		// Joins hour and minute into one number: at 14:05, "14" plus "05" gives 1405.
		int targetHour = Integer
				.parseInt(targetDate.substring(11, 13)
						+ targetDate.substring(14));
		// Working hours are 900–1200 and 1400–1730, both ends included.
		if ((targetHour >= 900 && targetHour <= 1200)
				|| (targetHour >= 1400 && targetHour <= 1730)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Holds the fragment through a weak reference so queued messages do not keep it alive.
	 */
	static class SubmitHandler extends Handler {
		WeakReference<CapturePhoto> mFragment;
		SubmitHandler(CapturePhoto fragment){
			mFragment = new WeakReference<CapturePhoto>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			CapturePhoto capturePhoto = mFragment.get();
			// Only message 1042 is handled, and only while the fragment still exists.
			if(capturePhoto != null && msg.what == 1042){
				UMOResponse response = (UMOResponse)msg.obj;
				// An error shows its specific toast; a finished response shows success with the
				// eventCode and clears the form; anything else counts as failure.
				if(response.isError()){
					capturePhoto.doError(response.getErrorCode(), response.getErrorMsg());
					((CaptureActivity) capturePhoto.getActivity()).hideProgress();
				}else if(response.isFinished()){
					String body = response.getContent();
					Log.d(TAG, "content is "
							+ body);
					try {
						JSONObject jsonObject = new JSONObject(body);
						returnMsg = jsonObject.getString("eventCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((CaptureActivity) capturePhoto.getActivity()).hideProgress();
					capturePhoto.showToast(capturePhoto.getString(R.string.submit_success) + returnMsg);
					capturePhoto.clearUI();
					capturePhoto.badgeInterface.showBadeView();
				} else {
					capturePhoto.showToast(capturePhoto.getString(R.string.submit_failed));
					((CaptureActivity) capturePhoto.getActivity()).hideProgress();
				}
				
			}
		}
	}

	/**
	 * Maps the server's numeric error codes to toasts, with unknown codes falling back to a
	 * generic message. A null code shows nothing, and a non-numeric code throws
	 * NumberFormatException from parseInt.
	 */
	public void doError(String errorCode, String errorMsg){
        if(errorCode != null){
            int error = Integer.parseInt(errorCode);
            switch (error){
                case 20601:
                    UMOUtil.showToast(R.string.data_input_error);
                    break;
                case 20602:
                    UMOUtil.showToast(R.string.http_body_error);
                    break;
                case 20603:
                    UMOUtil.showToast(R.string.photo_param_error);
                    break;
                case 20604:
                    UMOUtil.showToast(R.string.time_format_error);
                    break;
                case 20605:
                    UMOUtil.showToast(R.string.user_is_not_exist);
                    break;
                case 20606:
                    UMOUtil.showToast(R.string.upload_error);
                    break;
                case 20607:
                    UMOUtil.showToast(R.string.image_empty);
                    break;
                case 20608:
                    UMOUtil.showToast(R.string.image_time_empty);
                    break;
                case 20609:
                    UMOUtil.showToast(R.string.audio_empty);
                    break;
                case 20610:
                    UMOUtil.showToast(R.string.category_empty);
                    break;
                case 20611:
                    UMOUtil.showToast(R.string.invalid_video_no_null);
                    break;
                default:
                    UMOUtil.showToast(R.string.unknow_capture_error);
                    break;
            }
        }
    }

	/**
	 * Only delegates to the superclass; no state is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
