/*
 * Runs a chosen colour filter and then a fixed adjustment pass over a bitmap, and writes the
 * result back into that same bitmap. The constructor builds one RenderScript context and eleven
 * compiled scripts, and every applyFilter call reuses them, so one instance serves many images.
 * Each call wraps the bitmap in a new allocation and runs at most one pass chosen by
 * FruitData.mFilter. It then sets the three adjustment values on the closing script, runs it,
 * copies the pixels back and frees the allocation.
 */
package quavania.fruitscamera_blueberry;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class FruitRS {

    private RenderScript                mRS;
    private ScriptC_filter_original     mFilterOriginal;
    private ScriptC_filter_default      mFilterDefault;
    private ScriptC_filter_default_01   mFilterDefault_01;
    private ScriptC_filter_default_02   mFilterDefault_02;
    private ScriptC_filter_default_03   mFilterDefault_03;
    private ScriptC_filter_default_04   mFilterDefault_04;
    private ScriptC_filter_default_05   mFilterDefault_05;
    private ScriptC_filter_default_06   mFilterDefault_06;
    private ScriptC_filter_default_07   mFilterDefault_07;
    private ScriptC_filter_default_08   mFilterDefault_08;
    private ScriptC_filter_default_09   mFilterDefault_09;


    /**
     * Every script is tied to mRS, the same context the allocation in applyFilter is made on, so
     * each pass can run over that allocation.
     */
    public FruitRS(Context context) {
        this.mRS                 = RenderScript.create(context);
        this.mFilterOriginal     = new ScriptC_filter_original(
                                    mRS, context.getResources(), R.raw.filter_original);
        this.mFilterDefault      = new ScriptC_filter_default(
                                    mRS, context.getResources(), R.raw.filter_default);

        this.mFilterDefault_01   = new ScriptC_filter_default_01(
                                    mRS, context.getResources(), R.raw.filter_default_01);
        this.mFilterDefault_02   = new ScriptC_filter_default_02(
                                    mRS, context.getResources(), R.raw.filter_default_02);
        this.mFilterDefault_03   = new ScriptC_filter_default_03(
                                    mRS, context.getResources(), R.raw.filter_default_03);
        this.mFilterDefault_04   = new ScriptC_filter_default_04(
                                    mRS, context.getResources(), R.raw.filter_default_04);
        this.mFilterDefault_05   = new ScriptC_filter_default_05(
                                    mRS, context.getResources(), R.raw.filter_default_05);
        this.mFilterDefault_06   = new ScriptC_filter_default_06(
                                    mRS, context.getResources(), R.raw.filter_default_06);
        this.mFilterDefault_07   = new ScriptC_filter_default_07(
                                    mRS, context.getResources(), R.raw.filter_default_07);
        this.mFilterDefault_08   = new ScriptC_filter_default_08(
                                    mRS, context.getResources(), R.raw.filter_default_08);
        this.mFilterDefault_09   = new ScriptC_filter_default_09(
                                    mRS, context.getResources(), R.raw.filter_default_09);
    }

    public void applyFilter(Bitmap bitmap, FruitData data) {
        // A picked file that could not be decoded leaves no bitmap to filter.
        if (bitmap == null) return;
        // The bitmap must yield a U8_4 element, as ARGB_8888 does, or forEach_root throws.
        Allocation aIn  = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        // Filter 0 is the closing pass below alone, so it runs once. A value outside 0 to 10 matches
        // no case either, so only the closing pass runs.
        switch(data.mFilter) {
        case  0: break;
        // Value 1 runs the unsuffixed script; from 2 on, value n runs the script suffixed n minus
        // 1, so mFilter 4 runs mFilterDefault_03 and then the closing pass.
        case  1: this.mFilterDefault    .forEach_root(aIn); break;
        case  2: this.mFilterDefault_01 .forEach_root(aIn); break;
        case  3: this.mFilterDefault_02 .forEach_root(aIn); break;
        case  4: this.mFilterDefault_03 .forEach_root(aIn); break;
        case  5: this.mFilterDefault_04 .forEach_root(aIn); break;
        case  6: this.mFilterDefault_05 .forEach_root(aIn); break;
        case  7: this.mFilterDefault_06 .forEach_root(aIn); break;
        case  8: this.mFilterDefault_07 .forEach_root(aIn); break;
        case  9: this.mFilterDefault_08 .forEach_root(aIn); break;
        case 10: this.mFilterDefault_09 .forEach_root(aIn); break;
        }
        // Only the closing script gets the adjustment values, and they are set before its
        // forEach_root so that pass uses this call's values; the chosen filter pass receives none
        // of them.
        this.mFilterOriginal.invoke_setContrast     (data.mContrast);
        this.mFilterOriginal.invoke_setBrightness   (data.mBrightness);
        this.mFilterOriginal.invoke_setSaturation   (data.mSaturation);
        this.mFilterOriginal.forEach_root(aIn);

        // The caller's bitmap is changed in place; nothing is returned.
        aIn .copyTo(bitmap);
        // Each call makes its own allocation, so it is freed here rather than left for later calls
        // to pile up.
        aIn .destroy();
    }
}
