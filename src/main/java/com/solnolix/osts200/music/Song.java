package com.solnolix.osts200.music;

/** One audio file of the phone's media store. */
public class Song {
    public long id;
    public String title;
    public String artist;
    public String album;
    public String path;

    public Song() {
    }
}
