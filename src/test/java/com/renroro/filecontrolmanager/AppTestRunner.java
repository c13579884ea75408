package com.renroro.filecontrolmanager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runner for every test: keeps 7-Zip-JBinding in the app class loader so its JNI library loads once per JVM. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("net.sf.sevenzipjbinding")
                // equals() ignores packagesToNotAcquire but not classesToNotAcquire
                .doNotAcquireClass("net.sf.sevenzipjbinding.SevenZip")
                .build();
    }
}
