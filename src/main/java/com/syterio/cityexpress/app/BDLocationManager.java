/*
 * Wraps a single Baidu LocationClient in static state. requestLocation creates and starts the
 * client on first use, and later calls request a fresh fix. Each result passes through one
 * internal listener, which stores it, fills province, city and region, and forwards it to every
 * registered listener. The getters read the last stored result and return 0 coordinates before the
 * first fix.
 */
package com.syterio.cityexpress.app;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.syterio.cityexpress.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位：保存最近一次定位结果（省、市、区没有时为空字符串），并转发给注册的监听
 */
public class BDLocationManager {
	public static String province = "";
	public static String city = "";
	public static String region = "";

	private static LocationClient locationClient;
	private static BDLocation location;
	private static final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	/**
	 * Null address parts become "" so that callers can concatenate or compare them without null
	 * checks.
	 */
	private static final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			location = bdLocation;
			province = bdLocation.getProvince() != null ? bdLocation.getProvince() : "";
			city = bdLocation.getCity() != null ? bdLocation.getCity() : "";
			region = bdLocation.getDistrict() != null ? bdLocation.getDistrict() : "";
			// Iterates over a copy so that a listener can add or remove listeners during its
			// callback without breaking the loop.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(bdLocation);
			}
		}
	};

	/**
	 * 开始定位，已经开始时重新请求一次定位
	 */
	public static void requestLocation() {
		// The client is built once, with address lookup enabled so that results carry province,
		// city and district.
		if (locationClient == null) {
			locationClient = new LocationClient(AppApplication.getInstance());
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(locationListener);
		}
		// A client that is already started needs only a new request, while a stopped one,
		// including one after stop(), is started again.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	public static void stop() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	public static void addBDLocationListener(BDLocationListener listener) {
		// A listener that is already registered is not added twice, so it is never called twice
		// for one result.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeBDLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 定位成功即取得了所在城市
	 */
	public static boolean isLocationSuccess() {
		// Depends on the last result having a city, not just coordinates.
		return location != null && location.getCity() != null;
	}

	public static double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public static double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * 当前位置到指定坐标的距离
	 */
	public static String getDistance(double lat, double lng) {
		// DistanceUtil returns metres, which are divided by 1000 to get km, so 1234.5 m gives
		// "1.23千米". Before any fix, the distance is measured from (0, 0).
		double distance = DistanceUtil.getDistance(new LatLng(getLatitude(), getLongitude()), new LatLng(lat, lng)) / 1000;
		return String.format("%.2f千米", distance);
	}
}
