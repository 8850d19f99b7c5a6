/*
 * Shows a bus line on an AMap map. It searches lines by the name passed in the Intent, picks the
 * variant whose first and last stations equal the passed origin and terminus, and draws it with a
 * BusLineOverlay. Tapping a station marker builds an info window and starts a station search, and
 * onBusStationSearched later writes the line numbers serving that station into the window's
 * departure field. Both searches are asynchronous and share the overlay, stationItem and departure
 * fields, so station lookups rely on a line having been drawn first.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.BusLineOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BuslineRouteActivity extends UMOActivity implements
        AMap.InfoWindowAdapter, BusLineSearch.OnBusLineSearchListener,
        BusStationSearch.OnBusStationSearchListener

{
    private SupportMapFragment mapView;

    private AMap aMap;

    private BusLineQuery busLineQuery;// 公交查询

    private BusLineSearch busLineSearch;// 公交搜索

    private BusLineResult busLineResult;

    private List<BusLineItem> lineItems = null;

    private BusLineOverlay busLineOverlay;

    private BusLineItem lineItem;

    /**
     * Set by getInfoContents from the tapped marker, then replaced by the first station in the
     * station search result.
     */
    private BusStationItem stationItem;// 公交站点

    private String cityCode = "0573";// 城市区号

    private String bussFromstop, bussTostop, busname;

    /**
     * The most recently inflated info window view; departure points into it so the asynchronous
     * station search can fill it in.
     */
    private View view;

    private TextView departure;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        baseSetContentView(R.layout.umo_map_buslineactivity_layout);

        mTextView.setText(getString(R.string.busstop_title));
        mMenuButton.setVisibility(View.VISIBLE);
        mDownButton.setVisibility(View.GONE);

        // aMap is null on a fresh instance; the UI settings and info window adapter are only
        // applied when UMOUtil.checkReady accepts the map, but the line search starts either way.
        if (aMap == null)
        {
            mapView = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mymap);
            aMap = mapView.getMap();
            if (UMOUtil.checkReady(this, aMap))
            {
                aMap.getUiSettings().setCompassEnabled(false);
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.setInfoWindowAdapter(this);
            }
        }
        // These extras are written by BuslineDetialActivity.showStation; busname is the search
        // key, and the two stop names select the direction.
        this.busname = this.getIntent().getStringExtra("busstopname");
        this.bussFromstop = this.getIntent().getStringExtra("bussFromstop");
        this.bussTostop = this.getIntent().getStringExtra("bussTostop");
        searchLine();

    }


    public void searchLine()
    {
        // Without a line name no search starts, so the camera is never moved by a search result.
        if (busname != null)
        {
            busLineQuery = new BusLineQuery(busname, BusLineQuery.SearchType.BY_LINE_NAME, cityCode);// 第一个参数表示公交线路名称，第二个参数表示公交线路查询
                                                                                        // ，第三个参数表示所在城市名或者城市区号。
            busLineQuery.setPageSize(10);// 设置每页最多返回多少条
            busLineQuery.setPageNumber(0);// 设置查询页码
            busLineSearch = new BusLineSearch(this, busLineQuery);
            busLineSearch.setOnBusLineSearchListener(this);
            busLineSearch.searchBusLineAsyn();
        }
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int rCode)
    {
        // The camera moves to the saved position before the result code is checked, so a failed
        // search still centres the map; the coordinates are stored as strings, fall back to the
        // defaults shown, and parseDouble throws on a stored value that is not a number.
        SharedPreferences preferences = getSharedPreferences("umo_preferences", 0);
        LatLng savedPosition = new LatLng(Double.parseDouble(preferences.getString("latitude",
                "30.523526")), Double.parseDouble(preferences.getString("longitude",
                "120.688248")));
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(savedPosition).zoom(20)
                .build()));
        if (rCode == 0)
        {
            // getBusLines must not be null here, since its size is read directly.
            if (result != null && result.getQuery() != null && result.getQuery().equals(busLineQuery)
                    && result.getBusLines().size() > 0)
            {
                if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME)
                {
                    aMap.clear();
                    busLineResult = result;
                    lineItems = busLineResult.getBusLines();

                    // 选出起点站和终点站都匹配的线路
                    for (int i = 0; i < lineItems.size(); i++)
                    {
                        // Each line item needs at least one station because get(0) and the last
                        // index are read, and bussFromstop must not be null; the loop does not
                        // stop at a match, so the last matching variant is the one kept.
                        List<BusStationItem> list = lineItems.get(i).getBusStations();
                        if (bussFromstop.equals(list.get(0).getBusStationName())
                                && bussTostop.equals(list.get(list.size() - 1).getBusStationName()))
                        {
                            lineItem = lineItems.get(i);
                        }
                    }
                    if (lineItem == null)
                    {
                        UMOUtil.showToast(R.string.no_result);
                    }
                    else
                    {
                        busLineOverlay = new BusLineOverlay(this, aMap, lineItem);
                        busLineOverlay.addToMap();
                        // zoomToSpan replaces the zoom-20 view set above with one that fits the
                        // whole line.
                        busLineOverlay.zoomToSpan();
                    }

                }

            }
            else
            {
                UMOUtil.showToast(R.string.no_result);
            }
        }
        else if (rCode == 27)
        {
            // Code 27 is reported as a network error; any other non-zero code gets the generic
            // error message.
            UMOUtil.showToast(R.string.error_network);
        }
        else
        {
            UMOUtil.showToast(R.string.error_other);
        }
    }

    public void searchStation(String key)
    {
        // Searches stations by name within the same city code; the answer arrives in
        // onBusStationSearched.
        BusStationQuery query = new BusStationQuery(key, cityCode);
        BusStationSearch search = new BusStationSearch(this, query);
        search.setOnBusStationSearchListener(this);
        search.searchBusStationAsyn();
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        View infocontents = null;
        stationItem = null;
        // The overlay maps the tapped marker back to its station; busLineOverlay has to exist,
        // which holds once a line has been drawn.
        stationItem = this.busLineOverlay.getBusStationItem(busLineOverlay.getBusStationIndex(marker));
        if (stationItem != null)
        {
            // A station search starts each time the content is built, and its answer later updates
            // departure in the view inflated below.
            searchStation(stationItem.getBusStationName());
            infocontents = null;
            view = this.getLayoutInflater().inflate(R.layout.bus_infowindow_layout, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView address = (TextView) view.findViewById(R.id.address);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            TextView openTime = (TextView) view.findViewById(R.id.openTime);
            departure = (TextView) view.findViewById(R.id.departure);
            name.setText(stationItem.getBusStationName() + "公交站");
            address.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            openTime.setVisibility(View.GONE);
            stationItem.getBusLineItems();
            infocontents = view;
        }
        // Returning null leaves the marker without custom content.
        return infocontents;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Returning null keeps the map's default window frame, with getInfoContents supplying what
        // goes inside.
        return null;
    }

    @Override
    public void onBusStationSearched(BusStationResult result, int rCode)
    {
        if (rCode == 0)
        {
            if (result != null && result.getPageCount() > 0 && result.getBusStations() != null
                    && result.getBusStations().size() > 0)
            {
                // Only the first matching station is used.
                stationItem = result.getBusStations().get(0);
                List<BusLineItem> lineItems = stationItem.getBusLineItems();
                List<String> slines = new ArrayList<String>();
                for (int i = 0; i < lineItems.size(); i++)
                {
                    // Every non-digit is removed from the line item's text and the remaining
                    // digits are joined, e.g. text whose only digits are 1 and 2 gives "K12路";
                    // each name is kept once, in first-seen order.
                    String linename = "K"
                            + Pattern.compile("[^0-9]").matcher(lineItems.get(i).toString()).replaceAll("").trim()
                            + "路";
                    if (!slines.contains(linename))
                    {
                        slines.add(linename);
                    }
                }
                // The list prints in List.toString form, e.g. "车次: [K12路, K3路]"; departure must
                // already have been set by getInfoContents.
                departure.setText("车次: " + slines);
                departure.setVisibility(View.VISIBLE);
            }
            else
            {
                UMOUtil.showToast(R.string.no_result);
            }
        }
        else if (rCode == 27)
        {
            UMOUtil.showToast(R.string.error_network);
        }
        else
        {
            UMOUtil.showToast(R.string.error_other);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Passes the saved state on to the map fragment as well.
        mapView.onSaveInstanceState(outState);
    }

}
