/*
 * Holds one string instruction, conflictedConfigurationsDirection, for conflicted configurations
 * while ParmsCreateBaselines runs.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateBaselineDilemmaHandler implements IParameterWrapper {

	public String conflictedConfigurationsDirection;

	public ParmsCreateBaselineDilemmaHandler() {
	}
}
