/*
 * Builds the music page from the phone's MediaStore audio, splitting it into a song list, an album
 * tree and a recording list, and plays a tapped file with a MediaPlayer after turning A2DP on and,
 * when the mat is connected, unmuting its speaker. onCreateView loads the audio, wires the three
 * tabs, the play/pause button and the sleep-timer spinner, then calls showPlayer to match the
 * player bar to the shared state. The player, lists, adapters and flags are all static, so a
 * recreated page shows the same tab, song and timer choice, and a pending sleep timer keeps
 * running on the static Handler after the page is gone.
 */
package com.solnolix.osts200.music;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.sleepmat.matConnection.MatConnectionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The music page: the phone's audio listed by song, by album and as recordings. A tap plays the
 * file through the mat's speaker (A2DP); the sleep timer stops playback after the chosen time. The
 * player's state is kept in statics so that it outlives the page (AppApplication.logoutMain resets
 * it).
 */
public class MusicFragment extends Fragment {
    public static final String TAG = "MusicFragment";
    /**
     * Indexed by spinner position: 0 is off, 1 is 15 minutes, 2 is 30 and 3 is 60. It needs at
     * least as many entries as R.array.sleep_timer, since setSleepTimer indexes it with the chosen
     * position.
     */
    private static final int[] SLEEP_TIMER_MINUTES = {0, 15, 30, 60};

    /**
     * Null until a file has been prepared, and set back to null when preparing fails; the
     * play/pause button does nothing while it is null.
     */
    public static MediaPlayer mediaPlayer;
    public static boolean isPlaying, isPlayAudio, isSleepTimer, isMusicSleepTimeOut;
    public static String playingSongTitle, playingSongArtist, playingSongPath;
    /**
     * typeAudioSelected records which list the last play came from, while selectedButton picks the
     * visible list in showTab; a tab tap sets selectedButton and infoType to the same value.
     */
    public static String typeAudioSelected = "song", infoType = "song", selectedButton = "song";
    /**
     * queueSongIndex is set only by song and recording taps, not album taps; spinnerPosition is
     * the last timer index and restores the spinner when the page is rebuilt.
     */
    public static int queueSongIndex, spinnerPosition;
    /**
     * musicTimeOutMilliSeconds is the wall-clock time at which the running sleep timer fires.
     */
    public static long playingSongId, musicTimeOutMilliSeconds;
    public static Handler handler = new Handler();
    public static Runnable sleepTimerRunnable;
    public static Button buttonPlayPause;
    public static Spinner spinnerTimer;
    public static LinearLayout layoutAudioPlayer;
    /**
     * Starts as an empty Song, so it is non-null before anything has played.
     */
    public static Song playingSong = new Song();
    public static ArrayAdapter<String> spinnerAdapter;
    public static ArrayList<Song> audioList = new ArrayList<>();
    public static ArrayList<Song> songList = new ArrayList<>();
    public static ArrayList<Song> recordingList = new ArrayList<>();
    public static ArrayList<String> albumTitleList = new ArrayList<>();
    public static AlbumListAdapter expandableListViewAdapter;
    public static SongListAdapter songListAdapter, recordingListAdapter;

    ListView listSongs, listRecordings;
    ExpandableListView listAlbums;
    TextView textPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        Util.setHeaderTextStyle(getActivity(), (TextView) rootView.findViewById(R.id.textView_header_title), getString(R.string.music));
        Util.setMenuButton(getActivity(), (Button) rootView.findViewById(R.id.button_menu));
        // Runs before the adapters are built, because they wrap these same static lists, so the
        // first layout already shows the loaded audio.
        loadAudio();

