/*
 * Shows one fixed playlist as a list screen and drives playback of it through a bound audio
 * service, with transport buttons, a seek bar, and shuffle and repeat indicators. The playlist is
 * either built directly from resource arrays or, when those arrays need expanding, loaded from or
 * expanded into a JSON file by the playlist manager service. Results come back as broadcasts,
 * which swap in the new playlist. onStart binds the audio and cache services and registers the
 * receivers, and onStop undoes all of it. The receivers keep the seek bar, play/pause buttons and
 * title in step, but only while the service holds this screen's playlist. Shuffle and repeat modes
 * live in shared preferences and are mirrored onto both the local and the service playlist. The
 * per-track context menu and the track-info dialogs run their lookups in async tasks and report
 * back to the UI thread through uiHandler.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for every transport button and indicator box wired up in
 * onCreate. It routes them all through onClick by view id.
 */
public class Audio133651 extends SherlockListActivity implements View.OnClickListener {
    private static boolean keepScreenOn = true;
    /**
     * One helper is shared by every instance of this activity; onCreate only asks it whether
     * home-as-up applies to the "list" screen.
     */
    private static ActionBarHelper actionBarHelper = new ActionBarHelper();
    /**
     * onStop cancels this task with interruption and clears the field whenever it is set.
     */
    Audio133651CacheRefreshTask cacheRefreshTask;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its ScrollView offset, so it is only valid after that dialog
     * has been created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState only while
     * the dialog is showing and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track-info dialog, filled by setTrackInfo and carried across recreation
     * through the Bundle. onPrepareDialog hides any section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before the progress dialog is shown and read by
     * onPrepareDialog to start the load. showTrackInfo or a failed asset open clears it. A
     * non-null value at creation makes the playlist load with a max age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * Loader currently running for the track-info dialog; onDestroy cancels it with interruption,
     * and showTrackInfo or a failed asset open clears it.
     */
    TrackInfoTask infoLoadTask;
    /**
     * isNewHtml compares a stream URI against this value. It is volatile so a value written on
     * another thread is visible to the UI thread, and it is saved under LAST_BAD_HTML_KEY.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expanding. It gates
     * the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh creation with no saved state. refreshList uses it to make the one-time
     * auto-play decision and clears it only once the service is bound.
     */
    boolean needsInitialLoad;
    private int displayRotation = -1;
    private boolean retainingInstance;
    /**
     * -1 until onCreate asks ActionBarUtils for this screen's index. It drives action-bar
     * navigation and is the fallback title when there is nothing to share.
     */
    int selectedIndex = -1;
    /**
     * Last text passed to setTrackTitle, saved under STATUS_TEXT_KEY. The service receiver
     * compares it with the no_track string to decide whether to blank the title.
     */
    String statusText;
    private Toast toast = null;
    /**
     * Re-read from PlayerPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The fragments are joined as title (album, artist, year), skipping empty parts and commas.
     * Title "Song", album "", artist "Band", year "1999" gives "Song (Band, 1999)". A missing
     * title falls back to the URI, or to "" when that is empty too. A null item also yields "".
     * The result is always wrapped in the listening_to string, so callers get it ready to share.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && (nowPlaying.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Parentheses are added only when at least one of album, artist or year is
                // non-empty, so a bare title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            nowPlaying += artist;
                            if (hasYear) {
                                nowPlaying += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                nowPlaying += year;
                            }
                        }
                    }
                    nowPlaying += ")";
                }
                // The URI is appended only on the titled path; when there is no title the URI is
                // already the whole text.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, track not
     * live, and telephony for ringtones. Each failure shows a long toast. Otherwise
     * SetRingtoneService is started with the item, the playlist folder and the type. The
     * live-stream and no-storage messages call getRingtoneTypeName, which throws
     * IllegalArgumentException for types other than ringtone, notification or alarm.
     */
    private void setAsRingtone(int index, int type) {
        boolean sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardAvailable) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasPhone = hasTelephony();
                        // Without a phone only the ringtone type is refused; notification and
                        // alarm sounds still go through.
                        if (!hasPhone && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read the playlist from the JSON file, passing
     * maxAgeMillis as the age limit. The answer arrives as a broadcast: PLAYLIST_LOADED installs
     * it, while PLAYLIST_NOT_LOADED makes PlaylistManagerReceiver fall back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.LOAD", null, this, Audio133651_PlaylistManager.class);
        loadIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133651_playlist.json");
        loadIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * The adapter is created on the first call and given the new playlist on later calls. Then the
     * scroll position saved by savePlaybackState is restored, and finally the one-time auto-play
     * decision is made. A null listView makes the whole call do nothing.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio133651));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Restores through getListView rather than the parameter. The keys default to 0,
                // so with nothing saved the list opens at its first row.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsInitialLoad) {
                if (playlist != null) {
                    if (audioService != null) {
                        boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Track 0 starts when the service has auto-play on, or has
                        // auto-play-when-idle on and is not already holding this playlist. For
                        // example, idle mode while the service plays this same playlist leaves
                        // playback alone.
                        if (audioService.isAutoPlayEnabled() || (audioService.isAutoPlayWhenIdle() && !isPlaylistPlaying)) {
                            playTrack(0);
                        }
                        // Cleared only inside the audioService check, so a refresh that runs
                        // before the service connects leaves the decision for a later refreshList
                        // call.
                        needsInitialLoad = false;
                    }
                }
            }
        }
    }

    // Carries the service's current track over to the newly loaded playlist and hands it to the service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and newPlaylist exist. The handover to the service
        // and the refresh happen even when the service had no playlist yet.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // The index search is skipped when the service's playlist is identical to the
                // activity's playlist field. In that case only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service busy with some other playlist is left untouched: return skips the
                    // handover entirely.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if it still points at the item the
                    // service reports as current. Otherwise the item is searched in newPlaylist by
                    // equality and then by URI, ending at -1 when nothing matches or the service
                    // has no current item.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid or -1 index leaves newPlaylist with whatever current index it
                    // already had.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Item must be non-null, since both branches read its title. Artist, album and year are always
     * reset to "", so those dialog sections are hidden after this call. Only title, the
     * trackInfoShoutcast text and description carry content.
     */
    void setTrackInfo(AudioItem item, StreamInfo info) {
        // The check is by reference against what StreamInfo.empty() returns, so only that exact
        // object takes the title-only branch.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The song title goes under the item title after a blank line. Item "Radio", song
                // "Tune" gives "Radio", an empty line, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each for on/offline status (any non-zero status counts as online), current
            // and unique listeners, peak, maximum and bitrate. The lines are separated by the
            // platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * False when the cache service is not bound or the URI is null or empty. Otherwise the answer
     * is whether the file at the cache service's path for that URI exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The task and the pending item are cleared first, so a saved state written after this no
     * longer asks for a reload. Showing the result is posted to uiHandler, which runs on the
     * thread that created the activity. Without uiHandler nothing is shown.
     */
    void showTrackInfo(AudioItem item, StreamInfo info) {
        infoLoadTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            Audio133651TrackInfoRunnable runnable = new Audio133651TrackInfoRunnable(this, item, info);
            uiHandler.post(runnable);
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon; every other mode falls through to "off". A null mode
     * throws NullPointerException in the enum switch.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Mode changes apply to the local playlist, the service's playlist and the saved preference,
     * in that order. Then the indicator is updated, and a toast is shown if one was given.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service's playlist is shuffled only when hasSameOrder reports that it
                // differs from the local playlist as it stands after the shuffle above.
                boolean playlistsEqual = playlist != null && servicePlaylist.hasSameOrder(playlist);
                if (!playlistsEqual) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Written to the shared "AudioActivity" preferences under PLAYLIST_MODE, which
        // getPlaylistMode reads first. commit writes synchronously before returning.
        SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // The menu paths pass null and the indicator clicks pass a message, so only clicks produce
        // a toast.
        if (toastText != null) {
            if (toastText.length() > 0) {
                showToast(toastText);
            }
        }
    }

    /**
     * Maps each repeat mode to its icon; any other value shows the "off" icon, and a null mode
     * throws NullPointerException.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Unlike shuffle, repeat needs no reordering: the mode is pushed to the service and the local
     * playlist, then saved under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null) {
            if (toastText.length() > 0) {
                showToast(toastText);
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and while the
     * service holds this playlist, so a service playing some other list still shows play here.
     * Buttons are looked up lazily and cached.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for null and for a value equal to lastBadHtml. onPrepareDialog uses this to skip the
     * metadata fetch for a stream URI already stored there.
     */
    boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Sets the local cursor, hands the whole playlist to the service with auto-play off, and
     * starts the service's play action with the index in TRACK_INDEX. Without a bound service only
     * the local cursor moves. The list adapter must already be set, since its getItem is called
     * unconditionally.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar re-fetch it and pull
                // the now-playing text from the service.
                trackTitleView = null;
                // serviceBindRequested marks a bind in flight, so onStart does not bind a second
                // time before the connection arrives.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Already bound means the seek bar can be refreshed now; otherwise the service
                    // connection does it after binding.
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * One Toast is reused, so a quick run of messages updates the same toast instead of stacking
     * several. Null or empty text is ignored.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up once and cached; if the layout lacks it, the text is silently dropped.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other value, combined
     * flags included, throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                type = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                type = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                type = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return type;
    }

    final void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * The playlist is built with no resource arrays and placed in the manager's static
     * current-playlist slot, the same slot the receivers read results from. The manager gets the
     * ids of the file, title, description and type arrays, the JSON file name shared with load and
     * save, and a request to save after expanding. The refresh spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the build fails, a toast appears
     * and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio133651_PlaylistManager.class);
        Playlist unexpanded = new PlaylistBuilder(this).setName("Audio133651/playlist_594348_568430_133651").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (unexpanded != null) {
            Audio133651_PlaylistManager.setCurrentPlaylist(unexpanded);
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", R.array.Audio133651_track_files);
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio133651_track_titles);
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio133651_track_descriptions);
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio133651_track_types);
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133651_playlist.json");
            expandIntent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the text survives recreation
     * through onSaveInstanceState.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored name defaults to OFF, and valueOf either returns a constant or throws
     * IllegalArgumentException for an unknown name. The playlist, service and OFF fallbacks are
     * therefore reached only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode with SEQUENTIAL as the default. With nothing stored,
     * "SEQUENTIAL" is parsed back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.alridor.DangdutTarlingCirebonan.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Null until a playlist is built in onCreate or delivered by PlaylistManagerReceiver, which
     * replaces it on every load or expansion. Most methods check for null first.
     */
    Playlist playlist;
    CacheStore cacheStore;
    /**
     * Looked up again on every updateSeekBar and cleared in onStop, so it never points at a view
     * from a previous start.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in onStop and by playTrack, which signals updateSeekBar to refresh the title from
     * the service.
     */
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Records the first visible row and the pixel top of its view (0 when the list has no
     * children) in the activity's private preferences. refreshList restores these. The player
     * state name and current index are added only when a playlist exists. Called from onPause and
     * before a manual refresh.
     */
    private void savePlaybackState() {
        int position = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int offset = listItem == null ? 0 : listItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when bound and the service's playlist isSamePlaylist the local one.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE returns false,
     * which hides the ringtone menu item and refuses ringtone requests.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Sources are tried in order. The first is the service's now-playing text, skipped if it
     * equals the no_track string, plus the URI when shouldShareUri allows. If the service has no
     * current track, or is not bound, the local current item is passed through
     * buildNowPlayingText. The last resort is "listening to" plus this screen's title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null) {
            if (audioService.hasCurrentTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null) {
                    if (title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            // Only the service text is wrapped here; buildNowPlayingText wraps its
                            // own output in listening_to, so the local path is not wrapped twice.
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                }
                AudioItem item = audioService.getCurrentItem();
                if (item != null) {
                    if (item.shouldShareUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += item.getUri();
                    }
                }
            } else {
                if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        } else {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                shareText = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            String activityName = ActionBarUtils.getTitle(Audio133651.this, selectedIndex);
            shareText = getString(R.string.listening_to, activityName);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        return share;
    }

    /**
     * Whether the refresh action stays in the options menu. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needsRefreshAction;
    /**
     * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it, so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Tells onPrepareDialog whether to fill the track-info view; when true at creation, the
     * playlist is loaded with a max age of 0.
     */
    boolean showingTrackInfo;
    private MenuItem refreshMenuItem;
    private boolean progressPending;

    /**
     * While the options menu is not built, refreshMenuItem is null and the request is remembered
     * in progressPending. onCreateOptionsMenu calls this again once the item exists, which shows
     * the spinner and clears the flag. The flag is saved under
     * START_PROGRESS_WHEN_ACTION_READY_KEY, so a pending spinner survives recreation.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a spinner requested earlier is not
     * switched on once the menu is built.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    /**
     * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
     * to turn them into playlist indexes.
     */
    private int listOffset;

    /**
     * The bar is enabled only while the service holds this playlist. Max is the duration, and
     * progress and the current-time label come from the position. A position of -1 shows 0 and
     * "0:00", and a duration of -1 shows a total of "0:00". When the service is on another
     * playlist the bar is disabled and the buttons are left as they were.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if ((audioService.hasCurrentTrack())) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is fetched only when the cached view is null, which happens after
                    // onStop or playTrack has cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormat.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater is posted on the bar to run once, 1000 ms
                        // later.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is installed on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio133651SeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist goes into the manager's static slot first and the SAVE request follows with the
     * same JSON file name used by load and expand. onStop and the PLAYLIST_LOADED handler call
     * this.
     */
    final void savePlaylist() {
        Intent manager = new Intent("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.action.SAVE", null, this, Audio133651_PlaylistManager.class);
        manager.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133651_playlist.json");
        Audio133651_PlaylistManager.setCurrentPlaylist(playlist);
        startService(manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index (0 without a playlist).
     * Pause and stop only send the matching action. Previous and next go through the service when
     * it holds this playlist; otherwise they move the local cursor and redraw the list without
     * starting playback. Play, pause and stop do nothing while the service is unbound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null, Audio133651.this, audioService.getClass());
                    i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", (playlist != null) ? (playlist.getCurrentIndex()) : (0));
                    i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else {
                if (viewId == R.id.pause) {
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getPauseAction(), null, Audio133651.this, audioService.getClass());
                        startService(i);
                    }
                } else {
                    if (viewId == R.id.stop) {
                        if (audioService != null) {
                            Intent i = new Intent(audioService.getStopAction(), null, Audio133651.this, audioService.getClass());
                            startService(i);
                        }
                    } else {
                        if (viewId == R.id.prev) {
                            // isPlayingPlaylist being true already guarantees audioService is
                            // non-null here.
                            if (isPlayingPlaylist()) {
                                Intent i = new Intent(audioService.getPreviousAction(), null, Audio133651.this, audioService.getClass());
                                startService(i);
                            } else {
                                if (playlist != null) {
                                    playlist.previous();
                                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(Audio133651.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (viewId == R.id.next) {
                                if (isPlayingPlaylist()) {
                                    Intent i = new Intent(audioService.getNextAction(), null, Audio133651.this, audioService.getClass());
                                    startService(i);
                                } else {
                                    if (playlist != null) {
                                        playlist.next(AdvanceReason.MANUAL);
                                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(Audio133651.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (viewId == R.id.indicator_shuffle_box) {
                                    // Toggles between SEQUENTIAL and SHUFFLE, always with a toast.
                                    PlaylistMode mode = getPlaylistMode();
                                    if (mode == PlaylistMode.SEQUENTIAL) {
                                        setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                    } else {
                                        setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                    }
                                } else {
                                    if (viewId == R.id.indicator_repeat_box) {
                                        // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, so
                                        // three taps from OFF return to OFF with a toast each
                                        // time.
                                        RepeatMode mode = getRepeatMode();
                                        switch (mode) {
                                            case OFF: {
                                                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                                                break;
                                            }
                                            case ONE_TRACK: {
                                                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                                                break;
                                            }
                                            case ALL_TRACKS: {
                                                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * onCreateContextMenu stores the adapter position as the item id and the action as the group
     * id. Here listOffset is added back to get the playlist index. Every recognised group returns
     * true even when its guard skips the action; unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            int trackIndex = position;
            trackIndex += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case CONTEXT_RINGTONE_GROUP_ID: {
                    // The enable flags are checked again here, as well as when the menu was built.
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case CONTEXT_NOTIFICATION_GROUP_ID: {
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case CONTEXT_ALARM_GROUP_ID: {
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case CONTEXT_SHARE_GROUP_ID: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                // Unlike the share menu, this shares the long-pressed item, not
                                // what is playing.
                                String shareText = buildNowPlayingText(selectedItem);
                                if (shareText.length() == 0) {
                                    String activityName = ActionBarUtils.getTitle(Audio133651.this, selectedIndex);
                                    shareText = getString(R.string.listening_to, activityName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_INFO_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLive();
                            // Only the item is remembered here; showing the progress dialog runs
                            // onPrepareDialog, which starts the actual load.
                            pendingTrackItem = selectedItem;
                            showDialog(AUDIO_DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Only cacheable, non-live items are downloaded. A bound cache service
                            // is called directly; otherwise AudioCacheService is started with a
                            // DOWNLOAD intent. Group 11 passes true as download's third argument
                            // and as AUTOPLAY, and group 12 passes false.
                            if (selectedItem.isCacheable()) {
                                if (!selectedItem.getTrackType().isLive()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, true);
                                    } else {
                                        Intent i = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", selectedItem.getUri());
                                        i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", true);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable()) {
                                if (!selectedItem.getTrackType().isLive()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.getUri(), false, false);
                                    } else {
                                        Intent i = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", selectedItem.getUri());
                                        i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; there is no intent fallback.
                        if (audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    break;
                }
                case 14: {
                    playTrack(trackIndex);
                    break;
                }
                case 15: {
                    playTrack(trackIndex);
                    break;
                }
                case 16: {
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause and stop act only when the service holds this playlist and the
                            // chosen row is its current index; other rows are ignored.
                            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                            if (isCurrentTrack) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent i = new Intent(audioService.getPauseAction(), null, Audio133651.this, audioService.getClass());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                            if (isCurrentTrack) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent i = new Intent(audioService.getStopAction(), null, Audio133651.this, audioService.getClass());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    if (audioService != null) {
                        if (playlist != null) {
                            // For the current track this seeks the player to 0 and also stores
                            // position 0 in the cache. For any other row only the stored position
                            // is reset, which needs the bound cache service. The list is redrawn
                            // whenever something changed.
                            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                            boolean dirty = false;
                            if (isCurrentTrack) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.savePosition(playlist.getItemUri(trackIndex), 0);
                                }
                                dirty = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.savePosition(playlist.getItemUri(trackIndex), 0);
                                    dirty = true;
                                }
                            }
                            if (dirty) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Deletion goes through the bound cache service or, when unbound,
                            // through a DELETE intent that starts AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent i = new Intent("com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", selectedItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in order: layout and controls, click wiring, action bar, restored state,
        // then the choice of how to get the playlist. The last step relies on receivers that
        // onStart registers later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control strip comes from a ViewStub. If inflation returns null the stub is hidden,
        // and the later lookups for the buttons come back null and are skipped.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the id they have in their own layout
            // rather than taking the stub's id.
            controls.setInflatedId(View.NO_ID);
            View root = controls.inflate();
            if (root != null) {
                TextView textView = (TextView) root.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a malformed string, so a
                        // failure leaves the default text colour.
                        int color = android.graphics.Color.parseColor("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            } else {
                controls.setVisibility(View.GONE);
            }
        }
        // Play and pause are cached for updatePlayButtons; previous and next are only wired to
        // this activity.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        // Keeps an index already set and asks ActionBarUtils only while it is still -1.
        if (selectedIndex == -1) {
            selectedIndex = ActionBarUtils.getScreenIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar, false, actionBarHelper.isHomeAsUpEnabled(this, "list"));
            ActionBarUtils.setupNavigation(this, actionBar, selectedIndex);
        }
        ListView listView = getListView();
        // Registering the list makes long presses reach onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // Track-info texts, flags and the status line are restored. setTrackTitle puts the saved
        // status text back on screen immediately.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
            pendingTrackItem = savedInstanceState.getParcelable(PENDING_TRACK_ITEM_KEY);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needsRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        needsInitialLoad = savedInstanceState == null;
        // If the manager is idle, an expandable playlist is loaded from JSON, and a plain one is
        // built straight from the four resource arrays and shown. If the manager is still loading
        // or expanding, nothing new is requested: the result arrives by broadcast, and the spinner
        // is shown while expanding.
        if (!Audio133651_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio133651_track_types, R.array.Audio133651_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                // 0 demands a fresh playlist while track info is showing or pending. Otherwise a
                // saved playlist up to 86,400,000 ms (24 hours) old is accepted.
                long maxAgeMillis = showingTrackInfo || pendingTrackItem != null ? 0L : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistBuilder(this).setName("Audio133651/playlist_594348_568430_133651").setResources(this, R.array.Audio133651_track_files, R.array.Audio133651_track_titles, R.array.Audio133651_track_descriptions, R.array.Audio133651_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After recreation the expandable and refresh flags came from the Bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio133651_track_types, R.array.Audio133651_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Audio133651_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids carry the raw adapter position; onContextItemSelected adds listOffset again.
        // Items are added only for a valid playlist index. The info item needs a non-null track,
        // and the ringtone item also needs telephony.
        int trackIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(CONTEXT_RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CONTEXT_NOTIFICATION_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CONTEXT_ALARM_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    /**
     * The context-menu group ids are shared by onCreateContextMenu and onContextItemSelected.
     */
    static final int AUDIO_DIALOG_ABOUT = 0;
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog. They
     * are a separate number space from the context group ids below, so equal values do not clash.
     */
    static final int AUDIO_DIALOG_TRACK_INFO = 2;
    static final int AUDIO_DIALOG_GETTING_TRACK_INFO = 3;
    static final int CONTEXT_RINGTONE_GROUP_ID = 1;
    static final int CONTEXT_NOTIFICATION_GROUP_ID = 2;
    static final int CONTEXT_ALARM_GROUP_ID = 3;
    static final int CONTEXT_SHARE_GROUP_ID = 4;
    static final int CONTEXT_INFO_GROUP_ID = 6;
    /**
     * Aliases for menu item ids, used as cases in onOptionsItemSelected and looked up in
     * onPrepareOptionsMenu.
     */
    static final int SET_PLAYLIST_MODE_ON = R.id.shuffle_mode_on;
    static final int SET_PLAYLIST_MODE_OFF = R.id.shuffle_mode_off;
    static final int SET_REPEAT_MODE_OFF = R.id.repeat_mode_off;
    static final int SET_REPEAT_MODE_SINGLE = R.id.repeat_mode_single;
    static final int SET_REPEAT_MODE_ALL = R.id.repeat_mode_all;
    static final int GOTO_CURRENT_TRACK = R.id.goto_current_track;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; changing a value
     * orphans state saved under the old key.
     */
    static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
    static final String PENDING_TRACK_ITEM_KEY = "GettingTrackInfo";
    static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    static final String STATUS_TEXT_KEY = "StatusText";
    static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    @Override
    protected Dialog onCreateDialog(int id) {
        // A managed dialog is created here once per id and then refreshed by onPrepareDialog each
        // time it is shown. So trackInfoView is inflated once and reused.
        Dialog dialog;
        switch (id) {
            case AUDIO_DIALOG_ABOUT: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case AUDIO_DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio133651ClickListener(this)).setOnCancelListener(new Audio133651CancelListener(this)).create();
                break;
            }
            case AUDIO_DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Audio133651TaskCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    /**
     * Binding and unbinding must use the same connection object, so each is kept for the
     * activity's lifetime.
     */
    private ServiceConnection audioServiceConnection = new Audio133651ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio133651CacheConnection(this);
    /**
     * The service receiver starts this blink on Paused and stops it on Stopped, Playing and
     * Preparing. PLAYLIST_LOADED also starts it when the service is paused on this playlist.
     */
    ProgressIndicator progressController =
            new ProgressIndicator(new Audio133651BlinkRunnable(this));
    /**
     * Posted on the seek bar by updateSeekBar while playback is running.
     */
    Runnable progressUpdater = new Audio133651ProgressUpdater(this);
    private boolean shareMenuEnabled = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets an intent built when the menu is created, a snapshot of what was
        // playing then. The default menu is appended afterwards. The refresh item is kept only
        // when needsRefreshAction is set, and a spinner requested before the menu existed is
        // applied now.
        MenuInflater mf = getSupportMenuInflater();
        mf.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenu.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        mf.inflate(R.menu.default_options_menu, menu);
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The track-info loader is cancelled so it cannot report into a destroyed activity. The
        // service reference and frosting drawables are dropped.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Adapter position plus listOffset gives the playlist index; a negative result starts
        // nothing.
        int trackIndex = position;
        trackIndex += listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The repeat cases act only with a playlist. The shuffle cases leave result false, so
        // after changing the mode the item is also offered to ActionBarUtils.handleOptionsItem and
        // then to the superclass. Anything unmatched goes to ActionBarUtils first and then to
        // super.
        boolean result = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, Audio133651.this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshList can restore it when
                // the new playlist arrives.
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }
            case SET_PLAYLIST_MODE_ON: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case SET_PLAYLIST_MODE_OFF: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case SET_REPEAT_MODE_OFF: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case SET_REPEAT_MODE_SINGLE: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case SET_REPEAT_MODE_ALL: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case GOTO_CURRENT_TRACK: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
        }
        if (!result) {
            if (!ActionBarUtils.handleOptionsItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving on every pause keeps the stored scroll position current for refreshList and for
        // the next creation.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track-info dialog, each of the artist, album, year, description and
        // trackInfoShoutcast sections shows its heading, divider and text when its value is
        // non-empty, and hides all three otherwise; an empty title shows a fixed placeholder. For
        // the progress dialog, this is where the info load starts: live streams use MetadataTask,
        // bundled assets use AssetLoadTask, and other URIs use UrlLoadTask.
        super.onPrepareDialog(id, dialog);
        String uri;
        if (id == AUDIO_DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // fieldSet is reset before each section so a shown artist cannot keep the
                    // album section visible.
                    boolean fieldSet = false;
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null) {
                        if (trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (artistView != null) {
                                artistView.setText(trackInfoArtist);
                                artistView.setVisibility(View.VISIBLE);
                            }
                            fieldSet = true;
                        }
                    }
                    if (!fieldSet) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    fieldSet = false;
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null) {
                        if (trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (albumView != null) {
                                albumView.setText(trackInfoAlbum);
                                albumView.setVisibility(View.VISIBLE);
                            }
                            fieldSet = true;
                        }
                    }
                    if (!fieldSet) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    fieldSet = false;
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null) {
                        if (trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (yearView != null) {
                                yearView.setText(trackInfoYear);
                                yearView.setVisibility(View.VISIBLE);
                            }
                            fieldSet = true;
                        }
                    }
                    if (!fieldSet) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    fieldSet = false;
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null) {
                        if (trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastView != null) {
                                shoutcastView.setText(trackInfoShoutcast);
                                shoutcastView.setVisibility(View.VISIBLE);
                            }
                            fieldSet = true;
                        }
                    }
                    if (!fieldSet) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    fieldSet = false;
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null) {
                        if (trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (descriptionView != null) {
                                descriptionView.setText(trackInfoDescription);
                                descriptionView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // A runnable is posted on the ScrollView so it runs after the
                                    // new text has been laid out.
                                    Audio133651ScrollRunnable runnable = new Audio133651ScrollRunnable(this, scrollView);
                                    scrollView.post(runnable);
                                }
                            }
                            fieldSet = true;
                        }
                    }
                    if (!fieldSet) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            if (id == AUDIO_DIALOG_GETTING_TRACK_INFO) {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.getTrackType().isLive()) {
                        uri = item.getUri();
                        // A stream URI equal to lastBadHtml is not fetched again; the dialog is
                        // shown at once with empty stream info.
                        if (isNewHtml(uri)) {
                            pendingTrackItem = item;
                            Audio133651ResolveListener listener = new Audio133651ResolveListener(this, item);
                            MetadataTask task = new MetadataTask(listener);
                            infoLoadTask = task;
                            task.execute(uri);
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        Audio133651InfoCallback callback = new Audio133651InfoCallback(this, item);
                        boolean isAsset = item.isAsset();
                        if (isAsset) {
                            AssetLoadTask task = new AssetLoadTask(callback);
                            infoLoadTask = task;
                            try {
                                String fileName = item.getUri();
                                // A dialog restored before the playlist has loaded fails like an asset that
                                // cannot be opened.
                                if (playlist == null) {
                                    throw new IOException("No playlist yet for " + fileName);
                                }
                                String path = playlist.getFolder();
                                if ((path != null) && (!"".equals(path))) {
                                    path += "/" + fileName;
                                } else {
                                    path = fileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(afd);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                infoLoadTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    Audio133651ItemInfoRunnable runnable = new Audio133651ItemInfoRunnable(this, item);
                                    uiHandler.post(runnable);
                                }
                            }
                        } else {
                            uri = item.getUri();
                            UrlLoadTask task = new UrlLoadTask(callback);
                            infoLoadTask = task;
                            task.execute(uri);
                        }
                    }
                } else {
                    // With no pending item, as after a recreation that lost it, an error toast is
                    // posted instead of starting a load.
                    if (uiHandler != null) {
                        Audio133651ErrorToast runnable = new Audio133651ErrorToast(this);
                        uiHandler.post(runnable);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu entries matching the stored shuffle and repeat modes, so the menu
        // agrees with the indicators each time it opens.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                PlaylistMode mode = getPlaylistMode();
                int id = mode == PlaylistMode.SEQUENTIAL ? SET_PLAYLIST_MODE_OFF : SET_PLAYLIST_MODE_ON;
                MenuItem current = sub.findItem(id);
                if (current != null) {
                    current.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case OFF: {
                        id = SET_REPEAT_MODE_OFF;
                        break;
                    }
                    case ONE_TRACK: {
                        id = SET_REPEAT_MODE_SINGLE;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = SET_REPEAT_MODE_ALL;
                        break;
                    }
                    default: {
                        id = SET_REPEAT_MODE_OFF;
                    }
                }
                MenuItem current = sub.findItem(id);
                if (current != null) {
                    current.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists react. EXPANDED status runs a fresh expansion, SAVED reloads
        // the JSON with the 86,400,000 ms limit, and any other status leaves things alone.
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio133651_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    long maxAgeMillis = 86400000L;
                    loadPlaylist(maxAgeMillis);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the ListView in onResume, after the list has its data.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is about to be recreated for a configuration change, and reset in
        // the next onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list state is saved both in the Bundle and in listState. The pending item is stored
        // only when non-null. The dialog scroll offset is read only while track info is showing,
        // so otherwise the old trackInfoScrollY is not rewritten.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable(PENDING_TRACK_ITEM_KEY, pendingTrackItem);
        }
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needsRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Switches for the ringtone, notification, alarm and share entries, checked when the context
     * menu is built and again when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * The bind is made once, guarded by serviceBound and serviceBindRequested. Each receiver is
     * registered only while its field is null, and onStop unregisters it and nulls the field, so
     * register and unregister calls stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarUtils.updateActionBar(actionBar, selectedIndex);
        // Player type may have changed in settings while stopped, so it is read again on each
        // start.
        playerType = PlayerPreferences.getPlayerType(this);
        Intent i;
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            i = new Intent("com.alridor.DangdutTarlingCirebonan.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop, with no flag
        // guarding it.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs before the service has connected on a fresh start, in which case the bar is simply
        // disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding. Then the cache refresh task is cancelled, both services are unbound and all
        // three receivers are unregistered.
        super.onStop();
        if (playlistExpandable) {
            boolean managerIsBusy = Audio133651_PlaylistManager.isSavingOrExpanding(this);
            if (!managerIsBusy) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // A bind still pending is unbound too. Both flags are reset so the next onStart binds
        // again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        unbindService(cacheServiceConnection);
        cacheServiceBound = false;
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up again after restart. The spinner is
        // hidden and its pending flag cleared.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    /**
     * Null while unbound and after onDestroy; most calls into the service check it first.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * serviceBound and serviceBindRequested together decide in onStart and playTrack whether
     * another bindService call is needed; onStop clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Registered in onStart and unregistered in onStop, holding the activity. Each broadcast is
     * ignored unless the service holds this activity's playlist, so events from another list never
     * touch this screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio133651 activity;

        public AudioServiceReceiver(Audio133651 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlaylistActive = activity.isPlayingPlaylist();
            if (isPlaylistActive) {
                if ("com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.STATE");
                    intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
                    // valueOf throws IllegalArgumentException for an unknown state name and
                    // NullPointerException when the extra is missing.
                    PlayerState playerState = PlayerState.valueOf(state);
                    switch (playerState) {
                        case Paused: {
                            activity.updatePlayButtons(false);
                            if (activity.progressController != null) {
                                activity.progressController.start();
                            }
                            break;
                        }
                        // Stopped resets the bar and time to zero and shows play. It also blanks
                        // the title unless it already reads no_track.
                        case Stopped: {
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayButtons(false);
                            if (activity.progressController != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressController.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    activity.setTrackTitle("");
                                }
                            }
                            break;
                        }
                        case Playing: {
                            activity.updateSeekBar();
                            activity.updatePlayButtons(true);
                            if (activity.progressController != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressController.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                        // Preparing shows pause at once, before audio starts, and resets the
                        // position display to zero.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayButtons(true);
                            if (activity.progressController != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressController.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Every state change redraws the list so the rows can reflect the new state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while the seek bar is not cached, for example
                    // right after onStop.
                    if (activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTimeText(TimeFormat.format(seekPosition));
                    }
                } else if ("com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. A non-empty text is blanked when the service is
                    // stopped and the title shows anything else, matching the Stopped handling
                    // above.
                    if ((text == null) || (text.length() == 0)) {
                        text = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            PlayerState state = activity.audioService.getState();
                            if ((state == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                text = "";
                            }
                        }
                    }
                    activity.setTrackTitle(text);
                } else if (!"com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED".equals(action)
                        && "com.alridor.DangdutTarlingCirebonan.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
    /**
     * Null while unbound. Cache actions fall back to starting AudioCacheService with an intent,
     * except cancel, which needs the binding.
     */
    AudioCacheService audioCacheService;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio133651 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    private SetRingtoneReceiver setRingtoneReceiver;

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio133651 activity;

        public SetRingtoneReceiver(Audio133651 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's current playlist, reapply the
     * stored modes and sync it to the service. PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     * An ERROR with status ERROR_EXPANDING hides the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio133651 activity;

        public PlaylistManagerReceiver(Audio133651 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, so it asks whether the service
                // had no playlist or was on the old one. In either case it is given the new one
                // below.
                boolean serviceFollowsList = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loaded = Audio133651_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // A loaded playlist is saved straight back. After an expansion the manager
                    // saves it itself because of SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    if (serviceFollowsList) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.updateSeekBar();
                    // If the service is paused on this playlist, the blink starts again, matching
                    // what the Paused broadcast does.
                    boolean playerPaused = ((activity.audioService != null) && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused);
                    if (playerPaused) {
                        if (activity.progressController != null) {
                            activity.progressController.start();
                        }
                    }
                }
            } else if ("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceFollowsList = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expanded = Audio133651_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (serviceFollowsList) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when the manager's current playlist is null.
                activity.hideRefreshProgress();
            } else if (!"com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.alridor.DangdutTarlingCirebonan.Audio133651.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, its main thread; showTrackInfo and
     * onPrepareDialog post work to it so results run there.
     */
    private final Handler uiHandler = new Handler();

}
