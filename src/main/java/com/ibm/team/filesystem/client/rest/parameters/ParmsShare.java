/*
 * Parameter wrapper for a batch of share requests that share the dilemma handlers. outOfSync is an
 * int, and overwrite is a Boolean that may be left null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsShare implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsCommitDilemmaHandler commitDilemmaHandler;
	public int outOfSync;
	public Boolean overwrite;
	public ParmsSandboxUpdateDilemmaHandler sandboxUpdateDilemmaHandler;
	public ParmsShareRequest[] shareRequests;

	public ParmsShare() {
	}
}
