package com.renroro.filecontrolmanager.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renroro.filecontrolmanager.AppTestRunner;
import com.renroro.filecontrolmanager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppTestRunner.class)
public class BtFtpServerRenroroServiceTest {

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
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<BtFtpServerRenroroService> service = Robolectric.buildService(
                BtFtpServerRenroroService.class, new Intent(app, BtFtpServerRenroroService.class)).create().startCommand(0, 1);
        Thread thread = serverThread();
        assertTrue(thread != null);
        assertNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());

        main.destroy();
        Robolectric.buildService(BtFtpServerRenroroService.class).create().startCommand(0, 1);
        assertEquals(BtFtpServerRenroroService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(serverThread());
    }
}
