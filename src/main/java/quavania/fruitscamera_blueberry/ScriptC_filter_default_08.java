/*
 * Lets Java code drive the filter_default_08 script. The constructor loads it from the raw
 * resource of that name. The invoke_ setters pack their floats into a FieldPacker and call the
 * script function at a fixed slot, and forEach_root runs the root kernel over one U8_4 allocation.
 * Calls reach the RenderScript context in the order they are made, so setters sent before
 * forEach_root are handled ahead of the kernel; FruitRSTest checks that order for this binding.
 */
package quavania.fruitscamera_blueberry;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Binds the filter_default_08 script: one root kernel over U8_4 pixels plus five float setters.
 */
public class ScriptC_filter_default_08 extends ScriptC {
    /**
     * Must equal the raw resource's file name, because the one-argument constructor finds the
     * script by this name alone.
     */
    private static final String         RESOURCE_NAME           = "filter_default_08";
    /**
     * Kernel slots and invokable slots are numbered apart, so both start at 0.
     */
    private static final int            FOR_EACH_ROOT_INDEX     = 0;
    /**
     * Each invokable index must equal that function's position in the script, or the packed bytes
     * reach a different function.
     */
    private static final int            SET_BRIGHTNESS_INDEX    = 0;
    private static final int            SET_CONTRAST_INDEX      = 1;
    private static final int            SET_SATURATION_INDEX    = 2;
    private static final int            SET_CORNER_RADIUS_INDEX = 3;
    private static final int            SET_SIZE_INDEX          = 4;
    /**
     * Made once per instance from the same context, so forEach_root checks elements without
     * building a new one on each call.
     */
    private Element                     mU8_4Element;

    /**
     * getIdentifier returns 0 when the package has no raw resource of this name.
     */
    public ScriptC_filter_default_08(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources()
                    .getIdentifier(RESOURCE_NAME, "raw",
                                   rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_filter_default_08(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        this.mU8_4Element = Element.U8_4(rs);
    }

    /**
     * Precondition: alloc holds four bytes a pixel, such as an allocation made from an ARGB_8888
     * bitmap. An RGB_565 bitmap, at two bytes a pixel, fails the check below.
     */
    public void forEach_root(Allocation alloc) {
        // The kernel works on four unsigned bytes per pixel; any other element is rejected before
        // launch.
        if (!alloc.getType().getElement().isCompatible(this.mU8_4Element)) {
            // Thrown before any launch, so alloc keeps its pixels.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is given, so the kernel updates alloc in place.
        forEach(FOR_EACH_ROOT_INDEX, (Allocation) null, alloc, null);
    }

    public void invoke_setBrightness(float brightness) {
        // Four bytes hold one F32.
        FieldPacker _param  = new FieldPacker(4);
        _param.addF32(brightness);
        invoke(SET_BRIGHTNESS_INDEX, _param);
    }

    public void invoke_setContrast(float contrast) {
        FieldPacker _param  = new FieldPacker(4);
        _param.addF32(contrast);
        invoke(SET_CONTRAST_INDEX, _param);
    }

    public void invoke_setSaturation(float saturation) {
        FieldPacker _param = new FieldPacker(4);
        _param.addF32(saturation);
        invoke(SET_SATURATION_INDEX, _param);
    }

    public void invoke_setCornerRadius(float corner) {
        FieldPacker _param = new FieldPacker(4);
        _param.addF32(corner);
        invoke(SET_CORNER_RADIUS_INDEX, _param);
    }

    public void invoke_setSize(float width, float height) {
        // Eight bytes for two F32 values; width goes first, then height, matching the script's
        // order.
        FieldPacker _param  = new FieldPacker(8);
        _param.addF32(width);
        _param.addF32(height);
        // One call carries both values, so the script receives a width and a height together.
        invoke(SET_SIZE_INDEX, _param);
    }
}
