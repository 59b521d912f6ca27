package com.ibm.team.internal.repository.rcp.util;

import com.ibm.team.repository.common.LogFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;

/**
 * Similar to {@link RandomAccessFile} methods like {@link RandomAccessFile#readFully(byte[])}
 * except that the file is accessed through its {@link FileChannel}. Read and write operations
 * behave correctly if the thread in which they are executing is interrupted: the channel is closed
 * by the interrupt, so the operations re-open the file through the {@link RAFWrapper} and continue.
 * <p>For read and write operations, the full amount requested is only guaranteed to be read or written
 * if the <code>allowInterrupts</code> argument is false; otherwise the {@link ClosedByInterruptException}
 * is rethrown. When an interrupt was swallowed, the interrupt state of the thread is set again once
 * the operation has finished.</p>
 * <p>
 * See {@link FileChannel#read(ByteBuffer, long)}</p>
 */
public class FileChannelUtil {

	private FileChannelUtil() {
		// do nothing
	}
	
	/**
	 * Reads bytes from a file into the whole buffer starting at the given file position.
	 * 
	 * @param buf
	 * @param position
	 * @throws IOException
	 */
	public static void readFully(byte[] buf, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {
		readFully(buf, 0, buf.length, position, raf, allowInterrupts);
	}
	
	/**
	 * Reads len bytes from a file into a buffer starting at the given file position. 
	 * 
	 * @param buf
	 * @param position
	 * @throws IOException
	 */
	public static void readFully(byte[] buf, int off, int len, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {
		ByteBuffer byteBuf = ByteBuffer.wrap(buf, off, len);
		readFully(byteBuf, position, raf, allowInterrupts);
	}

	/**
	 * Reopens the file if its channel has been closed, e.g. by a thread interrupt.
	 * 
	 * @param raf
	 * @throws IOException
	 */
	private static void ensureOpen(RAFWrapper raf) throws IOException {		
		// Runs before a channel is fetched so that an RAF left closed by an earlier interrupt is
		// replaced first.
		if (!raf.getFile().getChannel().isOpen()) {
			// The Throwable is never thrown; it only records the caller's stack in the log.
			Throwable t = new Throwable();
			t.fillInStackTrace();
			LogFactory.getLog(FileChannelUtil.class.getName()).warn("Channel unexpectedly closed, suspect being interrupted", t);
			raf.reopen();
		}
	}
	
	/**
	 * Reads bytes from the file into the buffer starting at the given position until the buffer is full (possibly repeatedly).  If
	 * a channel is closed due to a thread interrupt and interrupts are not allowed, the file is reopened and the read resumed; the
	 * interrupted state of the thread is restored afterwards.
	 * 
	 * @param buf
	 * @param position
	 * @throws IOException
	 */
	public static void readFully(ByteBuffer buf, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {

		boolean interrupted = false;
		
		// Maps file positions back to buffer positions. For example, position 1000 with the buffer
		// at 10 gives an offset of 990, so after 50 bytes are read the file position is 1050 and
		// the buffer position is 60.
		long posOffset = position - buf.position();
		ensureOpen(raf);
		FileChannel fc = raf.getFile().getChannel();
		
		try {
			do {
				try {
					// A positional read does not move the channel's own position. It may transfer
					// fewer bytes than remain, so the loop repeats until the buffer is full.
					int bytesRead = fc.read(buf, position);
					if (bytesRead < 0) {
						// A negative count means end of file was reached before the buffer was
						// full.
						throw new EOFException();
					}
					position += bytesRead;
				} catch (ClosedByInterruptException e) {
					if (allowInterrupts) {
						throw e;
					} 	
					LogFactory.getLog(FileChannelUtil.class.getName()).warn("We were interrupted", e);		
					// Clears the interrupt flag so the next operation on the reopened channel does
					// not close it again straight away.
					Thread.interrupted();
					interrupted = true;
					
					// An interrupted read may already have put bytes into the buffer without them
					// being counted. Rewinding to the last counted position makes them read again.
					buf.position((int) (position - posOffset));
					fc = raf.reopen().getChannel();
				}
			} while (buf.hasRemaining());
		} finally {
			if (interrupted) {
				// Restores the swallowed interrupt so callers still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Writes to a file, starting at the buffers position through to the
	 * buffers limit
	 * 
	 * @param buf
	 * @param position
	 * @throws IOException
	 */
	public static void writeFully(ByteBuffer buf, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {
					
		// Same offset mapping as in readFully: file position minus buffer position.
		long posOffset = position - buf.position();
		
		boolean interrupted = false;
		ensureOpen(raf);

		FileChannel fc = raf.getFile().getChannel();
		
		try {
			do {
				try {
					// A write may write fewer bytes than remain, so the loop repeats until the
					// buffer is drained.
					position += fc.write(buf, position);
				} catch (ClosedByInterruptException e) {
					if (allowInterrupts) {
						throw e;
					} 	
					LogFactory.getLog(FileChannelUtil.class.getName()).warn("We were interrupted", e);		
					Thread.interrupted();
					interrupted = true;
					
					// Bytes from an interrupted write are written again from the last counted
					// position.
					buf.position((int) (position - posOffset));
					
					fc = raf.reopen().getChannel();
				}
			} while (buf.hasRemaining());
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Writes the contents of the byte array to file starting at the given position
	 * 
	 * @param buf
	 * @param position
	 * @param raf
	 * @param allowInterrupts
	 * @throws IOException
	 */
	public static void writeFully(byte[] buf, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {
		writeFully(buf, 0, buf.length, position, raf, allowInterrupts);
	}
	
	/**
	 * Writes len bytes from the byte array to file starting at the given position and at the specified offset in retrieved from the byte array.
	 * 
	 * @param buf
	 * @param off
	 * @param len
	 * @param position
	 * @param raf
	 * @param allowInterrupts
	 * @throws IOException
	 */
	public static void writeFully(byte[] buf, int off, int len, long position, RAFWrapper raf, boolean allowInterrupts) throws IOException {
		ByteBuffer byteBuf = ByteBuffer.wrap(buf, off, len);
		writeFully(byteBuf, position, raf, allowInterrupts);
	}

	/**
	 * This is a work around for a thread interruption issue. An interruption
	 * of the thread (thread.interrupt) will close the random access file. This is specified behavior:
	 * 
	 * "This interrupt status will be propagated to the interrupted thread and the channel will be closed."
	 * 
	 * A file channel in the interrupted state can only be closed, but not used. Many applications build on
	 * RandomAccessFiles rather than channels or sockets and these applications may not be prepared for a file that was
	 * closed even if the thread was interrupted. 
	 * 
	 * @param raf
	 * @param length
	 * @throws IOException
	 */
	public static void setLengthUninterrupted(RAFWrapper raf, long length) throws IOException {
		boolean interrupted = false;
		
		ensureOpen(raf);
		
		try {
			RandomAccessFile f = raf.getFile();
			// There is no allowInterrupts option here: every interrupt is swallowed, the file is
			// reopened and the length is set again.
			while (true) {
				try {
					f.setLength(length);
					break;
				} catch (ClosedByInterruptException e) {
					LogFactory.getLog(FileChannelUtil.class.getName()).warn("We were interrupted", e);								
					Thread.interrupted();
					interrupted = true;
					f = raf.reopen();
					continue;
				}			
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Same retry pattern as setLengthUninterrupted, returning the length once a call completes.
	 */
	public static long getLengthUninterrupted(RAFWrapper raf) throws IOException {
		boolean interrupted = false;
		
		ensureOpen(raf);
		
		try {
			RandomAccessFile f = raf.getFile();
			while (true) {
				try {
					return f.length();
				} catch (ClosedByInterruptException e) {
					LogFactory.getLog(FileChannelUtil.class.getName()).warn("We were interrupted", e);				
					Thread.interrupted();
					interrupted = true;
					f = raf.reopen();
					continue;
				}			
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs the uninterruptable pattern of #setLengthUninterrupted on a single FileChannel read
	 * @param buf
	 * @param readOffset
	 * @param raf
	 * @return the number of bytes read, or -1 at end of file
	 * @throws IOException
	 */
	public static int readUninterrupted(ByteBuffer buf, long readOffset,
			RAFWrapper raf) throws IOException {
		
		// Remembered so that a retried read fills the buffer from the same place.
		int off = buf.position();
		boolean interrupted = false;
		ensureOpen(raf);

		FileChannel fc = raf.getFile().getChannel();
		
		try {
			while (true) {
				try {
					// A single read that may return fewer bytes than remain, or -1 at end of file;
					// it is not looped.
					int len = fc.read(buf, readOffset);
					return len;
				} catch (ClosedByInterruptException e) {
					LogFactory.getLog(FileChannelUtil.class.getName()).warn("We were interrupted", e);				
					Thread.interrupted();
					interrupted = true;
					buf.position(off);
					fc = raf.reopen().getChannel();

					continue;
				}			
			} 

		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
