package com.ibm.team.process.internal.rcp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.RepositoryFactory;

/**
 * A user of an external registry shown in the contributor selection: a valid one is known by its
 * user id, an invalid one by the registry's message.
 */
public class ContributorDialogItemExternalUserTest {

	private static ExternalUser user(boolean valid, String message) {
		ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
		user.getUserIds().add("jdoe"); //$NON-NLS-1$
		user.getFullNames().add("Jane Doe"); //$NON-NLS-1$
		ExternalUserStatus status = RepositoryFactory.eINSTANCE.createExternalUserStatus();
		status.setValid(valid);
		status.setMessage(message);
		user.setStatus(status);
		return user;
	}

	@Test
	public void aValidUserIsKnownByItsUserId() {
		ContributorDialogItem item = new ContributorDialogItem(user(true, null));

		assertTrue(item.isValid());
		assertEquals("jdoe", item.getContributorId()); //$NON-NLS-1$
		assertEquals("Jane Doe", item.getLabel()); //$NON-NLS-1$
	}

	@Test
	public void anInvalidUserIsKnownByTheRegistrysMessage() {
		ContributorDialogItem item = new ContributorDialogItem(user(false, "not in the registry")); //$NON-NLS-1$

		assertFalse(item.isValid());
		assertEquals("not in the registry", item.getContributorId()); //$NON-NLS-1$
	}
}
