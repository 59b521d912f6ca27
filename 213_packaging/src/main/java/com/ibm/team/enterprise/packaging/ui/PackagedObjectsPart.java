/*
 * Fills the editor form's container with two titled sections, each holding version, description
 * and timestamp labels above a sortable packaged-objects table. The part keeps no state of its
 * own: input is ignored, it never reports itself dirty, and read-only changes have no effect.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class PackagedObjectsPart extends PresentationPart {

    @Override
    public void createContent(ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        GridLayout layout = new GridLayout(1, false);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        parent.setLayout(layout);
        parent.setData(data);

        // The loop runs for i = 1 and 2, so exactly two sections are built, and i feeds the titles
        // and versions, e.g. i = 2 gives "Test App 2" and version "2.0".
        for(int i = 1; i < 3; i++) {
            Section subSection = toolkit.createSection(parent,  50);
            subSection.setLayout(layout);
            GridDataFactory.fillDefaults().grab(true,  false).span(1, 0).applyTo(subSection);
            String appName = "Test App " + i;
            subSection.setText(NLS.bind(Messages.APPLICATION_NAME_LABEL, appName));
            
            Composite sectionComposite = toolkit.createComposite(subSection);
            sectionComposite.setLayout(layout);
            sectionComposite.setData(data);
            // The composite is created as a child of the section before it is set as the section's
            // client.
            subSection.setClient(sectionComposite);
    
            // section fields
            toolkit.createLabel(sectionComposite, NLS.bind(Messages.VERSION_LABEL, i + ".0"));
            toolkit.createLabel(sectionComposite, NLS.bind(Messages.DESCRIPTION_LABEL, "Some Description"));
            toolkit.createLabel(sectionComposite, NLS.bind(Messages.PACKAGE_TIMESTAMP_LABEL, "TIMESTAMP"));
            
            // The table builds its controls inside the section composite, so it sits below the
            // three labels.
            AutomationSortableTable table = new PackagedObjectsZTable(toolkit, true, "");
            table.createContents(sectionComposite);
            
        }
        
    }

    @Override
    protected void updateReadOnly(boolean isReadOnly) {
    }

    @Override
    protected boolean isDirty() {
        // Always false, so this part never reports unsaved changes.
        return false;
    }

    /**
     * Input is ignored; the content built above does not depend on it.
     */
    @Override
    public void setInput(Object input) {
    }

}
