/*
 * Loads, scales and stores bitmaps. The two static getScaledBitmap methods share one static
 * in-memory cache keyed by size and image id, so a repeated request returns the same Bitmap
 * without decoding again. decodeSampledBitmapFromUri decodes a file in two passes, using
 * calculateInSampleSize to shrink large images while they load. downloadAndSaveImage fetches an
 * image over HTTP and passes the stream to saveImage, which re-encodes it as JPEG on disk.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class ImageUtil {

	/**
	 * Entries are never removed, so every distinct size and id pair stays in memory; Hashtable
	 * synchronizes each call.
	 */
	private static Hashtable<String, Bitmap> htImages = new Hashtable<String, Bitmap>();

	public static Bitmap getScaledBitmap(Resources r, int resourse, int width,
			int height) {
		Bitmap bitmapScaled = null;
		// The key joins size and resource; for example, 120x80 of resource 42 gives 120x80_42, so
		// the same resource at two sizes is cached twice.
		String key = "" + width + "x" + height + "_" + resourse;

		if (htImages.containsKey(key)) {
			bitmapScaled = htImages.get(key);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(r, resourse);
			bitmapScaled = Bitmap.createScaledBitmap(bitmap, width, height,
					true);
			htImages.put(key, bitmapScaled);
		}

		return bitmapScaled;
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, String id, int width, int height) {
		Bitmap bitmapScaled = null;
		String key = "" + width + "x" + height + "_" + id;

		// On a cache hit the passed bitmap is ignored, so id must be unique per image or a
		// different image's scaled copy comes back.
		if (htImages.containsKey(key)) {
			bitmapScaled = htImages.get(key);
		} else {
			bitmapScaled = Bitmap.createScaledBitmap(bitmap, width, height,
					true);
			htImages.put(key, bitmapScaled);
		}

		return bitmapScaled;
	}

	public Bitmap decodeSampledBitmapFromUri(String image,
			int requiredWidth, int requiredHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, requiredWidth,
				requiredHeight);

		// The second pass decodes the pixels, using the sample size chosen from the bounds read
		// above.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(image, options);
	}

	public int calculateInSampleSize(BitmapFactory.Options currentOptions,
			int requiredWidth, int requiredHeight) {
		// Raw height and width of image
		final int height = currentOptions.outHeight;
		final int width = currentOptions.outWidth;
		int inSampleSize = 1;

		// Scales by the shorter side: a 4000x3000 image asked for at 400x300 takes the
		// width-greater branch and gives round(3000/300) = 10, while an image already within both
		// limits keeps 1.
		if (height > requiredHeight || width > requiredWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height
						/ (float) requiredHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) requiredWidth);
			}
		}
		return inSampleSize;
	}
	
	public static void downloadAndSaveImage(String downloadlink, String filepath, String filename) {
		File file = new File(filepath+"/"+filename);
		try {
			// If the file already exists, the download is skipped entirely.
			if(!file.exists()){
			
			URL url = new URL(downloadlink);
			URLConnection ucon = url.openConnection();
			InputStream inputStream = null;
			HttpURLConnection httpConn = (HttpURLConnection) ucon;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			// Only a 200 response is saved; any other leaves no file, so a later call tries again.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
				saveImage(inputStream, filepath, filename);
				inputStream.close();
			}
			httpConn.disconnect();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveImage(InputStream is, String filepath, String filename) {
		FileOutputStream fos = null;
		try {
			File storagePath = new File(filepath);

			//Make sure the storage path exists by creating all the directories. 
	        if (!storagePath.exists()) {
	            storagePath.mkdirs();
	        }

			// Replace any existing file with the same name
			File imageFile = new File(storagePath.getAbsolutePath(), filename);

			if(imageFile.exists()){
				imageFile.delete();
			}

			// Create file output streams
			fos = new FileOutputStream(imageFile);

			Bitmap finalBitmap = BitmapFactory.decodeStream(is);
			// Always re-encodes as JPEG at quality 70, whatever extension the filename has.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

			// Close output stream
			fos.flush();
			fos.close();

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			// An undecodable body or a failed write leaves no partial file behind.
			new File(filepath, filename).delete();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
	}

}
