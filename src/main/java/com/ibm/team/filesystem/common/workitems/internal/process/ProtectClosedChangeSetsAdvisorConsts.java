package com.ibm.team.filesystem.common.workitems.internal.process;

/**
 * Names in the configuration of the advisor that protects the change sets of closed work items:
 * a "properties" child whose "restrictToSameProject" attribute says whether change sets of
 * components owned by a process area may only be linked to work items of the same project area.
 * The web editor of the same configuration writes these names too.
 */
public final class ProtectClosedChangeSetsAdvisorConsts {

	public static final String ATTR_PROPERTIES = "properties"; //$NON-NLS-1$

	public static final String ATTR_RESTRICT_SAMEPROJECT = "restrictToSameProject"; //$NON-NLS-1$

	private ProtectClosedChangeSetsAdvisorConsts() {
	}
}
