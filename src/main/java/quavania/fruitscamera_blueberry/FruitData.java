/*
 * Plain holder of capture and filter settings. applyFilter picks a pass by mFilter and gives
 * contrast, brightness and saturation to the closing pass.
 */
package quavania.fruitscamera_blueberry;

import android.app.ProgressDialog;

public class FruitData {

    /**
     * Final, so each array keeps the size the constructor gives it, and only its elements can
     * change.
     */
    public final float[]        mOrientationM;
    public final float[]        mAspectRatioPreview;
    public float                mBrightness;
    public float                mContrast;
    public float                mSaturation;
    public float                mCornerRadius;
    public int                  mFilter;
    public int                  mOrientationDevice;
    public byte[]               mImageData;
    public long                 mImageTime;
    public ProgressDialog       mImageProgress;

    public FruitData() {
        mOrientationM       = new float[16];
        mAspectRatioPreview = new float[2];
    }
}
