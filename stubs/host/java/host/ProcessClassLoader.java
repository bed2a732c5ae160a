/*
 * Stand-in for a separate Android process: its own copy of the app's classes (and of the
 * libraries that live inside the app), so that their static state is its own. Android, the JDK
 * and the other libraries, and the types that cross the binder, come from the parent.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ProcessClassLoader extends ClassLoader {

    private static final String[] OWN = {"com.galnotra.", "com.vellavia.", "sh.lilith.", "com.adjust.", "com.tencent."};
    /** Types that cross between the processes: the binder interfaces and the models they carry. */
    private static final String[] SHARED = {"com.galnotra.sdk.RemoteService", "com.galnotra.sdk.IpV6Callback",
            "com.galnotra.sdk.SDKRemoteCallback", "com.galnotra.sdk.base.model.", "com.galnotra.sdk.ThirdPartyLoginInfo",
            "com.galnotra.sdk.common.constant.LoginType"};

    ProcessClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean own(String name) {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        for (String prefix : OWN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        throw new ClassNotFoundException(name);
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
