/*
 * Edits one boolean setting, whether to use the workspace parent folder, shown as a check box. The
 * private init reads the value from the aspect's configuration element into the selected field.
 * The check box listener copies each change into that field and marks the editor dirty. saveState
 * writes the value back under a useWorkspaceParentFolder child, and revert reloads the value and
 * refreshes the check box.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UseWorkspaceParentFolderAspectEditor extends AbstractConfigurationDataAspectEditor {
	private final String processAspectId;

	private Button useParentFolder;

	/**
	 * Holds the current value, which starts false; the check box, the listener and saveState all
	 * read or write this field.
	 */
	Boolean selected = new Boolean(false);
	
	public UseWorkspaceParentFolderAspectEditor(String processAspectId) {
		this.processAspectId = processAspectId;
	}

	/**
	 * Writes the id, the namespace only when the aspect has one, and then a child whose selected
	 * attribute is "true" or "false"; it always returns true.
	 */
	protected boolean saveState(IMemento memento) {
		memento.putString("id", processAspectId); //$NON-NLS-1$
		String namespace = getAspect().getSchemaNamespaceURI();
		if (namespace != null)
			memento.putString("xmlns", namespace); //$NON-NLS-1$
		IMemento child = memento.createChild("useWorkspaceParentFolder"); //$NON-NLS-1$
		child.putString("selected", selected.toString()); //$NON-NLS-1$
		return true;
	}

	public void createControl(Composite parent, FormToolkit toolkit) {		
		Label descriptionLabel = toolkit.createLabel(parent, Messages.UseWorkspaceParentFolderDescription, SWT.WRAP);
		GridDataFactory.defaultsFor(descriptionLabel).span(2, 1).applyTo(descriptionLabel);

		useParentFolder = new Button(parent, SWT.CHECK | SWT.WRAP);
		useParentFolder.setText(Messages.UseWorkspaceParentFolderLabel); 
		GridDataFactory.defaultsFor(useParentFolder).grab(true, false).align(SWT.FILL, SWT.CENTER).span(3, 1).applyTo(useParentFolder); 

		useParentFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selected = useParentFolder.getSelection();
				setDirty(true);
			}
		});

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		
		// Must follow the creation of useParentFolder, since updateWidgets sets that button's
		// selection.
		updateWidgets();
	}

	@Override
	public boolean needsApplyAndRevertButtons() {
		return true;
	}

	public void dispose() {
	}

	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		init();
	}

	/**
	 * The stored value is reloaded before the check box is refreshed, so the box shows the saved
	 * setting; the editor is then marked clean.
	 */
	public void revert() {
		init();
		updateWidgets();
		setDirty(false);
	}

	private void init() {
		ModelElement root = getAspect().getConfigurationElement();
		// Resets to false first, so a missing root or an unexpected number of children gives false
		// and no earlier value carries over.
		selected = false;
		if (root != null) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<IProcessConfigurationElement> childElements = root.getChildElements();
			// The attribute is read only when there is exactly one child element.
			if (childElements.size() == 1) {
				IProcessConfigurationElement element = (IProcessConfigurationElement) childElements.get(0);
				String readValue = element.getAttribute("selected"); //$NON-NLS-1$
				// The Boolean(String) constructor gives true only for "true" in any letter case,
				// so "TRUE" gives true while null or "yes" gives false.
				selected = new Boolean(readValue);
			}
		}
	}

	private void updateWidgets() {
		// Only valid after createControl has made the button.
		useParentFolder.setSelection(selected);
	}
}
