package cn.com.dorrario.UMOHN.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.news.ui.NListView;
import cn.com.dorrario.UMOHN.news.ui.NListViewAdapter;
import cn.com.dorrario.UMOHN.news.ui.PullToRefreshView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewsActivity
 * @Description: 新闻列表，下拉刷新，点击查看详情
 */
public class NewsActivity extends UMOActivity implements PullToRefreshView.OnHeaderRefreshListener,
		NListViewAdapter.NewsInterface {

	private PullToRefreshView mPullToRefreshView;
	private NListViewAdapter mAdapter;
	private List<NewsItem> mNewsList = new ArrayList<NewsItem>();
	private UMOJsonHttpResponseHandler mJsonHttpResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.news_activity_layout);
		mTextView.setText(R.string.news_title_activity);
		mDownButton.setVisibility(View.GONE);
		// 进入新闻即视为已读
		SharedPreferences sp = getSharedPreferences("umo_preferences", MODE_PRIVATE);
		sp.edit().putInt("newsCount", 0).commit();

		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_holder)
				.showImageForEmptyUri(R.drawable.image_holder).showImageOnFail(R.drawable.image_holder)
				.cacheInMemory().cacheOnDisc().build();
		mAdapter = new NListViewAdapter(this, mNewsList, options, ImageLoader.getInstance());
		mAdapter.setNewsInterface(this);
		((NListView) findViewById(R.id.news_listView)).setAdapter(mAdapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.hideFootView();

		initHttpHandler();
		showProgress();
		getNewsData();
	}

	private void initHttpHandler() {
		mJsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					hideProgress();
					mPullToRefreshView.onHeaderRefreshComplete();
					mNewsList.clear();
					try {
						JSONArray list = response.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject news = list.getJSONObject(i);
							mNewsList.add(new NewsItem(news.getString("title"), news.getString("create_time"),
									news.optString("news_image", "noImage"), news.getString("content")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UMOUtil.showToast(R.string.load_failed);
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					hideProgress();
					mPullToRefreshView.onHeaderRefreshComplete();
					UMOUtil.showToast(R.string.load_failed);
				}
			}
		};
	}

	private void getNewsData() {
		UMOHttpService.get(UMOURL.kNewsURL, new RequestParams(), mJsonHttpResponseHandler);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getNewsData();
	}

	@Override
	public void showDetails(NewsItem item) {
		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra("title", item.getTitle());
		intent.putExtra("time", item.getCreate_time());
		intent.putExtra("content", item.getContent());
		intent.putExtra("image", item.getNews_image());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}
}
