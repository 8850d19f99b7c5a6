/*
 * Binds a list of bonus history records to list rows, building each row's four text views once and
 * reusing them through a ViewHolder stored as the view's tag. The two colours are resolved once in
 * the constructor, and getView picks one for each record by the sign of its value. getCount and
 * getView read the stored list reference on every call, so later edits the caller makes to that
 * list are what gets shown.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

/**
 * 积分历史记录列表适配器
 */
@SuppressLint("ResourceAsColor")
public class BonusHistoryAdapter extends BaseAdapter {

	private List<BonusHistoryItem> list;
	private LayoutInflater inflater;
    private int positiveColor;//积分收入颜色
    private int negativeColor;//积分支出颜色
    
    public BonusHistoryAdapter(Context c, List<BonusHistoryItem> list) {
		super();
		// Colours are looked up once here, not on every bind, and reused by every getView call.
		positiveColor = c.getResources().getColor(R.color.positive_green);
		negativeColor = c.getResources().getColor(R.color.negative_red);
		this.list = list;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not stay with a record if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BonusHistoryItem historyItem = list.get(position);
		ViewHolder viewHolder;

        // A row is inflated and its views found only when no recycled view is offered; the holder
        // is kept as the tag and read back on reuse.
        if(convertView==null){
        	viewHolder =new ViewHolder(); 
            if(historyItem.isTop()){
        	   convertView=inflater.inflate(R.layout.bonus_history_list_item, null);
            }else if(!historyItem.isTop()){
            	convertView=inflater.inflate(R.layout.bonus_history_list_item, null);
            }
            viewHolder.bonusHisTitle=(TextView)convertView.findViewById(R.id.bonus_his_title);
            viewHolder.bonusHisBalance=(TextView)convertView.findViewById(R.id.bonus_his_balance);
            viewHolder.bonusHisTime=(TextView)convertView.findViewById(R.id.bonus_his_time);
            viewHolder.bonusHisValue=(TextView)convertView.findViewById(R.id.bonus_his_value);
            convertView.setTag(viewHolder);  
        }else{
        	viewHolder=(ViewHolder)convertView.getTag();
        }
    
        // Keeps the first ten characters of the time; a shorter string throws
        // StringIndexOutOfBoundsException.
        viewHolder.bonusHisTime.setText(historyItem.getTime().substring(0,10));
    	// The cast drops the fraction, so a balance of 12.9 shows as 12.
    	viewHolder.bonusHisBalance.setText("余额:"+(int)historyItem.getBalance());
    	viewHolder.bonusHisTitle.setText(historyItem.getDesc());
    	
    	double value=historyItem.getValue();
    	// Only strictly positive values get the plus sign and the positive colour: 5.0 shows "+5",
    	// -3.7 shows "-3", and 0 shows "0" in the negative colour.
    	if(value>0){
    		viewHolder.bonusHisValue.setTextColor(positiveColor);	
    		viewHolder.bonusHisValue.setText("+"+(int)value);
    	}else{
    		viewHolder.bonusHisValue.setTextColor(negativeColor);
    		viewHolder.bonusHisValue.setText(String.valueOf((int)value));
    	}
    	
    	int typeid=historyItem.getTypeid();//积分类型
    	
        // A fresh listener is set on every bind, replacing the one a recycled view carried.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 点击事件
            }
        });
       return convertView;
	}

	/** 两种不同的 ITEM 类型 */
	private interface ViewTypes {
		public static final int TOP_VIEW = 0; // 顶部动态
		public static final int ITEM_VIEW = 1; // 一般的动态
	}

	/**
	 * 每行 ITEM 元素类
	 */
	static class ViewHolder {
		public TextView bonusHisTime;
        public TextView bonusHisValue;
        public TextView bonusHisTitle;
        public TextView bonusHisBalance;
    }

	@Override
	public int getItemViewType(int position) {
		// Top records report type 0 and all others type 1.
		return list.get(position).isTop() ? ViewTypes.TOP_VIEW
				: ViewTypes.ITEM_VIEW;
	}
	
	/**
	 * TAG for LOG
	 */
	public static final String TAG = "cn.com.dorrario.UMOHN.bonus";
}
