/*
 * Turns a list of IllegalParkingBean records into rows built from illegal_parking_list_item2, one
 * row per bean. getView inflates a row only when none is recycled and caches its TextViews in a
 * Holder stored as the view tag, so reused rows skip the lookups. The violation timestamp is split
 * into date, time and weekday through UmoConfig. The handling status sets the colour of the status
 * text.
 */
package cn.com.dorrario.UMOHN.illegal_parking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.util.UmoConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class IllegalParkingAdapter extends BaseAdapter {
	 
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, not copied, so rows reflect that same list.
	 */
	ArrayList<IllegalParkingBean> beans;
	ArrayList<HashMap<String, Object>> listItem;
	
	public IllegalParkingAdapter(Context context,ArrayList<IllegalParkingBean> beans) {  
		this.context = context; 
		inflater = LayoutInflater.from(context);
		this.beans = beans;
	}  
	
	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return beans != null?beans.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView  == null){
			convertView = inflater.inflate(R.layout.illegal_parking_list_item2,null);
			holder = new Holder();
			holder.bh = (TextView)convertView.findViewById(R.id.illegal_pk_list_bh);
			holder.cl_status = (TextView)convertView.findViewById(R.id.illegal_pk_list_status);
			holder.wf_time = (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_time);
			holder.wf_date = (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_date);
			holder.wf_act = (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_act);
			holder.wf_add = (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_address);
			holder.wf_money= (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_money);
			holder.wf_week= (TextView)convertView.findViewById(R.id.illegal_pk_list_wf_week);  //获取星期几
			convertView.setTag(holder);
		}else{
			// A recycled row brings its Holder in the tag, but its TextViews still show the
			// previous record until they are overwritten below.
			holder = (Holder) convertView.getTag();
		}
		
		if(beans != null){
			if(!beans.isEmpty()){
				holder.bh.setText(beans.get(position).getBh());
				
				String wfDateTime = beans.get(position).getWf_time();
				// Date, time and weekday all come from the single wf_time string. They are cleared
				// first, since the row may be recycled from another record, and any part UmoConfig
				// returns null for stays empty.
				holder.wf_date.setText("");
				holder.wf_time.setText("");
				holder.wf_week.setText("");
				if(wfDateTime != null){
					String wfDate = UmoConfig.getYMd(wfDateTime);
					String wfTime = UmoConfig.getTime(wfDateTime);
					String wfWeek = UmoConfig.getWeek(wfDateTime);
					if(wfDate != null){
						holder.wf_date.setText(wfDate);
					}
					if(wfTime != null){
						holder.wf_time.setText(wfTime);
					}
					if(wfWeek != null){
						holder.wf_week.setText(wfWeek);
					}
				}
				
			
				holder.wf_add.setText(beans.get(position).getWf_add());
				String wfMoney = beans.get(position).getWf_money();
				// The fine is cleared first so a recycled row never keeps an amount from another
				// record.
				holder.wf_money.setText("");
				if(wfMoney != null){
					holder.wf_money.setText(beans.get(position).getWf_money());
				}
				holder.wf_act.setText(beans.get(position).getWf_act());
				
				String clStatus = beans.get(position).getCl_status();
				if(clStatus != null){
					clStatus = clStatus.trim();   //去掉字符串的空字符

					// The status is trimmed before comparing, so " 已处理 " also matches and shows
					// white. Any other value, such as "未处理", shows red.
					if(clStatus.equals("已处理")){
						//是白色状态
						holder.cl_status.setText(clStatus);
						holder.cl_status.setTextColor(Color.parseColor("#FFFFFF"));
					}else{
						//是红色的
						holder.cl_status.setText(clStatus);
						holder.cl_status.setTextColor(Color.parseColor("#FF0000"));
					}
				}
			}
		}
		return convertView;
	}

	
	/**
	 * Holds one row's TextViews and is stored as that row's tag by getView.
	 */
	class Holder{
		
		//序列号
		public TextView bh;
		//违法时间
		public TextView wf_time;
		public TextView wf_date;
		//违法行为
		public TextView wf_act;
		//违法地点
		public TextView wf_add;
		//处理状态
		public TextView cl_status;
		public TextView wf_money; //罚款金额
		public TextView wf_week;
	}

}
