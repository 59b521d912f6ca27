/*
 * Holds one string instruction, deletedContentDirection, for deleted content met during an
 * operation.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeletedContentDilemmaHandler implements IParameterWrapper {

	public String deletedContentDirection;

	public ParmsDeletedContentDilemmaHandler() {
	}
}
