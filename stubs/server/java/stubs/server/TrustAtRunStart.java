package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the content server stand-in: a test-run listener (surefire's "listener" property) that makes the server's
 * certificate and trusts it when the run begins, before any test builds the app's https clients, whichever test
 * starts the server first.
 */
public class TrustAtRunStart extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.trustCertificate();
    }
}
