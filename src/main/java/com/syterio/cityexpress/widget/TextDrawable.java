package com.syterio.cityexpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 显示一行文字的 Drawable，大小随文字而定
 */
public class TextDrawable extends Drawable {
	private Context context;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public TextDrawable(Context context) {
		this.context = context;
		setTextSize(14);
	}

	public TextDrawable setText(String text) {
		this.text = text;
		invalidateSelf();
		return this;
	}

	public TextDrawable setTextColor(int color) {
		paint.setColor(color);
		invalidateSelf();
		return this;
	}

	/**
	 * @param size 单位 sp
	 */
	public TextDrawable setTextSize(float size) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				context.getResources().getDisplayMetrics()));
		invalidateSelf();
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, bounds.left, bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) Math.ceil(paint.measureText(text));
	}

	@Override
	public int getIntrinsicHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
