package com.ibm.team.scm.admin.server;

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
 * An input stream that parses a multi-part MIME response, returning one section
 * at a time.
 * 
 */
public class BoundaryInputStream extends InputStream {

	protected static final int ADLER_BASE = 65521;

	protected static final int PREAMBLE_STAGE = 0, BOUNDARY_FOUND_STAGE = 1,
			ENTITY_STAGE = 2, EPILOGUE_IN_BUFFER_STAGE = 3, EPILOGUE_STAGE = 4;

	protected static final int BUF_SIZE = 32 * 1024, MAX_HEADER_SIZE = 32 * 1024;

	/**
	 * The stream being parsed.
	 */
	protected final InputStream in;

	/**
	 * Boundary body, including leading -- and CR LF, mapped to char values
	 */
	protected final byte[] boundary;
	
	/**
	 * The buffer we read into.
	 */
	protected final byte[] buffer;

	/**
	 * The number of bytes in the buffer that are defined.
	 */
	protected int bufLen;

	/**
	 * The position where we are reading from.
	 */
	protected int cursor;

	/**
	 * The position in the buffer of the first byte of a potential boundary
	 */
	protected int possibleBoundaryPos;

	/**
	 * Rolling checksum
	 */
	protected final int[] checksum;

	/**
	 * Where we are.
	 */
	protected int stage;

	public BoundaryInputStream(String boundary, InputStream in) {
		this.in = in;
		char[] chars = boundary.toCharArray();
		int max = chars.length;
		// The layout is CR LF "-" "-" then the boundary. Each char keeps only its low 8 bits,
		// matching readLine's one char per byte.
		this.boundary = new byte[max + 4];
		for (int i = 0; i < max; i++)
			this.boundary[i + 4] = (byte) chars[i];
		this.boundary[0] = '\r';
		this.boundary[1] = '\n';
		this.boundary[3] = this.boundary[2] = '-';
		buffer = new byte[BUF_SIZE];
		// Sized for the full form, but here only the first max + 2 entries are filled, with prefix
		// checksums of "--" plus the boundary. recomputeChecksumForPreambleSwitch fills all
		// entries once the full form is in use.
		checksum = new int[max + 4];

		/*
		 * Create the chechsum values. Always use as much boundary as we can, so
		 * we don't have to compute the right legnth all the time.
		 */
		int a = 1, b = 0;
		for (int i = 2; i < this.boundary.length; i++) {
			a += (this.boundary[i] & 0xff);
			a %= ADLER_BASE;
			b += a;
			b %= ADLER_BASE;
			// Stored as (a << 16) + b. Both values are below 65536, so >>> 16 and & 0xffff split
			// them again.
			checksum[i - 2] = (a << 16) + b;
		}

		stage = PREAMBLE_STAGE;
	}

	/**
	 * A list of headers.
	 */
	public static class MimeHeaders {
		protected final Set<String> headerNames = new HashSet<String>();
		protected final Set<String> unmodifiable = Collections.unmodifiableSet(headerNames);
		protected final Map<String, List<String>> headers = new HashMap<String, List<String>>();

		/**
		 * Add a header.
		 * 
		 * @param name mixed case name
		 * @param value 
		 */
		protected void addHeader(String name, String value) {
			// Lookup ignores case, and Locale.ENGLISH keeps the lowercasing independent of the
			// default locale. headerNames keeps the first spelling seen, and later spellings share
			// its list.
			String caseH = name.toLowerCase(Locale.ENGLISH);
			List<String> h = headers.get(caseH);
			if (h == null) {
				headerNames.add(name);
				h = new ArrayList<String>();
				headers.put(caseH, h);
			}
			h.add(value);
		}
		
		/**
		 * @return the names of the headers in an unmodifiable Set.
		 */
		public Set<String> getHeaderNames() {
			return unmodifiable;
		}

