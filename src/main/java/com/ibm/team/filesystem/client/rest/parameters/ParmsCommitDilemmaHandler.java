/*
 * Holds commit handler settings for requests such as ParmsCheckInChanges; it contains only the
 * line-delimiter handler's settings.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCommitDilemmaHandler implements IParameterWrapper {

	public ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler;

	public ParmsCommitDilemmaHandler() {
	}
}
