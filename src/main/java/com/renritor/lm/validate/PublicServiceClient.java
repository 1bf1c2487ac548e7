/*
 * Client for a remote license-management service. It pings the service, checks a customer email,
 * posts an XML trial-license request, and reads license status and license updates over GET. The
 * static initializer fixes the base URL once per class load. The constructor hands the base class
 * an interceptor that rebuilds each outgoing request with the client headers. The status and
 * update reads return null, rather than throwing, when the failure's direct cause is an
 * IOException.
 */
package com.renritor.lm.validate;

import com.renritor.remote.client.AbstractRemoteClient;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMProduct;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.xml.XMLBuilder;

public class PublicServiceClient extends AbstractRemoteClient {

    private static final Log log = Log.getLog(PublicServiceClient.class);

    /**
     * True only when the lm.debug.mode system property converts to true through
     * CommonUtils.toBoolean.
     */
    private static final boolean DEBUG_MODE;
    static final String PUBLIC_SERVICE_HOST = "lm-service.example";
    private static final String PUBLIC_SERVICE_URL;

    static {
        // Setting this system property affects every commons-logging user in the JVM from class
        // load onward, not just this client.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        DEBUG_MODE = CommonUtils.toBoolean(System.getProperty("lm.debug.mode"));
        String lmServerURL = null;
        IProduct product = Platform.getProduct();
        if (product != null) {
            lmServerURL = product.getProperty("lmServerURL");
        }
        // Debug mode takes precedence, then the running product's lmServerURL property, then the
        // built-in https address. With no product and no debug flag, the default https URL is
        // used.
        PUBLIC_SERVICE_URL = DEBUG_MODE ?
            "http://localhost:7879" :
            lmServerURL != null ? lmServerURL : "https://lm-service.example/lmp/";
    }

    public PublicServiceClient(@NotNull String clientId) {
        // Passes 0 as the request timeout; what 0 means is decided by the base class.
        this(clientId, 0);
    }

    public PublicServiceClient(@NotNull String clientId, int requestTimeout) {
        // Defaults to 60 request retries.
        this(clientId, requestTimeout, 60);
    }

    public PublicServiceClient(@NotNull String clientId, int requestTimeout, int requestRetries) {
        // The same requestTimeout value fills both timeout arguments of the base constructor.
        super(
            PUBLIC_SERVICE_URL,
            requestTimeout,
            requestTimeout,
            requestRetries,
            Collections.singletonList(chain ->
                    chain.proceed(addClientHeaders(clientId, chain.request().newBuilder()))
            ));
    }

    /**
     * A null clientId skips X-Referrer. header() replaces any existing header of the same name. If
     * both OS properties are empty, osName is a single space, which trims to "", giving "<title>
     * []".
     */
    private static Request addClientHeaders(String clientId, Request.Builder builder) {
        String osName = CommonUtils.notEmpty(System.getProperty("os.name")) + " " + CommonUtils.notEmpty(System.getProperty("os.arch"));
        if (clientId != null) {
            builder.header("X-Referrer", clientId);
        }
        builder.header("User-Agent", GeneralUtils.getProductTitle() + " [" + osName.trim() + "]");
        return builder.build();
    }

    public String ping() throws LMException {
        try {
            String url = buildEndpointUrl("ping");

            return executeGetRequest(url, String.class);
        } catch (Throwable e) {
            throw new LMException("Ping failed", e);
        }
    }

