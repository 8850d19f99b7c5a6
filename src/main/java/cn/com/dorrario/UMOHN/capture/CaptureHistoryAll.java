/*
 * Lists the user's dossiers. It fetches /capturetq/v1/dossiers, turns each JSON entry into a
 * HistoryDossierItem, and refreshes the list. A tap comes back through HistoryAllInterface and
 * opens CaptureNewDetail with that dossier's number.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.capture.ui.CaptureAllAdapter;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版拍拍的"记录查询"页：我的案卷列表，点击查看处理记录
 */
public class CaptureHistoryAll extends Fragment implements CaptureAllAdapter.HistoryAllInterface {
	/**
	 * A field, so it outlives a destroyed view while the fragment instance stays alive.
	 */
	private List<HistoryDossierItem> dossierItems = new ArrayList<HistoryDossierItem>();
	private CaptureAllAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.capture_history_all, null);
		// Cleared because the fragment can build its view again with this list still filled.
		// Without clearing, the refetch would add duplicate rows.
		dossierItems.clear();
		adapter = new CaptureAllAdapter(dossierItems, getActivity());
		adapter.setHistoryAllInterface(this);
		((ListView) view.findViewById(R.id.c_history_all_listView)).setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.add("typeCondition", "-1");
		params.add("isNewVersion", "true");
		UMOHttpService.get("/capturetq/v1/dossiers", params, new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// When isExist() is false the response is dropped and neither the list nor the
				// adapter is touched.
				if (!isExist()) {
					return;
				}
				try {
					JSONArray list = response.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.getJSONObject(i);
						// Maps the type for display: any type of 4 or less becomes 7, and others
						// drop by 5 (5→0, 8→3).
						int type = object.getInt("dossierType");
						dossierItems.add(new HistoryDossierItem(object.getString("dossierNumber"), object
								.optString("dossierStatus"), type <= 4 ? 7 : type - 5, object
								.getString("dossierUploadTime")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				// The base handler runs first. The toast shows only if isExist() is still true.
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					UMOUtil.showToast(R.string.load_failed);
				}
			}
		});
		return view;
	}

	@Override
	public void showDetail(HistoryDossierItem item) {
		Intent intent = new Intent(getActivity(), CaptureNewDetail.class);
		// getId returns the dossier number passed first to the item's constructor.
		intent.putExtra("dossierNumber", item.getId());
		startActivity(intent);
	}
}
