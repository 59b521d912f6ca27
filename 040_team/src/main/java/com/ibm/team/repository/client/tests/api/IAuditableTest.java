/*
 * Checks the IAuditable contract on whatever object getSource() supplies. A merge predecessor
 * implies a predecessor, a source that is not a working copy is not new, and a working copy has no
 * state ID. getWorkingCopy() must give a managed, non-simple copy of the same item type.
 * test_getWorkingCopy also builds contributors through IContributor.ITEM_TYPE.createItem() and
 * through RepositoryFactory, and only the first starts out as a working copy. suite() bundles
 * these tests with the IItemHandle and IItem tests.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.model.RepositoryFactory;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IAuditable}
 */
public class IAuditableTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IAuditable#getMergePredecessorState()
	 */
	public void test_getMergePredecessorState() throws Exception {
		IAuditable source = (IAuditable) getSource();
		// When getSource() returns null the test returns at once and passes with no assertions;
		// the other source-based tests repeat this guard.
		if (source == null) return;
		IAuditableHandle mergePredecessorState = source.getMergePredecessorState();
		if (mergePredecessorState != null) {
			// Only the direction merge predecessor to predecessor is checked; a null merge
			// predecessor says nothing about the regular predecessor.
			assertTrue(source.getPredecessorState() != null);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IAuditable#getPredecessorState()
	 */
	public void test_getPredecessorState() throws Exception {
		IAuditable source = (IAuditable) getSource();
		if (source == null) return;
		IAuditableHandle predecessorStateHandle = source.getPredecessorState();
	}

	public void test_getWorkingCopy() throws Exception {
		IAuditable source = (IAuditable) getSource();
		if (source == null) return;

		assertTrue(source.isAuditable());
		assertTrue(!source.isUnmanaged());
		// The source must be auditable and managed before a working copy is requested, and the
		// same flags are checked again after the call, so getWorkingCopy() must not change them on
		// the source.
		IAuditable workingCopy = (IAuditable) source.getWorkingCopy();
		assertTrue(workingCopy.isWorkingCopy());
		assertTrue(source.isAuditable());
		assertFalse(source.isUnmanaged());
		// A working copy is never simple and carries no state ID, the same rule test_isWorkingCopy
		// checks on the source.
		assertFalse(workingCopy.isSimple());
		assertFalse(workingCopy.hasStateId());
		// A source that is already a working copy must hand back itself, by identity; otherwise
		// the copy of an existing item must not be flagged as new.
		if (source.isWorkingCopy()) {
			assertTrue(source == workingCopy);
		} else {
			assertFalse(workingCopy.isNewItem());
		}
		assertTrue(source.getItemType().equals(workingCopy.getItemType()));
		// Items made by ITEM_TYPE.createItem() start as new, auditable, managed working copies
		// that already have an item ID.
		IContributor contributor1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor1.setName("IItemType.createItem() Created Contributor");
		assertTrue(contributor1.isWorkingCopy());
		assertTrue(contributor1.isNewItem());
		assertNotNull(contributor1.getItemId());
		assertTrue(contributor1.isAuditable());
		assertFalse(contributor1.isUnmanaged());
		assertFalse(contributor1.isSimple());
		// By contrast, a contributor from RepositoryFactory is not a working copy.
		IContributor contributor2 = RepositoryFactory.eINSTANCE.createContributor();
		contributor2.setName("Factory Created contributor");
		assertFalse(contributor2.isWorkingCopy());
		// Calling getWorkingCopy() on the factory-made contributor gives a new working copy with
		// an item ID and the same name.
		contributor1 = (IContributor) contributor2.getWorkingCopy();
		assertTrue(contributor1.isWorkingCopy());
		assertTrue(contributor1.isNewItem());
		assertNotNull(contributor1.getItemId());
		assertTrue(contributor1.getName().equals(contributor2.getName()));
		assertTrue(contributor1.isAuditable());
		assertFalse(contributor1.isUnmanaged());
		assertFalse(contributor1.isSimple());
		// A second createItem() rechecks the working-copy, item ID and auditable flags; the
		// unmanaged and simple flags are not checked again.
		contributor2 = (IContributor) IContributor.ITEM_TYPE.createItem();
		assertTrue(contributor2.isWorkingCopy());
		assertNotNull(contributor2.getItemId());
		assertTrue(contributor2.isAuditable());

		// any required acceptance tests for contributors should be done in IContributorTest
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IAuditable#isNewItem()
	 */
	public void test_isNewItem() throws Exception {
		IAuditable source = (IAuditable) getSource();
		if (source == null) return;
		if (!source.isWorkingCopy()) {
			assertFalse(source.isNewItem());
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IAuditable#isWorkingCopy()
	 */
	public void test_isWorkingCopy() throws Exception {
		IAuditable source = (IAuditable) getSource();
		if (source == null) return;
		if (source.isWorkingCopy()) {
			assertTrue(!source.hasStateId());
		}

	}

	/**
	 * Running IItemHandleTest and IItemTest in the same suite also checks the IAuditable source
	 * against the item handle and item contracts.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("IAuditableTest");
		suite.addTestSuite(IAuditableTest.class);
		suite.addTestSuite(IItemHandleTest.class);
		suite.addTestSuite(IItemTest.class);
		return suite;
	}
}
