/*
 * Seeds a freshly created repository with test data, but only when the system property
 * OmtestRepositoryInitializer.addTestItemStates is true. It creates simple items, then auditable
 * items with a first state and a random number of later states, then a few auditable links between
 * them. Every saved item, state and link except the last 100 random states draws its timestamp
 * from the shared counter modified, which is incremented on each use. The item types and the
 * context must be set in initializeNewRepository before any helper runs, and an auditable item
 * must be created before further states are added to it.
 */
package com.ibm.team.repository.internal.tests.omtest.util;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.IRepositoryInitializerContext;

import java.sql.Timestamp;
import java.util.Random;

public class OmtestRepositoryInitializer extends AbstractRepositoryComponentInitializer {

	/**
	 * Item ids are built by formatting a number into these patterns; for example
	 * String.format(simpleIdFormat, 42) gives "_S-000042_____________w". The state pattern takes
	 * an item number and a state number.
	 */
	static String simpleIdFormat = "_S-%06d_____________w";
	static String auditableIdFormat = "_A-%06d_____________w";
	static String auditableStateFormat = "_A-%06d-%06d______w";

	IItemType simpleOldType;
	IItemType auditableOldType;
	IRepositoryInitializerContext context;
	/**
	 * Starts one week (604,800,000 ms) before construction; each use takes the current value and
	 * adds 1 ms, so timestamps rise in creation order.
	 */
	long modified = System.currentTimeMillis() - (7*24*60*60*1000L);

	static JazzLog log = JazzLog.getLog(OmtestRepositoryInitializer.class);

	public OmtestRepositoryInitializer() {}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.IRepositoryInitializer#initializeNewRepository(com.ibm.team.repository.service.IRepositoryInitializerContext)
	 */
	public void initializeNewRepository(IRepositoryInitializerContext context) throws TeamRepositoryException {
		this.context = context;

		// Boolean.getBoolean yields false when the property is absent or not "true", so by default
		// nothing is created, though the context is still kept.
		if (!Boolean.getBoolean("OmtestRepositoryInitializer.addTestItemStates"))
			return;

		// Both types must be resolved here, before any helper is called, because the helpers
		// create items and handles from these fields.
		simpleOldType = IItemType.IRegistry.INSTANCE.getItemType(OmtestPackage.eINSTANCE.getSimpleOldType0().getName(), "com.ibm.team.repository.tests.omtest");
		auditableOldType = IItemType.IRegistry.INSTANCE.getItemType(OmtestPackage.eINSTANCE.getAuditableOldType0().getName(), "com.ibm.team.repository.tests.omtest");

		// ensure there is item 999997
		createSimpleItem(999997);

		// #1 create simple items
		for (int i = 0; i < 500; ++i){

			createSimpleItem(i);

			// The link is made only once item 1 exists, so both of its ends have already been
			// added.
			if(i == 1){
				// link simple item 0 to simple item 1
				createAuditableLink(
						simpleOldType.createItemHandle(UUID.valueOf(String.format(simpleIdFormat, 0)), null),
						simpleOldType.createItemHandle(UUID.valueOf(String.format(simpleIdFormat, i)), null),
						modified++);
			}

		}

		// #2 create 100 "historical" first states for auditable items
		AuditableOldType0[] auditables = new AuditableOldType0[100]; // latest state of each auditable item
		for (int i = 0; i < 100; ++i){

			// Each item gets state 0 from createAuditableItem and then state 1; the array keeps
			// the returned state 1 as the base for later states.
			auditables[i] = createAuditableState(createAuditableItem(i), i, 1);

			if(i == 1){
				// link auditable item 0 to auditable item 1
				createAuditableLink(
						auditableOldType.createItemHandle(UUID.valueOf(String.format(auditableIdFormat, 0)), null),
						auditableOldType.createItemHandle(UUID.valueOf(String.format(auditableIdFormat, i)), null),
						modified++);
			}
		}

		// ensure there is an auditable item 999997
		createAuditableState(createAuditableItem(999997), 999997, 1);

		// #3 create 1000 new states for auditable items at random
		int[] counts = new int[100];
		// Unseeded, so which items get extra states varies per run; only the total of 1000 new
		// states is fixed.
		Random rand = new Random();
		for(int i = 0; i < 1000; i++){
			int itemnumin = rand.nextInt(100); // 100 possibilities
			// State numbers 0 and 1 are taken, so the first pick of item 7 gives 0+2 = 2 and
			// raises counts[7] to 1; its next pick gives 3.
			int statenum = counts[itemnumin]++ + 2;
			// The new state is built from a working copy of the latest saved state of the chosen
			// item.
			AuditableOldType0 aot = (AuditableOldType0) auditables[itemnumin].getWorkingCopy();
			UUID sid = UUID.valueOf(String.format(auditableStateFormat, itemnumin, statenum));

			aot.setRequestedStateId(sid);

			// only the first 900 new states get an explicit modified timestamp
			if(i < 900){
				aot.setRequestedModified(new Timestamp(modified++)); // update modified
			}

			System.out.println("Creating auditable state [" + aot.getItemId().getUuidValue() + "," + sid.getUuidValue() + "]");
			// The entry is replaced with the returned state so the next pick of the same item
			// builds on this one.
			auditables[itemnumin] = (AuditableOldType0)context.addNewAuditable(aot, aot.getItemId());

		}

		// #4 link simple item 0 to auditable item 0
		createAuditableLink(
				simpleOldType.createItemHandle(UUID.valueOf(String.format(simpleIdFormat, 0)), null),
				auditableOldType.createItemHandle(UUID.valueOf(String.format(auditableIdFormat, 0)), null),
				modified++);

		// ensure there is an item 999996 & 999998
		createSimpleItem(999998);
		createSimpleItem(999996);
		createAuditableState(createAuditableItem(999998), 999998, 1);
	}

