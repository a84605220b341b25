/*
 * Keeps Audio133657's playback controls in step with audio service broadcasts, but only while
 * isPlaylistPlaying is true; otherwise every broadcast is dropped. A state change sets the
 * play/pause button, loading indicator, seek bar, time text and title for that state, then redraws
 * the song list. Position, now-playing text and error broadcasts update the seek bar and time, the
 * title, or the title with the error message. Most views are null-checked before use.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * <p>Receiver class that receives updates from the audio service.
 * 
 */
public class Audio133657AudioServiceReceiver extends BroadcastReceiver
{
	final Audio133657 activity;
	
	/**
	 * Creates an instance of the broadcast receiver.
	 * 
	 * @param tarlingActivity Activity whose playback controls are updated.
	 */
	public Audio133657AudioServiceReceiver( Audio133657 tarlingActivity )
	{
		super();
		
		activity = tarlingActivity;
	}
	
	/**
	 * Receives messages from the tarling audio service.
	 */
	@Override
	public void onReceive( Context context, Intent receivedIntent )
	{
		String action = receivedIntent.getAction();
		if( activity.isPlaylistPlaying() )
		{
		    if( "com.alridor.DangdutTarlingCirebonan.broadcast.STATE_CHANGED".equals( action ) )
			{
		    	// The state extra must name a PlayerState constant. A missing extra makes valueOf
		    	// throw NullPointerException, and an unknown name makes it throw
		    	// IllegalArgumentException.
		    	String playerStateName = receivedIntent.getStringExtra("com.alridor.DangdutTarlingCirebonan.extra.STATE");
				int playerTypeIndex = receivedIntent.getIntExtra("com.alridor.DangdutTarlingCirebonan.extra.PLAYER_TYPE", 0);
				switch( PlayerState.valueOf( playerStateName ) )
				{
					case Preparing:
						// Update player.
						if( activity.audioService != null )
						{
							// While preparing, the title comes from the service's now-playing text
							// when the service is bound, and the seek bar and time restart at 0.
							activity.setTrackTitleText( activity.audioService.getNowPlayingText() );
						}

						Audio133657.updatePlayPause( activity, true );

						if( (activity.loadingIndicator != null) && (activity.currentTimeView != null) )
						{
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}

						if( activity.seekBar != null )
						{
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTimeText( "0:00" );
						break;
					case Playing:
						Audio133657.shouldUpdateOnPlay();
						
						// Update player.
						activity.updatePlaybackControls();

						Audio133657.updatePlayPause( activity, true );

						if( (activity.loadingIndicator != null) && (activity.currentTimeView != null) )
						{
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						break;
					case Paused:
						// Update player.
						Audio133657.updatePlayPause( activity, false );

						if( activity.loadingIndicator != null )
						{
							// Pausing starts the loading indicator and leaves the time text's
							// visibility as it is.
							activity.loadingIndicator.start();
						}
						break;
					case Stopped:
						// Reset seek bar and time label.
						if( activity.seekBar == null )
						{
							// When seekBar is still null, it is looked up by id and stored, so
							// later broadcasts find it.
							activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar );
						}
						if( activity.seekBar != null )
						{
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTimeText( "0:00" );

						Audio133657.updatePlayPause( activity, false );

						if( (activity.loadingIndicator != null) && (activity.currentTimeView != null) )
						{
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}

						// Clear track title.
						if( (activity.statusText != null) && (activity.statusText.equals( activity.getString( R.string.no_track )) == false) )
						{
							// The title is blanked unless statusText already equals the no-track
							// string, in which case it stays.
							activity.setTrackTitleText( "" );
						}
						break;
					default:
						break;
				}

				// Update song list.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// The list is redrawn after every state change, including states that fall to the
				// default branch.
				if( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if( "com.alridor.DangdutTarlingCirebonan.broadcast.POSITION_CHANGED".equals( action ) )
			{
				// With no seekBar the position is not applied at all, not even to the time text. A
				// missing position extra counts as 0.
				if( activity.seekBar != null )
				{
					int seekPosition = receivedIntent.getIntExtra( "com.alridor.DangdutTarlingCirebonan.extra.SEEK_POSITION", 0 );
					activity.seekBar.setProgress( seekPosition );
					activity.setCurrentTimeText( TimeFormat.format( seekPosition ) );
				}
				else
				{
					Audio133657.shouldTrackPosition();
				}
			}
			else if( "com.alridor.DangdutTarlingCirebonan.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
				Audio133657.shouldShowNowPlaying();
				String nowPlayingText = receivedIntent.getStringExtra( "com.alridor.DangdutTarlingCirebonan.extra.NOW_PLAYING_TEXT" );
				// Empty or missing text becomes the no-track string. If the service is stopped,
				// real text is blanked unless statusText is already the no-track string; for
				// example, a track name sent while stopped gives an empty title.
				if( (nowPlayingText == null) || (nowPlayingText.length() == 0) )
				{
					nowPlayingText = activity.getString( R.string.no_track );
				}
				else if( (activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) )
				{
					if( (activity.statusText != null) && (activity.statusText.equals( activity.getString( R.string.no_track )) == false) )
					{
						nowPlayingText = "";
					}
				}
				activity.setTrackTitleText( nowPlayingText );
			}
			else if( "com.alridor.DangdutTarlingCirebonan.broadcast.TRACK_CHANGED".equals( action ) )
			{
				// Nothing to do.
			}
			else if( "com.alridor.DangdutTarlingCirebonan.broadcast.ERROR".equals( action ) )
			{
			    String errorMessage = receivedIntent.getStringExtra( "com.alridor.DangdutTarlingCirebonan.extra.ERROR_MESSAGE" );
			    if( errorMessage != null )
			    {
				    // A missing error message leaves the title unchanged.
				    activity.setTrackTitleText( errorMessage );
			    }
			}
		}
	}
}
