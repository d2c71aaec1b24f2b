/*
 * Runs a test screen that streams camera frames as JPEG images to a fixed test host over TCP, and
 * can show an MJPEG stream read back from the same host. Camera preview frames arrive in
 * CameraStreamCallback, are turned into JPEG bytes and queued by putQueue. A sender thread waits
 * on the application's semaphore and drains that queue one message per release, under the
 * application's mutex, so the camera thread and sender thread share the static queue and the
 * static mjpegsRunning flag. onStart starts the camera and the sender thread, and onStop clears
 * the flag and releases the semaphore so that thread can leave its wait. A separate AsyncTask
 * opens the incoming stream for the surface view, and onDestroy shuts its HTTP client down.
 */
package com.cyvirel.lumani;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.cyvirel.goodcommlibrary.DataInputStreamMjpeg;
import com.cyvirel.goodcommlibrary.MjpegSurfaceView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity registers itself with VideoCamera as the frame callback, so CameraStreamCallback
 * runs for each preview frame while the camera is started.
 */
public class MjpegTestActivity extends AppCompatActivity implements VideoCamera.VideoCameraCallBack{
    private static final String TAG = "MjpegTestActivity";
    LumaniApp lumaniApp;

    //Sending JPEGs TO server
    private class QueueMsg
    {
        /**
         * A command of 1 marks a JPEG frame in data. The sender threads read only command and
         * data; message and camera are carried but not sent.
         */
        int command;
        String message;;
        byte []data;
        Camera camera;

    }
    /**
     * Static and replaced with a new empty list by each thread-starting method, so any frames
     * still queued from an earlier run are dropped when a new sender starts.
     */
    private static Queue<QueueMsg> queueLinkedList;

    static String mjpegsBoundary = "--boundary";
    /**
     * Status line and multipart header that open an MJPEG response; only the HTTP POST upload
     * writes it, and it is sent once before the first frame.
     */
    static String mjpegsHeader = "HTTP/1.0 200 OK\r\n" + "Content-Type: multipart/x-mixed-replace; " + "boundary=" + mjpegsBoundary + "\r\n\r\n";
    /**
     * Each frame is framed as szBoundaryStart + byte count + szBoundaryDeltaTime + szBoundaryEnd,
     * then the JPEG bytes; a 5000-byte frame gets "\r\n\r\n--boundary\r\nContent-Type:
     * image/jpeg\r\nContent-Length: 5000\r\nDelta-time: 110\r\n\r\n".
     */
    static String szBoundaryStart = "\r\n\r\n" + mjpegsBoundary + "\r\n" + "Content-Type: image/jpeg\r\n" + "Content-Length: ";
    static String szBoundaryDeltaTime = "\r\nDelta-time: 110";
    static String szBoundaryEnd = "\r\n\r\n";
    /**
     * Shared by the camera callback, the sender threads and onStop: frames are only queued while
     * it is true, and clearing it (followed by a semaphore release) ends the sender loops.
     */
    static boolean mjpegsRunning = false;

    /**
     * Each release lets a waiting sender take one queued message, so every putQueue must be
     * matched by one release.
     */
    public void SendSemaphore() {
       lumaniApp.semMjpegsToServer.release();
    }

    /**
     * The add runs under the same mutex the senders hold while removing, so the list is never
     * changed by two threads at once; the semaphore is released outside the lock so the woken
     * sender can take the mutex.
     */
    public void putQueue(QueueMsg msg) {
        synchronized (lumaniApp.mutexMjpegsToServer) {
            try {
                queueLinkedList.add(msg);
            }
            catch (IllegalStateException e) {

            }
        }
        SendSemaphore();
    }


    //VideoCamera
    VideoCamera videoCamera = null;

    //Receiving JPEGs FROM server
    private MjpegSurfaceView mv;

    //HttpClient, shared for AsyncTask and onDestroy
    DefaultHttpClient httpclientMjpegsFromServer = null;

    /**
     * Default only; onCreate replaces it with the stored setting and rebuilds testHost from it.
     */
    public String testIP = "192.168.228.107";
    public String testHost = "http://" + testIP;

