package com.yahoo.mobile.client.share.logging;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.yahoo.mobile.client.share.util.ByteRingBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>In-memory circular buffer for storing logs.</p>
 *
 * <p>Caveats:</p>
 * <ul>
 *     <li>Each call to {@link #addLogRecord(long, char, String, String)} will cost
 *         at least 9 bytes of memory before formatting the timestamp, log level, log tag,
 *         and log content.</li>
 *     <li>{@link #addLogRecord(long, char, String, String)} may be lossy in the case the buffer is
 *         too small to support to store each record.</li>
 *     <li>{@link #readLogBytes()} will always return the log records in the order they were
 *         provided via {@link #addLogRecord(long, char, String, String)}</li>
 *     <li>{@link #readLogBytes()} does not clear the buffer</li>
 *     <li>{@link #readLogs()} holds the buffer lock while reading</li>
 *     <li>{@link #addLogRecord(long, char, String, String)} is synchronized</li>
 * </ul>
 *
 *  <p>Usage:</p>
 *  <p>
 *  Default size buffer:<br>
 *  {@code LoggingFIFOBuffer logBuffer = new LoggingFIFOBuffer(); }
 *  </p><p>
 *  Store some logs:<br>
 *  {@code logBuffer.addLogRecord(System.currentTimeMillis(), 'V', "TAG", "log content"); }
 *  </p><p>
 *  Print the logs: {@code System.out.println(logBuffer.readLogs()) }
 *  </p>
 */
public class LoggingFIFOBuffer {
    /**
     * Memory lower-bounds for buffer size
     */
    public static final int MIN_LOG_SIZE = 1024;

    /**
     * Default memory size for buffer (256kb)
     */
    public static final int DEFAULT_LOG_SIZE = 256 * 1024;

    /**
     * Memory upper-bounds for buffer size
     */
    public static final int MAX_LOG_SIZE = 1024 * 1024;

    // Date formatter for timestamping log entries
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);

    // Size of timestamp in bytes
    private static final int SIZEOF_LONG = Long.SIZE / Byte.SIZE;

    // Nul-byte to separate log entries in the buffer
    private static final byte NUL_BYTE = 0;

    // Circular buffer to store logs
    // Access to this buffer is synchronized on this instance
    private ByteRingBuffer mBuffer;

    // Formatter for printing date, time (Default: #DATE_FORMATTER)
    private DateFormatter mDateFormatter = new DefaultDateFormatter();

    // Formatter for printing log level, log tag, log contents (Default: below)
    private LogStringFormatter mLogStringFormatter = new DefaultLogStringFormatter();

    /**
     * Initialize a circular buffer to store logs
     */
    public LoggingFIFOBuffer() {
        this.mBuffer = new ByteRingBuffer(DEFAULT_LOG_SIZE);
    }

    /**
     * Initialize a circular buffer of given-size
     *
     * @param numBytes The buffer capacity in bytes (below {@link #MIN_LOG_SIZE},
     *                 {@link #DEFAULT_LOG_SIZE} is used; at or above {@link #MAX_LOG_SIZE},
     *                 {@link #MAX_LOG_SIZE} is used)
     */
    public LoggingFIFOBuffer(@IntRange(from = 0) int numBytes) {
        // Use default size if outside of bounds
        if (numBytes < MIN_LOG_SIZE) {
            // Values below MIN_LOG_SIZE take the default, not the minimum. For example, 500
            // becomes 262144 and 2000000 becomes 1048576.
            numBytes = DEFAULT_LOG_SIZE;
        } else if (numBytes >= MAX_LOG_SIZE) {
            numBytes = MAX_LOG_SIZE;
        }

        this.mBuffer = new ByteRingBuffer(numBytes);
    }

    /**
     * Set the date formatter
     *
     * @param dateFormatter the date formatter
     * @return The object instance
     */
    @NonNull
    LoggingFIFOBuffer setDateFormatter(@NonNull DateFormatter dateFormatter) {
        // The annotation is not enforced at runtime. Without this check, a null would fail later,
        // inside addLogRecord or readLogs.
        if (dateFormatter == null) {
            throw new NullPointerException();
        }

        this.mDateFormatter = dateFormatter;
        return this;
    }

    /**
     * Set the log formatter
     *
     * @param formatter the log string formatter
     * @return The object instance
     */
    @NonNull
    LoggingFIFOBuffer setLogStringFormatter(@NonNull LogStringFormatter formatter) {
        if (formatter == null) {
            throw new NullPointerException();
        }

        this.mLogStringFormatter = formatter;
        return this;
    }

    /**
     * Get the circular buffer capacity
     *
     * @return The number of bytes this buffer can store
     */
    @IntRange(from = 0)
    public int size() {
        // This is the capacity, not the number of bytes currently in use.
        return this.mBuffer.capacity();
    }

    /**
     * Add a log string to the buffer. The string is formatted via
     * {@link #mLogStringFormatter}.
     *
     * @param timeStamp The time in milliseconds when the log was added
     * @param logLevel The log's logging level.
     * @param tag The log tag.
     * @param message The log message contents
     */
    public void addLogRecord(@IntRange(from = 0) long timeStamp,
                             char logLevel,
                             @NonNull String tag,
                             @NonNull String message) {
        // Format and serialize the log to bytes
        // NUL chars are replaced so that the NUL byte only ever marks the end of a record.
        String formattedLog = this.mLogStringFormatter.format(logLevel, tag, message).replace('\0', '\uFFFD');
        byte[] timeStampBytes = toBytes(timeStamp);
        // Content is capped at capacity minus the 8-byte timestamp and the NUL, so a record always
        // fits in an empty buffer. With capacity 1024, at most 1015 content bytes are kept.
        byte[] logContentBytes = toBytes(formattedLog, this.mBuffer.capacity() - timeStampBytes.length - 1);
        // Record layout is an 8-byte big-endian timestamp, then UTF-8 content, then one NUL byte.
        // The cap above keeps NUM_BYTES at or below capacity, so the eviction loop always ends.
        final int NUM_BYTES = timeStampBytes.length + logContentBytes.length + 1;

        // Append formatted log bytes to the buffer
        // or remove enough bytes to accommodate the new log entry. Free bytes are
        // discarded until the next log entry.
        synchronized (this) {
            // Evicts oldest records until the new one fits. One long entry can push out many short
            // ones.
            while (this.mBuffer.space() < NUM_BYTES) {
                // Evicts the oldest whole record. Its 8 timestamp bytes are skipped by count first
                // because they can themselves contain zero bytes. Only then is the content dropped
                // up to its NUL separator.
                this.mBuffer.discard(timeStampBytes.length).discardUntil(NUL_BYTE);
            }
            this.mBuffer.put(timeStampBytes).put(logContentBytes).put(NUL_BYTE);
        }
    }

    /**
     * Returns the string representation of the logs from oldest to newest.
     *
     * @return The utf-8 string of all the logs
     */
    @NonNull
    public String readLogs() {
        // Read out the logs in UTF-8 back to caller
        StringBuilder result = new StringBuilder((int) ((this.mBuffer.capacity() * 1.2)));
        // The builder above is presized at 1.2 times capacity, leaving room for timestamps and
        // newlines. For example, a capacity of 262144 gives 314572 chars.
        CharsetDecoder utf8Decoder;
        // 1024 chars always suffice. Each UTF-8 byte decodes to at most one UTF-16 unit (a 4-byte
        // sequence gives a surrogate pair), so decoding 1024 bytes cannot overflow this buffer.
        CharBuffer stringBuffer = CharBuffer.allocate(1024);
        ByteBuffer utf8Buffer = ByteBuffer.allocate(1024);
        byte[] timeStampBytes = new byte[SIZEOF_LONG];

        // One-time initialization of the decoder
        utf8Decoder = StandardCharsets.UTF_8.newDecoder();
        // REPLACE turns undecodable bytes into U+FFFD instead of throwing.
        utf8Decoder.onMalformedInput(CodingErrorAction.REPLACE);
        utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        // Hold the lock while copying and reading the ring buffer
        synchronized (this) {
            // Reads go through an instance built from mBuffer, so the stored logs stay in place
            // for later reads. The lock keeps records from being added or evicted mid-read.
            ByteRingBuffer buffer = new ByteRingBuffer(this.mBuffer);

            // Process log records until the end of buffer is reached
            while (buffer.count() > 0) {
                // Read out next timestamp and format
                buffer.get(timeStampBytes);
                // The timestamp is read as a fixed 8 bytes and never scanned for NUL, since any of
                // its bytes may be zero.
                result.append(this.mDateFormatter.format(toLong(timeStampBytes)));
                result.append(" ");

                // Cache bytes one a time to avoid allocating memory for string contents.
                boolean isLastString = false;

                // Continue filling the string buffer until no bytes remain.
                while (!isLastString) {
                    // Read in as many of the remaining bytes until the UTF-8 string is depleted.
                    while (utf8Buffer.remaining() > 0) {
                        // Every record ends with NUL and eviction removes whole records, so this
                        // scan stops inside the current record.
                        byte next = buffer.get();
                        if (next == NUL_BYTE) {
                            // Setting isLastString makes the decode below treat the input as
                            // ended. A truncated trailing sequence is then replaced rather than
                            // held for more bytes.
                            isLastString = true;
                            break;
                        }

                        // Cache the UTF-8 ByteBuffer until its contents are depleted.
                        utf8Buffer.put(next);
                    }

                    // Convert as many UTF-8 characters to UTF-16 as possible and append
                    // to the output string
                    utf8Decoder.decode(
                            (ByteBuffer) ((Buffer) utf8Buffer).flip(),
                            stringBuffer,
                            isLastString);

                    // Append buffered UTF-16 characters to output and reset the input buffer
                    result.append(((Buffer) stringBuffer).flip());
                    ((Buffer) stringBuffer).clear();

                    // Keep the partial character if one exists
                    utf8Buffer.compact();
                }

                // Flush the partially filled UTF-8 ByteBuffer
                utf8Decoder.flush(stringBuffer);
                // The decoder is flushed, then reset below, once per record so no decoder state
                // carries into the next record.
                result.append(((Buffer) stringBuffer).flip()).append("\n");

                // Reset state
                ((Buffer) stringBuffer).clear();
                ((Buffer) utf8Buffer).clear();
                utf8Decoder.reset();
            }
        }
        return result.toString();
    }

    /**
     * Returns the UTF-8 bytes of the circular buffer's contents from oldest to newest.
     *
     * @return The utf-8 byte representation of all the logs
     */
    @NonNull
    public byte[] readLogBytes() {
        return this.readLogs().getBytes(StandardCharsets.UTF_8);
    }

    /* **********************************
     *           Static Helpers
     * **********************************/

    /**
     * Serialize the string to a UTF-8 byte array not exceeding the maximum number of bytes.
     * Note that this method best effort attempts to fit whole multi-byte UTF-8 characters
     * into a byte array even if it means decreasing the maximum byte array size to exclude
     * partial UTF-8 code-point sequences.
     *
     * @param string The string to convert to bytes
     * @param maxBytes The maximum number of bytes
     * @return byte[] The byte array containing bytes of UTF-8 encoded string
     */
    @NonNull
    static byte[] toBytes(@NonNull String string, @IntRange(from = 0) int maxBytes) {
        // Return the longest substring that provide the UTF-8 string <= max bytes
        byte[] stringBytes;
        String substring;

        // Make a substring that will fit into buffer (in truly pathological cases, there could
        // be more characters in the string then bytes--in that case just use the substring)
        if (string.length() > maxBytes) {
            // Every char encodes to at least one byte, so chars past maxBytes could never fit.
            // Cutting them first shortens the encoding work.
            substring = string.substring(0, maxBytes);
        } else {
            substring = string;
        }

        // Convert the substring (which consists only of valid UTF-16 characters) into UTF-8
        stringBytes = substring.getBytes(StandardCharsets.UTF_8);

        // Cutting at maxBytes may split a multi-byte UTF-8 sequence
        if (stringBytes.length > maxBytes) {
            // Keep shrinking the string until the next char is the start of a multi-byte sequence
            int k;
            // Steps back over continuation bytes (10xxxxxx) to the lead byte of the split
            // character, which is then excluded. For example, "aé" with maxBytes 2 encodes to 61
            // C3 A9. k moves from 2 to 1, so only "a" is kept.
            for (k = maxBytes; k > 0 && (stringBytes[k] & 0xC0) == 0x80; k--) {
            }

            // Copy bytes up to but excluding the first byte of a multi-byte character
            byte[] result = new byte[k];
            System.arraycopy(stringBytes, 0, result, 0, k);
            stringBytes = result;
        }

        return stringBytes;
    }

    /**
     * Serialize the long value to a byte array. The byte array is ordered by most-significant
     * byte to least significant byte.
     *
     * @param value The value to serialize
     * @return byte[] The byte array containing the bytes
     */
    @NonNull
    static byte[] toBytes(@IntRange(from = 0) long value) {
        byte[] result = new byte[SIZEOF_LONG];

        // Big-endian order: 258 becomes 00 00 00 00 00 00 01 02. The unsigned shift lets negative
        // values round-trip too.
        for (int k = (SIZEOF_LONG - 1); k > 0; k--) {
            result[k] = (byte) value;
            value >>>= Byte.SIZE;
        }
        result[0] = (byte) value;

        return result;
    }

    /**
     * Deserialize a long value from a byte array ordered by most-significant
     * byte to least significant byte.
     *
     * @param value The bytes to deserialize
     * @return long The deserialized value
     */
    @IntRange(from = 0)
    static long toLong(@NonNull byte[] value) {
        long result = 0;

        // This is the inverse of toBytes(long). The array needs at least 8 bytes, and only the
        // first 8 are read.
        for (int k = 0; k < SIZEOF_LONG; k++) {
            result <<= Byte.SIZE;
            result |= (value[k] & 0xFF);
        }

        return result;
    }

    /* **********************************
     *          Date Formatter
     * **********************************/

    /**
     * Formatter for converting time to strings.
     */
    interface DateFormatter {
        /**
         * Format the time in milliseconds to a string
         *
         * @param timeInMilliseconds The time to format in milliseconds
         * @return Formatted date string.
         */
        @NonNull
        String format(@IntRange(from = 0) long timeInMilliseconds);
    }

    /**
     * Default date formatter for log timestamp
     */
    class DefaultDateFormatter implements DateFormatter {
        @Override
        @NonNull
        public String format(@IntRange(from = 0) long timeInMilliseconds) {
            // The static formatter uses Locale.US, so month names are English on every device.
            return DATE_FORMATTER.format(new Date(timeInMilliseconds));
        }
    }

    /* **********************************
     *         Log Stream Formatter
     * **********************************/

    /**
     * Formatter for log entry strings
     */
    interface LogStringFormatter {
        /**
         * Formats a log entry.
         *
         * @param logLevel A single character represents the log's level.
         * @param tag The tag associated with the log.
         * @param content The log message contents
         * @return The formatted log string
         */
        @NonNull
        String format(char logLevel, @NonNull String tag, @NonNull String content);
    }

    /**
     * Default stream formatter instance for log entries
     */
    class DefaultLogStringFormatter implements LogStringFormatter {
        /**
         * Default log entry formatter
         */
        @Override
        public
        @NonNull
        String format(char logLevel, @NonNull String tag, @NonNull String content) {
            StringBuilder str = new StringBuilder(1024);
            // Thread id, thread name and pid belong to the thread calling addLogRecord, e.g. "[
            // 12/main -- 3456 ] E/Tag: text".
            str.append("[ ")
               .append(Thread.currentThread().getId())
               .append("/")
               .append(Thread.currentThread().getName())
               .append(" -- ")
               .append(android.os.Process.myPid())
               .append(" ] ")
               .append(logLevel)
               .append("/")
               .append(tag)
               .append(": ")
               .append(content);
            return str.toString();
        }
    }
}