		/**
		 * 
		 * @param name in any case.
		 * @return the list of the values of the named header, or
		 *         empty list if not defined.
		 */
		public List<String> getHeaders(String name) {
			List<String> result = headers.get(name.toLowerCase(Locale.ENGLISH));
			if (result == null)
				return Collections.emptyList();
			return result;
		}
	}

	/**
	 * @return the MimeHeaders of the next section, or null if this is the
	 *         epilogue.
	 */
	public MimeHeaders getNextSectionHeaders() throws IOException {

		// caller needs to finish last section first
		if (stage == EPILOGUE_STAGE || stage == EPILOGUE_IN_BUFFER_STAGE)
			throw new IllegalStateException();

		// Skips whatever is left of the current section or the preamble, so callers need not read
		// an entity to its end.
		while (stage != BOUNDARY_FOUND_STAGE)
			skipBytesUpToBoundary(Long.MAX_VALUE);
			
		// at the boundary
		if (checkCloseDelimiterAndAdvanceToCRLF()) {
			// at close delimiter
			// read epilogue
			stage = (cursor == bufLen) ? EPILOGUE_STAGE : EPILOGUE_IN_BUFFER_STAGE;
			// Bytes left in the buffer start the epilogue. read() serves them before reading from
			// in.
			return null;
		}

		String lastLine = readLine();
		MimeHeaders headers = new MimeHeaders();
		if (HttpUtil.isAllWhiteSpace(lastLine)) { // no headers at all
			switchFromHeadersToEntity();
			return headers;
		} else {
			int totalLen = lastLine.length();
			while (true) {
				if (totalLen > MAX_HEADER_SIZE)
					throw new IOException("Headers too long");
				String line = readLine();
				totalLen += line.length();
				boolean endOfHeaders = HttpUtil.isAllWhiteSpace(line);
				if (!endOfHeaders) {
					char c = line.charAt(0);
					// A line starting with space or tab continues the previous header and is
					// joined to it before the colon split.
					if (c == ' ' || c == '\t') {
						lastLine += line;
						continue;
					}
				}

				// process lastLine, depending on endOfHeaders just added header or not.
				int idx = lastLine.indexOf(':');
				if (idx == -1)
					throw new IOException("Header line missing colon");
				String name = HttpUtil.removeWhiteSpace(lastLine.substring(0, idx));
				String value = HttpUtil.removeWhiteSpace(lastLine.substring(idx + 1));
				headers.addHeader(name, value);
				if (endOfHeaders) {
					switchFromHeadersToEntity();
					return headers;
				} else {
					lastLine = line;
					// and continue
				}
			}
		}
	}
	
	/**
	 * Start reading the entity that follows the headers, searching the
	 * buffered data for the next boundary.
	 */
	protected void switchFromHeadersToEntity() {
		// Reading headers may already have pulled entity bytes into the buffer. The search
		// therefore restarts at cursor with an empty window (a=1, b=0).
		possibleBoundaryPos = cursor;
		stage = ENTITY_STAGE;
		lookForBoundaryInBuffer(1, 0, cursor);
	}

	/**
	 * 
	 * @return the next line, excluding the CR LF. 
	 * @throws IOException
	 */
	protected String readLine() throws IOException {
		StringBuilder b = new StringBuilder();
		boolean lastCr = false;
		int size = 0;
		while (true) {
			if (cursor == bufLen) {
				if (size > MAX_HEADER_SIZE)
					throw new IOException("Header line too long");
				// Refilling at offset 0 drops only consumed bytes. possibleBoundaryPos is reset
				// later by switchFromHeadersToEntity.
				int read = in.read(buffer, 0, BUF_SIZE);
				if (read == -1)
					throw new EOFException("Eof in headers");
				bufLen = read;
				cursor = 0;
			}
			while (cursor < bufLen) {
				char c = (char) (buffer[cursor] & 0xff);
				cursor++;
				// A CR not followed by LF is kept as data. A line ends only at CR LF.
				if (lastCr) {
					if (c == '\n')
						return b.toString();
					b.append('\r');
					size++;
				}
				if (c == '\r') {
					lastCr = true;
					continue;
				} else {
					b.append(c);
					size++;
				}
			}
		}
	}

