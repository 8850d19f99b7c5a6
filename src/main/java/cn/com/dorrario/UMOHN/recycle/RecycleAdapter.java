/*
 * Turns a list of RecycleUser records into rows showing name, job number, street, three scores and
 * a top marker. Tapping a row opens RecyclePersonDetailActivity with that recycler's data. Rows
 * reuse their child views through an ItemHolder kept in the view tag. The list is the caller's own
 * instance, so the caller's changes show up once it calls notifyDataSetChanged.
 */
package cn.com.dorrario.UMOHN.recycle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 回收用户Adapter
 */
public class RecycleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference; RecycleActivity clears and adds to this same list.
     */
    private List<RecycleUser> recycleUsers;


    public RecycleAdapter(Context context, List<RecycleUser> recycleUsers) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.recycleUsers = recycleUsers;
    }

    @Override
    public int getCount() {
        // Yields 0 when the list is null or empty.
        return recycleUsers != null && recycleUsers.size() > 0 ? recycleUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recycleUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder {
        ImageView ivMaterialRecycleHeader;
        TextView tvMaterialRecycleName;
        ImageView ivTop;
        TextView tvJobNumber;
        TextView tvJobStreet;
        TextView tvEvaluation1;
        TextView tvEvaluation2;
        TextView tvEvaluation3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;

        // Child views are looked up only when a row is first inflated; reused rows read them back
        // from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.recycle_item,
                    null);
            holder = new ItemHolder();
            holder.ivMaterialRecycleHeader = (ImageView) convertView.findViewById(R.id.ivMaterialRecycleHeader);
            holder.tvMaterialRecycleName = (TextView) convertView.findViewById(R.id.tvMaterialRecycleName);
            holder.ivTop = (ImageView) convertView.findViewById(R.id.ivTop);
            holder.tvJobNumber = (TextView) convertView.findViewById(R.id.tvJobNumber);
            holder.tvJobStreet = (TextView) convertView.findViewById(R.id.tvJobStreet);
            holder.tvEvaluation1 = (TextView) convertView.findViewById(R.id.tvEvaluation1);
            holder.tvEvaluation2 = (TextView) convertView.findViewById(R.id.tvEvaluation2);
            holder.tvEvaluation3 = (TextView) convertView.findViewById(R.id.tvEvaluation3);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final RecycleUser recycleUser = recycleUsers.get(position);

        holder.tvMaterialRecycleName.setText(recycleUser.getName());
        // The job number is shown with the prefix "工号", and that prefix is carried into the detail
        // screen's extras.
        holder.tvJobNumber.setText("工号"+recycleUser.getCardId());
        holder.tvJobStreet.setText(recycleUser.getStreet_name());
        // Scores are shown with exactly two decimals; for example, 4.5 becomes "4.50" and 3.456
        // becomes "3.46".
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tvEvaluation1.setText("价格："+df.format(recycleUser.getPriceInfoScore()));
        holder.tvEvaluation2.setText("服务："+df.format(recycleUser.getServiceScore()));
        holder.tvEvaluation3.setText("速度："+df.format(recycleUser.getResponseScore()));
        // Both branches set visibility because a reused row may still show the marker from an
        // earlier item. INVISIBLE keeps the marker's space, so the row layout does not shift.
        if (recycleUser.getIs_top()==0) {
            holder.ivTop.setVisibility(View.INVISIBLE);
        } else {
            holder.ivTop.setVisibility(View.VISIBLE);
        }

        // A new listener on each bind keeps the tap tied to the record now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context,RecyclePersonDetailActivity.class);
                // Name, number and street are read from the displayed text, so "number" includes
                // the "工号" prefix. The other extras come straight from the record.
                intent.putExtra("name",holder.tvMaterialRecycleName.getText().toString());
                intent.putExtra("number",holder.tvJobNumber.getText().toString());
                intent.putExtra("street",holder.tvJobStreet.getText().toString());
                intent.putExtra("tel",recycleUser.getTel());
                intent.putExtra("recycleUserId",recycleUser.getRecycleUserId());
                intent.putExtra("priceInfoScore",recycleUser.getPriceInfoScore());
                intent.putExtra("serviceScore",recycleUser.getServiceScore());
                intent.putExtra("responseScore",recycleUser.getResponseScore());
                context.startActivity(intent);//跳到个人信息页面
            }
        });

        return convertView;
    }
}
