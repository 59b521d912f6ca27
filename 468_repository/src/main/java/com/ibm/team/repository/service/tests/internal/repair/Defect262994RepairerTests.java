/*
 * Tests Defect262994Repairer, whose updateContexts pass adds a self reference to contexts that
 * lack one and returns how many it changed. setUp wires the repairer to the internal transaction
 * and context manager services, and it makes the test contributor the starting member of each
 * context created here. testRepair builds a public context, a context that already contains
 * itself, and one that doesn't. It then checks membership before and after the repair, and it
 * checks that a further pass finds nothing left to change.
 */
package com.ibm.team.repository.service.tests.internal.repair;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.migration.internal.repair.Defect262994Repairer;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;

public class Defect262994RepairerTests extends AbstractRepositoryServiceTest {

	IInternalContextManagerService contextManagerService;
	IInternalTransactionService internalTransactionService;
	Defect262994Repairer repairer;
	/**
	 * Member given to every context that createNewContext makes; it is set in setUp.
	 */
	ContextMember creationMember;
	private static final int contextsToFix = 100000;

	public Defect262994RepairerTests(String name) {
		super(name);
	}

	@Override
	public void setUp() {

		contextManagerService = getService(IInternalContextManagerService.class);
		internalTransactionService = getService(IInternalTransactionService.class);
		repairer = new Defect262994Repairer(internalTransactionService,
				contextManagerService);
		try {
			creationMember = new ContextMember(getTestContrib().getItemId(),
					ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR);
		} catch (TeamRepositoryException e) {
			// Stops the test at setup when the test contributor can't be resolved.
			fail("Error getting test contributor in setup");
		}
	}

	public void testRepair() throws TeamRepositoryException {
		// A first pass repairs contexts left by earlier tests, so later counts reflect only the
		// contexts made here; its result is overwritten.
		int updatedContexts = repairer.updateContexts();

		// create a context which will not be updated
		UUID publicContext = createNewContext();
		contextManagerService.setPublic(publicContext, true);

		// create a context which already has a self reference
		UUID privateContextWithSelfReference = createNewContext();
		// A contributor handle whose item ID is the context's own UUID is how a context is entered
		// as a member of itself.
		IContributorHandle selfReferenceHandle = createSelfReferenceHandle(privateContextWithSelfReference);
		contextManagerService.addUserToContext(selfReferenceHandle,
				privateContextWithSelfReference);

		// create context we are going to fix
		UUID privateContextNoSelfReference = createNewContext();

		// check that only the context with the self reference is a member of itself
		assertFalse(contextManagerService
				.isMemberInContext(new ContextMember(
						privateContextNoSelfReference,
						ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR),
						privateContextNoSelfReference, false));
		assertTrue(contextManagerService
				.isMemberInContext(new ContextMember(
						privateContextWithSelfReference,
						ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR),
						privateContextWithSelfReference, false));

		updatedContexts = repairer.updateContexts();

		// The check uses >= rather than ==, since the count covers every context the pass changed,
		// not just the one made here.
		assertTrue("The context missing a self reference was not updated.",
				updatedContexts >= 1);
		assertTrue(contextManagerService
				.isMemberInContext(new ContextMember(
						privateContextNoSelfReference,
						ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR),
						privateContextNoSelfReference, false));
		// A pass right after the repair must find nothing to change, which shows that repeated
		// runs are harmless.
		updatedContexts = repairer.updateContexts();
		assertTrue("No contexts should have been updated, but were",
				updatedContexts == 0);
	}

	private IContributorHandle createSelfReferenceHandle(UUID itemId) {
		ContributorHandle contribHandle = RepositoryFactory.eINSTANCE
				.createContributorHandle();
		contribHandle.setItemId(itemId);
		return contribHandle;
	}

	/**
	 * Creates contextsToFix contexts, none with a self reference, and expects a single pass to
	 * report more updates than that count.
	 */
	public void _testRepairPerformance() throws TeamRepositoryException {

		int updatedContexts = repairer.updateContexts();
		for (int index = 0; index < contextsToFix; index++) {
			createNewContext();
		}

		updatedContexts = repairer.updateContexts();
		String message = "Not all contexts were fixed, expected %s but was %s";
		assertTrue(String.format(message, contextsToFix, updatedContexts),
				updatedContexts > contextsToFix);
	}

	/**
	 * Each new context starts with creationMember as its only member.
	 */
	private UUID createNewContext() throws TeamRepositoryException {
		return contextManagerService
				.createContextWithMembers(new ContextMember[] { creationMember });
	}
}