    public String checkCustomerEmail(LMProduct product, String email) throws LMException {
        try {
            // Only the email is URL-encoded, with UTF-8. Product id and version are concatenated
            // as they are.
            String url = buildEndpointUrl("checkCustomer?product=" + product.getId() + "&version=" + product.getVersion() + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));

            return executeGetRequest(url, String.class);
        } catch (Throwable e) {
            throw new LMException("Customer check failed", e);
        }
    }

    public void requestTrialLicense(@NotNull LMProduct product, @NotNull LicenseRequest licenseRequest) throws LMException {
        // Built outside the try, so an XML failure propagates as its own LMException rather than
        // the trial-license wrapper.
        String requestData = generateLicenseRequest(product, licenseRequest);
        try {
            Request request = new Request.Builder()
                .url(buildUrl(buildEndpointUrl("requestTrialLicense"), Map.of()))
                .post(RequestBody.create(requestData, MediaType.parse("text/xml")))
                .build();
            // The response is closed by try-with-resources. On success the body is never read, so
            // the method returns normally.
            try (Response response = getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A server-supplied ErrorMessage header becomes the exception message; without
                    // it, the status code and reason are used.
                    String errorMessage = response.header("ErrorMessage");
                    if (errorMessage != null) {
                        throw new LMException(errorMessage);
                    }
                    throw new LMException("Bad server status (" + response.code() + "): " + response.message());
                }
            }
        } catch (LMException e) {
            // Rethrown as is, so the specific server message isn't wrapped in the generic one
            // below.
            throw e;
        } catch (Exception e) {
            throw new LMException("Error requesting trial license", e);
        }
    }

    public String checkLicenseStatus(LMLicense license, LMProduct product) throws LMException {
        try {
            // Map.of throws NullPointerException for any null value. That exception has no cause,
            // so it reaches the final throw as "License check failed".
            Map<String, Object> params = Map.of(
                "product", product.getId(),
                "version", product.getVersion(),
                "license", license.getLicenseId(),
                "crc", license.getDataHash());

            String url = buildEndpointUrl("checkLicense");

            return executeGetRequest(url, params, String.class);
        } catch (Throwable e) {
            // Only a direct IOException cause is logged at debug level and turned into a null
            // result. Anything else becomes an LMException.
            if (e.getCause() instanceof IOException) {
                log.debug("Error checking license " + license.getLicenseId() + " status: " + e.getMessage());
                return null;
            }
            throw new LMException("License check failed", e);
        }
    }

    public String getLicenseUpdate(LMLicense license, LMProduct product) throws LMException {
        try {
            Map<String, Object> params = Map.of(
                "license", license.getLicenseId(),
                "updateRequest", license.getUpdateRequestHash(),
                "crc", license.getDataHash());

            String url = buildEndpointUrl("getLicenseUpdate");

            return executeGetRequest(url, params, String.class);
        } catch (Throwable e) {
            // Same null-on-IOException rule as checkLicenseStatus. Here the cause's own message is
            // logged.
            if (e.getCause() instanceof IOException) {
                log.debug("Error getting license update " + license.getLicenseId() + ": " + e.getCause().getMessage());
                log.debug("License is valid but it can't be updated automatically");
                return null;
            }
            throw new LMException("License update read failed", e);
        }
    }

    /**
     * Produces a request element with license, productId and productVersion attributes, wrapping a
     * customer element with email, name and company attributes. The nested try-with-resources
     * blocks close customer before request.
     */
    private String generateLicenseRequest(@NotNull LMProduct product, @NotNull LicenseRequest request) throws LMException {
        try {
            StringWriter sw = new StringWriter();

            XMLBuilder xml = new XMLBuilder(sw, GeneralUtils.UTF8_ENCODING);
            xml.setButify(true);
            try (XMLBuilder.Element ignored = xml.startElement("request")) {
                xml.addAttribute("license", "trial");
                xml.addAttribute("productId", product.getId());
                xml.addAttribute("productVersion", product.getVersion());
                try (XMLBuilder.Element ignored2 = xml.startElement("customer")) {
                    xml.addAttribute("email", request.getEmail());
                    xml.addAttribute("firstName", request.getFirstName());
                    xml.addAttribute("lastName", request.getLastName());
                    xml.addAttribute("company", request.getCompanyName());
                    if (request.isNewslettersInterested()) {
                        // subscribe is written only when newsletters are wanted; otherwise the
                        // attribute is absent, not false.
                        xml.addAttribute("subscribe", true);
                    }
                }
            }
            // Flushes buffered builder output into the StringWriter before its contents are read.
            xml.flush();

            return sw.toString();
        } catch (IOException e) {
            throw new LMException("IO error generating license request", e);
        }
    }

    @Override
    protected void handleRequestException(Exception e) throws DBException {
        // Any request exception reported to this hook is rethrown wrapped in a DBException with a
        // fixed message.
        throw new DBException("LM service remote error", e);
    }

    @Override
    public boolean isInternalClient() {
        return false;
    }
}
