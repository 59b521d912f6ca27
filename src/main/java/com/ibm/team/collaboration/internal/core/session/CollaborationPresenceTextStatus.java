package com.ibm.team.collaboration.internal.core.session;

import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;

import org.eclipse.core.runtime.Assert;

/**
 * Implements the {@link CollaborationPresenceStatus} when it has a custom text.
 * 
 * Not API class. Used internally only.
 * 
 */
public final class CollaborationPresenceTextStatus extends CollaborationPresenceStatus {

	private final CollaborationPresenceStatus fStandard;

	/**
	 * Constructor.
	 * 
	 * @param standard
	 *            A standard status to base this status on.
	 * @param text
	 *            The custom text to show.
	 */
	public CollaborationPresenceTextStatus(CollaborationPresenceStatus standard, String text) {
		// The index comes from the standard status, so this status shares its position while
		// showing its own text.
		super(text, standard.getIndex());
		fStandard = standard;
		// A base status that is not standard is rejected. A null base fails at getIndex before
		// this check runs.
		Assert.isLegal(fStandard.isStandard(), "Presence status must be a standard status."); //$NON-NLS-1$
	}

	@Override
	public CollaborationPresenceStatus getStandard() {
		return fStandard;
	}
}
