/*
 * Edits an operation-details aspect whose setting is a list of component names. restoreState loads
 * the names into fComponentNames, createControl binds that same list to the table built by
 * ComponentScopeDefinitionBlock (whose buttons edit it and mark this editor dirty), and saveState
 * writes it back to the memento.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Provides a way for a rule to specify that it should be applied only to a
 * select list of components.
 */
public class GenericComponentScopeAspectEditor extends OperationDetailsAspectEditor {
	/**
	 * Cleared and refilled rather than replaced, so the table input set in createControl stays the
	 * same object that the buttons change.
	 */
	List fComponentNames = new ArrayList();
	private TableViewer fComponentList;
	private ComponentScopeDefinitionBlock fComponentBlock = new ComponentScopeDefinitionBlock();

	public void createControl(Composite parent, FormToolkit toolkit) {

		// Three columns: the heading spans all of them, then the block's label, table and button
		// column take one each.
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(3).applyTo(parent);

		// add description label
		Label heading = toolkit.createLabel(parent, Messages.GenericComponentScopeAspectEditor_0);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(heading);
		heading.setFont(getBoldFont());

		fComponentList = fComponentBlock.createControl(parent, toolkit, this);
		fComponentList.setInput(fComponentNames);
	}

	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	public void dispose() {
	}

	public void restoreState(IMemento memento) {
		fComponentNames.clear();
		fComponentNames.addAll(ComponentScopeDefinitionBlock.readComponents(memento));
	}

	/**
	 * Reports success in every case; the names are written as children of the given memento.
	 */
	public boolean saveState(IMemento memento) {
		ComponentScopeDefinitionBlock.saveComponents(fComponentNames, memento);
		return true;
	}
}
