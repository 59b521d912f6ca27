/*
 * Supplies ContributorRecord items to tests through the TypeHelper contract: bare records, records
 * filled with a generated name, a fixed email address, the public context and one new identity,
 * changes to working copies, and records saved through the contributor service. initializeItem
 * adds each handle to the shared itemsMaybeCreated collection.
 */
package com.ibm.team.repository.service.tests.utils;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.service.tests.ITestHostService;

public class ContribRecordHelper extends TypeHelper<ContributorRecord> {

	public ContribRecordHelper(ITestHostService testHostService) {
		super(testHostService);
	}

	@Override
	public ContributorRecord createRawItem() {
		return RepositoryFactory.eINSTANCE.createContributorRecord();
	}

	@Override
	public ContributorRecord createAndInitializeItem() {
		// Unlike createRawItem, this builds the record through the item type and then fills it in
		// with initializeItem.
		ContributorRecord rec = (ContributorRecord) IContributorRecord.ITEM_TYPE.createItem();
		initializeItem(rec);
		return rec;
	}

	@Override
	public void initializeItem(ContributorRecord rawItem) {
		// A new id is assigned only when none exists, so a record that already has one keeps it.
		if(rawItem.getItemId() == null)
			rawItem.initNew();
		rawItem.setName(genName("Test Contributor Record"));
		rawItem.setEmailAddress("test@example.org");
		rawItem.setContextId(IContext.PUBLIC);
		ContributorIdentity identity = RepositoryFactory.eINSTANCE.createContributorIdentity();
		// Each call appends one more identity with a random UUID, so initializing the same record
		// twice leaves it with two identities.
		identity.setId(UUID.generate());		
		rawItem.getIdentities().add(identity);
		
		// The handle is recorded before any save, so records that are never saved are still
		// listed.
		itemsMaybeCreated.add(rawItem.getItemHandle());
	}

	@Override
	public void modifyItem(ContributorRecord itemWorkingCopy) {
		// The test fails unless it receives a working copy.
		assertTrue(itemWorkingCopy.isWorkingCopy());
		
		itemWorkingCopy.setName(UUID.generate().getUuidValue());
	}

	@Override
	public void validateItem(ContributorRecord item, int numTimesModified, boolean isWorkingCopy) {
	}

	@Override
	public ContributorRecord createAndSaveItem() throws TeamRepositoryException {
		ContributorRecord newItem = createAndInitializeItem();
		// Saves only this one record, so index 0 of the returned array is its saved form.
		IContributorRecord updatedItems[] = getContributorService().updateContributorRecords(new ContributorRecord[] {newItem}, null);
		
		return (ContributorRecord) updatedItems[0];
	}
}
