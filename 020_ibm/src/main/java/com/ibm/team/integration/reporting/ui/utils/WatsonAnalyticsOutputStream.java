package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;

/**
 * Wraps a Watson Analytics HTTP interaction. This class is not thread safe.
 * 
 *
 */
public class WatsonAnalyticsOutputStream extends OutputStream {

	private String assetId = null;
	private LexicalCounter counter = new LexicalCounter(10);
	private String name;
	private String description;
	private boolean successfulStatus = true;
	private boolean newDataSetCreated = false;
	private StatusLine watsonAnalyticsStatusLine = null;
	private Logger logger = Logger.getLogger(WatsonAnalyticsOutputStream.class.getName()); 
	private WatsonAnalyticsSDK sdk = null;
	private static final int DEFAULT_BUFFER_SIZE;

	static {
		int defaultSize = 10240;

		try {
			// An unparseable value leaves the 10240 default in place.
			defaultSize = Integer.parseInt(AppConfiguration.getInstance().getPropertyValue("buffer.wa.size", String.valueOf(defaultSize))); //$NON-NLS-1$
		} catch (NumberFormatException exc) {
			//TODO: Log invalid property value for key "buffer.wa.size" as an invalid number, and use defaultSize.
		} 

		DEFAULT_BUFFER_SIZE = defaultSize;
	}
	
	/**
	 * Buffers written data until it is flushed to Watson Analytics.
	 */
	private MultiByteArray byteArrayBuffer = new MultiByteArray();

	public static class MultiByteArray {
		private final int BUF_SIZE;
		private static final int MAX = WatsonAnalyticsSDK.MAX_SEGMENT_SIZE;
		private ArrayList<ByteArrayObject> array;
		private int size;

		public MultiByteArray() {
			this(DEFAULT_BUFFER_SIZE);
		}
		
		public MultiByteArray(int bufferSize) {
			this.BUF_SIZE = bufferSize;
			array = new ArrayList<ByteArrayObject>();
			array.add(new ByteArrayObject(new byte[BUF_SIZE], 0));
			size = 0;
		}
		
		public int getSize() {
			return size;
		}
		
		public int addBytes(byte[] bytes) {
			return addBytes(bytes, 0);
		}
		
		/**
		 * Caps data at the maximum segment size
		 * @param bytes
		 * @param offset
		 * @return number of bytes stored
		 */
		public int addBytes(byte[] bytes, int offset) {
			// A full buffer accepts nothing. It must be flushed before more data fits.
			if (size >= MAX) {
				return 0;
			}
			
			ByteArrayObject byteArrayObject = array.get(array.size()-1);
			
			int bytesStored = byteArrayObject.add(bytes);
			size += bytesStored;
			// When the last chunk fills before all bytes fit, the remainder goes into a new chunk.
			// Example: BUF_SIZE 10240 with 240 bytes free and 500 bytes written stores 240 here
			// and puts 260 into a new 10240-byte chunk, returning 500.
			if (size < MAX && bytesStored != bytes.length) {
				// existing array must have been over full.  Need to create a new array.
				int bytesLeftToWrite = bytes.length - bytesStored;
				byte[] fill;
				
				int sizeAfterWrite = bytesLeftToWrite + size;
				
				// Caps the new chunk so the total never passes MAX. The excess is not stored, and
				// the caller sees a count below bytes.length.
				if (sizeAfterWrite > MAX) {
					bytesLeftToWrite = (MAX - size);
					fill = new byte[bytesLeftToWrite];
				} else if (bytesLeftToWrite > BUF_SIZE) {
					fill = new byte[bytesLeftToWrite];
				} else {
					fill = new byte[BUF_SIZE];
				}
				
				System.arraycopy(bytes, bytesStored, fill, 0, bytesLeftToWrite);
				array.add(new ByteArrayObject(fill, bytesLeftToWrite));
				size += bytesLeftToWrite;
				return bytesStored + bytesLeftToWrite;
			}
			
			return bytesStored;
		}
		
		protected class ByteArrayObject {
			byte[] bytes;
			int size;
			
			ByteArrayObject(byte[] bytes, int size) {
				this.bytes = bytes;
				this.size = size;
			}
			
			boolean hasSpace() {
				if (bytes.length - size > 0) {
					return true;
				}
				return false;
			}
	
			private int add(byte[] data) {
				return add(data, 0);
			}
			
