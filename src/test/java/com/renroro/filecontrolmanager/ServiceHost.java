package com.renroro.filecontrolmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's services as Android does: the host only records startService, stopService and
 * bindService calls. A hosted service is created once and reached by bindService.
 */
public final class ServiceHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private ServiceHost() {
    }

    /** Creates the service unless it runs, and lets bindService reach it. */
    public static <T extends Service> T host(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        if (controller == null) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, cls);
            controller = Robolectric.buildService(cls, intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
            services.put(cls.getName(), controller);
            System.out.println("Service started: " + cls.getName());
        }
        return cls.cast(controller.get());
    }

    /** Hands the stopService, then the startService calls made since the last run to the services. */
    public static void run() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                System.out.println("Service stopped: " + intent.getComponent().getClassName());
            }
        }
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            host(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                    .onStartCommand(intent, 0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys every hosted service. */
    public static void stopAll() {
        services.forEach((name, controller) -> {
            controller.destroy();
            System.out.println("Service stopped: " + name);
        });
        services.clear();
    }
}
