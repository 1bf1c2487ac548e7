/*
 * Checks how the remote client joins a base URL, an endpoint path and query parameters, using a
 * minimal anonymous subclass.
 */
package com.renritor.remote.client;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractRemoteClientTest {

    private static AbstractRemoteClient client(String baseUrl) {
        return new AbstractRemoteClient(baseUrl, 1000, 1000, 2, List.of()) {
            @Override
            protected void handleRequestException(Exception e) throws DBException {
                throw new DBException("remote error", e);
            }

            @Override
            public boolean isInternalClient() {
                return false;
            }
        };
    }

    @Test
    void endpointUrls() {
        // A base URL with a trailing slash and one without are both expected to give a single
        // slash before the endpoint.
        assertEquals("https://host/lmp/ping", client("https://host/lmp/").buildEndpointUrl("ping"));
        assertEquals("http://localhost:7879/ping", client("http://localhost:7879").buildEndpointUrl("ping"));
        AbstractRemoteClient client = client("http://localhost:7879");
        // The endpoint already carries a query, so the new parameter is expected to be joined with
        // & and percent-encoded: "+" becomes %2B and "@" becomes %40.
        assertEquals("http://localhost:7879/checkCustomer?product=p&email=a%2Bb%40c.d",
            client.buildUrl(client.buildEndpointUrl("checkCustomer?product=p"), Map.of("email", "a+b@c.d")));
    }
}
