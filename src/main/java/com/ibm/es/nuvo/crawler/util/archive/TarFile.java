package com.ibm.es.nuvo.crawler.util.archive;

import com.ibm.es.nuvo.crawler.util.archive.tar.TarEntry;
import com.ibm.es.nuvo.crawler.util.archive.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TarFile extends ArchiveFile {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	private static final String TYPE = "tar";
	private static final String MIMETYPE = "application/x-tar";

	private TarInputStream zip;

	/**
	 * For simplicity.
	 */
	TarFile() {
		// Used through ArchiveFileDescriptor's reflection; zip stays null until open is called.
		this.zip = null;
	}

	/**
	 * Open a file as a tar archive.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public TarFile(File file) throws IOException {
		init(TYPE, file.getName(), MIMETYPE);
		open(new FileInputStream(file));
	}

	/**
	 * Open the stream as a tar archive.
	 * 
	 * @param name
	 * @param is
	 * @throws IOException
	 */
	public TarFile(String name, InputStream is) throws IOException {
		init(TYPE, name, MIMETYPE);
		open(is);
	}

	/**
	 * @return a stream reading the data of the current entry.
	 */
	public InputStream getInputStream() throws IOException {
		return this.createInputStream(zip);
	}

	/**
	 * Open the stream as a tar archive.
	 * 
	 * @param is
	 * @throws IOException
	 */
	public void open(InputStream is) throws IOException {
		zip = new TarInputStream(is);
	}

	/**
	 * close the tar file.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (zip != null) {
			// Nulling zip makes a second close a no-op.
			zip.close();
			zip = null;
		}
	}

	public ArchiveEntry getNextEntry(String charset) throws IOException {
		TarEntry entry = null;

		// skip entries other than regular files (old and new format) and directories
		while ((entry = this.zip.getNextEntry(charset)) != null) {
			byte type = entry.getType();
			// Type 0 (old format) and '0' are regular files and '5' a directory; links and other
			// tar types are skipped.
			if (type == 0 ||
				type == '0' ||
				type == '5') {
				break;
			}
		}

		if (entry != null) {
			// An entry is a directory only when its tar type is '5'.
			return createEntry(entry.getName(), entry.getTime(), entry.getSize(), entry.getType() == '5');
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.es.nuvo.crawler.util.archive.ArchiveFile#getNextEntry()
	 */
	public ArchiveEntry getNextEntry() throws IOException {
		return getNextEntry(null);
	}
}
