/*
 * Runs one HTTP request off the main thread with HttpURLConnection and posts the outcome to a
 * Handler under mWhat. Parameters are URL-encoded into one query string, which goes in the URL for
 * GET and in a form body for POST, along with the login headers from UMOHttpService. The body is
 * read in full, then either decoded as a Bitmap (null on error) or wrapped in a UMOResponse.
 */
package cn.com.dorrario.UMOHN.common.http;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * @ClassName: UMOHttpTask
 * @Description: 旧式请求：后台执行，完成后把结果发给Handler
 */
public class UMOHttpTask extends AsyncTask<Void, Void, Object> {

	private String mUrl;
	private String mMethod;
	private List<NameValuePair> mParams;
	private Handler mHandler;
	private int mWhat;
	private boolean mImage;

	public UMOHttpTask(String url, String method, List<NameValuePair> params, Handler handler, int what,
			boolean image) {
		mUrl = url;
		mMethod = method;
		mParams = params;
		mHandler = handler;
		mWhat = what;
		mImage = image;
	}

	@Override
	protected Object doInBackground(Void... args) {
		try {
			StringBuilder query = new StringBuilder();
			if (mParams != null) {
				for (NameValuePair pair : mParams) {
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			String url = mUrl;
			// Only GET appends the query; for POST the same string is written as the body below.
			if ("GET".equals(mMethod) && query.length() > 0) {
				url += "?" + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(mMethod);
			UMOHttpService.setHeaders(conn);
			if ("POST".equals(mMethod)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, which can be null; the loop
			// then reads nothing and the body is empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (in != null && (n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			if (mImage) {
				return code < 400 ? BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()) : null;
			}
			String body = bytes.toString("UTF-8");
			if (code >= 400) {
				// A JSON error body supplies errorCode and errorMsg; otherwise the code is the
				// HTTP status, so a 404 with an HTML page gives errorCode "404" and a null
				// message. A body that starts with "{" but is not valid JSON throws and lands in
				// the catch below.
				JSONObject error = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
				return new UMOResponse(true, false, error.optString("errorCode", String.valueOf(code)),
						error.optString("errorMsg", null), body);
			}
			return new UMOResponse(false, true, null, null, body);
		} catch (Exception e) {
			// Any exception, including a timeout, gives null for images, or otherwise an error
			// response whose message is the exception text and whose content is null.
			return mImage ? null : new UMOResponse(true, false, null, e.toString(), null);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread. msg.obj holds a Bitmap or null when mImage is set, and a
		// UMOResponse otherwise.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(mWhat, result);
			mHandler.sendMessage(msg);
		}
	}
}
