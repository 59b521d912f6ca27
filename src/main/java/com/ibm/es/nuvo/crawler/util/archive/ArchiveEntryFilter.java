package com.ibm.es.nuvo.crawler.util.archive;

/**
 * FilteredArchiveFile skips an entry when any of its filters rejects it.
 */
public interface ArchiveEntryFilter {
	/**
	 * @return true if the entry is accepted by the filter.
	 */
	public boolean accept(ArchiveEntry entry);
}
