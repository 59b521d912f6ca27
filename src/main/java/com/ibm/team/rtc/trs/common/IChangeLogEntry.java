/*
 * Builds change log entry model objects for a feed and exposes them through a read-only item
 * interface. The nested FACTORY takes the caller's values and copies each one onto a fresh object
 * from TrsFactory.eINSTANCE, then returns it typed as the public interface. Patch entries carry a
 * before ETag plus addition and deletion triples on top of the plain entry's fields. Triples are
 * built by the same factory so they can be passed into patch creation.
 */
package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.Triple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsFactory;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import java.sql.Timestamp;

public interface IChangeLogEntry extends IChangeLogEntryHandle, ISimpleItem {
	/**
	 * Looks up the item type in the registry by the model class name of ChangeLogEntry within the
	 * "com.ibm.team.rtc.trs" namespace.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TrsPackage.eINSTANCE.getChangeLogEntry().getName(), "com.ibm.team.rtc.trs");
	IChangeLogEntryFactory FACTORY = new IChangeLogEntryFactory() {

		@Override
		public IChangeLogPatchEntry createChangeLogPatchEntry(String resourceUri, IItemHandle item, Timestamp eventTime, ChangeKind changeKind, UUID changeEventId, String beforeETag, String afterEtag, ITriple[] additions, ITriple[] deletions) {
			// A patch is rejected only when both arrays are empty, so 0 deletions and 1 addition
			// passes; a null array fails here with a NullPointerException from reading its length.
			if (deletions.length == 0 && additions.length == 0) {
				throw new IllegalArgumentException("A patch must have at least one change");
			}
			ChangeLogPatchEntry entry = TrsFactory.eINSTANCE.createChangeLogPatchEntry();
			entry.setResourceUri(resourceUri);
			entry.setItem(item);
			entry.setEventTime(eventTime);
			entry.setChangeEventId(changeEventId);
			// Stores the value returned by getKind() on the change kind, not the ChangeKind object
			// itself.
			entry.setKind(changeKind.getKind());
			entry.setBeforeETag(beforeETag);
			entry.setAfterETag(afterEtag);
			// Triples are appended in array order, with no check for duplicates.
			for (ITriple triple : additions) {
				entry.getAdditions().add(triple);
			}
			for (ITriple triple : deletions) {
				entry.getDeletions().add(triple);
			}
			return entry;
		}

		@Override
		public IChangeLogEntry createChangeLogEntry(String resourceUri, IItemHandle item, Timestamp eventTime, ChangeKind changeKind, UUID changeEventId, String afterETag) {
			// Unlike a patch, a plain entry gets no before ETag and no triples, and any argument
			// may be empty.
			ChangeLogEntry entry = TrsFactory.eINSTANCE.createChangeLogEntry();
			entry.setResourceUri(resourceUri);
			entry.setItem(item);
			entry.setEventTime(eventTime);
			entry.setChangeEventId(changeEventId);
			entry.setKind(changeKind.getKind());
			entry.setAfterETag(afterETag);
			return entry;
		}

		@Override
		public ITriple createTriple(String subject, String predicate, String object) {
			Triple triple = TrsFactory.eINSTANCE.createTriple();
			triple.setSubject(subject);
			triple.setPredicate(predicate);
			triple.setObject(object);
			return triple;
		}
	};

	String getFeedId();

	String getResourceUri();

	IItemHandle getItem();

	Timestamp getEventTime();

	long getSequence();

	UUID getChangeEventId();

	ChangeKind getChangeKind();

	String getAfterETag();

}
