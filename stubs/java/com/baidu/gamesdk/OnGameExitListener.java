/*
 * Stand-in for the channel game SDK's exit listener (see BDGameSDK).
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
