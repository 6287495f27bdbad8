/*
 * Shows a driving route on the map from a start point to an end point, optionally through
 * waypoints, all passed in by start() as parcelable GuiData extras. onCreate reads those extras
 * and either searches the route at once from the supplied start, or in GPS mode starts a location
 * client and posts a 2.5 second timeout. The timeout searches from the supplied start only if no
 * fix has arrived yet. A fix searches from the current position instead. Results arrive
 * asynchronously in onDriveRouteSearched, which replaces any earlier overlay and draws the first
 * path with icons and titles taken from the GuiData.
 */
package com.syterio.cityexpress.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上展示驾车路线（起点、终点及途经点）
 */
public class AMapGuideActivity extends BaseActivity implements AMapLocationListener,
        RouteSearch.OnRouteSearchListener {
	
	/**
	 * Obtained from mapView in onCreate, after mapView.onCreate has been given the saved state.
	 */
	private AMap aMap;
	private MapView mapView;
   
    private AMapLocationClient locationClient;
    private RouteSearch routeSearch;
    /**
     * Overlay of the route currently drawn, kept so the next result can clear it before drawing
     * its own.
     */
    private DrivingRouteOverlay routeOverlay;
    
    /**
     * Built from throughPoints on the first searchRoute call, then reused by later searches and
     * handed to the overlay.
     */
    private List<LatLonPoint> throughLatLngs;//途经点集合
    
    /**
     * When true, the start point is replaced by the device's location; read from the fromByGPS
     * extra.
     */
    private boolean locateByGps;
    private GuiData startData, endData;
    private List<GuiData> throughPoints;//途经点
    /**
     * Icon of the first through point with positive coordinates; 0 means none was found, and the
     * overlay then uses R.drawable.amap_through.
     */
    private int throughIconRes;
    
    private Handler handler;
    
    private Runnable timeoutTask;//定位超时，采用起点进行路径规划
    /**
     * Set once a location fix has supplied the start point, so the timeout task skips its own
     * search; volatile makes the write visible to whichever thread reads it.
     */
    private volatile boolean locationResolved;
    
    /**
     * Puts the points into the intent under the same keys that readExtras reads. A null start or
     * end, or an empty waypoint array, is left out, so readExtras then sees null for it.
     */
    public static void start(Activity activity, boolean fromByGps, GuiData start, 
    		GuiData end, GuiData ... throughPoints) {
        Intent localIntent = new Intent(activity, AMapGuideActivity.class);
        if(start != null) {
        	localIntent.putExtra("start", start);
        }
        if(end != null) {
        	localIntent.putExtra("end", end);
        }
        if(throughPoints != null && throughPoints.length > 0) {
        	localIntent.putExtra("throughPoints", throughPoints);
        }
        localIntent.putExtra("fromByGPS", fromByGps);
        activity.startActivity(localIntent);
        // Called right after startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
    
    /**
     * 从启动Intent中读取起点、终点、途经点及是否使用gps定位
     */
    private void readExtras() {
    	Intent intent = getIntent();
    	startData = intent.getParcelableExtra("start");
    	endData = intent.getParcelableExtra("end");
    	// The array comes back as Parcelable[], so each element is type-checked before it is kept;
    	// throughPoints stays null when the extra is absent.
    	Parcelable[] pars = intent.getParcelableArrayExtra("throughPoints");
    	if(pars != null) {
    		throughPoints = new ArrayList<GuiData>();
    		for(Parcelable p : pars) {
    			if(p instanceof GuiData) {
    				throughPoints.add((GuiData)p);
    			}
    		}
    	}
    	// The field's own default, false, is the fallback when the extra is missing.
    	locateByGps = intent.getBooleanExtra("fromByGPS", locateByGps);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_guide);
        mapView = (MapView) findViewOf(R.id.map);
        // MapView needs its onCreate forwarded before getMap and the other lifecycle calls below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        readExtras();
        ((HeaderOnbackBar) findViewById(R.id.header_bar)).setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, -1);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-64);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        //路径规划
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        if(locateByGps) {
	        locationClient = LocationClientFactory.create(new AMapLocationClient(this));
	        locationClient.setLocationListener(this);
	        locationClient.startLocation();
	        // The fallback is scheduled only when both endpoints were passed in; without a start
	        // point the route can come only from a location fix.
	        if(startData != null && endData != null) {
	        	handler = new Handler();
	        	timeoutTask = new Runnable() {
					
					@Override
					public void run() {
						if(!locationResolved) {
							searchRoute(startData.toLatLonPoint(), 
									endData.toLatLonPoint());
						}
					}
				};
	        	// After 2500 ms without a fix, the route is searched from the supplied start. If a
	        	// fix arrives later, onLocationChanged searches again and the new result replaces
	        	// the drawn route.
	        	handler.postDelayed(timeoutTask, 2500l);
	        }
        } else {
            // Without GPS both endpoints must have been passed in; otherwise nothing is searched
            // and the map shows no route.
            if(startData != null && endData != null) {
            	searchRoute(startData.toLatLonPoint(), 
            			endData.toLatLonPoint());
            }
        }
        
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                // Returning true consumes the click, so only this show/hide toggle runs.
                return true;
            }
        });
    }
    
    /**
     * Starts an asynchronous driving route search whose result goes to onDriveRouteSearched. An
     * endpoint is null when toLatLonPoint found non-positive coordinates, and then only an error
     * is logged.
     */
    private void searchRoute(LatLonPoint start, LatLonPoint end) {
        if (start != null && end != null) {
            // Waypoints are converted only on the first call. A later call, such as a timeout
            // search followed by one after a location fix, reuses the same list.
            if(throughLatLngs == null
            		&& throughPoints != null 
            		&& throughPoints.size() > 0) {
            	throughLatLngs = new ArrayList<LatLonPoint>();
            	for(GuiData gd : throughPoints) {
            		// Points with a zero or negative coordinate are skipped. For example, with
            		// points at (0, 0) and (30.5, 114.3), only the second is kept, and its iconRes
            		// becomes throughIconRes.
            		if(gd.latitude > 0d && gd.longitude > 0d) {
            			if(throughIconRes == 0) {
            				throughIconRes = gd.iconRes;
            			}
            			throughLatLngs.add(new LatLonPoint(gd.latitude, gd.longitude));
            		}
            	}
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
            //mode 驾车选择策略
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 
            				2, throughLatLngs, null, "");
            routeSearch.calculateDriveRouteAsyn(query);
            LogUtil.error("search", startData.iconRes + "," + endData.iconRes + "," + throughIconRes);
        } else {
        	LogUtil.error("search", "没有开始位置和结束位置");
        }
    }
    
	@Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {}

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The code treats 1000 as the success code; any other code, or a null result, is reported
        // with a toast and logged.
        if (result != null && errorCode == 1000) {
            final List<DrivePath> drivePaths = result.getPaths();
            if (drivePaths != null && !drivePaths.isEmpty()) {
                // The previous route is cleared first so a second search, such as one after a late
                // fix, does not leave two routes on the map.
                if(routeOverlay != null) {
                    routeOverlay.clear();
                }
                // Only the first returned path is drawn.
                DrivePath drivePath = drivePaths.get(0);
                // Overrides the overlay's icon and title hooks so markers use the GuiData icons
                // and names, falling back to the overlay's defaults.
                routeOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath, result.getStartPos(),
                        result.getTargetPos(), throughLatLngs) {
                	
                	@Override
                	protected BitmapDescriptor getStartIcon() {
                		// An iconRes of 0 or less means no custom icon.
                		if(startData != null && startData.iconRes > 0) {
                			BitmapDescriptor bd = 
                					BitmapDescriptorFactory.fromResource(startData.iconRes);
                			if(bd != null) {
                				return bd;
                			}
                		}
                		return super.getStartIcon();
                	}
                	
                	@Override
                	protected BitmapDescriptor getEndIcon() {
                		if(endData != null && endData.iconRes > 0) {
                			BitmapDescriptor bd = 
                					BitmapDescriptorFactory.fromResource(endData.iconRes);
                			if(bd != null) {
                				return bd;
                			}
                		}
                		return super.getEndIcon();
                	}
                	
                	@Override
                	protected BitmapDescriptor getThroughIcon() {
                		if(throughIconRes > 0) {
                			BitmapDescriptor bd = 
                					BitmapDescriptorFactory.fromResource(throughIconRes);
                			if(bd != null) {
                				return bd;
                			}
                		}
                		// Unlike start and end, the fallback here is this activity's own
                		// amap_through drawable rather than the overlay default.
                		return BitmapDescriptorFactory.fromResource(
                				R.drawable.amap_through);
                	}
                	@Override
                	protected String getTitle(boolean isStart) {
                		if(isStart) {
                			// A blank name, for example an empty address from a location fix,
                			// falls back to the overlay's default title.
                			if(AndroidUtils.isNotBlank(startData.name)) {
                				return startData.name;
                			}
                		} else {
                			if(AndroidUtils.isNotBlank(endData.name)) {
                				return endData.name;
                			}
                		}
                		return super.getTitle(isStart);
                	}
                	
                };
                // Through markers are shown only when waypoints were passed in.
                routeOverlay.setThroughVisible(
                		throughPoints != null && throughPoints.size() > 0);
                // setVisible2 receives whether the path has fewer than 500 steps.
                routeOverlay.setVisible2(drivePath.getSteps().size() < 500);
                routeOverlay.drawRoute();
                // The route is drawn first, then the camera is fitted to it.
                routeOverlay.zoomToBounds();
            } else {
                showToast("抱歉，没有查询到合适路线" , Toast.LENGTH_SHORT);
            }
        } else {
            showToast("查询路线失败:"+errorCode, Toast.LENGTH_SHORT);
            LogUtil.error("onDriveRouteSearched", errorCode + ":(" + startData.latitude + "," 
            		+ startData.longitude + ");(" + endData.latitude + ","+endData.longitude + ")");
        }
    }
    
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {}

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {}
    
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
            	// A fix is used only when an end point exists. It fills in, or creates, the start
            	// point with the current position and address, so in GPS mode the supplied start
            	// coordinates matter only to the timeout.
            	if(endData != null) {
            		if(startData == null) {
            			startData = new GuiData();
            		}
            		startData.latitude = aMapLocation.getLatitude();
            		startData.longitude = aMapLocation.getLongitude();
            		startData.name = aMapLocation.getAddress();
            		// Set before searching so a timeout that runs afterwards skips its own search.
            		locationResolved = true;
            		searchRoute(startData.toLatLonPoint(),
                    		endData.toLatLonPoint());
                	// Locating stops after the first usable fix, so the route is searched from
                	// that fix only once.
                	if(locationClient != null) {
                		locationClient.unRegisterLocationListener(this);
                		locationClient.stopLocation();
                	}
            	}
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                LogUtil.error("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }



    @Override
    protected void onDestroy() {
        // The pending timeout is removed so it cannot start a search after the activity is
        // destroyed.
        if(handler != null) {
        	handler.removeCallbacks(timeoutTask);
        }
    	if(locationClient != null) {
    		locationClient.onDestroy();
    	}
    	super.onDestroy();
    	mapView.onDestroy();
    }

   
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

  
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    
    /**
     * Parcelable description of one route point: its coordinates, display name and a drawable
     * resource id for its marker.
     */
    public static class GuiData implements Parcelable {
    	public double latitude;
    	public double longitude;
    	public String name;
    	public int iconRes;
    	
    	/**
    	 * Only a positive latitude and longitude count as set. The default 0, or any negative
    	 * value, yields null, which searchRoute treats as a missing endpoint.
    	 */
    	private LatLonPoint toLatLonPoint() {
    		if(latitude > 0d && longitude > 0d) {
    			return new LatLonPoint(latitude, longitude);
    		}
    		return null;
    	}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order here must match the read order in createFromParcel.
			out.writeDouble(latitude);
			out.writeDouble(longitude);
			out.writeString(name);
			out.writeInt(iconRes);
		}
		
		public static final Parcelable.Creator<GuiData> CREATOR = new Creator<AMapGuideActivity.GuiData>() {
			
			@Override
			public GuiData[] newArray(int size) {
				return new GuiData[size];
			}
			
			@Override
			public GuiData createFromParcel(Parcel source) {
				GuiData data = new GuiData();
				data.latitude = source.readDouble();
				data.longitude = source.readDouble();
				data.name = source.readString();
				data.iconRes = source.readInt();
				return data;
			}
		};
    }
   
}