			private int add(byte[] data, int offset) {
				if (!hasSpace()) {
					return 0;
				}
				int sizeToCopy;
				
				// Copies only what fits in the free space. Example: 10240-byte array with size
				// 10000 and 500 bytes offered copies 240.
				if (size + data.length - offset > bytes.length) {
					sizeToCopy = bytes.length - size;
				} else {
					sizeToCopy = data.length - offset;
				}
				
				System.arraycopy(data, offset, bytes, size, sizeToCopy);
				size+=sizeToCopy;
				
				return sizeToCopy;
			}
		}
	}
	
	public static class MultiByteArrayInputStream extends InputStream {
		private MultiByteArray data;
		private int index = 0;
		private int entryIndex = 0;
		private int listIndex = 0;
		
		public MultiByteArrayInputStream(MultiByteArray data) {
			this.data = data;
		}
 		
		/**
		 * Closing also empties the MultiByteArray being read.
		 */
		public void close() throws IOException {
			data.array.clear();
			data.size = 0;
		}

		/**
		 * index counts bytes across all chunks. entryIndex is the position inside the current
		 * chunk, which is left once its filled size is used up.
		 */
		public int read() throws IOException {
			if (index >= data.size) {
				return -1;
			}
			
			index++;
			MultiByteArray.ByteArrayObject byteArrayObject = data.array.get(listIndex);
			byte b = byteArrayObject.bytes[entryIndex++];
			if (entryIndex >= byteArrayObject.size) {
				entryIndex = 0;
				listIndex++;
			}
			// Masks the byte to 0..255 so a stored negative byte is not taken for end of stream
			// (-1).
			return b & 0xFF;
		}
		
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			} else if (off < 0 || len < 0 || len > b.length - off) {
				throw new IndexOutOfBoundsException();
			}
			if (index >= data.size) {
				return -1;
			}
			// Clamps len to the bytes not yet read. Returns -1 only when nothing is left.
			int avail = data.size - index;
			if (len > avail) {
				len = avail;
			}
			if (len <= 0) {
				return 0;
			}
			
			int transferred = 0;
			
			int numberOfEntries = data.array.size();
			MultiByteArray.ByteArrayObject bao = null;
			while (transferred < len && listIndex < numberOfEntries) {
				bao = data.array.get(listIndex);
				
				int canTransfer = bao.size - entryIndex;
				int amountLeftToTransfer = len - transferred;
				if (canTransfer <= amountLeftToTransfer) {
					System.arraycopy(bao.bytes, entryIndex, b, off, canTransfer);
					transferred += canTransfer;
					listIndex++;
					entryIndex = 0;
					off += canTransfer;
				} else {
					System.arraycopy(bao.bytes, entryIndex, b, off, amountLeftToTransfer);
					entryIndex += amountLeftToTransfer;
					transferred += amountLeftToTransfer;
					off += amountLeftToTransfer;
				}
			}
			
			index += len;
			
