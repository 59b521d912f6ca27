/*
 * The lifecycle states of an import, each carrying a message key; Init carries none, so its
 * getIdentifier returns null.
 */
package com.ibm.team.tpt.internal.service.mspimport;

public enum ImportProgressStates {

	Init(null), Creating("ImportProgressStates.Creating"), //$NON-NLS-1$
	Updating("ImportProgressStates.Updating"), //$NON-NLS-1$
	Done("ImportProgressStates.Done"); //$NON-NLS-1$
	private final String fId;

	ImportProgressStates(String id) {
		fId = id;
	}

	public String getIdentifier() {
		return fId;
	}
}
