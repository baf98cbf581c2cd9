package stubs.server;

import com.garrobex.mobile.engadget.host.DeviceUrlHandlers;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the content server stand-in: a test-run listener (surefire's "listener" property) that makes the server's
 * certificate and trusts it when the run begins, before any test builds the app's https clients, whichever test
 * starts the server first. It also names the VM "Dalvik", as a device does, before any sandbox loads Retrofit:
 * Retrofit then delivers callbacks on the main looper, as on a device, and OkHttp takes its Android platform. And
 * it has http and https URLs opened by the platform's own HttpURLConnection, as on a device (see DeviceUrlHandlers).
 */
public class TrustAtRunStart extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.trustCertificate();
        System.setProperty("java.vm.name", "Dalvik");
        DeviceUrlHandlers.install();
    }
}
