/*
 * Shows a share-and-invite screen. On creation it starts ShareSDK, wires click handlers on five
 * text views, and asks the server for the signed-in user's invitation code, which is then shown in
 * the code view. Each share button first checks whether the target client app is installed, builds
 * platform-specific ShareParams and hands them to ShareSDK with one shared listener that only
 * reports the outcome as a toast. The isClick flag lets only one of the QQ, WeChat or Moments
 * shares start until onRestart sets it back. The copy button puts the displayed code, trimmed, on
 * the clipboard.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社会分享界面
 */
@ContentView(R.layout.ac_invite)
public class AC_Invite extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// ShareSDK is initialized before any share method can call getPlatform. pListener is
		// created here, before any click can reach a share method that passes it to a platform.
		ShareSDK.initSDK(mContext);
		pListener = new MyPlatformActionListener();
		initView();
		// Runs after initView because the success callback writes into mTextViewCode.
		getInviteCode();
	}
	private MyPlatformActionListener pListener;
	/**
	 * Receives ShareSDK results for every platform. It ignores the action code and the result map
	 * and only shows one toast per outcome.
	 */
	protected class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int arg1) {
			ToastUtils.showMessage(mContext, "分享关闭");
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			ToastUtils.showMessage(mContext, "分享完成");
		}

		@Override
		public void onError(Platform platform, int arg1, Throwable thr) {
			ToastUtils.showMessage(mContext, "分享失败");
		}

	}
	private TextView mTextViewQQ;
	private TextView mTextViewWeChats;
	private TextView mTextViewSina;
	private TextView mTextViewWeChatsComments;
	private TextView mTextViewCode;
	private TextView mTextViewCopy;

	private void initView() {
		mTextViewQQ = (TextView) findViewById(R.id.TextViewQQ);
		mTextViewWeChats = (TextView) findViewById(R.id.TextViewWeChat);
		mTextViewSina = (TextView) findViewById(R.id.TextViewSina);
		mTextViewWeChatsComments = (TextView) findViewById(R.id.TextViewWeChatComment);
		mTextViewCode = (TextView) findViewById(R.id.TextViewCode);
		mTextViewCopy = (TextView) findViewById(R.id.TextViewCopy);
		mTextViewQQ.setOnClickListener(this);
		mTextViewWeChats.setOnClickListener(this);
		mTextViewSina.setOnClickListener(this);
		mTextViewWeChatsComments.setOnClickListener(this);
		mTextViewCopy.setOnClickListener(this);
	}
	/**
	 * These static strings feed the QQ, WeChat and Moments shares. The Sina share uses only
	 * shareImageUrl and sets its own title and text.
	 */
	private static String shareTitle = "一呼百送APP";
	private static String shareContent = "”一呼百送“是一款基于LBS定位及云语音技术解决同城物流配送及生活服务的手机移动客户端（APP）。用户通过“一呼百送”发起各种服务类需求，在短时间内即可收到附近“自由快递人”的响应，从而解决同城快递物流配送及生活的一些急、难问题。平台借助“时间租售”概念，让更多的社会闲置资源和劳动力得以被有效利用，让快节奏的生活更便捷、高效";
	private static String shareImageUrl = "http://express.example/data/upload/App/006.jpg";
	//新浪微博分享
	private void shareToSina() {
		Platform weibofd = ShareSDK.getPlatform(SinaWeibo.NAME);
		// isClientValid checks for the app on the device. When the app is absent, a toast is shown
		// and nothing is shared.
		if (weibofd.isClientValid()) {
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setTitle("分享标题");
			sp.setTitleUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
			sp.setText("分享文本");
			sp.setImageUrl(shareImageUrl);
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			// The shared listener is attached before share so the result reaches the toasts.
			weibo.setPlatformActionListener(pListener);
			weibo.share(sp);
		} else {
			ToastUtils.showMessage(mContext, "亲，您还没有安装新浪微博,请安装后再操作");
		}
	}

	//QQ分享
	private void shareToQQ() {
		Platform qqfd = ShareSDK.getPlatform(QQ.NAME);
		if (qqfd.isClientValid()) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.setTitle(shareTitle);
			sp.setText(shareContent);
			// QQ receives the image address both as its title link and as its image.
			sp.setTitleUrl(shareImageUrl);
			sp.setImageUrl(shareImageUrl);
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(pListener);
			qq.share(sp);
		} else {
			ToastUtils.showMessage(mContext, "亲，您还没有安装QQ,请安装后再操作");
		}
	}
	//微信分享
	private void shareWeChat() {
		Platform WeChatfd = ShareSDK.getPlatform(Wechat.NAME);
		if (WeChatfd.isClientValid()) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			// SHARE_WEBPAGE sends a link card: setUrl supplies the page, the title and text form
			// its caption, and the image becomes its thumbnail.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setText(shareContent);
			sp.setTitle(shareTitle);
			sp.setImageUrl(shareImageUrl);
			sp.setUrl("http://express.example/data/upload/App/yhbsdownload.html");
			Platform WeChat = ShareSDK.getPlatform(this, Wechat.NAME);
			WeChat.setPlatformActionListener(pListener);
			WeChat.share(sp);
		} else {
			ToastUtils.showMessage(mContext, "亲，您还没有安装微信,请安装后再操作");
		}
	}
	//微信朋友圈分享
	private void shareWeChatMoments() {
		// The install check goes through the Wechat platform, while the share itself is sent
		// through WechatMoments.
		Platform WeChatComment = ShareSDK.getPlatform(Wechat.NAME);
		if (WeChatComment.isClientValid()) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setShareType(2);
			sp.setText(shareContent);
			sp.setTitle(shareTitle);
			sp.setImageUrl(shareImageUrl);
			Platform WeChatFriends = ShareSDK.getPlatform(this, WechatMoments.NAME);
			WeChatFriends.setPlatformActionListener(pListener);
			WeChatFriends.share(sp);
		} else {
			ToastUtils.showMessage(mContext, "亲，您还没有安装微信,请安装后再操作");
		}
	}

	/**
	 * Starts true. It is set false once a QQ, WeChat or Moments share is started, so a later tap
	 * on any of those three does nothing until onRestart. Sina and Copy do not read it.
	 */
	private boolean isClick = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextViewQQ:
			if (isClick) {
				shareToQQ();
				// The flag is cleared even when the client is missing and only the toast appeared.
				isClick = false;
			}
			break;
		case R.id.TextViewWeChat:
			if (isClick) {
				shareWeChat();
				isClick = false;
			}
			break;
		case R.id.TextViewSina:
			// Sina is not guarded by isClick, so every tap starts a share attempt.
			shareToSina();
			break;
		case R.id.TextViewWeChatComment:
			if (isClick) {
				shareWeChatMoments();
				isClick = false;
			}
			break;
		case R.id.TextViewCopy:
			// Copies whatever the code view currently shows, which is its initial text until
			// getInviteCode's request succeeds.
			String content = mTextViewCode.getText().toString();
			copy(content, mContext);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the stopped activity comes back, for example after the share app
		// returns, and it re-enables the guarded share buttons.
		isClick = true;
	}

	/**
	 * Sends no request when there is no logged-in user or no account. The TreeMap orders the keys,
	 * so accessToken precedes accountId when HttpUtil builds the GET parameters.
	 */
	private void getInviteCode() {
		Map<String, String> map = new TreeMap<String, String>();
		if (UserManager.getUserInfo() == null) {
			return;
		}
		if (UserManager.getUserInfo().getAccount() != null) {
			map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		} else {
			return;
		}
		map.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams requestParams = HttpUtil.getRequestParams(map);
		HttpUtil.get("http://www.express.example:6161/Arrive/invitationCodeController/getInvitationCode", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showMessage(mContext, "获取我的邀请码失败");
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// Json的解析类对象
						JSONObject jsonObejct;
						try {
							jsonObejct = new JSONObject(json);
							int state = jsonObejct.getInt("state");
							// checkStatus decides whether state means success. Only then is
							// response_data_key, read as a plain string, shown as the invitation
							// code.
							if (Constant.checkStatus(mContext, state)) {
								String response_data_key = jsonObejct.getString("response_data_key");
								mTextViewCode.setText(response_data_key);
								ToastUtils.showMessage(mContext, "获取我的邀请码成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showMessage(mContext, "获取我的邀请码失败");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showMessage(mContext, "获取我的邀请码失败");
						}
					}
				});
	}
	//复制到剪贴板
	public void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmd = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
		// Trims surrounding whitespace so the pasted code has no extra spaces.
		cmd.setText(content.trim());
		ToastUtils.showMessage(this, "复制成功");
	}
}
