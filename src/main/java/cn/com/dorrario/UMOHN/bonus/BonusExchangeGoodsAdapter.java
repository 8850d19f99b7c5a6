/*
 * Binds a list of exchangeable goods to rows of an Android list, each showing the goods image, a
 * button labelled with its point cost and its validity period. getView reuses recycled row views
 * through a ViewHolder stored in the view's tag, and it sets the text, the image and both click
 * listeners again for every position. Clicks on the image or the button go through a weak
 * reference to the exchange fragment, which receives the item bound to that row.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * 奖品兑换列表适配器
 * 
 */
@SuppressLint("ResourceAsColor") public class BonusExchangeGoodsAdapter extends BaseAdapter {

	public static final String TAG = "cn.com.dorrario.UMOHN.bonus。BonusExchangeGoodsAdapter";
	/**
	 * The caller's list is stored as given, not copied, so changes to it show up in the next
	 * getCount or getView.
	 */
	private List<BonusExchangeGoodsItem> list;
	//定义展示图片配置文件
	private DisplayImageOptions options = null;
	//定义图片加载器
	private ImageLoader imageLoader = null;
	/**
	 * Held weakly so the adapter does not keep the fragment alive; it is dereferenced only when a
	 * click happens.
	 */
	protected WeakReference<BonusExchangeFlagment> exchangeFragment;
	// 初始化布局装载器
	private LayoutInflater inflater;

	/**
	 *
	 * @param context 上下文
	 * @param goodsList 礼品列表
	 * @param options 禮品配置
	 * @param imageLoader 禮品圖片展示加載器
	 * @param exchangeFlagment 禮品兌換頁面
	 */
	public BonusExchangeGoodsAdapter(Context context, List<BonusExchangeGoodsItem> goodsList,
			DisplayImageOptions options, ImageLoader imageLoader, BonusExchangeFlagment exchangeFlagment) {
		this.list = goodsList;
		this.options = options;
		this.imageLoader = imageLoader;
		// 实例化WeakReference
		this.exchangeFragment = new WeakReference<BonusExchangeFlagment>(exchangeFlagment);
		// 给布局装载器实例化
		inflater = LayoutInflater.from(context);
	}

	@Override public int getCount() {
		return list.size();
	}

	@Override public Object getItem(int position) {
		return list.get(position);
	}

	@Override public long getItemId(int position) {
		// The row id is simply the position, so an id changes whenever items shift.
		return position;
	}

	/**
	 * A null convertView inflates the layout and caches its three child views in a ViewHolder on
	 * the tag. Otherwise the cached holder is reused, which is why every field below is set again
	 * for each position.
	 */
	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		final BonusExchangeGoodsItem goods = list.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			// 创建一个原型缓存
			viewHolder = new ViewHolder();
			// 创建一个视图，布局
			convertView = inflater.inflate(R.layout.bonus_exchange_list_item, null);
			// 获取itemView中的控件
			viewHolder.bonus_exchange_image = (ImageView) convertView.findViewById(R.id.bonus_exchange_image);
			viewHolder.bonus_exchange_button = (TextView) convertView.findViewById(R.id.bonus_exchange_button);
			viewHolder.bonus_exchange_valid_date = (TextView) convertView.findViewById(R.id.bonus_exchange_valid_date);
			// 存入缓存
			convertView.setTag(viewHolder);
		} else {
			// 将缓存的viewHolder取出
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row may still carry another item's state.
		viewHolder.bonus_exchange_button.setBackgroundResource(R.drawable.bonus_his_value_text);
		// A point value of "200" shows as "200兑".
		viewHolder.bonus_exchange_button.setText(goods.getPoint() + "兑");
		viewHolder.bonus_exchange_valid_date.setText("有效期限:" + goods.getActiveDate());
		//显示图片
		imageLoader.displayImage(goods.getImgSrc(), viewHolder.bonus_exchange_image, options);
		//添加查看奖品事件,调用兑换页面的showDetails()方法
		viewHolder.bonus_exchange_image.setOnClickListener(new View.OnClickListener() {

			// Replaced on every bind, so the click acts on the goods captured for this position
			// rather than on a recycled row's old item.
			@Override public void onClick(View v) {
				exchangeFragment.get().showDetails(goods);
			}

		});
		//添加兑换奖品事件,调用兑换页面的exchangeGoods()方法
		viewHolder.bonus_exchange_button.setOnClickListener(new View.OnClickListener() {

			// Hands the same captured item to the fragment's exchange flow.
			@Override public void onClick(View v) {
				exchangeFragment.get().exchangeGoods(goods);
			}
		});
		return convertView;
	}

	/**
	 * @Description: 缓存
	 */
	static class ViewHolder {
		public ImageView bonus_exchange_image;
		public TextView bonus_exchange_button;
		public TextView bonus_exchange_valid_date;
	}

	/**
	 * 兑换物品发生点击事件时的接口
	 */
	public interface ExchangeGoodsInterface {
		//查看详情的接口
		public void showDetails(BonusExchangeGoodsItem goodsItem);

		//兑换奖品的接口
		public void exchangeGoods(BonusExchangeGoodsItem goodsItem);
	}
}
