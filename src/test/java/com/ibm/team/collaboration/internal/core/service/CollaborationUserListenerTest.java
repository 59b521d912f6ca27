package com.ibm.team.collaboration.internal.core.service;

import static org.junit.Assert.assertEquals;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.CollaborationUserEvent;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.After;
import org.junit.Test;

public class CollaborationUserListenerTest {

	private final List<Integer> fTypes = new ArrayList<Integer>();

	private final ICollaborationUserListener fListener = new ICollaborationUserListener() {
		public void userNotification(CollaborationUserEvent event) {
			fTypes.add(event.getType());
		}
	};

	private static IContributor contributor(String name, String email, String userId) {
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		contributor.setName(name);
		contributor.setEmailAddress(email);
		contributor.setUserId(userId);
		return contributor;
	}

	private static final CollaborationUser USER = new CollaborationUser() {
		private final UUID fId = UUID.generate();
		public boolean equals(Object obj) { return obj == this; }
		public String getEmailAddress(IProgressMonitor monitor) { return null; }
		public String getUserId(IProgressMonitor monitor) { return null; }
		public String getUserName(IProgressMonitor monitor) { return null; }
		public UUID getUUID() { return fId; }
		public int hashCode() { return fId.hashCode(); }
	};

	@After
	public void removeListener() {
		DefaultCollaborationService.getInstance().removeUserListener(fListener);
	}

	@Test
	public void anEditedContributorFiresOneEventPerChangedProperty() {
		DefaultCollaborationService.getInstance().addUserListener(fListener);
		new CollaborationUserListener().fireUserChanged(contributor("Ann", "ann@example.org", "ann"),
				contributor("Ann", "ann@example.com", "anne"), USER);
		assertEquals(2, fTypes.size());
		assertEquals(CollaborationUserEvent.EMAIL_CHANGED, fTypes.get(0).intValue());
		assertEquals(CollaborationUserEvent.JAZZ_USER_ID_CHANGED, fTypes.get(1).intValue());
	}

	@Test
	public void anUnchangedContributorFiresNothing() {
		DefaultCollaborationService.getInstance().addUserListener(fListener);
		new CollaborationUserListener().fireUserChanged(contributor("Ann", "ann@example.org", "ann"),
				contributor("Ann", "ann@example.org", "ann"), USER);
		assertEquals(0, fTypes.size());
	}
}
