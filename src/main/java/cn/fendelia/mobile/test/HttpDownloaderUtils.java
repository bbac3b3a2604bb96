/*
 * Fetches a URL with a plain GET over HttpURLConnection and returns the whole response body
 * decoded as UTF-8 and trimmed. Connecting and reading each time out after 12 seconds, and any
 * failure propagates as an exception.
 */
package cn.fendelia.mobile.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以GET方式读取网络文件内容
 */
public class HttpDownloaderUtils {
	public static String downloadStringFromInternetFile(String urlStr)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr)
				.openConnection();
		conn.setConnectTimeout(12000);
		conn.setReadTimeout(12000);
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8").trim();
		} finally {
			// Closing the stream and disconnecting run in finally, so they happen even when
			// reading throws.
			is.close();
			conn.disconnect();
		}
	}
}