	/**
	 * Uses one timestamp per item; the id comes from the number, so passing the same number twice
	 * asks for the same id.
	 */
	private void createSimpleItem(int i) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(String.format(simpleIdFormat, i));
		SimpleOldType0 aCurrent = (SimpleOldType0) simpleOldType.createItem();
		aCurrent.setAttrib1("OmtestRepositoryInitializer");
		aCurrent.setAttrib2("simpleOldType0Instance");
		aCurrent.setContextId(IContext.PUBLIC);
		aCurrent.setRequestedModified(new Timestamp(modified++));

		System.out.println("Creating simple item [" + itemId.getUuidValue() + "]");
		context.addNewSimpleItem(aCurrent, itemId);

	}

	/**
	 * Creates the item together with its state number 0, marked historical, and returns what the
	 * context saved.
	 */
	private AuditableOldType0 createAuditableItem(int i) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(String.format(auditableIdFormat, i));
		UUID stateId = UUID.valueOf(String.format(auditableStateFormat, i, 0));

		AuditableOldType0 aT = (AuditableOldType0) auditableOldType.createItem();
		aT.setAttrib1("OmtestRepositoryInitializer");
		aT.setAttrib2("auditableOldType0Instance historical");
		aT.setContextId(IContext.PUBLIC);

		aT.setRequestedStateId(stateId);
		aT.setRequestedModified(new Timestamp(modified++)); // update modified

		System.out.println("Creating auditable state [" + itemId.getUuidValue() + "," + stateId.getUuidValue() + "]");

		aT = (AuditableOldType0)context.addNewAuditable(aT, itemId);

		return aT;
	}

	/**
	 * The item id is recomputed from i, so callers must pass the i of the item that aot belongs
	 * to.
	 */
	private AuditableOldType0 createAuditableState(AuditableOldType0 aot, int i, int statenum) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(String.format(auditableIdFormat, i));
		UUID stateId = UUID.valueOf(String.format(auditableStateFormat, i, statenum));

		AuditableOldType0 aT = (AuditableOldType0) aot.getWorkingCopy();
		aT.setAttrib1("OmtestRepositoryInitializer");
		aT.setAttrib2("auditableOldType0Instance current");

		aT.setRequestedStateId(stateId);
		aT.setRequestedModified(new Timestamp(modified++)); // update modified

		System.out.println("Creating auditable state [" + itemId.getUuidValue() + "," + stateId.getUuidValue() + "]");

		aT = (AuditableOldType0)context.addNewAuditable(aT, itemId);

		return aT;
	}

	/**
	 * The caller supplies the timestamp, and every call here passes modified++, keeping links in
	 * the same rising sequence as items.
	 */
	private void createAuditableLink(IItemHandle source, IItemHandle target, long ts) throws TeamRepositoryException{
		IItemReference ref1 = IReferenceFactory.INSTANCE.createReferenceToItem(source);
		IItemReference ref2 = IReferenceFactory.INSTANCE.createReferenceToItem(target);

		AuditableLink link = (AuditableLink) AuditableLinkUtils.INSTANCE.createLink("foo", ref1, ref2);
		link.setRequestedModified(new Timestamp(ts));

		System.out.println("Creating auditable link [" + link.getItemId() + "]");
		context.addNewAuditable(link, link.getItemId());

	}

}
