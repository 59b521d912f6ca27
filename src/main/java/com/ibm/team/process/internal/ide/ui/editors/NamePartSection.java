/*
 * Lays out the name part in a borderless grid with one column per part, sizing each part's content
 * by that part's stretch flags. setFocus returns focus to the last control that held it, or to the
 * name part.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NamePartSection extends TeamFormPartContainer {

    private final TeamFormPart fNamePart;

    public NamePartSection(TeamFormPart namePart) {
        fNamePart = namePart;
    }

    public void createContent(Composite parent) {
        // Null backgrounds let the section and each part's content inherit the header's
        // background.
        parent.setBackground(null);
        TeamFormPart[] parts = getParts();
        // One column per part puts every part in a single row; with the single part from
        // createParts, the grid has one column.
        GridLayout layout = new GridLayout(parts.length, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        for (int i = 0; i < parts.length; i++) {
            TeamFormPart part = parts[i];
            Control content = createPartContent(parent, part);
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                    part.stretchHorizontally(), part.stretchVertically()));
            content.setBackground(null);
        }
        // Focus tracking records the last focused control, which setFocus prefers over the name
        // part.
        installFocusTracking(parent);
    }

    /**
     * The section always holds exactly the name part passed to the constructor.
     */
    protected TeamFormPart[] createParts() {
        return new TeamFormPart[] { fNamePart };
    }
    
    public void setFocus() {
        Control lastFocusControl = getLastFocusControl();
        if (lastFocusControl != null) {
            lastFocusControl.setFocus();
        } else {
            fNamePart.setFocus();
        }
    }
}
