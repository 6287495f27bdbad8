/*
 * Edits profile details. The nickname and true-name rows open their own screens; the avatar row
 * runs a pick, crop and upload flow. The avatar source comes from the camera (result 101, written
 * to origUri) or the gallery (result 102). onActivityResult hands either source to
 * startActionCrop. That method builds the crop output file through getUploadTempFile, which sets
 * cropUri, protraitFile and avatarPath. When the crop result (100) arrives, uploadAvatar sends
 * protraitFile, so these fields must be set by the earlier steps in that order.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.PicturesDialog;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ImageUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 个人资料设置
 */
public class AC_MyProfile extends BaseActivity implements View.OnClickListener
{
	/**
	 * Side length in pixels of the square crop output.
	 */
	private static final int CROP = 200;

	private RelativeLayout mRelativeLayoutHeaderImg;

	private RelativeLayout mRelativeLayoutNickName;

	private RelativeLayout mRelativeLayoutTrueName;
	/**
	 * Camera output location, set before the camera starts and read back when result 101 arrives.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * File the crop writes to and uploadAvatar sends. It is only set once getUploadTempFile has
	 * run.
	 */
	private File protraitFile;
	private String avatarPath;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_profile);

		ActionBarUtil.init(mContext, R.mipmap.arrow_back, "我的资料", false);
		initView();
	}

	private void initView()
	{
		mRelativeLayoutHeaderImg = (RelativeLayout) findViewById(R.id.RelativeLayoutHeaderImg);
		mRelativeLayoutNickName = (RelativeLayout) findViewById(R.id.RelativeLayoutNickName);
		mRelativeLayoutTrueName = (RelativeLayout) findViewById(R.id.RelativeLayoutTrueName);
		mRelativeLayoutHeaderImg.setOnClickListener(this);
		mRelativeLayoutNickName.setOnClickListener(this);
		mRelativeLayoutTrueName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.RelativeLayoutHeaderImg:
				handleSelectPicture();
				break;
			case R.id.RelativeLayoutNickName:
				UIHelper.showEditNickName(mContext);
				break;
			case R.id.RelativeLayoutTrueName:
				UIHelper.showEditTrueName(mContext);
				break;
		}

	}

	private void handleSelectPicture(){
		// The right button takes a photo and the left button picks from the gallery.
		PicturesDialog mPicturesDialog=new PicturesDialog(mContext, new DialogClickListener()
		{
			@Override
			public void onRightClick(Dialog dialog)
			{
				dialog.dismiss();
				startTakePhoto();
			}

			@Override
			public void onLeftClick(Dialog dialog)
			{
				startImagePick();
				dialog.dismiss();
			}
		});
		mPicturesDialog.setTitle("选择图片");
		mPicturesDialog.show();
	}

	/**
	 * 选择图片裁剪
	 */
	private void startImagePick()
	{
		// Below API 19 a generic GET_CONTENT chooser is used. From 19 on, ACTION_PICK targets the
		// external image store. Both report back under request code 102.
		if (Build.VERSION.SDK_INT < 19)
		{
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mContext.startActivityForResult(Intent.createChooser(intent, "选择图片"), 102);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			mContext.startActivityForResult(Intent.createChooser(intent, "选择图片"), 102);
		}
	}

	/**
	 * 拍照剪切
	 */
	private void startTakePhoto()
	{
		String savePath = "";
		// Without mounted external storage savePath stays empty, and the check below shows a
		// message and stops before any camera intent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oschina/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath))
		{
			ToastUtils.showMessage(mContext, "无法保存照片，请检查SD卡是否挂载");
			return;
		}

		String fileName;

		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// The 14-digit timestamp pattern gives a name such as osc_ followed by yyyyMMddHHmmss and
		// .jpg, so photos taken in different seconds do not collide.
		fileName = "osc_" + format.format(date) + ".jpg";

		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);

		// Kept in a field because the camera result intent is not read for the image; case 101
		// crops from this URI.
		origUri = uri;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		mContext.startActivityForResult(intent, 101);
	}

	/**
	 * Builds a new file path for the crop output and records it in avatarPath, protraitFile and
	 * cropUri. It returns null and shows a message when storage is not mounted or the source URI
	 * is null.
	 */
	private Uri getUploadTempFile(Uri uri)
	{
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED))
		{
			// 判断存储卡是否可以用，可用进行存储
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			String timestamp = format.format(date);
			if (uri == null)
			{
				ToastUtils.showMessage(mContext, "无法保存上传的头像.");
				return null;
			}

			// Tries the non-standard URI form first, then falls back to resolving the path through
			// the content resolver.
			String originalPath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (StringUtils.isEmpty(originalPath))
			{
				originalPath = ImageUtils.getAbsoluteImagePath(mContext, uri);
			}
			String suffix = FileUtils.getFileFormat(originalPath);

			if (StringUtils.isEmpty(suffix))
			{
				// If the source has no recognisable extension, the output defaults to jpg. A .png
				// source gives city_ plus the timestamp plus .png.
				suffix = "jpg";
			}
			final String cropFileName = "/city_" + timestamp + "." + suffix;
			String protraitPath = FileUtils.getSaveFolder("ciyt").toString() + cropFileName;
			avatarPath = protraitPath;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			return cropUri;
		}
		else
		{
			ToastUtils.showMessage(mContext, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	private void startActionCrop(Uri data)
	{
		// Asks a crop activity to cut a 1:1 region scaled to CROP × CROP pixels. It writes into
		// the file that getUploadTempFile just prepared, and reports back under code 100.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		cropUri = getUploadTempFile(data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		intent.putExtra("aspectX", 1);// 裁剪框宽高比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		mContext.startActivityForResult(intent, 100);
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar()
	{

		// Sorted keys (accessToken, accountId, trueName) go to the signing helper. The cropped
		// file is then added as the headImg part of the multipart body.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		User user = UserManager.getUserInfo();
		paramsMap.put("accountId", user.getAccount().getId());
		paramsMap.put("accessToken", user.getToken());
		paramsMap.put("trueName", user.getAccount().getTrueName());
		RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
		requestParams.addBodyParameter("headImg", protraitFile);
		String url = "http://api.example:6161/Arrive/accountController/userUploadHeadImg";
		HttpUtil.post(url, requestParams, new RequestCallBack<String>()
		{
			private ProgressDialog dialog;

			@Override
			public void onStart()
			{
				super.onStart();
				// The dialog is opened here and closed in onFinish, so it spans the whole request.
				dialog = UIHelper.showHandleDialog(mContext);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Result<User> result = Result.parsResult(responseInfo.result, User.class);
				if (result.state == 0)
				{
					User user = result.t;
					if (user.getAccount().getPayPassword() != null && !user.getAccount().getPayPassword().isEmpty())
					{
						user.getAccount().setPayPassword("******");
					}
					// Only the head-image value is copied into the cached user info; the rest of
					// the returned user is not stored here.
					UserManager.getUserInfo().setHeadImg(user.getHeadImg());
					ToastUtils.showMessage(mContext, "修改成功");
				}
				else
				{
					ToastUtils.showMessage(mContext, result.description);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				ToastUtils.showMessage(mContext, msg);
			}

			@Override
			public void onFinish()
			{
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent)
	{
		// A cancelled camera, picker or crop ends the flow here, with no upload.
		if (resultCode != RESULT_OK)
		{ // 此处的 RESULT_OK 是系统自定义得一个常量

			return;
		}
		switch (requestCode)
		{
			case 101: // 相机获取照片
				startActionCrop(origUri);
				break;
			case 102: // 选图获取照片
				startActionCrop(imageReturnIntent.getData());
				break;
			case 100: // 裁剪完成后
				uploadAvatar();
				break;
		}
	}
}
