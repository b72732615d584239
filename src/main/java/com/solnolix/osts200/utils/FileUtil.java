/*
 * Returns the "photos" folder under the app's files directory, creating it on demand, and deletes
 * the files inside it.
 */
package com.solnolix.osts200.utils;

import android.content.Context;

import com.solnolix.osts200.Util;

import java.io.File;

/** The baby photo folder, in the app's own storage. */
public class FileUtil {

    public static File getPhotoFileDirectory() {
        File directory = new File(Util.context.getFilesDir(), "photos");
        // Runs on every call; an existing folder is left as it is.
        directory.mkdirs();
        return directory;
    }

    public static void deletePhotos(Context context) {
        File[] photos = getPhotoFileDirectory().listFiles();
        // listFiles returns null when the folder cannot be listed, hence the check.
        if (photos != null) {
            for (File photo : photos) {
                photo.delete();
            }
        }
    }
}
