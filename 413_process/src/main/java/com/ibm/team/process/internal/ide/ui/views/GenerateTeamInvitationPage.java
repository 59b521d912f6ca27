/*
 * A wizard page for editing the subject and body of a team invitation email sent from one process
 * area to a list of contributors. Each time the page is shown it logs into the repository and
 * schedules a background job. The job fetches the area, the members, the project area and any
 * parent team areas, then the default invitation content and whether the mailer service is
 * enabled. Controls stay read-only while the job runs and are refilled on the UI thread through
 * asyncExec. Modify listeners copy the edited text into fields that the wizard reads at finish.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.common.InvitationUtils;
import com.ibm.team.process.internal.ide.ui.wizards.AbstractProcessWizardPage;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GenerateTeamInvitationPage extends AbstractProcessWizardPage {

	private Text fInvitationText;
	private Text fSubject;
	private Button fSendCopyButton;
	protected boolean fSendCopy = true;
	private Job fFetchingJob;

	/**
	 * Index 0 holds the process area handle and the remaining entries hold member handles; fetch
	 * relies on this layout to split the fetched items the same way.
	 */
	private List fItemHandles = new ArrayList();
	protected IProcessArea fProcessArea;
	protected List fNewMembers;
	protected boolean fFatalJobError;
	private String fUserSubject;
	private String fUserText;
	private String fCopies;
	private Text fInvitationProperties;
	private IProjectArea fProjectArea;
	private List fTeamAreas;
	private boolean fSingleInvite;
	private boolean fMailerServiceEnabled;

	protected GenerateTeamInvitationPage(IProcessAreaHandle processAreaHandle, List newMemberHandles) {
		super(Messages.GenerateTeamInvitationPage_0);
		fItemHandles.add(processAreaHandle);
		fItemHandles.addAll(newMemberHandles);
		this.fNewMembers = new ArrayList();
		// True only for exactly one member; only then is fInvitationProperties created, so every
		// use of that field first checks this flag.
		fSingleInvite = newMemberHandles.size() == 1;
		setTitle(Messages.GenerateTeamInvitationPage_1);
		// fNewMembers is still empty here, so the generic description is used; update() recomputes
		// it once the members are fetched.
		setDescription(getPageDescription());
	}

	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(container);

		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.GenerateTeamInvitationPage_2);
		
		fSubject = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		fSubject.setLayoutData(data);
		// Validation runs before the text is stored, but the text is stored even when validation
		// fails, so text set programmatically by update() also reaches fUserSubject.
		fSubject.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyEnteredData();
				fUserSubject = fSubject.getText();
			}
		});
		
		label = new Label(container, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(60);
		label.setLayoutData(data);
		label.setText(Messages.GenerateTeamInvitationPage_3);
		
		fInvitationText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.heightHint = convertHeightInCharsToPixels(15);
		fInvitationText.setLayoutData(data);
		fInvitationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyEnteredData();
				fUserText = fInvitationText.getText();
			}
		});
		
		if(fSingleInvite) {
			label = new Label(container, SWT.WRAP);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = convertWidthInCharsToPixels(60);
			label.setLayoutData(data);
			label.setText(Messages.GenerateTeamInvitationPage_4);
			
			fInvitationProperties = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			data = new GridData(GridData.FILL_BOTH);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			data.heightHint = convertHeightInCharsToPixels(15);
			fInvitationProperties.setLayoutData(data);
			fInvitationProperties.setEditable(false);
		}
		
		fSendCopyButton = new Button(container, SWT.CHECK);
		fSendCopyButton.setText(Messages.GenerateTeamInvitationPage_5);
		// Starts unchecked even though fSendCopy defaults to true; update() later applies the
		// fetched copy-self value.
		fSendCopyButton.setSelection(false);
		fSendCopyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSendCopy = fSendCopyButton.getSelection();
			}
		});

		addDecorations();
		Dialog.applyDialogFont(parent);
	}

	/**
	 * Returns an empty string until the fetch has set both areas. fTeamAreas is passed as is and
	 * stays null when the process area is not a team area. On a repository error it reports a
	 * status and returns a fallback message instead of throwing.
	 */
	private String generateInvitationProperties(IContributor newMember) {
		try {
			if (fProcessArea == null || fProjectArea == null) {
				return ""; //$NON-NLS-1$
			}
			return InvitationUtils.generateInvitationContent(newMember, fTeamAreas, fProjectArea, ((ITeamRepository)fProcessArea.getOrigin()).getRepositoryURI());
		} catch (TeamRepositoryException e) {
			updateStatus(Messages.GenerateTeamInvitationPage_7);
		}
		return Messages.GenerateTeamInvitationPage_8;
	}
	
	/**
	 * Puts the team area first and then its ancestors, found by walking getParent until it returns
	 * null. For team C under B under A, the handles B and A are fetched and appended after C.
	 */
	private void createTeamAreaList(ITeamArea teamArea, IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		fTeamAreas = new ArrayList();
		fTeamAreas.add(teamArea);

		List parentHandles = new ArrayList();
		IItemManager itemManager = ((ITeamRepository)projectArea.getOrigin()).itemManager();
		for(ITeamAreaHandle parent = projectArea.getTeamAreaHierarchy().getParent(teamArea); 
		    parent != null; 
		    parent = projectArea.getTeamAreaHierarchy().getParent(parent)) {
			parentHandles.add(parent);
		}
		List fetchCompleteItems = itemManager.fetchCompleteItems(parentHandles, 1, monitor);
		// A parent that could not be fetched invalidates the whole list
		for (Iterator iterator = fetchCompleteItems.iterator(); iterator.hasNext();) {
			if(iterator.next() == null) {
				fTeamAreas = null;
				return;
			}
		}
		
		fTeamAreas.addAll(fetchCompleteItems);
	}
	
	/**
	 * Overrides the stored completion flag. The page is complete only with the mailer enabled, a
	 * fetched area, at least one member, and a non-blank subject and body. createControl must have
	 * run first.
	 */
	public boolean isPageComplete() {
		return fMailerServiceEnabled && fProcessArea != null && !fNewMembers.isEmpty() && fInvitationText.getText().trim().length() > 0 && fSubject.getText().trim().length() > 0;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// Runs on every showing of the page, so the fetch is repeated each time.
			initialize();
		}
		super.setVisible(visible);
		if (fInvitationText != null) {
			fInvitationText.setFocus();
		}
	}

	private void initialize() {
		loginRepository((ITeamRepository) ((IItemHandle)fItemHandles.get(0)).getOrigin());
		fetch();
		// Clears any old error at once; the job reports its own outcome later through
		// updateStatus.
		setErrorMessage(null);
	}

	private void fetch() {
		setMessage(Messages.GenerateTeamInvitationPage_15);
	
		fFetchingJob = new Job(Messages.GenerateTeamInvitationPage_16) {
			protected IStatus run(IProgressMonitor monitor) {
				String errorMessage = null;
				try {
					// Locks the fields until update() re-enables them; on every error path they
					// stay locked.
					setReadonly();
					ITeamRepository repository = (ITeamRepository)((IItemHandle)fItemHandles.get(0)).getOrigin();
					// One call fetches all handles. Results line up with fItemHandles, and a null
					// entry marks an item that could not be fetched.
					List items = repository.itemManager().fetchCompleteItems(fItemHandles, 1, monitor);
					fProcessArea = (IProcessArea) items.get(0);
					fNewMembers = items.subList(1, items.size());
					// Checks run in order: missing area, deleted member, missing project area,
					// broken team hierarchy. Only the first failure found is reported.
					if(fProcessArea == null) {
						errorMessage = (fItemHandles.get(0) instanceof ITeamAreaHandle) ? Messages.GenerateTeamInvitationPage_17 : Messages.GenerateTeamInvitationPage_18;
					} else if (userDeleted(fNewMembers)) {
						errorMessage = Messages.GenerateTeamInvitationPage_20;
					} else {
						fProjectArea = (IProjectArea)repository.itemManager().fetchCompleteItem(fProcessArea.getProjectArea(), 1, monitor);
						if (fProjectArea == null) {
							errorMessage = Messages.GenerateTeamInvitationPage_21;
						} else if (fProcessArea instanceof ITeamArea) {
							createTeamAreaList((ITeamArea) fProcessArea, fProjectArea, monitor);
							if(fTeamAreas == null) {
								errorMessage = Messages.GenerateTeamInvitationPage_22;
							}
						}
					}
					if(errorMessage != null) {
						updateStatus(errorMessage);
						// Failures end the job with OK status; they are shown only as the page's
						// error message.
						return Status.OK_STATUS;
					}
					
					IProcessInternalClientService teamInvitationService = (IProcessInternalClientService)repository.getClientLibrary(IProcessInternalClientService.class);
					String repositoryAddress = repository.getRepositoryURI();
					// Removes a single trailing slash, so an address ending "/x/" becomes one
					// ending "/x".
					if(repositoryAddress.endsWith("/")) { //$NON-NLS-1$
						repositoryAddress = repositoryAddress.substring(0, repositoryAddress.length() - 1);
					}
					
					// The service receives the area UUID, the address and the member UUIDs, and
					// returns the default subject, body and copy-self flag.
					IProcessInternalClientService.ITeamInvitation teamInvitation = teamInvitationService.getTeamInvitation(((IItemHandle)fItemHandles.get(0)).getItemId().getUuidValue(),
							repositoryAddress,
							getMembersUUIDArray(fItemHandles.subList(1, fItemHandles.size())));
					fUserSubject = teamInvitation.getEmailSubject();
					fUserText = teamInvitation.getEmailBody();
					fSendCopy = teamInvitation.getCopySelf();
					
					ProcessClientService processClientService = (ProcessClientService) repository.getClientLibrary(IProcessItemService.class);
					fMailerServiceEnabled = processClientService.isMailerServiceEnabled();
					
					// With the mailer disabled, the content is still shown but the fields stay
					// read-only. isPageComplete also stays false.
					if(!fMailerServiceEnabled) {
						updateInvitationContent();
						updateInvitationPropertiesText();
						updateStatus(Messages.GenerateTeamInvitationPage_6);
						return Status.OK_STATUS;
					}
				} catch (final TeamRepositoryException e) {
					// From now on verifyEnteredData refuses to validate anything.
					fFatalJobError = true;
					updateStatus(NLS.bind(Messages.GenerateTeamInvitationPage_23, e.getMessage()));
					return Status.OK_STATUS;
				} finally {
					// Runs on every exit, so fFetchingJob is already null when update() fills the
					// fields. The modify listeners triggered by setText therefore validate
					// normally.
					fFetchingJob = null;
				}
				
				update();
				
				return Status.OK_STATUS;
			}

			// Returns one UUID string per handle, in the same order as the list.
			private String[] getMembersUUIDArray(List members) {
				String[] uuidArray = new String[members.size()];
				for(int i = 0; i < members.size(); i++)
				{
					uuidArray[i] = ((IItemHandle)members.get(i)).getItemId().getUuidValue();
				}
				return uuidArray;
			}

			// A null entry means that member's fetch came back empty. An empty list returns false.
			private boolean userDeleted(List newMembers) {
				for(Iterator iter = newMembers.iterator(); iter.hasNext(); ) {
					IContributor contributor = (IContributor)iter.next();
					if(contributor == null) {
						return true;
					}
				}
				return false;
			}

			private void setReadonly() {
				final Control control = getControl();
				// Disposal is checked before posting and again inside the runnable, because the
				// page can close between the two.
				if (control == null || control.isDisposed()) {
					return;
				}
				control.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (control.isDisposed()) {
							return;
						}
						fSubject.setEditable(false);
						fInvitationText.setEditable(false);
						fSendCopyButton.setEnabled(false);
					}
				});
			}
			
			private void updateInvitationPropertiesText() {
				final Control control = getControl();
				if (control == null || control.isDisposed()) {
					return;
				}
				control.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (control.isDisposed()) {
							return;
						}
						if(fSingleInvite) {
							fInvitationProperties.setText(generateInvitationProperties((IContributor) fNewMembers.get(0)));
						}
					}
				});
			}

			private void updateInvitationContent() {
				final Control control = getControl();
				if (control == null || control.isDisposed()) {
					return;
				}
				control.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (control.isDisposed()) {
							return;
						}
						fSubject.setText(fUserSubject);
						fInvitationText.setText(fUserText);
						fSendCopyButton.setSelection(fSendCopy);
					}
				});
			}
		};

		fFetchingJob.schedule();
	}

	protected boolean verifyEnteredData() {
		// Nothing to verify while still fetching or after a fatal fetch error.
		if ((fFetchingJob != null && fFetchingJob.getState() != Job.NONE) || fFatalJobError) {
			return false;
		}

		// Get the message.
		String message = fInvitationText.getText();
		if (message.length() == 0 || message.trim().length() == 0) {
			updateStatus(Messages.GenerateTeamInvitationPage_24);
			return false;
		}
		
		String subject = fSubject.getText();
		if (subject.length() == 0 || subject.trim().length() == 0) {
			updateStatus(Messages.GenerateTeamInvitationPage_25);
			return false;
		}
		
		// A null message clears the error and marks the page complete.
		updateStatus(null);
		return true;
	}

	private void addDecorations() {
		ControlDecoration decoration = new ControlDecoration(fInvitationText, SWT.TOP
				| SWT.LEFT);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		decoration.show();
		decoration = new ControlDecoration(fSubject, SWT.TOP
				| SWT.LEFT);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		decoration.show();
	}

	/**
	 * When Display.getCurrent() is null the caller is off the UI thread, as in the fetch job, so
	 * the update is posted asynchronously. setPageComplete only records a flag and refreshes
	 * buttons; completion itself is decided by the overridden isPageComplete.
	 */
	protected void updateStatus(final String message) {
		if (Display.getCurrent() == null) {
			final Control control = getControl();
			if (control == null || control.isDisposed()) {
				return;
			}

			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (control.isDisposed()) {
						return;
					}
					setErrorMessage(message);
					setPageComplete(message == null);
				}
			});
		} else {
			setErrorMessage(message);
			setPageComplete(message == null);
		}
	}
	
	public void dispose() {
		if (fFetchingJob != null)
			fFetchingJob.cancel();
		super.dispose();
	}
	
	/**
	 * Reached only after a fully successful fetch. It unlocks the fields and fills them, and the
	 * resulting modify events revalidate the fields and copy the values back.
	 */
	protected void update() {
		final Control control = getControl();
		if (control == null || control.isDisposed()) {
			return;
		}

		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (control.isDisposed()) {
					return;
				}
				setMessage(null);		
				fSubject.setEditable(true);
				fInvitationText.setEditable(true);
				fSendCopyButton.setEnabled(true);
				
				fSubject.setText(fUserSubject);
				fInvitationText.setText(fUserText);
				fSendCopyButton.setSelection(fSendCopy);
				if(fSingleInvite) {
					fInvitationProperties.setText(generateInvitationProperties((IContributor) fNewMembers.get(0)));
				}
				
				// Now that fNewMembers holds contributors, a single invite is described with that
				// member's name.
				setDescription(getPageDescription());
			}
		});
	}
	
	protected String getPageDescription() {
		if(fSingleInvite && !fNewMembers.isEmpty()) {
			return NLS.bind(Messages.GenerateTeamInvitationPage_26, ((IContributor)fNewMembers.get(0)).getName());
		} else {
			return Messages.GenerateTeamInvitationPage_27;
		}
	}
	
	public String getUserSubject() {
		return fUserSubject;
	}
	
	public String getUserText() {
		return fUserText;
	}
	
	/**
	 * Resolves the email address of the logged-in contributor on first call and caches it in
	 * fCopies. Returns null if no copy is wanted and nothing is cached. fProcessArea must already
	 * be fetched.
	 */
	public String getCopies() {
		if(fCopies == null && fSendCopy) {
			IContributor contributor = ((ITeamRepository)fProcessArea.getOrigin()).loggedInContributor();
			
			fCopies = contributor.getEmailAddress();
		}
		return fCopies;
	}
	
	public void setEmailSubject(final String subject) {
		fSubject.setText(subject);
	}
	
	public void setInvitationText(final String text) {
		fInvitationText.setText(text);
	}
	
	/**
	 * Valid only when fSingleInvite is true, because the field is created only then.
	 */
	public String getInvitationProperties() {
		return fInvitationProperties.getText();
	}
}
