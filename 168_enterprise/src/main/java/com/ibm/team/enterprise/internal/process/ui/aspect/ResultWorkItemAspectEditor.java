package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits the one resultWorkItem element of a process aspect: a disable flag, a work item type id
 * and a filed-against category name. The model is kept in fResultWorkItem and mirrored into three
 * widgets.
 */
public class ResultWorkItemAspectEditor extends ProcessAspectEditor {
	
	private final String							fConfigurationDataId;
	private List<TypeElement>						fTypeElements;
	private List<ICategory>							fCategories;
	private ResultWorkItem							fResultWorkItem;
	private Button									fDisableButton;
	private Combo									fWorkItemTypeCombo;
	private Combo									fWorkItemFiledAgainstCombo;

	/**
	 * Read the work item types from the configuration data.
	 */
	private void readWorkItemTypes() {
		ModelElement workItemTypesElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
		fTypeElements = AspectEditorUtil.readTypeElements(workItemTypesElement);
	}
	
	/**
	 * Get the work item categories for the process area.
	 */
	private void getWorkItemCategories() {
		IProcessContainerWorkingCopy workingCopy = getAspect().getProcessContainerWorkingCopy();
		if(workingCopy instanceof IProcessAreaWorkingCopy) {
			IProcessAreaWorkingCopy processArea = (IProcessAreaWorkingCopy) workingCopy;
			fetchCategories((IProjectArea) processArea.getUnderlyingProcessArea());
		} else {
			fCategories = new ArrayList<ICategory>();
		}
	}
	
	/**
	 * Fetch the list of categories for the filed against combo box.
	 * The fetch runs in a separate thread and this method waits for it to finish.
	 * 
	 * @param underlyingProcessArea
	 */
	private void fetchCategories(final IProjectArea underlyingProcessArea) {
		// The fetch runs on its own thread, but join makes the caller wait, so fCategories is set
		// once this method returns normally. A TeamRepositoryException yields an empty list, which
		// leaves the filed-against combo empty.
		Thread thread = new Thread() {
			@Override
			public void run() {
				IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) underlyingProcessArea.getOrigin()).getClientLibrary(IWorkItemClient.class);
				// Fetch the categories
		        try {
					fCategories = workItemClient.findCategories(underlyingProcessArea, ICategory.DEFAULT_PROFILE, null);
				} catch (TeamRepositoryException ex) {
					fCategories = new ArrayList<ICategory>();
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);	
		// init() reads through getSite() and getAspect(), so it runs only after super.init has
		// been given the site and aspect.
		init();
	}
	
