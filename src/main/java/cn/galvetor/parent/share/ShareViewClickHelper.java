/*
 * Handles a share click on a news item view. It reads the TrackRecord stored as the view's tag and
 * picks a preview image: the first entry of the comma-separated img_res list as a thumb key, or
 * else the video thumbnail. It then passes the content, a share link and that image to
 * ShareHelper.shareBabyNews. A cached file is used straight away; otherwise the image is loaded
 * asynchronously behind the loading dialog, and the share happens in the completion callback. With
 * no image at all, the default share_img drawable is sent instead.
 */
package cn.galvetor.parent.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 分享点击的公共逻辑：取动态的首张图片（或视频缩略图）后调用ShareHelper分享
 */
public class ShareViewClickHelper {

	private static final String TAG ="<ShareViewClickHelper>";
	
	/**
	 * Opened when a download starts and closed on failure, completion or cancel, so it never stays
	 * up after the listener finishes.
	 */
	private LoadDialogManager mLoadDialogManager;
	private Activity activity;
	
	public ShareViewClickHelper(Activity activity,LoadDialogManager mLoadDialogManager){
		this.activity=activity;
		this.mLoadDialogManager=mLoadDialogManager;
	}
	
	/**
	 * A view whose tag is null or not a TrackRecord is ignored without any message. The share link
	 * is the url_share format filled with the site base, followed by the record id and an MD5
	 * token over a fixed prefix plus that id.
	 */
	public void shareBabyNewsClick(View v){
		Object tag=v.getTag();
		if(tag!=null&&tag instanceof TrackRecord){
			final TrackRecord bean=(TrackRecord)tag;
			String imgUrl=null;
			if(!StringUtils.isEmpty(bean.getImg_res())){
				String[] imgs=null;
				// For example, "a.jpg,b.jpg" splits into two entries, while a value with no comma
				// becomes a one-element array; either way only imgs[0] is used.
				if(bean.getImg_res().indexOf(",")!=-1){	
					//多张图片
					imgs=bean.getImg_res().split(",");
				}else{
					//一张图片
					imgs=new String[1];
					imgs[0]=bean.getImg_res();
				}
				if(imgs!=null&&imgs.length>0){
					// img_res takes priority over video_thumb even when both are set.
					imgUrl=StringUtils.makeToUpyunKey_thumb(imgs[0],"!thumb");
				}
			}else if(!StringUtils.isEmpty(bean.getVideo_thumb())){
				//有视频就取视频图片
				imgUrl=StringUtils.makeToUpyunKey_image(bean.getVideo_thumb());
			}
			// imgUrl stays null when both fields are empty, which sends the flow to the
			// default-icon branch.
			if(!StringUtils.isEmpty(imgUrl)){
				//看看有没有这张图
     			File imgFile = FLParametersProxyFactory.getProxy().getImageManager()
						.getFileFromDiskCache(imgUrl);
     			if(imgFile.exists()){
					//存在,
     				LogUtils.d(TAG,"本地缓存图片存在=====>"+imgFile.getAbsolutePath());
     				// Each branch supplies exactly one of file, bitmap or drawable id to
     				// ShareHelper, passing null or 0 for the other two.
     				new ShareHelper(activity, 
							SHARE_TYPE.TYPE_BABYNEWS, 
							bean.getContent(), 
							String.format(activity.getString(R.string.url_share), "http://v2.parent-app.example/") 
							    + "?id="
		    					+ bean.getId()
		    					+ "&url_token="
		    					+ MD5Utils.md5("SHARE_KEY_PLACEHOLDER"
		    							+ bean.getId()),//URL
					        imgFile, 
							null, 
							0).shareBabyNews();
				}else{
					//不存在,则重新去下载
					FLParametersProxyFactory.getProxy().getImageManager().loadImage(imgUrl, new ImageLoadingListener() {

		                @Override
		                public void onLoadingStarted(String imageUri, View view) {
		                	mLoadDialogManager.showLoadDialog();
		                }

		                @Override
		                public void onLoadingFailed(String imageUri, View view,
		                                            FailReason failReason) {
		                	// On failure no share happens; the user only sees the download-failed
		                	// toast.
		                	mLoadDialogManager.closeLoadDialog();
		                	ToastUtils.showShortToast(R.string.image_download_fail);
		                }

		                @Override
		                public void onLoadingComplete(String imageUri, View view,
		                                              Bitmap loadedImage) {
		                	mLoadDialogManager.closeLoadDialog();
		    				// bean is final so this callback can still read it after
		    				// shareBabyNewsClick has returned.
		    				new ShareHelper(activity, 
		    						SHARE_TYPE.TYPE_BABYNEWS, 
		    						bean.getContent(), 
		    						String.format(activity.getString(R.string.url_share), "http://v2.parent-app.example/") 
		    						    + "?id="
		        					+ bean.getId()
		        					+ "&url_token="
		        					+ MD5Utils.md5("SHARE_KEY_PLACEHOLDER"
		        							+ bean.getId()),//URL
		    						null, 
		    						loadedImage, 
		    						0).shareBabyNews();
		                }

		                @Override
		                public void onLoadingCancelled(String imageUri, View view) {
		                	// Cancelling only closes the dialog, with no share and no toast.
		                	mLoadDialogManager.closeLoadDialog();
		                }
		            }
					);
				}
			}else{
				//没有图片,直接分享默认图标
				new ShareHelper(activity, 
						SHARE_TYPE.TYPE_BABYNEWS, 
						bean.getContent(), 
						String.format(activity.getString(R.string.url_share), "http://v2.parent-app.example/") 
						    + "?id="
	    					+ bean.getId()
	    					+ "&url_token="
	    					+ MD5Utils.md5("SHARE_KEY_PLACEHOLDER"
	    							+ bean.getId()),//URL
						null, 
						null, 
						R.drawable.share_img).shareBabyNews();
			}
		}
	}
	
}
