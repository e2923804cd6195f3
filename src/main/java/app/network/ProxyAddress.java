/*
 * Splits a host:port setting into host and port.
 */
package app.network;

/**
 * An HTTP proxy from the "proxy" setting, written host:port; an empty setting is no proxy.
 */
public class ProxyAddress {
    public final String host;
    public final int port;

    public ProxyAddress(String setting) {
        // The split is at the last colon, so "proxy.local:8080" gives port 8080. Without a colon
        // the port is 80. A non-numeric port throws NumberFormatException.
        int colon = setting.lastIndexOf(':');
        host = colon < 0 ? setting : setting.substring(0, colon);
        port = colon < 0 ? 80 : Integer.parseInt(setting.substring(colon + 1));
    }

    public boolean isEnabled() {
        return !host.isEmpty();
    }
}
