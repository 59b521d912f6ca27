package com.ibm.team.process.internal.ide.ui.editors.util;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Helper class to decorate a {@link Section} with a {@link ToolBarManager}.
 * 
 * 
 */
public class SectionHelper {

    /**
     * Creates a ToolBarManager within the given section. Make sure the parent is
     * contains a Section itself.
     * 
     * @param parent
     *            the {@link Composite} to start the query from
     * @param toolkit
     *            the toolkit to adapt the tool bar
     * @return a ToolBarManager within the section
     */
    public static ToolBarManager createSectionHeader(Composite parent, FormToolkit toolkit) {
        // Walks up to the nearest Section ancestor. The parent must lie inside a Section;
        // otherwise section is null and creating the container fails.
        Composite current = parent;
        while (current != null && !(current instanceof Section))
            current = current.getParent();
        Section section = (Section) current;
        Composite textClientContainer = new Composite(section, SWT.NONE);
        // A null background lets the container show the section title bar behind it.
        textClientContainer.setBackground(null);
        GridLayout layout = new GridLayout();
        // The grabbing filler takes all spare width in the first column, pushing the END-aligned
        // toolbar in the second column to the right edge.
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        textClientContainer.setLayout(layout);

        // dummy label to push tool bar to the right corner
        Label filler = new Label(textClientContainer, SWT.NULL);
        filler.setBackground(null);
        filler.setForeground(section.getTitleBarForeground());
        filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
        Control toolBar = toolBarManager.createControl(textClientContainer);
        GridData gridData = new GridData(SWT.END, SWT.TOP, false, false, 1, 1);
        toolBar.setLayoutData(gridData);
        toolkit.adapt(toolBar, false, false);
        toolBar.setBackground(null);
        
        // Replaces any text client the section already had.
        section.setTextClient(textClientContainer);

        return toolBarManager;
    }

    
}
