/*
 * Encodes and decodes a binary delta that rebuilds target content from base content. A delta is a
 * series of instructions: a COPY holds a length and an offset into the base, and an INSERT holds a
 * length followed by that many literal bytes. computeDelta has a DeltaTable emit instructions
 * through addInsertInstruction and addCopyInstruction into a temporary caching stream, while
 * length keeps count of the encoded size. apply decodes a whole delta into an output stream in one
 * pass, and getUncompressedStream returns a stream that decodes lazily as it is read.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedOutputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for creating and applying an xdelta.
 */
public class ContentStorageDelta {

    static final String END_OF_FILE_MSG = Messages.getServerString("ContentStorageDelta.endOfFile"); //$NON-NLS-1$
    static final String IS_CLOSED_MSG = Messages.getServerString("ContentStorageDelta.closed"); //$NON-NLS-1$

    /**
     * Size of the temporary cache buffer, of the wrappers put around slow streams, and of the
     * chunk buffer that apply copies through.
     */
    public static final int BUFFER_SIZE = 8192;
    
    /**
     * Instruction types, kept in the high bit of an instruction's first byte: set for COPY, clear
     * for INSERT.
     */
    public static final boolean INSERT = false;
    public static final boolean COPY = true;
    
    /**
     * Receives every encoded instruction; dispose sets it to null.
     */
    private TemporaryCachingOutputStream out;
    /**
     * Running count of encoded bytes written to out, headers and literal bytes included.
     */
    private long length;
    
    private ContentStorageDelta(TemporaryCachingOutputStream out) {
        this.out = out;
    }
    
    public static ContentStorageDelta computeDelta(RandomAccessContentSource base, RandomAccessContentSource target,
            File tmpDir) throws IOException {
        DeltaTable table = new DeltaTable();
        ContentStorageDelta delta = new ContentStorageDelta(new TemporaryCachingOutputStream(BUFFER_SIZE, tmpDir));
        table.computeXDelta(delta, base, target);
        // Closed once the table has written every instruction, before the delta is handed back for
        // reading through getDeltaInputStream.
        delta.out.close();
        return delta;
    }
    
    /**
     * Get an InputStream which will uncompress delta compressed content.
     * 
     * @param base the base content
     * @param deltaStream the compressed content stream
     * @return an InputStream which will uncompress delta compressed content.
     */
    public static InputStream getUncompressedStream(RandomAccessContentSource base, InputStream deltaStream) {
        // The returned stream owns deltaStream: closing it closes the delta stream too.
        return new DeltaUncompressedInputStream(base, deltaStream);
    }
    
