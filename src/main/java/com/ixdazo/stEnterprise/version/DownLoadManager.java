/*
 * Downloads a file over HTTP into a cpos folder on external storage and reports progress to a
 * ProgressDialog. Once the length is known, a main-thread Handler sets the dialog's maximum and
 * determinate mode. The running total of each chunk then goes to setProgress, and a last
 * main-thread post repeats the final total. It returns null without creating a file when the
 * status is not 200.
 */
package com.ixdazo.stEnterprise.version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * 下载新版本安装包
 */
public class DownLoadManager {

	/** 下载到 sd卡/cpos/ 下,返回文件;服务器不是200时返回null */
	public static File getFileFromServer(String path, final ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// Any status other than exactly 200, redirects included, returns before the folder or file
		// is touched.
		if (conn.getResponseCode() != 200) {
			return null;
		}
		final int length = conn.getContentLength();
		Handler handler = new Handler(Looper.getMainLooper());
		// getContentLength gives -1 when the server sends no length, and then the dialog's max and
		// mode stay unchanged.
		if (length > 0) {
			// 对话框的属性在主线程里改
			handler.post(new Runnable() {
				@Override
				public void run() {
					pd.setMax(length);
					pd.setIndeterminate(false);
				}
			});
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "cpos");
		dir.mkdirs();
		// The name is the text after the last '/', e.g. a path ending in /dl/new.apk gives
		// new.apk, and an existing file of that name is overwritten.
		File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int len, total = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
		}
		// 上面的setIndeterminate(false)之后再设一次最终进度
		final int done = total;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pd.setProgress(done);
			}
		});
		return file;
	}
}
