/*
 * Wraps the loopj JSON callback for pages. It holds the requesting Activity, Fragment or other
 * object weakly, supplies its Context so UMOHttpService can tag and cancel requests, and answers
 * isExist so subclasses can drop replies meant for closed pages. Every failure form funnels into
 * the JSONObject onFailure, which fills errorCode and errorMsg for a subclass to read after
 * calling super.
 */
package cn.com.dorrario.UMOHN.common.http;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import java.lang.ref.WeakReference;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * @ClassName: UMOJsonHttpResponseHandler
 * @Description: JSON请求回调，弱引用持有发起者，失败时取出服务器的错误码
 */
public class UMOJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private WeakReference<Object> mOwner;
	protected String errorCode;
	protected String errorMsg;

	public UMOJsonHttpResponseHandler(Object owner) {
		mOwner = new WeakReference<Object>(owner);
	}

	/**
	 * 发起者所在的Context，用于按页面取消请求
	 */
	public Context getContext() {
		Object owner = mOwner.get();
		if (owner instanceof Context) {
			return (Context) owner;
		} else if (owner instanceof Fragment) {
			// A Fragment that is not attached returns null here.
			return ((Fragment) owner).getActivity();
		}
		return null;
	}

	/**
	 * 发起者是否还在，不在时丢弃回复
	 */
	public boolean isExist() {
		Object owner = mOwner.get();
		// A finishing Activity counts as gone. An owner of any other type counts only while it is
		// still referenced.
		if (owner instanceof Activity) {
			return !((Activity) owner).isFinishing();
		} else if (owner instanceof Fragment) {
			return ((Fragment) owner).isAdded();
		}
		return owner != null;
	}

	@Override
	public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
		// Cleared first so that values from an earlier failure on the same handler do not carry
		// over.
		errorCode = null;
		errorMsg = null;
		if (errorResponse != null) {
			errorCode = errorResponse.optString("errorCode", null);
			errorMsg = errorResponse.optString("errorMsg", null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
		// Array and text error bodies carry no error fields, so both leave errorCode and errorMsg
		// null.
		onFailure(statusCode, e, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, String responseString) {
		onFailure(statusCode, e, (JSONObject) null);
	}
}
