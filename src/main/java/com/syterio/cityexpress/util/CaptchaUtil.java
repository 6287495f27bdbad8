/*
 * Handles the two captcha requests of a form: loadCaptcha fetches an image captcha and shows it,
 * and sendCaptcha asks the server to send a code to a phone number along with the typed image
 * captcha and its key. Both use main-thread ModelCallbacks that reach their views only through
 * weak references, so a view that has been collected is skipped silently. The returned Call lets
 * the screen cancel a pending request.
 */
package com.syterio.cityexpress.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.bean.Base64ImgCaptcha;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.widget.TimeButton;

import java.lang.ref.WeakReference;
import java.util.Map;

public class CaptchaUtil {

    /**
     * 发送短信验证码
     *
     * @param phone         手机号
     * @param captchaType   验证码类型
     * @param captchaInput  图片验证码输入框
     * @param timeButtonInv 验证码下发后开始倒计时的按钮
     */
    public static okhttp3.Call sendCaptcha(String phone, int captchaType, EditText captchaInput, TimeButton timeButtonInv) {
        Map<String, String> params = new ArrayMap<>(6);

        params.put("phone", phone);
        params.put("captchaType", String.valueOf(captchaType));

        // An empty image-captcha field is left out of the parameters rather than sent blank.
        String imgCaptcha = captchaInput.getText().toString();
        if (!TextUtils.isEmpty(imgCaptcha))
            params.put("imgCaptcha", imgCaptcha);

        // The key is read from the input's own tag, so the caller must have stored it there as a
        // String; loadCaptcha puts the key on the ImageView's tag, not on the input.
        Object tag = captchaInput.getTag();
        if (tag instanceof String) {
            String captchaKey = tag.toString();
            params.put("imgCaptchaKey", captchaKey);
        }

        final WeakReference<EditText> inputRef = new WeakReference<>(captchaInput);
        final WeakReference<TimeButton> buttonRef = new WeakReference<>(timeButtonInv);

        return HttpRequest.getWithParams(ApiUrls.sendCaptchaUrl, params, new ModelCallback<BaseModel<?>>() {
            @Override
            protected void onSuccess(BaseModel<?> baseModel) {
                TimeButton timeButton = buttonRef.get();
                if (timeButton != null) {
                    Toast.makeText(timeButton.getContext().getApplicationContext(), "验证码已下发", Toast.LENGTH_SHORT).show();

                    //倒计时开始
                    timeButton.start();
                }
            }

            @Override
            protected void onError(@NonNull String message) {
                EditText editText = inputRef.get();
                if (editText != null) {
                    // Messages that mention the captcha (contain "验证码") are shown as an error on
                    // the input, which then takes focus; any other error becomes a toast.
                    if (message.contains("验证码")) {
                        //图片验证码错误时
                        editText.setError(message);
                        editText.requestFocus();
                    } else {
                        Toast.makeText(editText.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public static okhttp3.Call loadCaptcha(final ImageView imageView) {
        // The old key and image are removed while the request is in flight, and the view cannot be
        // clicked again until a callback re-enables it.
        imageView.setTag(null);
        imageView.setImageBitmap(null);
        imageView.setEnabled(false);

        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        return HttpRequest.getWithParams(ApiUrls.captchaImageUrl, null,
                new ModelCallback<BaseModel<Base64ImgCaptcha>>() {
                    @Override
                    protected void onSuccess(BaseModel<Base64ImgCaptcha> baseModel) {
                        ImageView view = viewRef.get();
                        if (view != null) {
                            // baseModel.object holds the Base64 image and its key; the key becomes
                            // the view's tag only when the image decodes.
                            Bitmap bitmap = decodeBase64Bitmap(baseModel.object.base64Captcha);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                                view.setTag(baseModel.object.captchaKey);
                            }
                            // The view is re-enabled even when decoding failed, leaving it blank
                            // and without a key but clickable again.
                            view.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onError(@NonNull String message) {
                        ImageView view = viewRef.get();
                        if (view != null) {
                            Toast.makeText(view.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            view.setTag(null);
                            view.setImageBitmap(null);
                            view.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Returns null instead of throwing when the text is not valid Base64 (the
     * IllegalArgumentException is caught) or when the bytes are not a decodable image.
     */
    private static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap bitmap = null;
        try {
            byte[] decodeBytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
