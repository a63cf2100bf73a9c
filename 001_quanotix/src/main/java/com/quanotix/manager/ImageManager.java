/*
 * Supplies cached DisplayImageOptions for the Universal Image Loader singleton, one preset per
 * kind of picture, each built on first request and reused afterwards. All presets fall back to the
 * same default drawable for empty or failed URIs and cache in memory and on disc. Of these methods
 * only getImageOptions also configures and initialises the shared loader, which the library needs
 * before any image is displayed.
 */
package com.quanotix.manager;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quanotix.BaseApplication;
import com.quanotix.yumanjinrong.R;

/**
 * 图片相关工具管理类，获取用户头像、新闻轮播头像，轮播图等各种不同的样式
 */
public class ImageManager{

	/**
	 * Each field is null until its getter first builds it; after that the same object is returned
	 * on every call.
	 */
	private static DisplayImageOptions imgOptions;
	private static DisplayImageOptions newsHeadOptions;
	private static DisplayImageOptions viewsHeadOptions;
	private static DisplayImageOptions userImageOptions;
	
	//单例返回ImageLoader实例
	public static ImageLoader getInstance(){
		// Returns the library-wide singleton, so every caller shares one loader and its caches.
		return ImageLoader.getInstance();
	}
	
	/**
	 * 获取新闻轮播头像
	 */
	public static DisplayImageOptions getNewsHeadOptions(){
		if (newsHeadOptions == null) {
			newsHeadOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.gallery_default) // resource 或者drawable
					.showImageOnFail(R.drawable.gallery_default) // resource 或者drawable
					.showImageOnLoading(R.drawable.gallery_default) // resource 或者drawable
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			
		}
		return newsHeadOptions;
	}

	public static DisplayImageOptions getViewsHeadOptions(){
		if (viewsHeadOptions == null) {
			// Unlike the other presets this one scales to the view size exactly, uses 2-byte
			// RGB_565 pixels, honours EXIF orientation and fades images in over 100 ms.
			viewsHeadOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.gallery_default)
					.showImageForEmptyUri(R.drawable.gallery_default)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.gallery_default)
					// 设置图片加载/解码过程中错误时候显示的图片
					.resetViewBeforeLoading(false).cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					// 设置图片可以放大（要填满ImageView必须配置memoryCacheExtraOptions大于Imageview）
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
					.build(); // 创建配置过得DisplayImageOption对象

		}
		return viewsHeadOptions;
	}

	public static DisplayImageOptions getUserImageOptions(){
		
		// Same as the news preset but with no placeholder while loading.
		if (userImageOptions == null) {
			userImageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.gallery_default) // resource 或者drawable
					.showImageOnFail(R.drawable.gallery_default) // resource 或者drawable
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			
		}
		return userImageOptions;
	}

	/**
	 * 最原始单一模式，默认图片资源，产生图片配置
	 */
	public static DisplayImageOptions getImageOptions() {
		
		if (imgOptions == null) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.gallery_default) // resource 或者drawable
					.showImageOnFail(R.drawable.gallery_default) // resource 或者drawable
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();

			// The loader configuration reuses the default preset and caps the disc cache at 50 *
			// 1024 * 1024 = 52,428,800 bytes and 100 files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					BaseApplication.getInstance().getApplicationContext())
					.defaultDisplayImageOptions(defaultOptions)
					.discCacheSize(50 * 1024 * 1024)
					// 缓存50MB
					.discCacheFileCount(100)// 缓存一百张图片
					.writeDebugLogs().build();
			// Ignored by the loader when it has been initialised before.
			getInstance().init(config);
			// Assigned only after init returns, so once this succeeds later calls skip the
			// configuration step.
			imgOptions = defaultOptions;
		}
		return imgOptions;
	}
}
