/*
 * An Html.ImageGetter that loads inline images from a disk cache under Constants.IMG_CACHE_PATH
 * and fills the cache on a miss. On a miss, getDrawable starts an xUtils download to the cache
 * path and returns null at once, so that render has no image. When the download succeeds, the
 * callback parses the same HTML again into whichever widget this instance was built for, using a
 * new getter. That second pass finds the file and draws it. Each constructor sets only one of the
 * three widget fields, and the callback checks them in the order TextView, RadioButton, CheckBox.
 */
package com.pribelio.ebag.teacher.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribelio.ebag.teacher.common.Constants;
import com.pribelio.ebag.teacher.log.LogApi;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AsynImageGetter implements Html.ImageGetter {
	private TextView tv;
	private RadioButton mRadioButton;
	private CheckBox checkBox;
	private String content;

	public AsynImageGetter(TextView tv, String content) {
		this.tv = tv;
		this.content = content;
	}
	public AsynImageGetter(RadioButton tv, String content) {
		this.mRadioButton = tv;
		this.content = content;
	}
	public AsynImageGetter(CheckBox tv, String content) {
		this.checkBox = tv;
		this.content = content;
	}

	/**
	 * The name an image source is cached under in IMG_CACHE_PATH: its file name after the hash of
	 * the whole source, so two sources ending in the same name keep their own files.
	 */
	public static String cacheName(String source) {
		return Integer.toHexString(source.hashCode()) + "_"
				+ source.substring(source.lastIndexOf("/") + 1, source.length());
	}

	@Override
	public Drawable getDrawable(String source) {
		LogApi.d("DEBUG", "图片url===" + source);
		Drawable drawable = null;
		String imageName = cacheName(source);
		final String bitmapCache = Constants.IMG_CACHE_PATH + imageName;
		Log.i("DEBUG", bitmapCache + "");
		Log.i("DEBUG", source + "");
		File file = new File(bitmapCache);
		// A cache hit is decoded synchronously on the calling thread. If the file cannot be
		// decoded, createFromPath gives null and the method returns null.
		if (file.exists()) {
			Log.i("DEBUG", bitmapCache + "  eixts");
			drawable = BitmapDrawable
					.createFromPath(bitmapCache);
			if (drawable != null) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				if (bd != null) {
					Bitmap bitmap = bd.getBitmap();
					if (bitmap != null) {
						// Sizing the bounds to the bitmap's pixel width and height makes the image
						// take its natural size in the laid-out text.
						drawable.setBounds(0, 0, bitmap.getWidth(),
								bitmap.getHeight());
					} else {
						drawable.setBounds(0, 0,
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
					}
				} else {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}
			}

		} else {
			Log.i("DEBUG", bitmapCache + " Do not eixts");

			final String bitmapCache2 = Constants.IMG_CACHE_PATH + imageName;
			RequestParams params = new RequestParams(source);
			params.setAutoResume(false);// 如果文件已存在, 是否在文件末尾追加内容.false表示覆盖原文件, 新建文件.
			params.setAutoRename(false);
			// This is the same path checked above, so the next call for this source takes the
			// cache-hit branch.
			params.setSaveFilePath(bitmapCache2);// 设置缓存的路径
			x.http().get(params, new Callback.CommonCallback<File>() {

				@Override
				public void onSuccess(File result) {
					LogApi.d("DEBUG", "下载成功,长度为==" + result.length());
					// The text is rebuilt only when there is HTML to re-parse and the downloaded
					// file has bytes.
					if (!TextUtils.isEmpty(content) && result.length() > 0) {
						if (tv != null) {
							// The new getter runs over the whole content again. Any image in it
							// that is still uncached starts its own download, and its success
							// triggers another re-render.
							tv.setText(
									Html.fromHtml(
											content,
											new AsynImageGetter(tv, content),
											null));
						} else if (mRadioButton != null) {
							mRadioButton.setText(
									Html.fromHtml(
											content,
											new AsynImageGetter(mRadioButton, content),
											null));
						} else if (checkBox != null) {
							checkBox.setText(
									Html.fromHtml(
											content,
											new AsynImageGetter(checkBox, content),
											null));
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// On a failed download nothing is re-rendered, so the image stays absent until
					// this HTML is rendered again.
					LogApi.e("onError",ex.toString());
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					LogApi.e("onCancelled",cex.toString());
				}

				@Override
				public void onFinished() {
				}
			});
		}
		// The return is null on a cache miss or when decoding fails. Html.fromHtml then shows its
		// own placeholder instead of the image.
		return drawable;

	};
}
