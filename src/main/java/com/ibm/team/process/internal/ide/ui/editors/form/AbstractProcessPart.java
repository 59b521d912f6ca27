/*
 * Base for process editor form parts, adding a final helper that delegates section header toolbar
 * creation to SectionHelper.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractProcessPart extends TeamFormPart {

	protected final ToolBarManager createSectionHeaderToolBar(Composite parent, FormToolkit toolkit) {
		return SectionHelper.createSectionHeader(parent, toolkit);
	}
	
}
