// Stand-in for the B4A library class anywheresoftware.b4a.objects.SocketWrapper, written from the app's call sites:
// only its ServerSocketWrapper, which reports this machine's IP addresses.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.wifi.WifiManager;
import anywheresoftware.b4a.BA;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SocketWrapper {
    public static class ServerSocketWrapper {
        // The first non-loopback IPv4 address of the interfaces, else "127.0.0.1".
        public String GetMyIP() throws Exception {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
                }
            }
            return "127.0.0.1";
        }

        // The Wi-Fi connection's IPv4 address, else "127.0.0.1".
        @SuppressWarnings("deprecation")
        public String GetMyWifiIP() {
            WifiManager wifi = (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
            int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip == 0) return "127.0.0.1";
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
        }
    }
}
