/*
 * Shrinks, rotates and recompresses a picture file into a JPEG of bounded size.
 */
package cn.galvetor.parent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImageUtil {

	/**
	 * Scales the picture at src so that its longer side is at most maxSide, and writes it to dest
	 * as JPEG, lowering the quality until it is at most maxBytes. Returns false when src is no
	 * picture.
	 */
	public static boolean ZoomAndSave(String src, String dest, int maxSide, int maxBytes, int rotate) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return false;
		}
		// Never enlarges: a 4000x3000 picture with maxSide 1000 gets scale 0.25 and becomes
		// 1000x750, while a smaller one keeps scale 1.
		float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotate);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		int quality = 90;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		do {
			bytes.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
			quality -= 10;
		} while (bytes.size() > maxBytes && quality > 10);
		// A failure writing dest also returns false.
		try (FileOutputStream out = new FileOutputStream(dest)) {
			bytes.writeTo(out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
