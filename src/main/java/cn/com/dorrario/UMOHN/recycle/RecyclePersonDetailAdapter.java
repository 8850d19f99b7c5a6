/*
 * Adapts the shared evaluations list to rows showing author, text and time. Each position's row is
 * inflated once and kept in rowViews, then refilled from the list on every getView call; the
 * passed-in convertView is not consulted. An evaluation with no text gets a summary line built
 * from the average of its three scores.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class RecyclePersonDetailAdapter extends BaseAdapter{

	/**
	 * Keyed by list position. Entries are never removed, so a position keeps the same row view
	 * even after the list is cleared and refilled.
	 */
	HashMap<Integer, View> rowViews = new HashMap<Integer, View>();
	private LayoutInflater mInflater;
	private Context context;
	private List<Evaluation> evaluations;
	
	public RecyclePersonDetailAdapter(Context context, List<Evaluation> evaluations){
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.evaluations = evaluations;
	}
	
	@Override
	public int getCount() {
		// Reports 0 rows for a null list and for an empty one.
		return (this.evaluations != null && this.evaluations.size() > 0) ? this.evaluations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.evaluations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		
		View view = null;
		if (rowViews.get(position) == null) {
			view = LayoutInflater.from(context).inflate(R.layout.recycle_evaluate_item, null);
			itemHolder = new ItemHolder();
			itemHolder.tvEvaluationUserName = (TextView) view.findViewById(R.id.tvEvaluationUserName);
			itemHolder.tvEvaluationContent = (TextView) view.findViewById(R.id.tvEvaluationContent);
			itemHolder.tvEvaluationTime = (TextView) view.findViewById(R.id.tvEvaluationTime);

			rowViews.put(position, view);
			
			view.setTag(itemHolder);
		} else {
			view = rowViews.get(position);
			itemHolder = (ItemHolder)view.getTag();
		}
		Evaluation evaluation = evaluations.get(position);
		// is_anonymity 0 shows the author's name; any other value shows the anonymous label.
		if(evaluation.getIs_anonymity() == 0)
			itemHolder.tvEvaluationUserName.setText(evaluation.getUserName());
		else
			itemHolder.tvEvaluationUserName.setText("匿名用户");
		String content = evaluation.getText();
		if(content == null){
			// The three scores are averaged and bucketed at half-point steps. For example, 4, 3
			// and 5 sum to 12 and average 4.0, which is under 4.5 and gets the fourth remark,
			// shown as "4.0" by the 0.0 format. Only null text triggers this; an empty string is
			// shown as it is.
			int sum = evaluation.getPrice_info()+evaluation.getService()+evaluation.getResponse();
			double avg = (sum+0.0)/3;
			String remark;
			if(avg < 1.5){
				remark = "太糟了";
			}else if(avg < 2.5){
				remark = "不及格";
			}else if(avg < 3.5){
				remark = "还需努力哦";
			}else if(avg < 4.5){
				remark = "不错";
			}else{
				remark = "太赞了";
			}
			DecimalFormat df = new DecimalFormat("0.0");
			content = "评价为" + df.format(avg) + "分！"+remark+"！";
		}
		itemHolder.tvEvaluationContent.setText(content);
		// Keeps the first 16 characters of createTime; a shorter string makes substring throw
		// StringIndexOutOfBoundsException.
		itemHolder.tvEvaluationTime.setText(evaluation.getCreateTime().substring(0, 16));
		return view;
	}

	class ItemHolder{
		TextView tvEvaluationUserName;
		TextView tvEvaluationContent;
		TextView tvEvaluationTime;
	}
}
