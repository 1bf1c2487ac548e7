// Stand-in for the maker's license server (lm-service): a JDK HttpServer on localhost that refuses every license.
package lmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LicenseServerStub {

    public static final int DEFAULT_PORT = 7879;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", LicenseServerStub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("License server stand-in listening on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            switch (endpoint) {
                case "ping" -> answer(exchange, "pong");
                case "checkLicense" -> answer(exchange, "INVALID: License '" + query.get("license")
                    + "' is not valid for product '" + query.get("product") + "'");
                case "checkCustomer" -> answer(exchange, "UNKNOWN: Customer '" + query.get("email")
                    + "' is not known for product '" + query.get("product") + "'");
                case "requestTrialLicense" -> {
                    Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
                    Element customer = (Element) request.getElementsByTagName("customer").item(0);
                    refuse(exchange, "Trial license of product '" + request.getDocumentElement().getAttribute("productId")
                        + "' for " + customer.getAttribute("email") + " is refused");
                }
                default -> refuse(exchange, "Endpoint '" + endpoint + "' is refused");
            }
        } catch (Exception e) {
            refuse(exchange, "Bad request: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void refuse(HttpExchange exchange, String message) throws IOException {
        exchange.getResponseHeaders().set("ErrorMessage", message);
        exchange.sendResponseHeaders(403, -1);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String param : query.split("&")) {
                String[] pair = param.split("=", 2);
                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
