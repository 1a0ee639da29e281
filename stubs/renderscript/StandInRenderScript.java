/*
 * Stand-in for the RenderScript runtime, a device's compute driver that no registry serves and no
 * JVM runs. It is not the driver: it lets the app's ScriptC scripts be created, gives each Element
 * its own id, and keeps the pixels of each bitmap allocation so that copyTo writes them back. It
 * runs no kernel: forEach and invoke are only logged (script and slot), so the pixels come back
 * unchanged. Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptCacheDir;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(RenderScript.class)
public class StandInRenderScript extends ShadowRenderScript {
    public static final String TAG = "RenderScriptStandIn";

    private final Map<Long, String> scripts = new HashMap<>();
    private final Map<Long, ByteBuffer> allocations = new HashMap<>();
    private long lastId = 1;

    /** A device's process sets the script cache up before any context is made. */
    @Implementation
    protected static RenderScript internalCreate(Context context, int sdkVersion,
            RenderScript.ContextType contextType, int flags) {
        RenderScriptCacheDir.setupDiskCache(context.getCacheDir());
        return ShadowRenderScript.internalCreate(context, sdkVersion, contextType, flags);
    }

    @Implementation
    protected long rsnScriptCCreate(long context, String resourceName, String cacheDir,
            byte[] script, int length) {
        scripts.put(++lastId, resourceName);
        return lastId;
    }

    @Implementation
    @Override
    protected long rsnElementCreate(long context, long type, int kind, boolean normalized,
            int vectorSize) {
        // Elements draw from the same counter as scripts and allocations, so ids never repeat
        // within one shadow instance, where a device would return native handles instead.
        return ++lastId;
    }

    @Implementation(minSdk = 30)
    @Override
    protected long rsnAllocationCreateFromBitmap(long context, long type, int mipmap,
            Bitmap bitmap, int usage) {
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        allocations.put(++lastId, pixels);
        return lastId;
    }

    @Implementation
    protected void rsnAllocationCopyToBitmap(long context, long allocation, Bitmap bitmap) {
        ByteBuffer pixels = allocations.get(allocation);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
    }

    @Implementation
    protected void rsnObjDestroy(long context, long id) {
        // Only a bitmap allocation's kept pixels are dropped here, and script names stay in the
        // map, whereas on a device this call frees whatever object the id names.
        allocations.remove(id);
    }

    @Implementation
    protected void rsnScriptForEach(long context, long script, int slot, long[] inputs,
            long output, byte[] params, int[] limits) {
        Log.i(TAG, "forEach " + scripts.get(script) + " " + slot);
    }

    @Implementation
    protected void rsnScriptInvokeV(long context, long script, int slot, byte[] params) {
        Log.i(TAG, "invoke " + scripts.get(script) + " " + slot);
    }
}