			return len;
		}
		
	}
	
	/**
	 * Get status line of last performed Watson Analytics operation
	 * 
	 * @return status line or null if no operations completed
	 */
	public StatusLine getWatsonAnalyticsStatusLine() {
		return watsonAnalyticsStatusLine;
	}

	/**
	 * Creates a stream to Watson Analytics
	 * 
	 * @param name
	 *            the data set name
	 * @param desc
	 *            the data set description
	 * @param existingWaId
	 *            existing asset id to update
	 * @param authToken
	 *            auth token for HTTP Header
	 */
	public WatsonAnalyticsOutputStream(String name, String desc, String existingWaId, String authToken, Locale locale) {
		this.name = name;
		this.description = desc;
		this.assetId = existingWaId;
		this.sdk = new WatsonAnalyticsSDK(authToken, locale);
	}

	/**
	 * Get final status of stream Returns true if all operations successful,
	 * false if at least one operation failed
	 * 
	 * @return final status
	 */
	public boolean getFinalStatus() {
		return successfulStatus;
	}

	/**
	 * Returns the asset id in Watson Analytics for this stream
	 * 
	 * @return the asset id in Watson Analytics
	 */
	public String getAssetId() {
		return assetId;
	}

	@Override
	/**
	 * Close this output stream and releases any system resources associated with the stream.
	 * 
	 * @exception  IOException  if an I/O error occurs
	 */
	public void close() throws IOException {
		logger.debug("Closing Watson Analytics connection"); //$NON-NLS-1$

		if (this.sdk == null) {
			return;
		}

		try {
			// Completes the segmented put only if every upload succeeded. Otherwise the failure is
			// cleaned up below.
			if (successfulStatus) {
				try {
					watsonAnalyticsStatusLine = this.sdk.completedSegmentedPut(assetId);
				} catch (IOException exc) {
					successfulStatus = false;
					logger.error("Unable to complete Watson Analytics data set", exc); //$NON-NLS-1$
				}
			}

			if (!successfulStatus) {
				logger.debug("Failure detected");
				// A data set created by this stream is deleted entirely, and assetId is cleared so
				// callers do not keep it.
				if (newDataSetCreated) {
					logger.debug("Cleaning up created data set"); //$NON-NLS-1$
					StatusLine statusLine = this.sdk.deleteAsset(assetId);
					if (statusLine.getStatusCode() != HttpURLConnection.HTTP_OK) {
						logger.error("Unable to clean up data set: " + assetId + ", status: " + statusLine); //$NON-NLS-1$
						// TODO: improve logging message
					}
					assetId = null;
				} else if (counter.getCurrentSegmentAsDecimal() >= 1) {
					logger.debug("Cleaning up incremental puts: " + counter.getCurrentSegmentAsDecimal()); //$NON-NLS-1$
					this.sdk.abortPutContent(assetId);
				}

				// TODO: THis needs to be changed to throw the actual error rather than this generic exception message.
				IOException exc = new IOException("Unable to write content to Watson Analytics data set: " + assetId); //$NON-NLS-1$
				logger.error(exc.getMessage(), exc);
				throw exc;
			}
		} finally {
			// Clearing sdk makes a second close return at once, even after an exception.
			this.sdk = null;
		}

	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {
		try {
			// An empty buffer does not contact Watson Analytics and does not create a data set.
			if (this.getTotalLength() <= 0) {
				return;
			}
			// A stored id that no longer exists on the server is dropped, so a new data set is
			// created instead.
			if (assetId != null) {
				logger.debug("Testing if asset exists");
				if (!this.sdk.exists(assetId)) {
					assetId = null;
				}
			}
			if (assetId == null) {
				WatsonAnalyticsSDK.CreationResult createDataSet;
				try {
					logger.debug("Creating new data set with name: " + name); //$NON-NLS-1$
					createDataSet = this.sdk.createDataSet(name, description);
				} catch (IOException exc) {
					logger.error("Failed to create data set: " + name, exc); //$NON-NLS-1$
					successfulStatus = false;
					throw exc;
				}
				// Marks the data set for deletion if the stream later fails.
				newDataSetCreated = true;
				this.watsonAnalyticsStatusLine = createDataSet.status;
				assetId = createDataSet.assetId;
			}
	
			// if write fails, any previously written data is irrelevant
			if (!successfulStatus) {
				// After an earlier failure, nothing more is uploaded.
				return;
			}
	
			logger.debug("Uploading data to Watson Analytics...");
			// Upload content
			watsonAnalyticsStatusLine = this.sdk.putSegmentedContent(assetId, counter, new MultiByteArrayInputStream(byteArrayBuffer), ContentType.TEXT_PLAIN);
			logger.debug("Fishinsed uploading data.");
		} catch (Exception exc) {
			logger.debug("Failed uploading data.", exc);
			// Any failure, including one that is not an IOException, marks the stream failed so
			// close cleans up instead of completing. Non-IOExceptions are wrapped.
			successfulStatus = false;
			
			if (exc instanceof IOException) {
				throw (IOException)exc;
			}
			
			throw new IOException(exc);
		}
	}

	protected int getTotalLength() {
		return this.byteArrayBuffer.size;
	}
	
	@Override
	public void write(int b) throws IOException {
		// Only the low 8 bits of b are kept.
		this.write(new byte[] { (byte) b });
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		int storedBytes = 0;
		
		logger.debug("Buffering " + bytes.length + " bytes, total before = " + this.byteArrayBuffer.size);
		// A short count means the buffer reached MAX_SEGMENT_SIZE, so the buffered data is
		// uploaded as a segment before the loop tries again.
		while ((storedBytes = storedBytes + this.byteArrayBuffer.addBytes(bytes, storedBytes)) < bytes.length) {
			logger.debug("Flushing data to Watson Analytics: ");
			  this.flush();
		}
	}
}
