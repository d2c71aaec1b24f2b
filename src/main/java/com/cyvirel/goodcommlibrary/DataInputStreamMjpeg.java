package com.cyvirel.goodcommlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads the frames of an MJPEG stream (multipart/x-mixed-replace of JPEG parts). Each frame is
 * found by its JPEG start marker FF D8; its length is the part's "Content-Length" header when the
 * header is there, otherwise the frame runs to the JPEG end marker FF D9. The boundary string is
 * not used.
 */
public class DataInputStreamMjpeg extends DataInputStream {

    private static final int HEADER_MAX_LENGTH = 100000;
    private static final int FRAME_MAX_LENGTH = 4000000;
    private static final String CONTENT_LENGTH = "content-length:";

    public DataInputStreamMjpeg(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * Reads the next frame and decodes it. Returns null when the frame's bytes are not a picture
     * BitmapFactory can decode. Throws EOFException at the end of the stream.
     */
    public Bitmap readMjpegFrame() throws IOException {
        byte[] frame = readMjpegFrameBytes();
        return BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /** The next frame's JPEG bytes, from FF D8 on. */
    private byte[] readMjpegFrameBytes() throws IOException {
        byte[] header = readUntilStartOfImage();
        int length = parseContentLength(header);
        if (length >= 2 && length <= FRAME_MAX_LENGTH) {
            byte[] frame = new byte[length];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xD8;
            readFully(frame, 2, length - 2);
            return frame;
        }
        return readUntilEndOfImage();
    }

    /** Skips to the next FF D8 and returns the bytes before it (the part headers). */
    private byte[] readUntilStartOfImage() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        while (true) {
            int b = read();
            if (b < 0) {
                throw new EOFException("end of MJPEG stream");
            }
            if (prev == 0xFF && b == 0xD8) {
                byte[] bytes = header.toByteArray();
                byte[] without = new byte[bytes.length - 1];
                System.arraycopy(bytes, 0, without, 0, without.length);
                return without;
            }
            header.write(b);
            if (header.size() > HEADER_MAX_LENGTH) {
                throw new IOException("no JPEG start marker within " + HEADER_MAX_LENGTH + " bytes");
            }
            prev = b;
        }
    }

    /** Reads from just after FF D8 up to and including FF D9. */
    private byte[] readUntilEndOfImage() throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        int prev = -1;
        while (true) {
            int b = read();
            if (b < 0) {
                throw new EOFException("end of MJPEG stream inside a frame");
            }
            frame.write(b);
            if (prev == 0xFF && b == 0xD9) {
                return frame.toByteArray();
            }
            if (frame.size() > FRAME_MAX_LENGTH) {
                throw new IOException("no JPEG end marker within " + FRAME_MAX_LENGTH + " bytes");
            }
            prev = b;
        }
    }

    /** The value of the last Content-Length header in the part headers, or -1. */
    private int parseContentLength(byte[] header) {
        String text = new String(header, Charset.forName("ISO-8859-1")).toLowerCase(Locale.US);
        int at = text.lastIndexOf(CONTENT_LENGTH);
        if (at < 0) {
            return -1;
        }
        int i = at + CONTENT_LENGTH.length();
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
            i++;
        }
        int start = i;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        if (i == start || i - start > 9) {
            return -1;
        }
        return Integer.parseInt(text.substring(start, i));
    }
}
