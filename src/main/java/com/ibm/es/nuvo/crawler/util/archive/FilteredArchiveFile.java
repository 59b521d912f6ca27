/*
 * Wraps another ArchiveFile and hides the entries that any registered filter rejects, passing
 * stream access, open and close straight to the wrapped file. Filters are consulted in the order
 * they were added, and with no filters every entry passes.
 */
package com.ibm.es.nuvo.crawler.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilteredArchiveFile extends ArchiveFile {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";
	
	private ArchiveFile archiveFile;
	private List<ArchiveEntryFilter> filters;
	
	public FilteredArchiveFile(ArchiveFile file) {
		this.archiveFile= file;
		this.filters= null;
	}

	public ArchiveEntry getNextEntry(String charset) throws IOException {
		ArchiveEntry entry= null;
		// Keeps pulling entries until one is accepted; when the wrapped file runs out, null is
		// returned.
		while ((entry= archiveFile.getNextEntry(charset)) != null) {
			if (accept(entry)) {
				break;
			}
		}
		return entry;
	}

	public ArchiveEntry getNextEntry() throws IOException {
		ArchiveEntry entry= null;
		while ((entry= archiveFile.getNextEntry()) != null) {
			if (accept(entry)) {
				break;
			}
		}
		return entry;
	}

	/**
	 * Reads the data of the wrapped file's current entry, which is the one getNextEntry last
	 * returned.
	 */
	public InputStream getInputStream() throws IOException {
		return archiveFile.getInputStream();
	}

	public void open(InputStream in) throws IOException {
		archiveFile.open(in);
	}

	public void close() throws IOException {
		if (archiveFile != null) {
			archiveFile.close();
		}
		archiveFile= null;
		filters= null;
	}

	public void addFilter(ArchiveEntryFilter filter) {
		// The list is created lazily, and adding the same filter twice keeps both copies.
		if (filters == null) {
			filters= new ArrayList<ArchiveEntryFilter>();
		}
		filters.add(filter);
	}
	
	public void removeFilter(ArchiveEntryFilter filter) {
		if (filters != null) {
			filters.remove(filter);
		}
	}
	
	private boolean accept(ArchiveEntry entry) {
		boolean accept= true;
		
		if (filters != null) {
			int size= filters.size();
			// The loop stops at the first rejection, so later filters are not called for that
			// entry.
			for (int i= 0; i < size && accept; i++) {
				accept &= ((ArchiveEntryFilter)filters.get(i)).accept(entry);
			}
		}
	
		return accept;
	}
}
