// Stand-in for the AMap route search result type (only drive routes are searched).
package com.amap.api.services.route;

public class BusRouteResult {
}
