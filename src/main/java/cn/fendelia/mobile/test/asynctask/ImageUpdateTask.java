/*
 * Loads one image into one ImageView: it shows the loading resource, fetches the file into the
 * service's cache if it is missing, reads it back as a Drawable, and shows it or the fail
 * resource. onPreExecute and onPostExecute run on the UI thread and the cache work runs between
 * them on a background thread.
 */
package cn.fendelia.mobile.test.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.business.api.BaseManager;

public class ImageUpdateTask extends AsyncTask<Object, Object, Drawable> {
    private static String tag = ImageUpdateTask.class.getName();
    private ImageView imageView;
    private String imageFileUrl;
    private int loadingImageId;
    private int failImageId;
    private BaseManager service;

    public String getImageFileUrl() {
        return imageFileUrl;
    }

    public ImageUpdateTask(ImageView imageView, String imageFileUrl, int initialImageId, int failImageId,
            BaseManager service) {
        this.imageView = imageView;
        this.imageFileUrl = imageFileUrl;
        this.loadingImageId = initialImageId;
        this.failImageId = failImageId;
        this.service = service;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the placeholder is shown for the whole
        // download.
        imageView.setImageResource(loadingImageId);
    }

    @Override
    protected Drawable doInBackground(Object... params) {
        Drawable image = null;

        String imageFileName = Util.parseImageName(imageFileUrl);
        Boolean fileAlreadyExists = service.isCachedFileExists(imageFileName);
        // Only a missing cache file triggers a download; a download error returns null at once,
        // which shows the fail image.
        if (fileAlreadyExists == false) {
            try {
                service.downloadFileToCache(imageFileName, imageFileUrl);
            } catch (Exception ex) {
                Log.e(tag, "download image | fail in download | imageFileUrl = " + imageFileUrl);
                Log.e(tag, Log.getStackTraceString(ex));
                return image;
            }
        }

        try {
            // A cached file that cannot be read also yields null and the same fail image.
            image = service.getCachedImage(imageFileName, 1);
        } catch (Exception e) {
            Log.e(tag, "download image | failed in read | imageFileUrl = " + imageFileUrl);
            Log.e(tag, Log.getStackTraceString(e));
        }

        return image;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        // The view is set whatever it shows now, so if it has been given another URL in the
        // meantime it still receives this result.
        if (result != null) {
            imageView.setImageDrawable(result);
        } else {
            imageView.setImageResource(failImageId);
        }
    }
}
