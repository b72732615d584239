/*
 * Stand-in for the phone's media store (part of Android, the app's host): the audio files on the
 * phone, answered to MediaStore.Audio queries. See README.md.
 */
package com.solnolix.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PhoneMedia extends ContentProvider {
    private static final List<Object[]> audio = new ArrayList<>();

    /** Puts an audio file on the phone; music files are listed as songs, the rest as recordings. */
    public static void addAudio(String title, String artist, String album, String path, boolean music) {
        audio.add(new Object[] {audio.size() + 1L, title, artist, album, path, music ? 1 : 0});
    }

    public static void clear() {
        audio.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC};
        MatrixCursor all = new MatrixCursor(columns);
        for (Object[] row : audio) all.addRow(row);
        MatrixCursor result = new MatrixCursor(projection);
        while (all.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = audio.get(all.getPosition())[all.getColumnIndexOrThrow(projection[i])];
            result.addRow(row);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
