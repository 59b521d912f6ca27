/*
 * Three direction strings for the dilemmas of a resume, kept as given; this wrapper validates none
 * of them.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResumeDilemmaHandler implements IParameterWrapper {

	public String activeChangeSetsOverlapDirection;
	public String gapDirection;
	public String portInProgressDirection;

	public ParmsResumeDilemmaHandler() {
	}
}
