/*
 * Lists the columns of the plan links grid, each with an identifier string and a display label;
 * the identifier, returned by getIdentifier, is the key PlanLinkGadgetFactory uses to pick a cell
 * class.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.util.IMappable;

public enum PlanLinkColumns implements IMappable {
	NAME("com.ibm.team.apt.ui.planlinks.columns.name", "Name"), //$NON-NLS-1$ //$NON-NLS-2$
	COMMENTS("com.ibm.team.apt.ui.planlinks.columns.comments", "Comment"), //$NON-NLS-1$ //$NON-NLS-2$
	ACTION("com.ibm.team.apt.ui.planlinks.columns.actions", "Actions"), //$NON-NLS-1$ //$NON-NLS-2$
	PROGRESS("com.ibm.team.apt.ui.planlinks.columns.progress", "Progress"), //$NON-NLS-1$ //$NON-NLS-2$
	LINK_TYPE_INFO("com.ibm.team.apt.ui.planlinks.columns.linktypes", "Link Type"), //$NON-NLS-1$ //$NON-NLS-2$
	MESSAGE("com.ibm.team.apt.ui.planlinks.columns.message", "Message"), //$NON-NLS-1$ //$NON-NLS-2$
	IMPLEMENTED_ITEMS("com.ibm.team.apt.ui.planlinks.columns.implementedItems" ,"Implemented Items"), //$NON-NLS-1$ //$NON-NLS-2$
	IMPLEMENTED_ITEM_MARKER("com.ibm.team.apt.ui.planlinks.columns.implementedItem.marker", ""), //$NON-NLS-1$ //$NON-NLS-2$
	EMPTY("com.ibm.team.apt.ui.planlinks.columns.empty", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Stores the pair as given. Identifiers must stay distinct across constants, because the
	 * factory's map is keyed by them and a repeated key would overwrite the earlier cell class.
	 */
	private PlanLinkColumns(String id, String label) {
		fLabel = label;
		fId = id;
	}

	public String getLabel() {
		return fLabel;
	}
	
	private final String fLabel;
	private final String fId;
	
	@Override
	public String getIdentifier() {
		return fId;
	}
}
