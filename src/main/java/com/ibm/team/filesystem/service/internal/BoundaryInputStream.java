/*
 * Splits a multipart byte stream into its preamble, each part's headers and entity, and the
 * epilogue, all through one InputStream. Every read, skip and available call is routed by the
 * current stage. In the preamble and entity stages, bytes are handed out only up to
 * possibleBoundaryPos. The buffer scan moves that mark forward and re-seeds a rolling Adler-32 sum
 * when the buffer is refilled. getNextSectionHeaders consumes the found boundary, parses the
 * header block and re-arms the scan for the next entity, so calls must alternate between it and
 * reading each entity.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.scm.admin.server.HttpUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads a multipart MIME stream part by part.
 * 
 * Call {@link #getNextSectionHeaders()} to advance to the next part and obtain its headers, then read that
 * part's entity until -1 is returned. Once the close delimiter is reached, {@link #getNextSectionHeaders()}
 * returns null and further reads return the epilogue.
 * 
 * Boundaries are located with a rolling Adler-32 checksum over the buffered data.
 */
public class BoundaryInputStream extends InputStream {
    /**
     * Modulus of Adler-32, the largest prime below 65536. Every s1 and s2 value is kept in the
     * range 0 to ADLER_BASE - 1.
     */
    protected static final int ADLER_BASE = 65521;
    protected static final int PREAMBLE_STAGE = 0; // Skipping the preamble; the first boundary may lack the leading CR LF
    protected static final int BOUNDARY_FOUND_STAGE = 1; // A boundary was just consumed; reads report end of stream
                                                      // until the next headers are read
    protected static final int ENTITY_STAGE = 2; // Reading the entity of a part up to the next boundary
    protected static final int EPILOGUE_IN_BUFFER_STAGE = 3; // Close delimiter found; the rest of the buffer holds epilogue data.
                                                         // When it is consumed, goes to the EPILOGUE_STAGE.
    protected static final int EPILOGUE_STAGE = 4; // Close delimiter found and buffer consumed; all read methods
                                                    // read from the stream directly.
    protected static final int BUF_SIZE = 32*1024;
    /**
     * Caps the summed length of a part's header lines; readLine also checks a single line against
     * it at each buffer refill.
     */
    protected static final int MAX_HEADER_SIZE = 32*1024;
    
    /**
     * Source stream. Bytes are pulled from it into buffer until the close delimiter is consumed,
     * then read from it directly in EPILOGUE_STAGE.
     */
    protected final InputStream in;
    /**
     * Holds CR, LF, '-', '-' and then the boundary characters, so a part's entity never includes
     * the CR LF that ends it.
     */
    protected final byte[] boundary;
    protected final byte[] buffer;
    protected int bufLen; // Number of valid bytes in buffer
    protected int cursor; // Next byte of buffer to hand out
    /**
     * Invariant outside the epilogue: cursor <= possibleBoundaryPos <= bufLen. The bytes from
     * possibleBoundaryPos to bufLen are either a whole boundary or a prefix of one.
     */
    protected int possibleBoundaryPos; // Earliest position in buffer where a boundary may start; bytes before it are data
    protected final int[] checksum; // Adler-32 checksum of each prefix of the boundary being searched for.
        // checksum[n] covers the first n + 1 bytes.
    protected int stage;
    
    /**
     * Only the low 8 bits of each boundary char are kept, so the boundary is matched as single
     * bytes.
     */
    public BoundaryInputStream(String boundary, InputStream in) {
        this.in = in;
        char[] chars = boundary.toCharArray();
        int max = chars.length;
        this.boundary = new byte[max + 4];
        for (int i = 0; i < max; i++)
            this.boundary[i+4] = (byte) chars[i];
        this.boundary[0] = '\r';
        this.boundary[1] = '\n';
        this.boundary[2] = this.boundary[3] = '-';
        this.buffer = new byte[BUF_SIZE];
        // Each checksum is packed as (s1 << 16) + s2. The scan sums buffer bytes into the same
        // form, so a window is compared with one int.
        this.checksum = new int[max + 4];
        int s1 = 1;
        int s2 = 0;
        // Starts at index 2, so the first prefix table skips the leading CR LF for the preamble
        // search. For "--", s1 goes 46 then 91 and s2 goes 46 then 137, giving checksum[1] = (91
        // << 16) + 137.
        for (int i = 2; i < this.boundary.length; i++) {
            s1 += this.boundary[i] & 0xFF;
            s1 %= ADLER_BASE;
            s2 += s1;
            s2 %= ADLER_BASE;
            this.checksum[i-2] = (s1 << 16) + s2;
        }
        this.stage = PREAMBLE_STAGE;
    }
    
