/*
 * Puts one image into the service's file cache unless it is already there, reads it back as a
 * Drawable and exposes the outcome through two volatile fields that ImageBatchUpdateTask polls
 * from its own thread. isSuccess stays null while running, becomes false on failure, and true once
 * image holds the result.
 */
package cn.fendelia.mobile.test.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.business.api.BaseManager;

public class ImageDownloadTask extends AsyncTask<Object, Object, Drawable> {
    private final String tag = ImageDownloadTask.class.getName();
    private String imageFileUrl;
    private BaseManager service;
    private volatile Drawable image;
    private volatile Boolean isSuccess = null;

    public Drawable getImage() {
        return this.image;
    }

    public Boolean getIsSuccess() {
        return this.isSuccess;
    }

    public ImageDownloadTask(String imageFileUrl, BaseManager service) {
        this.imageFileUrl = imageFileUrl;
        this.service = service;
    }

    @Override
    protected Drawable doInBackground(Object... arg0) {
        Drawable image = null;

        // The cache is keyed by the name parsed from the URL, so two URLs giving the same name
        // share one cached file.
        String imageFileName = Util.parseImageName(imageFileUrl);
        Boolean fileAlreadyExists = service.isCachedFileExists(imageFileName);
        // A failed download returns null at once without reading the cache.
        if (fileAlreadyExists == false) {
            try {
                service.downloadFileToCache(imageFileName, imageFileUrl);
            } catch (Exception ex) {
                Log.e(tag, "download image | fail in download | imageFileUrl = " + imageFileUrl);
                Log.e(tag, Log.getStackTraceString(ex));
                return image;
            }
        }

        // A read failure is only logged and leaves the result null, which onPostExecute turns into
        // isSuccess false.
        try {
            image = service.getCachedImage(imageFileName, 1);
        } catch (Exception e) {
            Log.e(tag, "download image | failed in read | imageFileUrl = " + imageFileUrl);
            Log.e(tag, Log.getStackTraceString(e));
        }

        return image;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        if (result == null) {
            this.isSuccess = false;
        } else {
            // the image is set first, so a poller that sees success also sees the image
            this.image = result;
            this.isSuccess = true;
        }
    }
}
