/*
 * Shared string constants for user registry sync: ACTION is the extension key for change text, and
 * CHANGETYPE values name kinds of sync outcome.
 */
package com.ibm.team.repository.service.internal.userregistry.provider;

public interface ISynchConstants {

	static final String ACTION = "Action";
	static final String CHANGETYPE_Imported = "Imported";
	static final String CHANGETYPE_Updated = "Updated";
	static final String CHANGETYPE_Ambiguous = "Ambiguous";
	static final String CHANGETYPE_Error = "Error";
	static final String CHANGETYPE_Invalid = "Invalid";
	static final String CHANGETYPE_Dangling = "Dangling";

}