    public Integer testMjpegsToServerPort = 3711;
    public Integer testMjpegsFromServerPort = 3710;

    public Integer testTcpReadWritePort = 3750;


    /**
     * These act as 1/0 switches: testTcpReadWrite set to 1 runs only the keepalive test in onStart
     * and skips both the view and the camera.
     */
    public int displayMjpegsFromServer = 1;
    public int sendMjpegsToServer = 1;
    public int testTcpReadWrite = 0;


    /**
     * Encodes the whole string with the given charset and wraps the result; the buffer's position
     * is 0 and its limit is the byte count.
     */
    public static ByteBuffer str_to_bb(String msg, Charset charset) {
        return (ByteBuffer.wrap(msg.getBytes(charset)));
    }

    /**
     * The else branch reads from position to limit and advances the buffer's position; the if
     * branch takes the backing array as it stands.
     */
    public static String bb_to_str(ByteBuffer buffer, Charset charset) {
        byte[] bytes;
        if (buffer.hasArray()) {
            bytes = buffer.array();
        } else {
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
        }
        return new String(bytes, charset);
    }

    /**
     * Connects a non-blocking channel to the read/write test port and exchanges keepalive lines
     * until mjpegsRunning is cleared.
     */
    public void threadSocketChannelTcpReadWriteServer() {

        queueLinkedList = new LinkedList<QueueMsg>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    int port = testTcpReadWritePort.intValue();
                    SocketChannel sock = SocketChannel.open();
                    sock.configureBlocking(false);
                    // In non-blocking mode connect may return before the connection is made, so
                    // the loop below polls finishConnect until it reports done or the run flag is
                    // cleared.
                    sock.connect(new InetSocketAddress(testIP, port));
                    boolean connectFail = false;
                    mjpegsRunning = true;
                    for (;;) {
                        if (sock.finishConnect()) {
                            break;
                        }
                        if (!mjpegsRunning) {
                            connectFail = true;
                            break;
                        }
                    }
                    // Each pass of this loop first drains whatever the server has sent, then may
                    // send one keepalive of its own.
                    if (!connectFail) {
                        // Counts down once per outer pass, so at most five "*1;keepalive" lines
                        // are sent in total; after that the loop only reads and answers.
                        int keepAliveSent = 5;
                        for (;;) {
                            if (!mjpegsRunning) {
                                break;
                            }

                            ByteBuffer readbuffer = ByteBuffer.allocate(1024);
                            for (;;) {
                                // A non-blocking read returns 0 when nothing is waiting and -1
                                // once the peer has closed, and both end the inner loop.
                                int read = sock.read(readbuffer);
                                if (read <= 0) {
                                    break;
                                }
                                readbuffer.flip();
                                Log.d("MARKTEST", "read " + read + "bytes");
                                String msg = Charset.defaultCharset().decode(readbuffer).toString();
                                Log.d("MARKTEST", "message " + msg);
                                int length = msg.length();
                                // The reply is sent only when the decoded text equals the whole
                                // line exactly; a read holding two lines or part of one gets no
                                // answer.
                                if (msg.compareTo("*3;keepalive;\n") == 0) {
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                                    msg = new String("*4;keepalive;\n");
                                    outputStream.write(msg.getBytes(), 0, msg.getBytes().length);
                                    byte[] outputByteArray = outputStream.toByteArray();
                                    ByteBuffer bb = ByteBuffer.wrap(outputByteArray);
                                    // A non-blocking write may take only part of the buffer, so it
                                    // is repeated until every byte has gone.
                                    while (bb.hasRemaining()) {
                                        sock.write(bb);
                                    }
                                }
                            }
                            if (keepAliveSent != 0) {
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                                String keepAliveMessage = new String("*1;keepalive;"+"0004ED010203"+";\n");
                                outputStream.write(keepAliveMessage.getBytes(), 0, keepAliveMessage.getBytes().length);
                                byte[] outputByteArray = outputStream.toByteArray();
                                ByteBuffer bb = ByteBuffer.wrap(outputByteArray);
                                while (bb.hasRemaining()) {
                                    sock.write(bb);
                                }
                                keepAliveSent--;
                            }
                        }
                    }
                    sock.close();
                } catch (Exception e) {
                    Log.d("MARKTEST", "MARKTEST:  exception: " + e.toString());
                }
            }

        }).start();
    }

    /**
     * Blocking-socket variant: after each read of up to 1024 bytes it writes the four bytes "TEST"
     * and flushes, until the run flag is cleared.
     */
    public void threadSocketTcpReadWriteServer() {
        queueLinkedList = new LinkedList<QueueMsg>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket client = new Socket(testIP, testTcpReadWritePort.intValue());
                    InputStream is = client.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(is);

                    byte[] buf = new byte[1024];
                    OutputStream os = client.getOutputStream();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
                    mjpegsRunning = true;
                    for (;;) {
                        if (!mjpegsRunning) {
                            break;
                        }
                        // Blocks until the server sends data, so a cleared run flag is only seen
                        // after the next read returns.
                        int nbread = bufferedInputStream.read(buf, 0, buf.length);
                        Log.d("MARKTEST", "read " + nbread + "bytes");
                        byte[] trst = new String("TEST").getBytes();
                        bufferedOutputStream.write(trst);
                        bufferedOutputStream.flush();
                    }
                    client.close();
                } catch (Exception e) {
                    Log.d("MARKTEST", "MARKTEST:  exception: " + e.toString());
                }
            }

        }).start();
    }

    /**
     * Connects to the upload port and writes one multipart frame per queued JPEG, running until
     * the flag is cleared or the connection fails.
     */
    public void threadSocketMjpegsToServer() {

        queueLinkedList = new LinkedList<QueueMsg>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket client = new Socket(testIP, testMjpegsToServerPort.intValue());
                    OutputStream os = client.getOutputStream();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);

                    // Set only after the socket connects, so the camera callback drops frames
                    // until then and nothing piles up in the queue during the connect.
                    mjpegsRunning = true;
                    while (mjpegsRunning) {
                        try {
                            // Wakes once per queued frame and once for the release that onStop
                            // sends after clearing the flag; the flag check right after tells
                            // those two cases apart.
                            lumaniApp.semMjpegsToServer.acquire();
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (!mjpegsRunning)
                            break;

                        try {
                            synchronized (lumaniApp.mutexMjpegsToServer) {
                                // The mutex is held for the remove and also for the network write,
                                // so putQueue on the camera thread waits while a frame is being
                                // sent.
                                if (queueLinkedList != null && queueLinkedList.size() != 0) {
                                    QueueMsg msg = queueLinkedList.remove();

                                    if (msg != null && msg.command == 1) {
                                        //Send JPEG data
                                        if (msg.data != null && msg.data.length != 0) {
                                            bufferedOutputStream.write((szBoundaryStart + msg.data.length + szBoundaryDeltaTime + szBoundaryEnd).getBytes());
                                            bufferedOutputStream.write(msg.data);
                                            bufferedOutputStream.flush();
                                        }
                                    }
                                }
                            }
                        } catch (NoSuchElementException e) {
                            break;
                        }
                    }
                    client.close();
                } catch (Exception e) {
                    // The server is gone: frames are no longer queued for it.
                    mjpegsRunning = false;
                }
            }

        }).start();
    }


    /**
     * Uploads the frame stream as one multipart/form-data POST, then reads the reply and shows the
     * outcome in a dialog.
     */
    public void threadHttpURLConnectionMjpegsToServer_URL(final List<NameValuePair> params) {

        queueLinkedList = new LinkedList<QueueMsg>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = params.get(0).getValue() + "?";
                for (int i = 1; i < params.size(); i++) {
                    url += (params.get(i).getName() + "=" + params.get(i).getValue());
                    if (i != params.size() - 1)
                        url += "&";
                }

                String ret_string = null;
                HttpURLConnection conn = null;
                try {
                    URL obj = new URL(url);
                    conn = (HttpURLConnection) obj.openConnection();

                    // Every part below is followed by "--*****" and CRLF, which also starts the
                    // next part; the closing "--*****--" is written only after the frame loop
                    // ends.
                    String boundary = "*****";
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                    // The request body is opened only here, after all request headers above have
                    // been set.
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    dos.writeBytes("--" + boundary + LINE_FEED);

                    // Starts at index 2, so the second pair goes only into the query string while
                    // the third and later pairs go both there and into text form fields.
                    for (int i = 2; i < params.size(); i++) {
                        try {
                            String name = params.get(i).getName();
                            String value = params.get(i).getValue();
                            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
                            dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_FEED);
                            dos.writeBytes(LINE_FEED);
                            dos.writeBytes(value);
                            dos.writeBytes(LINE_FEED);
                            dos.writeBytes("--" + boundary + LINE_FEED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The JSON part carries the user's credentials and device id with action
                        // "asyncupload", the same action the reply is checked for below.
                        LumaniApp.Lumani_Gw_Request up = new LumaniApp.Lumani_Gw_Request();
                        up.lumaniRequest = new LumaniApp.Lumani_Request();
                        up.lumaniRequest.account = lumaniApp.myUserAccount.toString();
                        up.lumaniRequest.pass = lumaniApp.myUserPass.toString();
                        up.lumaniRequest.iPhoneUDID = lumaniApp.uniqueID.toString();
                        up.lumaniRequest.cmd = "";
                        up.lumaniRequest.action = "asyncupload";

                        Gson json = new Gson();
                        String data2send = json.toJson(up);

                        dos.writeBytes("Content-Disposition: form-data; name=\"" +
                                "Lumani_Gw_Request" + "\"" + LINE_FEED);
                        dos.writeBytes("Content-Type: application/json" + LINE_FEED);
                        dos.writeBytes(LINE_FEED);
                        dos.writeBytes(data2send);
                        dos.writeBytes(LINE_FEED);
                        dos.writeBytes("--" + boundary + LINE_FEED);

                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }



                    String FileFieldName = "uploadedfile";
                    String fileName = "MJPEGS";

                    // The file part's body is the MJPEG stream itself: mjpegsHeader, then one
                    // boundary-framed JPEG per queued frame, using the same framing as the socket
                    // sender.
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + FileFieldName + "\";filename=\"" + fileName + "\"" + LINE_FEED);
                    dos.writeBytes("Content-Type: " + ContentType.DEFAULT_BINARY + LINE_FEED);
                    dos.writeBytes("Content-Transfer-Encoding: binary" + LINE_FEED);

                    dos.writeBytes(LINE_FEED);
                    dos.write(mjpegsHeader.getBytes());
                    dos.flush();

                    // Like the socket sender, this waits for one semaphore release per frame and
                    // holds the mutex while removing and writing.
                    mjpegsRunning = true;
                    while (mjpegsRunning) {
                        try {
                            lumaniApp.semMjpegsToServer.acquire();
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (!mjpegsRunning)
                            break;

                        try {
                            synchronized (lumaniApp.mutexMjpegsToServer) {
                                if (queueLinkedList != null && queueLinkedList.size() != 0) {
                                    QueueMsg msg = queueLinkedList.remove();

                                    if (msg != null && msg.command == 1) {
                                        //Send JPEG data
                                        if (msg.data != null && msg.data.length != 0) {
                                            dos.write((szBoundaryStart + msg.data.length + szBoundaryDeltaTime + szBoundaryEnd).getBytes());
                                            dos.write(msg.data);
                                            dos.flush();
                                        }
                                    }
                                }
                            }
                        } catch (NoSuchElementException e) {
                            break;
                        }

                    }

                    // Reached once the run flag is cleared, and closes the multipart body so the
                    // server can answer.
                    dos.writeBytes(LINE_FEED);
                    dos.writeBytes("--" + boundary + "--" + LINE_FEED);


                    Log.d("Debug", "File is written");
                    dos.flush();
                    dos.close();
                } catch (MalformedURLException ex) {
                    Log.d("Debug", "error: " + ex.getMessage(), ex);
                } catch (IOException ioe) {
                    Log.d("Debug", "error: " + ioe.getMessage(), ioe);
                    // A failed write stops queuing, and conn, if it was opened, is still asked for
                    // a response below.
                    mjpegsRunning = false;
                }
                //------------------ read the SERVER RESPONSE
                try {
                    // conn is null only when the URL could not be built or opened; then ret_string
                    // stays null and the error dialog is shown.
                    if (conn != null) {
                        InputStream instream = null;
                        int responseCode = conn.getResponseCode();

                        Log.d("Debug", "POST Response Code :: " + responseCode);

                        // Any status other than 200 leaves ret_string null, which also leads to
                        // the error dialog.
                        if (responseCode == HttpURLConnection.HTTP_OK) { //success
                            instream = conn.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instream, "utf8"));
                            StringBuilder response = new StringBuilder();
                            String line = null;
                            while ((line = bufferedReader.readLine()) != null) {
                                response.append(line + "\n");
                            }
                            instream.close();
                            ret_string = response.toString();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                boolean bCheckStatus = false;
                if (ret_string != null && lumaniApp.isJSONValid(ret_string)) {
                    Gson json = new Gson();
                    LumaniApp.Lumani_Gw_Response pic_response = json.fromJson(ret_string, LumaniApp.Lumani_Gw_Response.class);
                    // Success needs a reply that is valid JSON whose action is "asyncupload" and
                    // whose status is exactly "Done"; anything else shows "Upload Error".
                    if (pic_response.lumaniResponse.action.compareTo("asyncupload") == 0 && pic_response.lumaniResponse.status.compareTo("Done") == 0) {
                        bCheckStatus = true;
                    }
                }
                if (!bCheckStatus) {
                    // This runs on the upload thread, so the dialog is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MjpegTestActivity.this)
                                    .setTitle("INFO")
                                    .setMessage("Upload Error")
                                    .setNegativeButton("OK", null)
                                    .show();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MjpegTestActivity.this)
                                    .setTitle("INFO")
                                    .setMessage("Upload Done")
                                    .setNegativeButton("OK", null)
                                    .show();
                        }
                    });
                }
            }

        }).start();
    }


    private static final String LINE_FEED = "\r\n";

    @Override
    public void CameraStreamCallback(byte[] data, Camera camera) {
        // Frames are dropped before the sender has connected and after onStop or a send failure
        // clears the flag.
        if (!mjpegsRunning)
            return;
        Log.e("MARKTEST", "MjpegTestActivity CameraStreamCallback");

        // The preview format is read from the camera for each frame, so the branch below follows
        // whatever format the camera reports.
        Camera.Parameters parameters = camera.getParameters();
        int imageFormat = parameters.getPreviewFormat();
        ByteArrayOutputStream baout = new ByteArrayOutputStream();

        switch (imageFormat) {
            case ImageFormat.YUY2:
            case ImageFormat.NV16:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                // YUV preview frames are compressed to JPEG
                int w = parameters.getPreviewSize().width;
                int h = parameters.getPreviewSize().height;
                // The whole preview rectangle is compressed at quality 100, so each queued frame
                // is a full-size JPEG of the preview.
                YuvImage yuv1 = new YuvImage(data, imageFormat, w, h, null);
                yuv1.compressToJpeg(new Rect(0, 0, parameters.getPreviewSize().width,
                        parameters.getPreviewSize().height), 100, baout);
                break;
            // Frames already in JPEG are copied as they are.
            case ImageFormat.JPEG:
                try {
                    baout.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Unsupported formats leave baout empty, and the empty array is still queued; the
            // senders skip it.
            default:
                Log.d("MjpegTestActivity", "Error while encoding: unsupported image format");
                break;
        }

        try {
            baout.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = baout.toByteArray();

        String message = new String("Mark for test");
        // Only command 1 and data are used when sending; the text message does not go over the
        // wire.
        QueueMsg msg = new QueueMsg();
        msg.command = 1;
        msg.message = message;
        msg.data = bytes;
        putQueue(msg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The application object holds the semaphore, mutex and user details shared with the
        // sender threads.
        lumaniApp = (LumaniApp) getApplicationContext();
        // The test host can be set ("mjpegtestip" in the settings); the fixed address is the default.
        testIP = getSharedPreferences("lumanisetting", MODE_PRIVATE).getString("mjpegtestip", testIP);
        testHost = "http://" + testIP;

        // The title feature has to be requested before setContentView, which is why it comes
        // before the view is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (testTcpReadWrite != 1) {
            if (displayMjpegsFromServer == 1) {
                String URL = testHost + ":" + testMjpegsFromServerPort;
                mv = new MjpegSurfaceView(this);
                setContentView(mv);
                new DoRead().execute(URL);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("MARKTEST", "MjpegTestActivity onStart");

        // Each onStart starts a new thread and a new queue; the previous sender thread ends on the
        // flag and release sent by onStop.
        if (testTcpReadWrite == 1) {
            threadSocketChannelTcpReadWriteServer();
        } else {
            if (sendMjpegsToServer == 1) {
                //Capture camera frames and send them as JPEG images to the Mjpegs-Server
                videoCamera = new VideoCamera(MjpegTestActivity.this, MjpegTestActivity.this, 320, 240, 5, 1);
                videoCamera.startCameraWithoutView();
                threadSocketMjpegsToServer();
            }
        }
    }


    @Override
    public synchronized void onResume() {
        super.onResume();
        Log.e("MARKTEST", "MjpegTestActivity onResume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e("MARKTEST", "MjpegTestActivity onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MARKTEST", "MjpegTestActivity onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MARKTEST", "MjpegTestActivity onStop");
        // The camera is stopped first so no further frames are queued after the flag is cleared.
        if (sendMjpegsToServer == 1) {
            if (videoCamera != null) {
                videoCamera.stopCameraWithoutView();
                videoCamera = null;
            }

            //Stop sending JPEG
            mjpegsRunning = false;
            // Clearing the flag before the release matters: the sender wakes, sees the flag is
            // false and leaves its loop instead of waiting for another frame.
            SendSemaphore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MARKTEST", "MjpegTestActivity onDestroy");
        // Shutting down the client's connection manager closes the connection DoRead opened,
        // ending the incoming stream.
        if (httpclientMjpegsFromServer != null) {
            httpclientMjpegsFromServer.getConnectionManager().shutdown();
        }
        // mv is set to null so that a DoRead finishing later leaves the view alone.
        if (displayMjpegsFromServer == 1 && mv != null) {
            mv.stopPlayback();
            mv = null;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns no object: the new screen opens its own stream, and onDestroy stops this one's.
        Log.e("MARKTEST", "MjpegTestActivity onRetainNonConfigurationInstance");
        return (null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mjpeg_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the incoming MJPEG stream off the UI thread and gives the result to the surface view
     * when done.
     */
    public class DoRead extends AsyncTask<String, Void, DataInputStreamMjpeg> {
        protected DataInputStreamMjpeg doInBackground(String... url) {
            // Stored in the activity's field so onDestroy can shut it down while the stream is
            // still open.
            httpclientMjpegsFromServer = new DefaultHttpClient();
            DataInputStreamMjpeg res = null;
            Log.d(TAG, "1. Sending http request");
            try {
                res = null;
                HttpResponse httpResponse = httpclientMjpegsFromServer.execute(new HttpGet(URI.create(url[0])));
                Log.d(TAG, "2. Request finished, status = " + httpResponse.getStatusLine().getStatusCode());
                // Only 401 is treated as a failure here; any other status still wraps the response
                // body as the MJPEG source.
                if (httpResponse.getStatusLine().getStatusCode() == 401) {
                    //"Unauthorized"
                    return null;
                }
                //Create a DataInputStreamMjpeg instance, so that later we can decode the jpeg stream.
                res = new DataInputStreamMjpeg(httpResponse.getEntity().getContent());

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.d(TAG, "Request failed-ClientProtocolException", e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Request failed-IOException", e);
            }
            // Null after a 401 or a failed request, and it is still handed to onPostExecute.
            return res;
        }

        protected void onPostExecute(DataInputStreamMjpeg result) {
            // The screen may be closed first; onDestroy has then stopped playback.
            if (mv == null) return;
            // Runs on the UI thread and passes the result, possibly null, to the view, then sets
            // display mode 4 and turns on the frame-rate display.
            mv.setSource(result);
            mv.setDisplayMode(4);
            mv.showFps(true);

        }
    }

}
