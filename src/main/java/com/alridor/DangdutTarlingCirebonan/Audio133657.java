/*
 * Shows a list of audio tracks and drives their playback through a bound AudioService, with a seek
 * bar, play/pause/previous/next buttons, shuffle and repeat indicators, and a context menu for
 * each track. In onCreate the playlist is either built at once from string-array resources or,
 * when it is expandable, requested from Audio133657_PlaylistManager, whose answers come back as
 * broadcasts. onStart binds the audio and cache services and registers three receivers, and onStop
 * saves the playlist, unbinds the services and unregisters the receivers, so audioService,
 * audioCacheService and playlist may be null at any moment and are checked before use. Helper
 * classes reach private state through static methods that take the activity as outer.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * Implements OnClickListener so that onCreate can hand this activity to every playback button and
 * to the shuffle and repeat boxes; onClick then branches on the view id.
 */
public class Audio133657 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean initialized = true;
	
	/**
	 * isNewHtml compares a live stream URI with this value, and a match makes onPrepareDialog skip
	 * the metadata fetch and post empty stream info instead. The value survives recreation through
	 * the saved instance state under "LastBad7Html". Being volatile, a write made on any thread is
	 * visible to the UI thread that reads it.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Registered in onStart only while null, and unregistered and set back to null in onStop, so
	 * at most one registration exists at a time.
	 */
	private Audio133657PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Task that fetches the info shown in the track info dialog.
	 */
	TrackInfoTask infoLoadTask;
	
	/**
	 * Syncs the items' cache states with the cache service; cancelled in onStop.
	 */
	Audio133657CacheRefreshTask cacheRefreshTask;
	
	/**
	 * Whether activity is showing track info dialog.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Content view of the track info dialog.
	 */
	private View trackInfoView;
	
	/**
	 * Title of current track, used to display track info dialog.
	 */
	String trackInfoTitle;
	
	/**
	 * Album of current track, used to display track info dialog.
	 */
	String trackInfoAlbum;
	
	/**
	 * Artist of current track, used to display track info dialog.
	 */
	String trackInfoArtist;
	
	/**
	 * Year of current track, used to display track info dialog.
	 */
	String trackInfoYear;
	
	/**
	 * Shoutcast stream of current track, used to display track info dialog.
	 */
	String trackInfoShoutcast;
	
	/**
	 * Description of current track, used to display track info dialog.
	 */
	String trackInfoDescription;
	
	/**
	 * Scroll postion to restore track info dialog to.
	 */
	int trackInfoScrollY;
	
	/**
	 * Item whose track info is being fetched.
	 */
	AudioItem pendingItem;
	
	/**
	 * String to use for main textview
	 */
	String statusText;
	
	/**
	 * Whether the playlist can be expanded by the playlist manager.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True only when onCreate ran without saved state. refreshListAdapter clears it after its one
	 * auto-play check, and clearInitialLoad clears it from outside.
	 */
	boolean firstLaunch;
	
	/**
	 * Set to true in onRetainNonConfigurationInstance, which runs during a configuration change,
	 * and reset to false in onPause.
	 */
	private boolean configChanging;
	
	/**
	 * List view state taken from the restored bundle; onResume applies it once and then sets it
	 * back to null so a later resume does not jump the list again.
	 */
	private Parcelable listState;
	
	/**
	 * The refresh action found in onCreateOptionsMenu; null until the menu exists or when
	 * needRefreshAction is false. showRefreshProgress and hideRefreshProgress swap its action view
	 * between a spinner and nothing.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * show it later. Saved in the bundle as "StartProgressWhenActionReady".
	 */
	private boolean progressPending;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set true whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to a list position to turn it into a playlist index in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	
	/**
	 * Filled in when a playlist is loaded
	 */
	Playlist playlist;
	
	CacheStore cacheStore;
	
	/**
	 * Looked up again on every updatePlaybackControls call and cleared in onStop; resetSeekBar
	 * looks it up only when it is null.
	 */
	SeekBar seekBar;
	
	/**
	 * Found lazily by setCurrentTimeText; stopLoadingIndicator makes it visible again when the
	 * loading indicator stops.
	 */
	TextView currentTimeView;
	
	/**
	 * This view and the fields that follow are found with findViewById on first use and then
	 * cached; null means not looked up yet.
	 */
	private TextView totalTimeView;
	
	/**
	 * Set to null by playTrack and onStop so the next setTrackTitleText looks it up again, and
	 * updatePlaybackControls treats null as a sign that the title still needs to be set.
	 */
	private TextView trackTitleView;
	
	/**
	 * Its image and background drawables are released in onDestroy, and the reference is dropped.
	 */
	private ImageView backgroundView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	/**
	 * Reference to the audio service.
	 */
	AudioService audioService;
	
	/**
	 * Receives state, now-playing text, position, track and error broadcasts from the audio
	 * service; registered in onStart and removed in onStop.
	 */
	private Audio133657AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Cleared in onStop when the cache connection is unbound.
	 */
	boolean cacheActive;
	
	/**
	 * Reference to the audio cache service.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Receiver for broadcasts from the ringtone service.
	 */
	private Audio133657SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means the index has not been read yet; onCreate fills it in once.
	 */
	int screenIndex = -1;
	
	/**
	 * Refreshed from PlayerPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * A single Toast reused by showToast, so a new message replaces the shown text instead of
	 * queuing another toast.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBound and bindRequested together stop a second bindService call: onStart and
	 * playTrack bind only while both are false, and onStop unbinds when either is set and then
	 * clears both.
	 */
	boolean serviceBound = false;
	
	private boolean bindRequested = false;
	
	/**
	 * This flag and the next three gate both the building of the context menu entries and their
	 * handling in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
	 * it.
	 */
	private boolean shareMenuEnabled = true;
	
	boolean timeTextHidden = false;
	
	/**
	 * Created on the thread that constructs the activity, the main thread, so posted runnables run
	 * on the UI thread where views may be touched.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;
	
	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection audioConnection = new Audio133657ServiceConnection( this );
	/**
	 * Bound on every onStart and unbound on every onStop, without the guard flags used for the
	 * audio connection.
	 */
	private ServiceConnection cacheConnection = new Audio133657CacheConnection( this );  
	
	/**
	 * Static, so it is shared by every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static ActionBarHelper helper = new ActionBarHelper();
	
	/**
	 * Started by startLoadingIndicator and stopped by stopLoadingIndicator; the stop path requires
	 * currentTimeView to have been found.
	 */
	ProgressIndicator loadingIndicator = new ProgressIndicator( new Audio133657BlinkRunnable( this ) );
	
	/**
	 * Posted on the seek bar with a 1000 ms delay by updatePlaybackControls while the service
	 * reports playing.
	 */
	Runnable progressRunnable = new Audio133657ProgressUpdater( this );
	
	static String formatTime( int time )
	{
		return TimeFormat.format( time );
	}
	
	/**
	 * Builds the "listening to" text for an item. For title "Song", artist "A", year "1999" and no
	 * album, the result is listening_to("Song (A, 1999)"), followed by " " and the URI if the
	 * item asks to share it. A null item, or one with no title and no URI, formats an empty
	 * string.
	 */
	private String describeItem(AudioItem item)
	{
		String trackInfo = "";
		if( item != null )
		{
			trackInfo = item.getTitle();
			if( (trackInfo != null) && (trackInfo.length() > 0) )
			{
				String itemArtist = item.getArtist();
				String itemYear = item.getYear();
				String itemAlbum = item.getAlbum();
				boolean artist = (itemArtist != null) && (itemArtist.length() > 0);
				boolean year = (itemYear != null) && (itemYear.length() > 0);
				boolean album = (itemAlbum != null) && (itemAlbum.length() > 0);
				// Parentheses are added only when at least one extra field is non-empty. The
				// fields are comma-separated in the order artist, year, album.
				if( artist || year || album )
				{
					trackInfo = trackInfo + " (";
					if( artist )
					{
						trackInfo = trackInfo + itemArtist;
						if( year )
						{
							trackInfo = trackInfo + ", " + itemYear;
						}
						if( album )
						{
							trackInfo = trackInfo + ", " + itemAlbum;
						}
						
					}
					else if( year )
					{
						// With no artist the list starts at the year, so title "Song", year "1999"
						// and album "B" give "Song (1999, B)".
						trackInfo = trackInfo + itemYear;
						if( album )
						{
							trackInfo = trackInfo + ", " + itemAlbum;
						}
					}
					else if( album )
					{
						trackInfo = trackInfo + itemAlbum;
					}
					trackInfo = trackInfo + ")";
				}
				
				// Append the item's URI when the item asks for it.
				if( item.shouldShareUri() == true )
				{
					if( trackInfo.length() > 0 )
					{
						trackInfo = trackInfo + " ";
					}
					trackInfo = trackInfo + item.getUri();
				}
			}
			else
			{
				// With no title the URI alone is used; a null or empty URI becomes "", so the
				// string passed to getString is never null in this branch.
				trackInfo = item.getUri();
				if( (trackInfo != null) && (trackInfo.length() > 0) )
				{
					trackInfo = item.getUri();
				}
				else
				{
					trackInfo = "";
				}
			}
		}
		
		return getString(R.string.listening_to, trackInfo);
	}

	/**
	 * Checks run in order (external storage mounted, playlist present, valid index, item found,
	 * not a live stream, and for ringtones a phone device), and each failure shows a long toast
	 * naming the reason. ringtoneType must be one of the three RingtoneManager types, or
	 * describeSoundType throws IllegalArgumentException on the failure paths.
	 */
	private void setAsSound( int position, int ringtoneType )
	{
		if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			if( playlist != null )
			{
				AudioItem item = null;
				if( playlist.isValidIndex( position ) )
				{
					item = playlist.getItem( position );
				}
				if( item != null )
				{
					if( item.getTrackType().isLive() == false )
					{
						// Only the ringtone type needs a telephony device; notification and alarm
						// sounds pass on any device.
						if( isPhoneDevice() || (ringtoneType != RingtoneManager.TYPE_RINGTONE) )
						{
							// The work runs in SetRingtoneService, and its results come back as
							// broadcasts to Audio133657SetRingtoneReceiver.
							Intent setRingtoneServiceIntent = new Intent( this, SetRingtoneService.class );
							// The item, the playlist's folder and the sound type are the three
							// extras SetRingtoneService receives.
							setRingtoneServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_ITEM", item );
							setRingtoneServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
							setRingtoneServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
							startService( setRingtoneServiceIntent );
						}
						else
						{
							Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
						}
					}
					else
					{
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, describeSoundType( ringtoneType ) ), Toast.LENGTH_LONG ).show();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else
		{
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, describeSoundType( ringtoneType ) ), Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved playlist file if it is no older than
	 * acceptableAgeMilliSecs. With 0, no saved file is acceptable. The answer arrives at
	 * Audio133657PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second
	 * one starts expandPlaylist.
	 */
	private void loadPlaylistFile( long acceptableAgeMilliSecs )
	{
		// Set up call to playlist manager service to get saved playlist.
		Intent playlistManagerIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.LOAD", null, this, Audio133657_PlaylistManager.class );
		// savePlaylist and expandPlaylist use the same file name, so load, save and expand all act
		// on one stored playlist.
		playlistManagerIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133657_playlist.json" );
		playlistManagerIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.MAX_AGE_MILLISECS", acceptableAgeMilliSecs );
		startService( playlistManagerIntent );
	}
	
	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into the existing
	 * one. It then restores the scroll position that saveListPosition stored and runs the one-time
	 * auto-play check. A null listView does nothing.
	 */
	private void refreshListAdapter( ListView listView )
	{
		if( listView != null )
		{
			// Set list adapter.
			if( getListAdapter() == null )
			{
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio133657 ) );
			}
			else
			{
				PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
				if( adapter != null )
				{
					adapter.setPlaylist( playlist );
				}
			}
			
			// Restore position in list.
			SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
			if( sharedPreferences != null )
			{
				// Defaults of 0 and 0 put the first row at the top when no position has been saved
				// yet.
				int listIndex = sharedPreferences.getInt( "listIndex", 0 );
				int listTop = sharedPreferences.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( listIndex, listTop );
			}
			
			// Auto-play runs only once. Until playlist and audioService both exist, firstLaunch
			// stays true and the check repeats on later calls. It plays track 0 when the service
			// has auto-play on, or auto-plays when idle and holds another playlist.
			if( firstLaunch && (playlist != null) && (audioService != null) )
			{
				// Compares against the service's playlist before any playTrack call replaces it.
				boolean playlistsMatch = playlist.isSamePlaylist( audioService.getPlaylist() );
				if( audioService.isAutoPlayEnabled() )
				{
					// Start playing automatically, at the first track.
					playTrack( 0 );
				}
				else if( audioService.isAutoPlayWhenIdle() && (playlistsMatch == false) )
				{
					// Auto-play when idle, so start playing automatically, at the first track.
					playTrack( 0 );
				}
				firstLaunch = false;
			}
		}
	}
	
	/**
	 * Gives helper classes, such as the playlist manager receiver, access to the private
	 * refreshListAdapter.
	 */
	static void showList( Audio133657 outer, ListView listView )
	{
		outer.refreshListAdapter( listView );
	}
	
	/**
	 * Fills in the track info dialog fields from the item and its stream info.
	 */
	static void fillTrackInfo( Audio133657 outer, AudioItem item, StreamInfo info )
	{
		// info is compared by identity with StreamInfo.empty(), so only a real result adds the
		// song title and stream statistics. Artist, album and year are set to "" on both paths,
		// and onPrepareDialog hides any section whose text is empty.
		if( (info != null) && (info != StreamInfo.empty()) )
		{
			String lineSeparator = System.getProperty( "line.separator" );
			if( info.getSongTitle().length() > 0 )
			{
				// For item title "Station" and song title "Song", the title becomes "Station", two
				// line separators, then "Song", shown as two blocks in the dialog.
				outer.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				outer.trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline (status 0 means offline), current and unique
			// listeners, peak listeners, maximum listeners, and bitrate, each a formatted string
			// resource.
			outer.trackInfoShoutcast = new StringBuilder()
				.append( info.getStatus() != 0
						? outer.getString( R.string.metadata_status_online )
						: outer.getString( R.string.metadata_status_offline ) )
				.append( lineSeparator )
				.append( outer.getString( R.string.metadata_current_listeners,
						Integer.valueOf( info.getCurrentListeners() ), Integer.valueOf( info.getUniqueListeners() ) ) )
				.append( lineSeparator )
				.append( outer.getString( R.string.metadata_peak_listeners, Integer.valueOf( info.getPeakListeners() ) ) )
				.append( lineSeparator )
				.append( outer.getString( R.string.metadata_max_listeners, Integer.valueOf( info.getMaxListeners() ) ) )
				.append( lineSeparator )
				.append( outer.getString( R.string.metadata_bitrate, Integer.valueOf( info.getBitrate() ) ) )
				.toString();
		}
		else
		{
			outer.trackInfoTitle = item.getTitle();
			outer.trackInfoShoutcast = "";
		}
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	private void postTrackInfo(AudioItem item, StreamInfo info)
	{
		// Clear reference to task
		infoLoadTask = null;
		// Cleared before posting, so a new track info request can start while the posted result is
		// still waiting to run.
		pendingItem = null;

		// Use the handler to get on the UI thread
		if( handler != null )
		{
			// The runnable carries the item and info to the UI thread, where the dialog fields can
			// be filled safely.
			handler.post( new Audio133657TrackInfoRunnable( this, item, info ) );
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon; a null mode would throw in the
	 * switch.
	 */
	private void updateShuffleIcon( PlaylistMode playlistMode )
	{
		ImageView imageView = (ImageView) findViewById( R.id.indicator_shuffle );
		if( imageView != null )
		{
			switch( playlistMode )
			{
				case SEQUENTIAL:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
					break;
				case SHUFFLE:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
					break;
				default:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
			}
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, shuffling each
	 * when the mode is SHUFFLE, then updates the icon and stores the mode name under
	 * "PLAYLIST_MODE". The menu path passes null text, so no toast appears there.
	 */
	private void setPlaylistMode( PlaylistMode newMode, String toastText )
	{
		if( playlist != null )
		{
			playlist.setPlaylistMode( newMode );
			if( newMode == PlaylistMode.SHUFFLE )
			{
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if( audioService != null )
		{
			audioPlaylist = audioService.getPlaylist();
		}
		if( audioPlaylist != null )
		{
			audioPlaylist.setPlaylistMode( newMode );
			if( newMode == PlaylistMode.SHUFFLE )
			{
				// After the activity list has been shuffled, the service list is shuffled only
				// when its order differs from it, so a service list already in the same order,
				// such as the same playlist, is not shuffled a second time.
				if( ((playlist == null) || (audioPlaylist.hasSameOrder( playlist ) == false)) )
				{
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon( newMode );
		SharedPreferences sharedPreferences = getSharedPreferences( "com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE );
		if( sharedPreferences != null )
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if( editor != null )
			{
				editor.putString( "PLAYLIST_MODE", newMode.name() );
				// commit writes synchronously, so getPlaylistMode called right afterwards reads
				// the new value.
				editor.commit();
			}
		}
		if( (toastText != null) && (toastText.length() > 0) )
		{
			showToast( toastText );
		}
	}

	private void updateRepeatIcon( RepeatMode repeatMode )
	{
		ImageView imageView = (ImageView) findViewById( R.id.indicator_repeat );
		if( imageView != null )
		{
			switch( repeatMode )
			{
				case OFF:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
					break;
				case ONE_TRACK:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
					break;
				default:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's playlist, whichever exist, then updates
	 * the icon and stores the name under "REPEAT_MODE", which getRepeatMode reads back.
	 */
	private void setRepeatMode( RepeatMode newMode, String toastText )
	{
		if( audioService != null )
		{
			audioService.setRepeatMode( newMode );
		}
		if( playlist != null )
		{
			playlist.setRepeatMode( newMode );
		}
		updateRepeatIcon( newMode );
		SharedPreferences sharedPreferences = getSharedPreferences( "com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE );
		if( sharedPreferences != null )
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if( editor != null )
			{
				editor.putString( "REPEAT_MODE", newMode.name() );
				editor.commit();
			}
		}
		if( (toastText != null) && (toastText.length() > 0) )
		{
			showToast( toastText );
		}
	}
	
	/**
	 * Exactly one of play and pause is visible when both views exist. Pause shows only when
	 * playback is running and the service is using this activity's playlist, so another screen's
	 * playback leaves the play button showing here.
	 */
	private void updatePlayPauseButtons( boolean isPlaying )
	{
		boolean showPause = isPlaying && isPlaylistPlaying();
			
		if( playButton == null )
		{
			playButton = (ImageButton) this.findViewById( R.id.play );
		}
		if( playButton != null )
		{
			if( showPause )
			{
				playButton.setVisibility( View.GONE );
			}
			else
			{
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if( pauseButton == null )
		{
			pauseButton = (ImageButton) this.findViewById( R.id.pause );
		}
		if( pauseButton != null )
		{
			if( showPause )
			{
				pauseButton.setVisibility( View.VISIBLE );
			}
			else
			{
				pauseButton.setVisibility( View.GONE );
			}
		}
	}

	static boolean shouldUpdateOnPlay()
	{
		return true;
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty, and a file exists at the
	 * cache path for that uri.
	 */
	static boolean isCached( Audio133657 outer, String uri )
	{
		boolean cached = false;
		
		if( outer.audioCacheService != null )
		{
			if( (uri != null) && (uri.length() > 0) )
			{
				// getFilePath maps the URI to the local cache path; only an existing file counts
				// as cached.
				File file = new File( outer.audioCacheService.getFilePath( uri ) );
				cached = file.exists();
			}
		}
		
		return cached;
	}

	/**
	 * False for a null uri; true when the uri differs from lastBadHtml.
	 */
	private boolean isNewHtml( String fromUri )
	{
		boolean isNewHtml = (fromUri != null) && (fromUri.equals( lastBadHtml ) == false);
		return isNewHtml;
	}
	
	/**
	 * Starts playing the track at the given position.
	 */
	private void playTrack( int position )
	{
		// The current index is set before the playlist is handed to the service, so the service
		// receives the chosen track as current.
		if( playlist != null )
		{
			playlist.setCurrentIndex( position );
		}
		// Needs a list adapter, which refreshListAdapter creates once a playlist is shown.
		AudioItem listItem = (AudioItem) getListAdapter().getItem( position );
		if( (listItem != null) && (audioService != null) )
		{
			audioService.setPlaylist( playlist );
			audioService.refresh();
			// Auto-play is turned off because this start is explicit and carries its own
			// TRACK_INDEX.
			audioService.setAutoPlay( false );
			Intent playerIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			playerIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", position );
			startService( playerIntent );
			
			// Invalidate existing reference so it gets set.
			trackTitleView = null;
			
			// Set up service bind.
			if( serviceBound == false )
			{
				bindRequested = true;
				bindService( playerIntent, audioConnection, Context.BIND_AUTO_CREATE );
			}
			else
			{
				updatePlaybackControls();
			}
		}
	}
	
	static void postTrackInfoFor( final Audio133657 outer, AudioItem item, StreamInfo info )
	{
		outer.postTrackInfo( item, info );
	}
	
	/**
	 * Hands a freshly loaded playlist to the service while keeping the track the service is on. If
	 * the service already uses outer.playlist, the new list is installed with the service's state.
	 * If the service list holds the same tracks, the playing item is looked up in the new list,
	 * first as an item and then by URI, before the new list is installed. If the tracks differ,
	 * the method returns and the service keeps its playlist. A service with no playlist simply
	 * receives the new one.
	 */
	static void setCurrentPlaylistPosition( final Audio133657 outer, Playlist newPlaylist )
	{
		if( (outer.audioService != null) && (newPlaylist != null) )
		{
			Playlist currentPlaylist = outer.audioService.getPlaylist();
			if( currentPlaylist != null )
			{
				Playlist.checkConsistency();
				// Carry the service's current track over to the new playlist,
				// unless the service already uses this outer's playlist.
				if( currentPlaylist.isIdentical( outer.playlist ) == false )
				{
					if( currentPlaylist.isSamePlaylist( newPlaylist ) )
					{
						// If the current track in the current playlist does not match the
						// track playing in the service, look that track up instead.
						int indexInCurrent = currentPlaylist.getCurrentIndex();
						int currentTrackIndex = indexInCurrent;
						// The stored index is trusted only when its item is the one the service
						// plays. For example, index 3 while the service plays the item at index 5
						// falls through to the lookup, which then finds 5.
						if( (indexInCurrent == -1) ||
								(AudioItem.isSameItem( currentPlaylist.getItem( currentTrackIndex ), outer.audioService.getCurrentItem() ) == false) )
						{
							currentTrackIndex = -1;
							
							AudioItem playingItem = outer.audioService.getCurrentItem();
							if( playingItem != null )
							{
								currentTrackIndex = newPlaylist.indexOf( playingItem );
								if( currentTrackIndex == -1 )
								{
									currentTrackIndex = newPlaylist.indexOfUri( playingItem.getUri() );
								}
							}
						}
						// An index the lookup did not find (-1) leaves the new playlist's current
						// index unchanged.
						if( newPlaylist.isValidIndex( currentTrackIndex ) )
						{
							newPlaylist.setCurrentIndex( currentTrackIndex );
						}
					}
					else
					{
						// Different tracks, so leave the service's playlist alone.
						return;
					}
				}
				// The service's player state is copied so the new list reflects whether playback
				// is playing, paused or stopped.
				newPlaylist.setPlayerState( outer.audioService.getState() );
			}
			outer.audioService.setPlaylist( newPlaylist );
			outer.audioService.refresh();
		}
	}
	
	static void updatePlayPause( final Audio133657 outer, boolean isPlaying )
	{
		outer.updatePlayPauseButtons( isPlaying );
	}

	/**
	 * Ignores null or empty messages. The one Toast is created lazily and then reused.
	 */
	private void showToast( String message )
	{
		if( (message != null) && (message.length() > 0) )
		{
			if( toast == null )
			{
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if( toast != null )
			{
				toast.setText( message );
				toast.show();
			}
		}
	}

	static boolean shouldTrackPosition()
	{
		return false;
	}
	
	static boolean isNewHtml( Audio133657 outer, String fromUri )
	{
		return outer.isNewHtml( fromUri );
	}

	/**
	 * @param type Valid types are {@link RingtoneManager#TYPE_RINGTONE},
	 * {@link RingtoneManager#TYPE_NOTIFICATION} or
	 * {@link RingtoneManager#TYPE_ALARM}.
	 * @return Display name of the sound type.
	 */
	private String describeSoundType( int type )
	{
		String name;
		switch( type )
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString( R.string.alarm_sound );
				break;
			default:
				// Any value other than the three RingtoneManager types is rejected.
				throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return name;
	}

	private void setTotalTimeText( String time )
	{
		if( totalTimeView == null )
		{
			totalTimeView = (TextView) this.findViewById( R.id.time_total );
		}
		if( totalTimeView != null )
		{
			totalTimeView.setText( time );
		}
	}

	static boolean shouldShowNowPlaying()
	{
		return true;
	}
	
	/**
	 * Sets the saved track info scroll to 0 and returns that 0.
	 */
	static int resetScrollY( Audio133657 tarlingActivity )
	{
		return tarlingActivity.trackInfoScrollY = 0;
	}

	final void setCurrentTimeText( String time )
	{
		if( currentTimeView == null )
		{
			currentTimeView = (TextView) this.findViewById( R.id.time_current );
		}
		if( currentTimeView != null )
		{
			currentTimeView.setText( time );
		}
	}
	
	static boolean shouldRefreshCache()
	{
		return false;
	}
	
	/**
	 * Clears pendingItem and returns null.
	 */
	static AudioItem clearTrackInfoItem( Audio133657 outer )
	{
		return outer.pendingItem = null;
	}
	
	/**
	 * Builds an empty playlist carrying the name, the stored modes and the owner class, hands it
	 * to the playlist manager through a static setter, and sends an EXPAND request naming the four
	 * track resource arrays. The manager saves the result to the same JSON file and answers with a
	 * broadcast. The refresh spinner starts here and is hidden again by hideRefreshProgress.
	 */
	final void expandPlaylist()
	{
		Intent expandPlaylistIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio133657_PlaylistManager.class );
		
		// Uses the same name as the playlist built in onCreate, so both ways of building describe
		// one playlist.
		Playlist newPlaylist = new PlaylistBuilder( this )
			.setName( "Audio133657/playlist_594348_568430_133657" )
			.setExpandMode( ExpandMode.AUTOMATIC )
			.setPlaylistMode( this.getPlaylistMode() )
			.setRepeatMode( this.getRepeatMode() )
			.setOwnerClass( this.getClass().getName() )
			.build();
		if( newPlaylist != null )
		{
			// Must run before startService, because the manager works on the playlist set here.
			Audio133657_PlaylistManager.setCurrentPlaylist( newPlaylist );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILES_RES_ID", R.array.Audio133657_track_files );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio133657_track_titles );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio133657_track_descriptions );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio133657_track_types );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133657_playlist.json" );
			expandPlaylistIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( expandPlaylistIntent );
			
			showRefreshProgress();
		}
		else
		{
			// When the builder gives nothing, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			refreshListAdapter( getListView() );
		}
	}

	final void setTrackTitleText( String title )
	{
		// Kept in statusText so onSaveInstanceState can store the title and onCreate can put it
		// back.
		statusText = title;
		
		if( trackTitleView == null )
		{
			trackTitleView = (TextView) this.findViewById( R.id.track_title );
		}
		if( trackTitleView != null )
		{
			trackTitleView.setText( title );
		}
	}
	
	static TrackInfoTask clearTrackInfoTask( Audio133657 outer )
	{
		return outer.infoLoadTask = null;
	}
	
	/**
	 * Reads the stored name with OFF as the default. The fallback to the playlist, the service and
	 * then OFF runs only when no preferences object is returned. A stored name that matches no
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences( "com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE );
		if( sharedPreferences != null )
		{
			repeatMode = RepeatMode.valueOf( sharedPreferences.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
		}
		if( repeatMode == null )
		{
			if( playlist != null )
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if( audioService != null )
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode, under "PLAYLIST_MODE" with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences( "com.alridor.DangdutTarlingCirebonan.AudioActivity", Context.MODE_PRIVATE );
		if( sharedPreferences != null )
		{
			playlistMode = PlaylistMode.valueOf( sharedPreferences.getString( "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name() ) );
		}
		if( playlistMode == null )
		{
			if( playlist != null )
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if( audioService != null )
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its top offset under keys that refreshListAdapter reads
	 * back. For example, row 12 scrolled 30 px off screen saves 12 and -30 and is restored to that
	 * exact spot. Player state and current track are also stored when a playlist exists.
	 * getPreferences uses a file private to this activity, separate from the named file that holds
	 * the modes.
	 */
	private void saveListPosition()
	{
		int listIndex = this.getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt( 0 );
		int listTop = view == null ? 0 : view.getTop();
		SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
		if( sharedPreferences != null )
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if( editor != null )
			{
				editor.putInt( "listIndex", listIndex );
				editor.putInt( "listTop", listTop );
				if( playlist != null )
				{
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses isSamePlaylist, not identity, so a reloaded copy of the same playlist still counts as
	 * playing.
	 */
	final boolean isPlaylistPlaying()
	{
		// Whether the service is using this activity's playlist.
		return (audioService != null) &&
				(playlist != null) &&
				playlist.isSamePlaylist( audioService.getPlaylist() );
	}
	
	static void stopLoadingIndicator( Audio133657 outer )
	{
		if( (outer.loadingIndicator != null) && (outer.currentTimeView != null) )
		{
			outer.loadingIndicator.stop();
			outer.currentTimeView.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * A missing TelephonyManager counts as a phone; otherwise any phone type except
	 * PHONE_TYPE_NONE does.
	 */
	private boolean isPhoneDevice()
	{
		boolean isPhone = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		if( telephonyManager == null )
		{
			isPhone = true;
		}
		else
		{
			isPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return isPhone;
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text (unless it equals the no_track
	 * string) plus the URI when the item shares it; otherwise the activity playlist's current item
	 * through describeItem; and finally, if still empty, the screen title wrapped in listening_to.
	 */
	private Intent createShareIntent()
	{
		String share = "";
		if( (audioService != null) && (audioService.hasCurrentTrack()) )
		{
			String trackTitle = audioService.getNowPlayingText();
			if( (trackTitle != null) && (trackTitle.length() > 0) && (trackTitle.equals( getString( R.string.no_track )) == false) )
			{
				share = getString( R.string.listening_to, trackTitle );
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if( (currentItem != null) && (currentItem.shouldShareUri()) )
			{
				if( share.length() > 0 )
				{
					share = share + " ";
				}
				share = share + currentItem.getUri();
			}
		}
		else if( (playlist != null) && (playlist.getCurrentIndex() != -1) )
		{
			share = describeItem( playlist.getCurrentItem() );
		}
		if( share.length() == 0 )
		{
			share = getString( R.string.listening_to, ActionBarUtils.getTitle( this, screenIndex ) );
		}
		Intent shareIntent = new Intent( Intent.ACTION_SEND);
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( Intent.EXTRA_TEXT, share );
		return shareIntent;
	}

	/**
	 * If the menu item does not exist yet, progressPending stays true so onCreateOptionsMenu can
	 * show the spinner later. Once the spinner is shown, the request is no longer pending.
	 */
	private void showRefreshProgress()
	{
		if( refreshItem != null )
		{
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Puts the bar at 0 and the current time at "0:00", looking the bar up first if onStop cleared
	 * it.
	 */
	static void resetSeekBar( Audio133657 outer )
	{
		if( outer.seekBar == null )
		{
			outer.seekBar = (SeekBar) outer.findViewById( R.id.seekbar );
		}
		if( outer.seekBar != null )
		{
			outer.seekBar.setProgress( 0 );
		}
		outer.setCurrentTimeText( "0:00" );
	}

	/**
	 * Also clears progressPending, so a menu rebuilt later does not bring the spinner back.
	 */
	final void hideRefreshProgress()
	{
		if( refreshItem != null )
		{
			refreshItem.setActionView( null );
		}
		progressPending = false;
	}

	/**
	 * Updates the seek bar, time labels and play/pause buttons from the audio service.
	 */
	final void updatePlaybackControls()
	{
		// Looked up again on each call because onStop sets the field to null.
		seekBar = (SeekBar) this.findViewById( R.id.seekbar );
		
		if( seekBar != null )
		{
			// When the service is missing or plays another playlist, the bar is disabled and the
			// times and buttons are left as they were.
			if( (audioService != null) && (isPlaylistPlaying()) )
			{
				// Set up seek bar.
				seekBar.setEnabled( true );
	
				// Show position and duration of the loaded track.
				if( audioService.hasCurrentTrack() )
				{
					// The maximum is the track duration, in the same units as getPosition, so
					// progress maps straight onto the bar.
					seekBar.setMax( audioService.getDuration() );
					
					// Set track text if it hasn't been set yet.
					if( trackTitleView == null )
					{
						setTrackTitleText( audioService.getNowPlayingText() );
					}
					
					int seekPosition = audioService.getPosition();
					// -1 from the service means no position is known, shown as 0 and "0:00"; a
					// duration of -1 likewise shows "0:00".
					if( seekPosition != -1 )
					{
						seekBar.setProgress( seekPosition );
						setCurrentTimeText( TimeFormat.format( seekPosition ) );
					}
					else
					{
						seekBar.setProgress( 0 );
						setCurrentTimeText( "0:00" );
					}
					
					int trackDuration = audioService.getDuration();
					if( trackDuration != -1 )
					{
						setTotalTimeText( TimeFormat.format( trackDuration ) );
					}
					else
					{
						setTotalTimeText( "0:00" );
					}
					
					if( audioService.isPlaying() )
					{
						// Update the time again in a second.
						seekBar.postDelayed( progressRunnable, 1000 );
					}
				}
				else
				{
					// Reset position.
					seekBar.setProgress( 0 );
				}
				
				// A new listener on each call replaces the one set before.
				seekBar.setOnSeekBarChangeListener( new Audio133657SeekListener( this ) );
				
				updatePlayPauseButtons( audioService.isPlaying() );
			}
			else
			{
				seekBar.setEnabled( false );
			}
		}
	}

	/**
	 * The playlist is handed over through the static setter before the SAVE intent starts, so the
	 * manager saves this list to the shared JSON file.
	 */
	final void savePlaylist()
	{
		// Save current playlist.
		Intent playlistManagerIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.action.SAVE", null, this, Audio133657_PlaylistManager.class );
		playlistManagerIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.FILENAME", "Audio133657_playlist.json" );
		Audio133657_PlaylistManager.setCurrentPlaylist( playlist );
		startService( playlistManagerIntent );
	}
	
	static void startLoadingIndicator( Audio133657 outer )
	{
		if( outer.loadingIndicator != null )
		{
			outer.loadingIndicator.start();
		}
	}

	/**
	 * Both icons follow the stored modes, which keeps them in step with preferences after a
	 * broadcast.
	 */
	static void updateIndicators( Audio133657 outer )
	{
		// Set shuffle and repeat icons.
		outer.updateShuffleIcon( outer.getPlaylistMode() );
		outer.updateRepeatIcon( outer.getRepeatMode() );
	}
	
	static void playFirstTrack( Audio133657 tarlingActivity )
	{
		tarlingActivity.playTrack( 0 );
	}
	
	/**
	 * Clears firstLaunch and returns false, so refreshListAdapter will not auto-play again.
	 */
	static boolean clearInitialLoad( Audio133657 tarlingActivity )
	{
		return tarlingActivity.firstLaunch = false;
	}
	
	/**
	 * Clears cacheStore and returns null.
	 */
	static CacheStore clearCacheStore( Audio133657 tarlingActivity )
	{
		// Clears cacheStore and returns null.
		return tarlingActivity.cacheStore = null;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onBackPressed()
	{
		// The hook runs before super, while the activity is still in the foreground.
		ActivityHooks.onBackPressed( this );
		
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the playback controls and the shuffle and repeat indicators.
	 * 
	 * @param v
	 */
	@Override
	public void onClick( View v )
	{
		if( v != null )
		{
			Intent intent = null;
			int viewId = v.getId();
			if( viewId == R.id.play )
			{
				// Before starting, the service gets this playlist and a refresh, so play always
				// resumes this screen's list at its current index, or at 0 without a playlist.
				if( audioService != null )
				{
					// Ensure playlist is set.
					audioService.setPlaylist( playlist );
					audioService.refresh();
					intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					intent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
					intent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0 );
					startService( intent );
				}
			}
			else if( viewId == R.id.pause )
			{
				if( audioService != null )
				{
					intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if( viewId == R.id.stop )
			{
				if( audioService != null )
				{
					intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if( viewId == R.id.prev )
			{
				// When the service plays this playlist, it moves to the previous track. Otherwise
				// only the activity list's cursor moves, and the adapter is told to redraw the
				// highlight.
				if( isPlaylistPlaying() )
				{
					intent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if( playlist != null )
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if( viewId == R.id.next )
			{
				if( isPlaylistPlaying() )
				{
					intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if( playlist != null )
				{
					// AdvanceReason.MANUAL tells the playlist that the user asked for the step.
					playlist.next( AdvanceReason.MANUAL );
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if( viewId == R.id.indicator_shuffle_box )
			{
				// SEQUENTIAL turns into SHUFFLE, and any other mode turns into SEQUENTIAL, each
				// with a toast.
				if( getPlaylistMode() == PlaylistMode.SEQUENTIAL )
				{
					setPlaylistMode( PlaylistMode.SHUFFLE, this.getString( R.string.audio_shuffle_is_on ) );
				}
				else
				{
					setPlaylistMode( PlaylistMode.SEQUENTIAL, this.getString( R.string.audio_shuffle_is_off ) );
				}
			}
			else if( viewId == R.id.indicator_repeat_box )
			{
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
				// new mode.
				switch( repeatMode )
				{
					case OFF:
						setRepeatMode( RepeatMode.ONE_TRACK, this.getString( R.string.repeating_current_song ) );
						break;
					case ONE_TRACK:
						setRepeatMode( RepeatMode.ALL_TRACKS, this.getString( R.string.repeating_all_songs ) );
						break;
					case ALL_TRACKS:
						setRepeatMode( RepeatMode.OFF, this.getString( R.string.repeat_is_off ) );
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position set in onCreateContextMenu, and the group id picks the
	 * action. The id -1 and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		boolean handled = false;
		
		int index = item.getItemId();
		if( index != -1 )
		{
			handled = true;
			// onCreateContextMenu stores the raw list position as the id, so the offset is added
			// here exactly once.
			index += listOffset;
			switch( item.getGroupId() )
			{
				case 1: // Set as ringtone
					if( ringtoneEnabled )
					{
						setAsSound( index, RingtoneManager.TYPE_RINGTONE );
					}
					break;
				case 2: // Set as notification sound
					if( notificationEnabled )
					{
						setAsSound( index, RingtoneManager.TYPE_NOTIFICATION );
					}
					break;
				case 3: // Set as alarm sound
					if( alarmEnabled )
					{
						setAsSound( index, RingtoneManager.TYPE_ALARM );
					}
					break;
				case 4: // Share
					if( shareEnabled )
					{
						Intent shareIntent = null;
						if( playlist != null )
						{
							// The share text comes from describeItem, with the screen title as
							// fallback for empty text, and is sent as a plain-text ACTION_SEND.
							AudioItem audioItem = playlist.getItem( index );
							if( audioItem != null )
							{								
								String share = describeItem( audioItem );
								if( share.length() == 0 )
								{
									share = getString( R.string.listening_to, ActionBarUtils.getTitle( this, screenIndex ) );
								}
								shareIntent = new Intent( Intent.ACTION_SEND);
								shareIntent.setType( "text/plain" );
								shareIntent.putExtra( Intent.EXTRA_TEXT, share );
							}
							else
							{
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
							}
						}
						else
						{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
						}
						if( shareIntent != null )
						{
							startActivity( shareIntent );
						}
					}
					break;
				case 6: // Track info
					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if( audioItem != null )
						{
							audioItem.getTrackType().isLive();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// for dialog 3 reads it to start the fetch.
							this.pendingItem = audioItem;
							showDialog( 3 );
						}
					}
					break;
				case 14: // Play
					playTrack( index );
					break;
				case 15: // Stream
					playTrack( index );
					break;
				case 16: // Pause
					if( audioService != null )
					{
						boolean playlistsMatch = false;
						if( playlist != null )
						{
							// Pause, stop and reset act only when the service plays this playlist
							// and the chosen row is its current track; other rows are ignored.
							playlistsMatch = (playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ));
						}
						if( playlistsMatch )
						{
							audioService.refresh();
							audioService.setAutoPlay( false );
							Intent pauseIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
							startService( pauseIntent );
						}
					}
					break;
				case 17: // Stop
					if( audioService != null )
					{
						boolean playlistsMatch = false;
						if( playlist != null )
						{
							playlistsMatch = (playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ));
						}
						if( playlistsMatch )
						{
							audioService.refresh();
							audioService.setAutoPlay( false );
							Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
							startService( stopIntent );
						}
					}
					break;
				case 18: // Reset saved position
					if( (audioService != null) && (playlist != null) )
					{
						boolean changedList = false;
						boolean playlistsMatch = (playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ));
						if( playlistsMatch )
						{
							audioService.refresh();
							audioService.setAutoPlay( false );
							// For the playing track the service seeks to 0 and the cache service
							// also records 0, so a later start does not resume from the old spot.
							audioService.seekTo( 0 );
							if( audioCacheService != null )
							{
								audioCacheService.savePosition( playlist.getItemUri( index ), 0 );
							}
							changedList = true;
						}
						else
						{
							// If track was already paused, set current position
							if( audioCacheService != null )
							{
								audioCacheService.savePosition( playlist.getItemUri( index ), 0 );
								changedList = true;
							}
						}
						if( changedList )
						{
							// Tell list to update
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if( adapter != null )
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 11: // Download and play
					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if( audioItem != null )
						{							
							// Only cacheable, non-live items are downloaded. With the cache
							// service bound the call is direct; otherwise an intent starts the
							// service with the same request. The AUTOPLAY flag is true here and
							// false for the download-only case.
							if( (audioItem.isCacheable() == true) &&
									(audioItem.getTrackType().isLive() == false) )
							{
								if( audioCacheService != null )
								{
									audioCacheService.download( audioItem.getUri(), false, true );
								}
								else
								{
									// Ask the cache service to download the track.
									Intent cacheServiceIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
									cacheServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri() );
									cacheServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", true );
									startService( cacheServiceIntent );
								}
							}
						}
					}
					break;
				case 12: // Download without playing
					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if( audioItem != null )
						{							
							if( (audioItem.isCacheable() == true) &&
									(audioItem.getTrackType().isLive() == false) )
							{
								if( audioCacheService != null )
								{
									audioCacheService.download( audioItem.getUri(), false, false );
								}
								else
								{
									// Ask the cache service to download the track.
									Intent cacheServiceIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
									cacheServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri() );
									cacheServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.AUTOPLAY", false );
									startService( cacheServiceIntent );
								}
							}
						}
					}
					break;
				case 13: // Cancel download
					// Cancelling needs a bound cache service; with none bound the request does
					// nothing.
					if( (playlist != null) && (audioCacheService != null) )
					{
						AudioItem audioItem = playlist.getItem( index );
						if( audioItem != null )
						{							
							audioCacheService.cancelDownload( audioItem.getUri() );
						}
					}
					break;
				case 19: // Delete download
					if( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if( audioItem != null )
						{							
							// Like download, deletion calls the bound service directly or
							// otherwise sends a DELETE intent carrying the URI.
							if( audioCacheService != null )
							{
								audioCacheService.deleteItem( audioItem.getUri() );
							}
							else
							{
								// Ask the cache service to delete the track.
								Intent cacheServiceIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
								cacheServiceIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.FROM_URI", audioItem.getUri() );
								startService( cacheServiceIntent );
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected( item );
			}
		}
		else
		{
			handled = super.onContextItemSelected( item );
		}
		
		return handled;
	}
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.audio_list );
		
		ViewStub controlsStub = (ViewStub) this.findViewById( R.id.music_controls );
		if( controlsStub != null )
		{
			// The stub is inflated with the music controls layout, so the ids found below exist
			// only after inflate.
			controlsStub.setLayoutResource( R.layout.music_controls );
			// With View.NO_ID the inflated view keeps the id from its own layout.
			controlsStub.setInflatedId( View.NO_ID );
			View controlsView = controlsStub.inflate();
			if( controlsView == null )
			{
				// If inflation returns nothing, the stub is hidden and the later button lookups
				// find null and skip wiring.
				controlsStub.setVisibility( View.GONE );
			}
			else
			{
				// Set color
				TextView trackTitle = (TextView) controlsView.findViewById( R.id.track_title );
				if( trackTitle != null )
				{
					// parseColor throws IllegalArgumentException on a string it cannot read, and
					// the title then keeps its default color.
					try
					{
						trackTitle.setTextColor( android.graphics.Color.parseColor( "#bebebe" ) );
					}
					catch( IllegalArgumentException e )
					{
						// Leave alone.
					}
				}
			}
		}
		
		if( playButton == null )
		{
			playButton = (ImageButton) this.findViewById( R.id.play );
		}
		if( playButton != null )
		{
			playButton.setOnClickListener( this );
		}
		
		if( pauseButton == null )
		{
			pauseButton = (ImageButton) this.findViewById( R.id.pause );
		}
		if( pauseButton != null )
		{
			pauseButton.setOnClickListener( this );
		}
		
		ImageButton prevButton = (ImageButton) this.findViewById( R.id.prev );
		if( prevButton != null )
		{
			prevButton.setOnClickListener( this );
		}
		
		ImageButton nextButton = (ImageButton) this.findViewById( R.id.next );
		if( nextButton != null )
		{
			nextButton.setOnClickListener( this );
		}
		
		View shuffleBox = this.findViewById( R.id.indicator_shuffle_box );
		if( shuffleBox != null )
		{
			shuffleBox.setOnClickListener( this );
		}
		
		View repeatBox = this.findViewById( R.id.indicator_repeat_box );
		if( repeatBox != null )
		{
			repeatBox.setOnClickListener( this );
		}
		
		// screenIndex starts at -1, so it is read from ActionBarUtils only once.
		if( screenIndex == -1 )
		{
			screenIndex = ActionBarUtils.getScreenIndex( this );
		}
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null )
		{
			ActionBarUtils.setupActionBar( actionBar, false, helper.isHomeAsUpEnabled( this, "list" ) );
			ActionBarUtils.setupNavigation( this, actionBar, screenIndex );
		}
		
		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu( listView );
		
		View frostingView = this.findViewById( R.id.background_frosting );
		if( frostingView != null )
		{
			frostingView.setBackgroundColor( 0x7f333333 );
		}
		
		boolean needNewTrackInfo = false;
		if( savedInstanceState != null )
		{
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			
			lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" );
			// An info fetch in flight, or an info dialog showing, at save time means the dialog
			// must be filled again after restore.
			needNewTrackInfo = (pendingItem != null) || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			
			statusText = savedInstanceState.getString( "StatusText" );
			if( statusText != null )
			{
				setTrackTitleText( statusText );
			}
			
			progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}
		// firstLaunch is true only without saved state, so a rotation never auto-plays again.
		firstLaunch = (savedInstanceState == null);
		
		// When the manager is already loading or expanding, no new request is sent; its broadcast
		// will bring the playlist.
		if( Audio133657_PlaylistManager.isLoadingOrExpanding( this ) == false )
		{
			// Only load or expand the playlist if it isn't already being loaded or expanded.
			playlistExpandable = Playlist.isExpandable( this, R.array.Audio133657_track_types, R.array.Audio133657_track_files );
			if( playlistExpandable )
			{
				needRefreshAction = true;
				// 60 * 60 * 1000 * 24 = 86,400,000 ms, so a saved playlist up to one day old is
				// accepted.
				long acceptableAgeMilliSecs = 60 * 60 * 1000 * 24;
				if( showingTrackInfo || needNewTrackInfo )
				{
					// Track info is pending, so do not accept a saved playlist.
					acceptableAgeMilliSecs = 0;
				}
				loadPlaylistFile( acceptableAgeMilliSecs );
			}
			else
			{
				// A non-expandable playlist is built straight from the four resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder( this )
				.setName( "Audio133657/playlist_594348_568430_133657" )
				.setResources( this,
						R.array.Audio133657_track_files,
						R.array.Audio133657_track_titles,
						R.array.Audio133657_track_descriptions,
						R.array.Audio133657_track_types )
				.setExpandMode( ExpandMode.AUTOMATIC )
				.setPlaylistMode( this.getPlaylistMode() )
				.setRepeatMode( this.getRepeatMode() )
				.setOwnerClass( this.getClass().getName() )
				.build();
				
				// Set list adapter.
				refreshListAdapter( listView );
			}
		}
		else
		{
			// On a fresh launch the flags are worked out again; after a restore they already came
			// from the bundle.
			if( savedInstanceState == null )
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable( this, R.array.Audio133657_track_types, R.array.Audio133657_track_files );
			}
			if( Audio133657_PlaylistManager.isExpanding( this ) )
			{
				showRefreshProgress();
			}
		}
		
		// Set volume for this activity.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		ActivityHooks.onCreate( this, (LinearLayout) findViewById( R.id.contentLayout ) );
		
		ThemeHelper.apply( this );
		
		WindowManager windowManager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		Display display = windowManager.getDefaultDisplay();
		if( display != null )
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		
		// The cast assumes the menu comes from the registered ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + listOffset;
		// Entries are added only for a valid playlist index, so an empty or missing playlist shows
		// no menu items.
		if( (playlist != null) && (playlist.isValidIndex( index )) )
		{
			// Use the track title as the menu header, if there is one.
			AudioItem item = playlist.getItem( index );
			if( item != null )
			{
				menu.setHeaderTitle( item.getTitle() );
				// Each entry's id is info.position, not the playlist index, because
				// onContextItemSelected adds listOffset itself. Group numbers match its switch
				// cases.
				menu.add( 6, info.position, Menu.NONE, R.string.audio_context_menu_track_info );
			}
			else
			{
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			
			// The ringtone entry also needs a phone device, the same test setAsSound applies.
			if( ringtoneEnabled && isPhoneDevice() )
			{
				menu.add( 1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone );
			}
			if( notificationEnabled )
			{
				menu.add( 2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound );
			}
			if( alarmEnabled )
			{
				menu.add( 3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound );
			}
			
			if( shareEnabled )
			{
				menu.add( 4, info.position, Menu.NONE, R.string.audio_context_menu_share );
			}
		}
	}

	/**
	 * Creates the about dialog, the track info dialog and the progress
	 * dialog shown while track info is being fetched.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		// With showDialog, onCreateDialog runs once per id and the dialog is cached;
		// onPrepareDialog runs before every showing. Ids are 0 for about, 3 for the fetching
		// progress dialog and 2 for the info dialog.
		Dialog dialog;
		
		switch( id )
		{
			case 0: // About
				dialog = AboutDialogs.createAboutDialog( this );
				break;
			case 3: // Getting track info
				ProgressDialog progressDialog = new ProgressDialog( this );
				dialog = progressDialog;
				progressDialog.setMessage( getString( R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					public void onCancel( DialogInterface dialog )
					{
						// Set this flag here instead of onDismiss(), so
						// if the dialog takes too long to dismiss after
						// the button click and then the user clicks just
						// to the right of it, we still won't reshow it.
						showingTrackInfo = false;
						
						// Clearing pendingItem stops a late result from being attached to a
						// cancelled request.
						pendingItem = null;
						
						// Cancel task here, rather than onDismiss(),
						// so it continues to run when the user moves to
						// another activity.
						if( infoLoadTask != null )
						{
							infoLoadTask.cancel (true);
							infoLoadTask = null;
						}
					}
				} );
				break;
			case 2: // Track info
				LayoutInflater layoutInflater = LayoutInflater.from( this );
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can reach its child views.
				trackInfoView = layoutInflater.inflate( R.layout.audio_track_info, null );
				dialog = new AlertDialog.Builder( this )
					.setTitle( R.string.track_info_dialog_title )
					.setView( trackInfoView )
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int whichButton )
						{
							// Set this flag here instead of onDismiss(), so
							// if the dialog takes too long to dismiss after
							// the button click and then the user clicks just
							// to the right of it, we still won't reshow it.
							showingTrackInfo = false;
							
							// Cancel task here, rather than onDismiss(),
							// so it continues to run when the user moves to
							// another activity.
							if( infoLoadTask != null )
							{
								infoLoadTask.cancel (true);
								infoLoadTask = null;
							}
						}
					} )
					.setOnCancelListener( new DialogInterface.OnCancelListener()
					{
						public void onCancel( DialogInterface dialog )
						{
							// Set this flag here instead of onDismiss(), so
							// if the dialog takes too long to dismiss after
							// the button click and then the user clicks just
							// to the right of it, we still won't reshow it.
							showingTrackInfo = false;
							
							// Cancel task here, rather than onDismiss(),
							// so it continues to run when the user moves to
							// another activity.
							if( infoLoadTask != null )
							{
								infoLoadTask.cancel (true);
								infoLoadTask = null;
							}
						}
					} )
					.create();
				break;
			default:
				dialog = super.onCreateDialog( id );
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater menuInflater = this.getSupportMenuInflater();
		// Two menus are inflated in turn: the list menu first, then the default menu that holds
		// the refresh item.
		menuInflater.inflate( R.menu.audio_list_options_menu, menu );
		
		if( shareMenuEnabled )
		{
			MenuItem shareItem = menu.findItem( R.id.share );
			if( shareItem != null )
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if( shareProvider != null )
				{
					shareProvider.setShareHistoryFileName( "share_history.xml" );
					// The share provider gets an intent built now, so it reflects the track at
					// menu creation time.
					shareProvider.setShareIntent( createShareIntent() );
				}
			}
		}
		else
		{
			menu.removeItem( R.id.share );
		}
		menuInflater.inflate( R.menu.default_options_menu, menu );
		
		if( needRefreshAction == true )
		{
			// refreshItem is kept only when the refresh action is needed, and a spinner requested
			// earlier is applied now that the item exists.
			refreshItem = menu.findItem( com.alridor.DangdutTarlingCirebonan.R.id.refresh );
			if( progressPending )
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem( com.alridor.DangdutTarlingCirebonan.R.id.refresh );
		}
		
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy( this );
		
		super.onDestroy();

		if( infoLoadTask != null )
		{
			// Cancelling the fetch and dropping pendingItem and the service reference stop a late
			// result from touching this destroyed activity.
			infoLoadTask.cancel (true);
			infoLoadTask = null;
		}
		pendingItem = null;
		
		this.audioService = null;
		
		if( backgroundView != null )
		{
			backgroundView.setImageDrawable( null );
			backgroundView.setBackgroundDrawable( null );
			backgroundView = null;
		}
	}
	
	/**
	 * Called when the user clicks a track in the list; plays that track.
	 * 
	 * @param listView The ListView with the user's click.
	 * @param view The list item that was clicked.
	 * @param pos The adapter position of the item that was clicked.
	 * @param id The row index of the item that was clicked.
	 */
	@Override
	protected void onListItemClick( ListView listView, View view, int pos, long id )
	{
		// A negative index is ignored, but super still receives the click.
		int index = pos + listOffset;
		
		if( index >= 0 )
		{
			playTrack( index );
		}
		
		// Let the superclass perform the user's request.
		super.onListItemClick( listView, view, pos, id );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean handled = false;

		int id = item.getItemId();
		if( id == R.id.stop )
		{
			if( audioService != null )
			{
				Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( intent );
			}
			handled = true;
		}
		else if( id == R.id.refresh )
		{
			// The position is saved before expanding, so refreshListAdapter can restore the scroll
			// when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
		}
		else if( id == R.id.share )
		{
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
		}
		else if( id == R.id.shuffle_mode_on )
		{
			// Turn on shuffle mode and refresh icon.
			setPlaylistMode( PlaylistMode.SHUFFLE, null );
		}
		else if( id == R.id.shuffle_mode_off )
		{
			// Turn off shuffle mode.
			setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
		}
		else if( id == R.id.repeat_mode_off )
		{
			// Turn off repeat mode.
			if( playlist != null )
			{
				// The repeat entries take effect and count as handled only when a playlist exists.
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
		}
		else if( id == R.id.repeat_mode_single )
		{
			// Repeat one item.
			if( playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
		}
		else if( id == R.id.repeat_mode_all )
		{
			// Repeat the whole playlist.
			if( playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
		}
		else if( id == R.id.goto_current_track )
		{
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
		}

		if( handled == false )
		{
			handled = ActionBarUtils.handleOptionsItem( this, item );
		}

		if( handled == false )
		{
			handled = super.onOptionsItemSelected( item );
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause( this );
		
		super.onPause();
		
		// Saving on every pause keeps the scroll position even if the process is later killed.
		saveListPosition();
		
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
		
		// Each section (heading, divider line and text) is shown only when its text is non-empty
		// and hidden otherwise, so empty artist, album and year fields from fillTrackInfo leave no
		// blank rows.
		if( id == 2 )
		{
			if( (showingTrackInfo) && (trackInfoView != null) )
			{
				TextView titleTextView = (TextView) trackInfoView.findViewById( R.id.title_text );
				if( titleTextView != null )
				{
					if( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) )
					{
						titleTextView.setText( trackInfoTitle );
					}
					else
					{
						// A missing or empty title shows the track_has_no_title string instead.
						titleTextView.setText( this.getString( R.string.track_has_no_title ) );
					}
				}
				
				View artistHeadingView = trackInfoView.findViewById( R.id.artist_heading );
				View artistLineView = trackInfoView.findViewById( R.id.artist_line );
				TextView artistTextView = (TextView) trackInfoView.findViewById( R.id.artist_text );
				if( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) )
				{
					if( artistHeadingView != null )
					{
						artistHeadingView.setVisibility( View.VISIBLE );
					}
					if( artistLineView != null )
					{
						artistLineView.setVisibility( View.VISIBLE );
					}
					if( artistTextView != null )
					{
						artistTextView.setText( trackInfoArtist );
						artistTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if( artistHeadingView != null )
					{
						artistHeadingView.setVisibility( View.GONE );
					}
					if( artistLineView != null )
					{
						artistLineView.setVisibility( View.GONE );
					}
					if( artistTextView != null )
					{
						artistTextView.setVisibility( View.GONE );
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById( R.id.album_heading );
				View albumLineView = trackInfoView.findViewById( R.id.album_line );
				TextView albumTextView = (TextView) trackInfoView.findViewById( R.id.album_text );
				if( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) )
				{
					if( albumHeadingView != null )
					{
						albumHeadingView.setVisibility( View.VISIBLE );
					}
					if( albumLineView != null )
					{
						albumLineView.setVisibility( View.VISIBLE );
					}
					if( albumTextView != null )
					{
						albumTextView.setText( trackInfoAlbum );
						albumTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if( albumHeadingView != null )
					{
						albumHeadingView.setVisibility( View.GONE );
					}
					if( albumLineView != null )
					{
						albumLineView.setVisibility( View.GONE );
					}
					if( albumTextView != null )
					{
						albumTextView.setVisibility( View.GONE );
					}
				}
				
				View yearHeadingView = trackInfoView.findViewById( R.id.year_heading );
				View yearLineView = trackInfoView.findViewById( R.id.year_line );
				TextView yearTextView = (TextView) trackInfoView.findViewById( R.id.year_text );
				if( (trackInfoYear != null) && (trackInfoYear.length() > 0) )
				{
					if( yearHeadingView != null )
					{
						yearHeadingView.setVisibility( View.VISIBLE );
					}
					if( yearLineView != null )
					{
						yearLineView.setVisibility( View.VISIBLE );
					}
					if( yearTextView != null )
					{
						yearTextView.setText( trackInfoYear );
						yearTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if( yearHeadingView != null )
					{
						yearHeadingView.setVisibility( View.GONE );
					}
					if( yearLineView != null )
					{
						yearLineView.setVisibility( View.GONE );
					}
					if( yearTextView != null )
					{
						yearTextView.setVisibility( View.GONE );
					}
				}
				
				View shoutcastHeadingView = trackInfoView.findViewById( R.id.shoutcast_heading );
				View shoutcastLineView = trackInfoView.findViewById( R.id.shoutcast_line );
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
				if( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) )
				{
					if( shoutcastHeadingView != null )
					{
						shoutcastHeadingView.setVisibility( View.VISIBLE );
					}
					if( shoutcastLineView != null )
					{
						shoutcastLineView.setVisibility( View.VISIBLE );
					}
					if( shoutcastTextView != null )
					{
						shoutcastTextView.setText( trackInfoShoutcast );
						shoutcastTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if( shoutcastHeadingView != null )
					{
						shoutcastHeadingView.setVisibility( View.GONE );
					}
					if( shoutcastLineView != null )
					{
						shoutcastLineView.setVisibility( View.GONE );
					}
					if( shoutcastTextView != null )
					{
						shoutcastTextView.setVisibility( View.GONE );
					}
				}
				
				View descriptionHeadingView = trackInfoView.findViewById( R.id.description_heading );
				View descriptionLineView = trackInfoView.findViewById( R.id.description_line );
				TextView descriptionTextView = (TextView) trackInfoView.findViewById( R.id.description_text );
				if( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) )
				{
					if( descriptionHeadingView != null )
					{
						descriptionHeadingView.setVisibility( View.VISIBLE );
					}
					if( descriptionLineView != null )
					{
						descriptionLineView.setVisibility( View.VISIBLE );
					}
					if( descriptionTextView != null )
					{
						descriptionTextView.setText( trackInfoDescription );
						descriptionTextView.setVisibility( View.VISIBLE );
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
						if( scrollView != null )
						{
							// The scroll is posted so it runs after layout, when the text has a
							// height; trackInfoScrollY is read when the runnable runs.
							scrollView.post(new Runnable()
							{
					            public void run()
								{
					                scrollView.scrollTo( 0, trackInfoScrollY );
					            }
					        });
						}
					}
				}
				else
				{
					if( descriptionHeadingView != null )
					{
						descriptionHeadingView.setVisibility( View.GONE );
					}
					if( descriptionLineView != null )
					{
						descriptionLineView.setVisibility( View.GONE );
					}
					if( descriptionTextView != null )
					{
						descriptionTextView.setVisibility( View.GONE );
					}
				}
			}
		}
		else if( id == 3 )
		{
			// Dialog 3 starts the fetch for pendingItem. Live streams get a metadata task unless
			// their URI equals lastBadHtml, assets a file-descriptor task and others a URL task.
			// The task is kept in infoLoadTask so the cancel listeners and onDestroy can stop it.
			final AudioItem item = pendingItem;
			if( item != null )
			{
				if( item.getTrackType().isLive() )
				{
					// A live stream whose URI matches lastBadHtml is not fetched; it gets empty
					// stream info.
					if( isNewHtml( item.getUri() ) )
					{
						pendingItem = item;
						Audio133657ResolveListener metadataListener = new Audio133657ResolveListener(
								this, item );
						MetadataTask metadataTask = new MetadataTask( metadataListener );
						infoLoadTask = metadataTask;
						metadataTask.execute( item.getUri() );
					}
					else
					{
						postTrackInfo( item, StreamInfo.empty() );
					}
				}
				else
				{
					pendingItem = item;
					Audio133657InfoCallback taskListener = new Audio133657InfoCallback(
							this, item );
					if( item.isAsset() )
					{
						AssetLoadTask assetTask = new AssetLoadTask( taskListener );
						infoLoadTask = assetTask;
						try
						{
							String filename = item.getUri();
							// A dialog restored before the playlist has loaded fails like an asset that cannot be
							// opened.
							if( playlist == null )
							{
								throw new IOException( "No playlist yet for " + filename );
							}
							// A non-empty folder prefixes the asset name, so folder "music" with
							// URI "a.mp3" opens "music/a.mp3".
							String folder = playlist.getFolder();
							if( (folder != null) && ("".equals( folder ) == false) )
							{
								filename = folder + "/" + filename;
							}
							assetTask.execute( getAssets().openFd( filename ) );
						}
						catch( IOException e )
						{
							e.printStackTrace();
							infoLoadTask = null;
							pendingItem = null;
							if( handler != null )
							{
								handler.post( new Audio133657ItemInfoRunnable( this, item ) );
							}
						}
					}
					else
					{
						UrlLoadTask urlTask = new UrlLoadTask( taskListener );
						infoLoadTask = urlTask;
						urlTask.execute( item.getUri() );
					}
				}
			}
			else
			{
				// Without a pending item nothing is fetched, and an error toast is posted.
				if( handler != null )
				{
					handler.post( new Audio133657ErrorToast( this ) );
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		MenuItem item = menu.findItem( R.id.shuffle_mode );
		if( item != null )
		{
			SubMenu subMenu = item.getSubMenu();
			if( subMenu != null )
			{
				PlaylistMode playlistMode = getPlaylistMode();
				// SEQUENTIAL checks shuffle_mode_off, and any other mode checks shuffle_mode_on.
				MenuItem subItem = subMenu.findItem( playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off :  R.id.shuffle_mode_on );
				if( subItem != null )
				{
					subItem.setChecked( true );
				}
			}
		}

		item = menu.findItem( R.id.repeat_mode );
		if( item != null )
		{
			SubMenu subMenu = item.getSubMenu();
			if( subMenu != null )
			{
				RepeatMode repeatMode = getRepeatMode();
				// Each repeat mode maps to its submenu item, with repeat_mode_off as the default.
				int repeatModeId = R.id.repeat_mode_off;
				switch( repeatMode )
				{
					case OFF:
						repeatModeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeId = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = subMenu.findItem( repeatModeId );
				if( subItem != null )
				{
					subItem.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only an expandable playlist is reloaded on restart. EXPANDED expands again, SAVED loads
		// the file with the one-day limit, and other statuses do nothing.
		if( playlistExpandable )
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio133657_PlaylistManager.readStatus( this );
			if( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if( status == PlaylistStatus.SAVED )
			{
				loadPlaylistFile( 60 * 60 * 1000 * 24 );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if( listState != null )
		{
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		
		ActivityHooks.onResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object object = super.onRetainNonConfigurationInstance();
		
		// This call comes during a configuration change, before the old instance is destroyed.
		configChanging = true;
		
		return object;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
        
		// pendingItem is written only when set, so onCreate's getParcelable returns null
		// otherwise.
		if( pendingItem != null )
		{
			savedInstanceState.putParcelable( "GettingTrackInfo", pendingItem );
		}
		
		savedInstanceState.putString( "LastBad7Html", lastBadHtml );
		
		savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		// The scroll offset is captured only while the info dialog shows; otherwise the last
		// stored value is kept.
		if( (showingTrackInfo) && (trackInfoView != null) )
		{
			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if( scrollView != null )
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
		savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
		savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
		savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
		savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );
		
		// These keys match the ones onCreate reads back.
		savedInstanceState.putBoolean( "StartProgressWhenActionReady", progressPending );
		savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );
		savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		
		savedInstanceState.putString( "StatusText", statusText );
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart( this );
		
		ActionBarUtils.updateActionBar( getSupportActionBar(), screenIndex );
		
		// Get direct or podcast player type from preferences.
		playerType = PlayerPreferences.getPlayerType( this );
		
		// Set up and bind to service for audio player.
		if( (serviceBound == false) && (bindRequested == false) )
		{
			bindRequested = true;
			Intent playerIntent = new Intent( "com.alridor.DangdutTarlingCirebonan.audio.action.START", null, this, AudioService.class );
			playerIntent.putExtra( "com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0 );
			bindService( playerIntent, audioConnection, Context.BIND_AUTO_CREATE );
		}
		
		// Bind to the cache service while started.
		bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
		
		// Get interesting status messages from audio player service.
		if( audioServiceReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Audio133657AudioServiceReceiver( this );
			if( audioServiceReceiver != null )
			{
				registerReceiver( audioServiceReceiver, filter );
			}
		}
		
		// Get interesting status messages from ringtone service.
		if( ringtoneReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.RINGTONE_SET" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new Audio133657SetRingtoneReceiver( this );
			if( ringtoneReceiver != null )
			{
				registerReceiver( ringtoneReceiver, filter );
			}
		}
		
		// Get interesting status messages from playlist manager service.
		if( playlistManagerReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new Audio133657PlaylistManagerReceiver( this );
			if( playlistManagerReceiver != null )
			{
				registerReceiver( playlistManagerReceiver, filter );
			}
		}
		
		// Until the service connection arrives, audioService is null and this call leaves the seek
		// bar disabled.
		updatePlaybackControls();
	}
	
	/**
	 * Saves the playlist if needed, unbinds from the audio service and
	 * unregisters the broadcast receivers.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding, so two writes to the
		// file do not overlap.
		if( (playlistExpandable) &&
				(Audio133657_PlaylistManager.isSavingOrExpanding( this ) == false) )
		{
			// Save current playlist.
			savePlaylist();
		}
		
		if( cacheRefreshTask != null )
		{
			cacheRefreshTask.cancel( true );
			cacheRefreshTask = null;
		}
		
		// Unregister from audio player service.
		if( serviceBound || bindRequested )
		{
			unbindService( audioConnection );
			serviceBound = false;
			bindRequested = false;
		}
		
		// Unbind from the cache service.
		unbindService( cacheConnection );
		cacheActive = false;
		
		if( audioServiceReceiver != null )
		{
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		
		if( ringtoneReceiver != null )
		{
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}
		
		if( playlistManagerReceiver != null )
		{
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		
		// The cached views are dropped so the next onStart and update look them up again.
		trackTitleView = null;
		
		seekBar = null;
		
		// Clears the spinner and the pending flag, so a stopped activity does not restore a stale
		// spinner.
		hideRefreshProgress();
		
		ActivityHooks.onStop( this );
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do.
	}
}
