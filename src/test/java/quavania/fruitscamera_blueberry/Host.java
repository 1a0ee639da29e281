/*
 * Gathers the steps a device or user would take around the app, so FruitGalTest and Start drive it
 * the same way. These are preparing storage, answering the image picker, reading logged script
 * launches, and waiting out a save's dialog. Each helper acts through Robolectric shadows on the
 * running application or main looper. prepareDevice has to run before an activity is set up, and
 * pick has to come after that activity has started its picker.
 */
package quavania.fruitscamera_blueberry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import renderscript.StandInRenderScript;

/**
 * The host's part of a run, done as a device does it; Start and the tests share it.
 */
final class Host {

    /**
     * Holds only static helpers; it is never instantiated.
     */
    private Host() {
    }

    /** Grants the storage permission and mounts external storage. */
    static void prepareDevice() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Answers the picker that the activity started with the photo, as the Gallery app would. */
    static void pick(Activity activity, File photo) {
        ShadowActivity shadow = shadowOf(activity);
        // This consumes the pending picker start; with none pending, the lookup is null and
        // .intent throws a NullPointerException.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The script launches that the RenderScript stand-in has logged, in order. */
    static List<String> scriptLaunches() {
        return ShadowLog.getLogsForTag(StandInRenderScript.TAG).stream()
                .map(item -> item.msg).toList();
    }

    /** Runs the main looper until no dialog shows, as when a save has finished; 5 s at most. */
    static void idleWhileDialogShows() throws InterruptedException {
        Dialog dialog;
        // The loop stops at once when no dialog has been shown, and otherwise after 500 rounds of
        // at least 10 ms.
        int waits = 0;
        do {
            // Sleeping between idles lets work outside the main looper move on, because idle alone
            // only runs what is already queued.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        } while (dialog != null && dialog.isShowing() && ++waits < 500);
    }
}
