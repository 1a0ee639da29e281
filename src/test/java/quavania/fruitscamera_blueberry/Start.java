/*
 * Runs the app once like a user session, driven by system properties, and writes what the screen
 * shows to a PNG. It goes through MainActivity's gallery button to the FruitGal that opens and
 * picks the photo named by the photo property, if set. It then taps each id listed in taps,
 * waiting out any dialog after each tap, and draws the decor view. Saved pictures are copied
 * beside the screen file.
 */
package quavania.fruitscamera_blueberry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric and does the host's part only:
 * mvn -q test -Dtest=Start -Dphoto=photo.jpg -Dtaps=button_menu,filter03,button_save
 * -Dscreen=target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host.prepareDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_gallery).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // FruitGal is built from the intent MainActivity started, so it gets the same intent as a
        // real launch.
        FruitGal gal = Robolectric.buildActivity(FruitGal.class, opened).setup().get();

        String photo = System.getProperty("photo");
        if (photo != null) {
            Host.pick(gal, new File(photo));
        }
        // Empty entries, from a blank property or stray commas, are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                // Each tap is a view id name resolved at run time; a name that matches no id gives
                // 0, and findViewById then returns null.
                gal.findViewById(gal.getResources().getIdentifier(tap, "id", gal.getPackageName()))
                        .performClick();
                Host.idleWhileDialogShows();
            }
        }

        View window = gal.getWindow().getDecorView();
        // Runs pending layout and drawing first, so the decor view has its size when the bitmap is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File screenFile = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(screenFile)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screenFile.getAbsolutePath());

        // The device's storage goes when the run ends: each saved picture is copied out beside
        // the screen.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "FruitsCamera").listFiles();
        // listFiles gives null when the folder was never made, as when nothing was saved.
        for (File picture : saved == null ? new File[0] : saved) {
            File copy = new File(screenFile.getAbsoluteFile().getParentFile(), picture.getName());
            Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("saved: " + copy.getAbsolutePath());
        }
    }
}
