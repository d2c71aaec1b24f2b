// Stand-in for the MJPEG test host of MjpegTestActivity (its fixed private address cannot be
// reached here): on loopback, an HTTP port that answers any GET with a multipart/x-mixed-replace
// stream of a few small JPEG frames it makes itself, and a TCP port that takes the app's camera
// frames (parts with a Content-Length header, then the JPEG bytes) and keeps them
// (README, "Stand-ins").
package com.cyvirel.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class MjpegServer {
    /** The frames that the stream serves. */
    public static final int FRAMES = 3;

    private final ServerSocket stream, frames;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public MjpegServer(int streamPort, int framesPort) throws IOException {
        stream = new ServerSocket(streamPort, 5, InetAddress.getLoopbackAddress());
        frames = new ServerSocket(framesPort, 5, InetAddress.getLoopbackAddress());
        accept(stream, true);
        accept(frames, false);
    }

    public static void main(String[] args) throws IOException {
        MjpegServer server = new MjpegServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("stream 127.0.0.1:" + server.streamPort() + " frames 127.0.0.1:" + server.framesPort());
    }

    public int streamPort() {
        return stream.getLocalPort();
    }

    public int framesPort() {
        return frames.getLocalPort();
    }

    /** The JPEG frames received so far. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /** Stops listening and drops the connections that are open. */
    public void stop() throws IOException {
        stream.close();
        frames.close();
        synchronized (clients) {
            for (Socket client : clients)
                client.close();
        }
    }

    private void accept(final ServerSocket server, final boolean serve) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        clients.add(client);
                        if (serve)
                            serve(client);
                        else
                            take(new DataInputStream(client.getInputStream()));
                    } catch (IOException e) {
                        // closed by the app or by stop()
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the request with the stream of FRAMES frames, then closes it. */
    private static void serve(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (String request = line(in); request != null && !request.isEmpty(); request = line(in)) {
            // the request's lines
        }
        OutputStream out = client.getOutputStream();
        out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < FRAMES; i++) {
            byte[] jpeg = jpeg(i);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Keeps each part's Content-Length bytes until the app closes the connection. */
    private void take(DataInputStream in) throws IOException {
        int length = -1;
        while (true) {
            String line = line(in);
            if (line == null)
                return;
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
            else if (line.isEmpty() && length >= 0) {
                byte[] jpeg = new byte[length];
                in.readFully(jpeg);
                received.add(jpeg);
                length = -1;
            }
        }
    }

    /** The next line without its CR LF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0)
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            if (b != '\r')
                line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    /** A small JPEG picture, a different shade for each n. */
    public static byte[] jpeg(int n) {
        try {
            BufferedImage picture = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(new Color((40 * n) % 256, 128, 255 - (40 * n) % 256));
            g.fillRect(0, 0, 32, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
