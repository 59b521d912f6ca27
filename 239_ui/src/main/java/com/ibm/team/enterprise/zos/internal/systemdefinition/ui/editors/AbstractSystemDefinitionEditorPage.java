package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract base class for editor pages that hold System Definitions. It contains methods
 * used by all pages with a {@link ISystemDefinition}.
 */
public abstract class AbstractSystemDefinitionEditorPage extends TeamFormPage {
	
    /*
     * Constructor
     */
    protected AbstractSystemDefinitionEditorPage(String id, String title) {
        super(id, title);
    }
    
    /**
     * @return The enterprise configuration associated with the editor this page appears in
     */
    protected IEnterpriseConfiguration getConfiguration() {
        // Casts the editor, so every page must sit in an AbstractSystemDefinitionEditor.
        return ((AbstractSystemDefinitionEditor)getEditor()).getConfiguration();
    }
    
    /**
     * @return The system definition cache associated with the editor this page appears in
     */
    protected ISystemDefinitionCache getSystemDefinitionCache() {
        return ((AbstractSystemDefinitionEditor)getEditor()).getSystemDefinitionCache();
    }
    
    /**
     * Sets the System Definition on the page
     * @param workingCopy The working copy of the system definition for this page
     */
    public abstract void setWorkingCopy(ISystemDefinition workingCopy);
    
    /**
     * If the input is not the latest state and this is not a history page, disables
     * buttons, combos, text fields and lists, removes the selection listeners of tables,
     * and recurses into nested composites.
     * @param comp
     */
    protected void handleReadOnlyMode(Composite comp) {
    	//iterate through the children of the composite
    	//check on each control: is it a text, combo, button -> disable
    	//if it is composite, call recursively to deal with its children
    	AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
    	// The editor input must be an AbstractEditorInput. Pages showing an older state are made
    	// read-only, while history pages are left as they are.
    	if ( (!editorInput.isLatest()) && (!isHistoryPage())) {
    		toggleChildrenControls(comp);
    	}
	}
    
	/**
	 * Walks the tree depth-first and cannot be undone on the same widgets. Controls stay disabled,
	 * and removed listeners are not restored.
	 */
	private void toggleChildrenControls(Composite comp) {
    	//iterate and disable buttons and combos
    	//for tables, remove the selection listeners
		for (int i = 0; i < comp.getChildren().length; i++)
		{
			Control thisCon = comp.getChildren()[i];
			// Combo and Table are Composite subclasses in SWT, so they must be tested before the
			// Composite branch, or they would be recursed into instead.
			if (thisCon instanceof Button ||
				thisCon instanceof Combo || 
				thisCon instanceof Text || 
				thisCon instanceof List) {
				thisCon.setEnabled(false);
			}
			else if (thisCon instanceof Table) {
				Table theTable = (Table)thisCon;
				// Tables stay enabled and can still scroll. Only the selection listeners
				// registered so far are dropped.
				for (Listener thisListener : theTable.getListeners(SWT.Selection)) {
					theTable.removeListener(SWT.Selection, thisListener);
				}
			}
			else if (thisCon instanceof Composite) {
				toggleChildrenControls((Composite)thisCon);
			}
		}	
	}

	/**
	 * Check if the class that is being called in is a history adapter
	 */
	protected boolean isHistoryPage(){
		//Check if the page is part of the history page
		if (this instanceof LangDefHistoryPageAdapter) {
			return true;
		} else if (this instanceof DataSetHistoryPageAdatper) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unlike handleReadOnlyMode, this ignores whether the page is a history page.
	 */
	protected boolean isEditable() {
    	//Fields are editable only if the state is the latest
    	AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
    	if  (editorInput.isLatest())
    		return true;
    	return false;
	}
	
}
