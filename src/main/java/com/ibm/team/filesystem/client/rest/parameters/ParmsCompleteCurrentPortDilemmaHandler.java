/*
 * Holds the handler settings for ParmsCompleteCurrentPatch: a single String instruction for
 * unresolved changes.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCompleteCurrentPortDilemmaHandler implements IParameterWrapper {

	public String unresolvedChangesInstruction;

	public ParmsCompleteCurrentPortDilemmaHandler() {
	}
}
