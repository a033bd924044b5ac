// Stand-in for the log reader of the on-device IDE that debug builds are made with. On the phone it
// hands the app's log to that IDE; the IDE is a host program that can't be had here, so this does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String idePackage) {
    }
}
