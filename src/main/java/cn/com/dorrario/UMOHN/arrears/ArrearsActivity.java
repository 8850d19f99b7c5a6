/*
 * Looks up unpaid parking fees by plate number. The user types a plate or picks one from the
 * spinner, and getData sends it to the arrearage endpoint. The JSON handler then fills
 * arrArrayList, which ArrearsAdapter shows in the list. The adapter holds that same list object,
 * so results are shown by clearing and refilling it and then calling initListView. Each query also
 * moves the plate to the front of a recent-plates string kept in SharedPreferences, and that
 * string feeds the spinner. Server errors reach doError, which maps numeric codes to toasts or to
 * a no-data row.
 */
package cn.com.dorrario.UMOHN.arrears;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListView;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.component.ClearEditText;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrearsActivity extends UMOActivity implements
        HistoryListView.HistoryListListener, ArrearsAdapter.ArrearsInterface, AdapterView.OnItemSelectedListener {

    /**
     * Name of the SharedPreferences file; the recent-plates string is stored in it under the key
     * "plate".
     */
    private static final String SHAREDPREFERENCES_ARREARS_PLATE = "umo_preferences_arrears_plate";// 保存最近查询的车辆牌号

    private ClearEditText mPlateInput = null;// 车牌号码
    private Button queryButton = null;
    /**
     * Recent plates joined into one string by UMOUtil.builderListString, newest first, and split
     * back with UMOUtil.getArrayFromListString.
     */
    private String lastPlate = "";// 用Spinner来显示最近查询的牌号,始终保持5条记录

    /**
     * The adapter keeps a reference to this exact list, so it must be cleared and refilled in
     * place, never reassigned.
     */
    private List<ArrearsItem> arrArrayList;// 欠费记录列表
    private ArrearsAdapter arrearsAdapter;

    private ListView arrears_listView = null;

    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean initFlag = true;// 第一次查询
    /**
     * Total taken from the response's count field; the summary row shows this number, which can
     * differ from the number of rows actually parsed.
     */
    private int arrearsCount;

    Spinner spinner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.arrears_layout);
        initHttpHandler();

        mPlateInput = (ClearEditText) findViewById(R.id.arrears_query_plate_edittext);
        // The input starts with this prefix, and onItemSelected puts it back when an empty spinner
        // entry is picked.
        mPlateInput.setDefaultHeadString("浙A");
        queryButton = (Button) findViewById(R.id.arrears_query_button);
        arrears_listView = (ListView) findViewById(R.id.arrears_listView);

        mDownButton.setVisibility(View.GONE); // 取消下拉框
        mMenuButton.setOnClickListener(new View.OnClickListener() {// 返回键，关闭该界面

            @Override
            public void onClick(View v) {
                ArrearsActivity.this.finish();
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String carNo = mPlateInput.getText().toString().trim();
                // The old results are cleared and redrawn before validation, so stale rows
                // disappear even when the input is rejected and no request is sent.
                if (null != arrArrayList && arrArrayList.size() > 0) {
                    arrArrayList.clear();
                }

                initListView(2049);// 重置初始化
                if ("".equals(carNo)) {
                    UMOUtil.showToast(R.string.arrears_error_20705);
                } else if (carNo.length() < 6) {
                    UMOUtil.showToast(R.string.illegal_error_20710);
                } else {
                    getData();
                }
            }
        });

        mTextView.setText(getString(R.string.arrears_active_title));

        // Assigned after the click listener is set up; the listener reads it only when a click is
        // handled, after onCreate has returned.
        arrArrayList = new ArrayList<ArrearsItem>();

        initData();
        // Must run after the content view is set, because it looks up the spinner, and before any
        // getData call, because setPlateSpinnerList uses the spinner field.
        initPlateSpinner();
    }

    /**
     * 初始化事件处理对象。 包括读取信息成功和失败后的处理。
     */
    private void initHttpHandler() {
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                super.onSuccess(statusCode, response);
                // A response that arrives after the loading dialog is gone is dropped without
                // touching the list.
                if (isExist()) {
                    if (ArrearsActivity.this.getmLoadingDialog().isShowing()) {
                        ArrearsActivity.this.hideProgress();
                        // The list is rebuilt from this response, so earlier rows, including a
                        // no-data row from doError, are removed first.
                        if (null != arrArrayList && arrArrayList.size() > 0) {
                            arrArrayList.clear();
                        }
                        try {
                            arrearsCount = response.getInt("count");
                            JSONArray list = response.getJSONArray("list");
                            // Loops to the server's count, but never past the list's end. A row
                            // missing a field throws here, and the catch shows the rows already added.
                            for (int index = 0; index < arrearsCount && index < list.length(); index++) {
                                JSONObject jsonObject = list.getJSONObject(index);
                                String area = jsonObject.getString("area");
                                String fee = jsonObject.getString("fee");
                                String startTime = jsonObject.getString("startTime");
                                String endTime = jsonObject.getString("endTime");
                                ArrearsItem arrearsItem = new ArrearsItem(area, fee, startTime, endTime);
                                arrArrayList.add(arrearsItem);
                            }
                            // 总条数排在最后一条
                            ArrearsItem arrearsItem = new ArrearsItem("#查询总数#", arrearsCount + "", "", "");
                            // The marker area "#查询总数#" makes ArrearsAdapter draw this row as a
                            // total line, with the count carried in the fee field; a count of 3 is
                            // shown as 共 【 3 】条未缴费记录.
                            arrArrayList.add(arrearsItem);

                            // getData sets initFlag to true before each request, so a response to
                            // it takes the 2049 branch, which also notifies the adapter.
                            if (initFlag) {
                                initListView(2049);
                            } else {
                                initListView(2050);
                            }

                        } catch (Exception e) {
                            // If count or list cannot be read, the already cleared list is shown
                            // empty; in every failure no summary row is added.
                            ArrearsActivity.this.hideProgress();
                            initListView(2049);
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                if (isExist()) {
                    // doError maps the code to a toast or a no-data row; hideProgress then closes
                    // the loading dialog.
                    ArrearsActivity.this.doError(errorCode, errorMsg);
                    ArrearsActivity.this.hideProgress();
                }
            }
        };

        // Cancelling the loading dialog stops this activity's pending requests through
        // UMOHttpService.stop.
        cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                UMOHttpService.stop(ArrearsActivity.this, true);
            }
        };

        getmLoadingDialog().setOnCancelListener(cancelListener);
    }

    private void initData() {

        // Mode 0 is Context.MODE_PRIVATE; an empty string means no plate has been saved yet.
        lastPlate = UMOApplication.getInstance().getSharedPreferences(SHAREDPREFERENCES_ARREARS_PLATE, 0)
                .getString("plate", "");
    }

    @SuppressLint("DefaultLocale")
    public void getData() {
        showProgress();

        String carNo = mPlateInput.getText().toString().trim();
        // Upper-casing makes the request and the saved list use one form, so "ab1234" and "AB1234"
        // count as the same plate.
        carNo = carNo.toUpperCase();

        RequestParams params = new RequestParams();
        params.add("cph", carNo);

        initFlag = true;// 第一次查询
        // The request is sent before the recent list is updated, so the list changes even if the
        // request later fails.
        UMOHttpService.get("/parking/v1/arrearage", params, jsonHttpResponseHandler);

        // A plate already in the list moves to the front and the others shift down, so the list
        // keeps its length.
        String[] plates = UMOUtil.getArrayFromListString(lastPlate);

        // 重新拼接字符串
        for (int i = 0; i < plates.length; i++) {
            String plate = plates[i];
            if (carNo.equals(plate)) {
                int size = plates.length;
                String[] newPlates = new String[size];
                newPlates[0] = carNo;
                // 根据某个车牌查询，放到最前面，不再占用另外空间
                for (int j = 0; j < size - 1; j++) {
                    // Trace with plates A,B,C and a match at i = 1: j = 0 copies A into slot 1,
                    // and j = 1 copies C into slot 2, giving B,A,C; the old B at index i is
                    // skipped.
                    if (j < i) {
                        newPlates[j + 1] = plates[j];
                    } else {
                        newPlates[j + 1] = plates[j + 1];
                    }
                }

                lastPlate = UMOUtil.builderListString(newPlates);
                SharedPreferences preferences = UMOApplication.getInstance().getSharedPreferences(
                        SHAREDPREFERENCES_ARREARS_PLATE, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("plate", lastPlate);
                editor.commit();

                setPlateSpinnerList(lastPlate);// 更新输入的牌号
                // Returns here so that the new-plate path below does not add the same plate a
                // second time.
                return;
            }
        }

        // A new plate goes first and the list grows by one until it holds exactly five, after
        // which the last entry is dropped: A,B,C,D,E plus F gives F,A,B,C,D, while A,B plus F
        // gives F,A,B.
        int newSize = 5;
        if (plates.length != 5) {
            newSize = plates.length + 1;
        }

        String[] newPlates = new String[newSize];
        newPlates[0] = carNo;
        for (int i = 0; i < newSize - 1; i++) {
            newPlates[i + 1] = plates[i];
        }
        lastPlate = UMOUtil.builderListString(newPlates);
        SharedPreferences preferences = UMOApplication.getInstance().getSharedPreferences(
                SHAREDPREFERENCES_ARREARS_PLATE, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("plate", lastPlate);
        editor.commit();

        setPlateSpinnerList(lastPlate);// 更新输入的牌号
    }

    /**
     * Creates the adapter on the first call, bound to arrArrayList. Code 2049 then notifies the
     * adapter and calls onDataChange, 2050 only calls onDataChange, and any other code just hides
     * the progress dialog.
     */
    private void initListView(int code) {
        hideProgress();

        if (null == arrearsAdapter) {
            if (null != arrArrayList) {
                arrearsAdapter = new ArrearsAdapter(this, arrArrayList);
                arrearsAdapter.setArrearsInterface(this);
                arrears_listView.setAdapter(arrearsAdapter);
            }
        }

        if (code == 2049) {
            arrearsAdapter.notifyDataSetChanged();
            onDataChange();
        } else if (code == 2050) {
            onDataChange();
        }
    }

    private void onDataChange() {
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's requests before the base class tears the activity down.
        UMOHttpService.stop(this, true);
        super.onDestroy();
    }

    /**
     * errorCode must hold a decimal number, because Integer.parseInt throws NumberFormatException
     * for anything else; a null code shows nothing.
     */
    public void doError(String errorCode, String errorMsg) {
        // 20708 #无数据#
        if (null != errorCode) {
            int error = Integer.parseInt(errorCode);
            switch (error) {
                case 20705:// 车牌号空
                    UMOUtil.showToast(R.string.arrears_error_20705);
                    break;
                case 20706:
                    UMOUtil.showToast(R.string.arrears_error_20706);
                    break;
                case 20707:
                    UMOUtil.showToast(R.string.arrears_error_20707);
                    break;
                case 20708:// 无数据
                    // Replaces the results with one "#无数据#" row, which ArrearsAdapter draws as the
                    // no-data message instead of leaving the list blank.
                    if (null != arrArrayList && arrArrayList.size() > 0) {
                        arrArrayList.clear();
                    }
                    ArrearsItem arrearsItem = new ArrearsItem("#无数据#", "0", "", "");
                    arrArrayList.add(arrearsItem);
                    initListView(2049);
                    UMOUtil.showToast(R.string.arrears_error_20708);
                    break;
                case 20709:
                    UMOUtil.showToast(R.string.arrears_error_20709);
                    break;
                default:
                    UMOUtil.showToast(R.string.other_io_exception);
                    break;
            }
        }
    }

    @Override
    public void showDetails(ArrearsItem item) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String plate = parent.getItemAtPosition(pos).toString();
        // An empty saved entry puts the default prefix back into the input; any other entry
        // replaces the input with that plate.
        if ("".equals(plate)) {
            mPlateInput.setText("浙A");
        } else {
            mPlateInput.setText(plate);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Builds the spinner from the saved recent plates; choosing one fills the input through
     * onItemSelected, since this activity is the listener.
     */
    private void initPlateSpinner() {
        lastPlate = UMOApplication.getInstance().getSharedPreferences(SHAREDPREFERENCES_ARREARS_PLATE, 0)
                .getString("plate", "");
        String[] arr = UMOUtil.getArrayFromListString(lastPlate);

        spinner = (Spinner) findViewById(R.id.setting_list_item_text);
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new CustomAdapter<String>(this, R.layout.arrears_spinner_dropdown_item, arr);

        // 将adapter 添加到spinner中
        spinner.setAdapter(adapter);

        // 添加Spinner事件监听
        spinner.setOnItemSelectedListener(this);// 在该类中实现OnItemSelectedListener
    }

    private void setPlateSpinnerList(String listString) {
        // Splits on the "#,#" separator directly instead of going through
        // UMOUtil.getArrayFromListString, then sets a fresh adapter on the spinner.
        String[] plates = listString.split("#,#");
        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new CustomAdapter<String>(this, R.layout.arrears_spinner_dropdown_item, plates);

        // 将adapter 添加到spinner中
        spinner.setAdapter(adapter);
    }
    /**
     * Overrides only getView, so the closed spinner always shows the fixed black label "▲车牌号:",
     * while ArrayAdapter's getDropDownView still shows the plates in the drop-down.
     */
    private class CustomAdapter<T> extends ArrayAdapter<String> {

        public CustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Assumes the item layout contains a TextView with the id android.R.id.text1.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText("▲车牌号:");
            textView.setTextColor(Color.BLACK);
            return view;
        }
    }
}
