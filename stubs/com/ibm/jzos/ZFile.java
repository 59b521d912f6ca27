// Stand-in for com.ibm.jzos.ZFile of the z/OS Java toolkit (JZOS), which no registry serves. The
// z/OS system behind it is a plain stand-in (ZosSystem): data sets are files in a local folder.
package com.ibm.jzos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An open data set, member, DD or file, opened with C-style options such as "r", "wt" or
 * "wb,type=record,recfm=fb,lrecl=80,noseek". In record mode (type=record) each write is one record,
 * kept as one line of the underlying file, and seek/tell count records. Otherwise the file is read and written as bytes.
 */
public class ZFile {

	/** The data set organization of a partitioned data set (its directory was opened). */
	private static final int DSORG_PO = 2;
	/** The data set organization of a sequential data set, a member or a file. */
	private static final int DSORG_PS = 8;

	private static final int SEEK_SET = 0;
	private static final int SEEK_CUR = 1;

	private final String name;
	private final boolean recordMode;
	private final boolean reading;
	private final int lrecl;
	private final File file;
	private final List<ZosSystem.Target> targets;
	private RandomAccessFile data;
	private long record;
	private boolean closed;

	public ZFile(String name, String options) throws ZFileException {
		this.name = name;
		String[] parts = options.toLowerCase(Locale.US).split(","); //$NON-NLS-1$
		String mode = parts[0].trim();
		boolean record = false;
		int length = -1;
		for (int i = 1; i < parts.length; i++) {
			String option = parts[i].trim();
			if (option.equals("type=record")) { //$NON-NLS-1$
				record = true;
			} else if (option.startsWith("lrecl=")) { //$NON-NLS-1$
				try {
					length = Integer.parseInt(option.substring(6).trim());
				} catch (NumberFormatException e) {
					throw new ZFileException("Bad lrecl in options " + options, name, e); //$NON-NLS-1$
				}
			}
		}
		if (mode.length() == 0 || "rwa".indexOf(mode.charAt(0)) < 0) { //$NON-NLS-1$
			throw new ZFileException("Bad open mode " + options, name); //$NON-NLS-1$
		}
		this.recordMode = record;
		this.reading = mode.charAt(0) == 'r' && mode.indexOf('+') < 0;
		ZosSystem.Dd dd = ZosSystem.ddOf(name);
		this.lrecl = length >= 0 ? length : dd != null ? dd.lrecl : 0;
		this.targets = ZosSystem.resolve(name);
		ZosSystem.Target first = targets.get(0);
		this.file = first.file;
		if (file == null || file.isDirectory()) {
			if (!reading && file != null) {
				throw new ZFileException("A partitioned data set is written through its members", name); //$NON-NLS-1$
			}
			return;
		}
		try {
			if (mode.charAt(0) == 'r') {
				if (!file.isFile()) {
					throw new ZFileException("Not found", name); //$NON-NLS-1$
				}
				data = new RandomAccessFile(file, reading ? "r" : "rw"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				File parent = file.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					// only the catalog itself is made on demand; a member needs its partitioned data set
					if (!parent.equals(ZosSystem.root())) {
						throw new ZFileException("Not found", name); //$NON-NLS-1$
					}
					parent.mkdirs();
				}
				data = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
				if (mode.charAt(0) == 'w') {
					data.setLength(0);
				} else {
					data.seek(data.length());
					this.record = countRecords();
				}
			}
		} catch (ZFileException e) {
			throw e;
		} catch (IOException e) {
			throw new ZFileException("Open failed", name, e); //$NON-NLS-1$
		}
	}

	/** The data set organization: {@link #DSORG_PO} for a partitioned data set, else {@link #DSORG_PS}. */
	public int getDsorg() {
		return file != null && file.isDirectory() ? DSORG_PO : DSORG_PS;
	}

	/** The record length the file was opened or allocated with; 0 where none was given. */
	public int getLrecl() {
		return lrecl;
	}

	private RandomAccessFile open() throws ZFileException {
		if (closed) {
			throw new ZFileException("Closed", name); //$NON-NLS-1$
		}
		if (data == null && (file != null && !file.isDirectory())) {
			throw new ZFileException("Not open", name); //$NON-NLS-1$
		}
		return data;
	}

	/** Writes one record (record mode) or the bytes as they are. */
	public void write(byte[] buffer, int offset, int length) throws ZFileException {
		if (reading) {
			throw new ZFileException("Opened for reading", name); //$NON-NLS-1$
		}
		RandomAccessFile out = open();
		if (out == null) {
			return; // a dummy DD takes what is written
		}
		try {
			out.write(buffer, offset, length);
			if (recordMode) {
				out.write('\n');
				record++;
			}
		} catch (IOException e) {
			throw new ZFileException("Write failed", name, e); //$NON-NLS-1$
		}
	}

