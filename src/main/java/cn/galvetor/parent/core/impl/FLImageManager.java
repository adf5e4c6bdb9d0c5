package cn.galvetor.parent.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.IFLImageManager;

import java.io.File;

/**
 * IFLImageManager over universal-image-loader.
 */
public class FLImageManager implements IFLImageManager {

	private final Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsDefault, optionsTransparent, optionsIcon, optionsIconParent, optionsDisk;

	public FLImageManager(Context context) {
		this.context = context;
	}

	@Override
	public void startup() {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
		}
		optionsDefault = options().showImageOnLoading(R.drawable.share_img)
				.showImageOnFail(R.drawable.share_img).build();
		optionsTransparent = options().build();
		optionsIcon = options().showImageOnLoading(R.drawable.avatar_default_big)
				.showImageForEmptyUri(R.drawable.avatar_default_big)
				.showImageOnFail(R.drawable.avatar_default_big).build();
		optionsIconParent = options().showImageOnLoading(R.drawable.avatar_default_parent)
				.showImageForEmptyUri(R.drawable.avatar_default_parent)
				.showImageOnFail(R.drawable.avatar_default_parent).build();
		optionsDisk = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
	}

	private static DisplayImageOptions.Builder options() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	@Override
	public Bitmap getBitmapFromMemoryCache(String url) {
		return imageLoader.getMemoryCache().get(url);
	}

	/** Where the image of the url is cached; the file exists once the image was loaded. */
	@Override
	public File getFileFromDiskCache(String url) {
		return imageLoader.getDiskCache().get(url);
	}

	@Override
	public void put(String key, Bitmap bitmap) {
		imageLoader.getMemoryCache().put(key, bitmap);
	}

	@Override
	public void displayImage(String uri, ImageView imageview) {
		imageLoader.displayImage(uri, imageview, optionsDefault);
	}

	@Override
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}

	@Override
	public void displayImage(String imageUri, ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(imageUri, imageView, optionsDefault, listener);
	}

	@Override
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, options, listener);
	}

	@Override
	public void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener imageLoadingListener,
			ImageLoadingProgressListener imageLoadingProgressListener) {
		imageLoader.displayImage(imageUri, imageView, options, imageLoadingListener,
				imageLoadingProgressListener);
	}

	@Override
	public void loadImage(String uri, ImageLoadingListener listener) {
		imageLoader.loadImage(uri, optionsDisk, listener);
	}

	@Override
	public void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}

	@Override
	public void clearDiskCache() {
		imageLoader.clearDiskCache();
	}

	@Override
	public DisplayImageOptions getOptionsDefault() {
		return optionsDefault;
	}

	@Override
	public DisplayImageOptions getOptionsTransparent() {
		return optionsTransparent;
	}

	@Override
	public DisplayImageOptions getOptionsIcon() {
		return optionsIcon;
	}

	@Override
	public DisplayImageOptions getOptionsIconParent() {
		return optionsIconParent;
	}

	@Override
	public DisplayImageOptions getOptionsDisk() {
		return optionsDisk;
	}

	@Override
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public PauseOnScrollListener getScrollListener() {
		return new PauseOnScrollListener(imageLoader, true, true);
	}
}
