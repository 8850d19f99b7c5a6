/*
 * Shows one regulation's title and full text, fetched from the server by the id given in the
 * starting intent. onCreate wires the pull-to-refresh view and the header widgets, then
 * initDetailView records the id, builds the request parameters and sends the first request. A
 * header pull repeats the same request with the same parameters. The response handler copies the
 * first returned entry into regulationsItem, which setRefreshView then shows before closing both
 * refresh indicators. A pending request is stopped before each new one, when the loading dialog is
 * cancelled, and when the activity is destroyed.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.news.ui.PullToRefreshView;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 法规文库 详情页
 *
 */
public class RegulationsDetailActivity extends UMOActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    
    /**
     * Holds the id from the intent and receives the title and text parsed from each response
     * before they are displayed.
     */
    private RegulationsItem regulationsItem;
    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private DialogInterface.OnCancelListener cancelListener;
    private PullToRefreshView pullToRefreshView;
    private TextView regulationsTitle;
    private TextView regulationsDetail;
    /**
     * Filled once with the id in initDetailView and reused unchanged by every header refresh.
     */
    RequestParams params = new RequestParams();  
    
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.regulations_detail_activity_layout);
        
        
        
        // The handler must exist before initDetailView, at the end of onCreate, sends the first
        // request with it.
        initHttpHandler();
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        
        regulationsTitle = (TextView) findViewById(R.id.regulations_detail_title);
        regulationsDetail = (TextView) findViewById(R.id.regulations_detail_no_image);
        
        // These header widgets are inherited, since they are not declared here; the menu button
        // acts as a back button that closes the screen.
        mTextView.setText(R.string.regulations_activity_title);
        mDownButton.setVisibility(View.GONE);
        
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegulationsDetailActivity.this.finish();
            }
        });
        
        initDetailView();
    }
    
    private void initHttpHandler() {
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                
                super.onSuccess(statusCode, response);
                
                
                // A response arriving after isExist() turns false, or after the loading dialog has
                // closed (for example when the user cancelled it), is dropped without updating the
                // view.
                if (!isExist()) {
                    return;
                }
                if (!getmLoadingDialog().isShowing()) {
                    return;
                }
            
            	
                hideProgress();
                
                
                JSONObject regulationsObject = response;
                try {
                	
                	// Expects a "list" array whose first element carries "title" and "content". An
                	// empty array or a missing key throws, is caught, leaves the shown text
                	// unchanged, shows the load failure and ends the header refresh.
                	JSONArray list = regulationsObject.getJSONArray("list"); 
                	// Both fields are set before setRefreshView reads them back into the two text
                	// views.
                	regulationsItem.setDetail(((JSONObject) list.get(0)).getString("content"));
                	regulationsItem.setTitle(((JSONObject) list.get(0)).getString("title"));
                	setRefreshView();
				} catch (Exception e) {
					e.printStackTrace();
					UMOUtil.showToast(RegulationsDetailActivity.this, getString(R.string.load_failed));
					pullToRefreshView.onHeaderRefreshComplete();
				}
                    
             
            }
            
            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                
                super.onFailure(statusCode, e, errorResponse);
                
                if (!isExist()) {
                    return;
                }
                // Shows the code-specific toast from doError, then the generic load-failure toast,
                // and ends both refresh indicators so the view does not stay in its refreshing
                // state.
                doError(errorCode, errorMsg);
                hideProgress();
                UMOUtil.showToast(RegulationsDetailActivity.this, getString(R.string.load_failed));
		        hideProgress();
		        pullToRefreshView.onHeaderRefreshComplete();
		        pullToRefreshView.onFooterRefreshComplete();
            }
            
        };
        
        // Cancelling the loading dialog stops the requests this activity started, which is also
        // why a late success is dropped when the dialog is no longer showing.
        cancelListener = new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                UMOHttpService.stop(RegulationsDetailActivity.this, true);
            }
        };
        getmLoadingDialog().setOnCancelListener(cancelListener);
    }
    
    /**
     * 异常返回码处理
     * @param errorCode
     * @param errorMsg
     */
    public void doError(String errorCode, String errorMsg) {
        // A null code shows nothing; otherwise the code must be numeric for parseInt, and 20501
        // gets its own message while every other number gets the generic regulations error.
        if (null != errorCode) {
            int errorCodeInt = Integer.parseInt(errorCode);
            switch (errorCodeInt) {
                case 20501:
                    UMOUtil.showToast(R.string.illegal_lastrefreshtime);
                    break;
                
                default:
                    UMOUtil.showToast(R.string.unknow_regulations_error);
                    break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is still passed on to the superclass.
        if(KeyEvent.KEYCODE_BACK == keyCode){  
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    
    
    /**
     * The detail page has nothing further to load, so the footer is hidden and both indicators are
     * closed whichever one started the request.
     */
    private void setRefreshView(){
    	hideProgress();
    	pullToRefreshView.hideFootView();
    	
	    regulationsTitle.setText(regulationsItem.getTitle());
	    regulationsDetail.setText(regulationsItem.getDetail());

	    pullToRefreshView.onHeaderRefreshComplete();
	    pullToRefreshView.onFooterRefreshComplete();

    }
    
    
    private void initDetailView() {
        
        // Without an "id" extra the value is -1, and that is still sent to the server as "-1".
        int id = getIntent().getIntExtra("id", -1);
        regulationsItem = new RegulationsItem();
        regulationsItem.setId(id);
        params.add("id", "" + id);
        // Stops any earlier request from this activity first, so only the newest response is
        // handled.
        UMOHttpService.stop(this, true);
        showProgress();
        UMOHttpService.get("/news/v1/detail", params, jsonHttpResponseHandler);
        
    }
    
    @Override
    protected void onDestroy() {
        UMOHttpService.stop(this, true);
        super.onDestroy();
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	
        // There is nothing more to page in, so the footer pull is ended at once.
        pullToRefreshView.onFooterRefreshComplete();
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Repeats the initial request with the same params, so a refresh reloads the same entry.
        UMOHttpService.stop(this, true);
        showProgress();
        UMOHttpService.get("/news/v1/detail", params, jsonHttpResponseHandler);
    }
}
