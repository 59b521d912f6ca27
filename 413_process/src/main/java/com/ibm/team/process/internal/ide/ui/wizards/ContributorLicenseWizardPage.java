/*
 * Presents a wizard page for choosing licenses for one or more contributors, backed by the shared
 * ContributorWizardContext. The first time the page is shown, setVisible calls initialize. It
 * fetches the repository's license types, server license type and default license ids on a forked,
 * cancelable worker and fills the context. It then hands the context to the
 * ContributorLicenseBlock on the UI thread. The page is also the block's IStatusHandler:
 * getComposite supplies the container, and setStatus turns statuses into the page's error message
 * and completion state.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorLicenseBlock;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A separate wizard page to add or edit licenses for a contributor.
 */
public class ContributorLicenseWizardPage extends AbstractProcessWizardPage implements IStatusHandler {

	/**
	 * The context in which the wizard is run.
	 */
	private	ContributorWizardContext fContext;

	/**
	 * The master panel
	 */
	private Composite fContainer;
	
	/**
	 * Created in createControl with this page as its status handler; initialize later passes it
	 * the filled context from the UI thread.
	 */
	private ContributorLicenseBlock	fContributorPart;
	
	protected ContributorLicenseWizardPage(ContributorWizardContext context) {
		super("ContributorLicensePage"); //$NON-NLS-1$
		setTitle(Messages.ContributorLicenseWizardPage_0);
		setDescription(Messages.ContributorLicenseWizardPage_1);
		fContext = context;
	}

	public void createControl(Composite parent) {
		// Create the composite to hold the widgets
		initializeDialogUnits(parent);
		// This container is what getComposite hands to the block.
		fContainer= new Composite(parent, SWT.NONE);

		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 3;
		topLayout.makeColumnsEqualWidth = false;
		fContainer.setLayout(topLayout);
		setControl(fContainer);
		
		fContributorPart = new ContributorLicenseBlock(this);

		Dialog.applyDialogFont(fContainer);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			List contributorHandles = fContext.fContributorHandles;
			// When fContributorHandles is null the description is bound with the context's fName;
			// otherwise a fixed description is used.
			String description = ((contributorHandles == null) ? NLS.bind(Messages.ContributorLicenseWizardPage_2,fContext.fName) : Messages.ContributorLicenseWizardPage_3);
			
			setDescription(description);
			initialize();
			getWizard().getContainer().updateButtons();
		}
		super.setVisible(visible);
	}

	private void initialize() {
		// The fetch happens once: after fAvailableLicenseTypes is assigned, later shows reuse the
		// context as it stands.
		if (fContext.fAvailableLicenseTypes == null) {
			try {
				// Forked and cancelable, so the runnable runs off the UI thread and may touch
				// widgets only through asyncExec below; the 1000 ticks are split 400/400/200 over
				// the three server calls.
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.ContributorLicenseWizardPage_5, 1000);
						LicenseAdminLibrary	adminLibrary = new LicenseAdminLibrary(fContext.fTeamRepository);
						try {
							fContext.fAssignedLicenses = new String[0];
							fContext.fAvailableLicenseTypes = adminLibrary.getLicenseTypes(new SubProgressMonitor(monitor, 400));
							fContext.fServerLicenseType = adminLibrary.getServerLicenseType(new SubProgressMonitor(monitor, 400));
							// start with the defaults, update them if the contributor already has licenses.			
							ILicenseClient licenseClient = (ILicenseClient)fContext.fTeamRepository.getClientLibrary(ILicenseClient.class);
							String[] defaultLicenseIds = null;
							try {
								// Failing here is not fatal: the contributor just starts with no
								// default licenses.
								defaultLicenseIds = licenseClient.getDefaultLicenseIds(new SubProgressMonitor(monitor, 200));
							} catch (TeamRepositoryException e) {
								// ignore
								defaultLicenseIds = new String[0];
							}
							
							fContext.fModifiedLicenses = new HashMap<IContributorLicenseType, Integer>();
							List<String> assignedLicenses = new ArrayList<String>();
							// determine which default licenses are actually the available licenses
							// they are the subset of the available licenses
							for (int i = 0; i < fContext.fAvailableLicenseTypes.length; i++) {
								IContributorLicenseType license = fContext.fAvailableLicenseTypes[i];
								for (String defaultLicenseId : defaultLicenseIds) {
									if (license.getId().equals(defaultLicenseId))
										assignedLicenses.add(defaultLicenseId);
									else
										fContext.fModifiedLicenses.put(license, null);
								}
							}
							fContext.fAssignedLicenses = assignedLicenses.toArray(new String[0]);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
						// Posted with asyncExec because this code runs on the forked thread; the
						// shell check avoids posting to a closed wizard.
						Shell	shell = getContainer().getShell();
						if (shell != null && !shell.isDisposed()) {
							shell.getDisplay().asyncExec(new Runnable() {
								public void run() {
									fContributorPart.setContext(fContext);
									setPageComplete(true);
								}
							});
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Repository errors arrive wrapped; the status keeps the original cause as its
				// exception.
				Throwable cause = e.getCause();
				setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", null, cause)); //$NON-NLS-1$
			} catch (InterruptedException e) {
				setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ContributorLicenseWizardPage_4)); //$NON-NLS-1$
			}
		}
	}
	
	public Composite getComposite() {
		return fContainer;
	}
	/**
	 * An OK status or one with empty text clears the error message, while completion follows isOK
	 * alone, so an error with no text still leaves the page incomplete.
	 */
	public void setStatus(IStatus status) {
		if (status.isOK() || status.getMessage().length() == 0)
			setErrorMessage(null);
		else
			setErrorMessage(status.getMessage());
		setPageComplete(status.isOK());
	}
	
	/**
	 * Widens the inherited protected method to public so code outside the page's class hierarchy
	 * can give buttons the dialog's standard layout data.
	 */
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}
	
}
