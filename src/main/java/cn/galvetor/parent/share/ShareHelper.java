/*
 * Built with everything to share, shareBabyNews sends one ACTION_SEND intent through a chooser
 * titled with the app name. The text is the content and the url on separate lines, and a picture,
 * when there is one, is attached as a file uri. picture() prefers an existing file; otherwise it
 * writes the bitmap or the decoded drawable as a PNG into the cache directory.
 */
package cn.galvetor.parent.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.galvetor.parent.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hands a growth record's text, link and picture to the system's share chooser. The picture is
 * the cached file, else the bitmap, else the drawable.
 */
public class ShareHelper {

	private final Activity activity;
	private final SHARE_TYPE type;
	private final String content, url;
	private final File imgFile;
	private final Bitmap bitmap;
	private final int drawableRes;

	public ShareHelper(Activity activity, SHARE_TYPE type, String content, String url, File imgFile,
			Bitmap bitmap, int drawableRes) {
		this.activity = activity;
		this.type = type;
		this.content = content;
		this.url = url;
		this.imgFile = imgFile;
		this.bitmap = bitmap;
		this.drawableRes = drawableRes;
	}

	public void shareBabyNews() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		// Example: content "hi" with url u gives "hi\nu"; a null content gives u alone.
		intent.putExtra(Intent.EXTRA_TEXT, (content == null ? "" : content + "\n") + url);
		File picture = picture();
		if (picture != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
	}

	private File picture() {
		if (imgFile != null && imgFile.exists()) {
			return imgFile;
		}
		// A drawableRes of 0 means no drawable, since 0 is never a valid resource id.
		Bitmap image = bitmap != null ? bitmap
				: drawableRes != 0 ? BitmapFactory.decodeResource(activity.getResources(), drawableRes) : null;
		if (image == null) {
			return null;
		}
		// Falls back to the internal cache when external storage is unavailable. The file name,
		// such as share_type_babynews.png, is fixed per type, so each share overwrites the
		// previous picture of that type.
		File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
				: activity.getCacheDir(), "share_" + type.name().toLowerCase() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write leaves the share as text only.
			return null;
		}
	}
}
