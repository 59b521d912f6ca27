package com.ibm.team.rtc.trs.common;

import java.util.List;

/**
 * A change log entry that also tells what changed: the triples added to and deleted from the
 * resource, and its ETag before the change.
 */
public interface IChangeLogPatchEntry extends IChangeLogEntry, IChangeLogPatchEntryHandle {

	String getBeforeETag();

	/**
	 * @return the added triples ({@link ITriple}), in order
	 */
	List getAdditions();

	/**
	 * @return the deleted triples ({@link ITriple}), in order
	 */
	List getDeletions();
}
