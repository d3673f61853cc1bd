/*
 * Part of the stand-in for the outside hosts (tests and the start command): the certificate that
 * ends the proxy's CONNECT tunnels. Made once per JVM with the JDK's keytool (a self-signed EC key
 * whose subjectAltName names every host served, plus localhost and 127.0.0.1), kept in a temp
 * folder with a trust store holding only that certificate, and trusted by this JVM through the
 * javax.net.ssl.trustStore* system properties. Nothing is fetched or sent anywhere.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {
    static final String PASSWORD = "stand-in";
    private static final String ALIAS = "stand-in";
    private static SSLContext context;
    private static Path trustStore;
    private static Path pem;

    private Tls() {
    }

    /**
     * Makes the certificate on the first call (later calls reuse it, so a JVM that already read
     * the trust store keeps trusting later servers) and sets the trust store properties.
     */
    static synchronized void install(Collection<String> hosts) throws IOException {
        if (context == null) {
            make(hosts);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    static synchronized SSLContext context() {
        return context;
    }

    static synchronized Path trustStore() {
        return trustStore;
    }

    static synchronized Path pem() {
        return pem;
    }

    private static void make(Collection<String> hosts) throws IOException {
        Path dir = Files.createTempDirectory("stand-in-tls");
        Path keyStoreFile = dir.resolve("key.p12");
        Path trustFile = dir.resolve("trust.p12");
        Path pemFile = dir.resolve("stand-in.pem");
        dir.toFile().deleteOnExit();
        keyStoreFile.toFile().deleteOnExit();
        trustFile.toFile().deleteOnExit();
        pemFile.toFile().deleteOnExit();

        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String host : hosts) {
            san.append(",dns:").append(host);
        }
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "3650", "-dname", "CN=Stand-in for the outside hosts", "-ext", san.toString(),
                "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD));
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
                keytool.destroy();
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            keytool.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while making the certificate", e);
        }

        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStoreFile)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            Certificate certificate = keys.getCertificate(ALIAS);
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, certificate);
            try (OutputStream out = Files.newOutputStream(trustFile)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            Files.writeString(pemFile, "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n");

            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            context = tls;
            trustStore = trustFile;
            pem = pemFile;
        } catch (GeneralSecurityException e) {
            throw new IOException("could not load the stand-in certificate", e);
        }
    }
}
