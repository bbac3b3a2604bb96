/*
 * Contract for a file cache keyed by file name: check presence, download from a URL, decode a
 * cached image.
 */
package cn.fendelia.mobile.test.business.api;

import android.graphics.drawable.Drawable;

public interface BaseManager {
	public Boolean isCachedFileExists(String fileName);

	public void downloadFileToCache(String filename, String fileUrl) throws Exception;
	
	public Drawable getCachedImage(String imageFileName,  int inSampleSize) throws Exception;
}
