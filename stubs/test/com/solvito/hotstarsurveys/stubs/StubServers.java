/*
 * start builds the server once per JVM, later calls returning at once, from the PKCS12 keystore
 * named by the stubs.keystore property; readBody and reply are the UTF-8 helpers the handlers
 * share.
 */
package com.solvito.hotstarsurveys.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN plumbing: one HTTPS server on 127.0.0.1:443 for the host names that stubs/hosts maps to
 * this machine, with the certificate the build makes (stubs.keystore). It carries the panel
 * backend (PanelBackend) and the SDK's sync and settings servers (SdkServers).
 */
public final class StubServers {

    private static HttpsServer server;

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.setExecutor(Executors.newFixedThreadPool(4));
        PanelBackend panelBackend = new PanelBackend("stubs/panelists.json");
        https.createContext("/Root/", panelBackend::handle);
        SdkServers sdkServers = new SdkServers("stubs/settings.json");
        https.createContext("/sync/", sdkServers::handleSync);
        https.createContext("/settings.json", sdkServers::handleSettings);
        https.start();
        server = https;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        // Closing this stream ends the exchange, so each request gets one reply.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
