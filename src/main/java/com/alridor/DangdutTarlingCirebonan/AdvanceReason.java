package com.alridor.DangdutTarlingCirebonan;

/**
 * Why Playlist.next is called: a user's skip, or the end of the track that was playing.
 */
enum AdvanceReason {
    MANUAL, TRACK_COMPLETED
}
