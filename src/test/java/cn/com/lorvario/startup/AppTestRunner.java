/*
 * Extends Robolectric's runner so that one platform server runs for the whole JVM. The constructor
 * starts it before any sandbox is built. The class loader configuration keeps this class and the
 * stubs.server package out of the sandbox, so every sandbox sees the same static server field
 * rather than its own copy.
 */
package cn.com.lorvario.startup;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.PlatformServer;

/**
 * Robolectric, with one platform server stand-in for the whole run, started before any app class
 * loads and shared by every sandbox; the app's "startup.server" setting points at it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static PlatformServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /**
     * Synchronized with a null check, so however many runners are built, the server starts once
     * and the property is set once.
     */
    public static synchronized PlatformServer server() {
        if (server == null) {
            server = PlatformServer.start(0);
            System.setProperty("startup.server", server.url());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes not acquired by the sandbox load from the parent class loader; that is what
        // makes the static field shared.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppTestRunner.class.getName())
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
