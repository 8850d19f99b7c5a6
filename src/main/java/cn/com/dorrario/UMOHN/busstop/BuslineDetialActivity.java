/*
 * Shows one bus line's details: it fills the header from the Busline passed in the launching
 * Intent, requests the line's stops from the backend, and lists them with the stop named in the
 * Intent highlighted. The HTTP handler must exist before initData sends the request, so onCreate
 * calls initHttpHandler, initView and initData in that order. When the stop list arrives,
 * initListView derives a search key from the line name and starts an AMap bus-line search, whose
 * answer reaches onBusLineSearched and is compared with the first stop. The loading dialog is
 * shared state: cancelling it stops requests, and replies are only handled while it still shows.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.util.MyLog;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuslineDetialActivity extends UMOActivity implements BusLineSearch.OnBusLineSearchListener
{

    /**
     * Line chosen by the caller and read from the "cur_obj" extra; initData dereferences it, so
     * the Intent must carry it.
     */
    private Busline selectedObj;

    private ListView listView = null;

    /**
     * Stop rows for the line; the adapter gets this same list instance, so clearing and refilling
     * it here is what the list shows after notifyDataSetChanged.
     */
    private List<BuslineDetial> buslinelist = new ArrayList<BuslineDetial>();

    /**
     * Stop to highlight; the adapter compares it with each row's stop name.
     */
    private String busstopname;

    String cityCode = "0573";// 城市区号

    private int page = 0;// 公交搜索页码

    private BusLineResult busLineResult;

    private BusLineSearch busLineSearch;// 公交线路查询

    private BusLineQuery busLineQuery;

    private List<BusLineItem> lineItems = null;

    private BuslineDetialAdapter adapter;


    TextView busline_name, busline_from_to, service_time_value, ticket_value_value;

    // 网络请求处理
    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Map search key, set from the line name with everything before its first digit dropped;
     * getNum also returns it when the string has no digit.
     */
    String key;
    TextView tvCat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.busstop_busline_detial_layout);
        // Order matters: initData sends the request through the handler built here, and the reply
        // later fills the listView found in initView.
        initHttpHandler();
        initView();
        initData();
    }

    private void initView()
    {
        mTextView.setText("站点详情");
        mMenuButton.setText("");
        mMenuButton.setVisibility(View.VISIBLE);
        mDownButton.setVisibility(View.GONE);
        tvCat = (TextView) findViewById(R.id.tv_busline_find_pos);
        tvCat.setVisibility(View.GONE);
        mMenuButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                BuslineDetialActivity.this.finish();

            }
        });
        listView = (ListView) findViewById(R.id.office_detail_list_view);
    }

    private void initData()
    {
        Intent intent = getIntent();
        selectedObj = (Busline) intent.getSerializableExtra("cur_obj");
        busstopname = intent.getStringExtra("busstop_name");

        busline_name = (TextView) findViewById(R.id.busline_name);
        busline_from_to = (TextView) findViewById(R.id.busline_from_to);
        service_time_value = (TextView) findViewById(R.id.service_time_value);
        ticket_value_value = (TextView) findViewById(R.id.ticket_value_value);

        busline_name.setText(selectedObj.getBusline());
        busline_from_to.setText(selectedObj.getFromstop() + "-" + selectedObj.getTostop());
        service_time_value.setText(selectedObj.getFirsttime() + "-" + selectedObj.getLasttime());
        ticket_value_value.setText(selectedObj.getValue() + "元");
        // onSuccess checks that this dialog is still showing, so a reply that arrives after the
        // user cancelled loading is dropped.
        showProgress();
        RequestParams params = new RequestParams();
        params.add("buslineid", selectedObj.getId());

        // Asynchronous; the stop list comes back in jsonHttpResponseHandler.onSuccess, which then
        // calls initListView.
        UMOHttpService.get("/bus/v1/buslinedetial", params, jsonHttpResponseHandler);


    }


    /**
     * Returns str from its first ASCII digit onward ('0' is 48, '9' is 57), e.g. "K12路" gives
     * "12路"; with no digit it returns the current key field, which initListView has just set to
     * the same full line name.
     */
    public String getNum(String str)
    {
        String result = key;
        for (int i = 0; i < str.length(); i++)
        {
            if (str.charAt(i) >= 48 && str.charAt(i) <= 57)
            {
                result = str.substring(i);
                break;
            }
        }
        return result;
    }

    private void initListView()
    {
        key = selectedObj.getBusline();
        key = getNum(key);

        // The map search runs asynchronously, so the adapter below is set up before any answer
        // reaches onBusLineSearched.
        searchLine();
        // The adapter is built once, on the first reply, and keeps a reference to buslinelist;
        // later replies only notify it.
        if (adapter == null)
        {
            adapter = new BuslineDetialAdapter(BuslineDetialActivity.this, buslinelist, busstopname);
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void showStation()
    {

        // BuslineRouteActivity reads the line name from the "busstopname" extra as its search key
        // and uses the two stop names to pick the matching direction.
        Intent intent = new Intent(BuslineDetialActivity.this, BuslineRouteActivity.class);
        intent.putExtra("busstopname", selectedObj.getBusline());
        intent.putExtra("bussFromstop", selectedObj.getFromstop());
        intent.putExtra("bussTostop", selectedObj.getTostop());
        startActivity(intent);
    }

    public void callPhone(final String phoneNumber)
    {
        // The call intent is only started after the user confirms in the dialog.
        UMOUtil.showDialog(BuslineDetialActivity.this, "拨打 " + phoneNumber, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
    }

    private void initHttpHandler()
    {
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this)
        {

            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                super.onSuccess(statusCode, response);
                // isExist guards against the activity having gone away; the dialog check then
                // drops replies that arrive after loading was cancelled.
                if (isExist())
                {
                    if (getmLoadingDialog().isShowing())
                    {
                        hideProgress();
                        // Cleared before refilling so a repeated reply replaces the rows instead
                        // of appending to them.
                        if (buslinelist != null && buslinelist.size() > 0)
                        {
                            buslinelist.clear();
                        }
                        try
                        {
                            // The loop trusts "count": if it exceeds the array length,
                            // getJSONObject throws, the catch ends parsing, and initListView is
                            // not reached, leaving only the rows added so far.
                            int count = response.getInt("count");
                            JSONArray array = response.getJSONArray("list");
                            for (int i = 0; i < count; i++)
                            {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("id");
                                // Rows without ORDERNUM fall back to their zero-based position, so
                                // the third such row shows 2.
                                int ORDERNUM = object.has("ORDERNUM") ? object.getInt("ORDERNUM") : i;
                                String busstopname = object.getString("busstopname");

                                buslinelist.add(new BuslineDetial(id, ORDERNUM, busstopname));
                            }
                            initListView();

                        }
                        catch (Exception e)
                        {
                            hideProgress();
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse)
            {
                super.onFailure(statusCode, e, errorResponse);
                if (isExist())
                {
                    doError(errorCode, errorMsg);
                    hideProgress();
                }
            }

        };
        // Cancelling the loading dialog stops this activity's pending requests.
        cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                UMOHttpService.stop(BuslineDetialActivity.this, true);
            }
        };
        getmLoadingDialog().setOnCancelListener(cancelListener);
    }

    /**
     * A non-null errorCode must be a numeric string because it is parsed as an int; 20705 gets its
     * own message, every other code gets the generic one, and a null code shows nothing.
     */
    public void doError(String errorCode, String errorMsg)
    {
        if (errorCode != null)
        {
            int error = Integer.parseInt(errorCode);
            switch (error)
            {
                case 20705:
                    UMOUtil.showToast(R.string.arrears_error_20705);
                    break;
                default:
                    UMOUtil.showToast(R.string.other_io_exception);
                    break;
            }
        }
    }


    /**
     * 按照公交线路名称进行搜索
     */
    public void searchLine()
    {

        busLineQuery = new BusLineQuery(key, BusLineQuery.SearchType.BY_LINE_NAME, cityCode);// 第一个参数表示公交线路名称，第二个参数表示公交线路查询，第三个参数表示所在城市名或者城市区号。
        busLineQuery.setPageSize(10);// 设置每页最多返回多少条
        busLineQuery.setPageNumber(page);// 设置查询页码
        // A new search object is made per call, and the query is kept in busLineQuery so that
        // onBusLineSearched can ignore answers to an older query.
        busLineSearch = new BusLineSearch(this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener(this);
        busLineSearch.searchBusLineAsyn();
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int rCode)
    {

        // Only a success code with a result whose query equals the latest busLineQuery and is a
        // by-name search is accepted; anything else is ignored without a message.
        if (rCode == 0 && result != null)
        {
            if (result.getQuery() != null && result.getQuery().equals(busLineQuery))
            {
                if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME)
                {

                    if (result.getPageCount() > 0 && result.getBusLines() != null && result.getBusLines().size() > 0)
                    {
                        busLineResult = result;
                        lineItems = result.getBusLines();
                        check(lineItems);

                        MyLog.i("this is  GD return" + lineItems.size());
                    }
                }
            }
        }
    }

    /**
     * get(0) of buslinelist is read for every item, so a line without stops returns at once.
     */
    private void check(List<BusLineItem> items)
    {
        if (buslinelist.isEmpty())
        {
            return;
        }
        // Stops at the first returned line whose name starts with "海宁" and whose originating
        // station equals the first stop of the backend's list, ignoring case.
        for (BusLineItem item : items)
        {
            String name = item.getBusLineName();
            String orName = item.getOriginatingStation();
            String selfName = buslinelist.get(0).getBusstopname();
            if (name.startsWith("海宁") && orName.equalsIgnoreCase(selfName))
            {
                break;
            }
        }

    }
}
