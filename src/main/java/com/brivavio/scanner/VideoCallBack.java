package com.brivavio.scanner;

/**
 * Receives the preview frames that startVideo brings from the engine.
 */
public interface VideoCallBack {
    boolean onVideoCallBack(int width, int height, byte[] data);
}
