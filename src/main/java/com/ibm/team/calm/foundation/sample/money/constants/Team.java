package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.process.common.ITeamArea;

/**
 * Enumerate for teams of the {@link Project} artifact.
 * @see Project
 */
public enum Team implements IArtifactIdentifier<ITeamArea> {

	RTC_BUSINESS_RECOVERY_MATTERS("team.rtc.brm"), //$NON-NLS-1$
	RTC_ENERGY_EFFICIENCY_MATTERS("team.rtc.eem"), //$NON-NLS-1$
	RTC_RELEASE_ENGINEERING("team.rtc.releng"), //$NON-NLS-1$
	;

	// Effectively final in order to be initialized in the enum constructor
	private final String fId;

	private Team(String id) {
		fId = id;
	}

	@Override
	public String getId() {
		return fId;
	}

	/**
	 * Retrieve the {@link Team} enumeration entity with matching id
	 * @param id The id to search for
	 * @return {@link Team} item with given id, or <code>null</code> if none
	 *         exists
	 */
	public static Team byId(String id) {
		// This is a linear scan over the three entries. A null or unknown id returns null rather
		// than throwing, because equals(null) is false.
		for (final Team artifact : values()) {
			if (artifact.getId().equals(id)) {
				return artifact;
			}
		}
		return null;
	}
}
