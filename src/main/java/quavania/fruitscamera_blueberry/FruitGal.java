/*
 * Lets the user pick one image from the gallery, filter it and save the result as a JPEG. The
 * picked image is copied to a fixed file on external storage, then decoded at about screen width
 * and rotated to match its EXIF orientation into bm. A resized copy of bm is shown. Each filter
 * button reloads bm from that file, sets mFilter on the shared FruitData and passes both to
 * FruitRS.applyFilter before showing bm again. Saving runs on a worker thread that writes bm to
 * Pictures/FruitsCamera, recycles bm, registers the file with MediaStore and reports back on the
 * UI thread. The back key must be pressed twice within two seconds to close the screen.
 */
package quavania.fruitscamera_blueberry;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Locale;

public class FruitGal extends Activity {

    String imgDecodableString;
    /**
     * bm is the decoded, rotated image at sampled resolution, and filters and saving work on it.
     * The ImageView shows a separate copy resized to fit the screen.
     */
    Bitmap bm, bitmap_final;

    /**
     * Matched in onActivityResult so that only the picker started in onCreate leads to loading an
     * image.
     */
    private final int REQ_CODE_PICK_GALLERY = 101;

    /**
     * The Handler message id that clears the pending first back press.
     */
    private static final int MSG_TIMER_EXPIRED = 1;
    /**
     * In seconds. It is multiplied by MILLIS_IN_SEC, giving a 2000 ms window for both the timer
     * and the check in onBackPressed.
     */
    private static final int BACKKEY_TIMEOUT = 2;
    private static final int MILLIS_IN_SEC = 1000;

    /**
     * Set by the first back press, then cleared by the second press or by the timer message,
     * whichever comes first.
     */
    private boolean isBackKeyPressed = false;
    private long firstBackKeyTimeMillis = 0;

    public int mFilter;
    public float mContrast;
    public float mBrightness;
    public float mSaturation;
    public float mCornerRadius;

    public long mImageTime;
    public int mOrientationDevice;
    public final float[] mAspectRatioPreview = new float[2];
    public final float[] mOrientationM = new float[16];
    public byte[] mImageData;
    public ProgressDialog mImageProgress;

    int screenWidth;
    int screenHeight;

    int Iwidth;
    int Iheight;
    int imgWidth;
    int imgHeight;
    private FruitRS mFruitRS;

    /**
     * Carries the chosen filter number to FruitRS. It also holds the progress dialog, so the save
     * thread's UI callback can dismiss it.
     */
    private final FruitData mSharedData = new FruitData();
    private final ButtonObserver mObserverButton = new ButtonObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        // If the permission or the storage check fails, onCreate returns before mFruitRS exists,
        // before the picker opens and before any listener is set. The layout then shows, but none
        // of its buttons respond.
        if (!checkWriteExternalPermission())
            return;

        if (!checkSDisAvailable())
            return;

        // Created before any filter button can be clicked, because every filter case and
        // SaveRunnable call applyFilter on it.
        mFruitRS = new FruitRS(FruitGal.this);

        // The picked image comes back to onActivityResult under REQ_CODE_PICK_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CODE_PICK_GALLERY);

        // The menu starts hidden. button_menu later animates it in and out through setMenuVisible.
        findViewById(R.id.menu).setVisibility(View.GONE);

