package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IContributor;

public enum User implements IArtifactIdentifier<IContributor> {

	BOB("user.bob"), //$NON-NLS-1$
	MARCO("user.marco"), //$NON-NLS-1$
	DEB("user.deb"), //$NON-NLS-1$
	TANUJ("user.tanuj"), //$NON-NLS-1$

	REBECCA("user.rebecca"), //$NON-NLS-1$
	SALLY("user.sally"), //$NON-NLS-1$
	AL("user.al"), //$NON-NLS-1$
	DAVE("user.dave"), //$NON-NLS-1$

	BUILD("user.rtc.build"), //$NON-NLS-1$

	TAMMY("user.tammy"), //$NON-NLS-1$
	URSULA("user.ursula"), //$NON-NLS-1$
	CURTIS("user.curtis"), //$NON-NLS-1$

	/**
	 * CURRENT_USER has an id like the others. Nothing in this enum ties it to a particular
	 * contributor.
	 */
	CURRENT_USER("user.current"), //$NON-NLS-1$
	;

	// Effectively final in order to be initialized in the enum constructor
	private final String fId;

	private User(String id) {
		fId = id;
	}

	@Override
	public String getId() {
		return fId;
	}

	/**
	 * Retrieve the {@link User} enumeration entity with matching id
	 * @param id The id to search for
	 * @return {@link User} item with given id, or <code>null</code> if none
	 *         exists
	 */
	public static User byId(String id) {
		// This is a linear scan in declaration order. Unknown or null ids return null, so callers
		// must check the result.
		for (final User artifact : values()) {
			if (artifact.getId().equals(id)) {
				return artifact;
			}
		}
		return null;
	}
}
