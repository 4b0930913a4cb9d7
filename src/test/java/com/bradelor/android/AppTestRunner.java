package com.bradelor.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;

/**
 * Robolectric's runner, loading the app's own class in the org.conscrypt package
 * (ConscryptUtils, which BaseApplication calls at start) inside the sandbox with the rest of the
 * app, as one class loader does on a device; Robolectric keeps that package outside by default.
 * The host's key store, the AndroidKeyStore stand-in (stubs/keystore), is registered inside the
 * sandbox once per JVM, before the application is created.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.packagesToNotAcquire.remove("org.conscrypt.");
        return builder.build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Class<?> provider = sandbox.getRobolectricClassLoader().loadClass("keystore.AndroidKeyStoreProvider");
            Security.addProvider((Provider) provider.getConstructor().newInstance());
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