        // Set the on-click listener for buttons
        findViewById(R.id.button_save).setOnClickListener(mObserverButton);
        findViewById(R.id.button_cancel).setOnClickListener(mObserverButton);
        findViewById(R.id.button_menu).setOnClickListener(mObserverButton);
        findViewById(R.id.button_gallery).setOnClickListener(mObserverButton);
        findViewById(R.id.filter00).setOnClickListener(mObserverButton);
        findViewById(R.id.filter01).setOnClickListener(mObserverButton);
        findViewById(R.id.filter02).setOnClickListener(mObserverButton);
        findViewById(R.id.filter03).setOnClickListener(mObserverButton);
        findViewById(R.id.filter04).setOnClickListener(mObserverButton);
        findViewById(R.id.filter05).setOnClickListener(mObserverButton);
        findViewById(R.id.filter06).setOnClickListener(mObserverButton);
        findViewById(R.id.filter07).setOnClickListener(mObserverButton);
        findViewById(R.id.filter08).setOnClickListener(mObserverButton);
        findViewById(R.id.filter09).setOnClickListener(mObserverButton);
        findViewById(R.id.filter10).setOnClickListener(mObserverButton);

    }
    /**
     * Stores fixed crop values and the bitmap now shown in ivImageSelected under "bitmap", so
     * onRestoreInstanceState can show it again. The bitmap is stored only when the view has a
     * drawable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);


        // save the crop settings and the ivImageSelected bitmap
        outState.putBoolean("mCropRequested", false);
        outState.putInt("mCropAspectWidth", 1);
        outState.putInt("mCropAspectHeight", 1);

        BitmapDrawable drawable = (BitmapDrawable)((ImageView) findViewById(R.id.ivImageSelected)).getDrawable();
        if ( drawable != null)
        {

            outState .putParcelable("bitmap", drawable.getBitmap());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // restore the ivImageSelected bitmap
        savedInstanceState.putBoolean("mCropRequested", false);
        savedInstanceState.putInt("mCropAspectWidth", 1);
        savedInstanceState.putInt("mCropAspectHeight", 1);

        // A missing "bitmap" entry leaves the ImageView as the layout set it.
        Bitmap bmap = savedInstanceState.getParcelable("bitmap");
        if (bmap != null)
            ((ImageView) findViewById(R.id.ivImageSelected)).setImageBitmap(bmap);
    }

    /**
     * Only a successful result for this screen's picker is handled. Cancelling the picker falls
     * through to super and leaves the view empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_PICK_GALLERY && resultCode == RESULT_OK) {
            final Uri selectedImageUri = data.getData();

            // The content Uri is copied to a file first because EXIF reading, decoding, the reload
            // on each filter click and the reload in SaveRunnable all read the file path, not the
            // Uri.
            copyUriToFile(selectedImageUri, getImageFile());
            onGallery();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each pick overwrites the same file in the external storage root. The bytes keep the picked
     * image's own format whatever the file name says, and BitmapFactory detects the format from
     * the content.
     */
    private File getImageFile(){
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return new File(path,"test.png");
    }

    /**
     * Decodes at screen width, then rotates by the EXIF orientation. For example,
     * ORIENTATION_ROTATE_90 gives 90 degrees, and a 2000x1500 decode comes back as 1500x2000. If
     * the EXIF read throws, the unrotated bitmap is returned.
     */
    private Bitmap correctCameraOrientation(File imgFile){
        Bitmap bm = loadImageWithSampleSize(imgFile);

        try {
            ExifInterface ei = new ExifInterface(imgFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotateDegree = exifOrientationToDegrees(orientation);
            bm = rotateImage(bm, rotateDegree);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }
    /**
     * Copies the whole source with a single FileChannel.transferTo. Errors are printed and
     * swallowed, so the target can be missing, partial or stale from an earlier pick. Each close
     * has its own try, so a failing close does not skip the others.
     */
    private void copyUriToFile(Uri srcUri, File target){
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = (FileInputStream) getContentResolver().openInputStream(srcUri);
            outStream = new FileOutputStream(target);
            //Create FileChannel Object
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            //copy file using FileChannel
            long size  = inChannel.size();
            inChannel.transferTo(0, size, outChannel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(outChannel != null) { outChannel.close(); }
            } catch (IOException e) {  }
            try {
                if(inChannel != null) { inChannel.close(); }
            } catch (IOException e) { }
            try {
                if(outStream != null) { outStream.close(); }
            } catch (IOException e) { }
            try {
                if(inStream != null) { inStream.close(); }
            } catch (IOException e) { }
        }
    }

    /**
     * Returns source unchanged for angle 0 or a null bitmap. Rotating about the centre with
     * filtering on gives a new bitmap sized to the rotated bounds. The old one is recycled only
     * when a different object came back. On OutOfMemoryError the unrotated source is returned.
     */
    private Bitmap rotateImage(Bitmap source, int angle) {
        if (angle == 0 || source == null) return source;
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
        Bitmap bmp = source;
        try {
            bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != bmp) {
                source.recycle();
            }
        }
        catch (OutOfMemoryError e) {
            bmp = source;
        }
        return bmp;
    }

    /**
     * Only the three pure rotations map to degrees. Every other EXIF value, including flips and
     * undefined, gives 0.
     */
    private int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
    /**
     * The target width is the display width in pixels in its current orientation. Passing 0 as the
     * height lets readImageWithSampling derive it from the photo's aspect ratio.
     */
    private Bitmap loadImageWithSampleSize(File file) {

        //get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return readImageWithSampling(file, size.x, 0);
    }

    /**
     * Reloads from the file every time, so each filter click starts from the unfiltered photo
     * instead of stacking on the last filter.
     */
    private void onGallery() {
        bm = correctCameraOrientation(getImageFile());   //auto correct the camera orientation
        filter_gal(bm);
    }

    /**
     * Shows a screen-fitted version of btm, while btm itself stays full size as bm for filtering
     * and saving.
     */
    private void filter_gal(Bitmap btm) {
        // A picked file that could not be copied or decoded leaves no bitmap, and nothing is shown.
        if (btm == null) return;
        Bitmap display_bm = resizeImageWithinBoundary(btm);
        // A bitmap already at the fitted size comes back as itself, and a save recycles bm.
        if (display_bm == btm)
            display_bm = btm.copy(btm.getConfig(), false);

        ((ImageView) findViewById(R.id.ivImageSelected)).setImageBitmap(display_bm);
    }

    //check the permission
    private boolean checkWriteExternalPermission(){
        // Checks against this app's own grant. There is no runtime request here, so a denied
        // permission just stops onCreate early.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = checkCallingOrSelfPermission(permission);

        return (res == PackageManager.PERMISSION_GRANTED);
    }
    //check the SD card is Available
    private boolean checkSDisAvailable(){
        // Only MEDIA_MOUNTED counts. A read-only mount fails this check.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Picks a target box from the image's shape and the screen height bucket. It scales to the box
     * width first, then to the box height, so the final height always equals the box height and
     * the width follows the aspect ratio. Example: a 4000x3000 photo on a 2400-high screen becomes
     * 1280x960, then 960x720. Images smaller than the box are scaled up. As a side effect, the
     * screenWidth and screenHeight fields are updated.
     */
    private Bitmap resizeImageWithinBoundary(Bitmap bitmap) {              //resize based on the screen scale

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Log.d("TEST", "[resizeImageWithinBoundary]" + "width:" + width + "height:" + height);
        Log.d("TEST", "[resizeImageWithinBoundary]" + "screenWidth:" + screenWidth + "screenHeight:" + screenHeight);

        if (width > height) {

            // Both are integer divisions that are only logged, not used for sizing.
            float divide_h = width / screenHeight;
            float divide_v = height / screenWidth;
            Log.d("TEST", "[1]");

            if (screenHeight > 2560) {
                bitmap = resizeBitmapWithWidth(bitmap, 1920);
                bitmap = resizeBitmapWithHeight(bitmap, 1080);
            }  else if (screenHeight > 1920 && screenHeight <= 2560) {
                Log.d("TEST", "[resizeImageWithinBoundary]" + "divide_h:" + divide_h + "divide_v:" + divide_v);
                bitmap = resizeBitmapWithWidth(bitmap, 1280);
                bitmap = resizeBitmapWithHeight(bitmap, 720);
            } else if (screenHeight > 1440 && screenHeight <= 1920) {
                bitmap = resizeBitmapWithWidth(bitmap, 960);
                bitmap = resizeBitmapWithHeight(bitmap, 540);
            } else if (screenHeight > 680 && screenHeight <= 1440) {
                bitmap = resizeBitmapWithWidth(bitmap, 640);
                bitmap = resizeBitmapWithHeight(bitmap, 480);
            } else {
                bitmap = resizeBitmapWithWidth(bitmap, 320);
                bitmap = resizeBitmapWithHeight(bitmap, 240);
            }


        } else if (width < height) {
            Log.d("TEST", "[2]");

            if (screenHeight > 2560) {
                bitmap = resizeBitmapWithWidth(bitmap, 1440);
                bitmap = resizeBitmapWithHeight(bitmap, 2560);
            } else if (screenHeight > 1920 && screenHeight <= 2560) {
                bitmap = resizeBitmapWithWidth(bitmap, 1080);
                bitmap = resizeBitmapWithHeight(bitmap, 1920);
            } else if (screenHeight > 1440 && screenHeight <= 1920) {
                bitmap = resizeBitmapWithWidth(bitmap, 720);
                bitmap = resizeBitmapWithHeight(bitmap, 1280);
            } else if (screenHeight > 680 && screenHeight <= 1440) {
                bitmap = resizeBitmapWithWidth(bitmap, 540);
                bitmap = resizeBitmapWithHeight(bitmap, 960);
            } else {
                bitmap = resizeBitmapWithWidth(bitmap, 480);
                bitmap = resizeBitmapWithHeight(bitmap, 640);
            }
        } else if (width == height) {
            Log.d("TEST", "[3]");
            bitmap = resizeBitmapWithWidth(bitmap, screenWidth);
            bitmap = resizeBitmapWithHeight(bitmap, screenWidth);

        }

        return bitmap;
    }

    /**
     * The first decode reads only the bounds. If maxHeight is not positive, it is derived from the
     * aspect ratio. The sample size is the smaller of the two integer ratios, and BitmapFactory
     * rounds it down to a power of two. Example: 4000x3000 with maxWidth 1080 gives maxHeight 810.
     * Both ratios are 3, so the decoder uses 2 and returns 2000x1500. A photo no wider than
     * maxWidth decodes at full size.
     */
    public Bitmap readImageWithSampling(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();


        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;

        if(maxHeight <= 0 )
            maxHeight = maxWidth * photoHeight / photoWidth;

        int scaleFactor = 1;
        if(photoWidth > maxWidth)
            scaleFactor = Math.min(photoWidth/maxWidth,
                    photoHeight/maxHeight);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
    }

    /**
     * Scales to exactly newHeight and keeps the aspect ratio. The new width is truncated to an
     * int, and a null bitmap passes through as null.
     */
    private Bitmap resizeBitmapWithHeight(Bitmap img, int newHeight) {

        if (img == null) return null;
        int width = img.getWidth();
        int height = img.getHeight();
        float ratio = newHeight * 1.0f / height;
        int h = (int)(height * ratio);     //new height
        int w = (int)(width * ratio);       //new width
        return Bitmap.createScaledBitmap(img, w, h, true);
    }

    /**
     * Same as resizeBitmapWithHeight, but fixes the width. For example, 4000x3000 at newWidth 1280
     * gives ratio 0.32 and 1280x960.
     */
    private Bitmap resizeBitmapWithWidth(Bitmap img,int newWidth) {

        if (img == null) return null;
        int width = img.getWidth();
        int height = img.getHeight();
        float ratio = newWidth * 1.0f / width;
        int h = (int)(height * ratio);      //new height
        int w = (int)(width * ratio);       //new width
        return Bitmap.createScaledBitmap(img, w, h, true);
    }

    /**
     * Animates from the current alpha and scaleY values, so reversing halfway through continues
     * from where the view is. The top pivot makes the menu grow and shrink from its upper edge.
     * The button's scaleY goes to -1 while the menu is shown, flipping it vertically, and back to
     * 1 when it is hidden.
     */
    private final void setMenuVisible(boolean visible) {
        final View menu = findViewById(R.id.menu);
        final View button = findViewById(R.id.button_menu);

        if (visible) {
            menu.setPivotY(0);
            menu.setVisibility(View.VISIBLE);

            PropertyValuesHolder holder0 =
                    PropertyValuesHolder.ofFloat("alpha", menu.getAlpha(), 1f);
            PropertyValuesHolder holder1 =
                    PropertyValuesHolder.ofFloat("scaleY", menu.getScaleY(), 1f);
            ObjectAnimator.ofPropertyValuesHolder(menu, holder0, holder1)
                    .setDuration(500)
                    .start();

            holder1 =
                    PropertyValuesHolder.ofFloat("scaleY", button.getScaleY(), -1f);
            ObjectAnimator.ofPropertyValuesHolder(button, holder1)
                    .setDuration(500)
                    .start();
        } else {
            // When hiding, the menu is set to GONE only in onAnimationEnd, so it stays visible
            // while fading. Until then button_menu still sees it as VISIBLE.
            menu.setPivotY(0);

            PropertyValuesHolder holder0 =
                    PropertyValuesHolder.ofFloat("alpha", menu.getAlpha(), 0f);
            PropertyValuesHolder holder1 =
                    PropertyValuesHolder.ofFloat("scaleY", menu.getScaleY(), 0f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(menu, holder0, holder1)
                    .setDuration(500);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.menu).setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            anim.start();

            holder1 =
                    PropertyValuesHolder.ofFloat("scaleY", button.getScaleY(), 1f);
            ObjectAnimator.ofPropertyValuesHolder(button, holder1)
                    .setDuration(500)
                    .start();
        }
    }

    /**
     * The first press only records the time and starts the timer. A second press finishes the
     * activity if it comes no later than 2000 ms after the first. The time check covers a second
     * press that arrives before the timer message has been handled.
     */
    @Override
    public void onBackPressed() {
        // Handle multiple back key to 1 back key
        if(!isBackKeyPressed) {
            isBackKeyPressed = true;
            firstBackKeyTimeMillis = Calendar.getInstance().getTimeInMillis();

            // Start Timer
            startTimer();
        } else {
            isBackKeyPressed = false;

            long currentTime = Calendar.getInstance().getTimeInMillis();

            // If the time between first back key and second back key is within BACKKEY_TIMEOUT, then exit
            if(currentTime <= firstBackKeyTimeMillis + BACKKEY_TIMEOUT * MILLIS_IN_SEC)
                finish();
        }
    }

    /**
     * When this message is handled, the first press no longer counts and the next press starts
     * over.
     */
    private void startTimer() {
        backTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKKEY_TIMEOUT * MILLIS_IN_SEC);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * same thread as onBackPressed. The flag is therefore only touched from one thread.
     */
    private Handler backTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_TIMER_EXPIRED:
                    isBackKeyPressed = false;
                    break;
            }
        }
    };

    /**
     * One listener serves every button on the screen and dispatches on the clicked view's id.
     */
    private final class ButtonObserver implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_save: {
                    // The dialog is stored in mSharedData so the UI callback posted by
                    // SaveRunnable can dismiss it once the worker thread is done.
                    mSharedData.mImageProgress =
                            ProgressDialog.show(FruitGal.this, null, getString(R.string.saving));

                    Thread thread = new Thread(new SaveRunnable());
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                    break;
                }

                case R.id.button_cancel: {
                    // Clears any held image data, then opens MainActivity. This activity is not
                    // finished, so it stays on the back stack.
                    mSharedData.mImageData = null;

                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.button_menu: {
                    final View menu = findViewById(R.id.menu);
                    setMenuVisible(!(menu.getVisibility() == View.VISIBLE));
                    break;
                }

                case R.id.button_gallery: {
                    // Starts a fresh FruitGal, whose onCreate opens the picker again. The current
                    // instance stays underneath.
                    Intent intent = new Intent(getApplicationContext(), FruitGal.class);
                    startActivity(intent);
                    break;
                }

                // Every filter case runs the same steps and differs only in the number, 0 to 10.
                // First it reloads bm, which also shows the unfiltered image. Then it sets the
                // filter number and calls applyFilter with bm. Finally it shows bm again, resized.
                case R.id.filter00: {
                    onGallery();
                    mSharedData.mFilter = 0;

                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter01: {
                    onGallery();
                    mSharedData.mFilter = 1;

                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter02: {
                    onGallery();
                    mSharedData.mFilter = 2;

                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter03: {
                    onGallery();
                    mSharedData.mFilter = 3;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter04: {
                    onGallery();
                    mSharedData.mFilter = 4;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter05: {
                    onGallery();
                    mSharedData.mFilter = 5;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter06: {
                    onGallery();
                    mSharedData.mFilter = 6;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter07: {
                    onGallery();
                    mSharedData.mFilter = 7;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter08: {
                    onGallery();
                    mSharedData.mFilter = 8;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter09: {
                    onGallery();
                    mSharedData.mFilter = 9;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }
                case R.id.filter10: {
                    onGallery();
                    mSharedData.mFilter = 10;
                    mFruitRS.applyFilter(bm, mSharedData);
                    filter_gal(bm);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread started by the save button, so the disk and MediaStore work stays
     * off the UI thread.
     */
    private final class SaveRunnable implements Runnable {

        @Override
        public void run() {
            String error = null;

            try {
                // A save recycles bm, so a second save first rebuilds it as the last filter click did.
                if (bm.isRecycled()) {
                    bm = correctCameraOrientation(getImageFile());
                    mFruitRS.applyFilter(bm, mSharedData);
                }
                // The time is read once, so the file name and all three MediaStore date fields
                // agree.
                Calendar calen = Calendar.getInstance();


                // The name is year, then zero-padded month, day, hour, minute and second. One is
                // added to the month because Calendar.MONTH counts from 0. Two saves in the same
                // second get the same name, and FileOutputStream then writes over the first file.
                String displayName = String.format(Locale.getDefault(),"FruitsCam_%d%02d%02d_%02d%02d%02d"
                        ,calen.get(Calendar.YEAR)
                        ,calen.get(Calendar.MONTH) + 1
                        ,calen.get(Calendar.DAY_OF_MONTH)
                        ,calen.get(Calendar.HOUR_OF_DAY)
                        ,calen.get(Calendar.MINUTE)
                        ,calen.get(Calendar.SECOND)
                );



                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                // mkdirs creates the folder on the first save and returns false, unchecked, once
                // the folder exists.
                File mydir = new File(root, "/FruitsCamera/");
                mydir.mkdirs();
                File file = new File(mydir, displayName +".jpeg");

                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // JPEG at quality 100. The stream is closed in finally even if compress or
                    // flush throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The bitmap is recycled after being written. A later filter click, or save, reloads
                // it from the picked file.
                bm.recycle();


                // Opens the written JPEG and writes its EXIF back without setting any attribute.
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.saveAttributes();

                // The row lets gallery apps list the new file under the folder's bucket.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, displayName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                // DATE_ADDED and DATE_MODIFIED are in seconds, DATE_TAKEN in milliseconds.
                values.put(MediaStore.Images.Media.DATE_ADDED, calen.getTimeInMillis() / MILLIS_IN_SEC);
                values.put(MediaStore.Images.Media.DATE_TAKEN, calen.getTimeInMillis());
                values.put(MediaStore.Images.Media.DATE_MODIFIED, calen.getTimeInMillis() / MILLIS_IN_SEC);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                File parent = file.getParentFile();
                String path = parent.toString().toLowerCase(Locale.getDefault());
                String name = parent.getName().toLowerCase(Locale.getDefault());

                // The bucket id is the hash of the lower-cased folder path, and the bucket name is
                // the lower-cased folder name.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
                // Read after the stream is closed, so it is the final size on disk.
                values.put(MediaStore.Images.Media.SIZE, file.length());

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            catch (Exception e) {
                // Every failure in the block ends here, from the reload through to the MediaStore
                // insert. Only the message is kept for the toast.
                error = e.getMessage();
            }

            final String errorMsg = error;

            // The dialog and the toast must be touched on the UI thread, so the result is posted
            // there. Clearing mImageProgress marks that no save is in progress.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSharedData.mImageProgress.dismiss();
                    mSharedData.mImageProgress = null;
                    mSharedData.mImageData = null;

                    if (errorMsg != null) {
                        Toast.makeText(FruitGal.this, getString(R.string.save_failed, errorMsg),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
