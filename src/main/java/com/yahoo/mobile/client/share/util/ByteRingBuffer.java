package com.yahoo.mobile.client.share.util;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * A FIFO ring buffer that manages bytes using byte arrays. Similar in functionality to
 * {@link java.nio.ByteBuffer ByteBuffer}.
 */
public class ByteRingBuffer {
    /**
     * The ring buffer's raw storage.
     */
    private final byte[] mBuffer;

    /**
     * Buffer state.
     */
    private int mIndex, mCount;

    /**
     * @param capacity is the desired buffer capacity
     */
    public ByteRingBuffer(@IntRange(from = 0) final int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }

        // Invariants: mIndex is the slot of the oldest byte, kept below the capacity (or 0 when
        // the capacity is 0). 0 <= mCount <= capacity. The next write goes to (mIndex + mCount)
        // mod capacity. A capacity of 0 is allowed, and such a buffer accepts only zero-length
        // puts and gets.
        mBuffer = new byte[capacity];
        mCount = 0;
        mIndex = 0;
    }

    /**
     * Copy construct.
     * <p>
     * POSTCONDITION: The new instance will be a shallow copy of the passed-in instance.
     *                Both instances will share storage.
     *
     * @param other is the instance to copy construct
     */
    public ByteRingBuffer(@NonNull final ByteRingBuffer other) {
        // Only the array is shared, while index and count are copied once. Writes through one
        // instance can overwrite bytes the other still counts as unread, and neither sees the
        // other's count changes.
        mBuffer = other.mBuffer;
        mIndex = other.mIndex;
        mCount = other.mCount;
    }

    /**
     * Inserts a byte.
     * <p>
     * PRECONDITION:  This buffer has space for one more byte; otherwise {@link #space()}
     *                must be used to ensure this.
     * POSTCONDITION: The given byte is inserted. The buffer's count will be updated.
     *
     * @param value is the byte to insert into the buffer
     * @return this instance for chaining (e.g., inserting multiple bytes)
     * @throws BufferOverflowException if there is insufficient space on the buffer
     */
    @NonNull
    public ByteRingBuffer put(final byte value) {
        // This fails before advanceHead, so a full buffer keeps its count.
        if (space() < 1) {
            throw new BufferOverflowException();
        }

        mBuffer[advanceHead(1)] = value;
        return this;
    }

    /**
     * Inserts an entire buffer.
     * <p>
     * PRECONDITION:  This buffer has space for the entire array; otherwise {@link #space()}
     *                must be used to ensure this.
     * POSTCONDITION: The given buffer is inserted. The buffer's count will be updated.
     *
     * @param values are the bytes to insert into the buffer
     * @return this instance for chaining
     * @throws BufferOverflowException if there is insufficient space for the entire array in the
     *                                 buffer (see
     *                                 {@link #put(byte[], int, int) put(byte[], int, int)}
     *                                 for inserting a subarray)
     */
    @NonNull
    public ByteRingBuffer put(@NonNull final byte[] values) {
        return put(values, 0, values.length);
    }

    /**
     * Inserts a subarray from a buffer.
     * <p>
     * PRECONDITION:  This buffer has sufficient space for the insertion; otherwise
     *                {@link #space()} must be used to ensure this.
     * POSTCONDITION: A subarray from the given buffer is inserted. The buffer's count
     *                will be updated.
     *
     * @param values are the bytes to insert into the buffer
     * @param offset is the offset index at which to begin insertion
     * @param count is the number of bytes to insert into the buffer
     * @return this instance for chaining (e.g., inserting multiple byte arrays)
     * @throws BufferOverflowException if there is insufficient space for the entire array in the
     *                                 buffer
     * @throws IndexOutOfBoundsException if the offset or count arguments are out of bounds
     */
    @NonNull
    public ByteRingBuffer put(
            @NonNull final byte[] values,
            @IntRange(from = 0) final int offset,
            @IntRange(from = 0) final int count
            ) {
        if (offset < 0 || count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (space() < count) {
            throw new BufferOverflowException();
        }

        // advanceHead returns the slot after the last stored byte and already counts the new
        // bytes. Example: with capacity 8, mIndex 6 and mCount 1, putting 4 bytes gives head 7 and
        // headSpace 1. One byte goes to slot 7 and three to slots 0-2, and mCount becomes 5.
        final int headIndex = advanceHead(count);
        final int headSpace = mBuffer.length - headIndex;

        if (headSpace >= count) { // Can insert in a single copy.
            System.arraycopy(values, offset, mBuffer, headIndex, count);
        } else { // Must insert in two copies.
            System.arraycopy(values, offset, mBuffer, headIndex, headSpace);
            System.arraycopy(values, offset + headSpace, mBuffer, 0, count - headSpace);
        }

        return this;
    }

    /**
     * Retrieves a single byte.
     * <p>
     * PRECONDITION:  A byte to retrieve exists.
     * POSTCONDITION: A byte is retrieved from the tail of this buffer. This buffer's count and
     *                index will be updated. If the count is zero, an exception is thrown.
     *
     * @return the byte retrieved from the buffer
     * @throws BufferUnderflowException if there are no bytes to retrieve
     */
    public byte get() {
        if (mCount < 1) {
            throw new BufferUnderflowException();
        }

        // advanceTail returns the old tail, so the oldest byte is read first (FIFO).
        return mBuffer[advanceTail(1)];
    }

    /**
     * Retrieves multiple bytes.
     * <p>
     * PRECONDITION:  The requested number of bytes exist on this buffer.
     * POSTCONDITION: A number of bytes equal to the given buffer's length are retrieved from the
     *                tail of this buffer. This buffer's count and index will be updated. If this
     *                buffer's count is less than the given buffer's length, an exception is thrown.
     *
     * @param values is the buffer to fill with retrieved values
     * @return this instance for chaining
     * @throws BufferUnderflowException if there are fewer bytes to retrieve than the buffer's
     *                                  length
     */
    @NonNull
    public ByteRingBuffer get(@NonNull final byte[] values) {
        return get(values, 0, values.length);
    }

    /**
     * Retrieves multiple bytes.
     * <p>
     * PRECONDITION:  A number of bytes equal to the given count are available on this buffer.
     * POSTCONDITION: A number of bytes equal the the given count will be retrieved from the tail
     *                of this buffer. This buffer's count and index will be updated. If this
     *                buffer's count is less than the requested count, an exception is thrown.
     *
     * @param values is the buffer to fill with retrieved values
     * @param offset is the offset index within the buffer at which to insert retrieved bytes
     * @param count is the number of bytes to retrieve
     * @return this instance for chaining
     * @throws BufferUnderflowException if there are fewer bytes to retrieve than the requested
     *                                  count
     * @throws IndexOutOfBoundsException if the offset or count arguments are out of bounds
     */
    @NonNull
    public ByteRingBuffer get(
            @NonNull final byte[] values,
            @IntRange(from = 0) final int offset,
            @IntRange(from = 0) final int count
    ) {
        if (offset < 0 || count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (mCount < count) {
            throw new BufferUnderflowException();
        }

        final int tailIndex = advanceTail(count);
        // tailCount is the number of bytes from the tail to the array end; beyond that the data
        // wraps to slot 0. Example: with capacity 8 and mIndex 6, requesting 4 bytes reads slots
        // 6-7 and then 0-1, and mIndex ends at 2.
        final int tailCount = mBuffer.length - tailIndex;

        if (tailCount >= count) { // Can get in a single copy.
            System.arraycopy(mBuffer, tailIndex, values, offset, count);
        } else { // Must get in two copies.
            System.arraycopy(mBuffer, tailIndex, values, offset, tailCount);
            System.arraycopy(mBuffer, 0, values, offset + tailCount, count - tailCount);
        }

        return this;
    }

    /**
     * Discards bytes from the tail of the buffer.
     * <p>
     * PRECONDITION:  The number of bytes to discard is available from the buffer.
     * POSTCONDITION: The given number of bytes are discarded from the tail of the buffer.
     *                This buffer's count and index will be updated. If the count is greater than
     *                the number of bytes on the buffer, an exception is thrown.
     *
     * @param count is the number of bytes to discard
     * @return this instance for chaining
     * @throws BufferUnderflowException if there are fewer bytes to discard
     *                                  than requested
     * @throws IndexOutOfBoundsException if the count argument is out of bounds
     */
    @NonNull
    public ByteRingBuffer discard(@IntRange(from = 0) final int count) {
        if (count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (mCount < count) {
            throw new BufferUnderflowException();
        }

        // Only the tail and count move. Discarded bytes stay in storage until overwritten.
        advanceTail(count);
        return this;
    }

    /**
     * Discards bytes from the tail of the buffer up to and including the specified byte.
     *
     * POSTCONDITION: Bytes are discarded until the given byte has been discarded or the buffer
     *                is empty. This buffer's count and index will be updated.
     * @param endByte is the byte to stop discarding at
     * @return true if the given byte was found and discarded, false if the buffer was emptied
     *         without finding it
     */
    public boolean discardUntil(final byte endByte) {
        boolean discarded = false;
        while (mCount > 0) {
            // The matching byte is consumed too. If none matches, the buffer ends empty.
            if (mBuffer[advanceTail(1)] == endByte) {
                discarded = true;
                break;
            }
        }

        return discarded;
    }

    /**
     * Returns the buffer's capacity.
     *
     * @return the current buffer capacity
     */
    @IntRange(from = 0)
    public int capacity() {
        return mBuffer.length;
    }

    /**
     * Returns the number of bytes currently in the buffer.
     *
     * @return the current count of bytes in the buffer
     */
    @IntRange(from = 0)
    public int count() {
        return mCount;
    }

    /**
     * Returns the available space of the buffer.
     *
     * @return the available insertion space in the buffer
     */
    @IntRange(from = 0)
    public int space() {
        return mBuffer.length - mCount;
    }

    /**
     * Resets this buffer, effectively discarding all contents.
     * <p>
     * POSTCONDITION: The buffer will be empty. The buffer's count and index will be reset.
     *
     * @return this instance for chaining
     */
    @NonNull
    public ByteRingBuffer clear() {
        // Stored bytes are not zeroed. Resetting mIndex to 0 makes the next put start at slot 0.
        mCount = 0;
        mIndex = 0;
        return this;
    }

    /**
     * Advances the head of the buffer by the given number of bytes.
     * <p>
     * PRECONDITION:  n >= 0
     * POSTCONDITION: The count must be incremented by n.
     *                The head index, prior to advancing, must be calculated and returned.
     *
     * @param n is the number of bytes to advance the head of the buffer by
     * @return calculated head index, prior to advancing the head
     */
    @IntRange(from = 0)
    private int advanceHead(@IntRange(from = 0) final int n) {
        // mIndex is below the capacity and mCount is at most the capacity, so the sum is below
        // twice the capacity and one subtraction wraps it.
        int index = mIndex + mCount;
        if (index >= mBuffer.length) {
            index -= mBuffer.length;
        }

        // Only the count moves, because the head is always derived from mIndex + mCount.
        mCount += n;
        // This check runs only when assertions are enabled.
        assert (mCount >= 0 && mCount <= mBuffer.length);

        return index;
    }

    /**
     * Advances the tail of the buffer by the given number of bytes.
     * <p>
     * PRECONDITION:  n >= 0
     * POSTCONDITION: The count must be decremented by n and the tail index must be advanced by n.
     *                The tail index must be returned, prior to advancing the index.
     *
     * @param n is the number of bytes to advance the tail of the buffer by
     * @return calculated tail index, prior to advancing the tail index
     */
    @IntRange(from = 0)
    private int advanceTail(@IntRange(from = 0) final int n) {
        int index = mIndex;

        // n <= mCount <= capacity, so one subtraction keeps mIndex in range.
        mIndex += n;
        if (mIndex >= mBuffer.length) {
            mIndex -= mBuffer.length;
        }

        mCount -= n;
        assert (mCount >= 0 && mCount <= mBuffer.length);

        return index;
    }
}
