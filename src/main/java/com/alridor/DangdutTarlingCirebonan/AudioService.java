/*
 * Owns one MediaPlayer at a time and a volatile copy of the player state. Intents to
 * onStartCommand and calls from bound screens lead to play, playItem or stopPlayback; playItem
 * builds and prepares a fresh player, whose prepared, completion and error callbacks move the
 * state on. Every state change goes through setState, which mirrors it into the playlist and
 * broadcasts it only to this package. A bound AudioCacheService, when present, lets URL items play
 * from a downloaded file.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current item of the playlist the screens hand over, and reports every change by
 * broadcast. The screens bind to it and drive it with its own intents.
 */
public class AudioService extends Service {

    private static final String P = "com.alridor.DangdutTarlingCirebonan";
    private static final String ACTION_START = P + ".audio.action.START";
    private static final String ACTION_PLAY = P + ".audio.action.PLAY";
    private static final String ACTION_PAUSE = P + ".audio.action.PAUSE";
    private static final String ACTION_STOP = P + ".audio.action.STOP";
    private static final String ACTION_NEXT = P + ".audio.action.NEXT";
    private static final String ACTION_PREVIOUS = P + ".audio.action.PREVIOUS";

    // The state fields are read from AsyncTask threads too.
    private volatile Playlist playlist;
    private volatile PlayerState state = PlayerState.Stopped;
    private volatile AudioItem currentItem;
    private volatile boolean streaming;
    private volatile String nowPlayingText = "";
    private volatile RepeatMode repeatMode = RepeatMode.OFF;
    private boolean clientTag;
    private boolean autoPlay;

    private MediaPlayer player;
    private AudioCacheService audioCacheService;

    /**
     * audioCacheService stays null until the bind completes and after a disconnect, and playItem
     * then streams from the network.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A cached copy of a URL item is played instead of the network copy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        unbindService(cacheConnection);
        audioCacheService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder; Audio133657ServiceConnection casts its getService
        // result back to AudioService.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null; the action is then null and no branch runs.
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A PLAY intent without TRACK_INDEX gives -1, which play treats as the current item.
            play(intent.getIntExtra(P + ".extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            // Pause acts only while Playing; during Preparing or Stopped the intent is ignored.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            // When next or previous returns false, nothing changes here.
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                playItem(playlist.getCurrentItem());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playItem(playlist.getCurrentItem());
            }
        }
        // ACTION_START needs nothing: it only brings the service up for a bind.
        return START_NOT_STICKY;
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    // The track that is playing goes on; the list is taken up by the next PLAY, NEXT or PREVIOUS.
    void setPlaylist(Playlist p) {
        playlist = p;
    }

    void refresh() {
        Playlist p = playlist;
        if (p != null) {
            repeatMode = p.getRepeatMode();
        }
    }

    void setClientTag(boolean tag) {
        clientTag = tag;
    }

    void setAutoPlay(boolean on) {
        autoPlay = on;
    }

    boolean isAutoPlayEnabled() {
        return autoPlay;
    }

    boolean isAutoPlayWhenIdle() {
        return false;
    }

    PlayerState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isStreaming() {
        return streaming;
    }

    boolean hasCurrentTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    String getNowPlayingText() {
        return nowPlayingText;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Both return -1 when nothing is playing or paused, and getDuration also for live items, so
     * callers can tell there is no position or length.
     */
    int getPosition() {
        return hasCurrentTrack() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        if (!hasCurrentTrack() || currentItem.getTrackType().isLive()) {
            return -1;
        }
        return player.getDuration();
    }

    /**
     * A seek while Preparing or Stopped is dropped; otherwise POSITION_CHANGED carries the new
     * position in milliseconds.
     */
    void seekTo(int ms) {
        if (hasCurrentTrack()) {
            player.seekTo(ms);
            Intent intent = new Intent(P + ".broadcast.POSITION_CHANGED");
            intent.putExtra(P + ".extra.SEEK_POSITION", ms);
            broadcast(intent);
        }
    }

