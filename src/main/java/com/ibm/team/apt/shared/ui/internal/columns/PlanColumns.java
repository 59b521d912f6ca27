package com.ibm.team.apt.shared.ui.internal.columns;

/**
 * The columns that every plan view adds besides the attribute columns of its view mode. The
 * identifier is the column id that the gadget factory and the column provider look for.
 */
public enum PlanColumns {
	ACTION("com.ibm.team.apt.ui.plan.columns.actions", "Actions"), //$NON-NLS-1$ //$NON-NLS-2$
	MARKER("com.ibm.team.apt.ui.plan.columns.marker", ""); //$NON-NLS-1$ //$NON-NLS-2$

	private final String fId;
	private final String fLabel;

	private PlanColumns(String id, String label) {
		fId = id;
		fLabel = label;
	}

	public String getIdentifier() {
		return fId;
	}

	public String getLabel() {
		return fLabel;
	}
}
