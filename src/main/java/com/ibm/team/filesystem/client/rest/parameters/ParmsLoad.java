/*
 * Gathers what to load into sandboxes: component folders, load rules and single versionables, with
 * a backup handler and a deleteRemovedShares Boolean that may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoad implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsLoadComponentVersionables[] componentVersionablesToLoad;
	public Boolean deleteRemovedShares;
	public ParmsLoadRule[] loadRules;
	public ParmsLoadVersionable[] versionablesToLoad;

	public ParmsLoad() {
	}
}