    /**
     * Header names are stored lowercased with Locale.ENGLISH, so lookups ignore case.
     * getHeaderNames keeps the spelling of each name's first occurrence.
     */
    public static class MimeHeaders {
        protected final Set<String> headerNames = new HashSet<String>();
        protected final Set<String> unmodifiable = Collections.unmodifiableSet(headerNames);
        protected final Map<String, List<String>> headers = new HashMap<String, List<String>>();
        /**
         * Repeated headers with the same name, in any case, append to one list in arrival order.
         */
        protected void addHeader(String name, String value) {
            String caseH = name.toLowerCase(Locale.ENGLISH);
            List<String> values = headers.get(caseH);
            if (values == null) {
                headerNames.add(name);
                values = new ArrayList<String>();
                headers.put(caseH, values);
            }
            values.add(value);
        }
        
        /**
         * Returns a read-only view backed by the live name set, not a snapshot.
         */
        public Set<String> getHeaderNames() {
            return unmodifiable;
        }
        
        /**
         * A found name returns the stored list itself. A missing name returns an immutable empty
         * list.
         */
        public List<String> getHeaders(String name) {
            List<String> result = headers.get(name.toLowerCase(Locale.ENGLISH));
            if (result == null)
                return Collections.emptyList();
            return result;
        }
    }

    /**
     * Skips whatever is left of the current entity or preamble, then consumes the boundary line.
     * It returns null after the close delimiter, and an empty MimeHeaders when the header block is
     * just a blank line. Calling it again after null throws IllegalStateException.
     */
    public MimeHeaders getNextSectionHeaders() throws IOException {
        if (stage == EPILOGUE_STAGE || stage == EPILOGUE_IN_BUFFER_STAGE)
            throw new IllegalStateException();
        
        while (stage != BOUNDARY_FOUND_STAGE) {
            // Will find a boundary at one point or another
            skipBytesUpToBoundary(Long.MAX_VALUE);
        }
        
        // The bytes after the boundary are either CR LF or the "--" of the close delimiter
        boolean isEndDelimiter = checkCloseDelimiterAndAdvanceToCRLF();
        // The stage picks where later reads come from: buffered bytes left after the close
        // delimiter line, or the stream directly when none are buffered.
        if (isEndDelimiter) {
            stage = cursor == bufLen?EPILOGUE_STAGE:EPILOGUE_IN_BUFFER_STAGE;
            return null;
        }
        
        // lastLine holds the header being built, since a following line that starts with a space
        // or tab continues it. Each header is stored only once the next non-continuation line is
        // seen.
        String lastLine = readLine();
        MimeHeaders headers = new MimeHeaders();
        if (HttpUtil.isAllWhiteSpace(lastLine)) {
            switchFromHeadersToEntity();
            return headers; // Entity has no headers
        }
        int totalLen = lastLine.length();
        while (true) {
            // The limit is checked before each further line is read, so the final line can push
            // the total past MAX_HEADER_SIZE without an exception.
            if (totalLen > MAX_HEADER_SIZE)
                throw new IOException("Headers too long");
            String line = readLine();
            totalLen += line.length();
            boolean endOfHeaders = HttpUtil.isAllWhiteSpace(line);
            if (!endOfHeaders) {
                char ch = line.charAt(0);
                if (ch == ' ' || ch == '\t') {
                    lastLine += line;
                    continue;
                }
            }
            // Splits at the first colon only, so "a: b:c" gives name "a" and a value that keeps
            // "b:c".
            int idx = lastLine.indexOf(':');
            if (idx == -1)
                throw new IOException("Header line missing colon");
            String name = HttpUtil.removeWhiteSpace(lastLine.substring(0, idx));
            String value = HttpUtil.removeWhiteSpace(lastLine.substring(idx + 1));
            headers.addHeader(name, value);
            // The blank line ends the block only after the last pending header is stored. The
            // cursor now sits just past the blank line's CR LF, where the entity starts.
            if (endOfHeaders) {
                switchFromHeadersToEntity();
                return headers;
            }
            lastLine = line;
        }
    }
    
