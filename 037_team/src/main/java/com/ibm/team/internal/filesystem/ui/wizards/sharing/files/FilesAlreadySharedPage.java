/*
 * Builds a wizard page that explains why the seed file from the shared FileSharingWizardInput
 * needs no new share: it is tracked in its sandbox, it contains shares, or it falls in neither
 * case. It may also note how many other described files there are. The page only reads the input.
 * It shows one wrapped message, an optional SharingDescriptorPane for the seed, and, when needed,
 * a count message.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing.files;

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

/**
 * Wizard page which describes the sharing context of a file that is already
 * shared, lies within a share, or contains shares.
 * 
 */
public class FilesAlreadySharedPage extends WizardPage {

	private final FileSharingWizardInput fInput;

	/**
	 * 
	 * @param pageName
	 *            page name
	 * @param input
	 *            file wizard input
	 * @param titleImage
	 *            page title image descriptor
	 */
	protected FilesAlreadySharedPage(String pageName, FileSharingWizardInput input, ImageDescriptor titleImage)
			{
		super(pageName, Messages.AutoShareFilePage_PageTitle, titleImage);
		
		fInput = input;
		setDescription(Messages.AutoShareFilePage_PageDescription);
	}

	/**
	 * Create and set the page UI.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);

		// description of the seed's sharing state
		Label label = new Label(composite, SWT.WRAP);
		// Only the contains-share branch clears this flag. The descriptor pane is shown for a
		// tracked seed and for the fall-through case.
		boolean showDetails = true;
		// Branch order matters: a tracked seed wins even if other flags are set. The input
		// computes containsShare only when the seed is neither tracked nor inside a share. The
		// final else also covers a seed with no description or with every flag false.
		if (fInput.isSharedInSandbox(fInput.getSeed())) {
			label.setText(NLS.bind(Messages.AutoShareFilePage_AlreadySharedDescription,
					fInput.getSeed().getFullPath().getName()));
		} else if (fInput.containsShare(fInput.getSeed())) {
			showDetails = false;
			label.setText(NLS.bind(Messages.AutoShareFilePage_ChildrenAreSharedDescription,
					fInput.getSeed().getFullPath().getName()));
		} else {
			label.setText(NLS.bind(Messages.AutoShareFilePage_ParentAlreadyShared,
					fInput.getSeed().getFullPath().getName()));
		}

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(350, SWT.DEFAULT).span(2, 1).applyTo(label);
		if (showDetails) {
			new SharingDescriptorPane(composite, fInput.getSeed(), new JobRunner(false));
		}

		// The count comes from getUnsharedFiles. When the seed lies inside a share, that set is
		// narrowed to the other files inside a share. The extra label appears only above one:
		// three described files bind 3 into the message, and a single file shows nothing.
		int filesSharedInSandboxesCount = fInput.getUnsharedFiles().size();
		if (filesSharedInSandboxesCount > 1) {
			Label multiple = new Label(composite, SWT.WRAP);
			multiple.setText(NLS.bind(Messages.AutoShareFilePage_OtherSharedFilesPresent,
					Integer.valueOf(filesSharedInSandboxesCount)));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(350, SWT.DEFAULT).span(2, 1)
					.applyTo(multiple);
		}

		// layout the page
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getWizardPageMargins())
				.generateLayout(composite);

		setControl(composite);

		Dialog.applyDialogFont(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				composite,
				"com.ibm.team.filesystem.ide.ui.wizard_share_autoconnectfiles"); //$NON-NLS-1$

	}
}
