package com.garrobex.mobile.engadget.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's part: on Android, http and https URLs are opened by the platform's own HttpURLConnection (the
 * com.android.okhttp classes, which Robolectric's android-all carries), on the JVM by the JDK's, which behaves
 * otherwise (for one, flushing a request body once the response has been read throws "closed"). Installed once a run,
 * before any test, this opens the http and https URLs of code running in a Robolectric sandbox with that sandbox's
 * com.android.okhttp handlers, as a device does, and any other with the JDK's.
 */
public class DeviceUrlHandlers implements URLStreamHandlerFactory {

    private static boolean installed;

    /** URLs made before the factory is set keep the JDK's handlers, which a URL made in their context reuses. */
    private final URL jdkHttp = new URL("http://localhost/");
    private final URL jdkHttps = new URL("https://localhost/");
    private final Map<ClassLoader, Object[]> platforms = new WeakHashMap<>();

    private DeviceUrlHandlers() throws IOException {
    }

    public static synchronized void install() throws IOException {
        if (!installed) {
            URL.setURLStreamHandlerFactory(new DeviceUrlHandlers());
            installed = true;
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null || !loader.getClass().getName().endsWith("SandboxClassLoader")) {
                    URL jdkUrl = new URL(protocol.equals("http") ? jdkHttp : jdkHttps, url.toExternalForm());
                    return proxy == null ? jdkUrl.openConnection() : jdkUrl.openConnection(proxy);
                }
                Object[] platform = platform(loader);
                Object handler = platform[protocol.equals("http") ? 0 : 1];
                try {
                    return proxy == null ? (URLConnection) ((Method) platform[2]).invoke(handler, url)
                            : (URLConnection) ((Method) platform[3]).invoke(handler, url, proxy);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof IOException) {
                        throw (IOException) e.getCause();
                    }
                    throw new IOException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    /**
     * The sandbox's platform handlers for http and https and the openConnection methods (by URL, by URL and proxy)
     * they share, made once a sandbox.
     */
    private synchronized Object[] platform(ClassLoader loader) throws IOException {
        if (!platforms.containsKey(loader)) {
            try {
                Class<?> http = loader.loadClass("com.android.okhttp.HttpHandler");
                Method open = http.getDeclaredMethod("openConnection", URL.class);
                Method openWithProxy = http.getDeclaredMethod("openConnection", URL.class, Proxy.class);
                open.setAccessible(true);
                openWithProxy.setAccessible(true);
                platforms.put(loader, new Object[]{http.newInstance(),
                        loader.loadClass("com.android.okhttp.HttpsHandler").newInstance(), open, openWithProxy});
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("no platform http handler in the sandbox", e);
            }
        }
        return platforms.get(loader);
    }
}
