package com.ibm.es.nuvo.crawler.util.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for archiver files. It's very simple, it just allows
 * read (sequential) access. To read a compressed <strong>tgz</strong>
 * file use <code>TarFile</code> but created from
 * <code>GZIPInputStream</code>.
 */
public abstract class ArchiveFile {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Set by init rather than a constructor, so these stay null on an instance made with a
	 * no-argument constructor until init runs.
	 */
	private String type;
	private String name;
	private String mimetype;

	// it reduces the number of constructor a lot...
	void init(String atype, String aname, String mime) {
		this.type = atype;
		this.name = aname;
		this.mimetype = mime;
	}

	/**
	 * @param aname
	 * @param time
	 * @param size
	 * @param directory
	 * @return a new instance of the archive entry.
	 */
	protected ArchiveEntry createEntry(String aname, long time, long size, boolean directory) {
		// Every entry records this archive as its parent.
		return new ArchiveEntry(this, aname, time, size, directory);
	}

	/**
	 * @return Creates a new <code>ArchiveEntryInputStream</code> from the
	 *         given <code>InputStream</code>. The method
	 *         <code>getInputStream()</code> of the subclasses
	 *         uses this method to create a correct stream.
	 */
	protected InputStream createInputStream(InputStream input) {
		// Subclasses wrap their decoding stream here instead of handing it out directly; the
		// stream serves the entry last returned by getNextEntry.
		return new ArchiveEntryInputStream(input);
	}

	/**
	 * @return the type of Archive file
	 */
	public final String getType() {
		return type;
	}

	/**
	 * @return the name of Archive file
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the mime type for the Archive file
	 */
	public final String getMimetype() {
		return mimetype;
	}

	/**
	 * @param charset
	 *            the charset to read the name
	 * @return the next entry from the archive file. If there are no more entries,
	 *         null is returned.
	 * @throws IOException
	 *             if a i/o error occurs
	 */
	public abstract ArchiveEntry getNextEntry(String charset) throws IOException;

	/**
	 * @return the next entry from the archive file. If there are no more entries,
	 *         null is returned.
	 * @throws IOException
	 *             if a i/o error occurs
	 */
	public abstract ArchiveEntry getNextEntry() throws IOException;

	/**
	 * @return a stream reading the data of the current entry.
	 */
	public abstract InputStream getInputStream() throws IOException;

	/**
	 * Open previously created archive file from the specified input stream. This
	 * method only makes sense if the archive file has been created with a parameter
	 * less constructor.
	 */
	public abstract void open(InputStream is) throws IOException;

	/**
	 * Closes the archive file and releases all resources associated with it.
	 */
	public abstract void close() throws IOException;
}
