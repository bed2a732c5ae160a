/*
 * Stand-in for Android starting the app, for Robolectric tests and runs: before Robolectric
 * creates the app's Application (MyApplication, from the manifest) it drops the SDK singleton of
 * an earlier test, as a new process would; after it, AppHost starts the processes that the app's
 * bindService needs.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass("host.AppHost").getMethod("beforeApplication").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        loader.loadClass("host.AppHost").getMethod("afterApplication").invoke(null);
    }
}
