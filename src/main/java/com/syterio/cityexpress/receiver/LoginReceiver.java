/*
 * Reacts to a broadcast by starting a background thread that waits for the push client id and
 * then, through a handler, binds the push alias. It also registers itself for location updates and
 * requests a fix; each fix that arrives while a user with an account is stored uploads coordinates
 * to the push server, sends province, city and district to the account server, then stops
 * locating. For personal accounts a handler loop asks for a new fix every five minutes. The
 * context, handler, client id and loop runnable are fields shared by these callbacks.
 */
package com.syterio.cityexpress.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.HttpUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReceiver extends BroadcastReceiver implements Handler.Callback, BDLocationListener {
	private String clientId = null;
	private Handler handler;
	private Context context;
	private Runnable requestLocationRun;
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			this.context = context;
			// The handler is bound to the thread running onReceive, so handleMessage and the
			// location loop run there and not on the polling thread.
			if (handler == null)
				handler = new Handler(this);
			// Dropping the previously posted loop before a new one may be posted keeps repeated
			// broadcasts to this instance from running several five-minute loops at once.
			if(requestLocationRun != null)
				handler.removeCallbacks(requestLocationRun);
			new Thread(runnable).start();
			
			BDLocationManager.addBDLocationListener(this);
			BDLocationManager.requestLocation();
			// A missing user or account throws here; the catch below only logs it, so the loop and
			// Driver.get are skipped.
			if(UserManager.getUserInfo().getAccount().getRoleType() == RoleType.PERSONAL){
				handler.post(requestLocationRun = new Runnable() {
					@Override
					public void run() {
						final User user = UserManager.getUserInfo();
						// The loop ends by itself once the user is gone or no longer personal,
						// because it then stops rescheduling.
						if (user == null || user.getAccount() == null
								|| user.getAccount().getRoleType() != RoleType.PERSONAL)
							return;
						BDLocationManager.requestLocation();
						// 1000 * 60 * 5 = 300000 ms, so a new fix is requested every five minutes.
						handler.postDelayed(requestLocationRun, 1000 * 60 * 5);
					}
				});
			}
			
			Driver.get(context);
		} catch (final Exception e) {
			Log.e("LoginReceiver", "onReceive failed", e);
		}
	}

	// Polls the push SDK once a second until a client id is available, then binds the alias
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Once clientId is set it stays set, so later broadcasts to this instance skip
				// straight to sending the bind message.
				while (clientId == null) {
					clientId = PushManager.getInstance().getClientid(context);
					Log.e("Runing",""+clientId);
					Thread.sleep(1000l);
				}
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public boolean handleMessage(Message msg) {
		UserManager.bindAlias();
		return false;
	}
	@Override
	public void onReceiveLocation(BDLocation arg0) {
		final User user = UserManager.getUserInfo();
		if(user != null && user.getAccount() != null) {
			UserManager.getUserInfo().getAccount();
			uploadLocation(context);
			updateUser();
			// Locating is stopped after each handled fix; the loop's next requestLocation call
			// asks for another.
			BDLocationManager.stop();
		}
	}
	
	//上传用户定位到推送服务器
	private void uploadLocation(final Context context){
		// A TreeMap hands the signing helper its parameters sorted by key.
		Map<String, String> a = new TreeMap<String, String>();
		if(UserManager.getUserInfo() != null && UserManager.getUserInfo().getAccount() != null){
			a.put("alias", UserManager.getUserInfo().getAccount().getId());
			a.put("latitude", ""+BDLocationManager.getLatitude());
			a.put("longitude", ""+BDLocationManager.getLongitude());
			RequestParams p = HttpUtil.getRequestParamsSign(a);
			HttpUtil.post("http://server.example:6161/PushServer/GTPushController/updateLocation", p, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String json = arg0.result;
					Log.e("==", json);
					int state;
					JSONObject jb = null;
					try {
						jb = new JSONObject(json);
						state = jb.getInt("state");
						if(state==0){
							Log.e("==","0");
							
						}else if(state==503){
							if (UserManager.getUserInfo().getAccount() == null) {
								UIHelper.showLogin(context);
							} 
						}
						String data = jb.getString("response_data_key");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}
	
	private void updateUser(){
		// The update is skipped unless province, city and region are all non-blank after trimming.
		if (BDLocationManager.province.trim().isEmpty() || BDLocationManager.city.trim().isEmpty() || BDLocationManager.region.trim().isEmpty()){
			return;
		}
		Map<String, String> a = new TreeMap<String, String>();
		a.put("accountId", UserManager.getUserInfo().getAccount().getId());
		a.put("provice", BDLocationManager.province);
		a.put("city", BDLocationManager.city);
		a.put("district", BDLocationManager.region);
		a.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams p = HttpUtil.getRequestParamsSign(a);
		HttpUtil.post("http://server.example:6161/Arrive/accountController/updateUser", p , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				
			}

			@Override
			public void onFinish() {
			}
			
		});
	}
}
