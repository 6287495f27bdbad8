/*
 * Configures an AMap location client for low-power, address-resolving updates every two minutes
 * and returns the same instance, so a caller can construct and configure a client in one
 * expression.
 */
package com.syterio.cityexpress.lbs;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 定位客户端配置，选项与MyLocationService一致
 */
public class LocationClientFactory {

    /**
     * Applies the options to the given client and returns the same client.
     */
    public static AMapLocationClient create(AMapLocationClient locationClient) {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                .Battery_Saving);//低功耗定位模式
        locationOption.setNeedAddress(true);
        // Mock locations are not allowed and the SDK location cache is off, so results come from
        // new fixes.
        locationOption.setMockEnable(false);
        locationOption.setLocationCacheEnable(false);
        // 60000 shifted left by one is 120000 ms.
        locationOption.setInterval(60000l << 1);//2分钟定位一次
        locationClient.setLocationOption(locationOption);
        return locationClient;
    }
}