        listSongs = (ListView) rootView.findViewById(R.id.list_songs);
        listRecordings = (ListView) rootView.findViewById(R.id.list_recordings);
        listAlbums = (ExpandableListView) rootView.findViewById(R.id.list_albums);
        songListAdapter = new SongListAdapter(getActivity(), songList);
        recordingListAdapter = new SongListAdapter(getActivity(), recordingList);
        expandableListViewAdapter = new AlbumListAdapter(getActivity());
        listSongs.setAdapter(songListAdapter);
        listRecordings.setAdapter(recordingListAdapter);
        listAlbums.setAdapter(expandableListViewAdapter);
        // Each flat list gets its own listener, bound to its own adapter, backing list and type
        // label.
        listSongs.setOnItemClickListener(songClickListener(songListAdapter, songList, "song"));
        listRecordings.setOnItemClickListener(songClickListener(recordingListAdapter, recordingList, "recording"));
        listAlbums.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // Both indices are stored so that only the tapped child of that album is
                // highlighted; each setter redraws the tree.
                expandableListViewAdapter.setGroupSelectedIndex(group);
                expandableListViewAdapter.setChildSelectedIndex(child);
                typeAudioSelected = "album";
                // getChild rebuilds the album's filtered song list, so the child index points into
                // that album's songs only.
                play(expandableListViewAdapter.getChild(group, child));
                // Returning true tells the list that the click has been handled.
                return true;
            }
        });

        rootView.findViewById(R.id.button_songs).setOnClickListener(tabClickListener("song"));
        rootView.findViewById(R.id.button_albums).setOnClickListener(tabClickListener("album"));
        rootView.findViewById(R.id.button_recordings).setOnClickListener(tabClickListener("recording"));
        // Applies the static selectedButton, so the tab chosen before the page was rebuilt is
        // shown again.
        showTab();

        layoutAudioPlayer = (LinearLayout) rootView.findViewById(R.id.layout_audio_player);
        textPlaying = (TextView) rootView.findViewById(R.id.text_playing);
        buttonPlayPause = (Button) rootView.findViewById(R.id.button_play_pause);
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been prepared yet, or the last prepare failed.
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                } else {
                    // Resuming goes through startPlayer, so A2DP and the speaker unmute are
                    // applied again and the time-out flag is cleared.
                    startPlayer();
                }
                showPlayer();
            }
        });
        spinnerTimer = (Spinner) rootView.findViewById(R.id.spinner_timer);
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.sleep_timer));
        spinnerTimer.setAdapter(spinnerAdapter);
        // Restores the saved timer choice before the listener is attached.
        spinnerTimer.setSelection(spinnerPosition);
        spinnerTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its current selection once it is laid out; comparing with
                // spinnerPosition skips that report, so a running timer is not restarted with a
                // fresh full delay.
                if (position != spinnerPosition) setSleepTimer(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Matches the bar, title and button text to the static state, which may come from an
        // earlier page.
        showPlayer();
        return rootView;
    }

    /** Reads the phone's audio: music files are songs (also listed by album), the rest recordings. */
    private void loadAudio() {
        // All four lists are cleared first, so rebuilding the page does not list any file twice.
        audioList.clear();
        songList.clear();
        recordingList.clear();
        albumTitleList.clear();
        // The column order fixes the cursor indices read below: 0 id, 1 title, 2 artist, 3 album,
        // 4 path, 5 the music flag.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.TITLE);
        // The query can return null; the lists then stay empty and the page shows no audio.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.id = cursor.getLong(0);
            song.title = cursor.getString(1);
            song.artist = cursor.getString(2);
            song.album = cursor.getString(3);
            song.path = cursor.getString(4);
            audioList.add(song);
            // A nonzero IS_MUSIC value makes the file a song and zero makes it a recording;
            // audioList gets every row either way.
            if (cursor.getInt(5) != 0) {
                songList.add(song);
                // Each album title is kept only once, compared by equals.
                if (!albumTitleList.contains(song.album)) albumTitleList.add(song.album);
            } else {
                recordingList.add(song);
            }
        }
        cursor.close();
    }

    private View.OnClickListener tabClickListener(final String tab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedButton = tab;
                infoType = tab;
                showTab();
            }
        };
    }

    private void showTab() {
        listSongs.setVisibility(selectedButton.equals("song") ? View.VISIBLE : View.GONE);
        listAlbums.setVisibility(selectedButton.equals("album") ? View.VISIBLE : View.GONE);
        listRecordings.setVisibility(selectedButton.equals("recording") ? View.VISIBLE : View.GONE);
    }

    private AdapterView.OnItemClickListener songClickListener(final SongListAdapter adapter, final List<Song> list,
                                                              final String type) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the row, records which list it came from and its position, then plays
                // it.
                adapter.setSelectedIndex(position);
                typeAudioSelected = type;
                queueSongIndex = position;
                play(list.get(position));
            }
        };
    }

    /** Plays the file from its start, through the mat. */
    void play(Song song) {
        if (mediaPlayer != null) {
            // The previous player is released before a new one is made; if the new file then
            // fails, playback has stopped and mediaPlayer ends up null.
            mediaPlayer.release();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(song.path);
            // prepare is synchronous, so the file is ready for start by the time it returns.
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + song.path + ": " + e);
            mediaPlayer = null;
            return;
        }
        playingSong = song;
        playingSongId = song.id;
        playingSongTitle = song.title;
        playingSongArtist = song.artist;
        playingSongPath = song.path;
        // Once true, this flag keeps the player bar visible; pausing and the sleep timer do not
        // clear it.
        isPlayAudio = true;
        startPlayer();
        showPlayer();
    }

    private void startPlayer() {
        // A2DP is turned on at every start, but the speaker unmute request is sent only while the
        // mat is connected and is skipped otherwise.
        AppApplication.getInstance().setA2DP(true);
        if (AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            AppApplication.sleepMat.requestSetSpeakerMute(false);
        }
        mediaPlayer.start();
        isPlaying = true;
        // Clears the time-out flag, so a play after the sleep timer fired is no longer reported as
        // timed out.
        isMusicSleepTimeOut = false;
    }

    private void showPlayer() {
        layoutAudioPlayer.setVisibility(isPlayAudio ? View.VISIBLE : View.GONE);
        textPlaying.setText(playingSongTitle);
        buttonPlayPause.setText(isPlaying ? R.string.pause : R.string.play);
    }

    /** Position 0 is off; the others stop playback after their minutes. */
    void setSleepTimer(int position) {
        spinnerPosition = position;
        // Any pending timer is cancelled first, so a new choice replaces the old one and choosing
        // position 0 only cancels.
        if (sleepTimerRunnable != null) handler.removeCallbacks(sleepTimerRunnable);
        // The long 1000L keeps the product in long arithmetic; position 2 gives 30 × 60 × 1000 =
        // 1,800,000 ms.
        long delay = SLEEP_TIMER_MINUTES[position] * 60 * 1000L;
        isSleepTimer = delay > 0;
        if (!isSleepTimer) return;
        // The deadline is stored as wall-clock time, while the Handler counts its delay on its own
        // clock.
        musicTimeOutMilliSeconds = System.currentTimeMillis() + delay;
        sleepTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Pauses rather than releases, so the play button can resume the same file from
                // where it stopped.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                isPlaying = false;
                isSleepTimer = false;
                isMusicSleepTimeOut = true;
                // A2DP is turned off when the timer fires, even if nothing was playing.
                AppApplication.getInstance().setA2DP(false);
                // The runnable can fire after the page is gone; the views are touched only while
                // the fragment is attached.
                if (isAdded()) {
                    showPlayer();
                    // spinnerPosition becomes 0 before setSelection, so the listener check ignores
                    // the callback that the selection change causes.
                    spinnerPosition = 0;
                    spinnerTimer.setSelection(0);
                }
            }
        };
        handler.postDelayed(sleepTimerRunnable, delay);
    }

    /** Songs or recordings, the selected row highlighted. */
    public static class SongListAdapter extends ArrayAdapter<Song> {
        /**
         * -1 means that no row is highlighted.
         */
        private int selectedIndex = -1;

        SongListAdapter(Context context, List<Song> songs) {
            super(context, android.R.layout.simple_list_item_1, songs);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent class supplies the recycled or newly inflated row, and its text is then
            // replaced by the song title.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).title);
            // Every non-selected row is set back to white, so a recycled view does not keep an old
            // highlight.
            view.setTextColor(position == selectedIndex ? Color.parseColor(Util.GREEN_COLOR) : Color.WHITE);
            return view;
        }
    }

    /** Albums and their songs, the selected song highlighted. */
    public static class AlbumListAdapter extends BaseExpandableListAdapter {
        private final Context context;
        /**
         * -1 in either index means that no song is highlighted.
         */
        private int groupSelectedIndex = -1, childSelectedIndex = -1;

        AlbumListAdapter(Context context) {
            this.context = context;
        }

        public void setGroupSelectedIndex(int index) {
            groupSelectedIndex = index;
            notifyDataSetChanged();
        }

        public void setChildSelectedIndex(int index) {
            childSelectedIndex = index;
            notifyDataSetChanged();
        }

        /**
         * Scans the whole song list on each call, and it is called from getChildrenCount, getChild
         * and getChildId. String.valueOf turns a null album into "null" on both sides, so songs
         * with no album match without a NullPointerException.
         */
        private List<Song> songsOf(int group) {
            List<Song> songs = new ArrayList<>();
            for (Song song : songList) {
                if (String.valueOf(song.album).equals(String.valueOf(albumTitleList.get(group)))) songs.add(song);
            }
            return songs;
        }

        @Override
        public int getGroupCount() {
            return albumTitleList.size();
        }

        @Override
        public int getChildrenCount(int group) {
            return songsOf(group).size();
        }

        @Override
        public String getGroup(int group) {
            return albumTitleList.get(group);
        }

        @Override
        public Song getChild(int group, int child) {
            return songsOf(group).get(child);
        }

        @Override
        public long getGroupId(int group) {
            return group;
        }

        @Override
        public long getChildId(int group, int child) {
            // The child id is the song's MediaStore id.
            return getChild(group, child).id;
        }

        @Override
        public boolean hasStableIds() {
            // Returns false, so the list does not rely on these ids staying the same across
            // changes to the data.
            return false;
        }

        private TextView row(View convertView, ViewGroup parent, String text, boolean selected) {
            // Reuses the recycled view when one is given and inflates a plain one-line row
            // otherwise.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(text);
            view.setTextColor(selected ? Color.parseColor(Util.GREEN_COLOR) : Color.WHITE);
            return view;
        }

        @Override
        public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
            return row(convertView, parent, getGroup(group), false);
        }

        @Override
        public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
            // The three leading spaces indent a song under its album title.
            return row(convertView, parent, "   " + getChild(group, child).title,
                    group == groupSelectedIndex && child == childSelectedIndex);
        }

        @Override
        public boolean isChildSelectable(int group, int child) {
            // Returning true lets child taps reach onChildClick.
            return true;
        }
    }
}
