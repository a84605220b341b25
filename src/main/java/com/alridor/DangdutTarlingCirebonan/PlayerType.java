package com.alridor.DangdutTarlingCirebonan;

/**
 * Kind of audio player the screens use.
 */
enum PlayerType {
    STREAM
}
