/*
 * Describes a new workspace or, when isStream is set, a stream: name, description, owning process
 * area, visibilities, repository and a workspace to seed it from.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPostWorkspace implements IParameterWrapper {

	public String description;
	public boolean isStream;
	public String name;
	public String processAreaId;
	public String processAreaType;
	public String projectAreaVisibility;
	public String repositoryUrl;
	public ParmsWorkspace seed;
	public String visibility;

	public ParmsPostWorkspace() {
	}
}
