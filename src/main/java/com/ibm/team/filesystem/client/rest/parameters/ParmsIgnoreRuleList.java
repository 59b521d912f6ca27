/*
 * Pairs a workspace with the ignore rules to apply in it, each a pattern with scope and paths.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsIgnoreRuleList implements IParameterWrapper {

	public ParmsJazzIgnoreRule[] rules;
	public ParmsWorkspace workspace;

	public ParmsIgnoreRuleList() {
	}
}
