/*
 * Harness for the stand-in servers: starts a MockWebServer for a URL of the code's on the address
 * that stubs/servers/hosts gives its host and on the port its scheme implies, serves https and wss
 * with a certificate for *.cloud.pridalio.com that the JVM is told to trust, and stops them all.
 * Each server records what it received (MockWebServer.takeRequest).
 */
package com.zenviren.mummy.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServers {
    private static final List<MockWebServer> started = new ArrayList<>();
    private static HandshakeCertificates serverCerts;

    private StandInServers() {
    }

    /** Starts a server for the given URL's host and scheme, answering through the dispatcher. */
    public static synchronized MockWebServer start(String url, Dispatcher dispatcher) throws IOException {
        URI uri = URI.create(url);
        String scheme = uri.getScheme();
        boolean secure = "https".equals(scheme) || "wss".equals(scheme);
        int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        MockWebServer server;
        // Another run on this machine may hold the address for a while: wait for it (2 min at most).
        // A MockWebServer starts once only, so each try takes a new one.
        for (int tries = 0; ; tries++) {
            server = new MockWebServer();
            if (secure) {
                server.useHttps(trustTls().sslSocketFactory(), false);
            }
            server.setDispatcher(dispatcher);
            try {
                server.start(InetAddress.getByName(uri.getHost()), port);
                break;
            } catch (java.net.BindException e) {
                if (tries >= 1200) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        started.add(server);
        return server;
    }

    /** Whether the server was started here and is not stopped yet. */
    public static synchronized boolean isStarted(MockWebServer server) {
        return started.contains(server);
    }

    /** Stops every server started here. */
    public static synchronized void stopAll() throws IOException {
        for (MockWebServer server : started) {
            server.shutdown();
        }
        started.clear();
    }

    /** Makes the certificate for *.cloud.pridalio.com and tells the JVM to trust it, once. */
    private static HandshakeCertificates trustTls() throws IOException {
        if (serverCerts != null) {
            return serverCerts;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("*.cloud.pridalio.com")
                .build();
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stand-in", certificate.certificate());
            File file = File.createTempFile("stand-in-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        return serverCerts;
    }
}
