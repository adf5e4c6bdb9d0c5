/*
 * Stand-in for KJFrameForAndroid's KJBitmap, which no registry here serves: display(view, url)
 * fetches the image and shows it, handing the work to universal-image-loader.
 */
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class KJBitmap {

	public void display(final View view, String url) {
		// Unlike KJBitmap, this needs ImageLoader.init to have been called first, or
		// universal-image-loader throws.
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, (ImageView) view);
			return;
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
		});
	}
}
