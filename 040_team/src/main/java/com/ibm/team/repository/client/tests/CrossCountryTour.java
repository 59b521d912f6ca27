/*
 * Takes one contributor through a full round trip against the logged-in repository: create it
 * locally, save it, fetch the item, fetch its complete state, edit a working copy and save again.
 * After each step it asserts the item id, state id, working-copy and new-item flags, the four
 * predecessor links and the modification fields. The verifiers share two fields: teamId is set
 * after step 1 and firstState after step 1b, and later verifiers compare against them. They must
 * therefore run in the order the test calls them. verifySimilar compares two EMF objects feature
 * by feature, skipping a fixed pair of handle features plus any exclusions the caller passes.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/* 
 * This tests basic interaction with an item -- Contributor
 */
public class CrossCountryTour extends AbstractAutoLoginClientTest {
	/**
	 * Both names come from Helper.uniqueName. John's name fills the name, user id and email in
	 * step 1, and Bob's replaces the name in step 5.
	 */
	private final String contributorJohn = Helper.uniqueName("Contributor John");
	private final String contributorBob = Helper.uniqueName("Contributor Bob"); 
	/**
	 * Item id of the new contributor. verifyContributorAfterStep1 sets it and
	 * verifyContributorAfterStep1b compares against it.
	 */
	private UUID teamId;
	/**
	 * State id after the first save, set by verifyContributorAfterStep1b. Step 4 expects the
	 * working copy's working-copy predecessor to equal it.
	 */
	private UUID firstState;

	public CrossCountryTour(String name) {
		super(name);
	}

	public void testAuditableCrossCountryTour() throws TeamRepositoryException {
		ITeamRepository repo1 = repo;
		verifyRepositoryAfterLogin(repo1);

		//step 1: create new contributor locally
		IContributor  c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		// The same unique string goes into name, user id and email address, but only the name is
		// asserted later.
		c1.setName(contributorJohn);
		c1.setUserId(contributorJohn);
		c1.setEmailAddress(contributorJohn);
		
		verifyContributorAfterStep1(c1);
		
		//step 1b: save
		repo1.contributorManager().saveContributor(c1, null);
		
		verifyContributorAfterStep1b(c1, repo1);
		
		//step 2: query for contributor
		IContributor c2 = (IContributor) repo1.itemManager().fetchCompleteItem(c1, 
																									0, null);
		// The fetched item must be a different object from c1. Its features must match c1 except
		// modified, modifiedBy, details and context id.
		verifyContributorAfterStep2(c2, c1);
		 
		//step 3: fetch default state.
		IContributor  c3 = (IContributor) repo1.itemManager().fetchCompleteState(c2, null);
		
		// This comparison differs from step 2 in two ways: context id is no longer excluded, and
		// modified and modifiedBy must now be set.
		verifyContributorAfterStep3(c3, c2);
		
		//step 4: create a working copy (step 4a and 4b are part of the same operation)
		IContributor c4 = (IContributor) c3.getWorkingCopy();
		//step 5: change contributor
		c4.setName(contributorBob);

		// The working copy is a separate object with the same item id, and its name is already
		// Bob's.
		verifyContributorAfterStep4(c4, c3);
		
		//step 5b: check contributor back in.
		repo1.contributorManager().saveContributor(c4, null);
		// Compared against c3 because the save changes c4 in place, so c4 no longer shows its
		// working-copy state.
		verifyContributorAfterStep4b(c4, c3);
	}
	
	/**
	 * The logged-in contributor's name must equal getUsername() from the base class.
	 */
	private void verifyRepositoryAfterLogin(ITeamRepository repo1) {
		assertTrue(repo1.loggedIn());
		assertNotNull(repo1.loggedInContributor());
		assertEquals(getUsername(), repo1.loggedInContributor().getName());
	}
	
