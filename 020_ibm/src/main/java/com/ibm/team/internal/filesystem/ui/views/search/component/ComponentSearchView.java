/*
 * Builds the results table for a component search page. The constructor passes the control site
 * and the criteria to the base search page. addColumns then adds a name, an owner and a visibility
 * column. Each column is driven by a provider or function built on the viewer's known elements and
 * the site's operation runner. The name column sorts by component name without regard to case, and
 * the other two convert each component into another value for display.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ReadScopeWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentWrapperLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

public class ComponentSearchView extends AbstractSearchPage<ComponentWrapper> {

    public ComponentSearchView(IControlSite controlSite, ComponentSearchCriteria initialInput) {
        super(controlSite, initialInput);
    }

    @Override
    protected String getMenuID() {
        // The menu ID this page hands back to the base search page.
        return "com.ibm.team.filesystem.views.search.component";
    }

    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<ComponentWrapper> viewer) {
        // The name column delegates its labels to the component label provider
        final ComponentWrapperLabelProvider lp = new ComponentWrapperLabelProvider(viewer.getKnownElements(),
                getControlSite().getOperationRunner());
        // The name label leaves out the owner hint because the owner is shown in its own column
        // below.
        lp.setShowOwnerHint(false);

        LabelColumn<ComponentWrapper> labelColumn = new LabelColumn<ComponentWrapper>(viewer,
                Messages.ComponentSearchView_nameColumn, 200, lp);

        // Sorting on the name column compares component names ignoring case, so "alpha" sorts
        // before "Beta".
        labelColumn.setComparator(new ComponentWrapperComparator());

        ComponentOwnerFunction ownerFunction = new ComponentOwnerFunction(viewer.getKnownElements(),
                getControlSite().getOperationRunner());
        new ConvertColumn(viewer, Messages.ComponentSearchView_ownerColumn, 200,
                ownerFunction);

        ComponentReadScopeFunction visibilityFunction = new ComponentReadScopeFunction(viewer.getKnownElements(),
                getControlSite().getOperationRunner());
        ConvertColumn<ComponentWrapper, ReadScopeWrapper> column1 = new ConvertColumn<ComponentWrapper, ReadScopeWrapper>(
                viewer, Messages.ComponentSearchView_visibilityColumn, 200, visibilityFunction);
        // The visibility values are ReadScopeWrapper objects, so the cells are drawn by the
        // read-scope label provider.
        column1.setCellLabelProvider(ReadScopeWrapper.getLabelProvider());
    }

}
