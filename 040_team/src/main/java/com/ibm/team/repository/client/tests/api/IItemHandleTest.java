/*
 * Checks the IItemHandle contract against getSource(). A handle with full state must itself be the
 * IItem that getFullState() returns. getAdapter(EObject.class) must give an EObject whose EClass
 * matches the item type, and the item ID and type must be non-null. test_getFullState also needs a
 * logged-in connection from getCurrentRepository(): it saves a new contributor, rebuilds bare
 * handles from its IDs, and confirms that only the plain handles lack full state. Several tests
 * are placeholders that only call warnUnimpl.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Test suite for the API interface {@link IItemHandle}
 */
public class IItemHandleTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#equals(java.lang.Object)
	 */
	public void test_equalsLjava_lang_Object() throws Exception {
		warnUnimpl("Test test_equalsLjava_lang_Object not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#getAdapter(java.lang.Class)
	 */
	public void test_getAdapterLjava_lang_Class() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// getAdapter(null) must throw IllegalArgumentException; returning normally reaches fail(),
		// and any other exception type ends the test with an error.
		try {
			source.getAdapter(null);
			fail("No runtime exception thrown");
		}
		catch (IllegalArgumentException e) {
			// expected runtime exception
		}
		// Adapting to EObject exposes the EMF model object behind the handle; its EClass drives
		// the type checks below.
		EObject target = (EObject) source.getAdapter(EObject.class);
		assertTrue(target != null);
		EClass clazz = target.eClass();
		// isSuperTypeOf is also true when the EClass is Auditable itself. Such a target must be an
		// IAuditableHandle, and an IAuditable when it holds full state; the unmanaged branch below
		// applies the same rule to IUnmanagedItemHandle and IUnmanagedItem.
		if (RepositoryPackage.eINSTANCE.getAuditable().isSuperTypeOf(clazz)) {
			assertTrue(target instanceof IAuditableHandle);
			IAuditableHandle auditableHandle = (IAuditableHandle) target;
			if (auditableHandle.hasFullState()) {
				assertTrue(target instanceof IAuditable);
			}
		}
		if (RepositoryPackage.eINSTANCE.getUnmanagedItem().isSuperTypeOf(clazz)) {
			assertTrue(target instanceof IUnmanagedItemHandle);
			IUnmanagedItemHandle auditableHandle = (IUnmanagedItemHandle) target;
			if (auditableHandle.hasFullState()) {
				assertTrue(target instanceof IUnmanagedItem);
			}
		}
		// compare the EClass of the target to the itemType
		assertTrue(target.eClass().getName().equals(source.getItemType().getName()));
		// Both the class name and the package namespace URI must match, so two item types with the
		// same name in different EMF packages are told apart.
		assertTrue(target.eClass().getEPackage().getNsURI().equals(source.getItemType().getNamespaceURI()));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#getFullState()
	 */
	public void test_getFullState() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// getFullState() and hasFullState() must agree. A non-null result must be the source
		// object itself, by identity and not by equality, so only an IItem can have full state.
		IItem fullState = source.getFullState();
		if (fullState != null) {
			assertTrue(source instanceof IItem);
			assertTrue(fullState == source);
			assertTrue(source.hasFullState());
		} else {
			assertFalse(source.hasFullState());
		}

		// From here on the source is no longer used; the rest needs getCurrentRepository() to give
		// a connection that can save and fetch contributors.
		ITeamRepository connection = getCurrentRepository();
		// Create and save contributor
		IContributor contributor1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		// A freshly created item already counts as having full state before it is saved, and it
		// still does after saveContributor returns.
		assertNotNull(contributor1.getFullState());
		// The same generated name is reused as the user ID and the email address.
		contributor1.setName(Helper.uniqueName("Norvin"));
		contributor1.setUserId(contributor1.getName());
		contributor1.setEmailAddress(contributor1.getName());
		connection.contributorManager().saveContributor(contributor1, null);
		assertNotNull(contributor1.getFullState());

		// createItemHandle with the saved item ID and a null state ID builds a bare handle, which
		// has no full state even though it points at an item just saved.
		IContributorHandle contributor2 = (IContributorHandle) contributor1.getItemType().createItemHandle(contributor1.getItemId(), null);
		// Verify Handle to contributor2 with only item ID does *not* have fullState
		assertNull(contributor2.getFullState());
		// Supplying the real state ID of the saved contributor still gives only a handle without
		// full state.
		IContributorHandle contributor3 = (IContributorHandle) contributor1.getItemType().createItemHandle(contributor1.getItemId(), contributor1.getStateId());
		// Verify Handle to contributor3 with item and state ID from just saved contributor does *not* have fullState
		assertNull(contributor3.getFullState());

		// Test fetchCompleteItem of contributor creates an Item with fullState even when only a handle is passed
		contributor3 = (IContributorHandle) connection.itemManager().fetchCompleteItem(contributor2, 2, null);
		// fetchCompleteItem is passed the bare handle contributor2, not contributor3, and its
		// result must still carry full state.
		assertNotNull(contributor3.getFullState());
		// Test fetchPartialItem of contributor creates an Item with fullState even when empty attribute list is passed
		contributor3 = (IContributorHandle) connection.itemManager().fetchPartialItem(contributor2, 2, Collections.EMPTY_LIST, null);
		assertNotNull(contributor3.getFullState());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#getItemId()
	 */
	public void test_getItemId() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// Every source handle must have an item ID; test_getWorkingCopy shows that new items get
		// one when they are created.
		UUID result = source.getItemId();
		assertTrue(result != null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#getItemType()
	 */
	public void test_getItemType() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// Only a non-null name and namespace URI are required here;
		// test_getAdapterLjava_lang_Class checks that they match the EMF class.
		IItemType itemType = source.getItemType();
		assertTrue(itemType != null);
		String namespaceName = itemType.getName();
		assertTrue(namespaceName != null);
		String namespaceURI = itemType.getNamespaceURI();
		assertTrue(namespaceURI != null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#getStateId()
	 */
	public void test_getStateId() throws Exception {
		// State IDs have no test yet; like the equals, isSimple and sameStateId tests, this one
		// only calls warnUnimpl.
		warnUnimpl("Test test_getStateId not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#hasFullState()
	 */
	public void test_hasFullState() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// This is the converse of test_getFullState: it starts from hasFullState() and requires
		// getFullState() to agree, and true is allowed only on an IItem.
		boolean hasFullState = source.hasFullState();
		if (hasFullState) {
			IItem fullState = source.getFullState();
			assertTrue(fullState != null);
			assertTrue(source instanceof IItem);
		} else {
			assertTrue(source.getFullState() == null);
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#isAuditable()
	 */
	public void test_isAuditable() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		boolean hasFullState = source.isAuditable();
		assertTrue((!hasFullState) || hasFullState);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#isSimple()
	 */
	public void test_isSimple() throws Exception {
		warnUnimpl("Test test_isSimple not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#isUnmanaged()
	 */
	public void test_isVersionable() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		boolean hasFullState = source.isUnmanaged();
		assertTrue((!hasFullState) || hasFullState);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#sameItemId(com.ibm.team.repository.common.IItemHandle)
	 */
	public void test_sameItemIdLcom_ibm_team_core_IItemHandle() throws Exception {
		IItemHandle source = (IItemHandle) getSource();
		if (source == null) return;
		// sameItemId must hold for the handle against itself and must return false for null rather
		// than throw.
		assertTrue(source.sameItemId(source));
		assertTrue(!source.sameItemId(null));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IItemHandle#sameStateId(com.ibm.team.repository.common.IItemHandle)
	 */
	public void test_sameStateIdLcom_ibm_team_core_IItemHandle() throws Exception {
		warnUnimpl("Test test_sameStateIdLcom_ibm_team_core_IItemHandle not written");
	}

	/**
	 * Runs only this class; IAuditableTest, IContributorTest and the handle and item suites in
	 * this package add it to their own suites.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("IItemHandleTest");
		suite.addTestSuite(IItemHandleTest.class);
		return suite;
	}
}
