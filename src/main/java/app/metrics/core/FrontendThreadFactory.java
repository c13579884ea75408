/*
 * Creates threads through the platform's default factory and renames each one, so every thread it
 * makes has the same fixed name.
 */
package app.metrics.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** ThreadFactory for creating ScionFrontendApi specific Threads */
public final class FrontendThreadFactory implements ThreadFactory {

    public final ThreadFactory threadFactory = Executors.defaultThreadFactory();

    @Override
    public final Thread newThread(Runnable r) {
        final Thread result = threadFactory.newThread(r);
        result.setName("ScionFrontendApi");
        return result;
    }
}
