package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.util.FileChannelUtil;
import com.ibm.team.internal.repository.rcp.util.RAFWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * BTreeHeap
 * 
 * A heap in a file that keeps its free blocks in a {@link BTree} of its own, stored in the same
 * file. Each block starts with an 8-byte header holding its size; the addresses handed out point
 * just past it. The free table's keys are 16 bytes, the block size then the header position (both
 * big-endian), so the first key not below (size, 0) names the smallest free block that fits.
 * <p>
 * The free table's nodes are blocks of this heap. While the table is being changed, blocks it
 * asks for are taken from the end of the working area (or from the blocks it gave back during the
 * same change), and blocks it gives back wait in {@link #freeBlocks} until the change is done.</p>
 */
public class BTreeHeap implements BTreeAllocator {

	protected static final int BLOCK_HEADER_SIZE = 8;
	/**
	 * Requests below this are rounded up, and a split always leaves a free remainder of at least
	 * this size.
	 */
	protected static final int MIN_BLOCK_SIZE = 16;
	protected static final int FREE_TABLE_KEY_SIZE = 16;
	protected static final int FREE_TABLE_NODE_SIZE = 8192;

	protected RAFWrapper raf;

	/** End of the used part of the file. */
	protected long workingAreaSize;

	/** the free blocks, by size and position */
	protected BTree freeTable;

	/** header positions of blocks freed while the free table was being changed */
	protected TreeSet<Long> freeBlocks;

	/** true while the free table is being changed */
	private boolean changingFreeTable;

	protected BTreeHeap() {
		// subclasses call init
	}

	/**
	 * Opens the heap file and sets up an empty heap.
	 */
	protected void init(File f) throws IOException {
		doInit(f);
		workingAreaSize = 0;
		freeBlocks = new TreeSet<Long>();
		freeTable = getBTreeImpl();
	}

	/**
	 * Opens the heap file.
	 */
	protected void doInit(File f) throws IOException {
		raf = new RAFWrapper(f, "rw"); //$NON-NLS-1$
	}

	/**
	 * @return a new, empty free table
	 */
	protected BTree getBTreeImpl() throws IOException {
		BTree tree = new BTree(raf, ByteBTreeComparator.CMP, this);
		tree.init(FREE_TABLE_KEY_SIZE, FREE_TABLE_NODE_SIZE, -1);
		return tree;
	}

	/**
	 * Frees all blocks: the heap is empty afterwards.
	 */
	public void clear() throws IOException {
		workingAreaSize = 0;
		freeBlocks.clear();
		freeTable = getBTreeImpl();
	}

	/**
	 * Returns the address of a block of at least max(requested, 16) bytes.
	 */
	public long allocate(long requested) throws IOException {
		if (requested < 0) {
			throw new IllegalArgumentException("Invalid size: " + requested); //$NON-NLS-1$
		}
		long size = Math.max(requested, MIN_BLOCK_SIZE);
		long loc;
		if (changingFreeTable) {
			loc = allocatePending(size);
		} else {
			loc = allocateFree(size);
		}
		if (loc == -1) {
			loc = allocateAtEnd(size);
		}
		if (loc + size > workingAreaSize) {
			workingAreaSize = loc + size;
		}
		return loc;
	}

	/**
	 * Appends a block of the given size after the working area. Only the header is written: the
	 * caller raises workingAreaSize.
	 */
	protected long allocateAtEnd(long size) throws IOException {
		long position = workingAreaSize;
		writeLongAt(position, size);
		return position + BLOCK_HEADER_SIZE;
	}

	/**
	 * Takes the smallest free block that fits, splitting off the rest when it is big enough to be
	 * a block of its own.
	 * 
	 * @return the address, or -1 if no free block fits
	 */
	private long allocateFree(long size) throws IOException {
		changingFreeTable = true;
		try {
			byte[] key = freeTable.ceiling(key(size, 0));
			if (key == null) {
				return -1;
			}
			ByteBuffer k = ByteBuffer.wrap(key);
			long blockSize = k.getLong();
			long position = k.getLong();
			freeTable.delete(key);
			if (blockSize >= size + BLOCK_HEADER_SIZE + MIN_BLOCK_SIZE) {
				// the front is handed out, the tail stays free
				long rest = position + BLOCK_HEADER_SIZE + size;
				long restSize = blockSize - size - BLOCK_HEADER_SIZE;
				writeLongAt(position, size);
				writeLongAt(rest, restSize);
				freeTable.insert(key(restSize, rest));
			}
			return position + BLOCK_HEADER_SIZE;
		} finally {
			changingFreeTable = false;
			addPendingBlocks();
		}
	}

	/**
	 * Takes a block given back during the current change of the free table.
	 * 
	 * @return the address, or -1 if none fits
	 */
	private long allocatePending(long size) throws IOException {
		Iterator<Long> it = freeBlocks.iterator();
		while (it.hasNext()) {
			long position = it.next().longValue();
			if (readLongAt(position) >= size) {
				it.remove();
				return position + BLOCK_HEADER_SIZE;
			}
		}
		return -1;
	}

	/**
	 * Frees the block at the given address. It is joined with the block after it if that one is
	 * free, and the working area shrinks when the block is its last one.
	 */
	public void free(long address) throws IOException {
		long position = address - BLOCK_HEADER_SIZE;
		if (position < 0 || address >= workingAreaSize) {
			throw new IllegalArgumentException("Invalid location passed to free(): " + address); //$NON-NLS-1$
		}
		if (changingFreeTable) {
			freeBlocks.add(Long.valueOf(position));
			return;
		}
		changingFreeTable = true;
		try {
			addFreeBlock(position);
		} finally {
			changingFreeTable = false;
			addPendingBlocks();
		}
	}

	private void addFreeBlock(long position) throws IOException {
		long size = readLongAt(position);
		long next = position + BLOCK_HEADER_SIZE + size;
		if (next + BLOCK_HEADER_SIZE <= workingAreaSize) {
			long nextSize = readLongAt(next);
			byte[] nextKey = key(nextSize, next);
			if (freeTable.delete(nextKey)) {
				size += BLOCK_HEADER_SIZE + nextSize;
			}
		}
		if (position + BLOCK_HEADER_SIZE + size >= workingAreaSize) {
			workingAreaSize = position;
		} else {
			writeLongAt(position, size);
			freeTable.insert(key(size, position));
		}
	}

	/**
	 * Puts the blocks freed during a change of the free table into it.
	 */
	private void addPendingBlocks() throws IOException {
		while (!changingFreeTable && !freeBlocks.isEmpty()) {
			long position = freeBlocks.pollFirst().longValue();
			changingFreeTable = true;
			try {
				addFreeBlock(position);
			} finally {
				changingFreeTable = false;
			}
		}
	}

	private static byte[] key(long size, long position) {
		ByteBuffer buf = ByteBuffer.allocate(FREE_TABLE_KEY_SIZE);
		buf.putLong(size);
		buf.putLong(position);
		return buf.array();
	}

	private void writeLongAt(long position, long value) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.putLong(value);
		buf.flip();
		writeFully(buf, position);
	}

	private long readLongAt(long position) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(8);
		readFully(buf, position);
		buf.flip();
		return buf.getLong();
	}

	/**
	 * Fills the buffer from its position on with the file's bytes at the given position.
	 */
	protected void readFully(ByteBuffer buf, long position) throws IOException {
		FileChannelUtil.readFully(buf, position, raf, false);
	}

	/**
	 * Writes the buffer's remaining bytes to the file at the given position.
	 */
	protected void writeFully(ByteBuffer buf, long position) throws IOException {
		FileChannelUtil.writeFully(buf, position, raf, false);
	}

	public InputStream getInputStream(long offset) {
		return new FileHeapInputStream(offset);
	}

	public OutputStream getOutputStream(long offset) {
		return new FileHeapOutputStream(offset);
	}

	/**
	 * Positional stream over the heap file. Each read starts at readOffset and advances it.
	 */
	protected class FileHeapInputStream extends InputStream {
		protected long readOffset;

		public FileHeapInputStream(long offset) {
			this.readOffset = offset;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int n;
			do {
				n = read(b, 0, 1);
			} while (n == 0);
			return n == -1 ? -1 : (b[0] & 0xFF);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (off < 0 || len < 0 || off + len > b.length) {
				throw new IndexOutOfBoundsException();
			}
			if (len == 0) {
				return 0;
			}
			ByteBuffer buf = ByteBuffer.wrap(b, off, len);
			try {
				return FileChannelUtil.readUninterrupted(buf, readOffset, raf);
			} finally {
				readOffset += buf.position() - off;
			}
		}

		@Override
		public long skip(long n) throws IOException {
			// never skips past the end of the file
			n = Math.max(0, Math.min(n, FileChannelUtil.getLengthUninterrupted(raf) - readOffset));
			readOffset += n;
			return n;
		}
	}

	/**
	 * Positional stream writing to the heap file from the given offset on.
	 */
	protected class FileHeapOutputStream extends OutputStream {
		protected long writeOffset;

		public FileHeapOutputStream(long offset) {
			this.writeOffset = offset;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (off < 0 || len < 0 || off + len > b.length) {
				throw new IndexOutOfBoundsException();
			}
			try {
				FileChannelUtil.writeFully(b, off, len, writeOffset, raf, false);
				writeOffset += len;
			} catch (InterruptedIOException e) {
				writeOffset += e.bytesTransferred;
				throw e;
			}
		}
	}
}