	/** Moves to offset from the start, the current position or the end (in records in record mode). */
	public void seek(long offset, int origin) throws ZFileException {
		RandomAccessFile f = open();
		if (f == null) {
			return;
		}
		try {
			if (!recordMode) {
				long base = origin == SEEK_SET ? 0 : origin == SEEK_CUR ? f.getFilePointer() : f.length();
				f.seek(base + offset);
				return;
			}
			long base = origin == SEEK_SET ? 0 : origin == SEEK_CUR ? record : countRecords();
			long target = base + offset;
			if (target < 0) {
				throw new ZFileException("Seek before the first record", name); //$NON-NLS-1$
			}
			f.seek(0);
			long n = 0;
			while (n < target) {
				int c = f.read();
				if (c < 0) {
					break;
				}
				if (c == '\n') {
					n++;
				}
			}
			record = n;
		} catch (IOException e) {
			throw new ZFileException("Seek failed", name, e); //$NON-NLS-1$
		}
	}

	/** The position: a record number in record mode, else a byte offset. */
	public long tell() throws ZFileException {
		RandomAccessFile f = open();
		if (f == null) {
			return 0;
		}
		try {
			return recordMode ? record : f.getFilePointer();
		} catch (IOException e) {
			throw new ZFileException("Tell failed", name, e); //$NON-NLS-1$
		}
	}

	private long countRecords() throws IOException {
		long pointer = data.getFilePointer();
		data.seek(0);
		long n = 0;
		int last = '\n';
		byte[] buffer = new byte[8192];
		int read;
		while ((read = data.read(buffer)) > 0) {
			for (int i = 0; i < read; i++) {
				if (buffer[i] == '\n') {
					n++;
				}
			}
			last = buffer[read - 1];
		}
		data.seek(pointer);
		return last == '\n' ? n : n + 1;
	}

	public void flush() throws ZFileException {
		RandomAccessFile f = open();
		if (f != null) {
			try {
				f.getFD().sync();
			} catch (IOException e) {
				throw new ZFileException("Flush failed", name, e); //$NON-NLS-1$
			}
		}
	}

	public void close() throws ZFileException {
		if (closed) {
			return;
		}
		closed = true;
		if (data != null) {
			try {
				data.close();
			} catch (IOException e) {
				throw new ZFileException("Close failed", name, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The rest of the file as a stream; for a concatenated DD opened for reading, the data sets of
	 * the concatenation one after the other.
	 */
	public InputStream getInputStream() throws ZFileException {
		final RandomAccessFile in = open();
		List<InputStream> streams = new ArrayList<InputStream>();
		streams.add(new InputStream() {
			@Override
			public int read() throws IOException {
				return in == null ? -1 : in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return in == null ? -1 : in.read(b, off, len);
			}
		});
		if (reading) {
			for (ZosSystem.Target t : targets.subList(1, targets.size())) {
				if (t.file == null) {
					continue;
				}
				try {
					streams.add(new FileInputStream(t.file));
				} catch (IOException e) {
					throw new ZFileException("Open failed", name, e); //$NON-NLS-1$
				}
			}
		}
		return new SequenceInputStream(Collections.enumeration(streams));
	}

	/** A stream that writes to the file; in record mode each write call is one record. */
	public OutputStream getOutputStream() throws ZFileException {
		open();
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				ZFile.this.write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				ZFile.this.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				ZFile.this.flush();
			}
		};
	}

	/** Runs a dynamic allocation command (alloc, free, concat); see {@link ZosSystem}. */
	public static void bpxwdyn(String command) throws RcException {
		ZosSystem.bpxwdyn(command);
	}

	/** Whether the DD is allocated in this process. */
	public static boolean ddExists(String ddName) throws ZFileException {
		return ZosSystem.ddExists(ddName);
	}

	/** A DD name that is not allocated now, of the form SYSnnnnn. */
	public static String allocDummyDDName() throws ZFileException {
		return ZosSystem.newDdName();
	}

	/** Deletes a data set, a member or a file. */
	public static void remove(String name) throws ZFileException {
		for (ZosSystem.Target t : ZosSystem.resolve(name)) {
			if (t.file == null) {
				continue;
			}
			File[] members = t.file.listFiles();
			if (members != null) {
				for (File member : members) {
					member.delete();
				}
			}
			if (!t.file.delete()) {
				throw new ZFileException("Not removed", name); //$NON-NLS-1$
			}
		}
	}
}
