/*
 * Turns an image file into a 72-by-72 PNG thumbnail returned as bytes, or null if any step throws.
 */
package com.calbetro.safebox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class ThumbnailLoader {

	public static byte[] loadThumbnail(File imageFile) {
		byte[] result = null;
		final int IMAGE_MAX_SIZE = 72 * 2;
		FileInputStream imageStream = null;
		ByteArrayOutputStream outputStream = null;
		Bitmap sourceBitmap = null;
		Bitmap thumbnailBitmap = null;
		Bitmap croppedBitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, to pick a power-of-two sample size.
			o.inJustDecodeBounds = true;
			imageStream = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(imageStream, null, o);
			imageStream.close();
			int scale = 1;
			// scale is 2 raised to log2(largest side / 144), rounded. For example, 1000x600 gives
			// log2(6.94) ≈ 2.79, rounded to 3, so scale 8 decodes 125x75.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			imageStream = new FileInputStream(imageFile);
			sourceBitmap = BitmapFactory.decodeStream(imageStream, null, o2);
			imageStream.close();
			Float thWidth = 72.0f;
			Float thHeight = 72.0f;
			Float imWidth = new Float(sourceBitmap.getWidth());
			Float imHeight = new Float(sourceBitmap.getHeight());
			// the shorter side becomes 72, the longer one is cropped around the center
			if (imWidth > imHeight) {
				thWidth = (imWidth / imHeight) * 72.0f;
			} else {
				thHeight = (imHeight / imWidth) * 72.0f;
			}
			thumbnailBitmap = Bitmap.createScaledBitmap(sourceBitmap, thWidth
					.intValue(), thHeight.intValue(), false);
			// Continuing the example, 125x75 scales to 120x72, and the crop starts at x =
			// (120-72)/2 = 24. Square images take the second branch with offset 0.
			if (imWidth > imHeight) {
				croppedBitmap = Bitmap.createBitmap(thumbnailBitmap,
						((thWidth.intValue() - 72) / 2), 0, 72, 72);
			} else {
				croppedBitmap = Bitmap.createBitmap(thumbnailBitmap, 0,
						((thHeight.intValue() - 72) / 2), 72, 72);				
			}
			outputStream = new ByteArrayOutputStream();
			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			result = outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (imageStream != null) {
					imageStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				// All three bitmaps are freed here, after result already holds the compressed
				// bytes.
				if (sourceBitmap != null) {
					sourceBitmap.recycle();
				}
				if (croppedBitmap != null) {
					croppedBitmap.recycle();
				}
				if (thumbnailBitmap != null) {
					thumbnailBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
