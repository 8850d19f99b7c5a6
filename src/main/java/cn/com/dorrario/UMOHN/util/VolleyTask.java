/*
 * Wraps a Volley request queue to send JSON GET, form POST and image requests and route their
 * results to one VolleyListener. The constructor stores a context and a caller-chosen object and
 * creates the queue. That object is handed back with each JSON, image and error callback so one
 * shared listener can tell the calls apart. setVolleyListener should be called before responses
 * arrive, since each handler checks for a null listener and drops the result otherwise. String
 * responses are only logged and never reach the listener.
 */
package cn.com.dorrario.UMOHN.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

public class VolleyTask
{

	Context context;
	RequestQueue queue;
	Object object;
	VolleyListener volleyListener;

	public void setVolleyListener(VolleyListener volleyListener)
	{

		this.volleyListener = volleyListener;
	}

	public VolleyTask(Context context, Object object)
	{

		this.context = context;
		this.object = object;
		// Each VolleyTask creates its own queue, which Volley starts at once.
		queue = Volley.newRequestQueue(context);
	}

	public void startJson(String url, JSONObject jsonRequest)
	{
		// Passing null for jsonRequest sends the request with no body.
		queue.add(new JsonObjectRequest(Request.Method.GET, url, jsonRequest, new MyJsonResponse(), new ErrResponse()));
	}

	public void startString(String url, final Map<String, String> map)
	{
		queue.add(new StringRequest(Request.Method.POST, url, new MyStringResponse(), new ErrResponse())
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// Volley sends this map form-encoded as the POST body; a null or empty map sends
				// no body.
				return map;
			}
		});
	}

	public void startImg(String url)
	{

		// Uses the queue made in the constructor. Width and height 0 keep the decoded size, and
		// RGB_565 uses two bytes per pixel with no alpha.
		queue.add(new ImageRequest(url, new MyImgResponse(), 0, 0, Bitmap.Config.RGB_565, new ErrResponse()));
	}

	class MyJsonResponse implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			// Unlike the image handler, a null object suppresses the JSON callback entirely.
			if (object != null && volleyListener != null)
				volleyListener.jsonResponse(object, response);
		}
	}

	class MyStringResponse implements Response.Listener<String>
	{
		@Override
		public void onResponse(String response)
		{
			MyLog.i(response);
		}
	}

	class MyImgResponse implements Response.Listener<Bitmap>
	{

		@Override
		public void onResponse(Bitmap response)
		{
			if (response != null && volleyListener != null)
				volleyListener.imageResponse(object, response);
		}

	}

	class ErrResponse implements Response.ErrorListener
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Errors are logged and handed to the listener with the object given at construction.
			Log.e("umo", error.getMessage(), error);
			if (volleyListener != null)
				volleyListener.errorResponse(object, error);
		}
	}

	public static interface VolleyListener
	{
		public void jsonResponse(Object obj, JSONObject response);

		public void imageResponse(Object obj, Bitmap bitmap);

		public void errorResponse(String msg);

		public void errorResponse(Object obj, VolleyError err);
	}
}
