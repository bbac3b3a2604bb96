/*
 * Keeps one long-running background task that loads images for many ImageViews, starting one
 * ImageDownloadTask per URL and polling those tasks until finished. Callers get the shared
 * instance from getInstance, register views with addImageView and stop polling with Finish.
 * addImageView, the polling loop and onProgressUpdate all hold the imageViews lock while touching
 * the maps. A URL is reported once: onProgressUpdate sets its images and drops it from imageViews,
 * while its finished download task stays in imageDownloadtasks.
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.fendelia.mobile.test.business.api.BaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageBatchUpdateTask extends AsyncTask<Object, String, String> {
    private static ImageBatchUpdateTask instance;
    private static String tag = ImageBatchUpdateTask.class.getName();
    private volatile boolean isFinished;

    /**
     * Milliseconds slept between polls, so a finished download is noticed within about half a
     * second.
     */
    private final int interval = 500;
    private int loadingImageId;
    private int failImageId;
    private boolean overideOld;
    private BaseManager service;

    private Map<String, ImageDownloadTask> imageDownloadtasks = new HashMap<String, ImageDownloadTask>();
    // every view waiting for an image URL; overideOld keeps only the newest
    private Map<String, List<ImageView>> imageViews = new HashMap<String, List<ImageView>>();

    public static ImageBatchUpdateTask getInstance(BaseManager service, int initialImageId, int failImageId,
            boolean overideOld) {
        // Only the first call, or the first after Finish, creates and starts the task; every call
        // then overwrites the service, image ids and overideOld, and failImageId is read at report
        // time, so the latest caller's value applies.
        if (instance == null) {
            instance = new ImageBatchUpdateTask();
            instance.execute();
        }

        instance.service = service;
        instance.loadingImageId = initialImageId;
        instance.failImageId = failImageId;
        instance.overideOld = overideOld;

        return instance;
    }

    public ImageBatchUpdateTask() {
        isFinished = false;
    }

    public void addImageView(String imageUrl, ImageView imageView) {
        imageView.setImageResource(loadingImageId);

        synchronized (imageViews) {
            // With overideOld true each call starts a fresh list, so only the last view added for
            // a URL is updated; with false all views added before the report share the result.
            if (imageViews.containsKey(imageUrl) == false || overideOld == true) {
                imageViews.put(imageUrl, new ArrayList<ImageView>());
            }
            imageViews.get(imageUrl).add(imageView);

            synchronized (imageDownloadtasks) {
                // A URL gets at most one download task per instance; adding a view for an already
                // loaded URL reuses that task and is reported on the next poll.
                if (imageDownloadtasks.containsKey(imageUrl) == false) {
                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageUrl, service);
                    imageDownloadTask.execute();
                    imageDownloadtasks.put(imageUrl, imageDownloadTask);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... arg0) {
        // Polls the download tasks and reports finished ones to the UI thread
        while (isFinished == false) {
            synchronized (imageViews) {
                Set<String> imageUrls = imageViews.keySet();

                for (String imageUrl : imageUrls) {
                    ImageDownloadTask task = imageDownloadtasks.get(imageUrl);
                    if (task == null) {
                        Log.e(tag, "downloadTask == null | imageUrl = " + imageUrl);
                    }

                    else {
                        Boolean isSuccess = task.getIsSuccess();
                        // A null isSuccess means the download is still running, so the URL waits
                        // for a later poll.
                        if (isSuccess != null) {
                            if (isSuccess == true && task.getImage() != null) {
                                publishProgress("success", imageUrl);
                            } else {
                                publishProgress("fail", imageUrl);
                            }
                        }
                    }
                }
            }

            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                Log.w(tag, "unexpected InterruptedException");
                Log.w(tag, Log.getStackTraceString(e));
            }
        }

        return "";
    }

    @Override
    protected void onProgressUpdate(String... values) {
        String mode = values[0];
        String imageUrl = values[1];
        synchronized (imageViews) {
            List<ImageView> views = imageViews.get(imageUrl);
            // The same URL can be published twice before this runs and removes it; the null check
            // makes the repeat do nothing.
            if (views != null) {
                for (ImageView imageView : views) {
                    if (mode.equals("success")) {
                        ImageDownloadTask task = imageDownloadtasks.get(imageUrl);
                        imageView.setImageDrawable(task.getImage());
                    } else {
                        imageView.setImageResource(failImageId);
                    }
                }

                imageViews.remove(imageUrl);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        imageDownloadtasks.clear();
        imageViews.clear();
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Clearing the static reference lets the next getInstance start a new task, while this one
     * leaves its loop after the current sleep and onPostExecute empties both maps.
     */
    public void Finish() {
        this.isFinished = true;
        instance = null;
    }
}
