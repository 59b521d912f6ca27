/*
 * Serves as the base for form pages hosted by the iteration plan editor. It exposes that editor
 * and its plan data, offers a pre-save hook, and forwards busy state to the editor.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.IterationPlanData;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class PlanEditorPage extends FormPage {

	public PlanEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	public void aboutToSave() {
		// default: nothing to do
	}
	
	public IterationPlanEditor getIterationPlanEditor() {
		// This cast throws ClassCastException if the page is placed in a form editor that is not
		// an IterationPlanEditor.
		return (IterationPlanEditor) getEditor();
	}

	public IterationPlanData getIterationPlanData() {
		return getIterationPlanEditor().getIterationPlanData();
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IterationPlanEditor editor= getIterationPlanEditor();
		Menu tabFolderMenu= editor.getTabFolderMenu();
		removeCTabFolderMenu(tabFolderMenu, parent.getChildren());
	}
	
	/**
	 * Walks the tree depth-first, clearing a composite's children before the composite itself. A
	 * menu is cleared only when it equals tabFolderMenu; other menus are left in place.
	 */
	public static void removeCTabFolderMenu(Menu tabFolderMenu, Control...children) {
		for (Control child : children) {
			if (child instanceof Composite) {
				removeCTabFolderMenu(tabFolderMenu, ((Composite)child).getChildren());
			}
			
			if (child.getMenu() != null && child.getMenu().equals(tabFolderMenu)) {
				child.setMenu(null);
			}
		}
	}

	/**
	 * The page passes itself so the editor knows which page reported the change.
	 */
	public void setBusy(boolean busy) {
		getIterationPlanEditor().setBusy(this, busy);
	}
}
