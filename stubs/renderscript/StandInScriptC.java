/*
 * Stand-in for the device's ScriptC support check, part of the RenderScript runtime stand-in (see
 * StandInRenderScript): with no driver here, there is no ABI or API level to refuse the app's
 * scripts on.
 */
package renderscript;

import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class StandInScriptC {

    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
    }
}