	/**
	 * Called when reading at the boundary and after the initial --, we need to
	 * check for the --. Then we skip anything (whitespace) up to the CRLF to
	 * prepare to read headers.
	 * 
	 * @return true if the first two bytes are --.
	 * @throws IOException
	 */
	protected boolean checkCloseDelimiterAndAdvanceToCRLF() throws IOException {
		// ensure at least two bytes in buffer
		if (cursor + 2 > bufLen) {
			if (cursor != 0) {
				System.arraycopy(buffer, cursor, buffer, 0, bufLen - cursor);
				bufLen -= cursor;
				cursor = 0;
			}
			while (bufLen < 2) {
				int read = in.read(buffer, bufLen, BUF_SIZE - bufLen);
				if (read == -1)
					throw new EOFException("Missing close boundary tag");
				bufLen += read;
			}
		}
		boolean result = buffer[cursor] == '-' && buffer[cursor + 1] == '-';

		// Anything between the boundary and its CR LF is skipped. cursor ends at the first header
		// byte, or at the first epilogue byte.
		boolean lastCr = false;
		while (true) {
			if (cursor >= bufLen) {
				int read = in.read(buffer, 0, BUF_SIZE);
				if (read == -1)
					throw new EOFException("Eof in headers");
				bufLen = read;
				cursor = 0;
			}
			while (cursor < bufLen) {
				char c = (char) (buffer[cursor] & 0xff);
				cursor++;
				if (lastCr && c == '\n')
					return result;
				if (c == '\r')
					lastCr = true;
			}
		}
	}

	@Override
	public int read() throws IOException {
		switch (stage) {

		case PREAMBLE_STAGE:
		case ENTITY_STAGE:
			return readByteUpToBoundary();

		// -1 ends this section; getNextSectionHeaders moves on to the next.
		case BOUNDARY_FOUND_STAGE:
			return -1;

		case EPILOGUE_IN_BUFFER_STAGE:
			return readByteFromEpilogueInBuffer();

		case EPILOGUE_STAGE:
			return in.read();

		default:
			throw new IllegalStateException();

		}
	}

	/**
	 * 
	 * @return a byte from the epiogue that is in the buffer.
	 */
	protected int readByteFromEpilogueInBuffer() {
		// stage switches to EPILOGUE_STAGE as soon as the buffer empties, so cursor < bufLen holds
		// here.
		int result = buffer[cursor] & 0xff;
		cursor++;
		if (cursor == bufLen)
			stage = EPILOGUE_STAGE;
		return result;
	}

	/**
	 * 
	 * @return the number of bytes copied from the epilogue that is in the buffer.
	 */
	protected int readBytesFromEpilogueInBuffer(byte[] b, int off, int len) {
		if (len == 0)
			return 0;

		int toRead = Math.min(len, bufLen - cursor);
		System.arraycopy(buffer, cursor, b, off, toRead);
		cursor += toRead;
		if (cursor == bufLen)
			stage = EPILOGUE_STAGE;
		return toRead;
	}

	/**
	 * @return the next byte of the current header or entity, up to the end,
	 *         then -1.
	 * 
	 * @throws IOException 
	 */
	protected int readByteUpToBoundary() throws IOException {
		while (true) {

			if (cursor == possibleBoundaryPos) { // go check and refill buffer
				if (checkBoundaryFound())
					return -1;
				fillBufferLookingForBoundary();

			} else { // still reading bytes
				int result = buffer[cursor] & 0xff;
				cursor++;
				return result;
			}
		}
	}

	/**
	 * @return the number of bytes read from the current header or entity, or
	 *         -1 once the boundary is reached.
	 * 
	 * @throws IOException
	 */
	protected int readBytesUpToBoundary(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;

		while (true) {

			if (cursor == possibleBoundaryPos) { // go check and refill buffer
				if (checkBoundaryFound())
					return -1;
				fillBufferLookingForBoundary();

			} else { // still reading bytes
				// Never copies past possibleBoundaryPos, so short reads are normal.
				len = Math.min(possibleBoundaryPos - cursor, len);
				System.arraycopy(buffer, cursor, b, off, len);
				cursor += len;
				return len;
			}
		}
	}
	
