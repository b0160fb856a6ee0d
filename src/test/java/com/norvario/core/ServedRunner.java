package com.norvario.core;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the content server's classes left to the JVM's own class loader, so
 * that every sandbox of the run shares the one server.
 */
public class ServedRunner extends RobolectricTestRunner {

    public ServedRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The contentserver classes come from the parent loader rather than each sandbox's
        // instrumenting loader, so the static shared server is one object for the whole run.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("contentserver")
                .build();
    }
}
