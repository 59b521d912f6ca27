package com.ibm.team.enterprise.smpe.ui.editors;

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
 * Base editor page for all system definition editor pages to contain any
 * common logic for all system definition pages.
 */
public abstract class AbstractSystemDefinitionEditorPage extends TeamFormPage {

	/**
	 * Constructor.
	 * 
	 * @param id the ID
	 * @param title the title
	 */
    AbstractSystemDefinitionEditorPage(String id, String title) {
        // Package-private, so only pages in this package can extend this class.
        super(id, title);
    }

    /**
     * @return the <code>ISystemDefinitionCache</code> object of this page's editor
     */
    protected ISystemDefinitionCache getSystemDefinitionCache() {
        return ((AbstractSystemDefinitionEditor)getEditor()).getSystemDefinitionCache();
    }

    /**
     * Sets working copy for display.
     * 
     * @param systemDefinition the system definition to display
     */
    public abstract void setWorkingCopy(ISystemDefinition systemDefinition);
    
    
    /**
     * Handles the read only mode.
     * 
     * @param comp the parent composite
     */
    protected void handleReadOnlyMode(Composite comp) {
		// The editor input must be an AbstractEditorInput. Controls are disabled only for an older
		// version, and history pages are never disabled.
		AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
		if (!editorInput.isLatest() && !isHistoryPage()) {
			toggleChildrenControls(comp);
		}
    }
    
    /**
     * Returns value indicating whether or not component is editable.
     *
     * @return True if editable
     */
    protected boolean isEditable() {
    	AbstractEditorInput editorInput = (AbstractEditorInput)getEditorInput();
		// A page is editable only when it shows the latest version.
		if (editorInput.isLatest()) {
			return true;
		}
		return false;
    }
    
    /**
     * Returns value indicating whether or not this is a history page.
     *
     * @return True if a history page.
     */
    protected boolean isHistoryPage() {
    	// History pages are recognised by their concrete class alone.
    	if (this instanceof FunctionDefinitionEditorPageHistory) {
    		return true;
    	}
    	if (this instanceof VersionDefinitionEditorPageHistory) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Disables widgets in the parent composite.
     *
     * @param composite the parent composite
     */
    private void toggleChildrenControls(Composite composite) {
        // Walks the tree recursively. Buttons, combos, texts and lists are disabled, and other
        // composites are descended into. Controls of any other type are left as they are.
        for (int i = 0; i < composite.getChildren().length; i++) {
            Control c = composite.getChildren()[i];
            if (c instanceof Button || c instanceof Combo || c instanceof Text || (c instanceof List)) {
                c.setEnabled(false);
            }
            else if (c instanceof Table) {
            	// Tables stay enabled, but their selection listeners are removed, so selecting a
            	// row runs no handler.
            	Listener[] listeners = ((Table)c).getListeners(SWT.Selection);
            	for (Listener thisListener : listeners) {
            		((Table)c).removeListener(SWT.Selection, thisListener);
            	}
            }
            else if (c instanceof Composite) {
                toggleChildrenControls((Composite)c);
            }
        }
    }
}
