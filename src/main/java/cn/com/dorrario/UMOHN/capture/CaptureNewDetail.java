/*
 * Shows the history of one dossier, identified by the "dossierNumber" intent extra, as a list.
 * onCreate builds a JSON response handler, then initData shows the progress dialog and issues a
 * GET for that dossier. On success the handler turns each entry of the response's "list" into a
 * HistoryItem appended to historyItems, and setupDetailListView binds that list to the ListView
 * through HistoryListAdapter. The adapter calls back into showImages, which opens
 * CaptureHistoryAlbum with an entry's image URLs, and failures go through doError, which maps the
 * error code to a toast.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.HistoryListAdapter;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureNewDetail extends UMOActivity implements HistoryListAdapter.HistoryDetailInterface {

    private String dossierNumber = null;
    /**
     * Shared by the response handler and the adapter; nothing in this class clears it, so every
     * successful parse appends to it.
     */
    private List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
    private HistoryListAdapter historyListAdapter = null;
    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private ListView listView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.capture_new_detail);
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.i("案卷详情", response.toString());
                if(isExist()) {
                    // The list is built only when the request URI contains the
                    // "/capturetq/v1/dossiers" path or the loading dialog is still showing;
                    // otherwise the response is only logged.
                    boolean all = getRequestURI().toString().contains("/capturetq/v1/dossiers");
                    if(all || CaptureNewDetail.this.getmLoadingDialog().isShowing()) {
                        CaptureNewDetail.this.hideProgress();
                        try {
                            JSONObject historyObject = response;
                            int count = historyObject.getInt("count");
                            JSONArray list = historyObject.getJSONArray("list");
                            // The loop is bounded by "count", not by the array length. A count
                            // larger than the list makes getJSONObject throw JSONException; it is
                            // caught below, entries parsed so far are kept, and the list is still
                            // shown.
                            for (int i = 0; i < count; i++) {
                                JSONObject entry = list.getJSONObject(i);
                                String entryText = entry.toString();
                                // getString throws JSONException for a missing key, ending the
                                // loop at that entry; concatenating with "" keeps each value a
                                // String.
                                String history_details = ""+entry.getString("details");
                                String history_time = ""+entry.getString("historyTime");
                                String history_operator = ""+entry.getString("operator");
                                HistoryItem item;

                                // The image-carrying constructor is chosen whenever the entry's
                                // serialized JSON text contains "imgURLs" anywhere.
                                if(entryText.contains("imgURLs")){
                                    JSONArray imgList = entry.getJSONArray("imgURLs");
                                    ArrayList<String> imgs = new ArrayList<String>();
                                    for(int j =0;j<imgList.length();j++){
                                        imgs.add(imgList.getString(j));
                                    }
                                    item = new HistoryItem(history_details, history_operator, history_time, imgs);
                                }else{
                                    item = new HistoryItem(history_details, history_operator, history_time);
                                }
                                CaptureNewDetail.this.historyItems.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CaptureNewDetail.this.setupDetailListView();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                CaptureNewDetail.this.doError(errorCode, errorMsg);
                CaptureNewDetail.this.hideProgress();
                // Progress is hidden on every failure; the load-failed toast appears only when the
                // URI lacks the "/capturetq/v1/dossiers" path.
                boolean all = getRequestURI().toString().contains("/capturetq/v1/dossiers");
                if(!all && this != null) {
                    CaptureNewDetail.this.hideProgress();
                    UMOUtil.showToast(CaptureNewDetail.this, CaptureNewDetail.this.getString(R.string.load_failed));
                }
            }
        };
        dossierNumber = getIntent().getStringExtra("dossierNumber");
        initBaseView();
        initData();
    }

    private void initBaseView() {
        listView = (ListView)findViewById(R.id.history_new_dlistView);
        mTextView.setText("案卷详情");
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownButton.setVisibility(View.GONE);
    }

    private void initData() {
        // UMOHttpService.stop runs before the progress dialog is shown and the new request is
        // issued.
        UMOHttpService.stop(this, true);
        showProgress();
        String itemURL = "/capturetq/v1/dossier/" + dossierNumber;
        RequestParams params = new RequestParams();
        // The dossier number goes both into the path and into a "dossierNumber" query parameter.
        params.add("dossierNumber", dossierNumber);
        UMOHttpService.get(itemURL,params,jsonHttpResponseHandler);
    }

    private void setupDetailListView() {
        hideProgress();
        // A new adapter is made over the same historyItems list; registering this activity routes
        // image requests to showImages.
        historyListAdapter = new HistoryListAdapter(this, historyItems);
        historyListAdapter.setHistoryDetailInterface(this);
        listView.setAdapter(historyListAdapter);
    }

    public  void doError(String errorCode, String errorMsg) {
        if(errorCode != null) {
            // errorCode must be decimal integer text, or parseInt throws NumberFormatException; a
            // null code shows no toast. 20605 maps to user_is_not_exist and any other code to the
            // generic capture error.
            int error = Integer.parseInt(errorCode);
            switch (error) {
                case 20605:
                    UMOUtil.showToast(R.string.user_is_not_exist);
                    break;
                default:
                    UMOUtil.showToast(R.string.unknow_capture_error);
                    break;
            }
        }
    }

    @Override
    public void showImages(HistoryItem item) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureHistoryAlbum.class);
        // The album is titled with the dossier-name label followed by the dossier number.
        intent.putExtra("name",getString(R.string.capture_dossier_name)+dossierNumber);
        intent.putStringArrayListExtra("list", item.getImages());
        startActivity(intent);
    }
}
