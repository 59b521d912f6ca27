/*
 * Asks for structural changes of a component for an input id with resolve settings; incoming is a
 * Boolean and may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetStructuralChangesCE implements IParameterWrapper {

	public String componentItemId;
	public Boolean incoming;
	public String inputId;
	public ParmsResolveChangeSet settings;

	public ParmsGetStructuralChangesCE() {
	}
}
