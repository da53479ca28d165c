/*
 * Builds bookshelf cover images by drawing onto new ARGB_8888 bitmaps: a cover framed on a book
 * background with an optional corner icon, a cover with a download frame stretched over it, and an
 * image with a fading mirrored strip below. The bitmaps passed in are only read;
 * createReflectedImage recycles its own temporary strip.
 */
package com.dorronex.story.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * 书架上绘本封面的图片合成，每个方法都返回一张新的图片
 */
public class BitmapUtil {

	/**
	 * 把封面放到书的背景上，状态图标不为空时画在右上角
	 */
	public static Bitmap createBook(Bitmap bookBackground, Bitmap cover, Bitmap stateIcon) {
		int w = bookBackground.getWidth();
		int h = bookBackground.getHeight();
		Bitmap book = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(book);
		canvas.drawBitmap(bookBackground, 0, 0, null);
		// 封面留出书背景的边框
		Rect coverRect = new Rect(w / 10, h / 20, w - w / 20, h - h / 20);
		canvas.drawBitmap(cover, null, coverRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (stateIcon != null) {
			// The icon's right edge meets the book's right edge at the top, at its own size.
			canvas.drawBitmap(stateIcon, w - stateIcon.getWidth(), 0, null);
		}
		return book;
	}

	/**
	 * 在封面上盖一层下载中的边框
	 */
	public static Bitmap createDownloadBook(Bitmap cover, Bitmap downloaderFrame) {
		// copy gives a mutable bitmap, which a Canvas needs, and leaves the caller's cover
		// untouched.
		Bitmap book = cover.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(book);
		canvas.drawBitmap(downloaderFrame, null, new Rect(0, 0, book.getWidth(), book.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return book;
	}

	/**
	 * 在图片下方加上逐渐消失的倒影
	 */
	public static Bitmap createReflectedImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int reflectionHeight = h / 4;
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// Scaling y by -1 turns the bottom quarter upside down: for h = 400 the strip is rows 300
		// to 399, flipped.
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, h - reflectionHeight, w, reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(w, h + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, h, null);
		reflection.recycle();

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, h, 0, h + reflectionHeight, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection already drawn but multiplies its alpha by the gradient's, so
		// it fades from partly opaque at its top edge to fully transparent at the bottom.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, h + reflectionHeight, fade);
		return result;
	}
}
