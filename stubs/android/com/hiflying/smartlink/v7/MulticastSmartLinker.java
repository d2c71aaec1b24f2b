// Stand-in for the HiFlying smart-link SDK's v7 MulticastSmartLinker: the vendor jar is not
// available here, and neither are the multicast/broadcast packets it would send. This one sends
// the credentials only to 127.0.0.1, on the UDP port of the system property "smartlink.port"
// (default 49999): every SEND_INTERVAL_MS one datagram per SSID, UTF-8 text "ssid\npassword".
// A module (or a test playing one) answers on that loopback socket with the text "mac,ip"; the
// linker then calls onLinked with that module and onCompleted. With no answer within the timeout
// (system property "smartlink.timeout" in ms, default 60000) it calls onTimeOut. No traffic goes
// to any other address.
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class MulticastSmartLinker implements ISmartLinker {

    private static final String TAG = "MulticastSmartLinker";
    private static final int DEFAULT_PORT = 49999;
    private static final int DEFAULT_TIMEOUT_PERIOD = 60000;
    private static final int SEND_INTERVAL_MS = 200;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static MulticastSmartLinker instance;

    private volatile OnSmartLinkListener listener;
    private Thread thread;
    private DatagramSocket socket;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, final String password, final String... ssid) throws Exception {
        if (thread != null && thread.isAlive()) {
            throw new IllegalStateException("smart link is already running");
        }
        final int port = Integer.getInteger("smartlink.port", DEFAULT_PORT);
        final int timeout = Integer.getInteger("smartlink.timeout", DEFAULT_TIMEOUT_PERIOD);
        final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        s.setSoTimeout(SEND_INTERVAL_MS);
        socket = s;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                link(s, password, ssid, timeout);
            }
        }, TAG);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void link(DatagramSocket s, String password, String[] ssid, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        byte[] buf = new byte[256];
        try {
            while (!Thread.currentThread().isInterrupted() && System.currentTimeMillis() < end) {
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    for (String one : ssid) {
                        byte[] text = (one + "\n" + password).getBytes(UTF8);
                        s.send(new DatagramPacket(text, text.length));
                    }
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (PortUnreachableException e) {
                    // nothing listens on the port yet: the refusal comes at once, so wait a round
                    pause();
                    continue;
                }
                SmartLinkedModule module = parse(new String(reply.getData(), 0, reply.getLength(), UTF8));
                if (module == null) {
                    continue;
                }
                OnSmartLinkListener l = listener;
                if (l != null) {
                    l.onLinked(module);
                }
                l = listener;
                if (l != null) {
                    l.onCompleted();
                }
                return;
            }
            if (!Thread.currentThread().isInterrupted()) {
                OnSmartLinkListener l = listener;
                if (l != null) {
                    l.onTimeOut();
                }
            }
        } catch (IOException e) {
            // stop() closed the socket (no callback then), or the loopback socket failed
            if (!s.isClosed()) {
                android.util.Log.e(TAG, "smart link failed: " + e);
                OnSmartLinkListener l = listener;
                if (l != null) {
                    l.onTimeOut();
                }
            }
        } finally {
            s.close();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(SEND_INTERVAL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "mac,ip" or null when the text is not that. */
    private static SmartLinkedModule parse(String text) {
        String[] parts = text.trim().split(",");
        if (parts.length != 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
            return null;
        }
        return new SmartLinkedModule(parts[0].trim(), parts[1].trim());
    }
}
