/*
 * Builds and replays binary deltas that rebuild a target content from a base content. computeDelta
 * has a DeltaTable call back into the addInsertInstruction and addCopyInstruction methods, which
 * append encoded instructions to a temporary caching stream and count the encoded bytes in length.
 * apply and DeltaUncompressedInputStream parse the same format back. Each instruction starts with
 * a byte whose top bit marks copy (set) or insert, then a variable-length count; a copy then
 * carries a base offset, and an insert carries its literal bytes.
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

public class ContentStorageDelta {

	static final String END_OF_FILE_MSG = Messages.getServerString("ContentStorageDelta.endOfFile"); //$NON-NLS-1$

	static final String IS_CLOSED_MSG = "The DeltaUncompressedStream is closed."; //$NON-NLS-1$

	public static final int BUFFER_SIZE = 8192;

	/**
	 * INSERT and COPY are the values of the top bit of an instruction's first byte.
	 */
	public static final boolean INSERT = false;
	public static final boolean COPY = true;

	private TemporaryCachingOutputStream out;
	/**
	 * Total encoded bytes written so far, counting instruction headers, offsets and inserted
	 * literal bytes.
	 */
	private long length;
	
	private ContentStorageDelta(TemporaryCachingOutputStream out) {
		this.out = out;
	}

	public static ContentStorageDelta computeDelta(RandomAccessContentSource base, RandomAccessContentSource target, File tmpDir) throws IOException {
        DeltaTable table = new DeltaTable();

        ContentStorageDelta delta = new ContentStorageDelta(new TemporaryCachingOutputStream(BUFFER_SIZE, tmpDir));
        // The flag lets the finally block close the stream after a normal run but call release
        // instead when computeXDelta throws.
        boolean success = false;
        try {
	        table.computeXDelta(delta, base, target);
	        success = true;
        } finally {
        	if (success)
        		delta.out.close();
        	else
        		delta.out.release();
        }
        
        return delta;
    }
	
	public static InputStream getUncompressedStream(RandomAccessContentSource base, InputStream deltaStream) {
		return new DeltaUncompressedInputStream(base, deltaStream);
	}

	public static void apply(RandomAccessContentSource base, InputStream deltaStream, OutputStream out) throws IOException {
		
		// The decode loop reads single bytes, so any stream that is not already one of these
		// in-memory or buffered types is wrapped in a buffer.
		if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream)
			&& !(deltaStream instanceof UnsynchronizedBufferedInputStream)
			&& !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream))

			deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
		
		UnsynchronizedBufferedOutputStream bout = null;
		
		// bout stays non-null only when a buffer was added here, so only that buffer is flushed at
		// the end.
		if (!(out instanceof UnsynchronizedByteArrayOutputStream)
				&& !(out instanceof UnsynchronizedBufferedOutputStream)
				&& !(out instanceof TemporaryCachingOutputStream))
				
			out = bout = new UnsynchronizedBufferedOutputStream(out, BUFFER_SIZE);

		byte[] buf = new byte[BUFFER_SIZE];
		
		while(true) {
			int read = deltaStream.read();

			if (read == -1)
				break;
			
			boolean type = (read & 0x80) != 0;
			
			// For example, a first byte 0x85 has the top bit set (copy) and bit 6 clear, so the
			// length is 5 with no further bytes.
			long length = readBitPlusLong(read, deltaStream);
			
			if (type == COPY) {
				long offset = readLong(deltaStream);
				while (length != 0) {
					int toRead = (int)Math.min(buf.length, length);
					base.offsetCopyBytes(buf, 0, offset, toRead);
					out.write(buf, 0, toRead);
					length -= toRead;
					offset += toRead;
				}
			} else {
				while (length != 0) {
					int toRead = (int)Math.min(buf.length, length);
					// A read may return fewer bytes than asked; length drops by the actual count,
					// and the loop repeats until the insert is fully copied.
					read = deltaStream.read(buf, 0, toRead);
					if (read == -1)
						throw new EOFException(END_OF_FILE_MSG);
					
					out.write(buf, 0, read);
					length -= read;
					
				}
			}
		}

		if (bout != null)
			bout.flushToStream();
	}
	
	/**
	 * Encodes the flag in bit 7 of the first byte, a continuation flag in bit 6 and the low six
	 * bits of v; later bytes carry seven bits each, with bit 7 as continuation. Returns the bytes
	 * written. For example, bit=true and v=100: 100&0x3F=36, v becomes 1, so the first byte is
	 * 0xE4 and the second 0x01.
	 */
	private int writeBitPlusLong(boolean bit, long v) throws IOException {
		int i = 0;
		boolean cont;
		
		do {
			int b;
			if (i == 0) {
				b = (int) (v & 0x3FL);
				v >>>= 6;

				cont = v != 0;

				if (cont)
					b |= 0x40;

				if (bit)
					b |= 0x80;
			} else {
				b = (int) (v & 0x7FL);
				v >>>= 7;
				
				cont = v != 0;
				
				if (cont)
					b |= 0x80;
			}
			
			out.write(b);

			i++;
		} while(cont);

		return i;
	}
	
	/**
	 * Writes v seven bits per byte, low bits first, with bit 7 as continuation. On the ninth byte
	 * (i == 8) it writes the low seven bits with no continuation flag and stops.
	 */
	private int writeLong(long v) throws IOException {
		int i = 0;
		boolean cont;
		
		do {
			if (i == 8) {
				out.write((int) (v & 0x7FL));
				i++;
				return i;
			}

			int b = (int) (v & 0x7FL);
			v >>>= 7;
			
			cont = v != 0;
			
			if (cont)
				b |= 0x80;
			
			out.write(b);

			i++;
		} while(cont);
		
		return i;
	}
	
	/**
	 * Reverses writeBitPlusLong: six bits from firstByte, then seven per byte at shifts 6, 13, …
	 * 62. A tenth byte would need shift 69 and throws IllegalStateException. A stream that ends
	 * mid-number throws EOFException.
	 */
	public static long readBitPlusLong(int firstByte, InputStream in) throws IOException {
		long longVal = 0;
		int shift = 0;

		while (true) {
			if (shift > 62)
				throw new IllegalStateException();
			
			if (shift == 0) {
				longVal |= (firstByte & 0x3FL);
				
				if ((firstByte & 0x40) == 0)
					break;
				
				shift = 6;
			} else {
				int v = in.read();
				if (v == -1) {
					throw new EOFException();
				}
	
				longVal |= ((long) (v & 0x7F)) << shift;

				if ((v & 0x80) == 0)
					break;

				shift += 7;
			}
		}
		
		return longVal;
	}

	public static long readLong(InputStream in) throws IOException {
		long longVal = 0;
		int shift = 0;

		while (true) {
			int v = in.read();
			if (v == -1) {
				throw new EOFException();
			}
			
			// The ninth byte, at shift 56, is taken with all eight bits and ends the number
			// whatever its top bit.
			if (shift == 56) {
				longVal |= ((long) v) << shift;
				break;
			}

			longVal |= ((long) (v & 0x7F)) << shift;
			
			if ((v & 0x80) == 0)
				break;

			shift += 7;
		}

		
		return longVal;
	}

	/**
	 * A zero length is rejected because the do-while would still copy one byte. Bytes are fetched
	 * one at a time from insertDoc, starting at offset.
	 */
	public void addInsertInstruction(RandomAccessContentSource insertDoc, long offset, long len) throws IOException {
		if (len == 0)
			throw new IllegalArgumentException();
		
		length += writeBitPlusLong(INSERT, len);
		
		final long limit = offset+len;
		
		do {
			final byte b = insertDoc.getByte(offset);
			out.write(b);
			offset++;
			length ++;
		} while (offset < limit);
	}
	
	public void addInsertInstruction(byte[] insertDoc, int offset, int len) throws IOException {
		if (len == 0)
			throw new IllegalArgumentException();
		
		length += writeBitPlusLong(INSERT, len);
		
		out.write(insertDoc, offset, len);
		length += len;
	}
	
	/**
	 * A zero length is not rejected here; readInstruction passes over zero-length instructions,
	 * and apply's copy loop does nothing for them.
	 */
	public void addCopyInstruction(long offset, long len) throws IOException {
		length += writeBitPlusLong(COPY, len);
		length += writeLong(offset);
	}

	public long getLength() {
		return length;
	}
	
	public InputStream getDeltaInputStream() throws IOException {
		return out.getInputStream();
	}
	
	/**
	 * Setting out to null makes a second call do nothing.
	 */
	public void dispose() throws IOException {
		if (out != null) {
			out.release();
			out = null;
		}
	}
		
	/**
	 * Decodes the delta lazily: instruction is true for a copy, lengthRemainig counts bytes left
	 * in the current instruction, and offset is the next base position for a copy.
	 */
	private static class DeltaUncompressedInputStream extends InputStream {
		private RandomAccessContentSource base;
		private InputStream deltaStream;
		
		private boolean instruction;
		private long lengthRemainig;
		private long offset;
		
		public DeltaUncompressedInputStream(RandomAccessContentSource base, InputStream deltaStream) {
			if (!(deltaStream instanceof UnsynchronizedByteArrayInputStream)
				&& !(deltaStream instanceof UnsynchronizedBufferedInputStream)
				&& !(deltaStream instanceof TemporaryCachingOutputStream.TemporaryInputStream))
				
				deltaStream = new UnsynchronizedBufferedInputStream(deltaStream, BUFFER_SIZE);
			
			this.deltaStream = deltaStream;
			this.base = base;
		}
		
		@Override
		public int read() throws IOException {
			if (deltaStream == null)
				throw new IOException(IS_CLOSED_MSG);
			
			// Once the current instruction is used up, the next one is decoded; a clean end of the
			// delta stream returns -1.
			if (lengthRemainig == 0) {
				if (!readInstruction())
					return -1;
			}
			
			int result;
			if (instruction) {
				result = base.getByte(offset) & 0xFF;
				offset++;
			} else {
				// Insert bytes come straight from the delta stream, so ending inside an insert is
				// an error, not end of data.
				result = deltaStream.read();
				
				if (result == -1) {
					throw new EOFException(END_OF_FILE_MSG);
				}
			}
			
			lengthRemainig--;
			
			return result;
		}
		
		private boolean readInstruction() throws IOException {
			for (;;) {
				int read = deltaStream.read();
	
				if (read == -1)
					return false;
				
				instruction = (read & 0x80) != 0;
				
				lengthRemainig = readBitPlusLong(read, deltaStream);
				
				if (instruction)
					offset = readLong(deltaStream);
				// Zero-length instructions are passed over so the caller always gets an
				// instruction with bytes left.
				if (lengthRemainig != 0)
					break;
			}
			return true;
		}

		@Override
		public int read(byte b[], int off, int len) throws IOException {
	         if (b == null) {
	             throw new NullPointerException();
	         } else if (off < 0 || off > b.length || len < 0 ||
	                    off + len > b.length || off + len < 0) {
	             throw new IndexOutOfBoundsException();
	         } else if (len == 0) {
	             return 0;
	         }
	         
	         if (deltaStream == null)
	        	 throw new IOException(IS_CLOSED_MSG);
	         
				if (lengthRemainig == 0) {
					if (!readInstruction())
						return -1;
				}
				
				// A read never crosses an instruction boundary, so it can return fewer than len
				// bytes even when more data follows.
				int l = (int) Math.min(len, lengthRemainig);
				int result;
				
				if (instruction) {
					base.offsetCopyBytes(b, off, offset, l);
					result = l;
					offset += l;
				} else {
					result = deltaStream.read(b, off, l);
					
					if (result == -1) {
						throw new EOFException(END_OF_FILE_MSG);
					}
				}
				lengthRemainig -= result;
				return result;
			}
	
	  @Override
	  public long skip(long n) throws IOException {
		  if (deltaStream == null)
			 throw new IOException(IS_CLOSED_MSG);
		  
		if (n <= 0)
			return 0;
		
		long remaining = n;
		long skipped = 0;
		
		do {
			long l;
			if (lengthRemainig == 0) {
				if (readInstruction()) {
					l = Math.min(remaining, lengthRemainig);
				} else {
					return skipped;
				}
			} else
				l = Math.min(remaining, lengthRemainig);
			
			long skip;
			
			if (instruction)
				skip = l;
			else
				skip = deltaStream.skip(l);
			
			skipped += skip;
			remaining -= skip;
			
			lengthRemainig -= skip;
			
			if (remaining == 0 || skip < l)
				return skipped;
		} while(true);
	  }
	  
		@Override
		public int available() throws IOException {
			if (deltaStream == null)
				throw new IOException(IS_CLOSED_MSG);
			
			// Reports only 0 or 1, because the decoded size cannot be known without decoding.
			return deltaStream.available() > 0 ? 1 : 0;
		}
	
		@Override
		public void close() throws IOException {
			// After close, deltaStream is null, so read, skip and available throw IOException with
			// IS_CLOSED_MSG.
			if (deltaStream != null) {
				deltaStream.close();
				deltaStream = null;
			}
		}
	} 
}
