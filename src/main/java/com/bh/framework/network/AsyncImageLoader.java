/*
 * Returns a cached bitmap at once, or else returns null and downloads, decodes and caches the
 * image on a new thread, then calls back on the main thread.
 */
package com.bh.framework.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bh.framework.utils.PackageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，内存缓存（软引用）
 */
public class AsyncImageLoader {

	/**
	 * The cache is static, so all callers share one cache keyed by url; the garbage collector may
	 * clear a soft reference when memory runs low, after which the next call downloads the image
	 * again.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存中有则直接返回，否则返回null，后台下载完成后在主线程回调
	 */
	public static Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = PackageUtils.read(NetRequest.open(imageUrl).getInputStream());
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes that do not decode to a bitmap end the thread with no callback and
					// nothing cached, and so does any exception.
					if (bitmap == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(bitmap, imageUrl);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
