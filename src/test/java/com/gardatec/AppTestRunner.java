package com.gardatec;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

/**
 * Runs the app's tests against the backend stand-in, started once per JVM on a free loopback port.
 * httpclient 4.5 and the stand-in are loaded outside the sandbox, so android-all's old
 * org.apache.http classes don't shadow them and every test class shares one server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("gardatec.server", Backend.start(0).url());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("backend.")
                .build();
    }
}
