package com.ibm.team.apt.shared.ui.internal.columns;

import com.ibm.team.apt.api.ui.essentials.IPlanColumnIdentifier;

/**
 * The columns that every plan view adds besides the attribute columns of its view mode. The
 * identifier is the column id that the gadget factory and the column provider look for.
 */
public enum PlanColumns implements IPlanColumnIdentifier {
	ACTION("com.ibm.team.apt.ui.plan.columns.actions", "Actions"), //$NON-NLS-1$ //$NON-NLS-2$
	MARKER("com.ibm.team.apt.ui.plan.columns.marker", ""), //$NON-NLS-1$ //$NON-NLS-2$
	GROUP_INFO("com.ibm.team.apt.ui.plan.columns.groupInfo", "Group"), //$NON-NLS-1$ //$NON-NLS-2$
	GROUP_PROGRESS("com.ibm.team.apt.ui.plan.columns.groupProgress", "Progress"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String fId;
	private final String fLabel;

	private PlanColumns(String id, String label) {
		fId = id;
		fLabel = label;
	}

	@Override
	public String getIdentifier() {
		return fId;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}
}
