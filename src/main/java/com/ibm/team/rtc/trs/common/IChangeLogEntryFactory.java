/*
 * Contract for creating change log entries, patch entries that carry before and after ETags with
 * added and removed triples, and the triples themselves; IChangeLogEntry.FACTORY implements it.
 */
package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

public interface IChangeLogEntryFactory {

	IChangeLogPatchEntry createChangeLogPatchEntry(String resourceUri, IItemHandle item, Timestamp eventTime, ChangeKind changeKind, UUID changeEventId, String beforeETag, String afterEtag,
			ITriple[] additions, ITriple[] deletions);

	IChangeLogEntry createChangeLogEntry(String resourceUri, IItemHandle item, Timestamp eventTime, ChangeKind changeKind, UUID changeEventId, String afterETag);

	ITriple createTriple(String subject, String predicate, String object);

}