	/**
	 * Fill the buffer and find the boundary.
	 * 
	 * @throws IOException
	 */
	protected void fillBufferLookingForBoundary() throws IOException {

		// move freshest data to start of buffer
		if (cursor != 0) {
			// Called only when cursor == possibleBoundaryPos. So only the unconfirmed boundary
			// prefix is kept, and possibleBoundaryPos becomes 0.
			System.arraycopy(buffer, cursor, buffer, 0, bufLen - cursor);
			bufLen -= cursor;
			possibleBoundaryPos -= cursor;
			cursor = 0;
		}

		int read = in.read(buffer, bufLen, BUF_SIZE - bufLen);
		if (read == -1)
			throw new EOFException("Missing close boundary tag");

		// for rolling checksum, use end of last aligned block sum
		int a = 1, b = 0;
		// The bytes from possibleBoundaryPos to bufLen were already checked to equal a prefix of
		// the boundary. Their Adler state therefore equals the stored prefix checksum and is not
		// rescanned. With no bytes kept, the empty state a=1, b=0 is used.
		if ((bufLen - possibleBoundaryPos) != 0) {
			int oldCkSum = checksum[bufLen - possibleBoundaryPos - 1];
			a = oldCkSum >>> 16;
			b = oldCkSum & 0xffff;
		}

		// find boundary in buffer
		bufLen += read;
		// Only the newly read bytes are scanned, because the kept prefix is already folded into a
		// and b.
		lookForBoundaryInBuffer(a, b, bufLen - read);
	}

