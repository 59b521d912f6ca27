/*
 * Sets the options of a change log: flow direction, input id, what to include, what to prune, and
 * a reroot depth given as a String. The booleans default to false.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsChangeLogCE implements IParameterWrapper {

	public String flowDirection;
	public boolean includeBaselines;
	public boolean includeChangeSets;
	public boolean includeComponents;
	public boolean includeDirection;
	public boolean includePaths;
	public boolean includeWorkItems;
	public String inputID;
	public boolean pruneEmptyDirections;
	public boolean pruneUnchangedComponents;
	public String workitemRerootDepth;

	public ParmsChangeLogCE() {
	}
}
