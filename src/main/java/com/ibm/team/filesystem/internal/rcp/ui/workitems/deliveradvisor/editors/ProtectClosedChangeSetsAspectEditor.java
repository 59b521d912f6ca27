/*
 * Edits one boolean setting of a process aspect through a single checkbox. restoreState reads the
 * flag from a properties child of the memento, updateUI copies it into the checkbox, the selection
 * listener copies user changes back and marks the editor dirty, and saveState writes it out as
 * "true" or "false". The field restrictWorkItemToSameProject is the state shared between the
 * memento and the widget.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.common.workitems.internal.process.ProtectClosedChangeSetsAdvisorConsts;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProtectClosedChangeSetsAspectEditor extends OperationDetailsAspectEditor {
	private Button restrictWorkItemToSameProjectButton;
	/**
	 * Current value of the setting; the checkbox only mirrors it.
	 */
	private boolean restrictWorkItemToSameProject;

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(parent);
		toolkit.createLabel(parent, Messages.ProtectClosedChangeSetsAspectEditor_0);

		restrictWorkItemToSameProjectButton = new Button(parent, SWT.CHECK);
		restrictWorkItemToSameProjectButton.setText(Messages.ProtectClosedChangeSetsAspectEditor_RESTRICT_SAME_PROJECT_MESSAGE);
		restrictWorkItemToSameProjectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				restrictWorkItemToSameProject = restrictWorkItemToSameProjectButton.getSelection();
				setDirty(true);
			}
		});
		
		updateUI();
	}
	
	/**
	 * Needs createControl to have run first, since the button is created there.
	 */
	public void updateUI() {

		restrictWorkItemToSameProjectButton.setSelection(restrictWorkItemToSameProject);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
	}

	@Override
	public void restoreState(IMemento memento) {
		IMemento properties = memento.getChild(ProtectClosedChangeSetsAdvisorConsts.ATTR_PROPERTIES);
		// No properties child means the default false, and the editor is not marked dirty.
		if (properties == null) {
			restrictWorkItemToSameProject = false;
		} else {
			String val = properties.getString(ProtectClosedChangeSetsAdvisorConsts.ATTR_RESTRICT_SAMEPROJECT);
			// The child exists but lacks this attribute, so the editor is marked dirty and the
			// default false will be written on the next save.
			if (val == null) {
				setDirty(true);
				restrictWorkItemToSameProject = false;
			} else {
				// Boolean(String) gives true only for "true" in any letter case; any other text,
				// such as "yes", gives false.
				Boolean value = new Boolean(val);
				restrictWorkItemToSameProject = value.booleanValue();
			}
		}
	}

	@Override
	public boolean saveState(IMemento memento) {
		// Each save writes a fresh properties child holding the single attribute.
		IMemento properties = memento.createChild(ProtectClosedChangeSetsAdvisorConsts.ATTR_PROPERTIES);
		properties.putString(ProtectClosedChangeSetsAdvisorConsts.ATTR_RESTRICT_SAMEPROJECT, Boolean.toString(restrictWorkItemToSameProject));
		return true;
	}

}
