/*
 * Stand-in for the Aliyun player's IPlayer (not served here): the members the splash ad uses.
 */
package com.aliyun.player;

public interface IPlayer {

    enum ScaleMode {
        SCALE_ASPECT_FILL
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }
}
