/*
 * Edits the rule on who may request a build, but it offers one fixed choice. A single radio button
 * is always selected and has no listener, so the user cannot change anything and the editor keeps
 * no state. saveState always writes the same "team" entry, and restoreState only checks whether
 * any entry was stored at all.
 */
package com.ibm.team.build.internal.ui.editors.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CheckContributorRequestingBuildAspectEditor extends OperationDetailsAspectEditor {
    private static final String ELEMENT_ALLOW = "allow";
    private static final String ATTRIBUTE_REQUESTER = "requester";
    private static final String ATTRIBUTE_VALUE_TEAM = "team";
    
    protected Button fTeamButton;

	public void restoreState(IMemento memento) {
    	// An empty memento means the rule was never saved, so setDirty is called to treat the
    	// fixed setting as a change.
    	if (memento.getChildren(ELEMENT_ALLOW).length == 0) {
    		setDirty();
    	}
    }

    public boolean saveState(IMemento memento) {
    	// Written unconditionally, whatever was restored, because the editor holds no other value.
    	memento.createChild(ELEMENT_ALLOW).putString(ATTRIBUTE_REQUESTER, ATTRIBUTE_VALUE_TEAM);
        return true;
    }

    public void createControl(Composite parentComposite, FormToolkit toolkit) {
    	GridLayoutFactory.fillDefaults().spacing(5,8).applyTo(parentComposite);
        
    	Label label = toolkit.createLabel(parentComposite, Messages.AspectEditor_CONSTRAINTS_SECTION_HEADER);
        label.setFont(getBoldFont());
        
        Label selectionLabel = toolkit.createLabel(parentComposite, Messages.CheckContributorRequestingBuildAspectEditor_SELECTION_LABEL);

        Composite selectionComposite = toolkit.createComposite(parentComposite);
        GridLayoutFactory.fillDefaults().margins(10,0).spacing(5,8).applyTo(selectionComposite);

        fTeamButton = toolkit.createButton(selectionComposite, Messages.CheckContributorRequestingBuildAspectEditer_TEAM_BUTTON_LABEL, SWT.RADIO);
        // Selected from the start because it is the only option, and with no listener nothing can
        // change it.
        fTeamButton.setSelection(true);
    }
    
    public void dispose() {
    }
    
	private Font getBoldFont() {
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
	}
}
