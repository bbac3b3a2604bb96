package cn.fendelia.mobile.test.business.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.XRMobileApplication;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.api.BaseManager;
import cn.fendelia.mobile.test.business.api.Flag;
import cn.fendelia.mobile.test.business.impl.http.AdvancedResponseHandler;
import cn.fendelia.mobile.test.business.impl.xml.BaseXmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class BaseManagerImpl implements BaseManager {

	private final String tag = BaseManagerImpl.class.getName();

	/**
	 * In milliseconds and used for both the connect and read timeouts in callHttpXMLWebService:
	 * 12000 means each wait lasts at most 12 seconds.
	 */
	private final int conn_timeout = 12000;
	// 下载时的单元块大小,这里采用 16K
	protected final int buffer_size = 1024 * 16;


	/**
	 * Passes an empty URL argument and the form parameters to XRNetwork, then gives the resulting
	 * JSON object to the handler. Only a method of exactly "get" selects the three-argument call;
	 * any other value uses the two-argument call.
	 */
	public void callJSONWebService(List<BasicNameValuePair> formParams,
			BaseXmlHandler xHandler, String method) throws Exception {
		JSONObject dataParser;
		if (method.equals("get")) {
			dataParser = XRNetwork.getResponseFromURL("", formParams, "get");
		} else {
			dataParser = XRNetwork.getResponseFromURL("", formParams);
		}
		xHandler.setJSONParser(dataParser);
	}

	/**
	 * 调用XMLWebService的SDK，URL参数前缀协议代表连接类型，http为普通联网方式 assets为本地Assets读取方式
	 */
	public void callXMLWebService(String URL, BaseXmlHandler xHandler) throws Exception {
		if (URL.startsWith("assets://")) {
			callAssetXMLWebService(URL, xHandler);
		} else {
			callHttpXMLWebService(URL, xHandler);
		}
	}

	// 调用本地XMLWebservice功能
	public void callAssetXMLWebService(String url, BaseXmlHandler xHandler) throws Exception {
		String assetsPath = Util.parstAssetsPath(url);

		XmlPullParser parser = Xml.newPullParser();
		// The stream stays open after return because the pull parser reads from it only as the
		// handler advances it.
		InputStream inputStream = XRMobileApplication.applicationContext.getAssets().open(assetsPath);
		parser.setInput(inputStream, "UTF-8");
		xHandler.setXmlParser(parser);
	}

	// 调用联网XMLWebservice功能
	public void callHttpXMLWebService(String URL, BaseXmlHandler xHandler) throws Exception {
		// 请求超时
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, conn_timeout);
		// 读取超时
		HttpConnectionParams.setSoTimeout(my_httpParams, conn_timeout);

		HttpClient httpclient = new DefaultHttpClient(my_httpParams);
		// The POST carries no entity, so the server sees only what the URL itself encodes.
		HttpPost httpRequest = new HttpPost(URL);

		ResponseHandler<String> httpHandler = new AdvancedResponseHandler();
		String httpResult;
		try {
			// The response handler returns the whole body as a String, so the parser below works
			// after the connection is shut down.
			httpResult = httpclient.execute(httpRequest, httpHandler);
		} catch (Exception ex) {
			// 可能发生网络、连接异常
			Log.e(this.tag, "callHttpXMLWebService | execute fail");
			Log.e(this.tag, Log.getStackTraceString(ex));
			// Shut down here too, because the shutdown after the catch block is skipped once the
			// exception is rethrown.
			httpclient.getConnectionManager().shutdown();
			throw ex;
		}

		// When HttpClient instance is no longer needed,
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		httpclient.getConnectionManager().shutdown();

		XmlPullParser parser = Xml.newPullParser();
		// No encoding is given because the input is already decoded text.
		parser.setInput(new StringReader(httpResult));
		xHandler.setXmlParser(parser);
	}

	/* 判断缓存文件是否存在 */
	protected Boolean isCachedFileExists(String fileName, String cachePath) {
		Boolean exists = false;
		// Reports false whenever external storage is not mounted, without looking at the path.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Plain concatenation, so cachePath must end with a separator: cache/ plus a.jpg gives
			// cache/a.jpg.
			File path = new File(cachePath + fileName);
			exists = path.exists();
		}

		return exists;
	}

	/* 下载文件到缓存 */
	protected void downloadFileToCache(String filename, String fileUrl, String cachePath) throws Exception {
		int filesize = getLocalFileSize(filename, cachePath);
		// A missing or zero-length file counts as absent and is fetched again, with no progress
		// callback, no resume size and no cancel flag. A file of any positive size is left
		// untouched.
		if (filesize == 0 && !downloadFile(filename, cachePath, fileUrl, null, 0, null)) {
			throw new IOException("download failed: " + fileUrl);
		}
	}

	/* 从缓存中读取图片 */
	protected Drawable getCachedImage(String imageFileName, String cachePath, int inSampleSize)
			throws Exception {
		Drawable d;
		Bitmap preview_bitmap;

		int filesize = getLocalFileSize(imageFileName, cachePath);
		if (filesize > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// For example, 4 decodes at a quarter of the width and height, which is one sixteenth
			// of the pixels. BitmapFactory treats values below 1 as 1 and rounds other values down
			// to a power of two.
			options.inSampleSize = inSampleSize;
			FileInputStream in = new FileInputStream(cachePath + imageFileName);
			try {
				preview_bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				// Closed in finally so that a failed decode still releases the file.
				in.close();
			}
			d = new BitmapDrawable(preview_bitmap);
		} else {
			// Reached both when the file is missing and when it is empty, since getLocalFileSize
			// returns 0 in either case.
			throw new Exception("read file failed");
		}

		return d;
	}

	/**
	 * 获取本地文件长度
	 **/
	protected int getLocalFileSize(String targetFileName, String targetPath) throws Exception {
		int fileSize = 0;

		File f = new File(targetPath + targetFileName);
		// Directories and missing paths both yield 0, and the long length is narrowed to int.
		if (f.exists() && f.isFile()) {
			fileSize = (int) f.length();
		}

		return fileSize;
	}

	/**
	 * 获取远程数据文件长度
	 */
	protected int getRemoteFileSize(String targetFileUrl) throws Exception {
		int remote_file_size = 0;

		try {
			URL url = new URL(targetFileUrl);
			HttpURLConnection connect = (HttpURLConnection) url.openConnection();

			// getContentLength gives -1 when the server sends no length; any exception, including
			// a malformed URL, leaves the result at 0.
			remote_file_size = connect.getContentLength();
			connect.disconnect();
		} catch (Exception ex) {
			Log.e(this.tag, "getRemoteFileSize | fail");
			Log.e(this.tag, Log.getStackTraceString(ex));
		}

		return remote_file_size;
	}

	/**
	 * 下载远程文件 正常返回true，发生异常返回false。
	 */
	protected boolean downloadFile(String fileName, String localPath,
			String fileUrl, Handler callback, int remoteFileSize, Flag flag) {
		// Bytes go to name.tmp and take the final name only after the stream ends without
		// cancellation, so an interrupted download is never seen under its final name.
		String localFilePath = localPath + fileName;
		String tempFilePath = localPath + fileName + ".tmp";
		RandomAccessFile tempFileWrite = null;

		try {
			File tempFile_read = new File(tempFilePath);
			URL url = new URL(fileUrl);
			HttpURLConnection connect = (HttpURLConnection) url
					.openConnection();
			int totalLength = 0, offset = 0, currentLength = 0;

			connect.setRequestMethod("GET");

			// Resuming needs both an existing temp file and a positive remoteFileSize. For
			// example, 4096 bytes on disk and a size of 10000 send RANGE bytes=4096-9999, and
			// writing then seeks to 4096. With a size of 0, offset stays 0 and writing starts at
			// the beginning of the existing temp file.
			if (tempFile_read.exists()) {
				// 设置断点续传，添加RANGE信息
				if (remoteFileSize > 0) {
					totalLength = remoteFileSize;
					offset = (int) tempFile_read.length();
					// 添加需要续传的文件的大小
					connect.setRequestProperty(
							"RANGE",
							"bytes=" + offset
									+ "-" + (totalLength - 1));
				}
			} else {
				tempFile_read.createNewFile();
			}

			// Reading the content length opens the connection, so this step must come after the
			// RANGE header is set, because request headers cannot be changed once connected.
			if (totalLength == 0) {
				// 连接，从远程文件大小
				totalLength = connect.getContentLength();
			}

			// Mode rw keeps existing bytes, which is what lets a resumed download continue at
			// offset.
			tempFileWrite = new RandomAccessFile(tempFilePath, "rw");
			try {
				if (offset > 0) {
					tempFileWrite.seek(offset);
				}

				int readLength;
				byte[] buffer = new byte[this.buffer_size];

				// 连接远程文件，取得输入流
				connect.connect();
				InputStream ins = connect.getInputStream();

				try {
					// Stops at end of stream or once the flag is cancelled. The flag is checked
					// after each read, so the buffer read at the moment of cancelling is discarded
					// rather than written.
					while ((readLength = ins.read(buffer)) > 0 && (flag == null || !flag.isCanceled())) {
						tempFileWrite.write(buffer, 0, readLength);
						currentLength = currentLength + readLength;

						// 发回消息给调用者
						if (callback != null) {
							Message msg = callback.obtainMessage();
							Bundle data = new Bundle();
							data.putString("fileUrl", fileUrl);
							data.putInt("totalLength", totalLength);
							// Includes bytes from earlier sessions: resumed at offset 4096 with
							// 1000 new bytes, the message reports 5096 against totalLength.
							data.putInt("currentLength", offset
										+ currentLength);
							msg.setData(data);
							callback.sendMessage(msg);
						}
					}

					if (flag != null && flag.isCanceled()) {
						// 外部取消下载
						Log.w(this.tag, "download file | is canceled");
					}
				} finally {
					ins.close();
				}
			} finally {
				tempFileWrite.close();
			}

			// A cancelled download keeps its temp file for a later resume unless removeFile is
			// set, and the method still returns true; only an exception returns false.
			if (flag != null && flag.isCanceled()) {
				if (flag.isRemoveFile()) {
					// 删除临时文件
					new File(tempFilePath).delete();
				}
			} else {
				// 完成后从临时文件名改回原文件名
				new File(tempFilePath)
						.renameTo(new File(localFilePath));
			}

			return true;
		} catch (MalformedURLException ex) {
			Log.e(this.tag, "download file | fail");
			Log.e(this.tag, Log.getStackTraceString(ex));
		} catch (IOException ex) {
			Log.e(this.tag, "download file | fail");
			Log.e(this.tag, Log.getStackTraceString(ex));
		} catch (Throwable ex) {
			Log.e(this.tag, "download file | fail");
			Log.e(this.tag, Log.getStackTraceString(ex));
		}

		return false;
	}
}
