/*
 * A task that asks the client's service for the maximum number of user properties for one app
 * name. The callback that it passes to the service receives the answer, and notifyCallback sends
 * that callback zzd with null.
 */
package app.metrics.core;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzcc;

import java.util.Objects;

/** Requests the maximum number of user properties from the service. */
public final class MaxUserPropertiesTask extends BaseTask {

    public final MetricsClient client;

    public final String appName;

    public final zzbz callback;

    public MaxUserPropertiesTask(MetricsClient client, String appName, zzbz callback) {
        super(client, true);
        this.client = client;
        this.appName = appName;
        this.callback = callback;
    }

    @Override
    public final void notifyCallback() {
        callback.zzd(null);
    }

    @Override
    public final void execute() throws RemoteException {
        zzcc service = client.service;
        // If the client has no service yet, this throws a NullPointerException with the message
        // "null reference" before any call is made.
        Objects.requireNonNull(service, "null reference");
        service.getMaxUserProperties(appName, callback);
    }
}