	private void verifyContributorAfterStep1(IContributor newContrib) {
		Contributor contributor = (Contributor) newContrib;
		
		// The expected type name comes from the EMF package metadata, while the namespace is a
		// literal.
		assertEquals(RepositoryPackage.eINSTANCE.getContributor().getName(), ((ItemType) newContrib.getItemType()).getName());
		assertEquals("com.ibm.team.repository", ((ItemType) newContrib.getItemType()).getNamespaceURI());
		assertNotNull(newContrib.getItemId());
		// Recording teamId here means this verifier must run before verifyContributorAfterStep1b.
		teamId = newContrib.getItemId();
		// An item that has never been saved has no state id yet and counts as both a working copy
		// and a new item.
		assertNull(newContrib.getStateId());
		assertTrue(newContrib.isWorkingCopy());
		assertTrue(newContrib.isNewItem());
		assertEquals(contributorJohn, contributor.getName());
		// Both are still null here. Step 3 shows they are populated only after a complete state
		// fetch.
		assertNull(newContrib.modified());
		assertNull(newContrib.getModifiedBy());
		
		// An item that has never been saved has none of the four predecessor links.
		assertNull(contributor.getPredecessor());
		assertNull(contributor.getMergePredecessor());
		assertNull(contributor.getWorkingCopyPredecessor());
		assertNull(contributor.getWorkingCopyMergePredecessor());
}
/**
 * verifies that the saved contributor matches the contributor before it is saved.
 * @param newContrib
 */
private void verifyContributorAfterStep1b(IContributor newContrib, ITeamRepository repository) {		
		final Contributor contributor = (Contributor) newContrib;
		assertEquals(teamId, newContrib.getItemId());
		// Here the type name is the literal "Contributor", while step 1 derives it from
		// RepositoryPackage.
		assertEquals("Contributor" , ((ItemType) newContrib.getItemType()).getName());
		assertEquals("com.ibm.team.repository", ((ItemType) newContrib.getItemType()).getNamespaceURI());
		assertEquals(teamId, newContrib.getItemId());
		assertNotNull(newContrib.getStateId());
		// verifyContributorAfterStep4 relies on this value as the working copy's predecessor.
		firstState = newContrib.getStateId(); 
		assertFalse(newContrib.isWorkingCopy()); 
		assertFalse(newContrib.isNewItem());
		assertEquals(contributorJohn, contributor.getName());
		// Even after the save, the local object still has no modification info.
		assertNull(newContrib.modified());
		assertNull(newContrib.getModifiedBy());
		
		assertNull(contributor.getPredecessor());
		assertNull(contributor.getMergePredecessor());
		assertNull(contributor.getWorkingCopyPredecessor());
		assertNull(contributor.getWorkingCopyMergePredecessor());
	}
	private void verifyContributorAfterStep2(IContributor contribAfterFetch, IContributor contribBeforeFetch) {
		// Identity check: the fetch must produce a new object rather than hand back c1.
		assertFalse(contribAfterFetch == contribBeforeFetch);
		// These four features may legitimately differ between the saved local object and the
		// fetched item, so they are left out of the comparison.
		verifySimilar((EObject) contribAfterFetch, (EObject) contribBeforeFetch, new EStructuralFeature[] { 
				RepositoryPackage.eINSTANCE.getItem_Modified(), 
				RepositoryPackage.eINSTANCE.getItem_ModifiedBy(),
				RepositoryPackage.eINSTANCE.getContributor_Details(),
				RepositoryPackage.eINSTANCE.getItem_ContextId()	});
	}
	private void verifyContributorAfterStep3(IContributor contribAfterFetch, IContributor cobtribBeforeFetch) {
		assertFalse(contribAfterFetch == cobtribBeforeFetch);
		//fetched complete now so modifiedDate is defined
		verifySimilar((EObject) contribAfterFetch, (EObject) cobtribBeforeFetch, new EStructuralFeature[] { 
																									RepositoryPackage.eINSTANCE.getItem_Modified(),
																									RepositoryPackage.eINSTANCE.getItem_ModifiedBy(),
																									RepositoryPackage.eINSTANCE.getContributor_Details() });
		// After a complete state fetch both fields must be filled, which is why the comparison
		// above excludes them.
		assertNotNull("Contributor#modified should not be null", ((Contributor) contribAfterFetch).getModified());
		assertNotNull("Contributor#modifiedBy should not be null", ((Contributor) contribAfterFetch).getModifiedBy());
	}
	private void verifyContributorAfterStep4(IContributor workingCopyContrib, IContributor contribBefore) {
		assertFalse(workingCopyContrib == contribBefore);
		assertEquals(contribBefore.getItemType(), workingCopyContrib.getItemType());
		assertEquals(contribBefore.getItemId(), workingCopyContrib.getItemId());
		Contributor contributorWC = (Contributor) workingCopyContrib;
		//workingCopy state is always null
		assertNull(contributorWC.getStateId());
		
		assertTrue(workingCopyContrib.isWorkingCopy());
		
		//working copies are never new.
		assertFalse(contributorWC.isNewItem());
		
		// Links the working copy to the state it was taken from, recorded in step 1b.
		assertEquals(firstState, contributorWC.getWorkingCopyPredecessor());
		assertNull(contributorWC.getWorkingCopyMergePredecessor());
		
		// A working copy starts without modification info even though c3 has it.
		assertNull(contributorWC.getModified());
		assertNull(contributorWC.getModifiedBy());
		
		assertNull(contributorWC.getPredecessor());
		assertNull(contributorWC.getMergePredecessor());

		assertEquals(contributorBob, workingCopyContrib.getName());
	}
	private void verifyContributorAfterStep4b(IContributor savedContrib, IContributor contribBeforeChanges) {
		assertFalse(savedContrib == contribBeforeChanges);
		assertEquals(contribBeforeChanges.getItemType(), savedContrib.getItemType());
		assertEquals(contribBeforeChanges.getItemId(), savedContrib.getItemId());
		Contributor contributor = (Contributor) savedContrib;
		// The second save gives c4 a state id; it is not compared with firstState.
		assertNotNull(contributor.getStateId());
		
		assertFalse(savedContrib.isWorkingCopy());
		assertFalse(savedContrib.isNewItem());
		// The save clears the working-copy predecessor that step 4 found set.
		assertNull(contributor.getWorkingCopyPredecessor());
		assertNull(contributor.getWorkingCopyMergePredecessor());
		
		// As after step 1b, the locally saved object has no modification info.
		assertNull(contributor.getModified());
		assertNull(contributor.getModifiedBy());
		
		assertNull(contributor.getPredecessor());
		assertNull(contributor.getMergePredecessor());

		assertEquals(contributorBob, savedContrib.getName());
	}
	
