/*
 * Draws the ImageView's normal picture into an offscreen bitmap, then paints that bitmap through a
 * circle using it as a shader. The circle is centred in the padded area, and its diameter equals
 * that area's shorter side.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture (as its scale type places it) clipped to a circle.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap buffer;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0)
			return;
		// The buffer and its shader are made again only when the view's size changes; otherwise
		// every frame reuses them.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// the picture as ImageView draws it, then painted through a circle
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(new Canvas(buffer));
		int left = getPaddingLeft(), top = getPaddingTop();
		int cw = w - left - getPaddingRight(), ch = h - top - getPaddingBottom();
		// For a 100 x 80 view with 10 px padding on every side, the area is 80 x 60, the centre is
		// (50, 40) and the radius is 30.
		canvas.drawCircle(left + cw / 2f, top + ch / 2f, Math.min(cw, ch) / 2f, paint);
	}
}
