/*
 * The URL is fetched and decoded in doInBackground on the background thread, and onPostExecute
 * sets the result on the main thread. A null result, from an exception or from data that
 * BitmapFactory cannot decode, leaves the ImageView untouched.
 */
package com.solnolix.osts200.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Downloads the baby photo at a URL into an ImageView; a failure leaves the view as it was. */
public class DownloadPhotoAsyncTask extends AsyncTask<String, Void, Bitmap> {
    public static boolean isDownloaded = false;
    private final ImageView imageView;

    public DownloadPhotoAsyncTask(Context context, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream returns null for data that is not an image, which follows the same path
            // as a failed download.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("DownloadPhotoAsyncTask", urls[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
