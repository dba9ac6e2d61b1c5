// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: it keeps the kits the app
// starts; the crash reports they would send have no service to go to here.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    /**
     * Unlike Fabric, every call replaces the singleton, and the context and kits are neither
     * checked nor started.
     */
    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }
}
