/*
 * Binds each child order of one TheOrder to a row of item_my_account, switching the row between a
 * recharged layout and an unrecharged one by the order status. getView reuses rows through the
 * ViewOrder holder kept in the view tag, so each branch sets the visibility of every view it
 * toggles. For an unrecharged order, the underlined activate link opens UIActivation with the
 * top-up code, and the copy link puts the code on the clipboard. Both links share
 * myOnTouchListener for press feedback. The context must be a UIMyAccount, because the activate
 * click casts it to start the activity for a result.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.TheOrder;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.ui.UIActivation;
import com.fenvatec.ksbao.ui.UIMyAccount;

/**
 * 我的订单列表
 * */
public class MyOrderAdapter extends BaseAdapter{
	
	 Context context;
	private LayoutInflater mInflater;
	/**
	 * Parent order whose getChildList supplies every row; the adapter reads that list on each call
	 * rather than keeping a copy.
	 */
	private TheOrder list ;
	/**
	 * Pass name shown on every row, the same for all orders.
	 */
	private String name;
	
	public MyOrderAdapter(Context context, TheOrder list,String name) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.name = name;
		
	}

	@Override
	public int getCount() {
		return list.getChildList().size();
	}

	@Override
	public Object getItem(int position) {
		return list.getChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the child object's hashCode, so it stays stable only as long as that
		// object's hashCode does.
		return list.getChildList().get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewOrder holder;
		if (convertView == null) {
			holder = new ViewOrder();
			convertView = mInflater.inflate(R.layout.item_my_account, null);
			// The tag is set before the holder fields are filled, but it holds the same object, so
			// the fills below are still seen through the tag.
			convertView.setTag(holder);
			
			holder.orderStatus = (ImageView) convertView.findViewById(R.id.ImageView01);
			holder.orderStatus2 = (ImageView) convertView.findViewById(R.id.imageView1);
			
			holder.orderNumber = (TextView) convertView.findViewById(R.id.textView_order_no);
			holder.course = (TextView) convertView.findViewById(R.id.textView_subject);
			holder.immediately = (TextView) convertView.findViewById(R.id.textView_immediately);
			//下划线
			holder.immediately.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
			
			holder.validity = (TextView) convertView.findViewById(R.id.textView_time);
			holder.topUpCode = (TextView) convertView.findViewById(R.id.textView_charge);
			holder.total = (TextView) convertView.findViewById(R.id.textView_in_meter);
			holder.number = (TextView) convertView.findViewById(R.id.textView_number);
			
			holder.validityLine = (TextView) convertView.findViewById(R.id.textView01_textView_time);
			holder.topUpCodeLine = (TextView) convertView.findViewById(R.id.textView01_textView_charge);
			
			holder.tvCopy = (TextView) convertView.findViewById(R.id.textView_copy);
			//下划线
			holder.tvCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
			
		} else {
			holder = (ViewOrder) convertView.getTag();
		}
		
		// The cast assumes each child of the list is itself a TheOrder.
		final TheOrder theOrder = (TheOrder) list.getChildList().get(position);
		 
		// Only the exact string "1" counts as recharged; any other status value takes the
		// unrecharged branch.
		if(theOrder.getOrderStatus().equals("1")){
			//已充值
			holder.orderStatus.setBackgroundResource(R.drawable.center_head2);
			holder.orderStatus2.setBackgroundResource(R.drawable.order_tou2);
			holder.course.setText("已充值科目："+theOrder.getCourse());
			
			// Rows are recycled, so this branch hides the code, copy and activate views that a row
			// last used for an unrecharged order would otherwise keep showing.
			holder.validity.setVisibility(View.VISIBLE);
			holder.topUpCodeLine.setVisibility(View.GONE);
			holder.validityLine.setVisibility(View.VISIBLE);
			holder.validity.setText("有  效  期："+theOrder.getStartValidity()+"至"+theOrder.getEndValidity());
			
			holder.immediately.setVisibility(View.GONE);
			holder.tvCopy.setVisibility(View.GONE);
			
			holder.topUpCode.setVisibility(View.GONE);
		}else{
			//未充值
			holder.orderStatus.setBackgroundResource(R.drawable.center_head);
			holder.orderStatus2.setBackgroundResource(R.drawable.order_tou);
			holder.course.setText("未充值科目："+theOrder.getCourse());
			
			holder.immediately.setVisibility(View.VISIBLE);
			holder.tvCopy.setVisibility(View.VISIBLE);
			holder.topUpCode.setVisibility(View.VISIBLE);
			
			holder.topUpCodeLine.setVisibility(View.VISIBLE);
			holder.validityLine.setVisibility(View.GONE);
			holder.validity.setVisibility(View.GONE);
			holder.topUpCode.setText("充  值  码："+theOrder.getTopUpCode());
			
			// Listeners are replaced on each bind, so a recycled row acts on the order it now
			// shows, which is captured in the final theOrder.
			holder.immediately.setOnTouchListener(myOnTouchListener);
			holder.immediately.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UIActivation.class);
					// The top-up code travels under the key "keyCode", and the result comes back
					// with request code 10.
					intent.putExtra("keyCode",theOrder.getTopUpCode());
					((UIMyAccount)context).startActivityForResult(intent, 10);
				}
			});
			
			//复制事件
			copyOnClick(holder.tvCopy, theOrder.getTopUpCode());
		}
		//订单编号
		holder.orderNumber.setText("订  单  号："+theOrder.getOrderNumber());
		//充值金额
		holder.total.setText("金        额："+"￥"+theOrder.getTotal());
		//通行证
		holder.number.setText("通  行  证："+name);
		return convertView;

	}
	
	
	//点击[复制]事件
	public void copyOnClick(TextView tv,final String upCode) {
		tv.setOnTouchListener(myOnTouchListener);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			// 得到剪贴板管理器  
	            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
	            clipboard.setText(upCode);  
				
				UIHelper.toastMessage(context, "激活码已复制到剪贴板");
			}
		});
	}
	
	//触摸事件监听器 
	public View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getAction() == MotionEvent.ACTION_MOVE ) {
				//MOVE
				v.setBackgroundResource( android.R.drawable.list_selector_background );
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				//UP
				v.setBackgroundResource(R.color.transparent);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				//CANCEL
				v.setBackgroundResource(R.color.transparent);
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires on ACTION_UP.
			return false;
		}
	}; 
	
	/**
	 * 封装ViewOrder 
	 * */
	  public final class ViewOrder{
		  public ImageView orderStatus;//订单是否支付的状态
		  public ImageView orderStatus2;//头像图片
		  
		  public TextView orderNumber;//订单号
		  public TextView course;//科目
		  public TextView immediately;
		  
		  public TextView validity;//有效期
		  public TextView topUpCode;//充值码
		  public TextView total;//充值金额
		  public TextView number;//通行证
		  
		  public TextView validityLine;//有效期
		  public TextView topUpCodeLine;//充值码
		  
		  public TextView tvCopy; //复制激活码
		  
	  }
	

	  
	  

}
