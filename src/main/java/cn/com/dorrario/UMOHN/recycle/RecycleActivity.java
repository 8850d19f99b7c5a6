/*
 * Shows a pageable list of recyclers that can be filtered by street and sorted, fetching both the
 * street names and the recycler pages from the server. onCreate requests the street list, which
 * fills the area choices after a leading "全部" entry, then builds the views and loads the first
 * page. Picking an area or sort order in the shared popup updates the filter fields and reloads
 * from the start. Pull-to-refresh does the same, while pull-up requests the next page by offset.
 * Both kinds of page request share one response handler, and initFlag tells it whether to replace
 * or append the results.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物料回收界面Activity
 */
public class RecycleActivity extends UMOActivity implements View.OnClickListener, HistoryListView.HistoryListListener {
    private TextView tvArea;
    private TextView tvSort;
    private RelativeLayout rlArea;
    private RelativeLayout rlSort;
    private HistoryListView lvMaterialRecycle;
    private RecycleAdapter materialRecycleAdapter;

    /**
     * Choices for the area popup. Position 0 is the "全部" entry added in onCreate, and street names
     * from the server follow it.
     */
    private List<String> district = new ArrayList<String>();
    /**
     * This same list instance is handed to RecycleAdapter. The handler clears and fills it in
     * place, then notifies the adapter, rather than replacing the list.
     */
    private List<RecycleUser> recycleUsers = new ArrayList<RecycleUser>();

    /**
     * Index of the chosen sort order, sent as a string; it starts at "0".
     */
    private String orderCondition = "0";
    /**
     * Null means no street filter, which is also the value when the "全部" entry at position 0 is
     * chosen.
     */
    private String districtCondition;

    /**
     * Set to 0 by initData for a fresh load and to 1 by onLoadMore. The user handler reads it to
     * decide whether to clear the list first and which empty-result message to show.
     */
    private int initFlag = 0;

    private SingleDownPopupWindow mPopupWindows;
    private UMOJsonHttpResponseHandler districtHttpResponseHandler;
    private UMOJsonHttpResponseHandler userHttpResponseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.baseSetContentView(R.layout.recycle_layout);

        // Added before the street request is sent, so it stays at index 0 whatever the server
        // returns.
        district.add("全部");
        initHttpHandler();
        UMOHttpService.get("/amenity/v1/recycleStreetList",null,districtHttpResponseHandler);

