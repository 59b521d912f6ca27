/*
 * Opens NewAttributeWizard in a dialog, seeded with the attribute given to the constructor or
 * created without one when it is null, and records whether the user cancelled so callers can query
 * isCancel afterwards. initWorkbench must be called before run, because the dialog's parent shell
 * comes from that window.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.ui.query.wizard.NewAttributeWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

	public class NewAttributeAction extends Action {

	private IWorkbenchWindow workbench;
	private AttributeContentProvider attributeContentProvider;
	private IAttribute attribute;
	private boolean isCancel;

	public NewAttributeAction(IAttribute newAttribute, AttributeContentProvider attributeContentProvider) {
		super(""); //$NON-NLS-1$
		this.attribute = newAttribute;
		this.attributeContentProvider = attributeContentProvider;
		this.isCancel = false;
	}

	public NewAttributeAction(AttributeContentProvider attributeContentProvider) {
		this(null, attributeContentProvider);
	}

	public void initWorkbench(IWorkbenchWindow workbench) {
		this.workbench = workbench;
	}

	@Override
	public void run() {

		NewAttributeWizard wizard;
		if (attribute != null) {
			wizard = new NewAttributeWizard(attribute, attributeContentProvider);
		} else {
			wizard = new NewAttributeWizard(attributeContentProvider);
		}
		WizardDialog dialog = new WizardDialog(workbench.getShell(), wizard);
		// Blocks until the dialog closes; only a CANCEL return counts as cancelled, and every run
		// overwrites the flag.
		isCancel = (dialog.open() == Window.CANCEL);
	}

	public boolean isCancel() {
		return isCancel;
	}
}