    public static void apply(RandomAccessContentSource base, InputStream deltaStream, OutputStream out)
            throws IOException {
        // Wrap the streams in case they need an efficient read method.
        if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream)
            && !(deltaStream instanceof UnsynchronizedBufferedInputStream)
            && !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream)) {
            // The decoding loop reads single bytes, so any other stream gets a buffer; the three
            // listed types are used as they are.
            deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
        }
        UnsynchronizedBufferedOutputStream bout = null;
        if (!(out instanceof UnsynchronizedByteArrayOutputStream) && !(out instanceof UnsynchronizedBufferedOutputStream)
            && !(out instanceof TemporaryCachingOutputStream)) {
            // bout is set only when this method adds the wrapper, so only that wrapper is flushed
            // at the end; a caller's own buffered stream is left for the caller to flush.
            out = bout = new UnsynchronizedBufferedOutputStream(out, BUFFER_SIZE);
        }
        byte[] buf = new byte[BUFFER_SIZE];
        for (;;) {
            int read = deltaStream.read();
            // Reaching the end of the delta between instructions is the normal end of the content.
            if (read == -1) {
                if (bout != null) {
                    bout.flushToStream();
                }
                return;
            }
            // Example: first byte 0xE4 then 0x01 decodes as a COPY (0x80 set) with length 36 + (1
            // << 6) = 100, and the offset follows.
            boolean type = (read & 0x80) != 0;
            long length = readBitPlusLong(read, deltaStream);
            if (type) {
                long offset = readLong(deltaStream);
                // Copies from the base in chunks no larger than buf; a length of 20000 goes out as
                // 8192, 8192 and 3616 bytes.
                while (length != 0) {
                    int toRead = (int) Math.min(buf.length, length);
                    base.offsetCopyBytes(buf, 0, offset, toRead);
                    out.write(buf, 0, toRead);
                    length -= toRead;
                    offset += toRead;
                }
            } else {
                while (length != 0) {
                    int toRead = (int) Math.min(buf.length, length);
                    // A read may return fewer bytes than asked, so length drops by the count
                    // actually read; running out of delta data inside an instruction is an error.
                    read = deltaStream.read(buf, 0, toRead);
                    if (read == -1) {
                        throw new EOFException(END_OF_FILE_MSG);
                    }
                    out.write(buf, 0, read);
                    length -= read;
                }
            }
        }
    }

    /*
     * length format:
     *   first byte: 1 type flag, 1 continuation flag, 6 value
     * 
     * following bytes:
     *   7 value
     *   1 continuation flag
     */
    private int writeBitPlusLong(boolean bit, long l) throws IOException {
        // Returns the number of bytes written so callers can add it to length. Example: COPY with
        // l of 100 writes 0xE4 (36 plus continuation and type bits) then 0x01 and returns 2. A
        // value of 0 still writes one byte.
        int i = 0;
        boolean hasMore;
        do {
            int b;
            if (i == 0) {
                b = (int) (l & 0x3f);
                l = l >>> 6;
                hasMore = l != 0;
                if (hasMore) {
                    b |= 0x40;
                }
                if (bit) {
                    b |= 0x80;
                }
            } else {
                b = (int) (l & 0x7f);
                l = l >>> 7;
                hasMore = l != 0;
                if (hasMore) {
                    b |= 0x80;
                }
            }
            out.write(b);
            ++i;
        } while (hasMore);
        return i;
    }

    /*
     * offset format:
     *   up to eight bytes of 7 value bits plus a continuation flag,
     *   followed if needed by a ninth byte holding the remaining bits
     */
    private int writeLong(long l) throws IOException {
        // Example: 300 is written as 0xAC (44 plus the continuation bit) then 0x02, returning 2.
        // The loop stops at the first byte after which nothing of the value is left, and writes at
        // most nine bytes.
        int i = 0;
        boolean hasMore;
        for (;;) {
            int b;
            if (i == 8) {
                out.write((int) (l & 0x7f));
                ++i;
                break;
            }
            b = (int) (l & 0x7f);
            l = l >>> 7;
            hasMore = l != 0;
            if (hasMore) {
                b |= 0x80;
            }
            out.write(b);
            ++i;
            if (!hasMore) {
                break;
            }
        }
        return i;
    }

    /**
     * Inverse of writeBitPlusLong; the caller has already read firstByte and takes the type flag
     * from it.
     */
    public static long readBitPlusLong(int firstByte, InputStream in)
            throws IOException {
        long result = 0;
        int shift = 0;
        for (;;) {
            // Shifts go 0, 6, 13 and on up to 62, so at most nine bytes follow the first; a
            // continuation flag on the ninth throws instead of shifting past 64 bits.
            if (shift > 62) {
                throw new IllegalStateException();
            }
            if (shift == 0) {
                result = firstByte & 0x3f;
                if ((firstByte & 0x40) != 0) {
                    shift = 6;
                    continue;
                }
            } else {
                int b = in.read();
                if (b == -1) {
                    throw new EOFException();
                }
                result |= ((long) (b & 0x7f)) << shift;
                if ((b & 0x80) != 0) {
                    shift += 7;
                    continue;
                }
            }
            return result;
        }
    }

    /**
     * Inverse of writeLong.
     */
    public static long readLong(InputStream in) throws IOException {
        long result = 0;
        for (int shift = 0;; shift += 7) {
            int b = in.read();
            if (b == -1) {
                throw new EOFException();
            }
            // The ninth byte is taken whole, with no continuation flag, and always ends the value.
            if (shift == 8 * 7) {
                result |= ((long) b) << (8 * 7);
                break;
            }
            result |= ((long) (b & 0x7f)) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return result;
    }
    
    public void addInsertInstruction(RandomAccessContentSource insertDoc, long offset, long length) throws IOException {
        // The copy loop writes a byte before testing its limit, so a zero length would still emit
        // one literal byte after a header announcing none.
        if (length == 0) {
            throw new IllegalArgumentException();
        }
        this.length += writeBitPlusLong(INSERT, length);
        for (long limit = offset + length;;) {
            out.write(insertDoc.getByte(offset));
            ++offset;
            ++this.length;
            if (offset >= limit) {
                break;
            }
        }
    }
    
    public void addInsertInstruction(byte[] source, int offset, int length) throws IOException {
        // As in the other overload, a zero length is refused before anything is written.
        if (length == 0) {
            throw new IllegalArgumentException();
        }
        this.length += writeBitPlusLong(INSERT, length);
        out.write(source, offset, length);
        this.length += length;
    }
    
    /**
     * Length is not checked here; a zero-length COPY makes apply copy nothing and the lazy stream
     * skip the instruction.
     */
    public void addCopyInstruction(long offset, long length) throws IOException {
        this.length += writeBitPlusLong(COPY, length);
        this.length += writeLong(offset);
    }

    public long getLength() {
        return length;
    }

    public InputStream getDeltaInputStream() throws IOException {
        return out.getInputStream();
    }

    /**
     * Releases the temporary storage; the null check turns a second call into a no-op.
     */
    public void dispose() throws IOException {
        if (out != null) {
            out.release();
            out = null;
        }
    }

    /**
     * Decodes lazily: it keeps the current instruction's type, bytes left and base offset, and
     * reads the next instruction header only when the current one is used up.
     */
    private static class DeltaUncompressedInputStream extends InputStream {

        // the original (base version) file content.
        private RandomAccessContentSource base;

        // input stream with the Xdelta compressed data.
        private InputStream deltaStream;

        // type of the current instruction (COPY or INSERT)
        private boolean instruction;

        // bytes left in the current instruction
        private long lengthRemaining;

        // current offset into the base content for a copy instruction.
        private long offset;
        
        public DeltaUncompressedInputStream(RandomAccessContentSource base, InputStream deltaStream) {
            // Wrap the delta stream unless it already reads single bytes efficiently
            if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream)
                && !(deltaStream instanceof UnsynchronizedBufferedInputStream)
                && !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream)) {
                deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
            }
            this.deltaStream = deltaStream;
            this.base = base;
        }

        public int read() throws IOException {
            if (deltaStream ==  null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            int result;
            if (lengthRemaining == 0) {
                if (!readInstruction()) {
                    return -1;
                }
            }
            if (this.instruction == COPY) {
                // Masked to 0..255 so a byte with its high bit set is not returned as a negative
                // value that looks like end of stream.
                result = base.getByte(offset) & 0xff;
                ++offset;
            } else {
                result = deltaStream.read();
                if (result == -1) {
                    throw new EOFException(END_OF_FILE_MSG);
                }
            }
            --lengthRemaining;
            return result;
        }
        
        /**
         * Reads headers until one has a nonzero length, so zero-length instructions are skipped;
         * returns false only when the delta ends right at an instruction boundary.
         */
        private boolean readInstruction() throws IOException {
            for (;;) {
                int read = this.deltaStream.read();
                if (read == -1) {
                    return false;
                }
                this.instruction = (read & 0x80) != 0;
                this.lengthRemaining = readBitPlusLong(read, deltaStream);
                if (this.instruction == COPY) {
                    this.offset = readLong(this.deltaStream);
                }
                if (lengthRemaining != 0) {
                    return true;
                }
            }
        }
        
        // short circuit read to handle large arrays more efficiently.
        public int read(byte[] b, int off, int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            } else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            int result;
            if (lengthRemaining == 0) {
                if (!readInstruction()) {
                    return -1;
                }
            }
            // A single call never crosses an instruction boundary, so it can return fewer than len
            // bytes while more content follows; with 3 bytes left in the instruction and len 10 it
            // returns 3.
            final int toCopy = (int) Math.min(len, lengthRemaining);
            if (instruction == COPY) {
                base.offsetCopyBytes(b, off, offset, toCopy);
                result = toCopy;
                offset += toCopy;
            } else {
                result = deltaStream.read(b, off, toCopy);
                if (result == -1) {
                    throw new EOFException(END_OF_FILE_MSG);
                }
            }
            lengthRemaining -= result;
            return result;
        }
        
        // short circuit skip to handle large skips more efficiently.
        public long skip(long n) throws IOException {
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            if (n <= 0) {
                return 0;
            }
            // Loops across instruction boundaries and stops when n bytes are skipped, when the
            // delta ends, or when the delta stream skips fewer literal bytes than asked, returning
            // the count actually skipped.
            long skipped = 0;
            long toSkip;
            long result;
            do {
                if (lengthRemaining == 0) {
                    if (!readInstruction()) {
                        return skipped;
                    }
                }
                toSkip = Math.min(n, lengthRemaining);
                if (instruction == COPY) {
                    result = toSkip;
                } else {
                    result = deltaStream.skip(toSkip);
                }
                skipped += result;
                n -= result;
                lengthRemaining -= result;
                if (n == 0) {
                    return skipped;
                }
                // Check for EOF on delta data.
            } while (result >= toSkip);
            return skipped;
        }
        
        public int available() throws IOException {
            if (deltaStream == null) {
                throw new IOException(IS_CLOSED_MSG);
            }
            // Reports at most 1, judged only from the delta stream, so callers cannot use it as a
            // byte count.
            return deltaStream.available() > 0 ? 1 : 0;
        }
        
        public void close() throws IOException {
            // Setting deltaStream to null makes later reads, skips and available calls throw with
            // IS_CLOSED_MSG, and a second close does nothing.
            if (deltaStream != null) {
                deltaStream.close();
                deltaStream = null;
            }
        }
    }
}
