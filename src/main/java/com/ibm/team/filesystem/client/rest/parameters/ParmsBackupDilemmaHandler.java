/*
 * Holds backup settings sent with requests such as ParmsAutoMerge and ParmsCheckInChanges: one
 * flag and two int limits, which are false and zero when unset.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsBackupDilemmaHandler implements IParameterWrapper {

	public boolean backupEnabled;
	public int maxFileSize;
	public int preferredShedLifespan;

	public ParmsBackupDilemmaHandler() {
	}
}
