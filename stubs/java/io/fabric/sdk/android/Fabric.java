// Stand-in for Fabric (io.fabric.sdk.android.Fabric): the first call of with() starts the given
// kits; later calls return the same instance, as in Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.iniciar(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
