/*
 * Shows component search results as a table with name, owner and visibility columns. Each column's
 * value source is built over the viewer's set of known elements, so it follows the rows as they
 * come and go. The menu id ties the page to its contributed context menu.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentWrapperLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

public class ComponentSearchView extends AbstractSearchPage<ComponentWrapper> {

	public ComponentSearchView(IControlSite site, ComponentSearchCriteria initialInput) {
		super(site, initialInput);
	}

	@Override
	protected String getMenuID() {
		return "com.ibm.team.filesystem.views.search.component"; //$NON-NLS-1$
	}

	@Override
	protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<ComponentWrapper> viewer) {
		// This single set is the domain of the label provider and both column functions. Their
		// per-component lookups therefore cover exactly the rows in the viewer.
		ISetWithListeners<ComponentWrapper> components = viewer.getKnownElements();
		IOperationRunner opRunner = getControlSite().getOperationRunner();
		
		ComponentWrapperLabelProvider labelProvider = new ComponentWrapperLabelProvider(components, opRunner);
		// The owner hint is turned off here because the owner has its own column.
		labelProvider.setShowOwnerHint(false);
		String nameColumnTitle = Messages.ComponentSearchView_nameColumn;
		LabelColumn<ComponentWrapper> nameColumn = new LabelColumn<ComponentWrapper>(viewer, nameColumnTitle, 200, labelProvider);
		nameColumn.setComparator(new ComponentWrapperComparator());
		
        String ownerColumnTitle = Messages.ComponentSearchView_ownerColumn;
        ComponentOwnerFunction ownerFunction = new ComponentOwnerFunction(components, opRunner);
        ConvertColumn<ComponentWrapper, AbstractWrapper> ownerColumn = new ConvertColumn<ComponentWrapper,AbstractWrapper>(viewer, ownerColumnTitle, 200, ownerFunction);
		// Owner cells are sorted with the comparator inherited from the base page.
		ownerColumn.setCellComparator(ownerComparator);
		
		String visibilityColumnTitle = Messages.ComponentSearchView_visibilityColumn;
		// Visibility is fetched in batches by ComponentReadScopeFunction. It is then shown through
		// the read-scope label provider instead of a plain string.
		ComponentReadScopeFunction visibilityFunction = new ComponentReadScopeFunction(components, opRunner);
		ConvertColumn<ComponentWrapper,ReadScopeWrapper> visibilityColumn = new ConvertColumn<ComponentWrapper,ReadScopeWrapper>(viewer, visibilityColumnTitle, 200, visibilityFunction);
		visibilityColumn.setCellLabelProvider(ReadScopeWrapper.getLabelProvider());
	}
	
}
