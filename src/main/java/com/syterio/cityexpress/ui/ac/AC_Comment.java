/*
 * Lets the user rate a driver from one to five stars, write a review, and post both to the
 * backend. The order and driver arrive as serializable intent extras, and the driver's head image
 * and name fill the header. Star taps call xingxing, which stores the score in gradeNum and
 * redraws the stars. The OK button calls pingjia, which combines gradeNum, the typed text and the
 * order's ids into a request, and a successful reply closes the screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_publish_comment)
public class AC_Comment extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ImageViewEvaluationStars1)
    private ImageView ImageViewEvaluationStars1;
    @ViewInject(R.id.ImageViewEvaluationStars2)
    private ImageView ImageViewEvaluationStars2;
    @ViewInject(R.id.ImageViewEvaluationStars3)
    private ImageView ImageViewEvaluationStars3;
    @ViewInject(R.id.ImageViewEvaluationStars4)
    private ImageView ImageViewEvaluationStars4;
    @ViewInject(R.id.ImageViewEvaluationStars5)
    private ImageView ImageViewEvaluationStars5;

    @ViewInject(R.id.ImageViewHead)
    private RoundImageView mImageViewHead;
    @ViewInject(R.id.TextViewName)
    private TextView mTextViewName;
    @ViewInject(R.id.ButtonOk)
    private Button mButtonOk;
    @ViewInject(R.id.EditTextEvaluationContent)
    private EditText mEditTextEvaluationContent;
    @ViewInject(R.id.TextViewPinfen)
    private TextView TextViewPinfen;
    @ViewInject(R.id.TextViewNum)
    private TextView TextViewNum;

    /**
     * Current score, 1 to 5 when set by a star tap; init sets it to 5 first.
     */
    private int gradeNum;
    private static final int XINGXING = 5;
    private Order order;
    private Driver driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // pingjia reads the order's id and booker, so the caller has to supply the "order"
            // extra.
            order = (Order) mBundle.getSerializable("order");
            driver = (Driver) mBundle.getSerializable("driver");
        }
        // A blank Driver keeps the header lines in init from running on null when no driver extra
        // was passed.
        if (driver == null) {
            driver = new Driver();
        }
        init();
    }

    private void init() {
        ImageViewEvaluationStars1.setOnClickListener(this);
        ImageViewEvaluationStars2.setOnClickListener(this);
        ImageViewEvaluationStars3.setOnClickListener(this);
        ImageViewEvaluationStars4.setOnClickListener(this);
        ImageViewEvaluationStars5.setOnClickListener(this);

        mButtonOk.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(driver.getHeadImg(), mImageViewHead);
        mTextViewName.setText(driver.getDriverName());

        xingxing(5);
    }

    @SuppressWarnings("ResourceType")
    private void xingxing(int num) {
        gradeNum = num;
        ImageViewEvaluationStars5.setImageResource(R.mipmap.icon_evaluation_stars_bg);
        ImageViewEvaluationStars4.setImageResource(R.mipmap.icon_evaluation_stars_bg);
        ImageViewEvaluationStars3.setImageResource(R.mipmap.icon_evaluation_stars_bg);
        ImageViewEvaluationStars2.setImageResource(R.mipmap.icon_evaluation_stars_bg);
        ImageViewEvaluationStars1.setImageResource(R.mipmap.icon_evaluation_stars_bg);
        switch (num) {
            case 5:
                ImageViewEvaluationStars5.setImageResource(R.mipmap.icon_evaluation_stars);
            case 4:
                ImageViewEvaluationStars4.setImageResource(R.mipmap.icon_evaluation_stars);
            case 3:
                ImageViewEvaluationStars3.setImageResource(R.mipmap.icon_evaluation_stars);
            case 2:
                ImageViewEvaluationStars2.setImageResource(R.mipmap.icon_evaluation_stars);
            case 1:
                ImageViewEvaluationStars1.setImageResource(R.mipmap.icon_evaluation_stars);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageViewEvaluationStars1:
                xingxing(1);
                break;
            case R.id.ImageViewEvaluationStars2:
                xingxing(2);
                break;
            case R.id.ImageViewEvaluationStars3:
                xingxing(3);
                break;
            case R.id.ImageViewEvaluationStars4:
                xingxing(4);
                break;
            case R.id.ImageViewEvaluationStars5:
                xingxing(5);
                break;
            case R.id.ButtonOk:
                pingjia();
                break;
        }
    }

    private void pingjia() {
        String describe = mEditTextEvaluationContent.getText().toString();
        String grade = String.valueOf(gradeNum);
        // The accountId sent is the booker's id from the order, not read from UserManager.
        String accountId = order.getBooker().getId();
        String orderId = order.getId();

        // Empty review text stops here, before any request is built.
        if (StringUtils.isEmpty(describe)) {
            ToastUtils.showMessage(mContext, "评价的内容不能为空");
            return;
        }

        // TreeMap hands the keys to getRequestParamsSign in alphabetical order.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("describe", describe);
        paramsMap.put("grade", grade);
        paramsMap.put("accountId", accountId);
        paramsMap.put("orderId", orderId);
        paramsMap.put("count", "0");
        paramsMap.put("accessToken", UserManager.getUserInfo().getToken());

        RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
        // A temporary file is created and attached as the "tmp" body part. If creation throws, the
        // error is printed and the request goes out without it.
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("tmpfile", ".s");
            requestParams.addBodyParameter("tmp", tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Final copy so the anonymous callback can delete the file in onFinish.
        final File uploadTmpFile = tmpFile;

        HttpUtil.post("http://api.backend.example:6161/Arrive/evaluateController/addEvaluate", requestParams, new RequestCallBack<String>() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = UIHelper.showHandleDialog(mContext);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                int status;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The reply's state goes to Constant.checkStatus. If it is rejected, the text
                    // Constant.get maps for that state is shown and the screen stays open.
                    status = jsonObject.getInt("state");
                    if (!Constant.checkStatus(mContext, status)) {
                        ToastUtils.showMessage(mContext, Constant.get(status));
                        return;
                    } else {
                        ToastUtils.showMessage(mContext, "评价成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(mContext, "评价失败");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(mContext, "评价失败，请检查网络");
            }

            @Override
            public void onFinish() {
                // Hides the dialog opened in onStart and deletes the temp file if one was created.
                dialog.dismiss();
                if (uploadTmpFile != null) {
                    uploadTmpFile.delete();
                }
            }
        });
    }
}
