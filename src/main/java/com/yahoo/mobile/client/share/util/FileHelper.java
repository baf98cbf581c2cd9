package com.yahoo.mobile.client.share.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Utility helper methods for dealing with files
 * 
 */
public final class FileHelper {
    
    /**
     * Reads entire content of a input stream, and returns
     * the contents as a byte array.
     * 
     * @param inputStream
     * @param estimatedLength the estimated length
     * @param closeStream true to close the stream, false otherwise
     * @return the stream contents as a byte array
     * @throws IOException
     */
    public final static byte[] readStreamAsByteArray(final InputStream inputStream,
            int estimatedLength, final boolean closeStream) throws IOException
    {
        byte[] tmp;
        try {
            byte[] buf;
            // A non-positive estimate falls back to available(). If that is under 128, 4096 is
            // used, so an empty estimate never allocates a zero-length buffer.
            if (estimatedLength <= 0) {
                estimatedLength = inputStream.available();
                if (estimatedLength < 128) {
                    estimatedLength = 4096;
                }
            }
            buf = new byte[estimatedLength];
            int read = 0;
            for (int currRead;
                (currRead = inputStream.read(buf, read, buf.length - read)) != -1;)
            {
                read += currRead;
                // Keep reading until the buffer is full or the stream ends.
                if (read < buf.length) {
                    continue;
                }
                // One extra byte tells an exact fit apart from more data, without allocating a
                // bigger array.
                final int nextByte = inputStream.read();
                // Buffer was filled exactly, nothing left to read
                if (nextByte == -1) {
                    return buf;
                }
                // Nope, need to expand
                tmp = readSubByteArray(inputStream, read+1);
                System.arraycopy(buf, 0, tmp, 0, read);
                tmp[read] = (byte) nextByte;
                return tmp;
            }
            // Trims to the bytes actually read. An empty stream gives a zero-length array.
            tmp = new byte[read];
            System.arraycopy(buf, 0, tmp, 0, read);
        }
        finally {
            // The stream is closed even when reading throws. Failures to close are ignored.
            if (closeStream) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }
        return tmp;
     }
    
    /**
     * Reads the rest of the stream and returns an array whose first alreadyRead slots are left
     * empty for the callers to fill. Each level allocates twice alreadyRead plus 6 KB, e.g. 4097
     * gives 14,338 bytes. Because the size roughly doubles, recursion depth grows only
     * logarithmically with stream length.
     */
    private final static byte[] readSubByteArray(final InputStream inputStream, int alreadyRead)
            throws IOException
    {
        byte[] tmp;
        byte[] buf = new byte[(alreadyRead << 1) + 6 * 1024];
        int read = 0;
        for (int currRead;
            (currRead = inputStream.read(buf, read, buf.length - read)) != -1;)
        {
            read += currRead;
            if (read < buf.length) {
                continue;
            }
            // The deeper call leaves read+alreadyRead free slots. This level's bytes go at offset
            // alreadyRead, after the bytes its callers hold.
            tmp = readSubByteArray(inputStream, read+alreadyRead);
            System.arraycopy(buf, 0, tmp, alreadyRead, read);
            return tmp;
        }
        tmp = new byte[read + alreadyRead];
        System.arraycopy(buf, 0, tmp, alreadyRead, read);
        return tmp;
     }

    /**
     * A convenience method for reading a stream as a UTF-8 string.
     * 
     * @param inputStream
     * @return the input stream as a UTF-8 string
     * @throws IOException
     */
    public final static String readStreamAsUtf8String(final InputStream inputStream,
            final boolean closeStream) throws IOException 
    {
        // A negative estimate makes readStreamAsByteArray size its buffer from available().
        return new UTF8Reader(readStreamAsByteArray(inputStream, -1, closeStream))
                .readBufferAsString();
    }

