package com.dorronex.story.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book covers the shelf draws, in real pixels. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	private static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void aBookIsTheCoverOnItsBackgroundWithTheBadgeTopRightWhenThereIsOne() {
		Bitmap background = solid(100, 130, Color.WHITE);
		Bitmap book = BitmapUtil.createBook(background, solid(80, 110, Color.RED), solid(24, 24, Color.GREEN));
		assertEquals(100, book.getWidth());
		assertEquals(130, book.getHeight());
		assertEquals(Color.RED, book.getPixel(50, 65));
		assertEquals(Color.WHITE, book.getPixel(3, 65));
		assertEquals(Color.GREEN, book.getPixel(97, 2));

		Bitmap plain = BitmapUtil.createBook(background, solid(80, 110, Color.RED), null);
		assertEquals(Color.WHITE, plain.getPixel(97, 2));
	}

	@Test
	public void aDownloadingBookShowsTheFrameOverTheCover() {
		Bitmap frame = Bitmap.createBitmap(80, 110, Bitmap.Config.ARGB_8888);
		new Canvas(frame).drawRect(0, 100, 26, 110, new Paint());
		Bitmap book = BitmapUtil.createDownloadBook(solid(80, 110, Color.RED), frame);
		assertEquals(Color.RED, book.getPixel(40, 50));
		assertEquals(Color.BLACK, book.getPixel(10, 105));
		assertEquals(Color.RED, book.getPixel(60, 105));
	}

	@Test
	public void theReflectionMirrorsTheBottomAndFadesAway() {
		Bitmap image = solid(100, 100, Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(image).drawRect(0, 90, 100, 100, blue);
		Bitmap reflected = BitmapUtil.createReflectedImage(image);
		assertEquals(125, reflected.getHeight());
		assertEquals(Color.RED, reflected.getPixel(50, 50));
		int mirrored = reflected.getPixel(50, 100);
		assertEquals(Color.BLUE, mirrored | 0xff000000);
		assertTrue(Color.alpha(mirrored) < 255 && Color.alpha(reflected.getPixel(50, 124)) < Color.alpha(mirrored));
		assertEquals(Color.RED, reflected.getPixel(50, 112) | 0xff000000);
	}
}
