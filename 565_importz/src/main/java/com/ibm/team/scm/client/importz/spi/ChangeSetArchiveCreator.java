package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * This class is provided as a convenience for creating change set archives.
 * You can use this class to help do most of the work for you.  Simply call
 * the constructor with the implementation for the IMigrationFactory.
 * 
 * Then, when you're actually creating the archive, use these method calls:
 * openArchive -> archiveContents (for each stream you want to copy in)
 *                writeChangeSet (for each change)
 * -> closeArchive
 */
public abstract class ChangeSetArchiveCreator implements IChangeSetArchiveCreator {

	/**
	 * openArchive sets tarStream. tempLogFile and writer are created on the first writeChangeSet,
	 * or at close if none was written.
	 */
	private TarOutputStream tarStream;
	private File tempLogFile;
	private ChangeSetFileWriter writer;
	private final IMigrationFactory migrationFactory;
	
	public ChangeSetArchiveCreator(IMigrationFactory migrationFactory) {
		this.migrationFactory = migrationFactory;
	}

	
	public IMigrationFactory getMigrationFactory() {
		return migrationFactory;
	}

	
	/**
	 * Open the given file as a tar output stream.
	 * 
	 * @param file
	 * @throws IOException
	 */
	protected void openArchive(File file) throws IOException {
		try {
			file.createNewFile();
			tarStream = new TarOutputStream(file);
		} finally {
			// If the tar stream could not be opened, the file just created is deleted so no empty
			// archive is left behind.
			if (tarStream == null) {
				file.delete();
			}
		}
	}
	
	/**
	 * Close the tar output stream.
	 * @throws IOException
	 */
	protected void closeArchive() throws IOException {
		try {
			// The change log goes in as the last entry before the tar stream closes. Errors from
			// closing are swallowed, so an error from archiving the log is the one that
			// propagates.
			archiveLogFile();
		} finally {
			try {
				if (tarStream != null) {
					tarStream.close();
				}
			} catch (IOException e) {
				// nothing we can do about a problem closing
			}
		}
	}
	
	private void initializeChangeSetFileWriter() throws IOException {
		tempLogFile = DebugUtils.createTempFile("changes.txt.gz"); //$NON-NLS-1$
		writer = migrationFactory.createChangeSetFileWriter(tempLogFile);
	}
	
	/**
	 * Archive the given file contents file into the given tar output stream, using the
	 * given archive path.
	 * 
	 * @param archivePath the path that will be used in the .tar.gz file
	 * @param file the file to add into the archive
	 * @param date the timestamp to use when archiving this file
	 * @throws IOException 
	 */
	protected void archiveContents(String archivePath, File file, Date date) throws IOException {
		FileInputStream stream = new FileInputStream(file);
		try {
			// The file's current length becomes the entry size.
			archiveContents(archivePath, stream, file.length(), date);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// do nothing....
			}
		}
	}
	
	/**
	 * Add a stream into the tar output stream, using the archive path,
	 * the stream, and length.
	 * 
	 * Note: this method will close the stream that is passed in.
	 * 
	 * @param archivePath the path that will be used in the .tar.gz file
	 * @param stream the stream that you want to archive
	 * @param length the length of the stream
	 * @param date the timestamp to use when addin the stream to the archive
	 * @throws IOException
	 */
	protected void archiveContents(String archivePath, InputStream stream, long length, Date date) throws IOException {
		// Either the buffered wrapper or the raw stream is closed. The caller's stream is
		// therefore always closed, even when archivePath is null and nothing is added.
		InputStream contents = null;
		try {
			if (archivePath != null) {
				TarEntry entry = getTarEntry(archivePath, date.getTime(), length);
				contents = new BufferedInputStream(stream);
				addTarEntry(entry, contents);
			}
		} finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {
					// do nothing...
				}
			} else {
				try {
					stream.close();
				} catch (IOException e) {
					// do nothing...
				}
			}
		}
	}
	
	private TarEntry getTarEntry(String path, long timestamp, long length) {
		// Tar times are whole seconds. For example, 1500 ms gives 1.
		long seconds = timestamp / 1000;
		// mode 0644, regular file type '0'
		return new TarEntry(path, 0644, 0, 0, length, seconds, (byte) 48, "", "", "", 0, 0, seconds, seconds); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	private void addTarEntry(TarEntry entry, InputStream contents) throws IOException {
		tarStream.putNextEntry(entry, contents, TarOutputStream.gzipFilter);
	}
		
	private void archiveLogFile() throws IOException {
		// Creating the log here means every closed archive contains changes.txt.gz, even when no
		// change set was written.
		if (tempLogFile == null) {
			// never initialized before, so there's actually nothing to archive!
			initializeChangeSetFileWriter();
		}
		if (tempLogFile != null) {
			// The writer is closed before the file is copied, so all of its output is in the file.
			writer.closeWrite();
			archiveContents("changes.txt.gz", tempLogFile, new Date()); //$NON-NLS-1$
			// The temp file is deleted only after archiving succeeds. If archiving throws, the
			// file stays.
			DebugUtils.deleteTempFile(tempLogFile);
		}
	}
	
	/**
	 * Write the change set to the temp log file.  When the archive is
	 * closed, the file will be appended into the archive, with the name
	 * <b>changes.txt.gz</b>
	 * 
	 * @param changeSet the change set to write
	 * @throws IOException
	 */
	protected void writeChangeSet(IImportChangeSet changeSet) throws IOException {
		// The temp log is created lazily by the first change set.
		if (tempLogFile == null) {
			initializeChangeSetFileWriter();
		}
		writer.writeElement(changeSet);
	}
	
}
