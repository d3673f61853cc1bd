/*
 * Routes HTTP and HTTPS connections to remote hosts through one fixed local HTTP proxy. Every
 * other URI, including loopback and emulator host addresses, goes to an optional fallback
 * selector. Without a fallback, those URIs connect directly.
 */
package app.core;

import java.util.Collections;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalProxySelector extends ProxySelector {

    public final Proxy localProxy;
    public final ProxySelector fallback;

    public LocalProxySelector(String localProxyHost, int localProxyPort, ProxySelector fallback) {
        // InetSocketAddress built from a host name resolves that name here, once, when the
        // selector is created.
        this.localProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(localProxyHost, localProxyPort));
        this.fallback = fallback;
    }

    @Override
    public final void connectFailed(URI uri, SocketAddress address, IOException e) {
        ProxySelector fallback = this.fallback;
        // Failures are only forwarded to the fallback; nothing is recorded for the local proxy, so
        // it keeps being selected.
        if (fallback != null) {
            fallback.connectFailed(uri, address, e);
        }
    }

    @Override
    public final List select(URI uri) {
        // Remote http(s) hosts go through the proxy; loopback and emulator host addresses do not.
        boolean useProxy = false;
        if (uri != null) {
            String scheme = RadioUtils.lowercaseUsOrEmpty(uri.getScheme());
            if ("http".equals(scheme) || "https".equals(scheme)) {
                String host = RadioUtils.lowercaseUsOrEmpty(uri.getHost());
                // The "127." prefix covers the whole IPv4 loopback block. An empty host, as in a
                // URI without an authority, also skips the proxy.
                if (!host.isEmpty() && !"localhost".equals(host) && !"10.0.2.2".equals(host) && !"10.0.3.2".equals(host)
                        && !host.startsWith("127.") && !"::1".equals(host) && !"[::1]".equals(host)) {
                    useProxy = true;
                }
            }
        }
        if (!useProxy) {
            ProxySelector fallback = this.fallback;

            // Without a fallback, the result is a single NO_PROXY entry, which means a direct
            // connection.
            return fallback != null ? fallback.select(uri) : Collections.unmodifiableList(new ArrayList(Arrays.asList(Proxy.NO_PROXY)));
        }
        return Collections.unmodifiableList(new ArrayList(Arrays.asList(localProxy)));
    }
}