    /**
     * Writes the contents of input stream to the output stream.
     * 
     * @param inputStream
     * @param toOutputStream
     * @param closeStreams true to close streams after finishing the read/write
     * @throws IOException
     */
    public final static void writeStreamTo(final InputStream inputStream,
                                           final OutputStream toOutputStream,
                                           final boolean closeStreams) throws IOException
    {
        try {
            final byte[] buffer;
            
            // We want a larger buffer size when we are reading from a stream
            // If the stream does not provide buffer size or if it is 
            // unreasonably small we use default
            int bufferSize = 4 * 1024;
            // available() is used only between 129 and 4095. Anything else keeps 4096.
            int streamAvailable = inputStream.available();
            if (streamAvailable > 128 && streamAvailable < bufferSize) {
                bufferSize = streamAvailable;
            }
            
            buffer = new byte[bufferSize];
    
            while (true) {
                final int length = inputStream.read(buffer);
                
                // A read returning 0 also ends the copy, the same as end of stream.
                if (length <= 0) {
                    break;
                }
                
                toOutputStream.write(buffer, 0, length);
            }

            toOutputStream.flush();
        } finally {
            if (closeStreams) {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) {} // Can't hurt to make sure
                }
                if (toOutputStream != null) {
                    try { toOutputStream.close(); } catch (IOException e) {}
                }
            }
        }
    }

    /**
     * 
     * Writes the contents of input stream to the output file.
     * 
     * @param inputStream The input stream
     * @param outputFile Output file
     * @param closeStreams true to close streams after finishing the read/write
     * @throws IOException
     */
    public final static void writeStreamToFile(final InputStream inputStream,
                                               final File outputFile,
                                               final boolean closeStreams) throws IOException
    {
        if (inputStream == null || outputFile == null) {
            throw new IllegalArgumentException("InputStream and file must not be null!");
        }
        final OutputStream os = new FileOutputStream(outputFile);
        
        try {
            writeStreamTo(inputStream, os, closeStreams);
        } finally {
            if (!closeStreams) {
                try { os.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Copies contents from src to dst.  Simple straightforward implementation.
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public static void copy(final File src, final File dst) throws IOException {
        FileInputStream is = null;
        FileOutputStream os = null;

        try
        {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            FileChannel ic = is.getChannel();
            FileChannel oc = os.getChannel();
            final long size = ic.size();
            long pos = 0;
            while (pos < size) {
                final long transferred = ic.transferTo(pos, size - pos, oc);
                if (transferred <= 0) {
                    break;
                }
                pos += transferred;
            }
        }
        finally // Make sure resources are cleaned up
        {
            if (is != null) {
                try { is.close(); } catch (IOException e) { }
            }
            if (os != null) {
                try { os.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * UTF-8 reader implementation for reading in byte buffers that contain UTF-8
     * content into Java internal Strings.
     */
    private final static class UTF8Reader {
        private int m_readPos;
        private byte[] m_readBuffer;

        public UTF8Reader(byte[] buffer) {
            m_readBuffer = buffer;
        }

        /**
         * The lead byte c has already been consumed. Two-, three- and four-byte sequences are
         * decoded, and a truncated sequence or a non-continuation byte yields '?'. Example: C3 A9
         * gives (0x03 << 6) + 0x29 = 0xE9.
         */
        public final int readUTF8Char(final int c) {
            final int result;
            if (m_readPos >= m_readBuffer.length) {
                result = '?';
            } else {
                int c2 = m_readBuffer[m_readPos++] & 0xFF;
                // The byte is consumed even when it is not a continuation byte, so it is not
                // decoded again as a lead byte.
                if ((c2 & 0xC0) != 0x80) {
                    result = '?';
                } else if ((c & 0xE0) == 0xC0) {
                    result = ((c & 0x1F) << 6) + (c2 & 0x3F);
                } else if (m_readPos >= m_readBuffer.length) {
                    result = '?';
                } else {
                    int c3 = m_readBuffer[m_readPos++] & 0xFF;
                    if ((c3 & 0xC0) != 0x80) {
                        result = '?';
                    } else if ((c & 0xF8) == 0xF0) {
                        if (m_readPos >= m_readBuffer.length) {
                            result = '?';
                        } else {
                            int c4 = m_readBuffer[m_readPos++] & 0xFF;
                            int cp = ((c & 0x07) << 18) + ((c2 & 0x3F) << 12)
                                    + ((c3 & 0x3F) << 6) + (c4 & 0x3F);
                            result = ((c4 & 0xC0) != 0x80 || cp > 0x10FFFF) ? '?' : cp;
                        }
                    } else {
                        // Example: EF BB BF gives ((0x0F << 6) + 0x3B) << 6 + 0x3F = 0xFEFF, the
                        // byte order mark.
                        result = (((((c & 0x0F) << 6) + (c2 & 0x3F)) << 6) + (c3 & 0x3F));
                    }
                }
            }
            return result;
        }
    
        /*
         * Decodes the buffer into a String, only running the UTF-8 decoder
         * for non-ASCII bytes.
         */
        public String readBufferAsString() {
            final byte[] readBuffer = m_readBuffer;
            final int bufferLength = readBuffer.length;
            final String text;
            if (bufferLength == 0) {
                text = "";
            } else {
                int readChars = 0;
                // One char per byte is always enough, because every char consumes at least one
                // byte.
                final char[] textBuffer = new char[bufferLength];
                // The first byte is handled apart so that a leading byte order mark can be
                // dropped. The buffer is known to be non-empty here.
                int c = readBuffer[m_readPos++] & 0xFF;
                if (c >= 0x80) {
                    final int cTemp = readUTF8Char(c);
                    // Prevents a leading byte order mark from entering data.
                    if (cTemp != 0xFEFF) {
                        readChars += Character.toChars(cTemp, textBuffer, readChars);
                    }
                } else {
                    textBuffer[readChars++] = (char) c;
                }
                while (m_readPos < bufferLength) {
                    c = readBuffer[m_readPos++] & 0xFF;
                    if (c >= 0x80) {
                        readChars += Character.toChars(readUTF8Char(c), textBuffer, readChars);
                    } else {
                        textBuffer[readChars++] = (char) c;
                    }
                }
                // Assists GC...
                m_readBuffer = null;
                // Only the chars actually decoded are kept.
                text = new String(textBuffer, 0, readChars);
            }
            return text;
        }
    }
}