	/**
	 * makes some very cursory assertions that the values of these two objects are similar.
	 */
	private void verifySimilar(EObject actual, EObject expected, EStructuralFeature[] exclusions) {
		// The eClasses must be identical. The loop then walks every feature of that class,
		// including inherited ones.
		final EClass actualEClass = actual.eClass();
		assertEquals(expected.eClass(), actualEClass);
		final Iterator iFeatures = actualEClass.getEAllStructuralFeatures().iterator();
		while (iFeatures.hasNext()) {
			EStructuralFeature feat = (EStructuralFeature) iFeatures.next();
			// The Origin and Immutable handle features are always skipped, whatever the caller
			// passes in exclusions.
			boolean excluded = feat == RepositoryPackage.eINSTANCE.getItemHandle_Origin() ||
			feat == RepositoryPackage.eINSTANCE.getItemHandle_Immutable();
			// The scan stops at the first match. For example, a list of four exclusions is read at
			// most four times per feature.
			for (int i=0; i<exclusions.length && !excluded; ++i) {
				if (feat == exclusions[i]) {
					excluded = true;
					break;
				}
			}
			if (!excluded) {
					Object actualValue = actual.eGet(feat);
					// A null actual value requires a null expected value. Otherwise equals is
					// called on the actual value, so actual "x" against expected null fails. The
					// feature name serves as the failure message.
					if (actualValue == null) {
						assertTrue(feat.getName(), expected.eGet(feat) == null);
					} else {
							assertTrue(feat.getName(), actualValue.equals(expected.eGet(feat)));
					}
			}
		}
	}
}
