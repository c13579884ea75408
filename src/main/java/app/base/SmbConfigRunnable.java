/*
 * Builds a fresh Properties object on each run, fills it with two jcifs client settings and passes
 * it to SmbConfig.setProperties.
 */
package app.base;

import java.util.List;
import java.util.Properties;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import smb.config.SmbConfig;

public final class SmbConfigRunnable implements Runnable
{
    /**
     * run keeps no state, so callers can share this one object.
     */
    public static final SmbConfigRunnable instance = new SmbConfigRunnable();

    @Override
    public final void run()
    {
        List<Continuation<Unit>> pendingContinuations = SmbInitializer.pendingContinuations;
        // SMB1 only, without caching NetBIOS names
        Properties properties = new Properties();
        properties.setProperty("jcifs.netbios.cachePolicy", "0");
        properties.setProperty("jcifs.smb.client.maxVersion", "SMB1");
        SmbConfig.setProperties(properties);
    }
}
