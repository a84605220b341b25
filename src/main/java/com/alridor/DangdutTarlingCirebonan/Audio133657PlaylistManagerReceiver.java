/*
 * Reacts to the playlist manager's broadcasts for the activity, matching each action by its full
 * string. LOADED and EXPANDED both swap in the manager's current playlist and keep the activity's
 * modes. They redraw the list and indicators, and give the new playlist to the audio service only
 * if the service already held the same one. LOADED also saves and updates controls. EXPANDED and
 * an ERROR_EXPANDING error hide the refresh progress.
 */
package com.alridor.DangdutTarlingCirebonan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Receiver class that receives updates from the playlist manager service.
 * 
 */
public class Audio133657PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio133657 activity;
	
	/**
	 * Creates an instance of the broadcast receiver.
	 * 
	 * @param tarlingActivity Activity that shows the playlist.
	 */
	public Audio133657PlaylistManagerReceiver( Audio133657 tarlingActivity )
	{
		super();
		
		activity = tarlingActivity;
	}
	
	/**
	 * Receives messages from the playlist manager service.
	 */
	@Override
	public void onReceive( Context context, Intent receivedIntent )
	{
		String action = receivedIntent.getAction();
		
		if( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
		{
			// Compare before replacing playlist.
			boolean playlistsMatch = true;
			// playlistsMatch is judged against the old playlist, before it is replaced. It is
			// false when no service is bound or the service holds a playlist with another id, and
			// true when the service holds none.
			if( (activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) && (activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ) == false)) )
			{
				playlistsMatch = false;
			}
			
			// The modes are read before the swap and set again after it, so the activity's current
			// modes outlast the reload.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist readPlaylist = Audio133657_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the old playlist in place and skips every update below.
			if( readPlaylist != null )
			{
				activity.playlist = readPlaylist;
				
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaylistMode( playlistMode );
				
				Audio133657.setCurrentPlaylistPosition( activity, activity.playlist );
				
				// Set list adapter.
				Audio133657.showList( activity, activity.getListView() );
				Audio133657.updateIndicators( activity );
				
				activity.savePlaylist();
				
				// Set the saved playlist for any active audio player.
				if( playlistsMatch )
				{
					// This is reached only with a bound service, since playlistsMatch is false
					// whenever audioService is null.
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
				
				Audio133657.shouldUpdateOnPlay();
				activity.updatePlaybackControls();
				Audio133657.shouldTrackPosition();
				
				// After the reload, a paused service whose playlist is playing starts the loading
				// indicator again.
				if( (activity.audioService != null) && (activity.isPlaylistPlaying()) &&
						(activity.audioService.getState() == PlayerState.Paused) )
				{
					// Blink the time display while paused.
					if( activity.loadingIndicator != null )
					{
						activity.loadingIndicator.start();
					}
				}
				Audio133657.shouldRefreshCache();
			}
		}
		else if( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
		{
			activity.expandPlaylist();
		}
		else if( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
		{
			// Do nothing.
		}
		else if( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
		{
			// Compare before replacing playlist.
			boolean playlistsMatch = true;
			if( (activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) && (activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ) == false)) )
			{
				playlistsMatch = false;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist readPlaylist = Audio133657_PlaylistManager.getCurrentPlaylist();
			if( readPlaylist != null )
			{
				activity.playlist = readPlaylist;
				
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaylistMode( playlistMode );
				
				Audio133657.setCurrentPlaylistPosition( activity, activity.playlist );
				
				// Set list adapter.
				Audio133657.showList( activity, activity.getListView() );
				Audio133657.updateIndicators( activity );
				
				// Set the new playlist for any active audio player.
				if( playlistsMatch )
				{
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.refresh();
				}
				Audio133657.shouldRefreshCache();
			}
			
			// The progress is hidden whether or not a playlist was read, so an EXPANDED broadcast
			// always ends it.
			activity.hideRefreshProgress();
		}
		else if( "com.alridor.DangdutTarlingCirebonan.Audio133657.PlaylistManager.broadcast.ERROR".equals( action ) )
		{
		    String statusName = receivedIntent.getStringExtra( "com.alridor.DangdutTarlingCirebonan.PlaylistManager.extra.STATUS" );
		    if( statusName != null )
		    {
		    	// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
		    	// constant. A missing extra is skipped by the null check.
		    	PlaylistStatus status = PlaylistStatus.valueOf( statusName );
		    	switch( status )
		    	{
		    		// Only ERROR_EXPANDING is handled; every other status changes nothing.
		    		case ERROR_EXPANDING:
		    			activity.hideRefreshProgress();
		    			break;
		    		default:
		    			break;
		    	}
		    }
		}
	}
}
