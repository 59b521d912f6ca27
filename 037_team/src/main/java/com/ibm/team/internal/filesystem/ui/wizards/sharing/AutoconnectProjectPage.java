/*
 * Wizard page that explains how the seed project from the sharing input relates to existing
 * shares. One of three descriptions is chosen: shared in a sandbox, containing a share, or
 * otherwise child of a share; the sharing details pane is omitted only for the containing case. A
 * further note appears when the input reports more than one unshared project. All children are
 * created before the two-column layout is generated, and the composite is then handed to the
 * wizard as the page control.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.properties.SharingDescriptorPane;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class AutoconnectProjectPage extends WizardPage {

	private final SharingWizardInput input;

	protected AutoconnectProjectPage(String pageName, SharingWizardInput input, ImageDescriptor titleImage) {
		super(pageName, Messages.AutoconnectProjectPage_PageTitle, titleImage);
		this.input = input;
		setDescription(Messages.AutoconnectProjectPage_PageDescription);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		Label label = new Label(composite, SWT.WRAP);
		// Only the branch for a project containing shares turns this off.
		boolean showDetails = true;
		if (input.isSharedInSandbox(input.getSeedProject())) {
			label.setText(NLS.bind(Messages.AutoconnectProjectPage_LongDescription, input.getSeedProject().getName()));
		} else if (input.containsShare(input.getSeedProject())) {
			showDetails = false;
			label.setText(NLS.bind(Messages.AutoconnectProjectPage_LongDescriptionForParentOfShares, input
					.getSeedProject().getName()));
		} else {
			label.setText(NLS.bind(Messages.AutoconnectProjectPage_LongDescriptionForChildOfShare, input
					.getSeedProject().getName()));
		}
		// Spanning both columns gives the label the full row, and the 350-pixel hint sets the
		// width it wraps at.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(350, SWT.DEFAULT).span(2, 1).applyTo(label);

		if (showDetails) {
			new SharingDescriptorPane(composite, input.getShareable(input.getSeedProject()), new JobRunner(false));
		}

		int projectsSharedInSandboxesCount = input.getUnsharedProjects().size();
		// The note appears only for counts above one: a count of 1 shows nothing, a count of 3
		// shows the message with 3.
		if (projectsSharedInSandboxesCount > 1) {
			Label multiple = new Label(composite, SWT.WRAP);
			multiple.setText(NLS.bind(Messages.AutoconnectProjectPage_OtherSharedProjectsPresent,
					projectsSharedInSandboxesCount));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(350, SWT.DEFAULT).span(2, 1)
					.applyTo(multiple);
		}

		// generateLayout runs last so it applies the grid and fills in layout data for every child
		// created above that has none.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getWizardPageMargins())
				.generateLayout(composite);

		// WizardPage requires setControl to be called from createControl.
		setControl(composite);
		Dialog.applyDialogFont(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"com.ibm.team.filesystem.ide.ui.wizard_share_autoconnect"); //$NON-NLS-1$
	}

}
