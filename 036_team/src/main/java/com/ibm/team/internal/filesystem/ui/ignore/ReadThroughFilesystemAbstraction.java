package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This class logically extends the basic filesystem with an in-memory filesystem until the latter can be explicitly copied to the disk.
 * The in-memory filesystem acts on top of the basic filesystem.  Reading from it will prefer the in-memory content when files are
 * found present in both.  If a file is found in the in-memory system alone it also reads this out.  Writing always writes to the in-memory
 * filesystem.  The abstraction supports copying the entire contents of the in-memory filesystem back onto the disk using the
 * {@link #copyToDisk(IProgressMonitor)} method.
 */
public class ReadThroughFilesystemAbstraction implements DefaultIgnoreProvider.FilesystemAbstraction {
	/** Models simple metadata about a file in this filesystem */
	private class FileRecord {
		/**
		 * Holds a full copy of the file content; content is never streamed from disk once a record
		 * exists.
		 */
		byte[] bytes;
		/**
		 * Counter, not a timestamp: 0 when the record is first created, plus 1 on each later
		 * write.
		 */
		long lastModified;
		
		public FileRecord(byte[] bytes, long lastModified) {
			this.bytes = bytes;
			this.lastModified = lastModified;
		}
	}
	
	/**
	 * Holds both files written through this object and disk files cached by read(); copyToDisk()
	 * writes back every entry of both kinds.
	 */
	private HashMap<IShareable, FileRecord> filesystem = new HashMap<IShareable, FileRecord>();
	
	/** Flushes the contents of this filesystem back to its underlying storage*/
	public void copyToDisk(IProgressMonitor progress) throws FileSystemClientException {
		// One unit of work per in-memory file, so 3 records give a total of 3.
		SubMonitor monitor = SubMonitor.convert(progress, this.filesystem.size());
		
		try {
			monitor.setTaskName(Messages.ReadThroughFilesystemAbstraction_0);
			for (Map.Entry<IShareable, FileRecord> entry : this.filesystem.entrySet()) {
				monitor.subTask(NLS.bind(Messages.ReadThroughFilesystemAbstraction_1, entry.getKey().getLocalFullPath()));
				ByteArrayInputStream in = new ByteArrayInputStream(entry.getValue().bytes);
				
				// Callers must pass Shareable instances; any other IShareable fails this cast.
				IFileStorage store = ((Shareable) entry.getKey()).getFileStorage();
				if (store.exists())
					store.setContents(in, monitor.newChild(1));
				else
					store.create(in, monitor.newChild(1));
			}
		} finally {
			monitor.done();
		}
	}
	
	/** Copies the contents of the given stream into a byte array; the caller closes the stream */
	private static byte[] copyIntoByteArray(InputStream in) throws IOException {
		// Grows to the full stream length, so the whole file is held in memory.
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int read;
		
		try {
			// Reads in 1024-byte chunks until end of stream; zero-length input yields an empty
			// array.
			while ((read = in.read(data)) != -1)
				store.write(data, 0, read);
		} finally {
			try {
				store.close();
			} catch (IOException e) {}
		}
		
		return store.toByteArray();
	}

	/**
	 * An in-memory file counts as present even if it has not been copied to disk yet.
	 */
	@Override
	public boolean exists(IShareable file) {
		// Local case
		if (this.filesystem.containsKey(file))
			return true;
		
		// Disk case
		if (((Shareable) file).getFileStorage().exists())
			return true;
		
		return false;
	}

	@Override
	public InputStream read(IShareable file) throws FileSystemClientException {
		// Disk case
		if (!this.filesystem.containsKey(file)) {
			// Reading a disk file caches its content, so later reads and size() ignore disk
			// changes.
			IFileStorage storage = ((Shareable) file).getFileStorage();
			// Null when the file is neither in memory nor on disk.
			if (!storage.exists()) return null;
			
			InputStream inputStream = storage.getContents();
			try {
				// The record is stored only after the whole stream is copied, so a failed read
				// leaves no entry.
				this.filesystem.put(file, new FileRecord(copyIntoByteArray(inputStream), 0));
			} catch (IOException e) {
				throw new FileSystemClientException(new Status(
					IStatus.ERROR,
					"com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
					"Exception while reading ignore content for "  //$NON-NLS-1$
						+ file.getLocalFullPath(),
					e
				));
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
		
		// Read the in-memory copy, either from above or from a previous call to write
		return new ByteArrayInputStream(this.filesystem.get(file).bytes);
	}

	/**
	 * Closes the caller's stream whether or not the copy succeeds.
	 */
	@Override
	public void write(IShareable file, InputStream in) throws FileSystemClientException {
		FileRecord oldRecord = this.filesystem.get(file);
		
		// Always a local write
		try {
			// The map changes only after the copy succeeds. Example: write after read() gives 1, a
			// second write gives 2.
			this.filesystem.put(file, new FileRecord(copyIntoByteArray(in), oldRecord == null ? 0 : oldRecord.lastModified + 1));
		} catch (IOException e) {
			throw new FileSystemClientException(new Status(
				IStatus.ERROR,
				"com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
				"Exception while transferring ignore content for "  //$NON-NLS-1$
					+ file.getLocalFullPath(),
				e
			));
		} finally {
			try {
				in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Only in-memory records are counted: a file present only on disk returns -1.
	 */
	@Override
	public long lastModified(IShareable file) {
		// local case
		FileRecord record = this.filesystem.get(file);
		if (record == null)
			return -1;
		return record.lastModified;
	}

	/**
	 * The in-memory length wins over the disk size once a record exists.
	 */
	@Override
	public long size(IShareable file, IProgressMonitor monitor)
			throws FileSystemClientException {
		// Disk case
		FileRecord record = this.filesystem.get(file);
		if (record == null)
			return ((Shareable) file).getFileStorage().getSize(monitor);
		
		// Size of the in-memory copy
		return record.bytes.length;
	}
	
	/**
	 * The returned instance starts with an empty in-memory map and shares no records with this
	 * one.
	 */
	@Override
	public Object clone() {
		// We can just pass equivalent instances without creating real clones.  Think of this as a
		// "copy-on-..." scenario, even though nothing gets copied.
		return new ReadThroughFilesystemAbstraction();
	}
}