        // initView runs before initData because the user handler uses the list view and adapter
        // that initView creates.
        initView();
        initData();
    }

    private void initHttpHandler() {
        districtHttpResponseHandler =new UMOJsonHttpResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (isExist()) {
                    Log.i("district",response.toString());
                    try {
                        JSONArray list=response.getJSONArray("list");
                        int len = list.length();
                        // The array is walked from last to first, so streets appear in the popup
                        // in reverse of the server's order; for example, a response of [A, B, C]
                        // gives 全部, C, B, A.
                        for(int i=len-1;i>-1;i--){
                            JSONObject street =list.getJSONObject(i);
                            String streetName = street.getString("streetName");
                            district.add(streetName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
            }
        };

        userHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (isExist()) {
                    // A fresh load drops the old rows before adding the new page. A load-more
                    // keeps them and appends.
                    if(initFlag==0){
                        if (recycleUsers!=null&&recycleUsers.size()>0){
                            recycleUsers.clear();
                        }
                    }
                    Log.i("recycleUser",response.toString());
                    try {
                        JSONArray list = response.getJSONArray("list");
                        int len = list.length();
                        // An empty page turns pull-up off, and a later non-empty response turns it
                        // back on.
                        if(len==0){
                            lvMaterialRecycle.enablePullUp(false);
                            if(initFlag==0){
                                Toast.makeText(RecycleActivity.this,"暂无数据",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(RecycleActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            lvMaterialRecycle.enablePullUp(true);
                        }

                        for (int i = 0; i <len; i++) {
                            JSONObject jsonRecycleUser = list.getJSONObject(i);
                            RecycleUser recycleUser = new RecycleUser(jsonRecycleUser);
                            recycleUsers.add(recycleUser);
                        }
                        materialRecycleAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // Runs in finally, so the loading and refresh indicators stop even when
                        // parsing throws.
                        lvMaterialRecycle.stopLoading();
                        lvMaterialRecycle.stopRefresh();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                if (isExist()) {
                    // On failure the indicators are stopped, and the rows already shown are left
                    // as they were.
                    lvMaterialRecycle.stopLoading();
                    lvMaterialRecycle.stopRefresh();
                }
            }
        };
    }


    private void initView() {
        mTextView.setText("回收利用");
        mMenuButton.setVisibility(View.VISIBLE);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDownButton.setVisibility(View.GONE);

        rlArea=(RelativeLayout)findViewById(R.id.rlArea);
        rlSort=(RelativeLayout)findViewById(R.id.rlSort);
        tvArea=(TextView)findViewById(R.id.tvArea);
        tvSort=(TextView)findViewById(R.id.tvSort);
        lvMaterialRecycle=(HistoryListView)findViewById(R.id.lvMaterialRecycle);

        lvMaterialRecycle.enablePullUp(true);

        materialRecycleAdapter =new RecycleAdapter(this,recycleUsers);
        lvMaterialRecycle.setAdapter(materialRecycleAdapter);
        lvMaterialRecycle.setHistoryListListener(this);

        mPopupWindows =new SingleDownPopupWindow(this) {

            @Override
            public void onViewClick(View authorView, String text, int checkedPosition) {
                if(authorView == rlArea){
                    tvArea.setText(text);
                    // The index is stored in the tag so the popup can reopen with that entry
                    // already checked.
                    tvArea.setTag(checkedPosition);
                    // checkedPosition is the index into district. Index 0 ("全部") clears the
                    // filter, and any other index is sent as is; for example, choosing the third
                    // entry sends "2".
                    if (checkedPosition != 0) {
                        districtCondition = checkedPosition + "";
                    } else {
                        districtCondition = null;
                    }
                }else if(authorView == rlSort){
                    tvSort.setText(text);
                    tvSort.setTag(checkedPosition);
                    orderCondition = checkedPosition+"";
                }

                // Any new choice reloads from the first page with the updated filters.
                initData();
            }
        };
        rlArea.setOnClickListener(this);
        rlSort.setOnClickListener(this);
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.add("pageSize", "10");
        params.add("districtCondition", districtCondition);
        params.add("orderCondition", orderCondition);

        Log.i("params", params.toString());
        // Marks the request as a fresh load, so the response replaces the current rows instead of
        // appending to them.
        initFlag = 0;
        UMOHttpService.get("/amenity/v1/recycleUserList", params, userHttpResponseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlArea:
                // Passes -1 as the checked index until an area has been chosen, because the tag is
                // unset before then.
                mPopupWindows.show(rlArea,district,tvArea.getTag()!=null?(Integer)tvArea.getTag():-1);
                break;
            case R.id.rlSort:
                // Sort choices come from the spinner_sort string array, and the chosen index
                // becomes orderCondition.
                mPopupWindows.show(rlSort, Arrays.asList(getResources().getStringArray(R.array.spinner_sort)),tvSort.getTag()!=null?(Integer)tvSort.getTag():-1);
                break;

        }
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the first-page query with the current filters.
        initData();
    }

    @Override
    public void onLoadMore() {
        RequestParams params = new RequestParams();
        // The offset is the number of rows already held; for example, with 20 rows loaded it asks
        // for 10 rows starting at offset 20.
        params.add("offset",recycleUsers.size()+"");
        params.add("pageSize", "10");
        params.add("districtCondition", districtCondition);
        params.add("orderCondition", orderCondition);

        Log.i("params", params.toString());
        // Set just before sending, so the shared handler appends to the list instead of clearing
        // it.
        initFlag = 1;
        UMOHttpService.get("/amenity/v1/recycleUserList", params, userHttpResponseHandler);
    }

}
