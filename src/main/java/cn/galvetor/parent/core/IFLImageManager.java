package cn.galvetor.parent.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;

/**
 * 
 * @ClassName: IFLImageManager
 * @Description: 图片加载管理接口类
 */
public interface IFLImageManager {

	/**
	 * 
	 * @Title: startup
	 * @Description: 启动图片加载
	 * @return void
	 */
	void startup();

	/**
	 * 从内存缓存中提取Bitmap
	 * 
	 * @param url
	 * @return 之前显示过得Bitmap或null
	 */
	Bitmap getBitmapFromMemoryCache(String url);

	File getFileFromDiskCache(String url);

	void put(String key, Bitmap bitmap);

	// ////////////////////////////Display/////////////////////////////

	void displayImage(String uri, ImageView imageview);

	void displayImage(String uri, ImageView imageView,
					  DisplayImageOptions options);

	void displayImage(String imageUri, ImageView imageView,
					  ImageLoadingListener listener);

	void displayImage(String uri, ImageView imageView,
					  DisplayImageOptions options, ImageLoadingListener listener);

	// ////////////////////////////Load/////////////////////////////

	/**
	 * 只load图片，不显示
	 *
	 * @param uri
	 * @param listener
	 */
	void loadImage(String uri, ImageLoadingListener listener);

	void clearMemoryCache();

	void clearDiskCache();

	DisplayImageOptions getOptionsDefault();

	DisplayImageOptions getOptionsTransparent();

	DisplayImageOptions getOptionsIcon();

	DisplayImageOptions getOptionsIconParent();

	DisplayImageOptions getOptionsDisk();


	/**
	 * Exposes the underlying ImageLoader for calls this interface does not wrap.
	 */
	ImageLoader getImageLoader();

	void displayImage(String imageUri, ImageView imageView,
			DisplayImageOptions options,
			ImageLoadingListener imageLoadingListener,
			ImageLoadingProgressListener imageLoadingProgressListener);

	/**
	 * Universal Image Loader's PauseOnScrollListener pauses loading while a list scrolls; callers
	 * attach it to their list views.
	 */
	PauseOnScrollListener getScrollListener();
	
}
