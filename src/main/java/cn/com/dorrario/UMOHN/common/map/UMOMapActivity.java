/*
 * Abstract base for map screens that centre an AMap on the user's position and search for nearby
 * points within an adjustable radius. onCreate fetches the map, wires the buttons and shows the
 * header in its locating state, then initMap asks the subclass for its listener, moves the camera,
 * starts the first search and registers a relocation callback with the application. The header
 * stays in its loading state until showResult or showLocationFailed clears isLoad, and isLoad
 * blocks the location, radius and slider searches meanwhile. The static mapListener and the static
 * UMOApplication.progressRate are shared across screens, so onResume hands the listener and
 * callback back to the screen being shown.
 */
package cn.com.dorrario.UMOHN.common.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.amenity.AmenityMapListener;
import cn.com.dorrario.UMOHN.amenity.LineGridView;
import cn.com.dorrario.UMOHN.bicycling.BicyclingMapListener;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOImageButton;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.park.ParkMapListener;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

public abstract class UMOMapActivity extends UMOActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    
    private static final int LOC = 1;
    private static final int POI = 2;
    private static final int RADIUS = 0;
    private static final String SHAREDPREFERENCES_NAME = "map_intro";
    private static final String SHAREDPREFERENCES_NAME_TWO = "map_intro_two";
    
    /**
     * This is shared by every instance of every subclass. It is set in initMap on an instance's
     * first successful pass and again whenever that screen resumes, so the map shown owns it.
     */
    public static UMOMapListener mapListener;
    /**
     * This screen's own listener and relocation callback, handed back to the shared ones on resume.
     */
    private UMOMapListener mMapListener;
    private UMOApplication.ReLocListener mReLocListener;
    
    private UMOImageButton location;
    protected UMOImageButton example;
    private UMOImageButton radius;
    
    /**
     * Rows keyed "icon" and "text" for the example grid dialog; while the list is empty, tapping
     * the example button does nothing.
     */
    protected ArrayList<Map<String, Object>> exampleList = new ArrayList<Map<String, Object>>();
    
    /**
     * Read from the list screen's result; while true, both showResult overloads show the fixed
     * no-service-point text instead of a count.
     */
    protected boolean zeroResult;
    protected AMap aMap;
    protected TextView mMaxTextView;
    protected TextView mMinTextView;
    protected TextView mProgressTextView;
    protected SeekBar mSeekBar;
    
    private GridView gridView = null;
    private Dialog dialog = null;
    
    /**
     * Radius dialog, built anew on each radius tap.
     */
    private Dialog mDialog;
    /**
     * Seek bar position on the scale where 1000 equals a progressRate of 1.0.
     */
    private int progress;
    /**
     * Indexed by the type argument of showResult(int, int); indexes 1 and 6 both give the
     * bicycling label.
     */
    private int[] types = {R.string.parktype, R.string.bicyclingtype,
            R.string.amenitytype, R.string.toilettype, 0,
            R.string.busstop_label, R.string.bicyclingtype};
    
    /**
     * Fully qualified class name that is loaded by reflection when the list button is tapped;
     * while it is null, the list button does nothing.
     */
    protected String mListActivityName;
    protected String mDetailName;
    /**
     * Set by showLoad and cleared by showResult or showLocationFailed; while it is true, the
     * location button, the radius button and a slider release only toast a waiting message.
     */
    private boolean isLoad;
    
    private RelativeLayout mHeaderLayout;
    private TextView mTitle;
    private TextView mHeaderHint;
    protected UMOImageButton search;
    protected LocationManagerProxy mAMapLocManager = null;
    private static final String LOCATION_FAILED_HINT = "定位失败";
    private static final String LOCATION_FAILED_DIALOG_HINT = "定位失败，请在地图上目标位置长按以搜索";
    
    /**
     * Stays true until initMap first passes its readiness check, so the listener and relocation
     * callback are built once per instance even if initMap runs again.
     */
    protected boolean lock = true;
    //搜索半径
    protected double maxRadius = 400;
    protected double minRadius = 200;
    
    /**
     * Category and number sent to and read back from the list screen for amenity listeners; 1000
     * is also the fallback when the result lacks the extra.
     */
    protected int mCategory = 1000;
    protected int mNumber = 0;
    
    private static final int[] ITEM_DRAWABLES = {R.drawable.adj_radius,
            R.drawable.cur_location, R.drawable.lst_pois};
    private static final int[] ITEM_DRAWABLES_TWO = {R.drawable.cur_location,
            R.drawable.lst_pois};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.umo_map_activity_layout);
        // The map must be fetched before initMap, which passes it to the readiness check and moves
        // its camera.
        aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mAMapLocManager = LocationManagerProxy.getInstance(this);
        // initView has to run before showLoad, because showLoad uses the header views that
        // initView looks up.
        initView();
        showLoad();
        initMap();
    }
    
    protected void initView() {
        mMenuButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDownButton.getLayoutParams();
        mDownButton.setBackgroundResource(R.drawable.listbutton);
        mDownButton.setText(null);
        // Right margin of 10 dp in pixels; at density 2.0 this is 20 px.
        params.setMargins(0, 0, (int) (10 * mUMOApplication.getDensity()), 0);
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mDownButton.setLayoutParams(params);
        mHeaderLayout = (RelativeLayout) findViewById(R.id.map_head_layout);
        mTitle = (TextView) findViewById(R.id.map_head_title);
        mHeaderHint = (TextView) findViewById(R.id.map_head_hint);
        location = (UMOImageButton) findViewById(R.id.location);
        example = (UMOImageButton) findViewById(R.id.example);
        search = (UMOImageButton) findViewById(R.id.search);
        radius = (UMOImageButton) findViewById(R.id.radius);
        location.setOnClickListener(this);
        example.setOnClickListener(this);
        search.setOnClickListener(this);
        radius.setOnClickListener(this);
        // Cancelling the loading dialog interrupts the task of whichever listener is shared now,
        // and the toast appears only if that listener has a task.
        getmLoadingDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mapListener.getmTask() != null) {
                    mapListener.getmTask().cancel(true);
                    UMOUtil.showToast(UMOMapActivity.this,
                            R.string.loading_cancel);
                }
                
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the branches below only match this
        // screen's buttons.
        super.onClick(v);
        if (v == location) {
            if (isLoad) {
                UMOUtil.showToast(R.string.waiting);
            } else {
                // Asks for a new fix; the answer comes back through the relocation callback as
                // either propertyEvent or onLocationFailed.
                mUMOApplication.enableMyLocation();
                showLoad();
            }
        } else if (v == radius) {
            if (isLoad) {
                UMOUtil.showToast(R.string.waiting);
            } else {
                mDialog = new Dialog(UMOMapActivity.this);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.umo_map_dialog_layout);
                mMaxTextView = (TextView) mDialog.findViewById(R.id.max);
                mMinTextView = (TextView) mDialog.findViewById(R.id.min);
                mProgressTextView = (TextView) mDialog.findViewById(R.id.progress);
                mDialog.setCanceledOnTouchOutside(true);
                mSeekBar = (SeekBar) mDialog.findViewById(R.id.searchseekbar);
                mSeekBar.setOnSeekBarChangeListener(this);
                // The slider is restored from the shared rate, so a rate of 0.5 becomes 500.
                progress = (int) (UMOApplication.progressRate * 1000);
                mMinTextView.setText((int) minRadius + "米");
                mMaxTextView.setText((int) maxRadius + "米");
                // This text always shows minRadius, but when the restored value differs from the
                // bar's current one, setProgress fires onProgressChanged, which writes the actual
                // radius.
                mProgressTextView.setText("当前半径：" + (int) minRadius + "米");
                mSeekBar.setProgress(progress);
                mDialog.show();
            }
        } else if (v == example) {
            if (exampleList.size() != 0) {
                // The adapter maps each row's "icon" and "text" values onto the grid cell's icon
                // and text views.
                SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                        exampleList, R.layout.park_exampleitem_layout,
                        new String[]{"icon", "text"}, new int[]{
                                R.id.example_icon, R.id.example_text});
                View view = getLayoutInflater().inflate(R.layout.example_view,
                        null);
                
                gridView = (LineGridView) view.findViewById(R.id.grid_view);
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setAdapter(simpleAdapter);
                dialog.addContentView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.show();
            }
        } else if (v == mDownButton) {
            // Each listener data set is handed to the list screen as extras, and its reply arrives
            // in onActivityResult under request code 0.
            if (mListActivityName != null) {
                try {
                    Intent intent = new Intent(this, Class.forName(mListActivityName));
                    // The bike list gets the object map, the default list and the start
                    // coordinates; every other list gets the default, distance and unoccupied
                    // lists, the object map, the position and the marker being shown.
                    if ("cn.com.dorrario.UMOHN.bicycling.BikeActivity".equals(mListActivityName)) {
                        intent.putExtra("map_objmap", mapListener.getObjMap());
                        intent.putExtra("objlist", mapListener.getDefaultList());
                        intent.putExtra("start_lat", mapListener.myPosition.latitude);
                        intent.putExtra("start_lon", mapListener.myPosition.longitude);
                    } else {
                        intent.putExtra("map_default_list", mapListener.getDefaultList());
                        intent.putExtra("map_distance_list", mapListener.getDistanceList());
                        intent.putExtra("map_unoccupied_list", mapListener.getUnoccupiedlist());
                        intent.putExtra("map_objmap", mapListener.getObjMap());
                        intent.putExtra("myposition_lat", mapListener.getMyPosition().latitude);
                        intent.putExtra("myposition_lng", mapListener.getMyPosition().longitude);
                        intent.putExtra("map_showmarker_id", mapListener.getShowMarkerId());
                    }
                    // Amenity lists also get the current category and number, so the filter
                    // round-trips through the list screen.
                    if (mapListener instanceof AmenityMapListener) {
                        intent.putExtra("mCategory", mCategory);
                        intent.putExtra("mNumber", mNumber);
                    }
                    intent.putExtra("map_zoom", aMap.getCameraPosition().zoom);
                    startActivityForResult(intent, 0);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Supplies the subclass's listener; initMap calls it once per instance, on its first
     * successful pass.
     */
    protected abstract UMOMapListener initMapListener();
    
    protected void initMap() {
        // When the check fails nothing runs and lock stays true, so a later call can still do the
        // first-time setup.
        if (UMOUtil.checkReady(this, aMap)) {
            if (lock) {
                mMapListener = initMapListener();
                mapListener = mMapListener;
                mUMOApplication.enableMyLocation();
                if (mUMOApplication.getMyPosition() == null) {
                    // 设置默认位置
                    LatLng defaultPosition;
                    // With no fix from the application, the fallback centre depends on the
                    // listener type: park listeners get one point and all others another.
                    if (mapListener instanceof ParkMapListener) {
                        defaultPosition = new LatLng(30.528406, 120.692539);
                    } else {
                        defaultPosition = new LatLng(30.510659, 120.680757);
                    }
                    mapListener.myPosition = defaultPosition;
                } else {
                    mapListener.myPosition = mUMOApplication.getMyPosition();
                }
                // The camera goes to the starting position at zoom 16 with no tilt, and that
                // position also becomes the search target.
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(mapListener.myPosition).zoom(16f).tilt(0).build()));
                mapListener.setTargetPosition(mapListener.myPosition);
                // The first search passes false as its extra flag, while relocation searches use
                // the one-argument overload.
                mapListener.searchList(mapListener.myPosition,false);
                mReLocListener = new UMOApplication.ReLocListener() {
                    
                    @Override
                    public void propertyEvent(LatLng position) {
                        // The callback writes through the static field, so it updates whichever
                        // listener is shared when the fix arrives.
                        mapListener.myPosition = position;
                        mapListener.setTargetPosition(position);
                        mapListener.searchList(position);
                        mHeaderHint.setText(R.string.loading);
                    }
                    
                    @Override
                    public void onLocationFailed() {
                        showLocationFailed();
                    }
                };
                mUMOApplication.setmReLocListener(mReLocListener);
                lock = false;
            }
            // initBitmap runs on every successful pass, including those after lock has been
            // cleared.
            if (mapListener != null) {
                mapListener.initBitmap();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply to request 0 with result code 0 and a data Intent is processed; anything
        // else goes straight to the base class.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            zeroResult = data.getBooleanExtra("zeroResult", false);
            if (mapListener instanceof AmenityMapListener) {
                mCategory = data.getIntExtra("mCategory", 1000);
                mNumber = data.getIntExtra("mNumber", 0);
                // Category 1000 calls showListByCategory with true, and any other category calls
                // it with false.
                if (mCategory == 1000) {
                    ((AmenityMapListener) mapListener).showListByCategory(mCategory, true);
                } else {
                    ((AmenityMapListener) mapListener).showListByCategory(mCategory, false);
                }
            } else if (mapListener instanceof BicyclingMapListener) {
                ((BicyclingMapListener) mapListener).searchByCategorytrue(0);
            }
            // A returned id opens that marker's info window and moves the camera to the returned
            // coordinates at zoom 16; missing coordinates read as 0.
            String id = data.getStringExtra("id");
            if (id != null) {
                mapListener.showInfoWindow(id);
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                float zoom = data.getFloatExtra("map_zoom", 0f);
                if (zoom == 0f) {
                }
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16f).build()));
            }
        }
        // The base class sees every result after this screen's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the labels and the listener radius change while dragging; with the defaults,
        // progress 500 gives rate 0.5 and radius 200 + 200 × 0.5 = 300 m.
        UMOApplication.progressRate = seekBar.getProgress() * 1.0 / 1000;
        mapListener.radius = minRadius + (maxRadius - minRadius) * UMOApplication.progressRate;
        mProgressTextView.setText("当前半径：" + (int) mapListener.radius + "米");
        mMinTextView.setText((int) minRadius + "米");
        mMaxTextView.setText((int) maxRadius + "米");
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the same formula is applied again, so the shared rate and radius match the
        // final position even when no search starts.
        progress = seekBar.getProgress();
        UMOApplication.progressRate = progress * 1.0 / 1000;
        mapListener.radius = minRadius
                + (maxRadius - minRadius) * UMOApplication.progressRate;
        if (isLoad) {
            UMOUtil.showToast(R.string.waiting);
        } else {
        	showLoad(false);
        	// The search is run around the target position, which propertyEvent and initMap set
        	// but which can differ from myPosition.
        	mapListener.searchList(mapListener.getTargetPosition());
        }
    }
    
    public void showLoad() {
    	showLoad(true);
    }
    /**
     * Both variants enter the loading state; true shows the locating hint and false shows the
     * loading hint.
     */
    public void showLoad(boolean locationing) {
        isLoad = true;
        mHeaderLayout.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        if(locationing){
        	mHeaderHint.setText(R.string.locationing);
        }else{
        	mHeaderHint.setText(R.string.loading);
        }
    }
    
    /**
     * Ends the loading state and shows a single-button dialog that cannot be dismissed by touching
     * outside, then puts the failure text in the title.
     */
    public void showLocationFailed() {
        isLoad = false;
        mHeaderLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.umo_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
        tv.setText(LOCATION_FAILED_DIALOG_HINT);
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        mTitle.setText(LOCATION_FAILED_HINT);
    }
    
    /**
     * A result of -1 means failure and -2 means cancellation; otherwise "count" and "type" in the
     * find template are replaced, so result 5 with type 0 gives 5 and the park type label.
     */
    public void showResult(int result, int type) {
        isLoad = false;
        mHeaderLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        if (zeroResult) {
            mTitle.setText("未找到服务点，您可按类查询");
        } else {
            if (result == -1) {
                mTitle.setText(R.string.loading_failed);
            } else if (result == -2) {
                mTitle.setText(R.string.loading_cancel);
            } else {
                mTitle.setText(getString(R.string.find).replace("count", result + "").replace("type", getString(types[type])));
            }
        }
    }
    
    /**
     * Same as the overload above, except that the caller gives the type text directly instead of a
     * types index.
     */
    public void showResult(int result, String content) {
        isLoad = false;
        mHeaderLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        if (zeroResult) {
            mTitle.setText("未找到服务点，您可按类查询");
        } else {
            if (result == -1) {
                mTitle.setText(R.string.loading_failed);
            } else if (result == -2) {
                mTitle.setText(R.string.loading_cancel);
            } else {
                mTitle.setText(getString(R.string.find).replace("count", result + "").replace("type", content));
            }
        }
    }
    
    public boolean isLoad() {
        return isLoad;
    }
    
    public void setIsLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A map screen opened over this one took the shared listener and the relocation callback.
        if (mMapListener != null) {
            mapListener = mMapListener;
            mUMOApplication.setmReLocListener(mReLocListener);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Stops the HTTP service and location updates before the activity is torn down. The
        // relocation callback is let go while this screen still owns it.
        UMOHttpService.stop(this, true);
        mUMOApplication.disableMyLocation();
        // Clearing only while the shared listener is this screen's own avoids dropping a
        // relocation callback that another map screen registered later.
        if (mMapListener != null && mapListener == mMapListener) {
            mUMOApplication.setmReLocListener(null);
        }
        super.onDestroy();
    }
}
