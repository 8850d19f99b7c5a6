/*
 * Sends all requests to UMOURL.kBaseURL plus a path, in one of two styles: through the shared
 * AsyncHttpClient with a UMOJsonHttpResponseHandler, or as a UMOHttpTask that posts its result to
 * a Handler. Both styles carry the same login headers. addHeader copies them onto the shared
 * client and must be called again after every login change, while setHeaders reads them fresh for
 * each task connection.
 */
package cn.com.dorrario.UMOHN.common.http;

import android.content.Context;
import android.os.Handler;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;

import cn.com.dorrario.UMOHN.common.LoginInformation;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * @ClassName: UMOHttpService
 * @Description: 访问服务器的统一入口，地址为UMOURL.kBaseURL加路径
 */
public class UMOHttpService {

	private static AsyncHttpClient mClient = new AsyncHttpClient();

	public static void get(String path, RequestParams params, UMOJsonHttpResponseHandler handler) {
		// The handler's owner context tags the request, so stop can later cancel all of that
		// page's requests.
		mClient.get(handler.getContext(), UMOURL.kBaseURL + path, params, handler);
	}

	public static void post(String path, RequestParams params, UMOJsonHttpResponseHandler handler) {
		mClient.post(handler.getContext(), UMOURL.kBaseURL + path, params, handler);
	}

	public static UMOHttpTask get(String path, List<NameValuePair> params, Handler handler, int what) {
		UMOHttpTask task = new UMOHttpTask(UMOURL.kBaseURL + path, "GET", params, handler, what, false);
		task.execute();
		return task;
	}

	/**
	 * 下载完整地址的图片，结果为Bitmap（失败为null）
	 */
	public static UMOHttpTask get(String url, List<NameValuePair> params, Handler handler, int what, String type) {
		// url is used exactly as given, without the base. Type "1" makes the task decode the body
		// as a Bitmap; any other value returns a UMOResponse.
		UMOHttpTask task = new UMOHttpTask(url, "GET", params, handler, what, "1".equals(type));
		task.execute();
		return task;
	}

	public static UMOHttpTask post(String path, List<NameValuePair> params, Handler handler, int what) {
		UMOHttpTask task = new UMOHttpTask(UMOURL.kBaseURL + path, "POST", params, handler, what, false);
		task.execute();
		return task;
	}

	/**
	 * 取消该页面发出的请求
	 */
	public static void stop(Context context, boolean mayInterruptIfRunning) {
		mClient.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * 按登录信息取请求头，未登录时为空
	 */
	private static Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		LoginInformation info = LoginInformation.getInstance();
		// userName is sent only together with a token, and a missing name is sent as an empty
		// value.
		if (info.getmToken() != null) {
			headers.put("Authorization", info.getmToken());
			headers.put("userName", info.getmUserName() == null ? "" : info.getmUserName());
		}
		return headers;
	}

	/**
	 * 按登录信息设置请求头
	 */
	public static void addHeader() {
		// Old values are removed first, so after a logout, with no token, neither header remains
		// on the client.
		mClient.removeHeader("Authorization");
		mClient.removeHeader("userName");
		for (Map.Entry<String, String> header : getHeaders().entrySet()) {
			mClient.addHeader(header.getKey(), header.getValue());
		}
	}

	static void setHeaders(HttpURLConnection conn) {
		for (Map.Entry<String, String> header : getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
	}
}
