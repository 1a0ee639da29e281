/*
 * Exercises FruitRS and the script bindings directly, reading each invoke and kernel launch from
 * the log through Host.scriptLaunches. One test sends an RGB_565 bitmap through applyFilter to
 * reach the U8_4 check. The other loads every binding by reflection and checks that each setter
 * and forEach_root reaches its own script at the slot the binding declares.
 */
package quavania.fruitscamera_blueberry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class FruitRSTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapOfTwoBytesAPixelIsRefused() {
        // RGB_565 uses two bytes a pixel, so its allocation element is not U8_4 and forEach_root
        // throws before any launch.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.RGB_565);
        FruitData data = new FruitData();
        data.mFilter = 1;

        RSRuntimeException e = assertThrows(RSRuntimeException.class,
                () -> new FruitRS(app).applyFilter(bitmap, data));
        assertEquals("Type mismatch with U8_4!", e.getMessage());
    }

    /** Each binding finds its script by name and calls the slots that the script declares. */
    @Test
    public void everyBindingRunsItsOwnScriptsSlots() throws Exception {
        // One context and one ARGB_8888 allocation serve all eleven bindings; ARGB_8888 maps to
        // U8_4, so forEach_root accepts it.
        RenderScript rs = RenderScript.create(app);
        String[] names = {"filter_original", "filter_default", "filter_default_01",
                "filter_default_02", "filter_default_03", "filter_default_04", "filter_default_05",
                "filter_default_06", "filter_default_07", "filter_default_08", "filter_default_09"};
        Allocation pixels = Allocation.createFromBitmap(rs,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        for (String name : names) {
            // Class names are ScriptC_ plus the resource name, so a new script needs only its name
            // added to the array.
            Class<?> binding = Class.forName(getClass().getPackage().getName() + ".ScriptC_" + name);
            Object script = binding.getConstructor(RenderScript.class).newInstance(rs);
            // Cleared after construction, so only the calls below are compared.
            ShadowLog.clear();

            binding.getMethod("invoke_setBrightness", float.class).invoke(script, 0.1f);
            binding.getMethod("invoke_setContrast", float.class).invoke(script, 0.2f);
            binding.getMethod("invoke_setSaturation", float.class).invoke(script, 0.3f);
            binding.getMethod("invoke_setCornerRadius", float.class).invoke(script, 4f);
            binding.getMethod("invoke_setSize", float.class, float.class).invoke(script, 8f, 6f);
            binding.getMethod("forEach_root", Allocation.class)
                    .invoke(script, pixels);

            // The setters land on slots 0 to 4 in call order, then the kernel launches on slot 0.
            assertEquals(Arrays.asList("invoke " + name + " 0", "invoke " + name + " 1",
                    "invoke " + name + " 2", "invoke " + name + " 3", "invoke " + name + " 4",
                    "forEach " + name + " 0"), Host.scriptLaunches());
        }
    }
}
