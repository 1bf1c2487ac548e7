/*
 * Runs the license service against the local HTTP server from LicenseServerStub, which is started
 * once on its default port before all tests and stopped after them. The service and the server
 * handle are static and shared by every test, so a test that stops the server has to start a new
 * one on the same port before it ends. The tests check what the stub's HTTP 403 refusals with an
 * ErrorMessage header, its plain-text INVALID and UNKNOWN answers, and a stopped server turn into
 * once they pass through the service.
 */
package com.renritor.lm.embedded;

import com.renritor.lm.app.LMAppUtils;
import com.renritor.lm.example.LicenseManagerExample;
import com.renritor.lm.validate.LicenseRequest;
import com.renritor.lm.validate.PublicServiceClient;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import lmserver.LicenseServerStub;
import org.eclipse.core.runtime.IStatus;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseStatus;
import org.jkiss.lm.LMLicenseType;
import org.jkiss.lm.LMService;
import org.jkiss.lm.LMValidateException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LicenseServiceEmbeddedTest {

    /**
     * Reassigned when serverDown restarts the stub, so stop() closes whichever instance is
     * current.
     */
    private static HttpServer server;
    private static LMService service;

    @BeforeAll
    static void start() throws Exception {
        // Binds localhost on port 7879; if that port is already taken, HttpServer.create throws
        // and every test in the class fails.
        server = LicenseServerStub.start(LicenseServerStub.DEFAULT_PORT);
        service = LicenseManagerExample.start();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Builds a license straight from its fields rather than from license text: not a subscription,
     * with the UTF-8 bytes of the id as its data, so "LIC-1" gives five bytes.
     */
    private static LMLicense license(String id, LMLicenseType type) {
        return new LMLicense(id, type, false, id.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the same request each time, and the trial tests look for its email address in the
     * resulting status message.
     */
    private static IStatus requestTrial() {
        return service.requestTrialLicense(new LicenseManagerExample.ConsoleMonitor(),
            new LicenseRequest("jane@example.com", "Jane", "Doe", "Acme", true));
    }

    /**
     * "renritor-ee" is the product id that the other tests expect to find inside the server's
     * messages.
     */
    @Test
    void activeProductComesFromDescriptor() {
        assertEquals("renritor-ee", service.getActiveProduct().getId());
        assertEquals("24.1", service.getActiveProduct().getVersion());
    }

    @Test
    void trialRequestIsRefusedByServer() {
        // The stub answers requestTrialLicense with 403 and a message naming the request's
        // productId attribute and customer email; the test expects this as an ERROR status
        // carrying both values, not as a thrown exception.
        IStatus status = requestTrial();
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertTrue(status.getMessage().contains("jane@example.com"), status.getMessage());
        assertTrue(status.getMessage().contains("renritor-ee"), status.getMessage());
    }

    @Test
    void customerCheckSendsEmailAsEntered() throws Exception {
        // The stub URL-decodes the email and echoes it back, so a plus sign sent unescaped would
        // come back as a space and this comparison would fail.
        String answer = new PublicServiceClient("test").checkCustomerEmail(service.getActiveProduct(), "jane+lm@example.com");
        assertEquals("UNKNOWN: Customer 'jane+lm@example.com' is not known for product 'renritor-ee'", answer);
    }

    @Test
    void serverDown() throws Exception {
        // Later requests in this test cannot connect; the finally block restarts the stub on the
        // same port for the tests that follow.
        server.stop(0);
        try {
            IStatus status = requestTrial();
            assertEquals(IStatus.ERROR, status.getSeverity());
            assertTrue(status.getMessage().contains("lm-service.example"), status.getMessage());
            // An unreachable server leaves the license as it is
            service.validateLicense(license("OFFLINE-1", LMLicenseType.STANDARD));
        } finally {
            server = LicenseServerStub.start(LicenseServerStub.DEFAULT_PORT);
        }
    }

    @Test
    void importNeedsProductPublicKey() {
        // The first text is the second kind padded with whitespace, and the test expects it to
        // fail later, on the product's missing public key, with a cause naming the product;
        // characters that are not base64 are expected to fail with an IllegalArgumentException
        // cause.
        LMException e = assertThrows(LMException.class, () -> service.importProductLicense(" TGljZW5zZQ==\n"));
        assertTrue(e.getCause().getMessage().contains("renritor-ee"), e.getCause().getMessage());
        e = assertThrows(LMException.class, () -> service.importProductLicense("not a license!"));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }

    @Test
    void noLicensesHeld() throws Exception {
        // Relies on the shared service holding no license; the only imports in this class are
        // expected to throw.
        assertEquals(0, service.getAllProductLicenses().length);
        assertNull(service.getActiveProductLicense(true));
        assertFalse(LMAppUtils.hasLicense());
        assertFalse(service.invalidateActiveLicense(true));
    }

    @Test
    void validationIsRefusedByServer() throws Exception {
        LMLicense license = license("LIC-1", LMLicenseType.STANDARD);
        // The stub's checkLicense answer begins with "INVALID:" and names the license and the
        // product; the test expects that text as an LMValidateException with status INVALID, and
        // expects getLicenseStatus to return the same message afterwards.
        LMValidateException e = assertThrows(LMValidateException.class, () -> service.validateLicense(license));
        assertEquals(LMLicenseStatus.INVALID, e.getStatus());
        assertTrue(e.getMessage().contains("LIC-1") && e.getMessage().contains("renritor-ee"), e.getMessage());
        assertEquals(e.getMessage(), service.getLicenseStatus(license));
    }

    @Test
    void deletion() {
        // Expects a trial license to be refused with this exact message, and an id that matches no
        // held license to give an error naming that id.
        LMException e = assertThrows(LMException.class, () -> service.deleteLicense(license("TRIAL-1", LMLicenseType.TRIAL)));
        assertEquals("You can't delete trial license.", e.getMessage());
        e = assertThrows(LMException.class, () -> service.deleteLicense("UNKNOWN-1"));
        assertTrue(e.getMessage().contains("UNKNOWN-1"));
    }
}
