/*
 * Changes a component in a repository: a new name, an owner by item id and type, project area
 * scope or visibility; null fields carry no value.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPutComponent implements IParameterWrapper {

	public String componentItemId;
	public String name;
	public String newOwnerItemId;
	public String newOwnerItemType;
	public String newProjectAreaScope;
	public String newVisibility;
	public String repositoryUrl;

	public ParmsPutComponent() {
	}
}
