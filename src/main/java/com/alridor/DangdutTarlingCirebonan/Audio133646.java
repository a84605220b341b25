package com.alridor.DangdutTarlingCirebonan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Playlist screen for this audio set. It binds to AudioService for playback and to
 * AudioCacheService for downloads. It starts Audio133646_PlaylistManager to load, expand or save
 * the playlist, and each of those results comes back as a broadcast. The three receivers are
 * registered in onStart and unregistered in onStop.
 */
public class Audio133646 extends SherlockListActivity 
  implements View.OnClickListener {

  /**
   * Added to every list position before the position is used as a playlist index, in list clicks
   * and in both context-menu handlers. Nothing in this class assigns it, so it stays 0 and list
   * positions equal playlist indices.
   */
  private int listOffset;
  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int rotationValue = -1;
  /**
   * Static, so every instance of this activity shares one helper.
   */
  private static ActionBarHelper sActionBarHelper = 
    new ActionBarHelper();

  private static boolean sShowControls = true;

  /**
   * The shuffle and repeat modes are stored under these keys as enum names and read back with
   * valueOf. Renaming an enum constant makes valueOf throw IllegalArgumentException for a value
   * saved earlier.
   */
  private static final String PREF_NAME =
    "com.alridor.DangdutTarlingCirebonan.AudioActivity";
  private static final String PLAYLIST_MODE_KEY =
    "PLAYLIST_MODE";
  private static final String REPEAT_MODE_KEY =
    "REPEAT_MODE";

  /**
   * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills it
   * in every time it is shown.
   */
  static final int ABOUT_DIALOG = 0;
  static final int TRACK_INFO_DIALOG = 2;
  static final int TRACK_INFO_LOAD_DIALOG = 3;

  // Context menu group ids.
  private static final int CTXMENU_ID_RINGTONE = 1;
  /**
   * The group id picks the action in onContextItemSelected, and the item id carries the adapter
   * position. onCreateContextMenu only adds groups 1 to 4 and 6; the other groups are handled but
   * never added here.
   */
  private static final int CTXMENU_ID_NOTIFICATION_SOUND = 2;
  private static final int CTXMENU_ID_ALARM_SOUND = 3;
  private static final int CTXMENU_ID_SHARE = 4;
  private static final int CTXMENU_ID_SHOW_DETAILS = 6;
  private static final int CTXMENU_ID_DOWNLOAD = 11;
  private static final int CTXMENU_ID_CACHE = 12;
  private static final int CTXMENU_ID_CANCEL = 13;
  private static final int CTXMENU_ID_PLAY = 14;
  private static final int CTXMENU_ID_PLAY_NOW = 15;
  private static final int CTXMENU_ID_PAUSE = 16;
  private static final int CTXMENU_ID_STOP = 17;
  private static final int CTXMENU_ID_CLEAR_BOOKMARK = 18;
  private static final int CTXMENU_ID_DELETE = 19;

  /**
   * -1 means the index is not resolved yet. onCreate fills it from ActionBarUtils.getScreenIndex only
   * while it is still -1.
   */
  int screenIndex = -1;
  boolean serviceBound = false;
  /**
   * True only when onCreate had no saved state. refreshList uses it once to follow a service that
   * is already playing, then clears it.
   */
  boolean firstLoad;

  // UI-related fields.
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean needRefreshAction;
  private boolean playlistExpandable;

  /**
   * Set before each bindService call and cleared together with serviceBound in onStop. This keeps
   * onStart and playTrack from binding a second time while a connection is pending.
   */
  private boolean bindRequested = false;
  boolean blinkVisible = false;

  private final Handler handler = new Handler();

  private View trackInfoView;
  boolean showingTrackInfo;

  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Compared against a live item's file name in isNewPageHtml. It is saved and restored across
   * recreation under the "LastBad7Html" key.
   */
  volatile String lastPageHtml;

  /**
   * The running metadata, asset or URL task. postTrackInfo and the asset-open failure path clear
   * it, and onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * The item whose track info is being fetched. It is saved in instance state, and a restored
   * non-null value makes onCreate pass a maximum age of 0 to startPlaylistLoad.
   */
  AudioItem pendingItem;
  Audio133646CacheRefreshTask cacheRefreshTask;

  private PlayerType playerType = PlayerType.STREAM; 
  private MenuItem refreshItem;
  private Parcelable listState;
  private Toast toast = null;
  String statusText;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingInstance;
  /**
   * Records a request to show progress that arrived before the refresh action item existed.
   * onCreateOptionsMenu honours it once the item is found, and it survives recreation through
   * instance state.
   */
  private boolean progressPending;

  // Controls fields.
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView timeTotalView;
  TextView timeCurrentView;
  SeekBar seekBar;

  private TextView trackTitleView;

  // Background image view.
  private ImageView background;

  // The bound audio service.
  AudioService audioService;

  // The bound cache service.
  AudioCacheService audioCacheService;

  // The current playlist.
  Playlist playlist;

  boolean cacheBound;

  CacheStore cacheStore;

  // Broadcast receiver for messages from the {@link AudioService}.
  private Audio133646AudioServiceReceiver audioServiceReceiver;

  // Broadcast receiver for messages from the {@link SetRingtoneService}.
  private Audio133646SetRingtoneReceiver setRingtoneReceiver;

  // Broadcast receiver for messages from the Playlist Manager.
  private Audio133646PlaylistManagerReceiver playlistManagerReceiver;

  // Defines callbacks for the service binding, passed to bindService().
  private ServiceConnection audioConnection = 
    new Audio133646ServiceConnection(this);

  // Defines callbacks for the cache binding.
  private ServiceConnection cacheConnection = 
    new Audio133646CacheConnection(this);

  /**
   * Started when the service reports Paused. It is stopped on Preparing, Stopped and Playing.
   */
  ProgressIndicator progressIndicator = 
    new ProgressIndicator(new Audio133646BlinkRunnable(this));

  // Periodically refreshes the seek bar while a track is playing.
  Runnable progressUpdater = new Audio133646ProgressUpdater(this);

  // Formats the track label for the specified AudioItem object,
  // which can be null.
  private String formatTrackLabel (final AudioItem item) {
    // A null item, or an item with an empty title and an empty file name, yields listening_to with
    // an empty label. Example: title "Song", album "LP", year "1999" gives "Song (LP, 1999)".
    // Title "Song" with only an artist "X" gives "Song (X)".
    String label;
    String trackLabel = "";

    if (item != null) {
      label = item.getTitle();
      String text;
      if (label != null && label.length() > 0) {
        trackLabel = label;

        // From here on, label holds the album rather than the title.
        label = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();

        boolean hasAlbum = label != null && label.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;

        if (hasAlbum || hasArtist || hasYear) {
          text = trackLabel + " (";
          if (hasAlbum) {
            text += label;
            if (hasArtist) {
              text += ", " + artist;
            }
            if (hasYear) {
              text += ", " + year;
            }
          } else if (hasArtist) {
            text += artist;
            if (hasYear) {
              text += ", " + year;
            }
          } else if (hasYear) {
            text += year;
          }
          text += ")";
          trackLabel = text;
        }

        // For subtitled items the file name follows the title and any parentheses, separated by a
        // space.
        if (item.shouldShareUri()) {
          if (trackLabel.length() > 0) {
            trackLabel += " ";
          }
          trackLabel += item.getUri();
        }
      } else {
        // Without a title the label falls back to the file name. If that is empty too, the label
        // stays "".
        label = item.getUri();
        if (label != null && label.length() > 0) {
          trackLabel = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, trackLabel);
  }

  // Sets the selected item as a ringtone for the user's phone.
  private void setRingtone (int position, int ringtoneType) {
    // The checks run in order: external storage mounted, a playlist, an item at the position, not
    // a live stream, and for TYPE_RINGTONE a telephony device. The work itself is done
    // asynchronously by SetRingtoneService. ringtoneType must be one of the three RingtoneManager
    // types, because getRingtoneTypeName throws for any other value, even on the error paths.
    String state = Environment.getExternalStorageState();
    AudioItem item = null;

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        // An out-of-range position leaves item null, which leads to the "could not get selected
        // item" toast.
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getTrackType().isLive()) {
            Toast.makeText(this, 
              getString(R.string.unable_to_set_live_stream, 
            	getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
          } else if (!isTelephonyPresent() 
            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            // Only notifications and alarms are allowed on Wifi only.
        	Toast.makeText(this, 
        	  R.string.unable_to_set_ringtone_on_wifi,
        		Toast.LENGTH_LONG).show();
          } else {
        	// Trigger the SetRingtoneService to assign the selected 
        	// item as the default notification, ringtone, or alarm.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra(
              "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra(
              "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER", 
          	  playlist.getFolder());
            intent.putExtra(
              "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE", 
              ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, 
        	R.string.error_could_not_get_selected_item,
        	  Toast.LENGTH_LONG).show();
        }
      } else {
    	Toast.makeText(this, 
     	  R.string.error_no_playlist,
    		Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, 
    	getString(R.string.unable_to_set_no_external_storage,
    	  getRingtoneTypeName(ringtoneType)),
    	    Toast.LENGTH_LONG).show();
    }
  }

  // Triggers the {@link Audio133646_PlaylistManager} to load the named 
  // playlist file.
  private void startPlaylistLoad (final long maxAge) {
	  
    // The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
    // makes the receiver expand the playlist. The file name must match the one used by
    // savePlaylist and expandPlaylist.
    final String action = 
      "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.action.LOAD";
    Intent intent = new Intent(action, null, 
      this, Audio133646_PlaylistManager.class);
    intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
  	  "Audio133646_playlist.json");

    // Maximum age of the saved playlist, in milliseconds.
    intent.putExtra(
      "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", 
      maxAge);
    startService(intent);
  }

  // Refreshes the list view.
  void refreshList (ListView listView) {
	  
    // With a null list view nothing happens: there is no adapter update, no autoplay, and
    // firstLoad is left unchanged.
    if (listView != null) {
      // Update the playlist.
      if (getListAdapter() == null) {
        // The adapter is created once. Later calls only swap the playlist inside it, which keeps
        // the list view bound to the same adapter.
        setListAdapter(new PlaylistAdapter(this, 
          this.playlist, R.layout.audio_list_row_audio133646));
      } else {
        // Update the adapter's playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }

      // Restore the appropriate position in the list.
      SharedPreferences settings = getPreferences(0);
      // Restores the row and pixel offset written by saveListPosition. Both default to 0, the top
      // of the list.
      if (settings != null) {
        int index = settings.getInt("listIndex", 0);
        int offset = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, offset);
      }

      // Start playing, if the service asks for auto-play.
      if (firstLoad && playlist != null && audioService != null) {
        boolean isSamePlaylist = 
          playlist.isSamePlaylist(audioService.getPlaylist());
        // Restarts from track 0 of this playlist when the service has auto-play on, or when it
        // auto-plays when idle and holds a different playlist.
        if (audioService.isAutoPlayEnabled() || 
          (audioService.isAutoPlayWhenIdle() && !isSamePlaylist)) {
          playTrack(0);
        }
        firstLoad = false;
      }
    }
  }

  // Stores the track info of the specified item, including the 
  // Shoutcast details if there are any.
  void setTrackInfo (AudioItem item, StreamInfo info) {

    // StreamInfo.empty() is compared by identity. postTrackInfo passes exactly that instance
    // when a live page has not changed. A song title is added after a blank line, for example
    // "Station" + newline + newline + "Song".
    if (info != null && info != StreamInfo.empty()) {
      String newline = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + newline + newline 
          + info.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
        .append(info.getStatus() != 0
          ? getString(R.string.metadata_status_online)
          : getString(R.string.metadata_status_offline))
        .append(newline)
        .append(getString(R.string.metadata_current_listeners,
          Integer.valueOf(info.getCurrentListeners()), 
          Integer.valueOf(info.getUniqueListeners())))
        .append(newline)
        .append(getString(R.string.metadata_peak_listeners,
          Integer.valueOf(info.getPeakListeners())))
        .append(newline)
        .append(getString(R.string.metadata_max_listeners,
          Integer.valueOf(info.getMaxListeners())))
        .append(newline)
        .append(getString(R.string.metadata_bitrate,
          Integer.valueOf(info.getBitrate())))
        .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always emptied, so onPrepareDialog hides those rows.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  // Clears the running track info task and posts the result 
  // to the main thread.
  void postTrackInfo (AudioItem item, StreamInfo info) {

    // The task and pending item are cleared on the calling thread. The dialog update runs on the
    // thread the handler was created on, which is the activity's thread.
    trackInfoTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Audio133646TrackInfoRunnable(this, item, info));
    }
  }

  // The helpers of this screen reach the steps below under these names.

  // Resets the saved scroll offset of the track info dialog.
  void resetScrollY () {
    trackInfoScrollY = 0;
  }

  // Forgets the item whose track info was being fetched.
  void clearTrackInfoItem () {
    pendingItem = null;
  }

  // Forgets the track info task; it is not cancelled here.
  void clearTrackInfoTask () {
    trackInfoTask = null;
  }

  // Starts blinking the current-time label, as for a paused track.
  void startLoadingIndicator () {
    if (progressIndicator != null) {
      progressIndicator.start();
    }
  }

  // Shows the shuffle and repeat indicators for the stored modes.
  void updateIndicators () {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  // Plays the first track of the playlist (first connection to the service).
  void playFirstTrack () {
    playTrack(0);
  }

  // Ends the first load.
  void clearInitialLoad () {
    firstLoad = false;
  }

  // Drops the cache store reference when the cache service goes away.
  void clearCacheStore () {
    cacheStore = null;
  }

  // Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on.
  static String formatTime (int millis) {
    return TimeFormat.format(millis);
  }

  // Always false.
  static boolean shouldTrackPosition () {
    return false;
  }

  // Always false; it is also the flag handed to the service after a playlist handover.
  static boolean shouldRefreshCache () {
    return false;
  }

  // Shows the shuffle indicator for the specified mode.
  void updateShuffleIndicator (PlaylistMode mode) {

    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      // Any mode other than SHUFFLE shows the shuffle-off icon.
      switch (mode) {
        case SEQUENTIAL:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  // Applies the playlist mode to both playlists, stores it and 
  // optionally shows a message.
  private void setPlaylistMode (PlaylistMode mode, String message) {

    // The local playlist is reshuffled every time SHUFFLE is chosen.
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
      // The service's playlist is reshuffled only when its items differ from the local playlist,
      // or when there is no local playlist.
      if (mode == PlaylistMode.SHUFFLE && 
        (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    // commit writes synchronously. getPlaylistMode reads the value back from this same preferences
    // file.
    SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(PLAYLIST_MODE_KEY, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  // Shows the repeat indicator for the specified mode.
  void updateRepeatIndicator (RepeatMode repeatMode) {

    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch (repeatMode) {
        case OFF:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          indicator.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  // Applies the repeat mode to the service and the playlist, stores 
  // it and optionally shows a message.
  private void setRepeatMode (RepeatMode repeatMode, String message) {

    // The service, the local playlist, the indicator and the stored preference are all updated
    // together, so they agree afterwards.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE_KEY, repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  // Shows the pause button while this playlist is playing, and the 
  // play button otherwise.
  void updatePlayPauseButtons (boolean playing) {

    // Pause is shown only while the service is playing this playlist. If the service is playing
    // something else, play stays visible.
    boolean showPause = playing && isPlayingPlaylist();
    // Buttons are looked up lazily and kept, because the controls come from a ViewStub inflated in
    // onCreate.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Returns true if the cache service holds a file for the 
  // specified name.
  boolean isCached (String fileName) {

    // A null or empty name returns false without touching the cache. The check needs a bound cache
    // service and an existing file on disk.
    return audioCacheService != null && fileName != null 
      && fileName.length() > 0 
      && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  // Returns true if 'html' represents a different HTML page than the 
  // most recent one from a radio station.
  boolean isNewPageHtml (String html) {
	  
    // A null page is never new. A non-null page counts as new whenever lastPageHtml is still null.
    return html != null && !html.equals(lastPageHtml);
  }

  // Selects and plays the track identified by its index in the playlist.
  void playTrack (int position) {
	  
    // The current index is set on the playlist before the item is looked up. The item is taken
    // from the list adapter, so an adapter must already be set.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      // The service is prepared with auto-start off. The play intent carrying TRACK_INDEX is what
      // actually starts playback.
      audioService.refresh();
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), 
        null, this, audioService.getClass());
      intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", 
        position);
      startService(intent);
      // Clearing the cached view makes updateSeekBar set the title again from the service.
      trackTitleView = null;

      // Before the first connection the same play intent is used to bind. The seek bar is updated
      // only when the service is already bound.
      if (!serviceBound) {
    	bindRequested = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      } else {
        // Update the seek bar and total time.
        updateSeekBar();
      }
    }
  }

  // Hands the specified playlist to the audio service, carrying over 
  // the current track and the state of the service's playlist.
  void updateServicePlaylist (Playlist newPlaylist) {

    // Nothing happens unless both the service and newPlaylist exist. The service playlist's state
    // is always copied onto newPlaylist before the handover.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkConsistency();
        // When the service playlist matches the local one, the index is not carried over.
        if (!servicePlaylist.isIdentical(playlist)) {
          // When it matches neither the local nor the new playlist, the method returns and the
          // service keeps its own playlist.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int currentIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only while it still points at the item being played.
          // Otherwise the played item is searched for in newPlaylist, first by item and then by
          // file name.
          if (currentIndex == -1 || !AudioItem.isSameItem(
            servicePlaylist.getItem(currentIndex), 
              audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              // Match the item first, then its file name.
              currentIndex = newPlaylist.indexOf(current);
              if (currentIndex == -1) {
                currentIndex = newPlaylist.indexOfUri(
                  current.getUri());
              }
            } else {
              currentIndex = -1;
            }
          }
          // A miss leaves -1, which is applied only if newPlaylist contains it. Otherwise
          // newPlaylist keeps its own current index.
          if (newPlaylist.isValidIndex(currentIndex)) {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  // Displays the specified message as a toast.
  private void showToast (final String message) {
	  
    // One Toast is reused, so a new message replaces the one showing instead of queueing behind
    // it.
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  // Returns the display name of the specified ringtone type.
  private String getRingtoneTypeName (final int type) {
	  
    // Throws IllegalArgumentException for anything other than TYPE_RINGTONE, TYPE_NOTIFICATION or
    // TYPE_ALARM.
    String title;
    
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        title = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        title = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        title = getString(R.string.alarm_sound);
        break;
	  default:
	    throw new IllegalArgumentException("Invalid type: " + type);
    }
    return title;
  }

  // Updates the total-time label with the specified value.
  private void setTimeTotal (final String value) {

    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(value);
    }
  }

  // Updates the current-time label with the specified value.
  final void setTimeCurrent (final String value) {
	  
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(value);
    }
  }

  // Expands a playlist from the resources array.
  final void expandPlaylist () {
	  
    // The playlist is built without tracks and registered with the manager before the service
    // starts. The service fills it from the resource arrays and saves it to the same JSON file.
    // The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast, which hides the progress
    // indicator.
    Intent intent = new Intent(
      "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.action.EXPAND", 
        null, getApplicationContext(), 
          Audio133646_PlaylistManager.class);

    // The same id is used by the non-expandable playlist built in onCreate.
    String id = "Audio133646/playlist_594348_568430_133646";
    final Playlist pl = new PlaylistBuilder(this)
      .setName(id)
      .setExpandMode(ExpandMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(getRepeatMode())
      .setOwnerClass(getClass().getName())
      .build();

    if (pl != null) {
      Audio133646_PlaylistManager.setCurrentPlaylist(pl);

      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", 
        R.array.Audio133646_track_files);
      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio133646_track_titles);
      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio133646_track_descriptions);
      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        R.array.Audio133646_track_types);
      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", 
        "Audio133646_playlist.json");
      intent.putExtra(
        "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
        true);
      startService(intent);
      showExpandingProgress();
    } else {
      // When the build fails, the user is told and the list is refreshed with whatever playlist is
      // already held.
      Toast.makeText(this,
    	R.string.unable_to_expand_playlist, 
          Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  // Updates the track-title view and stores the new title.
  final void setTrackTitle (final String title) {

    // statusText is kept even when the view is missing, so it still reaches instance state.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  // Returns the repeat mode that should be used.
  final RepeatMode getRepeatMode () {
	  
    RepeatMode repeatMode = null;
    // The stored name, or OFF when none is stored, takes precedence. The playlist, service and OFF
    // fallbacks are used only when no preferences object is returned. An unknown stored name makes
    // valueOf throw IllegalArgumentException.
    SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
    if (settings != null) {
      repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, 
        RepeatMode.OFF.name()));
    }
    if (repeatMode == null) {
      // Get the repeat mode from the current playlist.
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
    	// No playlist.  Get the repeat mode from the Audio Service.
        repeatMode = audioService.getRepeatMode();
      } else {
    	repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  // Returns the playlist mode that should be used.
  final PlaylistMode getPlaylistMode () {
	  
    PlaylistMode playlistMode = null;
    // Same precedence as getRepeatMode. The stored name or SEQUENTIAL wins, and an unknown name
    // throws IllegalArgumentException.
    SharedPreferences settings = getSharedPreferences(PREF_NAME, 0);
    if (settings != null) {
      playlistMode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE_KEY, 
    	PlaylistMode.SEQUENTIAL.name()));
    }
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
    	// No playlist.  Get playlist mode from the Audio Service.
    	playlistMode = audioService.getPlaylistMode();
      } else {
    	playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  // Saves the current list position.
  private void saveListPosition () {
	  
    // The index is the first visible row, and the offset is that row's top in pixels, which is
    // negative when the row is partly scrolled off. Example: row 5 scrolled 20 px up gives index 5
    // and offset -20, which setSelectionFromTop restores exactly.
    int index = getListView().getFirstVisiblePosition();
    View firstView = getListView().getChildAt(0);
    int offset = firstView == null ? 0 : firstView.getTop();

    // getPreferences(0) is this activity's own file, separate from PREF_NAME.
    SharedPreferences settings = getPreferences(0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", offset);
        if (playlist != null) {
          editor.putString("playerState",
            playlist.getPlayerState().name());
          editor.putInt("currentTrack",
            playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  // Returns true if the service is playing this playlist, or false 
  // if it is playing something else.
  final boolean isPlayingPlaylist () {
	  
    // False when either side is missing, and when the service holds a playlist that isSamePlaylist
    // does not match.
    return audioService != null && playlist != null &&
      playlist.isSamePlaylist(audioService.getPlaylist());
  }

  // Returns true if telephony features are available in the OS, or 
  // false if only Wifi is available on the device.
  private boolean isTelephonyPresent () {

    // A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE is treated as a
    // Wifi-only device.
    TelephonyManager manager = 
      (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return manager == null || 
      manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  // Creates a share intent based on the current track.
  private Intent createShareIntent () {
	  
    // Text is chosen in order of precedence. First comes the service's track title, unless it is
    // the no_track text, plus the file name for subtitled items. Next comes the local current
    // item. The theme name is used when both are empty.
    String listenTo = "";

    if (audioService != null && audioService.hasCurrentTrack()) {
      String msg = audioService.getNowPlayingText();
      if (msg != null && msg.length() > 0 &&
        !msg.equals(getString(R.string.no_track))) {
    	listenTo += getString(R.string.listening_to, msg);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null && audioItem.shouldShareUri()) {
        if (listenTo.length() > 0) {
          listenTo += " ";
        }
        listenTo += audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      listenTo += formatTrackLabel(playlist.getCurrentItem());
    }

    if (listenTo.length() == 0) {
      listenTo = getString(R.string.listening_to, ActionBarUtils.getTitle(this, screenIndex));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, listenTo);
    return intent;
  }

  // Shows the progress indicator in the refresh action, or remembers 
  // to show it once the action item exists.
  private void showExpandingProgress () {
	  
    // If the refresh item is not there yet, the request is kept in progressPending and
    // onCreateOptionsMenu repeats it.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  // Updates the UI to hide the progress indicator.
  final void hideExpandingProgress () {

    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }

  // Updates the seek bar's range based on the duration of the
  // current track, if supported, or a place holder value 
  // otherwise.
  final void updateSeekBar () {

    // The seek bar is looked up again on every call, because onStop clears the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // When the service is not playing this playlist, the bar is disabled but the time labels are
      // left as they are.
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasCurrentTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
        	setTrackTitle(audioService.getNowPlayingText());
          }

          // Update the current seek position.
          int position = audioService.getPosition();
          // A position or duration of -1 is shown as 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormat.format(position));
          } else {
        	seekBar.setProgress(0);
        	setTimeCurrent("0:00");
          }

          // Update the total duration.
          int duration = audioService.getDuration();
          if (duration != -1) {
        	setTimeTotal(TimeFormat.format(duration));
          } else {
        	setTimeTotal("0:00");
          }
          // progressUpdater is posted after one second only while the service is playing right
          // now.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // The listener is reinstalled on every call.
        seekBar.setOnSeekBarChangeListener(new Audio133646SeekListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
    	// No current track.  Disable the seek bar.
        seekBar.setEnabled(false);
      }
    }
  }

  // Save the current playlist to disk.
  final void savePlaylist () {

    // The playlist is registered as the manager's current playlist before the service starts, and
    // the manager saves whichever playlist is current. The file name matches startPlaylistLoad and
    // expandPlaylist.
    final String action = 
      "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.action.SAVE";
    Intent intent = new Intent(action, 
      null, this, Audio133646_PlaylistManager.class);
    intent.putExtra("com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME",
      "Audio133646_playlist.json");
    Audio133646_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
	  
    // ActivityHooks runs before the default back handling.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  // Handles the remaining button clicks for the play, pause, and 
  // stop buttons, etc., located in the lower panel of the main view.
  @Override
  public void onClick (View view) {
	  
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        // Play button pressed.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), 
            null, this, audioService.getClass());
          intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX",
        	(playlist != null) ? playlist.getCurrentIndex() : 0);
          intent.putExtra(
        	"com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        // Pause button pressed.
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), 
            null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        // Stop button pressed.
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), 
            null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // Previous button pressed.
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), 
            null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, 
        	R.string.error_no_playlist, 
        	  Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        // Next button pressed.
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), 
            null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, 
        	R.string.error_no_playlist, 
        	  Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Shuffle indicator pressed.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Repeat indicator pressed.
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF:
        	setRepeatMode(RepeatMode.ONE_TRACK, 
        	  getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
        	setRepeatMode(RepeatMode.ALL_TRACKS, 
        	  getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
        	setRepeatMode(RepeatMode.OFF, 
        	  getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  // Handles callback actions when an item in the context menu 
  // has been selected.
  @Override
  public boolean onContextItemSelected (android.view.MenuItem item) {
	  
    // The item id is the adapter position set in onCreateContextMenu, and listOffset is added here
    // exactly once. An item id of -1, or an unknown group, is passed to the superclass.
    boolean processed = true;

    // Handle item selection.
    int index = item.getItemId();
    if (index != -1) {
      int position = listOffset + index;

      switch (item.getGroupId()) {
        case CTXMENU_ID_RINGTONE:
          // 'Set as Ringtone' pressed.
          if (ringtoneEnabled) {
            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case CTXMENU_ID_NOTIFICATION_SOUND:
          // 'Set as Notification Sound' pressed.
          if (notificationEnabled) {
            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case CTXMENU_ID_ALARM_SOUND:
          // 'Set as Alarm Sound' pressed.
          if (alarmEnabled) {
            setRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case CTXMENU_ID_SHARE:
          // 'Share...' pressed.
          Intent intent = null;
          String title = null;

          if (shareEnabled) {
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                title = formatTrackLabel(audioItem);
                if (title.length() == 0) {
                  title = getString(R.string.listening_to,
                    ActionBarUtils.getTitle(this, screenIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
              } else {
                Toast.makeText(this, 
                  R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, 
          	    R.string.error_no_playlist, 
          	      Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case CTXMENU_ID_SHOW_DETAILS:
          // Show Details.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioItem.getTrackType().isLive();
              // pendingItem must be set before showDialog, because onPrepareDialog reads it to
              // start loading the info.
              pendingItem = audioItem;
              showDialog(TRACK_INFO_LOAD_DIALOG);
            }
          }
          break;
        // PLAY and PLAY_NOW both start the track at the position.
        case CTXMENU_ID_PLAY:
          playTrack(position);
          break;
        case CTXMENU_ID_PLAY_NOW:
          playTrack(position);
          break;
        case CTXMENU_ID_PAUSE:
          // Pause and Stop act only when the service is playing this playlist and the position is
          // its current track. Otherwise they do nothing.
          if (audioService != null && playlist != null) {
            boolean playingPlaylist = playlist.isSamePlaylist(
            		audioService.getPlaylist());
            if (playingPlaylist && playlist.isCurrentIndex(position)) {
            	audioService.refresh();
            	audioService.setAutoPlay(false);
            	startService(new Intent(audioService.getPauseAction(),
            		null, this, audioService.getClass()));
            }
          }
          break;
        case CTXMENU_ID_STOP:
          if (audioService != null && playlist != null) {
        	boolean playingPlaylist = playlist.isSamePlaylist(
        	  audioService.getPlaylist());
        	if (playingPlaylist && playlist.isCurrentIndex(position)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(),
            	null, this, audioService.getClass()));	
            }
          }
          break;
        case CTXMENU_ID_CLEAR_BOOKMARK:
          // Clearing a bookmark resets the stored progress to 0. For the track currently being
          // played, the service also seeks to 0. Without a cache service, and for a track that is
          // not current, nothing changes.
          if (audioService != null && playlist != null) {
            boolean playingPlaylist = 
            		playlist.isSamePlaylist(audioService.getPlaylist());
            boolean refreshRequired = false;
            if (playingPlaylist && playlist.isCurrentIndex(position)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
            	audioCacheService.savePosition(
            	  playlist.getItemUri(position), 0);
              }
              refreshRequired = true;
            } else if (audioCacheService != null) {
              audioCacheService.savePosition(
            	playlist.getItemUri(position), 0);
              refreshRequired = true;
            }
            if (refreshRequired) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case CTXMENU_ID_DOWNLOAD:
          // Live and non-cacheable items are skipped. A bound cache service is called directly;
          // otherwise the download is requested through an intent. Download and Cache differ only
          // in the third argument and the AUTOPLAY extra.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() &&
                      !audioItem.getTrackType().isLive()) {
              if (audioCacheService != null) {
            	audioCacheService.download(
            	  audioItem.getUri(), false, true);
              } else {
            	String action = 
            	  "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD";
            	intent = new Intent(action, null,
            	  getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", 
            	  audioItem.getUri());
            	intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", true);
            	startService(intent);
              }
            }
          }
          break;
        case CTXMENU_ID_CACHE:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() &&
          	  !audioItem.getTrackType().isLive()) {
              if (audioCacheService != null) {
            	audioCacheService.download(audioItem.getUri(),
            	  false, false);
              } else {
            	String action = 
            	  "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD";
            	intent = new Intent(action, null,
            	  getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", 
            	  audioItem.getUri());
            	intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false);
            	startService(intent);
              }
            }
          }
          break;
        case CTXMENU_ID_CANCEL:
          // Cancel has no intent fallback, so it needs a bound cache service.
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case CTXMENU_ID_DELETE:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              if (audioCacheService != null) {
            	audioCacheService.deleteItem(audioItem.getUri());
              } else {
            	final String action = 
            	  "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE";
            	intent = new Intent(action, null,
            	  getApplicationContext(), AudioCacheService.class);
            	intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", 
            	  audioItem.getUri());
            	startService(intent);
              }
            }
          }
          break;
        default:
          processed = super.onContextItemSelected(item);
      }
    } else {
      // Item is not positioned within the list.
      processed = super.onContextItemSelected(item);
    }
    return processed;
  }

  // Handles initialization tasks that are performed only once during
  // each Activity lifecycle, such as initializing the playlist and 
  // creating buttons and other views.
  @Override
  public void onCreate (final Bundle savedInstanceState) {
	  
    // The layout must be set before any findViewById call below.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // Initialize the playlist controls.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With View.NO_ID the inflated panel keeps the id from its own layout.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        // Hide the stub when the control panel could not be inflated.
        stub.setVisibility(View.GONE);
      } else {
        TextView trackTitleView = (TextView) 
          inflated.findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            // If parsing fails, the text keeps the colour from the layout.
            trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException ex) {
        	// Do nothing, leave it the way it was.
          }
        }
      }
    }

    // The control buttons exist only if the stub above was inflated.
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
    ImageButton prevButton = 
      (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = 
      (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    View indicator = findViewById(R.id.indicator_shuffle_box);
    if (indicator != null) {
      indicator.setOnClickListener(this);
    }
    indicator = findViewById(R.id.indicator_repeat_box);
    if (indicator != null) {
      indicator.setOnClickListener(this);
    }

    if (screenIndex == -1) {
      screenIndex = ActionBarUtils.getScreenIndex(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Set the up navigation affordance.
      ActionBarUtils.setupActionBar(actionBar, false,
          sActionBarHelper.isHomeAsUpEnabled(this, "list"));
      // Set the action bar color for this theme.
      ActionBarUtils.setupNavigation(this, actionBar, screenIndex);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // ARGB colour: alpha 0x7f, about half opaque, over grey 0x333333.
      frosting.setBackgroundColor(0x7f333333);
    }

    boolean gettingTrackInfo = false;
    // The keys read here must match those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      // Get a flag indicating whether the activity is showing 
      // track info right now.
      showingTrackInfo = 
    	savedInstanceState.getBoolean("ShowingTrackInfo");
      lastPageHtml = 
    	savedInstanceState.getString("LastBad7Html");

      pendingItem = 
        savedInstanceState.getParcelable("GettingTrackInfo");
      // A pending track-info request means the dialog will keep loading, so the saved playlist is
      // loaded with a maximum age of 0.
      if (pendingItem != null) {
        gettingTrackInfo = true;
      }

      // Get the track-info parameters to restore scroll position.
      trackInfoTitle = 
        savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = 
        savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = 
        savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = 
        savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = 
        savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = 
    	savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = 
        savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = 
        savedInstanceState.getString("StatusText");
      // The title view is restored from the saved status text.
      if (statusText != null) {
    	setTrackTitle(statusText);
      }
      progressPending = 
        savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = 
        savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = 
        savedInstanceState.getBoolean("PlaylistIsExpandable");
    }


    // Instantiate the current playlist, if there is one.
    firstLoad = (savedInstanceState == null);

    // isExpandable reports whether the playlist is expandable. Expandable playlists are
    // loaded from the saved JSON through the manager. Other playlists are built here directly from
    // the resource arrays.
    if (!Audio133646_PlaylistManager.isLoadingOrExpanding(this)) {
      // Load the playlist unless the manager is still busy with it.
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Audio133646_track_types,
          R.array.Audio133646_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // The maximum age is one day, 60 * 60 * 1000 * 24 = 86,400,000 ms, unless track info is
        // showing or pending, in which case it is 0.
        long msecs = 0;
        if (!showingTrackInfo && !gettingTrackInfo) {
          // Accept a saved playlist up to one day old.
          msecs = 60 * 60 * 1000 * 24;
        }
        startPlaylistLoad(msecs);
      } else {
        playlist = new PlaylistBuilder(this)
          .setName("Audio133646/playlist_594348_568430_133646")
          .setResources(this,
            R.array.Audio133646_track_files,
            R.array.Audio133646_track_titles,
            R.array.Audio133646_track_descriptions,
            R.array.Audio133646_track_types)
          .setExpandMode(ExpandMode.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(getRepeatMode())
          .setOwnerClass(getClass().getName())
          .build();
        refreshList(listView);
      }
    } else {
      // The Playlist Manager is still running; its broadcast will 
      // deliver the playlist.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio133646_track_types,
            R.array.Audio133646_track_files);
        needRefreshAction = playlistExpandable;
      }
      // Shows the progress indicator again if an expansion is still running.
      if (Audio133646_PlaylistManager.isExpanding(this)) {
        showExpandingProgress();
      }
    }
    // Makes the volume keys adjust music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(this, (LinearLayout)
      findViewById(R.id.contentLayout));
    ThemeHelper.apply(this);

    WindowManager wm = 
      (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      rotationValue = display.getRotation();
    }
  }

  // Builds context menus.
  @Override
  public void onCreateContextMenu (ContextMenu menu, View view, 
    ContextMenu.ContextMenuInfo menuInfo) {
	  
    super.onCreateContextMenu(menu, view, menuInfo);
    // Context menus are registered only for the list view, so menuInfo is an
    // AdapterContextMenuInfo.
    AdapterView.AdapterContextMenuInfo info = 
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The offset is applied only for this lookup. Menu items carry the raw info.position, and
    // onContextItemSelected adds listOffset itself.
    int position = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
    	menu.setHeaderTitle(item.getTitle());
    	// Track info is offered only when there is an item.
    	menu.add(CTXMENU_ID_SHOW_DETAILS, info.position, 0,
  	      R.string.audio_context_menu_track_info);
      } else {
    	menu.setHeaderTitle(
    	  R.string.audio_context_menu_title);
      }

      // The ringtone entry is hidden on devices without telephony, matching the check in
      // setRingtone.
      if (ringtoneEnabled && isTelephonyPresent()) {
        menu.add(CTXMENU_ID_RINGTONE, info.position, 0, 
      	  R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(CTXMENU_ID_NOTIFICATION_SOUND, info.position, 0, 
          R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(CTXMENU_ID_ALARM_SOUND, info.position, 0, 
      	  R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(CTXMENU_ID_SHARE, info.position, 0, 
      	  R.string.audio_context_menu_share);
      }
    }
  }

  // Called when it's time to create a new dialog to display.
  @Override
  protected Dialog onCreateDialog (int id) {
	  
    Dialog dialog;
    ProgressDialog progressDialog;

    switch (id) {
      case ABOUT_DIALOG:
    	dialog = AboutDialogs.createAboutDialog(this);
        break;
      case TRACK_INFO_DIALOG:
        // The view is kept so that onPrepareDialog and onSaveInstanceState can reach its children.
        // It is inflated once per dialog, because onCreateDialog runs only once for each id.
        trackInfoView = LayoutInflater.from(this).inflate(
          R.layout.audio_track_info, null);
        // Create the Track Info dialog.
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, 
            new Audio133646ClickListener(this))
          .setOnCancelListener(new Audio133646CancelListener(this))
          .create();
      break;
      case TRACK_INFO_LOAD_DIALOG:
        // The cancel listener belongs to Audio133646TaskCancelListener.
        progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(
          getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
 	    progressDialog.setOnCancelListener(
 		  new Audio133646TaskCancelListener(this));
        break;
 	  default:
 		dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  // Create the options menu.
  @Override
  public boolean onCreateOptionsMenu (Menu menu) {
	  
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built when the menu is created, so it shows the track as of that moment.
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = 
          (ShareActionProvider) item.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The default menu is inflated after the share item has been set up or removed.
    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh action exists only for expandable playlists. Otherwise refreshItem stays null
    // and progress requests only set progressPending.
    if (needRefreshAction) {
      // Retain a pointer to the progress animation.
      refreshItem = menu.findItem(R.id.refresh);

      if (progressPending) {
        // Animation request pended, so start it now.
        showExpandingProgress();
      }
    } else {
      // Remove the refresh action item.
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  // Cancels the track info task and releases the background image.
  @Override
  protected void onDestroy () {

    // Any running track-info task is cancelled and the background image released, so neither keeps
    // a reference to this activity.
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    this.audioService = null;
    if (background != null) {
      background.setImageDrawable(null);
      background.setBackgroundDrawable(null);
      background = null;
    }
  }

  // Plays the clicked track.
  @Override
  protected void onListItemClick (ListView listView, View view, final int index, long id) {
	  
    int position = listOffset + index;
    // Negative positions are ignored, but the superclass is still called.
    if (position >= 0) {
      playTrack(position);
    }
    super.onListItemClick(listView, view, index, id);
  }

  // Handles options menu selections.
  @Override
  public boolean onOptionsItemSelected (MenuItem item) {
	  
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), 
            null, this, audioService.getClass());
          startService(intent);
        }
        break;
      case R.id.refresh:
        // The list position is saved before expanding, so refreshList can restore it afterwards.
        saveListPosition();
        expandPlaylist();
        break;
      case R.id.share:
        startActivity(createShareIntent());
        break;
      case R.id.shuffle_mode_on:
        // Returning false lets ActionBarUtils and the superclass also see the shuffle items.
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.repeat_mode_off:
        // Repeat changes from the menu need a local playlist; otherwise they fall through to the
        // other handlers.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;
      case R.id.goto_current_track:
        // This entry always shows the no-current-track toast.
        Toast.makeText(this, 
      	  R.string.no_current_track, 
      		Toast.LENGTH_LONG).show();
        break;
      default:
        handled = false;
        break;
    }
    // Returns true when this method, ActionBarUtils or the superclass handled the item.
    return handled || ActionBarUtils.handleOptionsItem(this, item) ||
      super.onOptionsItemSelected(item);
  }

  // Any time the activity is paused, save its list position.
  @Override
  protected void onPause () {
	  
    ActivityHooks.onPause(this);
    super.onPause();
    // The position saved here is restored by refreshList.
    saveListPosition();
    retainingInstance = false;
  }

  // Fills in the track info dialogs before they are shown.
  @Override
  protected void onPrepareDialog (int dialogId, Dialog dialog) {
	  
    super.onPrepareDialog(dialogId, dialog);
    switch (dialogId) {
      case TRACK_INFO_DIALOG:
        // Update the Track Info dialog.
        if (showingTrackInfo && trackInfoView != null) {
          TextView titleText = (TextView) 
        	trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleText.setText(trackInfoTitle);
            } else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        	if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          } else {
        	if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (artistText != null) {
            	artistText.setVisibility(View.GONE);
            }
          }

          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (albumText != null) albumText.setVisibility(View.GONE);
          }
          
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (yearText != null) yearText.setVisibility(View.GONE);
          }
          
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
          }
          
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) heading.setVisibility(View.VISIBLE);
            if (line != null) line.setVisibility(View.VISIBLE);
            if (descText != null) {
              descText.setText(trackInfoDescription);
              descText.setVisibility(View.VISIBLE);
              ScrollView scrollView = 
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
            	// Scroll to the appropriate position using a runnable.
                scrollView.post(new Audio133646ScrollRunnable(this, scrollView));
              }
            }
          } else {
        	if (heading != null) heading.setVisibility(View.GONE);
            if (line != null) line.setVisibility(View.GONE);
            if (descText != null) descText.setVisibility(View.GONE);
          }
        }
        break;
      case TRACK_INFO_LOAD_DIALOG:
        // Live items fetch metadata again only when the page differs from the last one; otherwise
        // empty info is posted at once. Static items load from assets or from a URL. With no
        // pending item, an error runnable is posted instead.
        AudioItem item = pendingItem;
        if (item != null) {
          if (item.getTrackType().isLive()) {
            if (!isNewPageHtml(item.getUri())) {
              // Page hasn't changed, so use last settings.
              postTrackInfo(item, StreamInfo.empty());
            } else {
            	// Page is new, so load it.
            	pendingItem = item;
            	Audio133646ResolveListener callback =
            	  new Audio133646ResolveListener(this, item);
            	MetadataTask metadataTask = new MetadataTask(callback);
            	trackInfoTask = metadataTask;
            	metadataTask.execute(item.getUri());
            }
          } else {
            // Load metadata for static file here.
            pendingItem = item;
            Audio133646InfoCallback callback = 
              new Audio133646InfoCallback(this, item);

            if (item.isAsset()) {
              // Start a new AssetLoadTask.
              AssetLoadTask assetTask = new AssetLoadTask(callback);
              trackInfoTask = assetTask;
              try {
                // Build the asset path from the playlist folder.
                String fileName = item.getUri();
                // A dialog restored before the playlist has loaded fails like an asset that cannot be
                // opened.
                if (playlist == null) {
                  throw new IOException("No playlist yet for " + fileName);
                }
                // Example: folder "audio" and file "a.mp3" give
                // "audio/a.mp3", while an empty or null folder leaves the name as it is.
                String folder = playlist.getFolder();
                if (folder != null && !"".equals(folder)) {
                  fileName = folder + '/' + fileName;
                }
                // Create a task to get metadata from a local file.
                final AssetFileDescriptor fd = getAssets().openFd(fileName);
                assetTask.execute(fd);
              } catch (IOException ex) {
                // When the asset cannot be opened, the task and item are cleared and the failure
                // is reported on the handler's thread.
                ex.printStackTrace();
                trackInfoTask = null;
                pendingItem = null;
                if (handler != null) {
                  // Report the failure on the main thread.
                  handler.post(new Audio133646ItemInfoRunnable(this, item));
                }
              }
            } else {
            	// Start a new UrlLoadTask.
            	UrlLoadTask urlTask = new UrlLoadTask(callback);
            	trackInfoTask = urlTask;
            	urlTask.execute(item.getUri());
            }
          }
        } else if (handler != null) {
          handler.post(new Audio133646ErrorToast(this));
        }
        break;
    }
  }

  // Updates the check marks of the shuffle and repeat menu items to 
  // reflect the current modes.
  @Override
  public boolean onPrepareOptionsMenu (Menu menu) {
	  
    SubMenu subMenu = null;
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      subMenu = item.getSubMenu();
      if (subMenu != null) {
	     // Checks the submenu item that matches the stored modes. An unknown repeat mode checks
	     // "off".
	     PlaylistMode mode = getPlaylistMode();
 		  int menuId = mode == PlaylistMode.SEQUENTIAL ? 
 			R.id.shuffle_mode_off : R.id.shuffle_mode_on;
 		  item = subMenu.findItem(menuId);
 		  if (item != null) {
 			item.setChecked(true);
 		  }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      subMenu = item.getSubMenu();
      if (subMenu != null) {
    	 RepeatMode repeatMode = getRepeatMode();
     	 int menuId;
    	  
         switch (repeatMode) {
      	   case OFF:
      		 menuId = R.id.repeat_mode_off;
   		     break;
           case ONE_TRACK:
             menuId = R.id.repeat_mode_single;
     		 break;
           case ALL_TRACKS:
             menuId = R.id.repeat_mode_all;
     		 break;
 		   default:
 			 menuId = R.id.repeat_mode_off;
 			 break;
    	}
        item = subMenu.findItem(menuId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  // This event fires 1st, before onStart() is called.
  @Override
  protected void onRestart () {

    super.onRestart();
    // Only expandable playlists are refreshed here. EXPANDED expands again, and SAVED reloads the
    // saved file with a one-day maximum age.
    if (playlistExpandable) {
      ActivityHooks.onRestart();
      PlaylistStatus status = Audio133646_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        // Reload the saved playlist.
        startPlaylistLoad(60 * 60 * 1000 * 24);
      }
    }
  }

  // Restores the saved list state.
  @Override
  protected void onRestoreInstanceState (Bundle savedInstanceState) {
	  
    super.onRestoreInstanceState(savedInstanceState);
    // The saved state is applied in onResume, after the list has been filled.
    listState = savedInstanceState.getParcelable("listState");
  }

  // Any time the activity is resumed, restore its list state.
  @Override
  protected void onResume () {
	  
    super.onResume();
    if (listState != null) {
      // Cleared after use, so later resumes do not jump back to this state.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityHooks.onResume(this);
  }

  // Notes that the instance is being retained for a configuration change.
  @Override
  public Object onRetainNonConfigurationInstance () {
	  
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  // Before the activity is destroyed, save the current instance state.
  @Override
  public void onSaveInstanceState (Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);
    // Kept in the field as well as in the bundle.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (pendingItem != null) {
    	savedInstanceState.putParcelable(
    		"GettingTrackInfo", pendingItem);
    }

    savedInstanceState.putString(
   	  "LastBad7Html", lastPageHtml);
    savedInstanceState.putBoolean(
      "ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is written only while track info is showing. Otherwise the key is absent
    // and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      // Save the scroll position.
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt(
          "TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString(
 	  "TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString(
 	  "TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString(
	  "TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString(
	  "TrackInfoYear", trackInfoYear);
    savedInstanceState.putString(
	  "TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString(
	  "TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean(
	  "StartProgressWhenActionReady", progressPending);

    savedInstanceState.putBoolean(
	  "NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean(
  	  "PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString(
      "StatusText", statusText);
  }

  // Handles common initialization tasks that need to be performed
  // every time the activity starts after previously being stopped.
  @Override
  protected void onStart () {
	  
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBarUtils.updateActionBar(getSupportActionBar(), screenIndex);

    // Get the current player type preference.
    playerType = PlayerPreferences.getPlayerType(this);

    // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks belong
    // to Audio133646ServiceConnection.
    if (!serviceBound && !bindRequested) {
      // Bind to the audio service.
      bindRequested = true;
      Intent intent = new Intent(
        "com.alridor.DangdutTarlingCirebonan.audio.action.START", 
        null, this, AudioService.class);
      intent.putExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

    // Each receiver is registered once per start. onStop unregisters it and sets the field to
    // null, so the next onStart registers it again.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
    	"com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED");
      intentFilter.addAction(
    	"com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction(
    	"com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED");
      intentFilter.addAction(
  	    "com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED");
      intentFilter.addAction(
    	"com.alridor.DangdutTarlingCirebonan.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio133646AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter =  new IntentFilter(
        "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction(
        "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio133646SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter =  new IntentFilter(
        "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction(
  	    "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction(
    	"com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction(
   	    "com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction(
    	"com.alridor.DangdutTarlingCirebonan.Audio133646.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio133646PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    // Brings the seek bar, times and buttons in line with the service after the stop.
    updateSeekBar();
  }

  // Handles cleaning up after custom broadcast receivers and 
  // services whenever the activity is being stopped.
  @Override
  protected void onStop () {

    super.onStop();
    // The playlist is saved unless the manager is already saving or expanding it.
    if (playlistExpandable) {
      // Save the playlist unless the manager is already saving 
      // or expanding it.
      if (!Audio133646_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if (cacheRefreshTask != null) {
      cacheRefreshTask.cancel(true);
      cacheRefreshTask = null;
    }
    // A bind still pending is released too, and both flags are reset so the next start binds again.
    if (serviceBound || bindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    // The cache service is bound for as long as the screen is started.
    unbindService(cacheConnection);
    cacheBound = false;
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
    // Cached views are dropped so the next start looks them up again.
    trackTitleView = null;
    seekBar = null;
    hideExpandingProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint () {
  }
}
