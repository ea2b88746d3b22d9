/*
 * Feeds rows of item_select_pay2 from a list of maps, showing onlyNomber of them. When only is
 * false, each shown row gets its time, daily pay and money from the map keys Completetime,
 * CompletedailyPay and Completemoney. When only is true, rows are inflated but no text is set on
 * them. Row views are reused through the ViewHolder stored in the tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;

import java.util.List;
import java.util.Map;

/**
 * 提交订单列表
 * */
public class SelectPayAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	private Context mContext;
	/**
	 * This is a boxed Boolean, so it is unboxed in getView and must not be null there.
	 */
	private Boolean only;
	/**
	 * Number of rows to show, taken as given; it also bounds which entries get text.
	 */
	private int onlyNomber;
	public SelectPayAdapter(Context context, List<Map<String, Object>> list,Boolean only,int onlyNomber) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext= context;
		this.only = only;
		this.onlyNomber = onlyNomber;
	}

	@Override
	public int getCount() {
		// Simplifies to onlyNomber: with 5 maps and onlyNomber 3 it returns 5 - (5 - 3) = 3, so
		// entries past index 2 are not shown.
		return list.size()-(list.size()-onlyNomber);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_pay2, null);
			
			holder.itemSelectPay_tvTime = (TextView) convertView.findViewById(R.id.itemSelectPay_tvTime);
			holder.itemSelectPay_lltRight = (LinearLayout) convertView.findViewById(R.id.itemSelectPay_lltRight);
			holder.relayPay = (RelativeLayout)convertView.findViewById(R.id.relayPay);
			
			holder.itemSelectPay_tvDailyPay = (TextView)convertView.findViewById(R.id.itemSelectPay_tvDailyPay);
			holder.itemSelectPay_tvMoney = (TextView)convertView.findViewById(R.id.itemSelectPay_tvMoney);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(!only ){
			// Holds for every position the list asks for, since getCount is onlyNomber.
			if(position <onlyNomber){
				
				// Each value is read with toString, so every map in range must hold all three keys
				// with non-null values.
				holder.itemSelectPay_tvTime.setText(list.get(position).get("Completetime").toString());
				holder.itemSelectPay_tvDailyPay.setText(list.get(position).get("CompletedailyPay").toString());
				holder.itemSelectPay_tvMoney.setText(list.get(position).get("Completemoney").toString());
			}
		}
		
		return convertView;
	}

	/**
	 * 封装ViewHolder
	 * */
	  public final class ViewHolder{
		  public LinearLayout lineayOnly;
		  public TextView itemSelectPay_tvTime;
		  public TextView itemSelectPay_tvDailyPay;
		  public TextView itemSelectPay_tvMoney;
		  public LinearLayout itemSelectPay_lltRight;
		  public RelativeLayout relayPay;
	  }
	
}