    /**
     * Action taken on the transition from reading headers to reading entities.
     * Requires a previous call to either checkBoundaryFound or recomputeChecksumForPreambleSwitch.
     */
    protected void switchFromHeadersToEntity() {
        // The empty window starts at the entity's first byte. Seeding with s1 = 1 and s2 = 0 lets
        // lookForBoundaryInBuffer scan the rest of the current buffer right away.
        possibleBoundaryPos = cursor;
        stage = ENTITY_STAGE;
        lookForBoundaryInBuffer(1, 0, cursor); // Set possibleBoundaryPos asap
    }

    /**
     * Returns the bytes up to the next CR LF, excluding it, each byte widened to a char as in
     * Latin-1. The end of the stream inside a line throws EOFException.
     */
    protected String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean lastCr = false;
        int size = 0;
        while (true) {
            // Buffer exhausted: its contents are already in sb, so the whole buffer is overwritten
            // from offset 0.
            if (cursor == bufLen) {
                if (size > MAX_HEADER_SIZE)
                    throw new IOException("Header line too long");
                int read = in.read(buffer, 0, BUF_SIZE);
                if (read == -1)
                    throw new EOFException("Eof in headers");
                bufLen = read;
                cursor = 0;
            }
            while (cursor < bufLen) {
                char c = (char) (buffer[cursor] & 0xFF);
                cursor++;
                if (lastCr) {
                    if (c == '\n')
                        return sb.toString();
                    sb.append('\r');
                    size++;
                }
                if (c == '\r') {
                    lastCr = true;
                } else {
                    sb.append(c);
                    size++;
                }
            }
        }
    }
    
    /**
     * Returns true when the two bytes right after a boundary are "--", the close delimiter. It
     * then discards everything up to and including the next CR LF, for both delimiter kinds.
     * Reaching the end of the stream first throws EOFException.
     */
    protected boolean checkCloseDelimiterAndAdvanceToCRLF() throws IOException {
        // Make sure we have at least the first 2 bytes of the boundary close tag
        if (cursor + 2 > bufLen) {
            // Moves the unread tail to the front so at least two bytes can be made contiguous for
            // the "--" test.
            if (cursor != 0) {
                System.arraycopy(buffer, cursor, buffer, 0, bufLen - cursor);
                bufLen -= cursor;
                cursor = 0;
            }
            while (bufLen < 2) {
                int read = in.read(buffer, bufLen, BUF_SIZE - bufLen);
                if (read == -1) {
                    throw new EOFException("Missing close boundary tag");
                }
                bufLen += read;
            }
        }
        boolean result = buffer[cursor] == '-' && buffer[cursor + 1] == '-';
        boolean lastCr = false;
        while (true) {
            if (cursor >= bufLen) {
                int read = in.read(buffer, 0, BUF_SIZE);
                if (read == -1) {
                    throw new EOFException("Eof in headers");
                }
                bufLen = read;
                cursor = 0;
            }
            while (cursor < bufLen) {
                char c = (char) (buffer[cursor] & 0xFF);
                cursor++;
                if (lastCr) {
                    if (c == '\n')
                        return result;
                }
                if (c == '\r') {
                    lastCr = true;
                }
            }
        }
    }

    /**
     * A part's end is reported as -1 until getNextSectionHeaders moves past the boundary.
     */
    public int read() throws IOException {
        switch (stage) {
        case EPILOGUE_STAGE:
            return in.read();
        case EPILOGUE_IN_BUFFER_STAGE:
            return readByteFromEpilogueInBuffer();
        case BOUNDARY_FOUND_STAGE:
            return -1;
        case PREAMBLE_STAGE:
        case ENTITY_STAGE:
            return readByteUpToBoundary();
        }
        throw new IllegalStateException();
    }
    
    /**
     * Needs cursor < bufLen. That holds in EPILOGUE_IN_BUFFER_STAGE, because the stage changes as
     * soon as the buffer is drained.
     */
    protected int readByteFromEpilogueInBuffer() {
        int result = buffer[cursor] & 0xFF;
            cursor++;
            if (cursor == bufLen) {
                stage = EPILOGUE_STAGE;
            }
            return result;
    }
    
    /**
     * May return fewer than len bytes: it never reads past the buffered epilogue into the stream
     * in the same call.
     */
    protected int readBytesFromEpilogueInBuffer(byte[] b, int off, int len) {
        if (len == 0)
            return 0;
        int toRead = Math.min(len, bufLen - cursor);
        System.arraycopy(buffer, cursor, b, off, toRead);
        cursor += toRead;
        if (cursor == bufLen) {
            stage = EPILOGUE_STAGE;
        }
        return toRead;
    }
    
    /**
     * Bytes before possibleBoundaryPos are certain data. At the mark, either a whole boundary is
     * buffered and -1 ends the part, or more input is read and the scan resumes.
     */
    protected int readByteUpToBoundary() throws IOException {
        for (;;) {
            if (cursor != possibleBoundaryPos) {
                int result = buffer[cursor] & 0xFF;
                cursor++;
                return result;
            }
            if (checkBoundaryFound())
                return -1;
            fillBufferLookingForBoundary();
        }
    }
    
    /**
     * Returns a short count when the data stops at possibleBoundaryPos, even if the boundary is
     * not yet confirmed.
     */
    protected int readBytesUpToBoundary(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        for (;;) {
            if (cursor != possibleBoundaryPos) {
                len = Math.min(possibleBoundaryPos - cursor, len);
                System.arraycopy(buffer, cursor, b, off, len);
                cursor += len;
                return len;
            }
            if (checkBoundaryFound())
                return -1;
            fillBufferLookingForBoundary();
        }
    }
    
    /**
     * Called only when cursor equals possibleBoundaryPos. Compaction keeps just the held-back
     * partial boundary, then appends new input after it.
     */
    protected void fillBufferLookingForBoundary() throws IOException {
        
        if (cursor != 0) {
            System.arraycopy(buffer, cursor, buffer, 0, bufLen - cursor);
            bufLen -= cursor;
            possibleBoundaryPos -= cursor;
            cursor = 0;
        }
        int read = in.read(buffer, bufLen, BUF_SIZE - bufLen);
        if (read == -1) {
            throw new EOFException("Missing close boundary tag");
        }
        // The held-back bytes equal a boundary prefix of length bufLen - possibleBoundaryPos, so
        // their sum is the stored prefix checksum. The scan resumes at the old bufLen without
        // re-reading them. For example, a buffer ending "\r\n-" seeds from checksum[2].
        int s1 = 1;
        int s2 = 0;
        if (bufLen - possibleBoundaryPos != 0) {
            int oldCkSum = checksum[bufLen - possibleBoundaryPos - 1];
            s1 = oldCkSum >>> 16;
            s2 = oldCkSum & 0xFFFF;
        }
        bufLen += read;
        
        lookForBoundaryInBuffer(s1, s2, bufLen - read);
    }

    /**
     * s1 and s2 must be the checksum of buffer[possibleBoundaryPos .. searchStart). On return,
     * possibleBoundaryPos marks either a full match or the start of the longest buffer suffix that
     * is a boundary prefix. If there is neither, it is set to bufLen.
     */
    protected void lookForBoundaryInBuffer(int s1, int s2, int searchStart) {
        // In the preamble the window is matched against "--boundary" without CR LF, so a boundary
        // at the very start of the stream is recognised.
        int boundaryStart = stage == PREAMBLE_STAGE?2:0;
        int boundaryLen = boundary.length - boundaryStart;
        // Extends the window to at most one full boundary length, stopping early at the end of the
        // buffered data.
        for (int i = searchStart; i < bufLen && i < possibleBoundaryPos + boundaryLen; i++) {
            s1 += buffer[i] & 0xFF;
            s1 %= ADLER_BASE;
            s2 += s1;
            s2 %= ADLER_BASE;
        }
        
        boolean found = false;
        if (possibleBoundaryPos + boundaryLen <= bufLen) {
            for (;;) { // In each loop, s1, s2, possibleBoundaryPos are fixed and correct
                int cksum = (s1 << 16) + s2;
                // Equal checksums can come from different bytes, so a match is confirmed byte by
                // byte.
                if (checksum[boundaryLen - 1] == cksum) {
                    boolean eq = true;
                    for (int i = 0; i < boundaryLen; i++) {
                    	if (boundary[boundaryStart + i] != buffer[possibleBoundaryPos + i]) {
                            eq = false;
                            break;
                        }
                    }
                    if (eq) {
                        found = true;
                        break;
                    }
                }
                // In the preamble the CR-LF-less form is tried only at offset 0. After that the
                // window moves one byte and becomes the full "\r\n--boundary".
                if (stage == PREAMBLE_STAGE) {
                    cksum = advanceAndSwitchFromPreambleToEntity(s1, s2);
                    s1 = cksum >>> 16;
                    s2 = cksum & 0xFFFF;
                    boundaryStart = 0;
                    boundaryLen = boundary.length;
                    if (possibleBoundaryPos + boundaryLen <= bufLen)
                        continue;
                } else {
                    possibleBoundaryPos++;
                    int removedByte = buffer[possibleBoundaryPos - 1] & 0xFF;
                    // Rolling removal for a window of n bytes: s1 loses the byte b, and s2 loses n
                    // * b + 1. Adding ADLER_BASE and reducing again keeps both values non-negative
                    // despite Java's signed %.
                    s1 -= removedByte;
                    s2 -= boundaryLen * removedByte + 1;
                    s1 += ADLER_BASE;
                    
                    if (possibleBoundaryPos + boundaryLen <= bufLen) {
                        s1 += buffer[possibleBoundaryPos + boundaryLen - 1] & 0xFF;
                        s1 %= ADLER_BASE;
                        s2 += s1;
                        s2 %= ADLER_BASE;
                        s2 += ADLER_BASE;
                        s2 %= ADLER_BASE;
                        continue;
                    }
                    s1 %= ADLER_BASE;
                    s2 %= ADLER_BASE;
                    s2 += ADLER_BASE;
                    s2 %= ADLER_BASE;
                }
                break;
            }
        }
        // No full boundary fits, so the tail is kept back as a possible boundary start. For
        // boundary "ab", a buffer ending "x\r\n-" holds back "\r\n-" and hands out "x".
        if (!found) {
            // Look for a partial boundary at the end of the buffer
            int size = bufLen - possibleBoundaryPos;
            if (size == 0)
                return;
            for (;;) {
                int cksum = (s1 << 16) + s2;
                if (checksum[size - 1] == cksum) {
                    boolean eq = true;
                    for (int i = 0; i < size; i++) {
                        if (boundary[boundaryStart + i] != buffer[possibleBoundaryPos + i]) {
                            eq = false;
                            break;
                        }
                    }
                    if (eq) {
                        break;
                    }
                }
                if (stage == PREAMBLE_STAGE) {
                    cksum = advanceAndSwitchFromPreambleToEntity(s1, s2);
                    s1 = cksum >>> 16;
                    s2 = cksum & 0xFFFF;
                    boundaryStart = 0;
                    boundaryLen = boundary.length;
                    size = bufLen - possibleBoundaryPos;
                    if (size == 0)
                        return;
                } else {
                    possibleBoundaryPos++;
                    size--;
                    if (size == 0)
                        return;
                    int removedByte = buffer[possibleBoundaryPos - 1] & 0xFF;
                    s1 -= removedByte;
                    s1 += ADLER_BASE;
                    // The window had size + 1 bytes before the removal, so the removed byte is
                    // weighted by size + 1.
                    s2 -= (size + 1) * removedByte + 1;
                    s1 %= ADLER_BASE;
                    s2 %= ADLER_BASE;
                    s2 += ADLER_BASE;
                    s2 %= ADLER_BASE;
                }
            }
        }
    }
    
    /**
     * Moves the window one byte past the start of the stream and extends it to the full boundary
     * with CR LF. It also rebuilds the prefix table and leaves the preamble stage. For boundary
     * "ab", window bytes 0..3 become bytes 1..6.
     */
    protected int advanceAndSwitchFromPreambleToEntity(int s1, int s2) {
        int removedByte = buffer[possibleBoundaryPos] & 0xFF;
        // Both ends are capped at bufLen, so the window may be partial. oldEnd -
        // possibleBoundaryPos is the old window length used to weight the removed byte.
        int oldEnd = Math.min(bufLen, possibleBoundaryPos + boundary.length - 2);
        int newEnd = Math.min(bufLen, possibleBoundaryPos + boundary.length + 1);
        possibleBoundaryPos++;
        s1 -= removedByte;
        s1 += ADLER_BASE;
        s2 -= (oldEnd - possibleBoundaryPos + 1) * removedByte + 1;
        s1 %= ADLER_BASE;
        s2 %= ADLER_BASE;
        s2 += ADLER_BASE;
        s2 %= ADLER_BASE;
        for (int i = oldEnd; i < newEnd; i++) {
            s1 += buffer[i] & 0xFF;
            s1 %= ADLER_BASE;
            s2 += s1;
            s2 %= ADLER_BASE;
        }
        // Later scans use the full boundary, so every prefix sum must include the leading CR LF.
        recomputeChecksumForPreambleSwitch();
        stage = ENTITY_STAGE;
        return (s1 << 16) + s2;
    }
    
    /**
     * Recomputes the prefix checksums for the full boundary, including the leading CR LF.
     * It must be called whenever the stage switches from PREAMBLE_STAGE to a later one.
     */
    protected void recomputeChecksumForPreambleSwitch() {
        int s1 = 1;
        int s2 = 0;
        for (int i = 0; i < boundary.length; i++) {
            s1 += boundary[i] & 0xFF;
            s1 %= ADLER_BASE;
            s2 += s1;
            s2 %= ADLER_BASE;
            checksum[i] = (s1 << 16) + s2;
        }
    }

    /**
     * The stage dispatch mirrors read(): the source depends on the stage, and -1 comes back
     * between a part's end and the next getNextSectionHeaders call.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        switch (stage) {
        case EPILOGUE_STAGE:
            return in.read(b, off, len);
        case EPILOGUE_IN_BUFFER_STAGE:
            return readBytesFromEpilogueInBuffer(b, off, len);
        case BOUNDARY_FOUND_STAGE:
            return -1;
        case PREAMBLE_STAGE:
        case ENTITY_STAGE:
            return readBytesUpToBoundary(b, off, len);
        }
        throw new IllegalStateException();
    }
    
    /**
     * Skips only within the current segment. Zero is returned both for n <= 0 and once a part has
     * ended.
     */
    public long skip(long n) throws IOException {
        if (n <= 0)
            return 0;
        switch (stage) {
        case EPILOGUE_STAGE:
            return in.skip(n);
        case EPILOGUE_IN_BUFFER_STAGE:
            return skipBytesFromEpilogueInBuffer(n);
        case BOUNDARY_FOUND_STAGE:
            return 0;
        case PREAMBLE_STAGE:
        case ENTITY_STAGE:
            return skipBytesUpToBoundary(n);
        }
        throw new IllegalStateException();
    }
    
    protected long skipBytesFromEpilogueInBuffer(long toSkip) {
        toSkip = Math.min(toSkip, bufLen - cursor);
        cursor += toSkip;
        if (cursor == bufLen)
            stage = EPILOGUE_STAGE;
        return toSkip;
    }
    
    /**
     * Skips at most to possibleBoundaryPos. It returns 0 when a boundary is confirmed, which is
     * how getNextSectionHeaders knows to stop looping.
     */
    protected long skipBytesUpToBoundary(long toSkip) throws IOException {
        for (;;) {
            if (cursor != possibleBoundaryPos) {
                long len = Math.min(possibleBoundaryPos - cursor, toSkip);
                cursor += len;
                return len;
            }
            if (checkBoundaryFound())
                return 0;
            fillBufferLookingForBoundary();
        }
    }

    /**
     * On success, the cursor is placed right after the boundary, at the "--" or line ending that
     * checkCloseDelimiterAndAdvanceToCRLF inspects next.
     */
    protected boolean checkBoundaryFound() {
        // The boundary is considered found once the whole boundary is in the buffer
        //    after possibleBoundaryPos.
        boolean isPreamble = stage == PREAMBLE_STAGE;
        int boundaryLen = isPreamble?(boundary.length - 2):(boundary.length);
        if (bufLen - possibleBoundaryPos >= boundaryLen) {
            // A boundary found in the preamble skips advanceAndSwitchFromPreambleToEntity, so the
            // full-boundary prefix table is rebuilt here.
            if (isPreamble)
                recomputeChecksumForPreambleSwitch();
            stage = BOUNDARY_FOUND_STAGE;
            cursor = possibleBoundaryPos + boundaryLen;
            return true;
        }
        return false;
    }
    
    /**
     * In the entity and preamble stages, only bytes already proven to be data are counted.
     */
    public int available() throws IOException {
        switch (stage) {
        case EPILOGUE_STAGE:
            return in.available();
        case EPILOGUE_IN_BUFFER_STAGE:
            return bufLen - cursor;
        case BOUNDARY_FOUND_STAGE:
            return 0;
        case PREAMBLE_STAGE:
        case ENTITY_STAGE:
            return possibleBoundaryPos - cursor;
        }
        throw new IllegalStateException();

    }

    /**
     * Closing also closes the wrapped stream. Buffered bytes are not drained.
     */
    public void close() throws IOException {
        in.close();
    }
}
