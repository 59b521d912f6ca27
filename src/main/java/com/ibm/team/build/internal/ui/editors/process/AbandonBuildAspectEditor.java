/*
 * Edits one process rule: whether only a build's requester, or the requester or any team member,
 * may abandon the build. restoreState reads the stored allow entries into the one flag
 * fTeamMayAbandonBuild. createControl builds two radio buttons whose first selection mirrors that
 * flag, and their listeners write the user's choice back into it. saveState turns the flag back
 * into allow entries. The buttons read the flag when they are created, so restoreState must run
 * before createControl for the form to show the stored setting.
 */
package com.ibm.team.build.internal.ui.editors.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AbandonBuildAspectEditor extends OperationDetailsAspectEditor {
    private static final String ELEMENT_ALLOW = "allow";   //$NON-NLS-1$
    private static final String ATTRIBUTE_ABANDONER = "abandoner";   //$NON-NLS-1$
    private static final String ATTRIBUTE_VALUE_REQUESTER = "requester";   //$NON-NLS-1$
    private static final String ATTRIBUTE_VALUE_TEAM = "team";   //$NON-NLS-1$
    
    protected Button fRequesterButton;
    protected Button fRequestorAndTeamButton;
    /**
     * True when team members, not only the requester, may abandon. This is the one value that
     * restoreState, the buttons and saveState share.
     */
    protected boolean fTeamMayAbandonBuild = false;
    
    public void restoreState(IMemento memento) {
    	// Reset first so that only an entry naming "team" turns it on. For example, entries
    	// [requester] give false and [requester, team] give true.
    	fTeamMayAbandonBuild = false;
    	
    	// if we have restored all the attribute values, use the previous settings,
    	// otherwise default to "the requester or any member of the team". 
    	if (memento.getChildren(ELEMENT_ALLOW).length > 0) {
	    	// check if the team may abandon builds
	    	IMemento[] allowMementos = memento.getChildren(ELEMENT_ALLOW);
	    	for (IMemento allowMemento : allowMementos) {
		        String abandoner = allowMemento.getString(ATTRIBUTE_ABANDONER);
		        if (ATTRIBUTE_VALUE_TEAM.equals(abandoner)) {
		            fTeamMayAbandonBuild = true;
		        }
	    	}
    	} else {
    		// No allow entries were stored, so the wider default is used and setDirty is called,
    		// because what the editor holds now differs from the memento.
    		fTeamMayAbandonBuild = true;
    		setDirty();
    	}
    }

    public boolean saveState(IMemento memento) {
        // The requester entry is written on every save. A saved memento therefore always has at
        // least one allow child, and the next restoreState takes the stored branch rather than the
        // default.
        memento.createChild(ELEMENT_ALLOW).putString(ATTRIBUTE_ABANDONER, ATTRIBUTE_VALUE_REQUESTER);
        if (fTeamMayAbandonBuild) {
            memento.createChild(ELEMENT_ALLOW).putString(ATTRIBUTE_ABANDONER, ATTRIBUTE_VALUE_TEAM);
        }
        return true;
    }

    public void createControl(Composite parentComposite, FormToolkit toolkit) {
    	GridLayoutFactory.fillDefaults().spacing(5,8).applyTo(parentComposite);
        
    	Label label = toolkit.createLabel(parentComposite, Messages.AspectEditor_CONSTRAINTS_SECTION_HEADER);
        label.setFont(getBoldFont());
        
        Label selectionLabel = toolkit.createLabel(parentComposite, Messages.AbandonBuildAspectEditor_SELECTION_LABEL);

        Composite selectionComposite = toolkit.createComposite(parentComposite);
        GridLayoutFactory.fillDefaults().margins(10,0).spacing(5,8).applyTo(selectionComposite);

        fRequesterButton = createRadioButton(toolkit, selectionComposite, Messages.AspectEditer_REQUESTER_BUTTON_LABEL, false);
        // The requester button is built with false and this one with true, so exactly one of the
        // two starts selected for either flag value.
        fRequestorAndTeamButton = createRadioButton(toolkit, selectionComposite, Messages.AspectEditer_REQUESTER_OR_TEAM_BUTTON_LABEL, true);

    }
    
    private Button createRadioButton(FormToolkit toolkit, Composite parent, String buttonLabel, boolean teamConstraint) {
    	Button button = toolkit.createButton(parent, buttonLabel, SWT.RADIO);
    	button.addSelectionListener(createButtonListener(teamConstraint));
    	// Selected only when this button's constraint equals the current flag.
    	button.setSelection(fTeamMayAbandonBuild == teamConstraint);
    	
    	return button;
    }
    
    protected SelectionListener createButtonListener(final boolean teamConstraint) {
        return new SelectionAdapter() {
        	// Copies the clicked button's constraint into the flag and calls setDirty(true). The
        	// memento is rewritten only later, by saveState.
        	public void widgetSelected(SelectionEvent e) {
        		fTeamMayAbandonBuild = teamConstraint;
        		setDirty(true);
        	}
        };
    }
    
    /**
     * Nothing to release here: the bold font belongs to the shared JFace font registry, not to
     * this editor.
     */
    public void dispose() {
    }
    
	/**
	 * Returns the registry's bold variant of the default font, which is used for the section
	 * header.
	 */
	private Font getBoldFont() {
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
	}
}
