/*
 * Opens the navigation page for a driving route to a chosen end point and serves as its callback,
 * speaking navigation text and status messages through a speech synthesizer. Callers build an
 * instance with create and the chained setters, then call launchNavi. The synthesizer is created
 * lazily by speak and configured once per instance. It is released by onStopSpeaking, or after a
 * final message (init failure, arrival, route failure) finishes speaking, when releaseWhenSpoken
 * is set.
 */
package com.syterio.cityexpress.lbs;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class NaviSpeechGuide implements INaviInfoCallback {

	/**
	 * Holds the application context rather than the caller's, so no activity is kept.
	 */
	private Context context;
	private SpeechSynthesizer synthesizer;
	
	private LatLng endPoint, startPoint;
	private String endName, startName;
	/**
	 * Reset whenever a new synthesizer is created, so configureVoice applies its parameters to
	 * each new instance.
	 */
	private boolean voiceConfigured;
	// Set after a last message: the synthesizer is released once that message has been spoken.
	private boolean releaseWhenSpoken;
	private final SynthesizerListener speechListener = new SynthesizerListener() {
		@Override
		public void onCompleted(SpeechError error) {
			if(releaseWhenSpoken) {
				releaseSynthesizer();
			}
		}

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	public static NaviSpeechGuide create(Context context) {
		return new NaviSpeechGuide(context);
	}
	
	private NaviSpeechGuide(Context context) {
		this.context = context.getApplicationContext();
	}
	
	public NaviSpeechGuide setEndName(String endName) {
		this.endName = endName;
		return this;
	}
	
	public NaviSpeechGuide setEndPoint(double latitude, double longitude) {
		endPoint = new LatLng(latitude, longitude);
		return this;
	}
	
	/**
	 * Without an end point only a toast is shown. A null start Poi is passed when startPoint is
	 * unset, and null names become empty strings.
	 */
	public void launchNavi() {
		if(endPoint == null) {//终点未知
			Toast.makeText(context, "终点未知", Toast.LENGTH_SHORT).show();
		} else {
			Poi startPoi = startPoint == null 
					? null : new Poi(startName == null ? "" : startName, startPoint, "");
			Poi endPoi = new Poi(endName == null ? "" : endName, endPoint, "");
			AmapNaviParams naviParams = new AmapNaviParams(startPoi, 
					null, endPoi, AmapNaviType.DRIVER);
			// Passing this makes the instance the navigation page's callback.
			AmapNaviPage.getInstance().showRouteActivity(context, naviParams, this);
		}
	}
	
	/**
	 * synchronized serializes calls on this instance. Each call clears releaseWhenSpoken, so any
	 * later message cancels a pending release; callers that want a release set the flag after
	 * calling.
	 */
	private synchronized void speak(final String text, boolean interrupt) {
		releaseWhenSpoken = false;
		if(synthesizer == null) {//创建语音合成器
			voiceConfigured = false;
			// Creation is asynchronous, so the text is spoken from onInit once initialisation
			// succeeds. On a nonzero code the field is cleared, and the next speak call creates a
			// synthesizer again.
			synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
				
				@Override
				public void onInit(int code) {
					if(code == 0) {
						if(synthesizer == null) {
							Toast.makeText(context, "语音合成初未始化:"+code, Toast.LENGTH_SHORT).show();
						} else {
							configureVoice();
							synthesizer.startSpeaking(text, speechListener);
						}
					} else {
						synthesizer = null;
						Toast.makeText(context, "语音合成初始化失败:"+code, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			configureVoice();
			// While speech is playing, a non-interrupting message is dropped and an interrupting
			// one stops the current speech and replaces it.
			if(synthesizer.isSpeaking()) {//正在播报
				if(interrupt) {
					synthesizer.stopSpeaking();
					synthesizer.startSpeaking(text, speechListener);
				}
			} else {
				synthesizer.startSpeaking(text, speechListener);
			}
		}
	}
	
	private void configureVoice() {
		// Parameters are applied only once per synthesizer.
		if(!voiceConfigured) {
			synthesizer.setParameter("voice_name", "xiaoyan");
			//设置语音合成语速
			synthesizer.setParameter("speed", "50");
			//设置语音合成音量
			synthesizer.setParameter("volume", "80");
			synthesizer.setParameter("engine_type", 
					"cloud");
			voiceConfigured = true;
		}
	}
	
	@Override
	public void onInitNaviFailure() {
		speak("导航组件初始化失败", true);
		// Released once spoken. The next speak call creates a new synthesizer.
		releaseWhenSpoken = true;
	}

	@Override
	public void onGetNavigationText(String text) {
		speak(text, true);
	}
	
	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}
	
	@Override
	public void onArriveDestination(boolean arrive) {
		if(arrive) {
			speak("到达目的地", true);
			releaseWhenSpoken = true;
		}
	}

	@Override
	public void onStartNavi(int type) {
		speak("启动导航", true);
	}

	@Override
	public void onCalculateRouteSuccess(int[] routeIds) {
		// Not interrupting, so this message is dropped if other speech is already playing.
		speak("规划路线成功", false);
	}
	
	@Override
	public void onCalculateRouteFailure(int errCode) {
		speak("规划路线失败", true);
		releaseWhenSpoken = true;
	}


	@Override
	public void onStopSpeaking() {
		// Releases at once, cutting off any message in progress.
		releaseSynthesizer();
	}
	
	private void releaseSynthesizer() {
		// Does nothing when no synthesizer exists. Otherwise it stops any current speech, destroys
		// the synthesizer and clears the field so the next speak creates a new one.
		if(this.synthesizer != null) {
			if(synthesizer.isSpeaking()) {
				synthesizer.stopSpeaking();
			}
			synthesizer.destroy();
			synthesizer = null;
		}
	}

}
