package com.alridor.DangdutTarlingCirebonan;

/**
 * State of the player. The names are persisted and broadcast with name(), so keep their spelling.
 */
enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
