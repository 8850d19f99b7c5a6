/*
 * Runs a keyword search over regulations on the server and lists the results, wrapping the keyword
 * in red font markup in titles and, when buttonId is 2, in content as well. The keyword, the
 * optional typeId and buttonId come from the starting intent. initBaseData sends each request,
 * using index 0 to reload and higher indexes to fetch further pages, and records which kind it is
 * in initFlag for the shared response handler. The handler fills regulationsList, the same list
 * the adapter holds, and setupListView refreshes the adapter and decides from the page size
 * whether more pages remain. Tapping an item opens RegulationsDetailActivity with that item's id.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.menu.PageControlView;
import cn.com.dorrario.UMOHN.news.ui.NListView;
import cn.com.dorrario.UMOHN.news.ui.PullToRefreshView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegulationsSearchActivity extends UMOActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, RSListViewAdapter.RegulationsInterface, ViewPager.OnPageChangeListener {
	public static final String TAG = "cn.com.dorrario.UMOHN.regulations";
    private List<View> views;
   
    private PullToRefreshView pullToRefreshView = null;
    private NListView nListView = null;
    private RSListViewAdapter nListViewAdapter = null;
    /**
     * On each fresh page set a blank RegulationsItem goes in first, then the parsed results, so
     * the size is one more than the number of results.
     */
    private List<RegulationsItem> regulationsList;
    private int mCurrentIndex = 0;
    /**
     * Only four slots, so onPageSelected can index it only with positions 0 to 3.
     */
    private String[] topText = new String[4];
    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    private DialogInterface.OnCancelListener cancelListener;
    private PageControlView pageControlView;
    private TextView topTextView;
    private ViewPager viewPager;
    private String keyWord;
    private int typeId;
    private int buttonId;
    /**
     * The "total" figure from the last parsed response, shown in setupListTitle.
     */
    private int regulationsCount;
    /**
     * 0 while a reload is pending and 1 while a further page is pending; set only by initBaseData
     * and read by the response handler.
     */
    private int initFlag = 0;
    /**
     * Set while the last page returned fewer than 15 results; footer pulls then load nothing.
     */
    private boolean isFinish = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.regulations_activity_layout);
		
		Intent intent = getIntent();
		// keyWord is used both as a request parameter and as the text highlighted in every result.
		keyWord =  intent.getStringExtra("keyWord");
		typeId =  intent.getIntExtra("typeId", -1);
		buttonId =  intent.getIntExtra("buttonId", -1);
		
        regulationsList = new ArrayList<RegulationsItem>();
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        nListView = (NListView) findViewById(R.id.regulations_listView);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        
        
        
        
        mTextView.setText(getString(R.string.regulations_activity_title));
        mMenuButton.setVisibility(View.VISIBLE);
        mDownButton.setVisibility(View.GONE);
        
        
        
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegulationsSearchActivity.this.finish();
            }
        });
        
       
        // The adapter is given the same list object that the handler edits in place, so later
        // setList calls show the new contents.
        nListViewAdapter = new RSListViewAdapter(this, regulationsList);
        nListViewAdapter.setRegulationsInterface(this);
        nListView.setAdapter(nListViewAdapter);
        
        // The handler must exist before initBaseData(0) sends the first request.
        initHttpHandler();
        
        initBaseData(0);
    }
    
    private void initHttpHandler() {
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
        	// Entry count of the most recently parsed page; if parsing throws before it is set,
        	// setupListView gets the previous page's count.
        	private int listlength = 0;
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                
               
                super.onSuccess(statusCode, response);
                
                
                if (!isExist()) {
                    return;
                }
                
                // A closed dialog drops a pending reload, but a further-page response is still
                // processed.
                if (!getmLoadingDialog().isShowing()) {
                	if(initFlag == 0){
                		return ;
                	}
                }
                
               
                
                hideProgress();
                // A reload empties the list first, so its results replace the old ones instead of
                // being appended to them.
                if(initFlag ==0 && regulationsList != null){
                	regulationsList.clear();
                }
                if(initFlag == 0 || initFlag == 1){
                	
                	
                    try {
                    	JSONObject regulationsObject = response;
                    	regulationsCount = regulationsObject.getInt("total");
                    	
        				JSONArray list = regulationsObject.getJSONArray("list");
        				
        				// After a clear this is always true, so each reload starts the list with
        				// one blank item ahead of the results.
        				if(regulationsList != null && regulationsList.size() == 0){
        					regulationsList.add(new RegulationsItem());
        				}
        				
        				listlength = list.length();
        				
        				
        				for(int i =0;i<list.length();i++){
        					JSONObject entry =list.getJSONObject(i);
        					int id = entry.getInt("id");
        					String title = entry.getString("title");
        					// Every occurrence is wrapped, e.g. keyWord "tax" turns "tax law" into
        					// "<font color=\"#ff0000\">tax</font> law".
        					String newTitle = title.replace(keyWord,"<font color=\"#ff0000\">" + keyWord + "</font>");
        					RegulationsItem regulationsItem = new RegulationsItem(id, newTitle);
        					// Only content searches (buttonId 2) read and highlight "content";
        					// other searches leave the detail unset.
        					if(buttonId ==2){
        						regulationsItem.setDetail(entry.getString("content").replace(keyWord, "<font color=\"#ff0000\">" + keyWord + "</font>"));
        					}
        					regulationsList.add(regulationsItem);
        				}
                	}
                    catch (Exception e) {
        				
        				// After a parse error, the items added before it stay in the list and
        				// setupListView still runs.
        				e.printStackTrace();
        			}
                    
                    

                    setupListView(listlength);
                }

            }
            
            
            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                
                super.onFailure(statusCode, e, errorResponse);
                
                if (!isExist()) {
                    return;
                }
                // Shows the code-specific toast, then the generic failure toast, ends the header
                // refresh and hides the footer.
                doError(errorCode, errorMsg);
                hideProgress();
                UMOUtil.showToast(RegulationsSearchActivity.this, getString(R.string.load_failed));
		        hideProgress();
		        pullToRefreshView.onHeaderRefreshComplete();
		        pullToRefreshView.getFootView().setVisibility(View.GONE);
            }
            
        };
        
        cancelListener = new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                UMOHttpService.stop(RegulationsSearchActivity.this, true);
            }
            
        };
        // Cancelling the loading dialog stops the requests this activity started.
        getmLoadingDialog().setOnCancelListener(cancelListener);
    }
    
    
    
    /**
     * Requests a page of search results; index 0 reloads the list.
     * 
     * @param index
     */
    private void initBaseData(int index) {
        showProgress();
        UMOHttpService.stop(this, true);
        RequestParams params = new RequestParams();
        // The server's pages start at 1: index 0 sends offset 1 and index 2 sends offset 3.
        params.add("offset", "" + (index + 1));
        params.add("keyWord", keyWord);
        params.add("buttonId", "" + buttonId);
        
        if(index == 0){
        	initFlag = 0;
        }else{
        	initFlag = 1;
        }
        
        // typeId is sent only when the intent supplied one, -1 meaning it was absent.
        if(typeId !=-1){
        	params.add("typeId", "" + typeId);
        }
        	
        UMOHttpService.get("/news/v1/searchList", params, jsonHttpResponseHandler);
    }
    
    
    /**
     * buttonId 1 labels the search scope as titles and anything else as content; typeIds 1000 to
     * 1005 pick their own names and every other value, -1 included, the "other" name. The total is
     * wrapped in red font markup, e.g. a total of 42 appears as <font color="#ff0000">42</font>.
     */
    public String setupListTitle(){
    	String searchScope;
    	if(buttonId == 1){
			searchScope = "标题";		
		}else{
			searchScope = "内容";
		}
		String typeName;
		switch(typeId){
			case 1000: typeName = getString(R.string.regulations_1000); break;
			case 1001: typeName = getString(R.string.regulations_1001); break;
			case 1002: typeName = getString(R.string.regulations_1002); break;
			case 1003: typeName = getString(R.string.regulations_1003); break;
			case 1004: typeName = getString(R.string.regulations_1004); break;
			case 1005: typeName = getString(R.string.regulations_1005); break;
			default: typeName = getString(R.string.regulations_other); break;
		}
		
		return "共搜索到" + searchScope +"包含‘"+ keyWord +"’的" + typeName +"有<font color=\"#ff0000\">"+ regulationsCount +"</font>篇:";
    }
    
    private void setupListView(int listlength) {
    	
    	
        hideProgress();
        // The adapter is normally made in onCreate, so this recreates it only if it is missing.
        if (nListViewAdapter == null) {
            nListViewAdapter = new RSListViewAdapter(this, regulationsList);
            nListViewAdapter.setRegulationsInterface(this);
            nListView.setAdapter(nListViewAdapter);
        }
        nListViewAdapter.setList(regulationsList);
       
        pullToRefreshView.onHeaderRefreshComplete();
        // A page shorter than 15 is taken as the last one; a full page, e.g. after a reload, opens
        // paging again.
        isFinish = listlength < 15;
        pullToRefreshView.hideFootView();
    }
    
    /**
     * Clears or creates the list of flow views.
     * 
     * @param headView
     */
    private void initViewFlow(View headView) {
        if (views != null && views.size() > 0) {
            views.clear();
        }
        else {
            views = new ArrayList<View>();
        }
      
    }
    
    
    
 
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	// A short last page, or an empty list, ends the pull without a request.
    	if(isFinish || regulationsList == null || regulationsList.size()<=0){
    		pullToRefreshView.onFooterRefreshComplete();	
    	}else{
    		// The blank first item is absorbed by integer division: after one full page the list
    		// holds 16 items, so 16/15 gives index 1 (offset 2), and after two pages 31/15 gives
    		// index 2 (offset 3).
    		int index = regulationsList.size() / 15;
    		initBaseData(index);
    	}
    	
    	
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        
        // A header pull always reloads from the first page.
        initBaseData(0);
    }
    
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
        
    }
    
    /**
     * 左右滚动回调
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      
        
        
    }
    
    
 
    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // mCurrentIndex keeps the raw position, while the page control gets the position modulo
        // the number of views.
        if (position > views.size()) {
            position = position % views.size();
        }
        
        if (null != pageControlView) {
        	pageControlView.generatePageControl(position % views.size(), 1);
        }
        
        if (null != topTextView) {
            topTextView.setText(topText[position]);
           
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
  
    
    
    public void rightScroll() {
        if (null != viewPager) {
            // Pre-increments mCurrentIndex and asks for page 0 once the incremented value reaches
            // Integer.MAX_VALUE.
            viewPager.setCurrentItem(++mCurrentIndex >= Integer.MAX_VALUE ? 0 : mCurrentIndex, true);
        }
    }
    
    /**
     * 异常返回码处理
     * @param errorCode
     * @param errorMsg
     */
    public void doError(String errorCode, String errorMsg) {
        // A null code shows nothing; otherwise the code must be numeric, and 20501 gets its own
        // message while every other number gets the generic regulations error.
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
    protected void onDestroy() {
        // Stops this activity's pending requests so no response arrives after it is gone.
        UMOHttpService.stop(this, true);
        super.onDestroy();
    }
    
   

    @Override
    public void showDetails(RegulationsItem regulations) {
        
        Intent intent = new Intent();
        intent.setClass(this, RegulationsDetailActivity.class);
        // Only the id is passed; the detail screen fetches the title and text again from the
        // server.
        intent.putExtra("id", regulations.getId());
        startActivity(intent);
    }
    
}
