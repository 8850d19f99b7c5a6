/*
 * Draws a route from an AMap route search, either a driving or a walking path, as one polyline per
 * step with a marker at the start, at the start of each later step and at the end, then lets the
 * user step through their info windows. The constructor registers this object as the map's
 * marker-click, info-window and map-click listener and counts the steps, and addMarkerLine must
 * run next to put anything on the map. Every marker's title is its step index in decimal text, and
 * that index is shared by markerMap, currentIndex and the info-window text. Clicks and the
 * previous/next methods move currentIndex, and getInfoContents turns a marker's index into a step
 * description.
 */
package cn.com.dorrario.UMOHN.common.map;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteOverlay implements OnMarkerClickListener, InfoWindowAdapter ,OnMapClickListener{
    private Context mContext;
    private AMap mMap;
    /**
     * Marker whose info window was last opened, set only by addMarkerLine and onMarkerClick; a map
     * tap hides it.
     */
    private Marker showMarker;
    private Path mPath;
    private LatLng startPoint;
    private LatLng endPoint;
    private RouteSearch.FromAndTo fromAndTo;
    /**
     * Keyed by step index from 0 to mPathCount, the same number stored in each marker's title.
     */
    private Map<Integer, Marker> markerMap;
    /**
     * Number of steps in the path; it is also the index of the end marker and the upper bound of
     * currentIndex.
     */
    private int mPathCount;
    /**
     * Ranges from 0 (start marker) to mPathCount (end marker).
     */
    private int currentIndex = 0;//当前显示的Marker位置

    private int startPointIcon;
    private int endPointIcon;

    /**
     * 构造函数初始化数据
     * @param context 上下文信息
     * @param aMap 高德地图
     * @param path 路径
     * @param startPointIcon 起点图标
     * @param endPointIcon 终点图标
     * @param fromAndTo 起点终点关联对象
     */
    public RouteOverlay(Context context, AMap aMap,
                        Path path,int startPointIcon,int endPointIcon, RouteSearch.FromAndTo fromAndTo) {
        this.mContext = context;
        this.mMap = aMap;
        this.mPath = path;
        this.fromAndTo = fromAndTo;
        // Replaces any listeners already set on this map, so every marker click on the map now
        // comes here.
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnMapClickListener(this);
        // The FromAndTo must carry both a start and an end point, because they are converted right
        // away.
        startPoint = SearchPointConvert(fromAndTo.getFrom());
        endPoint = SearchPointConvert(fromAndTo.getTo());
        markerMap = new HashMap<Integer, Marker>();

        // Precondition: the path must be a DrivePath or a WalkPath, since any other Path fails the
        // cast below.
        if (mPath instanceof DrivePath){
            mPathCount = ((DrivePath) mPath).getSteps().size();
        }else{
            mPathCount = ((WalkPath) mPath).getSteps().size();
        }

        this.startPointIcon = startPointIcon;
        this.endPointIcon = endPointIcon;
    }

    /**
     * 给地图添加最主要的Marker
     */
    public void addMarkerLine() {
        // The start marker keeps the default icon and has title "0"; the 0.913 vertical anchor
        // places the point near the bottom of the icon.
        Marker startMerker = mMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .title("0")
                .anchor(0.5f, 0.913f));
        // Opening the window here makes the map request getInfoContents for index 0, so step 0's
        // text appears first.
        startMerker.showInfoWindow();
        showMarker = startMerker;
        markerMap.put(0, startMerker);

        if (mPath instanceof  DrivePath){
            for (int i = 0; i < ((DrivePath) mPath).getSteps().size(); i++) {
                DriveStep segmentDrive = ((DrivePath) mPath).getSteps().get(i);
                // Step 0 begins at the start point, which is already marked, so only steps 1 to
                // n-1 get a segment marker at their polyline's first point; for 3 steps the
                // markers are 0 (start), 1, 2 and 3 (end).
                if (i != 0) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.segment_mark);
                    Marker tempMarker = mMap.addMarker(new MarkerOptions()
                            .position(SearchPointConvert(segmentDrive.getPolyline().get(0)))
                            .icon(icon)
                            .title("" + i));
                    markerMap.put(i, tempMarker);
                }

                // Each step's polyline is drawn on its own, in semi-transparent blue (alpha 180).
                mMap.addPolyline(new PolylineOptions()
                        .addAll(convertArrList(segmentDrive.getPolyline()))
                        .color(Color.argb(180, 54, 114, 227)).width(10.9f));
            }
            // The end marker's key and title are steps.size(), equal to mPathCount, so forward
            // navigation ends on it.
            Marker targerMarker = mMap.addMarker(new MarkerOptions()
                    .position(endPoint)
                    .anchor(0.5f, 0.913f)
                    .icon(BitmapDescriptorFactory.fromResource(endPointIcon))
                    .title(""+((DrivePath) mPath).getSteps().size()));
            markerMap.put(((DrivePath) mPath).getSteps().size(), targerMarker);
        }else{
            // The walking branch mirrors the driving branch above.
            for (int i = 0; i < ((WalkPath) mPath).getSteps().size(); i++) {
                WalkStep segmentWalk = ((WalkPath) mPath).getSteps().get(i);
                if (i != 0) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.segment_mark);
                    Marker tempMarker = mMap.addMarker(new MarkerOptions()
                            .position(SearchPointConvert(segmentWalk.getPolyline().get(0)))
                            .icon(icon)
                            .title("" + i));
                    markerMap.put(i, tempMarker);
                }

                mMap.addPolyline(new PolylineOptions()
                        .addAll(convertArrList(segmentWalk.getPolyline()))
                        .color(Color.argb(180, 54, 114, 227)).width(10.9f));
            }
            Marker targerMarker = mMap.addMarker(new MarkerOptions()
                    .position(endPoint)
                    .anchor(0.5f, 0.913f)
                    .icon(BitmapDescriptorFactory.fromResource(endPointIcon))
                    .title(""+((WalkPath) mPath).getSteps().size()));
            markerMap.put(((WalkPath) mPath).getSteps().size(), targerMarker);
        }

    }
    /**
     * 清除地图上的路线和Marker
     */
    public void removeFormMap(){
        // AMap.clear removes every marker and polyline on the map, not only those added here.
        currentIndex = 0;
        mMap.clear();
    }
    /**
     * 移动到上一个Marker
     */
    public boolean showPrePopInfo(){
        // At index 0 nothing moves; the return is true while a previous marker still exists, e.g.
        // moving from 1 to 0 returns false.
        if(currentIndex > 0){
            currentIndex --;
            Marker merker = markerMap.get(currentIndex);
            merker.showInfoWindow();
        }
        return (currentIndex!=0);
    }
    /**
     * 移动到下一个Marker
     */
    public boolean showNextPopInfo(){
        // With mPathCount 3, moving from 2 to 3 shows the end marker and returns false, so no next
        // marker remains.
        if(currentIndex < mPathCount) {
            currentIndex ++;
            Marker merker = markerMap.get(currentIndex);
            merker.showInfoWindow();
        }
        return (currentIndex!=mPathCount);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showMarker = marker;
        marker.showInfoWindow();
        // Keeps navigation in step with the clicked marker; this relies on every marker on the map
        // having a numeric title, as the ones made by addMarkerLine do.
        currentIndex = Integer.parseInt(marker.getTitle());
        // Returning false keeps the map's default marker-click behaviour as well.
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The title holds the step index set in addMarkerLine.
        int index = Integer.parseInt(marker.getTitle());
        return getInfoView(mContext,index);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes AMap use its default window frame and fill it from getInfoContents.
        return null;
    }



    /**
     * 生成某一段路线的信息窗口视图
     * @param position
     * @return
     */
    public View getInfoView(Context context, int position) {
        LinearLayout ll_parents = null;
        // An index outside 0..mPathCount yields null.
        if (position >=0 && position <= mPathCount) {
            // 自定义InfoWindow
            ll_parents = new LinearLayout(context);
            ll_parents.setOrientation(LinearLayout.VERTICAL);
            ll_parents.setBackgroundResource(cn.com.dorrario.UMOHN.R.drawable.custom_info_bubble);


            LinearLayout ll_child1 = new LinearLayout(context);
            ll_child1.setOrientation(LinearLayout.HORIZONTAL);
            ll_child1.setGravity(2);

            TextView titleVw = new TextView(context);
            // The step text's plain string is split at its first newline: the part before it
            // becomes the title, and the rest, if any, becomes the detail line.
            String[] spannedInfos = getSpannedInfo(position).toString().split("\\n",2);
            titleVw.setTextColor(Color.BLACK);
            titleVw.setText(UMOUtil.stringToSpan(spannedInfos[0]));
            titleVw.setPadding(3, 0, 0, 3);
            ll_child1.addView(titleVw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView backgroud = new TextView(context);
            backgroud.setBackgroundColor(Color.rgb(165, 166, 165));
            backgroud.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));

            LinearLayout ll_child3 = new LinearLayout(context);
            ll_child3.setOrientation(LinearLayout.VERTICAL);

            TextView titleVwdown = new TextView(context);
            // The 1-pixel grey separator and the grey detail line are added only when a second
            // part exists.
            if(spannedInfos.length == 2){
                ll_child3.addView(backgroud, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
                titleVwdown.setText(UMOUtil.stringToSpan(spannedInfos[1]));
                titleVwdown.setTextColor(Color.rgb(82, 85, 82));
                ll_child3.addView(titleVwdown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout ll_child2 = new LinearLayout(context);
            ll_child2.setOrientation(LinearLayout.HORIZONTAL);
            ll_child2.setGravity(Gravity.CENTER_HORIZONTAL);

            // 将TextView添加到LinearLayout布局中
            ll_parents.addView(ll_child1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_parents.addView(ll_child3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_parents.addView(ll_child2,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return ll_parents;
    }

    /**
     * @category 取出某一个显示的信息
     * @param position
     * @return
     */
    public Spanned getSpannedInfo(int position) {
        Spanned span;
        // The end index describes arrival, with the destination POI ID, instead of a route step.
        if(position == mPathCount){
            StringBuffer buf = new StringBuffer();
            buf.append("到达");
            buf.append(this.fromAndTo.getDestinationPoiID());
            span = UMOUtil.stringToSpan(buf.toString());
        }else{
            if(mPath instanceof DrivePath){
                // Indexes 0 to mPathCount-1 map straight to path steps.
                span = getCarInfo(position);
            }else{
                span = getFootSpan(position);
            }
        }
        return span;
    }

    /**
     * @category 驾车转向的显示描述文字
     * @param position
     * @return
     */
    public Spanned getCarInfo(int position) {
        String content;
        DriveStep seg = ((DrivePath) mPath).getSteps().get(position);
        // Instruction and road are joined with an arrow only when both are non-empty, e.g. "左转"
        // and road "X路" give "左转 --> X路"; otherwise the two are just concatenated.
        if(!UMOUtil.IsEmptyOrNullString(seg.getRoad()) && !UMOUtil.IsEmptyOrNullString(seg.getInstruction())){
            content = seg.getInstruction() +" --> " + seg.getRoad();
        }else{
            content = seg.getInstruction() +seg.getRoad();
        }
        // The step text is greyed, then a line break and "大约" plus a friendly distance follow,
        // with the float distance truncated to int first.
        content = UMOUtil.colorFont(content,"#808080");
        content += UMOUtil.makeHtmlNewLine();
        return UMOUtil.stringToSpan(content + String.format("%s%s","大约",UMOUtil.getFriendlyLength((int) seg.getDistance())));
    }

    /**
     * @category 步行转乘信息文字信息
     * @param i
     * @return
     */
    private Spanned getFootSpan(int i) {
        String content;
        // Builds the same two-part text as getCarInfo, for a walking step.
        WalkStep segmentWalk = ((WalkPath) mPath).getSteps().get(i);
        if(!UMOUtil.IsEmptyOrNullString(segmentWalk.getRoad()) && !UMOUtil.IsEmptyOrNullString(segmentWalk.getInstruction())){
            content = segmentWalk.getInstruction() +" --> " + segmentWalk.getRoad();
        }else{
            content = segmentWalk.getInstruction() +segmentWalk.getRoad();
        }
        content = UMOUtil.colorFont(content,"#808080");
        content += UMOUtil.makeHtmlNewLine();
        return UMOUtil.stringToSpan(content + String.format("%s%s","大约",UMOUtil.getFriendlyLength((int) segmentWalk.getDistance())));
    }


    /**
     * Converts a step's search-service points, in order, into map coordinates for a polyline.
     */
    private ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        for (LatLonPoint point : shapes) {
            lineShapes.add(SearchPointConvert(point));
        }
        return lineShapes;
    }

    /**
     *  封装的点转换成高德点
     * @param latLonPoint
     * @return
     */
    private LatLng SearchPointConvert(LatLonPoint latLonPoint){
        // Copies latitude and longitude one for one; no other conversion is applied.
        return new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Null only before addMarkerLine has run.
        if(showMarker!=null){
            showMarker.hideInfoWindow();
        }
    }

    /**
     * 取整个路径的距离
     * @return
     */
    public String getMyDistance(){
        int step = mPathCount;
        int length=0;
        // Sums every step's distance; each += truncates the running float sum to int, e.g. 120.6
        // then 80.7 gives 120, then 200.
        for(int index = 0; index < step ; index++){
            if(this.mPath instanceof DrivePath){
                DriveStep seg = ((DrivePath) mPath).getSteps().get(index);
                length+= seg.getDistance();
            }else{
                WalkStep seg = ((WalkPath) mPath).getSteps().get(index);
                length+= seg.getDistance();
            }
        }

        return "大约"+ UMOUtil.getFriendlyLength(length);
    }


}
