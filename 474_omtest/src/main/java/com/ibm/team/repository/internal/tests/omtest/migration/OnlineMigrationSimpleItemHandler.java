/*
 * Migrates each old simple test item into the new simple type, saving a new item whose combined
 * attribute joins the two old attributes, and uses chosen item ids to drive test scenarios along
 * the way. The item with id _S-000000_____________w seeds a simple and an auditable working-copy
 * item holding foo2, deletes two old items and logs a state failure. The later item
 * _S-000499_____________w checks those stored values and rewrites them. Other ids make the handler
 * throw, create a marker file or fail once with a retryable error, some only when a system
 * property is set. replaceTypes tells the migration which old class the new class replaces.
 */
package com.ibm.team.repository.internal.tests.omtest.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.OmtestFactory;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;
import com.ibm.team.repository.migration.AbstractNewTypeHandler;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

public class OnlineMigrationSimpleItemHandler extends AbstractNewTypeHandler<SimpleOldType0> {

	JazzLog log = JazzLog.getLog(OnlineMigrationSimpleItemHandler.class);
	
	/**
	 * Set by the first call that sees item _S-000410_____________w, so that item fails once with a
	 * retryable error and passes on any later call to the same handler instance.
	 */
	private boolean state410Touched = false;
	
	/**
	 * Runs once per old item; newTypeItem is typed as the old SimpleOldType0 despite its name. The
	 * ordinary conversion is saved first, and because the id checks compare against distinct
	 * values, at most one scenario block runs for a given item.
	 */
	@Override
	public void handle(SimpleOldType0 newTypeItem, Version dataModelVersion, boolean isOnline)
			throws TeamRepositoryException {
		SimpleNewType0 newItem = OmtestFactory.eINSTANCE.createSimpleNewType0();
		copyStateFields(newTypeItem, newItem);
		// Joins the two old attributes with a bar, e.g. attrib1 "a" and attrib2 "b" give "a|b"; a
		// null attribute is written as the text null by string concatenation.
		newItem.setCombinedAttrib(newTypeItem.getAttrib1() + "|" + newTypeItem.getAttrib2());
		getRepositoryItemService().saveItemInTxn(newItem);
		// Seeding step whose stored values are what the _S-000499_____________w block later
		// expects.
		if (newTypeItem.getItemId().getUuidValue().equals("_S-000000_____________w")) {
			// Builds a working-copy simple item whose item, state and requested state ids all use
			// one fixed value, and whose context and modification data are taken from the item
			// being migrated.
			SimpleNewType0 workingItem = OmtestFactory.eINSTANCE.createSimpleNewType0();
			workingItem.setWorkingCopy(true);
			workingItem.setItemId(UUID.valueOf("_S-999999_____________w"));
			workingItem.setStateId(UUID.valueOf("_S-999999_____________w"));
			workingItem.setContextId(newTypeItem.getContextId());
			workingItem.setModified(newTypeItem.getModified());
			workingItem.setModifiedBy(newTypeItem.getModifiedBy());
			workingItem.setRequestedStateId(UUID.valueOf("_S-999999_____________w"));
			workingItem.setRequestedModified(newTypeItem.getModified());
			workingItem.setCombinedAttrib("foo");
			getRepositoryItemService().saveItemInTxn(workingItem);
			SimpleNewType0Handle handle = OmtestFactory.eINSTANCE.createSimpleNewType0Handle();
			handle.setItemId(UUID.valueOf("_S-999999_____________w"));
			// Fetches the saved item back and edits a working copy of the fetched state rather
			// than the object saved above, so the second save writes foo2 over the stored value.
			workingItem = (SimpleNewType0) getRepositoryItemService().fetchItem(handle, null);
			workingItem = (SimpleNewType0) workingItem.getWorkingCopy();
			workingItem.setCombinedAttrib("foo2");
			getRepositoryItemService().saveItemInTxn(workingItem);
			
			// Same pattern for the auditable type, which also clears its predecessor links and
			// extracted value and uses a state id that differs from its item id.
			AuditableNewType0 auditableWorkingItem = OmtestFactory.eINSTANCE.createAuditableNewType0();
			auditableWorkingItem.setWorkingCopy(true);
			auditableWorkingItem.setItemId(UUID.valueOf("_A-999999_____________w"));
			auditableWorkingItem.setStateId(UUID.valueOf("_A-999999_000000______w"));
			auditableWorkingItem.setContextId(newTypeItem.getContextId());
			auditableWorkingItem.setModified(newTypeItem.getModified());
			auditableWorkingItem.setModifiedBy(newTypeItem.getModifiedBy());
			auditableWorkingItem.setMergePredecessor(null);
			auditableWorkingItem.setPredecessor(null);
			auditableWorkingItem.setWorkingCopyPredecessor(null);
			auditableWorkingItem.setRequestedModified(newTypeItem.getModified());
			auditableWorkingItem.setRequestedStateId(UUID.valueOf("_A-999999_000000______w"));
			auditableWorkingItem.setCombinedAttrib("foo");
			auditableWorkingItem.isComplete();
			auditableWorkingItem.setExtracted(null);
			getRepositoryItemService().saveItemInTxn(auditableWorkingItem);
			AuditableNewType0Handle auditableHandle = OmtestFactory.eINSTANCE.createAuditableNewType0Handle();
			auditableHandle.setItemId(UUID.valueOf("_A-999999_____________w"));
			auditableWorkingItem = (AuditableNewType0) getRepositoryItemService().fetchItem(auditableHandle, null);
			auditableWorkingItem = (AuditableNewType0) auditableWorkingItem.getWorkingCopy();
			auditableWorkingItem.setCombinedAttrib("foo2");
			auditableWorkingItem.setExtracted(null);
			getRepositoryItemService().saveItemInTxn(auditableWorkingItem);

			// Deletes two old-type items through handles built by the factory.
			SimpleOldType0Handle toDeleteHandle = OmtestFactory.eINSTANCE.createSimpleOldType0Handle();
			toDeleteHandle.setItemId(UUID.valueOf("_S-999998_____________w"));
			getRepositoryItemService().deleteItem(toDeleteHandle);
			AuditableOldType0Handle toDeleteAuditableHandle = OmtestFactory.eINSTANCE.createAuditableOldType0Handle();
			toDeleteAuditableHandle.setItemId(UUID.valueOf("_A-999998_____________w"));
			getRepositoryItemService().deleteItem(toDeleteAuditableHandle);
			
			// Log a failure for this particular state.
			logChangeEventForStateFailure(newTypeItem, "Simple item test message", 
					new Timestamp(System.currentTimeMillis() + 1471228928L));
		}
		
		// Boolean.getBoolean is true only when the named system property equals true, ignoring
		// case, so this failure stays off unless the test sets
		// OnlineMigrateSimpleItemHandler.failOnState210.
		if (newTypeItem.getItemId().getUuidValue().equals("_S-000210_____________w") &&
				Boolean.getBoolean("OnlineMigrateSimpleItemHandler.failOnState210")) {
			throw new TeamRepositoryException("Failed on state 210.");
		}
		
		if (newTypeItem.getItemId().getUuidValue().equals("_S-000310_____________w") &&
				Boolean.getBoolean("OnlineMigrateSimpleItemHandler.triggerStopOn310")) {
			// Creates an empty .onlineMigrateStop file relative to the working directory;
			// createNewFile returns false without error if the file exists, and an IOException is
			// rethrown unchecked.
			File file = new File(".onlineMigrateStop");
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		// The flag is set before the throw, so when the same instance retries this item it goes
		// through.
		if (newTypeItem.getItemId().getUuidValue().equals("_S-000410_____________w") && !state410Touched) {
			state410Touched = true;
			throw new RetryableDatabaseException("Retryable database error on state 410.");
		}
		
		// Verification step: throws unless the earlier seeding step stored foo2 in both seeded
		// items. Each item is then set to bar through a working copy, fetched again to check that
		// bar is read back, and finally set to baz.
		if (newTypeItem.getItemId().getUuidValue().equals("_S-000499_____________w")) {
			SimpleNewType0Handle handle = OmtestFactory.eINSTANCE.createSimpleNewType0Handle();
			handle.setItemId(UUID.valueOf("_S-999999_____________w"));
			SimpleNewType0 newSimple = (SimpleNewType0) getRepositoryItemService().fetchItem(handle, null);
			String attrib = newSimple.getCombinedAttrib();
			if (!attrib.equals("foo2")) {
				throw new TeamRepositoryException("Expected test sample item to be 'foo2', but was '" + attrib + "'");
			}
			newSimple = (SimpleNewType0) newSimple.getWorkingCopy();
			newSimple.setCombinedAttrib("bar");
			getRepositoryItemService().saveItemInTxn(newSimple);
			newSimple = (SimpleNewType0) getRepositoryItemService().fetchItem(handle, null);
			attrib = newSimple.getCombinedAttrib();
			if (!attrib.equals("bar")) {
				throw new TeamRepositoryException("Expected test sample item to be 'bar', but was '" + attrib + "'");
			}
			newSimple = (SimpleNewType0) newSimple.getWorkingCopy();
			newSimple.setCombinedAttrib("baz");
			getRepositoryItemService().saveItemInTxn(newSimple);
			
			AuditableNewType0Handle auditableHandle = OmtestFactory.eINSTANCE.createAuditableNewType0Handle();
			auditableHandle.setItemId(UUID.valueOf("_A-999999_____________w"));
			AuditableNewType0 newItemA = (AuditableNewType0) getRepositoryItemService().fetchItem(auditableHandle, null);
			attrib = newItemA.getCombinedAttrib();
			if (!attrib.equals("foo2")) {
				throw new TeamRepositoryException("Expected test sample item to be 'foo2', but was '" + attrib + "'");
			}
			newItemA = (AuditableNewType0) newItemA.getWorkingCopy();
			newItemA.setCombinedAttrib("bar");
			newItemA.setExtracted(null);
			getRepositoryItemService().saveItemInTxn(newItemA);
			newItemA = (AuditableNewType0) getRepositoryItemService().fetchItem(auditableHandle, null);
			attrib = newItemA.getCombinedAttrib();
			if (!attrib.equals("bar")) {
				throw new TeamRepositoryException("Expected test sample item to be 'bar', but was '" + attrib + "'");
			}
			newItemA = (AuditableNewType0) newItemA.getWorkingCopy();
			newItemA.setCombinedAttrib("baz");
			newItemA.setExtracted(null);
			getRepositoryItemService().saveItemInTxn(newItemA);
		}
		
		// Builds the handles from the item type registry, by EClass name and the
		// com.ibm.team.repository.tests.omtest namespace, rather than from the factory as in the
		// seeding step.
		if (newTypeItem.getItemId().getUuidValue().equals("_S-999996_____________w")) {
			// Delete some old-type items.
			IItemType simpleItem = IItemType.IRegistry.INSTANCE.getItemType(
							OmtestPackage.eINSTANCE.getSimpleOldType0().getName(),
							"com.ibm.team.repository.tests.omtest");
			IItemType auditableItem = IItemType.IRegistry.INSTANCE.getItemType(
					OmtestPackage.eINSTANCE.getAuditableOldType0().getName(),
					"com.ibm.team.repository.tests.omtest");
			getRepositoryItemService().deleteItem(
					simpleItem.createItemHandle(UUID.valueOf("_S-999997_____________w"), null));
			getRepositoryItemService().deleteItem(
					auditableItem.createItemHandle(UUID.valueOf("_A-999997_____________w"), null));
		}
	}
	
	/**
	 * Adds the SimpleOldType0 to SimpleNewType0 mapping to the map the base handler returns, and
	 * returns that same map.
	 */
	@Override
	public Map<Class<? extends IItem>, Class<? extends IItem>> replaceTypes() {
		final Map<Class<? extends IItem>, Class<? extends IItem>> classMap = super.replaceTypes();
		classMap.put(SimpleOldType0.class, SimpleNewType0.class);
		return classMap;
	}
	
	/**
	 * Looked up through getService on every call rather than cached in a field.
	 */
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
}
