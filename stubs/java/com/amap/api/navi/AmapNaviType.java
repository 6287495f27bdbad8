// Stand-in for the AMap navigation type.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
