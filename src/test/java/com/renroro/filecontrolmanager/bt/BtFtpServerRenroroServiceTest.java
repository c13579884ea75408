/*
 * Checks that BtFtpServerRenroroService keeps its server thread alive only while the main screen
 * exists. Launching the app starts the thread, and destroying the main screen ends it. A later
 * start with no main screen makes the service stop itself without any thread. ServiceHost.run
 * delivers the recorded service calls at each step.
 */
package com.renroro.filecontrolmanager.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import com.renroro.filecontrolmanager.AppLauncher;
import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;
import com.renroro.filecontrolmanager.ServiceHost;
import com.renroro.filecontrolmanager.ekiaxmodule.activity.RenroroFirstActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BtFtpServerRenroroServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopServices() {
        // ServiceHost keeps its hosted services in a static map, so they are destroyed after each
        // test.
        ServiceHost.stopAll();
    }

    /**
     * Finds the server thread by a nested class name ending in $FtpServerThread; returns the first
     * live one, or null if none runs.
     */
    private static Thread serverThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$FtpServerThread") && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void servesWhileTheMainScreenExistsElseStopsItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppLauncher.start(tmp.getRoot(), new Intent(app, RenroroFirstActivity.class));
        assertEquals(MainActivity.class, main.getClass());
        // Delivers the start calls made during launch, which create the service and so its thread.
        ServiceHost.run();
        Thread thread = serverThread();
        assertTrue(thread != null);

        new Instrumentation().callActivityOnDestroy(main);
        ServiceHost.run();
        // Waits up to five seconds for the thread to end once the destroy has been handled.
        thread.join(5000);
        assertFalse(thread.isAlive());

        app.startService(new Intent(app, BtFtpServerRenroroService.class));
        ServiceHost.run();
        // run drains stop calls before it delivers starts, so a stop the service makes while
        // starting is still queued here.
        assertEquals(BtFtpServerRenroroService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(serverThread());
    }
}
