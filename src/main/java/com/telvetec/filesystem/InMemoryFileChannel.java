/*
 * Serves a byte array through the FileChannel API with one cursor. Relative reads copy from the
 * cursor and advance it, position moves the cursor, and size is the array length. Writes,
 * positional reads, mapping, locking and transfers all throw UnsupportedOperationException.
 */
package com.telvetec.filesystem;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A read-only FileChannel over the bytes of a VFS file. read, position, size and close work; every
 * other operation throws. Public, because rewritten Jython code tests for it.
 */
public class InMemoryFileChannel extends FileChannel {

    private final byte[] data;
    /**
     * The read cursor. It may be set past the end, and reads there return -1.
     */
    private long position;

    InMemoryFileChannel(byte[] data) {
        this.data = data;
    }

    @Override
    public int read(ByteBuffer dst) {
        if (position >= data.length) {
            return -1;
        }
        // The cursor is below data.length here, so both int casts keep the value. Example: with 10
        // bytes, cursor 8 and 5 free bytes in dst, n is 2. The cursor moves to 10, and the next
        // read returns -1.
        int n = (int) Math.min(dst.remaining(), data.length - position);
        dst.put(data, (int) position, n);
        position += n;
        return n;
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) {
        long total = 0;
        for (int i = offset; i < offset + length; i++) {
            int n = read(dsts[i]);
            if (n < 0) {
                // When the data ends after some bytes were read, the count so far is returned; -1
                // comes back only if nothing was read. Later buffers are not tried.
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }

    @Override
    public long position() {
        return position;
    }

    @Override
    public FileChannel position(long newPosition) {
        position = newPosition;
        // Moving the cursor beyond size makes the following reads return -1.
        return this;
    }

    @Override
    public long size() {
        return data.length;
    }

    @Override
    protected void implCloseChannel() {
        // Nothing is held open.
    }

    /**
     * Every refused operation is built here, so all of them throw with the same message.
     */
    private static UnsupportedOperationException readOnly() {
        return new UnsupportedOperationException("read-only in-memory channel");
    }

    @Override
    public int write(ByteBuffer src) {
        throw readOnly();
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) {
        throw readOnly();
    }

    @Override
    public FileChannel truncate(long size) {
        throw readOnly();
    }

    @Override
    public void force(boolean metaData) {
        throw readOnly();
    }

    @Override
    public long transferTo(long position, long count, WritableByteChannel target) {
        throw readOnly();
    }

    @Override
    public long transferFrom(ReadableByteChannel src, long position, long count) {
        throw readOnly();
    }

    @Override
    public int read(ByteBuffer dst, long position) {
        throw readOnly();
    }

    @Override
    public int write(ByteBuffer src, long position) {
        throw readOnly();
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size) {
        throw readOnly();
    }

    @Override
    public FileLock lock(long position, long size, boolean shared) {
        throw readOnly();
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared) {
        throw readOnly();
    }
}
