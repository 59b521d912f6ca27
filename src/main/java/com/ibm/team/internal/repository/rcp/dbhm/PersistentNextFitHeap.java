package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.internal.repository.rcp.util.FileChannelUtil;
import com.ibm.team.internal.repository.rcp.util.RAFWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A NextFitHeap heap that can store a small amount of persisted data.
 */
public class PersistentNextFitHeap extends NextFitHeap {
	private static final long MAGIC = -2401053090827371910L;
	/**
	 * Fixed trailer: magic long, firstFreeBlock long, persisted-byte count int = 20 bytes. The
	 * file is laid out as [working area][persisted bytes][trailer].
	 */
	private static final int HEAP_TRAILER_SIZE = 8 + 8 + 4;

	/**
	 * set to true for a new heap file or when allocateAtEnd invoked
	 */
	protected boolean mustWriteTrailer;

	/** bytes read from trailer for first time; used to decide if new bytes need to be persisted */
	protected byte[] originalPersistedBytes;

	/** bytes to save in trailer; possibly updated with new bytes set in {@link #setPersistedData(byte[])} */
	protected byte[] bytesToPersist;

	protected boolean closed;

	protected long origFirstFreeBlock;
	protected long origWorkingAreaSize;

	public PersistentNextFitHeap(String heapFileName) throws IOException {
		this(new File(heapFileName));
	}

	public PersistentNextFitHeap(File heapFile) throws IOException {
		// A missing file and its parent directories are created, so a new heap starts at length 0.
		if (!heapFile.exists()) {
			File parent = heapFile.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			heapFile.createNewFile();
		}
		raf = new RAFWrapper(heapFile, "rw");
		long len = FileChannelUtil.getLengthUninterrupted(raf);
		// An empty file is a new heap. Its trailer must be written on the first persist.
		if (len == 0) {
			mustWriteTrailer = true;
			originalPersistedBytes = new byte[0];
		} else {
			if (len < HEAP_TRAILER_SIZE) {
				throw new IllegalArgumentException("Not a heap file");
			}
			// Example: len 1000 and dataLen 12 give offset 980 and workingAreaSize 968. The
			// persisted bytes then sit at 968..979.
			long offset = len - HEAP_TRAILER_SIZE;
			byte[] buf = new byte[HEAP_TRAILER_SIZE];
			readFully(buf, offset);
			DataInputStream d = new DataInputStream(new UnsynchronizedByteArrayInputStream(buf));

			if (d.readLong() != MAGIC) {
				throw new IllegalArgumentException("Not a heap file");
			}

			origFirstFreeBlock = firstFreeBlock = d.readLong();

			int dataLen = d.readInt();
			// dataLen above offset would make the working area size negative.
			if (dataLen > offset || dataLen < 0) {
				throw new IllegalArgumentException("Invalid persisted bytes length");
			}

			origWorkingAreaSize = workingAreaSize = offset - dataLen;

			buf = new byte[dataLen];
			if (dataLen != 0) {
				readFully(buf, workingAreaSize);
			}
			originalPersistedBytes = buf;
		}

		// The shared reference lets persistedBytesChanged return false without comparing bytes.
		bytesToPersist = originalPersistedBytes; // bytes starts out the same as the persisted bytes; will be updated when setPersistedData
		// invoked
	}

	@Override
	protected long allocateAtEnd(long size) throws IOException {
		// Growing the heap moves the end of the file, so the trailer must be rewritten there.
		mustWriteTrailer = true;
		return super.allocateAtEnd(size);
	}

	public void close() throws IOException {
		persist();
		raf.getFile().close();
		closed = true;
	}

	/**
	 * Write out trailer if needed. Trailer needs to be written if a new block is added to the heap, if the heap's metadata changed, or if the
	 * persisted bytes changes via a call to {@link #setPersistedData(byte[])} since the last persist.
	 * 
	 * @throws IOException
	 */
	public void persist() throws IOException {
		// When nothing changed, the file is left untouched.
		if (mustWriteTrailer || persistedBytesChanged() || metaDataChanged()) {
			UnsynchronizedByteArrayOutputStream tos = new UnsynchronizedByteArrayOutputStream(HEAP_TRAILER_SIZE + bytesToPersist.length);

			DataOutputStream d = new DataOutputStream(tos);

			// trailer layout:
			// [persistedBytes] [Long MAGIC] [Long firstFreeBlock] [Int persistedBytesCount]

			d.write(bytesToPersist);
			d.writeLong(MAGIC);
			d.writeLong(firstFreeBlock);
			d.writeInt(bytesToPersist.length);

			d.flush();

			// The persisted bytes and trailer go right after the working area. The file is then
			// cut to exactly that length.
			writeFully(tos.toByteArray(), workingAreaSize);

			FileChannelUtil.setLengthUninterrupted(raf, workingAreaSize + HEAP_TRAILER_SIZE + bytesToPersist.length);

			mustWriteTrailer = false;

			writtenMetaData();
			writtenBytesChanged();
		}
	}

	/**
	 * Invoked when copy bytes are just written out.
	 */
	protected void writtenBytesChanged() {
		// Makes this the new baseline for persistedBytesChanged.
		originalPersistedBytes = bytesToPersist;
	}

	/**
	 * @return true if the persisted bytes have changed since the bytes were last persisted
	 */
	protected boolean persistedBytesChanged() {
		// setPersistedData always copies, so once it has been called the contents must be
		// compared.
		if (bytesToPersist == originalPersistedBytes) {
			return false;
		}
		if (bytesToPersist.length != originalPersistedBytes.length) {
			return true;
		}
		for (int i = bytesToPersist.length - 1; i >= 0; i--) {
			if (bytesToPersist[i] != originalPersistedBytes[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when heap's metadata is just written out
	 */
	protected void writtenMetaData() {
		origFirstFreeBlock = firstFreeBlock;
		origWorkingAreaSize = workingAreaSize;
	}

	/**
	 * @return true if the heap's metadata has changed since it was last persisted
	 */
	protected boolean metaDataChanged() {
		if (firstFreeBlock != origFirstFreeBlock || workingAreaSize != origWorkingAreaSize) {
			return true;
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		if (!closed) {
			try {
				close();
			} catch (IOException e) {
				// ignore?
			}
		}
		super.finalize();
	}

	/**
	 * Get persisted bytes read from the heap's trailer.
	 * 
	 * @return byte array with bytes read from trailer
	 */
	public byte[] getPersistedData() {
		// Returns a copy so callers cannot change the baseline used by persistedBytesChanged.
		byte[] copy = new byte[originalPersistedBytes.length];
		System.arraycopy(originalPersistedBytes, 0, copy, 0, copy.length);
		return copy;
	}

	/**
	 * Set bytes to persist to the trailer portion of the heap file.
	 * 
	 * @param persistedData byte array to persist
	 */
	public void setPersistedData(byte[] persistedData) {
		// Copied so later changes to the caller's array are not persisted.
		bytesToPersist = new byte[persistedData.length];
		System.arraycopy(persistedData, 0, bytesToPersist, 0, persistedData.length);
	}
}
