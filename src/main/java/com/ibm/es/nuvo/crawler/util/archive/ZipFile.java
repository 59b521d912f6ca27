package com.ibm.es.nuvo.crawler.util.archive;

import com.ibm.es.nuvo.crawler.util.archive.zip.ZipInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public class ZipFile extends ArchiveFile {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	private static final String TYPE = "zip";
	private static final String MIMETYPE = "application/zip";

	private ZipInputStream zip;

	/**
	 * For simplicity.
	 */
	ZipFile() {
		// Used through ArchiveFileDescriptor's reflection; zip stays null until open is called.
		this.zip = null;
	}

	/**
	 * Open a file as a zip archive.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public ZipFile(File file) throws IOException {
		init(TYPE, file.getName(), MIMETYPE);
		open(new FileInputStream(file));
	}

	/**
	 * Open the stream as a zip archive.
	 * 
	 * @param name
	 * @param is
	 * @throws IOException
	 */
	public ZipFile(String name, InputStream is) throws IOException {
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
	 * Open the stream as a zip archive.
	 * 
	 * @param is
	 * @throws IOException
	 */
	public void open(InputStream is) throws IOException {
		zip = new ZipInputStream(is);
	}

	/**
	 * close the zip file.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Requires open to have run, since zip is null before then.
		zip.close();
	}

	public ArchiveEntry getNextEntry(String charset) throws IOException {
		// Uses this package's ZipInputStream, whose getNextEntry takes a charset for entry names;
		// entries are still java.util.zip.ZipEntry.
		ZipEntry entry = zip.getNextEntry(charset);

		if (entry != null) {
			// isDirectory is true when the entry name ends with '/'.
			return createEntry(entry.getName(), entry.getTime(), entry.getSize(), entry.isDirectory());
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