	/**
	 * Initialize the aspect editor.
	 */
	private void init() {
		readWorkItemTypes();
		// Types and categories must be loaded before createControl, because the combos are filled
		// from these lists and their selection indexes point into them.
		getWorkItemCategories();
        // A fresh model is built on every call, so revert drops any edits made in the widgets.
        fResultWorkItem = new ResultWorkItem();
		ModelElement root= getAspect().getConfigurationElement();
		if (root != null) { 
			ModelElement data = (ModelElement) root.getChildElements().get(0);
			// Only the first child is read, and only when it is named resultWorkItem; otherwise
			// the model keeps its defaults.
			if("resultWorkItem".equals(data.getName())){ //$NON-NLS-1$
				fResultWorkItem.setDisable(data.getAttribute("disable")); //$NON-NLS-1$
				fResultWorkItem.setWorkItemTypeId(data.getAttribute("workItemTypeId")); //$NON-NLS-1$
				fResultWorkItem.setWorkItemFiledAgainst(data.getAttribute("workItemFiledAgainst")); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public void restoreState(IMemento memento) {
		IMemento resultWorkItemMemento = memento.getChild("resultWorkItem"); //$NON-NLS-1$
        if (resultWorkItemMemento !=  null) { 
    		// Restore the content of the disable element
            if (resultWorkItemMemento.getBoolean("disable") != null) { //$NON-NLS-1$
            	// Only a stored true changes the model. A stored false or a missing value leaves
            	// the disable flag as init set it.
            	if (resultWorkItemMemento.getBoolean("disable")) //$NON-NLS-1$
            		fResultWorkItem.setDisable(true);
            }
    		// Restore the content of the workItemTypeId element
    		fResultWorkItem.setWorkItemTypeId(resultWorkItemMemento.getString("workItemTypeId")); //$NON-NLS-1$
    		
    		// Restore the content of the workItemFiledAgainst element
    		fResultWorkItem.setWorkItemFiledAgainst(resultWorkItemMemento.getString("workItemFiledAgainst")); //$NON-NLS-1$
        }
	}
	
	public ResultWorkItemAspectEditor(String processAspectId) {
		fConfigurationDataId = processAspectId;
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {

		// Set the layout
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		
		createDisableButton(parent, toolkit);
		createWorkItemTypeCombo(parent, toolkit);
		createWorkItemFiledAgainstCombo(parent, toolkit);
		// This runs last because it writes to all three widgets.
		updateWidgets();
	}

	/**
	 * Update the widgets in the UI to reflect the contents of the result work item model.
	 */
	private void updateWidgets() {
		fDisableButton.setSelection(fResultWorkItem.getDisable());
		updateWorkItemTypeCombo();
		updateWorkItemFiledAgainstCombo();
	}

	/**
	 * Create the disable checkbox button.
	 */
	private void createDisableButton(Composite parent, FormToolkit toolkit) {
		
		fDisableButton = new Button(parent, SWT.CHECK);
		fDisableButton.setText(Messages.ResultWorkItemEditor_DISABLE_BUTTON);
		fDisableButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fResultWorkItem.setDisable(fDisableButton.getSelection());
				setDirty();
			}
		});	
		// The grid has two columns, so this empty label fills the cell next to the checkbox. The
		// type label then starts a new row.
		toolkit.createLabel(parent, ""); //$NON-NLS-1$
	}
	
	/**
	 * Create the work item type combo box.
	 * 
	 * @param parent
	 */
	private void createWorkItemTypeCombo(Composite parent, FormToolkit toolkit) {
		Label typeLabel = toolkit.createLabel(parent, Messages.ResultWorkItemEditor_WORK_ITEM_TYPE_COMBO);
		GridDataFactory.swtDefaults().applyTo(typeLabel);
		fWorkItemTypeCombo = new Combo(parent, SWT.READ_ONLY);
		toolkit.adapt(fWorkItemTypeCombo, true, false);
		fWorkItemTypeCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The combo items were added in fTypeElements order, so the selection index is
				// also the list index.
				TypeElement element = fTypeElements.get(fWorkItemTypeCombo.getSelectionIndex());
				fResultWorkItem.setWorkItemTypeId(element.getId());
				fResultWorkItem.setDirty(true);
				setDirty();
			}
		});	
		for (TypeElement element : fTypeElements) {
			fWorkItemTypeCombo.add(element.getName());
		}
	}
	
	/**
	 * Update the work item type combo box.
	 * When the aspect editor gets initialized, the fWorkItemTypeId field is initialized.
	 * When the aspect editor gets restored from the memento, the fWorkItemTypeId field is initialized.
	 */
	private void updateWorkItemTypeCombo() {
		// If the WorkItemTypeId attribute was in the raw source, combo was initialized to that value.
		if (fResultWorkItem != null && fResultWorkItem.getWorkItemTypeId() != null) {
			String typeId = fResultWorkItem.getWorkItemTypeId();
			boolean foundIt = false;
			// The first element with a matching id is selected. If no id matches, the combo is
			// left with no selection.
			for (int i = 0; i < fTypeElements.size() && (!foundIt); i++) {
				if (typeId.equals(fTypeElements.get(i).getId())) { 
					foundIt = true;
					fWorkItemTypeCombo.select(i);
				}
			}
		}
	}
	
	/**
	 * Create the work item filed against combo box.
	 * 
	 * @param parent
	 */
	private void createWorkItemFiledAgainstCombo(Composite parent, FormToolkit toolkit) {
		Label typeLabel = toolkit.createLabel(parent, Messages.ResultWorkItemEditor_WORK_ITEM_FILED_AGAINST_COMBO);
		GridDataFactory.swtDefaults().applyTo(typeLabel);
		fWorkItemFiledAgainstCombo = new Combo(parent, SWT.READ_ONLY);
		toolkit.adapt(fWorkItemFiledAgainstCombo, true, false);
		fWorkItemFiledAgainstCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				ICategory category = fCategories.get(fWorkItemFiledAgainstCombo.getSelectionIndex());
				// The category is stored by name, and updateWorkItemFiledAgainstCombo matches it
				// back by name. If two categories share a name, the first one is selected.
				fResultWorkItem.setWorkItemFiledAgainst(category.getName());
				fResultWorkItem.setDirty(true);
				setDirty();
			}
		});	
		for (ICategory category : fCategories) {
			fWorkItemFiledAgainstCombo.add(category.getName());
		}
	}
	
	/**
	 * Update the work item category combo box.
	 * When the aspect editor gets initialized, the fWorkItemFiledAgainst field is initialized.
	 * When the aspect editor gets restored from the memento, the fWorkItemFiledAgainst field is initialized.
	 */
	private void updateWorkItemFiledAgainstCombo() {
		// If the WorkItemFiledAgainst attribute was in the raw source, combo was initialized to that value.
		if (fResultWorkItem.getWorkItemFiledAgainst() != null) {
			String filedAgainst = fResultWorkItem.getWorkItemFiledAgainst();
			boolean foundIt = false;
			// The combo items follow fCategories order, so index i selects the matching category.
			for (int i = 0; i < fCategories.size() && (!foundIt); i++) {
				if (filedAgainst.equals(fCategories.get(i).getName())) { 
					foundIt = true;
					fWorkItemFiledAgainstCombo.select(i);
				}
			}
		}
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public void revert() {
		// This rereads the configuration and fetches the categories again, which blocks as in
		// init. It then refreshes the widgets and clears the dirty state.
		init();
		updateWidgets();
		setDirty(false);
	}
	
	@Override
	public boolean needsApplyAndRevertButtons() {
		return false;
	}
	
	@Override
	protected boolean saveState(IMemento memento) {
		// The child and attribute names written here are the ones read back in init and
		// restoreState.
		memento.putString("id", fConfigurationDataId); //$NON-NLS-1$
		String namespace= getAspect().getSchemaNamespaceURI();
		if (namespace != null) {
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		}
		IMemento resultWorkItemMemento = memento.createChild("resultWorkItem"); //$NON-NLS-1$
		resultWorkItemMemento.putBoolean("disable", fResultWorkItem.getDisable()); //$NON-NLS-1$
        // Null values are left out, so the memento holds only the keys that have a value.
        if (fResultWorkItem.getWorkItemTypeId() != null) { // a null value should not be saved to memento
        	resultWorkItemMemento.putString("workItemTypeId", fResultWorkItem.getWorkItemTypeId()); //$NON-NLS-1$
        }         
        if (fResultWorkItem.getWorkItemFiledAgainst() != null) { // a null value should not be saved to memento
        	resultWorkItemMemento.putString("workItemFiledAgainst", fResultWorkItem.getWorkItemFiledAgainst()); //$NON-NLS-1$
        }       
		return true;
	}

}
