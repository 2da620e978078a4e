// Stand-in for the OneSignal push notification SDK, which is not rebuilt here: it keeps the
// on/off state that the app sets.
package com.onesignal;

public class OneSignal {
    static boolean pushDisabled = false;

    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    public static boolean isPushDisabled() {
        return pushDisabled;
    }
}
