/*
 * Integer codes for a current state and for adapter types, plus two string keys; the two integer
 * groups reuse the same values, so a code means something only alongside the group it came from.
 */
package com.belmebex.photocollagetest.helper;

public class StaticValues {

    public static final int CURRENT_STATE_CHANGE_SIZE = 0;
    public static final int CURRENT_STATE_BG_COLOR = 1;
    public static final int CURRENT_STATE_PATTERNS = 2;
    public static final int CURRENT_STATE_STICKERS = 3;
    public static final int CURRENT_STATE_TEXT = 4;
    public static final int CURRENT_STATE_FRAMES = 5;
    public static final int CURRENT_STATE_OVERLAYS = 6;
    public static final int CURRENT_STATE_FILTERS = 7;
    public static final int CURRENT_STATE_HOME_BUTTONS = 8;
    /**
     * The numbering restarts at 0, so ADAPTER_TYPE_HOME_BUTTONS equals CURRENT_STATE_CHANGE_SIZE,
     * and codes from the two groups can compare equal.
     */
    public static final int ADAPTER_TYPE_HOME_BUTTONS = 0;
    public static final int ADAPTER_TYPE_PATTERNS = 1;
    public static final int ADAPTER_TYPE_FRAMES = 2;
    public static final int ADAPTER_TYPE_OVERLAYS = 3;
    public static final int ADAPTER_TYPE_FILTERS = 4;
    public static final int ADAPTER_TYPE_STICKERS = 5;

    public static String SEND_DESTROY_BROADCAST = "DESTROY_ACTIVITY";
    public static String SHARE_IMAGE_PATH = "SHARE_IMAGE_PATH";
}
