package app.talralor;

import java.net.InetAddress;
import java.net.URL;

public class UrlUtil {

    /**
     * The host part of a url, or "" when the url cannot be parsed.
     */
    public static String getHost(String url) {
        try {
            // A string without a known protocol, such as "example.com", cannot be parsed and gives
            // "".
            return new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The host's IPv4 address as ConnectivityManager.requestRouteToHost takes it (first octet in
     * the low byte), or -1 when it cannot be resolved to IPv4.
     */
    public static int toIntAddress(String host) {
        try {
            // getByName may query DNS and block the calling thread.
            byte[] addr = InetAddress.getByName(host).getAddress();
            // IPv6 addresses have 16 bytes and give -1.
            if (addr.length != 4) {
                return -1;
            }
            return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