	/**
	 *  Look in the buffer for the boundary.
	 * @param a start value for a
	 * @param b start value for b
	 * @param searchStart buffer position where to start the search
	 */
	protected void lookForBoundaryInBuffer(int a, int b, int searchStart) {
		// In the preamble the first boundary may start the stream with no CR LF before it, so only
		// "--" plus the boundary is searched, from index 2. After that the full CR LF form is
		// required, and the checksum table always holds prefix sums of the form in use.
		int i;

		// figure out what to examine, either the maximum boundary size, or the amount of data left in the buffer.
		int boundaryStart = (stage == PREAMBLE_STAGE) ? 2 : 0, boundaryLen = boundary.length - boundaryStart;

		// get the a and b state for the last complete checksum of the scan, where the scan starts
		for (i = searchStart; i < bufLen && i < possibleBoundaryPos + boundaryLen; i++) {
			a += (buffer[i] & 0xff);
			a %= ADLER_BASE;
			b += a;
			b %= ADLER_BASE;
		}

		boolean found = false;

		// On return, either a fully compared boundary starts at possibleBoundaryPos, or
		// buffer[possibleBoundaryPos..bufLen) is a proper, possibly empty, prefix of it. Reads
		// stop at possibleBoundaryPos, so bytes that may belong to a boundary are never handed
		// out.
		if (possibleBoundaryPos + boundaryLen <= bufLen) {
			while (true) {
				int cksum = (a << 16) + b;
				// A checksum hit may be a collision, so the bytes are compared before a match is
				// accepted.
				if (checksum[boundaryLen - 1] == cksum) {
					boolean eq = true;
					for (i = 0; i < boundaryLen; i++) {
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

				// Only stream offset 0 may hold the short form. After the first mismatch there,
				// the window moves one byte and widens to the full boundary, and scanning goes on
				// as entity data.
				if (stage == PREAMBLE_STAGE) {
					// switch from preamble to entity.
					cksum = advanceAndSwitchFromPreambleToEntity(a, b);
					a = cksum >>> 16;
					b = cksum & 0xffff;

					// refresh state
					boundaryStart = 0;
					boundaryLen = boundary.length;
					if (possibleBoundaryPos + boundaryLen <= bufLen)
						continue;
					break;
				} else {
					// not a match, advance the checksum in the entity
					possibleBoundaryPos++;
					// Dropping byte v from the front of an n-byte window takes v from a, and n*v +
					// 1 from b, because each of the n partial sums held v and the initial 1.
					// Adding ADLER_BASE keeps a non-negative, and the mod steps bring b back into
					// 0..ADLER_BASE-1.
					int v = buffer[possibleBoundaryPos - 1] & 0xff;
					a -= v;
					b -= boundaryLen * v + 1;
					a += ADLER_BASE;

					// If the moved window still fits, its new last byte is added. Otherwise it
					// shrinks to the buffer tail, and the tail search below continues with this
					// state.
					if (possibleBoundaryPos + boundaryLen <= bufLen) {
						// the character's fully in the buffer
						a += buffer[possibleBoundaryPos + boundaryLen - 1] & 0xff;
						a %= ADLER_BASE;
						b += a;
						b %= ADLER_BASE;
						b += ADLER_BASE;
						b %= ADLER_BASE;
						continue;
					} else {
						// the next character from the buffer has been entirely
						// committed and is processed, mod down a and b
						a %= ADLER_BASE;
						b %= ADLER_BASE;
						b += ADLER_BASE;
						b %= ADLER_BASE;
						break;
					}
				}
			}
		}
		
		if (!found) {
			// how much of the checksum is left in the buffer
			int size = bufLen - possibleBoundaryPos;
			if (size == 0)
				return; // nothing matched, nothing left over
			while (true) {
				// advance and see if we find the checksum
				int cksum = (a << 16) + b;
				if (checksum[size - 1] == cksum) {
					boolean eq = true;
					for (i = 0; i < size; i++) {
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
					// switch from preamble to entity.
					cksum = advanceAndSwitchFromPreambleToEntity(a, b);
					a = cksum >>> 16;
					b = cksum & 0xffff;

					// refresh state
					boundaryStart = 0;
					boundaryLen = boundary.length;
					size = bufLen - possibleBoundaryPos;
					if (size == 0)
						return;
				} else {
					// not a match, advance the checksum in the entity
					possibleBoundaryPos++;
					if (--size == 0)
						return;
					int v = buffer[possibleBoundaryPos - 1] & 0xff;
					a -= v;
					a += ADLER_BASE;
					// The window already ends at bufLen and only shrinks, so no byte is appended.
					// size + 1 is its length before the shrink.
					b -= (size + 1) * v + 1;
					a %= ADLER_BASE;
					b %= ADLER_BASE;
					b += ADLER_BASE;
					b %= ADLER_BASE;
					continue;
				}
			}
		}
	}

	/**
	 * Called when the checksum matched on the preamble and we're switching it to an entity.
	 * @param a start a
	 * @param b start b
	 * @return new checksum combined a and b
	 */
	protected int advanceAndSwitchFromPreambleToEntity(int a, int b) {
		int i;
		// possibly a match, advance to the entity
		int v = buffer[possibleBoundaryPos] & 0xff;
		// advance the checksum in the preamble
		int oldEnd = Math.min(bufLen, possibleBoundaryPos + boundary.length - 2), newEnd = Math.min(bufLen,
				possibleBoundaryPos + boundary.length + 1);
		// The old window is the short form at the old position, and the new one is the full form
		// one byte later, both cut at bufLen. With boundary "ab" (6 bytes as CR LF "--" "ab") at
		// position 0, the old window is 0..3 and the new one is 1..6. So v is removed with weight
		// 4, and bytes 4 to 6 are appended.
		possibleBoundaryPos++;
		a -= v;
		a += ADLER_BASE;
		b -= (oldEnd - possibleBoundaryPos + 1) * v + 1;
		a %= ADLER_BASE;
		b %= ADLER_BASE;
		b += ADLER_BASE;
		b %= ADLER_BASE;
		for (i = oldEnd; i < newEnd; i++) {
			a += buffer[i] & 0xff;
			a %= ADLER_BASE;
			b += a;
			b %= ADLER_BASE;
		}
		// From here on the full CR LF form is compared, so the table must describe it.
		recomputeChecksumForPreambleSwitch();
		stage = ENTITY_STAGE;
		return (a << 16) + b;
	}

	/**
	 * Adler checksum.
	 */
	protected void recomputeChecksumForPreambleSwitch() {
		int a = 1, b = 0;
		for (int i = 0; i < boundary.length; i++) {
			a += (boundary[i] & 0xff);
			a %= ADLER_BASE;
			b += a;
			b %= ADLER_BASE;
			checksum[i] = (a << 16) + b;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		switch (stage) {

		case PREAMBLE_STAGE:
		case ENTITY_STAGE:
			return readBytesUpToBoundary(b, off, len);

		case BOUNDARY_FOUND_STAGE:
			return -1;

		case EPILOGUE_IN_BUFFER_STAGE:
			return readBytesFromEpilogueInBuffer(b, off, len);

		case EPILOGUE_STAGE:
			return in.read(b, off, len);

		default:
			throw new IllegalStateException();

		}
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;
		switch (stage) {

		case PREAMBLE_STAGE:
		case ENTITY_STAGE:
			return skipBytesUpToBoundary(n);

		case BOUNDARY_FOUND_STAGE:
			return 0;

		case EPILOGUE_IN_BUFFER_STAGE:
			return skipBytesFromEpilogueInBuffer(n);

		case EPILOGUE_STAGE:
			return in.skip(n);

		default:
			throw new IllegalStateException();

		}
	}

	/**
	 * 
	 * @return skip amount of data from epiogue
	 */
	protected long skipBytesFromEpilogueInBuffer(long toSkip) {
		toSkip = Math.min(toSkip, bufLen - cursor);
		cursor += toSkip;
		if (cursor == bufLen)
			stage = EPILOGUE_STAGE;
		return toSkip;
	}

	/**
	 * Skip up to toSkip bytes in the current section.
	 * 
	 * @param toSkip
	 * @return the number of bytes skipped, 0 once the boundary is reached.
	 * @throws IOException
	 */
	protected long skipBytesUpToBoundary(long toSkip) throws IOException {
		while (true) {

			if (cursor == possibleBoundaryPos) { // go check and refill buffer
				if (checkBoundaryFound())
					return 0;
				fillBufferLookingForBoundary();

			} else { // still reading bytes
				long len = Math.min(possibleBoundaryPos - cursor, toSkip);
				cursor += len;
				return len;
			}
		}
	}

	/**
	 * cursor == possibleBoundaryPos. Maybe un-fill the preamble data
	 * 
	 * @return true if the whole boundary is in the buffer.
	 */
	protected boolean checkBoundaryFound() {
		boolean isPreamble = stage == PREAMBLE_STAGE;
		int boundaryLen = isPreamble ? boundary.length - 2 : boundary.length;
		// By the scan rule, a full-length region here is the compared boundary. A shorter one is
		// only a prefix, and more data is needed.
		if (bufLen - possibleBoundaryPos >= boundaryLen) {
			// A boundary at the stream start ends the preamble, and later boundaries need the CR
			// LF form.
			if (isPreamble)
				recomputeChecksumForPreambleSwitch();
			stage = BOUNDARY_FOUND_STAGE;
			cursor = possibleBoundaryPos + boundaryLen;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int available() throws IOException {
		switch (stage) {

		case PREAMBLE_STAGE:
		case ENTITY_STAGE:
			// Only bytes before a possible boundary are certain section data.
			return possibleBoundaryPos - cursor;

		case BOUNDARY_FOUND_STAGE:
			return 0;

		case EPILOGUE_IN_BUFFER_STAGE:
			return bufLen - cursor;

		case EPILOGUE_STAGE:
			return in.available();

		default:
			throw new IllegalStateException();

		}
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
