package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI device control (a phone's hardware, not rebuilt here). The emulator has no
 * backlight, so a request to set the lights is accepted and ignored.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
