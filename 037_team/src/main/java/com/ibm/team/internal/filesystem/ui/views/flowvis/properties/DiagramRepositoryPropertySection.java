/*
 * Shows read-only repository details for the selected flow diagram: the repository URI and the
 * oldest and latest repository access times. Caption and value labels are laid out in a two-column
 * grid. refresh fills the values from the diagram model, and setInput must have supplied the edit
 * part first. The section does not observe the model, so its values change only when the property
 * sheet calls refresh.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class DiagramRepositoryPropertySection extends AbstractPropertySection {

    /**
     * Set by setInput; refresh reads the model through it.
     */
    private FlowVisDiagramEditPart diagramEditPart;
    private Label repositoryURI;
    private Label latestRepositoryAccess;
    private Label oldestRepositoryAccess;

    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
        Composite composite = widgetFactory.createComposite(parent);

        // Repository URI
        widgetFactory.createLabel(composite, Messages.DiagramRepositoryPropertySection_0);
        // Starts empty until refresh. Grabbing horizontal space gives a long URI the spare width
        // of the row.
        repositoryURI = widgetFactory.createLabel(composite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(repositoryURI);
        
        // Oldest repo access
        widgetFactory.createLabel(composite, Messages.DiagramRepositoryPropertySection_2);
        oldestRepositoryAccess = widgetFactory.createLabel(composite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(oldestRepositoryAccess);
        
        // Latest repo access
        widgetFactory.createLabel(composite, Messages.DiagramRepositoryPropertySection_4);
        latestRepositoryAccess = widgetFactory.createLabel(composite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(latestRepositoryAccess);

        // Two columns pair each caption with its value label, giving rows in the order URI, oldest
        // access, latest access.
        GridLayoutFactory.fillDefaults()
            .margins(6, 6)
            .spacing(5, 4)
            .numColumns(2)
            .generateLayout(composite);
    }

    public void refresh() {
        // Repository URI
        repositoryURI.setText(diagramEditPart.getModel().getRepositoryURI());
        
        // Repository access
        Date[] dates = diagramEditPart.getModel().getRepoAccesses();
        if (dates[0] != null)
        	oldestRepositoryAccess.setText(DateFormat.getDateTimeInstance().format(dates[0]));
        if (dates[1] != null)
        	latestRepositoryAccess.setText(DateFormat.getDateTimeInstance().format(dates[1]));
    }

    /**
     * Same contract as in DiagramPropertySection: only a structured selection whose first element
     * is a FlowVisDiagramEditPart is accepted, and anything else raises IllegalArgumentException.
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            Object input = sSelection.getFirstElement();
            if (input instanceof FlowVisDiagramEditPart) {
                diagramEditPart = (FlowVisDiagramEditPart) input;
            } else
                throw new IllegalArgumentException(input.getClass().toString());
        } else
            throw new IllegalArgumentException(selection.getClass().toString());
    }
}
