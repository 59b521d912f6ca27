/*
 * Wraps a LoadHandlerIncomingPart in a load wizard page and adds a label showing how many items
 * are selected. A single change listener on the part branches on the property. The selection
 * property refreshes the label text through LoadWizard.selectionString, and any other property
 * recomputes page completion and the error message from the part.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

class LoadHandlerIncomingPage extends WizardPage {

	private LoadHandlerIncomingPart incoming;

	private final LoadWizardInput loadOp;
	
	public LoadHandlerIncomingPage(LoadWizardInput loadOp) {
		super(LoadHandlerIncomingPage.class.getName());

		this.loadOp= loadOp;
		setTitle(Messages.CheckoutSelectedWizard_5);
		setDescription(Messages.CheckoutSelectedWizard_2);
	}
	
	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);

		incoming= new LoadHandlerIncomingPart(composite, loadOp);
		final Label selectionCountLabel= new Label(composite, SWT.NONE);
		incoming.add(new IChangeListener() {

            public void changed(Object source, Object property) {
                // Only this exact property string counts as a selection change; every other
                // notification is treated as a possible change in the error state.
                if ("LoadHandlerIncomingPart SELECTION".equals(property)) { //$NON-NLS-1$
                    final int[] selectionCount= incoming.getSelectionCount();

                    selectionCountLabel.setText(LoadWizard.selectionString(selectionCount));
                } else {
                    final String errorMessage= incoming.getErrorMessage();
                    // Completion always tracks the error, but the message is shown only while the
                    // page is visible and is otherwise cleared.
                    setPageComplete(errorMessage == null);
                    if (getControl().isVisible())
                        setErrorMessage(errorMessage);
                    else
                        setErrorMessage(null);
                }
            }
		});

		Dialog.applyDialogFont(composite);

		// Applied after both children exist, so the generated layout covers the part and the count
		// label.
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_overwrites"); //$NON-NLS-1$
		
		setControl(composite);
	}	
}
