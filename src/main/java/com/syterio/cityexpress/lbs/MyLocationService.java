/*
 * Keeps a low-power location client running in the background. On each successful fix it saves the
 * city, and when more than 60 seconds have passed since lastUploadNanos it also saves the
 * coordinates and passes them to LocationUploader. Locating is switched on and off by screen
 * broadcasts and by the boolean AMapLocationClient extra of start intents. startLocating also
 * pushes the client's last known location once that interval has passed, so a screen-on can upload
 * without waiting for a new fix. Both upload paths check the shared lastUploadNanos and pass it on
 * to the uploader.
 */
package com.syterio.cityexpress.lbs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.util.PrefsStore;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 定位服务，在后台持续定位
 */
public class MyLocationService extends Service {
	
	private AMapLocationClient locationClient;

	/**
	 * Holds a System.nanoTime value and starts at 0; both upload checks read it and pass the
	 * AtomicLong itself to LocationUploader.uploadLocation.
	 */
	private AtomicLong lastUploadNanos;//上次上传时间
	
	@Override
	public void onCreate() {
		super.onCreate();
		lastUploadNanos = new AtomicLong();
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                .Battery_Saving);//低功耗定位模式
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(false);
        locationOption.setLocationCacheEnable(false);
        // 60000 shifted left by one is 120000 ms.
        locationOption.setInterval(60000l << 1);//2分钟定位一次
        // Built on the application context, so the client holds no reference to an activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
		LogUtil.error("MyLocationService", "onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(screenReceiver, filter);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && locationClient != null) {
			boolean isStart = 
    				intent.getBooleanExtra
    				("AMapLocationClient", true);
			LogUtil.error("MyLocationService", 
    				locationClient.isStarted() +"<<<onStartCommand===>isStart="
    		+isStart);
    		if(isStart) {
        		startLocating();
        	} else {
      	  		stopLocating();
      	  	}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	//开启定位
	private void startLocating() {
		if(locationClient == null) {
			return;
		}
		if(!locationClient.isStarted()) {
			locationClient.startLocation();
			LogUtil.error("AMapLocationClient", 
					locationClient.isStarted() +
					"---startLocation===>启动定位");
		}
		// 60000000000 ns is 60 seconds; the last known location is uploaded only when more time
		// than that has passed since lastUploadNanos.
		long nowNano = System.nanoTime();
  	  	if(nowNano - lastUploadNanos.get() > 60000000000l) {
  	  		// Uses the client's cached fix, so an upload can happen right after the screen turns
  	  		// on, before a new location arrives.
  	  		AMapLocation aMapLocation = locationClient.getLastKnownLocation();
  	  		if(aMapLocation != null) {
  	  			double lat = aMapLocation.getLatitude();
  	  			double lng = aMapLocation.getLongitude();
  	  			PrefsStore.saveLocation(lat, lng);
  	  			LocationUploader.uploadLocation(
  	  					aMapLocation.getAddress(), lat, lng, lastUploadNanos);
  	  		}
  	  	}
	}
	
	//关闭定位
	private void stopLocating() {
		if(locationClient == null) {
			return;
		}
		if(locationClient.isStarted()) {
			locationClient.stopLocation();
			LogUtil.error("AMapLocationClient", 
					locationClient.isStarted() + "---stopLocation===>停止定位");
		}
	}
	
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
	  	  	if(Intent.ACTION_SCREEN_ON.equals(action)) {//开屏
	  	  		startLocating();
	  	  		LogUtil.error("onReceive", "开屏...");
	  	  	} else if(Intent.ACTION_SCREEN_OFF.equals(action)) {//锁屏
	  	  		stopLocating();
	  	  		LogUtil.error("onReceive", "锁屏...");
	  	  	} else if(Intent.ACTION_USER_PRESENT.equals(action)) {//解锁
	  	  		startLocating();
	  	  		LogUtil.error("onReceive", "解锁...");
	  	  	}
		}
	};
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.error("MyLocationService", "onBind");
		return null;
	}
	
	
	private AMapLocationListener locationListener = new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if(aMapLocation == null) {
				LogUtil.error("AMapLocationListener", "定位失败");
			} else {
				LogUtil.debug("AMapLocationListener", 
						(aMapLocation.getLatitude() + " , " 
				+ aMapLocation.getLongitude()));
	            if (aMapLocation.getErrorCode() != 0) {//定位是否成功
	                LogUtil.error("AMapLocationListener", "location Error, ErrCode:" 
	                		+ aMapLocation.getErrorCode() 
	                		+ ", errInfo:" + aMapLocation.getErrorInfo());
	            } else {
	            	//定位成功处理
	            	final String city = aMapLocation.getCity();
	            	// The city is saved on every successful fix, while coordinates go through the
	            	// 60-second check below.
	            	if(city != null) {
	            		PrefsStore.saveCity(getApplicationContext(), city);
	            	}
	            	long nowNano = System.nanoTime();
	  	  			if(nowNano - lastUploadNanos.get() 
	            			> 60000000000l) {//1分钟更新一次
	  	  				double lat = aMapLocation.getLatitude();
	  	  				double lng = aMapLocation.getLongitude();
	  	  				PrefsStore.saveLocation(lat, lng);
	  	  				LocationUploader.uploadLocation
	  	  				(aMapLocation.getAddress(), lat, lng, lastUploadNanos);
	  	  			}
	            	
	            }
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is detached before the client is stopped and destroyed. The receiver
		// registered in onCreate is removed after that.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stopLocation();
		locationClient.onDestroy();
		unregisterReceiver(screenReceiver);
		lastUploadNanos = null;
	}
	
	
	
	
	

}
