// Stand-in for the AMap navigation location (type only).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
