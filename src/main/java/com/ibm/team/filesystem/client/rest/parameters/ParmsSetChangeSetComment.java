/*
 * Parameter wrapper pairing a change set with the comment to set on it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSetChangeSetComment implements IParameterWrapper {

	public ParmsChangeSet changeSet;
	public String comment;

	public ParmsSetChangeSetComment() {
	}
}
