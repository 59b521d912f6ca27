package com.ibm.es.nuvo.crawler.util.archive;

/**
 * The class represents an entry of a archive file, e.g zip, tar, or tgz.
 */
public class ArchiveEntry {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
		+ "5724-R21 © Copyright Exemplar Inc. " + " 2006, 2007. "
		+ "  All Rights Reserved."
		+ " The source code for this program is not published or otherwise "
		+ "divested of its trade secrets, irrespective of what has been "
		+ "deposited with the U.S. Copyright Office.";

	/**
	 * All fields are final, so an entry is a fixed record of the header read when the archive
	 * reached it.
	 */
	private final String name;
	private final long time;
	/**
	 * Zip entries report -1 when the header gives no size; time is -1 likewise when unset.
	 */
	private final long size;
	private final boolean directory;
	private final ArchiveFile parent;

	/**
	 * Package-private; ArchiveFile.createEntry builds entries with itself as the parent.
	 */
	ArchiveEntry(ArchiveFile parent, String aname, long time, long size, boolean directory) {
		this.parent = parent;
		this.name = aname;
		this.time= time;
		this.size= size;
		this.directory = directory;
	}

	/**
	 * @return the name of this entry
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the entry time.
	 * @return The time of the entry.
	 */
	public final long getTime() {
		return time;
	}

	/**
	 * Returns the entry size.
	 * @return The size of the entry.
	 */
	public final long getSize() {
		return size;
	}

	/**
	 * @return say if this entry represents a directory
	 */
	public final boolean isDirectory() {
		return directory;
	}

	/**
	 * @return the firs ArchiveFile parent
	 */
	public final ArchiveFile getParent() {
		return parent;
	}
}
