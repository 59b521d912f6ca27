/*
 * Property page that shows a repository's server license: product name, server version, build id,
 * expiry text, and a purchase link when a buy URL exists. createContents resolves the repository
 * from the page element, lays out caption and value labels in a two-column grid, then starts
 * loading. A background job fetches the license and server details into fields, and update()
 * copies them into the labels on the UI thread. For that reason the labels must exist before the
 * job is scheduled. A repository that is not logged in or is in an error state only gets a warning
 * status.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.RepositoryUtil;
import com.ibm.team.repository.common.ILicenseType;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ServerLicensePropertyPage extends AbstractLicensePropertyPage {

	private ITeamRepository fTeamRepository;
	private Composite fComposite;
	/**
	 * Holds the running fetch job; the job clears it when it ends, whether the fetch succeeded or
	 * failed.
	 */
	private Job fJob;

	private IServerLicenseType fServerLicense;
	private Link fPurchaseURLLink;
	private Label fNameLabel;
	private Label fLicenseKey;
	private Label fVersionLabel;
	private Label fBuildIdLabel;
	/**
	 * Written by the background job and read by update() on the UI thread.
	 */
	private String fBuildId;
	private String fVersion;


	@Override
	protected Control createContents(Composite parent) {

		// The repository is resolved in up to three steps: first the element adapted to
		// ITeamRepository, then the origin of the element if it is a project area, then the origin
		// of the element adapted to IProjectArea.
		IAdaptable element= getElement();
		fTeamRepository= (ITeamRepository)element.getAdapter(ITeamRepository.class);

		if(fTeamRepository == null && element instanceof IProjectArea) {
			fTeamRepository= (ITeamRepository)((IProjectArea) element).getOrigin();
		}

		if(fTeamRepository == null) {
			fTeamRepository= (ITeamRepository)((IProjectArea) element.getAdapter(IProjectArea.class)).getOrigin();
		}

		fComposite= new Composite(parent, SWT.NONE);
		// This single-column layout is replaced by the two-column layout set further down.
		fComposite.setLayout(new GridLayout(1, false));
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));


		// Two columns pair each caption with its value in reading order: product, version, build
		// id, expiry, then an empty cell beside the purchase link.
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginTop= 0;
		layout.marginBottom= 0;
		layout.verticalSpacing= 5;

		fComposite.setLayout(layout);

		Label label= new Label(fComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		label.setText(Messages.ServerLicensePropertyPage_0); 

		fNameLabel= new Label(fComposite, SWT.WRAP);
		fNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		label= new Label(fComposite, SWT.NONE);
		label.setText(Messages.ServerLicensePropertyPage_17);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		fVersionLabel= new Label(fComposite, SWT.WRAP);
		fVersionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		label= new Label(fComposite, SWT.NONE);
		label.setText(Messages.ServerLicensePropertyPage_18);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		fBuildIdLabel= new Label(fComposite, SWT.WRAP);
		fBuildIdLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		label= new Label(fComposite, SWT.NONE);
		label.setText(Messages.ServerLicensePropertyPage_8);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		fLicenseKey = new Label(fComposite, SWT.WRAP);
		fLicenseKey.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Empty filler label that puts the purchase link into the second column.
		label= new Label(fComposite, SWT.NONE);

		fPurchaseURLLink= createPurchaseURL(fComposite);

		// Called only after all value labels exist, because the job's update() writes into them.
		intialize();
		applyDialogFont(fComposite);
		return fComposite;
	}

	private void intialize() {
		// Without a login, or with a nonzero error state, the page stops here with a warning. No
		// fetch job starts, and the value labels stay empty.
		if (!fTeamRepository.loggedIn() || fTeamRepository.getErrorState() != 0) {
			setStatus(new Status(IStatus.WARNING, "com.ibm.team.process.rcp.ui", Messages.ServerLicensePropertyPage_14)); //$NON-NLS-1$
			return;
		}
		fJob= new Job(Messages.ServerLicensePropertyPage_4) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The 1000 work units are split into 300 for the license and 700 for the
					// version and build id.
					monitor.beginTask(Messages.ServerLicensePropertyPage_19, 1000);
					fetchServerLicense(fTeamRepository, new SubProgressMonitor(monitor, 300));
					fetchServerInformation(fTeamRepository, new SubProgressMonitor(monitor, 700));
					// Widgets may only be touched on the display thread, so the label update is
					// posted there through DisplayHelper.
					DisplayHelper.asyncExec(fNameLabel, new Runnable() {
						@Override
						public void run() {
							update();
						}
					});
				} catch (final TeamRepositoryException e) {
					// The error becomes the page status, also on the UI thread. The job itself
					// still returns OK, so the job framework reports no error of its own.
					DisplayHelper.asyncExec(fNameLabel, new Runnable() {
						@Override
						public void run() {
							setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.ServerLicensePropertyPage_5, e)); //$NON-NLS-1$
						}
					});
				}
				fJob= null;
				return Status.OK_STATUS;
			}
		};
		fJob.schedule();
	}

	/**
	 * Splits its 1000 units evenly, 500 for the build id query and 500 for the version query.
	 */
	protected void fetchServerInformation(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		fBuildId = RepositoryUtil.getRepositoryBuildId(repo, new SubProgressMonitor(monitor, 500));
		fVersion = RepositoryUtil.getRepositoryVersion(repo, new SubProgressMonitor(monitor, 500));
	}

	/**
	 * Runs on the UI thread after both fetches succeeded. The expiry text has three cases: a null
	 * expiry uses one message, a date after now uses a second, and a date at or before now uses a
	 * third. Each date is formatted as a long locale date.
	 */
	private void update() {
		fNameLabel.setText(normalize(fServerLicense.getProductName()));
		fBuildIdLabel.setText(fBuildId);
		fVersionLabel.setText(fVersion);
		Date expirationTime= fServerLicense.getExpirationTime();
		String expirationText;
		if (expirationTime == null) {
			expirationText= Messages.ServerLicensePropertyPage_10; 
		} else if(expirationTime.after(new Date(System.currentTimeMillis()))) {
			expirationText= NLS.bind(Messages.ServerLicensePropertyPage_11, DateFormat.getDateInstance(DateFormat.LONG).format(expirationTime));
		} else {
			expirationText= NLS.bind(Messages.ServerLicensePropertyPage_12, DateFormat.getDateInstance(DateFormat.LONG).format(expirationTime));
		}
		fLicenseKey.setText(expirationText);

		String buyURL = fServerLicense.getBuyURL();
		// Without a buy URL, the link keeps the text createPurchaseURL gave it and fPurchaseURL is
		// left unchanged.
		if(buyURL != null) {
			String products= NLS.bind(Messages.ServerLicensePropertyPage_16, fServerLicense.getProductName());
			fPurchaseURLLink.setText("<a>" + products + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			fPurchaseURL = buyURL;
		}
		// Lays out the composite again so the new, possibly longer texts are measured.
		fComposite.layout(true);
	}

	/**
	 * Maps null to an empty string so the label is never given null; other strings pass through
	 * unchanged.
	 */
	private static String normalize(String string) {
		return string == null ? "" : string; //$NON-NLS-1$
	}

	private void fetchServerLicense(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		LicenseAdminLibrary adminLibreary= new LicenseAdminLibrary(repo);
		fServerLicense= adminLibreary.getServerLicenseType(monitor);
	}

	/**
	 * Null until the background job has fetched the license.
	 */
	@Override
	protected ILicenseType getLicense() {
		return fServerLicense;
	}


}