    /**
     * Written to both the field and the playlist so refresh later reads the same mode back.
     */
    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    PlaylistMode getPlaylistMode() {
        Playlist p = playlist;
        return (p != null) ? p.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    // An invalid index means the current item, else the first one. A paused current item resumes.
    private void play(int index) {
        Playlist p = playlist;
        if (p == null) {
            return;
        }
        // Example: a valid index 2 becomes current; -1 with a valid current index 4 keeps 4; -1
        // with an invalid current index falls back to 0.
        if (p.isValidIndex(index)) {
            p.setCurrentIndex(index);
        } else if (!p.isValidIndex(p.getCurrentIndex())) {
            p.setCurrentIndex(0);
        }
        AudioItem item = p.getCurrentItem();
        if (item == null) {
            return;
        }
        // isSameItem compares URI, title and type, so the paused track continues from its position
        // instead of restarting.
        if (state == PlayerState.Paused && item.isSameItem(currentItem)) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            playItem(item);
        }
    }

    // The text goes out before Preparing: the receivers read it back from the service then.
    private void playItem(AudioItem item) {
        // The old player is released first, so at most one MediaPlayer exists and the old track
        // stops.
        releasePlayer();
        currentItem = item;
        // An untitled item shows its URI instead.
        nowPlayingText = (item.getTitle().length() > 0) ? item.getTitle() : item.getUri();
        Intent text = new Intent(P + ".broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(P + ".extra.NOW_PLAYING_TEXT", nowPlayingText);
        broadcast(text);
        broadcast(new Intent(P + ".broadcast.TRACK_CHANGED"));
        setState(PlayerState.Preparing);

        // Preparation is asynchronous: onPrepared starts playback and sets Playing, completion
        // advances the list, and an error goes to fail and returns true, which marks it handled so
        // onCompletion is not called as well.
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer prepared) {
                prepared.start();
                setState(PlayerState.Playing);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completed) {
                onTrackCompleted();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer failed, int what, int extra) {
                fail();
                return true;
            }
        });
        String uri = item.getUri();
        try {
            if (item.isAsset()) {
                // Asset URIs are relative to the playlist folder: folder songs and URI a.mp3 open
                // songs/a.mp3, and an empty folder opens a.mp3.
                String folder = playlist.getFolder();
                AssetFileDescriptor fd = getAssets().openFd(
                    (folder == null || folder.length() == 0) ? uri : folder + "/" + uri);
                streaming = false;
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else if (!item.getTrackType().isLive() && audioCacheService != null
                && audioCacheService.isCached(uri)
                && new File(audioCacheService.getFilePath(uri)).exists()) {
                // Played from disk only when the item is not live, the cache service is bound, the
                // map marks it cached and the file still exists; if any condition fails, the URI
                // is streamed.
                streaming = false;
                mp.setDataSource(audioCacheService.getFilePath(uri));
            } else {
                streaming = true;
                mp.setDataSource(uri);
            }
            // Setup failures of either kind, such as a missing asset or a bad URI, end in fail
            // just like a playback error.
            mp.prepareAsync();
        } catch (IOException e) {
            fail();
        } catch (RuntimeException e) {
            fail();
        }
    }

    /**
     * Called at the end of a track: next with TRACK_COMPLETED picks the following item, and a
     * false result stops playback and clears the current item.
     */
    private void onTrackCompleted() {
        Playlist p = playlist;
        if (p != null && p.next(AdvanceReason.TRACK_COMPLETED)) {
            playItem(p.getCurrentItem());
        } else {
            stopPlayback();
        }
    }

    // Stopped goes out before the error: the receivers blank the title on Stopped.
    private void fail() {
        // The message is built before stopPlayback blanks nowPlayingText, or it would end with an
        // empty title.
        String message = "Unable to play " + nowPlayingText;
        stopPlayback();
        Intent intent = new Intent(P + ".broadcast.ERROR");
        intent.putExtra(P + ".extra.ERROR_MESSAGE", message);
        broadcast(intent);
    }

    /**
     * Clears the item, streaming flag and text before setState, so receivers of Stopped read the
     * cleared values back.
     */
    private void stopPlayback() {
        releasePlayer();
        currentItem = null;
        streaming = false;
        nowPlayingText = "";
        setState(PlayerState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        // The field is set before the broadcast so any receiver querying getState sees the new
        // value.
        state = newState;
        Playlist p = playlist;
        if (p != null) {
            p.setPlayerState(newState);
        }
        Intent intent = new Intent(P + ".broadcast.STATE_CHANGED");
        intent.putExtra(P + ".extra.STATE", newState.name());
        // PLAYER_TYPE is always 0 here.
        intent.putExtra(P + ".extra.PLAYER_TYPE", 0);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
