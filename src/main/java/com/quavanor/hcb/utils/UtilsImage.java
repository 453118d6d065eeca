/*
 * Builds QR-code bitmaps with ZXing, optionally stamped with a centred logo, turns drawables into
 * bitmaps, and writes bitmaps out as JPEG files or as PNG bytes. The methods are independent
 * static helpers that share no state. compressImage relies on FileManager for its fallback folder
 * and for creating folders.
 */
package com.quavanor.hcb.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：二维码生成、Drawable 转 Bitmap、保存图片
 */
public class UtilsImage {

	/**
	 * 生成二维码
	 *
	 * @param content 二维码内容
	 * @param logo    drawn in the middle at a fifth of the side; may be null
	 * @return a black-on-white ARGB bitmap of width x height, or null when the content is empty or
	 * cannot be encoded
	 */
	public static Bitmap createImage(String content, int width, int height, Bitmap logo) {
		// Bad input is rejected before encoding, so the caller gets null instead of a ZXing
		// exception.
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H still reads with the logo covering the centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin hint of 1 keeps the white border around the code narrow.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		// The matrix is larger than asked when the code does not fit in width x height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// There is one ARGB value per matrix cell, stored row by row at index y * w + x, so a 300
		// x 300 matrix fills 90 000 entries.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null) {
			// The logo square is a fifth of the shorter side and centred. For a 500 x 500 code,
			// size is 100 and dst is (200, 200, 300, 300). The logo is scaled into that square
			// with bitmap filtering.
			int size = Math.min(w, h) / 5;
			Rect dst = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
			new Canvas(bitmap).drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return bitmap;
	}

	/**
	 * Draws the drawable at its intrinsic size (1 px for sizeless ones) into a new bitmap. Null
	 * gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
		// so clamping gives a 1 x 1 bitmap instead.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, because a drawable's default bounds are empty and it
		// would paint nothing.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 保存图片：writes the bitmap as name.jpg (JPEG, an earlier file is replaced) to the public
	 * Pictures folder, or to the app's files folder when that cannot be written. Blocking: call it
	 * off the main thread.
	 *
	 * @return the file's absolute path, or null when the bitmap is null or both writes fail
	 */
	public static String compressImage(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return null;
		}
		// The folders are tried in order: the shared Pictures folder first, then the parent of
		// FileManager.appImageCache. A folder that is null, or that FileManager.fileMkdirs reports
		// as not created, is skipped.
		File[] dirs = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				FileManager.appImageCache.getParentFile()};
		for (File dir : dirs) {
			if (dir == null || !FileManager.fileMkdirs(dir)) {
				continue;
			}
			File file = new File(dir, name + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// A false from compress, or an IOException, falls through to the next folder. The
				// finally block closes the stream on every path, including the early return.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					return file.getAbsolutePath();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * PNG bytes of the bitmap; with recycle true the bitmap is recycled afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling happens only after compress has written the pixels into the stream, so the
		// returned bytes are complete. The bitmap must not be drawn after a call with recycle
		// true.
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
