/*
 * Lists the locally stored system messages for the current account, together with those whose
 * account is empty. Tapping one marks it read and opens a screen chosen by its type. The list and
 * adapter are static so the static update() can be called without an instance; it reloads from the
 * "Message" database, sorts and notifies the adapter. The action-bar text item switches between
 * edit mode, where checkboxes record ticked positions in checkMap, and delete, which removes those
 * rows and reloads.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.CommonAdapter;
import com.syterio.cityexpress.adapter.ViewHolder;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Message;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 消息->系统消息
 */
public class Ac_Message_System extends ListActivity implements ActionBarUtil.OnActionBarClickListener {

	/**
	 * 数据对象
	 */
	private static List<Message> list;
	/**
	 * Static and shared with update(). onDestroy clears it only if this instance's list view still
	 * uses it, so an adapter created by a newer instance is kept.
	 */
	private static ListAdpter listAdpter;
	
	/**
	 * Ticked list positions, kept in ascending order by the TreeMap. Only true values are stored,
	 * because unticking a box removes its key.
	 */
	private Map<Integer,Boolean> checkMap;
	//是否在编辑状态
	private boolean isInEdit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtil.init(Ac_Message_System.this, R.mipmap.arrow_back,
				"系统消息",-1,false);
		// The ListAdpter constructor reads this static list, so the list must be created before
		// the adapter.
		list = new ArrayList<Message>();
		getListView().setAdapter(listAdpter = new ListAdpter(this));
		getListView().setBackgroundColor(Color.WHITE);
		checkMap = new TreeMap<Integer, Boolean>();
		isInEdit = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made while away, such as read flags, are shown.
		update();
	}

	@Override
	protected void onDestroy() {
		if (getListView().getAdapter() == listAdpter) {
			listAdpter = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try{
			// Any failure, such as an attachment that is not valid Order JSON or parses to null,
			// is caught below, so a tap is only logged instead of closing the screen.
			Message message = list.get(position);
			// Marked read before leaving, so the unread dot is hidden when onResume reloads the
			// list.
			updateToRead(message);
            // Types 1 and 12 parse attachment_1 as an Order and open a detail screen for a result
            // with request code 1. Types 5, 6, 7, 13 and 18 open the general order detail; 15 and
            // 16 open the balance screen, 17 coupons, 19 invoice history, and 8 and 9 open
            // AC_ApplyCourierWait and AC_Tech. Any other type is only marked read.
            switch (message.getType()) {
                case 1://待接单
                    String o = message.getAttachment_1();
                    Order order = new Gson().fromJson(o, Order.class);
                    Intent intent = new Intent(this,AC_OrderDetail_daijiedan.class);
                    intent.putExtra("order",order);
                    intent.putExtra("orderId",order.getId());
                    startActivityForResult(intent,1);
                    break;


                case 12://待取件(寄件人)
                    String s12 = message.getAttachment_1();
                    Order order12 = new Gson().fromJson(s12, Order.class);
                    Intent intent12 = new Intent(this,Ac_OrderDetail_daiqujian_person.class);
                    intent12.putExtra("order",order12);
                    intent12.putExtra("orderId",order12.getId());
                    startActivityForResult(intent12,1);
                    break;
				case 18:
					String s5 = message.getAttachment_1();
					Order order5 = new Gson().fromJson(s5, Order.class);
					UIHelper.showOrderDetail(Ac_Message_System.this, order5);

					break;
                case 5:
                case 6:
                case 7:
                case 13:
                    String s6 = message.getAttachment_1();
                    Order order6 = new Gson().fromJson(s6, Order.class);
                    UIHelper.showOrderDetail(Ac_Message_System.this, order6);


                    break;
                case 15:
				case 16:
                    startActivity(new Intent(this,AC_Balance.class));
                    break;
                case 17://优惠券
                    startActivity(new Intent(this,AC_Coupons.class));
                    break;
                case 19://电子发票
                    startActivity(new Intent(this,AC_Open_Invoice_History.class));
                    break;
                case 8://成为配送员
                    startActivity(new Intent(this,AC_ApplyCourierWait.class));
                    break;
                case 9://成为技术
                    startActivity(new Intent(this,AC_Tech.class));

                    break;

            }
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	private void updateToRead(Message message)
	{
		// Opens the "Message" database on each call. The entity's read flag is also changed in
		// memory, so the row shows it as read even before the list reloads.
		DbUtils dbUtils = DbUtils.create(AppApplication.getInstance(),"Message");
		try {
			message.setIsRead(true);
			dbUtils.update(message);
			dbUtils.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The item starts with the label 编辑; ItemOnClick switches modes by comparing against that
		// exact text.
		ActionBarUtil.initMenuItem(menu, R.id.item1, this, "编辑",false).setTextColor(Color.WHITE);

		return true;
	}
	@Override
	public void homeOnClick(View v) {
		finish();
	}
	
	@Override
	public void ItemOnClick(View v) {
		TextView view = (TextView) v;
		
		// The label itself holds the mode: 编辑 enters edit mode with an empty selection, and 删除
		// leaves it, deletes the ticked rows and reloads from the database.
		if (view.getText().equals("编辑")) {
			view.setText("删除");
			reset();
			isInEdit = true;
			listAdpter.notifyDataSetChanged();
		} else if (view.getText().equals("删除")) {
			view.setText("编辑");
			isInEdit = false;
			delete();
			update();
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each checkbox carries its list position as its tag, set in convert; a click on a box
			// with no tag is ignored.
			CheckBox cb = (CheckBox)v;
			Integer p = (Integer)v.getTag();
			if(p!=null){
				boolean b = cb.isChecked();
				if(b){
					checkMap.put(p, b);
				}else{
					checkMap.remove(p);
				}
			}
		}
	};

	
	private void delete()
	{
		// Deletes the database row of each ticked position in list; a failure for one position is
		// logged and the loop goes on. ItemOnClick calls update() right after, which rebuilds the
		// list from the database.
		Set<Integer> set = checkMap.keySet();
		DbUtils dbUtils = DbUtils.create(AppApplication.getInstance(),"Message");
		for(Integer i : set)
		{
			try {
				dbUtils.delete(list.get(i));
				listAdpter.getData().remove(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 更新数据
	 */
	public static void update() {
		DbUtils dbUtils = DbUtils.create(AppApplication.getInstance(),"Message");
		try {
			// Does nothing before onCreate has set both statics, or after onDestroy has cleared
			// the adapter.
			if (list != null && listAdpter != null) {
				list.clear();
				// Matches rows whose account equals the logged-in user's account or is empty; when
				// nobody is logged in, only rows with an empty account match.
				Selector selector = Selector.from(Message.class).where("account", "=", UserManager.isLogin() ? UserManager.getUserInfo().getAccount().getAccount() : "").or("account", "=", "");
                //这里的selector代表了sql语句的where部分
                //Selector.from(Entity.class) ==> select * from Entity
                //.and("name", "=", value) ==> [where name = value]
                //.or(selector2) ==> [... or (selector2...)]
				List<Message> temps = dbUtils.findAll(selector);
				if(temps!=null)
				{
					list.addAll(temps);
				}
				
				// Collections.sort uses Message's own compareTo, so the display order is whatever
				// that ordering defines.
				Collections.sort(list);
				listAdpter.notifyDataSetChanged();
				dbUtils.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reset()
	{
		checkMap.clear();
	}
	
	/**
	 * Binds one message row: title, content, unread dot, relative time, and a checkbox shown only
	 * in edit mode. mPosition comes from CommonAdapter and is used as the checkMap key.
	 */
	private class ListAdpter extends CommonAdapter<Message>
	{
		public ListAdpter(Context context) {
			super(context, list, R.layout.item_message);
		}

		@Override
		public void convert(ViewHolder holder, Message message) {
			TextView tv_title = holder.getView(R.id.id_tv_title);
			tv_title.setText(message.getTitle());
			
			TextView tv_content = holder.getView(R.id.id_tv_content);
			
			CheckBox checkBox = holder.getView(R.id.checkBox);
			if (isInEdit) {
				checkBox.setVisibility(View.VISIBLE);
				// Restores each row's tick state by position, because ListView reuses row views
				// and a reused checkbox would otherwise keep an earlier row's state.
				Boolean check = checkMap.get(mPosition);
				if (check == null) {
					check = false;
				}
				checkBox.setChecked(check);
				checkBox.setTag(mPosition);
				checkBox.setOnClickListener(onClickListener);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			
			
			tv_content.setText(message.getContent());
			if (message.isRead()) {
				holder.getView(R.id.imageViewHot).setVisibility(View.INVISIBLE);
			} else {
				holder.getView(R.id.imageViewHot).setVisibility(View.VISIBLE);
			}
			TextView tv_time = holder.getView(R.id.id_tv_time);
			
			// Elapsed milliseconds since the message was received, sorted into buckets. For
			// example 90,000 ms is under 3,600,000, so it shows 90000/60000 = 1 分钟前; 2,592,000,000
			// ms (30 days) is where months begin.
			long time = System.currentTimeMillis() - message.getReceiverTime();
			
			if(time<60000)
			{
				tv_time.setText(time/1000+"秒前");
			}else if(time<3600000)
			{
				tv_time.setText(time/60000+"分钟前");
			}else if(time<86400000)
			{
				tv_time.setText(time/3600000+"小时前");
			}else if(time<2592000000L)
			{
				time = time/86400000;
				if(time==0)time =1;
				tv_time.setText(time+"天前");
			}else{
				// A month counts as 30 days: 75 days is 6,480,000,000 ms, and
				// 6,480,000,000/2,592,000,000 = 2 个月前.
				time =time/2592000000L;
				if(time ==0)time=1;
				tv_time.setText(time+"个月前");
			}
		}
	}
}
