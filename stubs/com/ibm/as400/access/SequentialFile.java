// Stand-in for the IBM i access classes com.ibm.as400.access (the maker's own package, so not taken from a registry).
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Record-by-record access to a member of a physical file, in arrival order. See
 * {@link AS400FileRecordDescription} for how the stand-in system keeps files.
 */
public class SequentialFile {

	public static final int READ_ONLY = 0;
	public static final int WRITE_ONLY = 1;
	public static final int READ_WRITE = 2;

	private final AS400 system;
	private final String path;
	private RecordFormat recordFormat;
	private RandomAccessFile file;

	public SequentialFile(AS400 system, String path) {
		this.system = system;
		this.path = path;
	}

	/**
	 * Takes the record format from the file's description.
	 */
	public void setRecordFormat() throws PropertyVetoException, IOException, InterruptedException, AS400SecurityException, AS400Exception {
		setRecordFormat(AS400FileRecordDescription.recordFormat(system, path));
	}

	public void setRecordFormat(RecordFormat format) throws PropertyVetoException {
		if (file != null) {
			throw new IllegalStateException("The file is open: " + path); //$NON-NLS-1$
		}
		this.recordFormat = format;
	}

	public RecordFormat getRecordFormat() {
		return recordFormat;
	}

	/**
	 * Opens the member.
	 * @param openType READ_ONLY, WRITE_ONLY (records are added at the end) or READ_WRITE
	 * @param blockingFactor how many records to move at a time (the stand-in reads them from the
	 *            local file one by one)
	 * @param commitLockLevel the commitment control level (the stand-in has none)
	 */
	public void open(int openType, int blockingFactor, int commitLockLevel) throws IOException, InterruptedException, AS400SecurityException, AS400Exception {
		if (recordFormat == null) {
			throw new IllegalStateException("No record format set for " + path); //$NON-NLS-1$
		}
		if (file != null) {
			throw new IllegalStateException("The file is open already: " + path); //$NON-NLS-1$
		}
		File member = system.toLocalFile(path);
		if (!member.isFile()) {
			throw new AS400Exception("Member " + path + " not found on " + system.getSystemName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean write = openType == WRITE_ONLY || openType == READ_WRITE;
		if (!member.canRead() || (write && !member.canWrite())) {
			throw new AS400SecurityException("Not authorized to member " + path); //$NON-NLS-1$
		}
		file = new RandomAccessFile(member, write ? "rw" : "r"); //$NON-NLS-1$ //$NON-NLS-2$
		if (openType == WRITE_ONLY) {
			file.seek(file.length());
		}
	}

	public boolean isOpen() {
		return file != null;
	}

	private RandomAccessFile openFile() {
		if (file == null) {
			throw new IllegalStateException("The file is not open: " + path); //$NON-NLS-1$
		}
		return file;
	}

	/**
	 * The next record, or null at the end of the member.
	 */
	public Record readNext() throws IOException, InterruptedException, AS400SecurityException, AS400Exception {
		RandomAccessFile in = openFile();
		byte[] bytes = new byte[recordFormat.getRecordLength()];
		int read = 0;
		while (read < bytes.length) {
			int n = in.read(bytes, read, bytes.length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		if (read == 0) {
			return null;
		}
		if (read < bytes.length) {
			throw new AS400Exception("Member " + path + " ends inside a record"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Record(bytes);
	}

	/**
	 * Adds the records at the end of the member.
	 */
	public void write(Record[] records) throws AS400Exception, AS400SecurityException, InterruptedException, IOException {
		RandomAccessFile out = openFile();
		out.seek(out.length());
		for (Record record : records) {
			if (record.getRecordLength() != recordFormat.getRecordLength()) {
				throw new AS400Exception("Record of length " + record.getRecordLength() + " in a file of record length " //$NON-NLS-1$ //$NON-NLS-2$
						+ recordFormat.getRecordLength());
			}
			out.write(record.getContents());
		}
	}

	public void close() throws IOException, InterruptedException, AS400SecurityException, AS400Exception {
		if (file != null) {
			try {
				file.close();
			} finally {
				file = null;
			}
		}
	}
}
