/*
 * Shows system definition mappings in a form editor with a header and four tabbed pages, one each
 * for resource definitions, language definitions, translators and search paths. The header holds a
 * title, a save toolbar action, a message manager and a read-only field with the repository URI
 * taken from the editor input. A counter of nested busy calls drives the header form's busy
 * indicator. Busy changes and dirty-state events both refresh the save action's enabled state, so
 * createHeaderContents must run before either, because it is where saveAction is created.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.editors.AbstractMessageFormEditor;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.actions.SystemDefinitionMappingActionSave;
import com.ibm.team.enterprise.systemdefinition.ui.editors.pages.SystemDefinitionMappingPage;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Editor implementation for the System Definition Language Definition, Resource
 * Definitions, search paths and translators. Displays the definitions, the
 * categories in which they are mapped, and the priorities of the mappings.
 *
 */

public class SystemDefinitionMappingEditor extends AbstractMessageFormEditor {
		
	protected SystemDefinitionMappingActionSave saveAction;
	
	/**
	 * Number of setBusy(true) calls not yet matched by setBusy(false); only the changes from 0 to
	 * 1 and from 1 to 0 touch the form's busy indicator.
	 */
	protected int busyCount;             // count of nested busy state operations
		
	/**
	 * When true, setBusy leaves both the counter and the indicator alone but still refreshes the
	 * save action.
	 */
	protected boolean isDisposed = false; // whether the view has been disposed (used to synchronize disposed state)
	
    private SystemDefinitionMappingPage resourcedefPage;
    private SystemDefinitionMappingPage langdefPage;
    private SystemDefinitionMappingPage translatorPage;
    private SystemDefinitionMappingPage searchPathPage;
	
	
	
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
	    
		Form form= headerForm.getForm().getForm();

		form.setText(Messages.SystemDefinitionMappingEditor_HEADER_LABEL);
		form.setImage(null);
		
		IToolBarManager toolBarManager= form.getToolBarManager();

		// The action is given this editor, which it can use to query busy and dirty state when it
		// refreshes its enabled state.
		saveAction= new SystemDefinitionMappingActionSave(this);
		toolBarManager.add(saveAction);
		form.updateToolBar();

		// Refreshes the save action whenever the editor reports a dirty-state change.
		addPropertyListener(new DirtyPropertyListener());
		
		// create the message manager
		fMessageManager= headerForm.getMessageManager();
		// Message decorations are drawn at the top-left of their controls.
		fMessageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);

		// create the header form
		final Composite head= form.getHead();

		// A two-column grid puts the repository label and its value on one row.
		Composite headClient = new Composite(head, SWT.NONE);
		headClient.setLayout(new GridLayout(2, false));
		headClient.setLayoutData(new GridData());

		// repository:
		ITeamRepository repository= ((SystemDefinitionMappingEditorInput) getEditorInput()).getRepository();
		Label label = headerForm.getToolkit().createLabel(headClient, Messages.SystemDefinitionMappingEditor_REPOSITORY_LABEL);
		label.setBackground(null);
		// Disabled so the URI is shown but cannot be edited; the grab below stretches it across
		// the spare width.
		Text text = headerForm.getToolkit().createText(headClient, repository.getRepositoryURI());
		text.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		headerForm.getForm().setHeadClient(headClient);		
		
	}

    /**
     * Creates the model pages.
     */
    @Override
    protected void addPages() {

        // Each page is built for one item type, initialized with this editor, then added in tab
        // order. A PartInitException stops the remaining pages from being added and is ignored, so
        // the editor keeps only the pages already added.
        try {
     
            resourcedefPage = new SystemDefinitionMappingPage(this, IResourceDefinition.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_RESOURCE_DEFINITION_TAB);
            resourcedefPage.initialize(this);
            addPage(resourcedefPage);
            
            langdefPage = new SystemDefinitionMappingPage(this, ILanguageDefinition.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_LANGUAGE_DEFINITION_TAB);
            langdefPage.initialize(this);
            addPage(langdefPage);
            
            translatorPage = new SystemDefinitionMappingPage(this, ITranslator.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_TRANSLATOR_TAB);
            translatorPage.initialize(this);
            addPage(translatorPage);
               
            searchPathPage = new SystemDefinitionMappingPage(this, ISearchPath.ITEM_TYPE, Messages.SystemDefinitionMappingEditor_SEARCH_PATH_TAB);
            searchPathPage.initialize(this);
            addPage(searchPathPage);
  
        } catch ( PartInitException e) {
        }

    }
    

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is not offered, which is why doSaveAs below does nothing.
		return false;
	}
	
	@Override
	public void doSaveAs() {
	}
	
	/**
	 * Helper to set busy state, takes into account nested setBusy(true) and setBusy(false) calls, 
	 * only the last setBusy(false) call will set busy state to false.
	 * 
	 * @param isBusy set busy or not
	 */
	public void setBusy(boolean isBusy){
		if (!isDisposed) {
			// Example: true, true, false, false moves the count 0→1, which turns busy on, then
			// 1→2, 2→1, and 1→0, which turns busy off.
			if (busyCount==0 && isBusy) {
				getHeaderForm().getForm().setBusy(true);
			} else if (busyCount==1 && !isBusy) {
				getHeaderForm().getForm().setBusy(false);
			}
			if (isBusy) {
				++busyCount;
			} else {
				// An unmatched setBusy(false) at zero leaves the count at zero rather than
				// negative.
				if (busyCount>0) { // add some robustness
					--busyCount;
				}
			}
		}
		// Runs even after disposal, so the action's enabled state always reflects the latest call.
		saveAction.updateEnabledState();
	}

	public boolean isBusy() {
		if (busyCount>0){
			return true;
		}
		return false;
	}

	protected class DirtyPropertyListener implements IPropertyListener {
		public void propertyChanged(Object source, int propertyId) {
			// Only dirty-property changes from editor parts are handled; other property events are
			// ignored.
			if (source instanceof IEditorPart && propertyId == IEditorPart.PROP_DIRTY) {
				saveAction.updateEnabledState();
			}
		}
	}
}
