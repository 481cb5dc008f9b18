// Stand-in for Fabric (io.fabric.sdk.android.Kit): a Fabric kit, started once by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void iniciar(Context context);
}
