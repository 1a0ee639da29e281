/*
 * Drives FruitGal end to end under Robolectric and checks what a user would see. That covers the
 * picker opened on launch, the copy and fitted display of a picked photo, the menu fade, the order
 * of filter scripts, saving, navigation, back handling and recreation. Tests start through
 * launch(), so storage is prepared before setup. photo() writes a real JPEG with an EXIF
 * orientation, and Host.pick answers the picker with it. shown() reads the bitmap back from the
 * ImageView, so the size checks test what is actually displayed.
 */
package quavania.fruitscamera_blueberry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class FruitGalTest {

    /**
     * Every view that must have a click listener once FruitGal is set up; a new button belongs in
     * this list.
     */
    private static final int[] BUTTONS = {
            R.id.button_save, R.id.button_cancel, R.id.button_menu, R.id.button_gallery,
            R.id.filter00, R.id.filter01, R.id.filter02, R.id.filter03, R.id.filter04,
            R.id.filter05, R.id.filter06, R.id.filter07, R.id.filter08, R.id.filter09,
            R.id.filter10};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Host.prepareDevice must run before setup, because setup is where FruitGal decides whether to
     * open the picker; the no-permission test builds without it.
     */
    private static ActivityController<FruitGal> launch() {
        Host.prepareDevice();
        return Robolectric.buildActivity(FruitGal.class).setup();
    }

    /** A 640x480 photo, as a camera writes it, with the given EXIF orientation. */
    private File photo(int orientation) throws IOException {
        // At 640x480 the shown bitmap is expected at 320x240. Once EXIF turns it by 90 degrees, it
        // is expected at 480x640.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 80, 170));
        // Every call uses the same file name, so a later photo() overwrites the earlier file.
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added after the JPEG is written, and saveAttributes rewrites the
        // file in place.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static FruitGal launchWithPhoto(File photo) {
        FruitGal gal = launch().get();
        Host.pick(gal, photo);
        return gal;
    }

    /**
     * Returns null when the ImageView has no drawable; the cancelled-pick and unreadable-pick
     * checks rely on that.
     */
    private static Bitmap shown(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable)
                ((ImageView) activity.findViewById(R.id.ivImageSelected)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Comparing one WxH string makes a failure show both dimensions at once.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * getNextStartedActivity removes what it returns, so two calls read two starts in order.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchOpensThePickerAndListensToEveryButton() {
        FruitGal gal = launch().get();

        // This consumes the picker start, so a later Host.pick on this activity would find none
        // pending.
        ShadowActivity.IntentForResult picker = shadowOf(gal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        assertEquals(101, picker.requestCode);
        for (int id : BUTTONS) {
            assertTrue(gal.getResources().getResourceEntryName(id),
                    gal.findViewById(id).hasOnClickListeners());
        }
        // The menu starts hidden until button_menu is tapped.
        assertEquals(View.GONE, gal.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void noPermissionOrNoWritableStorageOpensNoPicker() {
        // No Host.prepareDevice here, so the storage permission is not granted.
        FruitGal gal = Robolectric.buildActivity(FruitGal.class).setup().get();
        assertNull(shadowOf(gal).getNextStartedActivityForResult());

        Host.prepareDevice();
        // The permission is granted this time, but storage is read-only, which must also keep the
        // picker closed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        gal = Robolectric.buildActivity(FruitGal.class).setup().get();
        assertNull(shadowOf(gal).getNextStartedActivityForResult());
    }

    @Test
    public void pickedPhotoIsCopiedAndShownFittedAndTurnedByItsExif() throws IOException {
        File photo = photo(ExifInterface.ORIENTATION_NORMAL);
        FruitGal gal = launchWithPhoto(photo);
        // The picked photo is expected byte for byte in test.png at the external storage root.
        File copy = new File(Environment.getExternalStorageDirectory(), "test.png");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        // 640x480 is shown at 320x240, half size with the aspect ratio kept.
        assertSize(320, 240, shown(gal));

        // With ROTATE_90, the same 640x480 photo must come out turned, with width and height
        // swapped.
        gal = launchWithPhoto(photo(ExifInterface.ORIENTATION_ROTATE_90));
        assertSize(480, 640, shown(gal));
    }

    @Test
    public void cancelledOrUnreadablePickShowsNothing() {
        FruitGal gal = launch().get();
        ShadowActivity shadow = shadowOf(gal);
        // A cancelled result carries no data intent.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(shown(gal));

        gal = launch().get();
        // The picker answers with a file that was never written. The filter tap afterwards must
        // not bring up an image either.
        Host.pick(gal, new File(app.getCacheDir(), "missing.jpg"));
        gal.findViewById(R.id.filter03).performClick();
        assertNull(shown(gal));
    }

    @Test
    public void menuButtonShowsTheMenuThenHidesItAfterTheFade() {
        FruitGal gal = launch().get();
        View menu = gal.findViewById(R.id.menu);
        View button = gal.findViewById(R.id.button_menu);

        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // 600 ms lets the opening fade run out before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The second tap hides the menu only after its fade: the menu is still visible right away
        // and gone once 600 ms have passed.
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void filterButtonRunsItsScriptThenTheClosingPass() throws IOException {
        FruitGal gal = launchWithPhoto(photo(ExifInterface.ORIENTATION_NORMAL));
        // Drops the script launches logged during launch and pick, so only this tap's launches are
        // compared.
        ShadowLog.clear();

        gal.findViewById(R.id.filter03).performClick();

        // filter03 runs filter_default_02 first. Then comes the closing filter_original pass:
        // slots 1, 0 and 2 (contrast, brightness, saturation), then its kernel.
        assertEquals(Arrays.asList("forEach filter_default_02 0", "invoke filter_original 1",
                "invoke filter_original 0", "invoke filter_original 2",
                "forEach filter_original 0"), Host.scriptLaunches());
        assertSize(320, 240, shown(gal));

        ShadowLog.clear();
        // filter00 runs no script of its own, only the closing pass.
        gal.findViewById(R.id.filter00).performClick();
        assertEquals(Arrays.asList("invoke filter_original 1", "invoke filter_original 0",
                "invoke filter_original 2", "forEach filter_original 0"), Host.scriptLaunches());
    }

    @Test
    public void saveWritesAJpegAndAMediaStoreRowThenDismissesTheDialog() throws Exception {
        FruitGal gal = launchWithPhoto(photo(ExifInterface.ORIENTATION_NORMAL));

        gal.findViewById(R.id.button_save).performClick();
        // The save is taken as finished once its dialog no longer shows.
        Host.idleWhileDialogShows();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Saves land in a FruitsCamera folder under public Pictures, named FruitsCam_ plus eight
        // date digits and six time digits.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "FruitsCamera");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("FruitsCam_\\d{8}_\\d{6}\\.jpeg"));
        assertSize(320, 240, BitmapFactory.decodeFile(saved[0].getAbsolutePath()));
        // The bitmap on screen must still be usable after it has been written out.
        assertFalse(shown(gal).isRecycled());

        // The first insert is this save's row: its title is the file name without .jpeg, and DATA
        // holds the file's full path.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues();
        assertEquals(name.replace(".jpeg", ""), row.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(saved[0].getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

        // A second save must add a second row and show no toast.
        gal.findViewById(R.id.button_save).performClick();
        Host.idleWhileDialogShows();
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());

        // A fresh FruitGal with no picked photo has nothing to save and must say so in a toast.
        launch().get().findViewById(R.id.button_save).performClick();
        Host.idleWhileDialogShows();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The image was not saved: "));
    }

    @Test
    public void cancelOpensMainActivityAndGalleryOpensANewFruitGal() {
        FruitGal gal = launch().get();

        // Cancel starts MainActivity, and gallery starts another FruitGal; each check consumes the
        // start it reads.
        gal.findViewById(R.id.button_cancel).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(gal));

        gal.findViewById(R.id.button_gallery).performClick();
        assertEquals(FruitGal.class.getName(), nextStarted(gal));
    }

    @Test
    public void backFinishesOnlyWhenPressedTwiceWithinTwoSeconds() {
        FruitGal gal = launch().get();

        gal.onBackPressed();
        // After two seconds the first press no longer counts, so the next press only starts a new
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gal.onBackPressed();
        assertFalse(gal.isFinishing());

        // This press comes right after the previous one, within the window, so the activity
        // finishes.
        gal.onBackPressed();
        assertTrue(gal.isFinishing());
    }

    @Test
    public void recreateShowsTheSameBitmapAgain() throws IOException {
        ActivityController<FruitGal> controller = launch();
        // A turned photo is used so that the 480x640 size after recreate shows the turn was kept.
        Host.pick(controller.get(), photo(ExifInterface.ORIENTATION_ROTATE_90));

        controller.recreate();
        assertSize(480, 640, shown(controller.get()));
    }
}
