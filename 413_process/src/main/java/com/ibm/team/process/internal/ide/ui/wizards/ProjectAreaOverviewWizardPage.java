/*
 * Provides a wizard page where the user enters a project area name and summary under a read-only
 * repository field, and validates both before the wizard may go on. Showing the page calls
 * initialize, which logs in and schedules a background job that loads the repository's project
 * areas into a map. Until that job ends without error, validation keeps the page incomplete. Each
 * edit to name or summary runs verifyEnteredData, which checks the name, the validator's attribute
 * rules, the parent hook and uniqueness against the loaded list, then sets the error message and
 * completion. A complete page copies name and summary into the shared WizardContext, and an
 * incomplete one clears it.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.validation.IItemValidator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page for use in the project area naming and description dialogs/wizard flows.
 */
public class ProjectAreaOverviewWizardPage extends AbstractProcessWizardPage 
{
	protected Text fName;
	/**
	 * Holds the name text as it stood when createControl attached the listeners.
	 */
	protected String fPreviousName;
	protected Text fParent;
	protected Text fSummary;
	
	//Project areas cached locally, keyed by repository id, used to check
	//that entered names are unique. Filled from a worker thread.
	private Map fProjectAreas = new HashMap(1);
	/**
	 * Written by the fetch job's thread and read on the UI thread through
	 * pageSpecificProcessingComplete. It becomes true even when the fetch failed, so
	 * fFatalJobError decides whether the result can be used.
	 */
	protected boolean fProjectAreaFetchComplete = false;
	/**
	 * Created at most once per page; later calls to startFetchOfProjectAreas find it set and
	 * schedule nothing, even though initialize runs on every showing.
	 */
	private Job fProjectAreasFetchingJob;
	/**
	 * Set by the job when the repository call throws, and reset to false by initialize.
	 */
	protected boolean fFatalJobError;
		
	// Specifies the list of widgets that have been modified (the summary excluded).
	// Validation waits until all of them have been modified, so that no
	//   error messages are shown prematurely.
	protected List fModifiedByUser = new ArrayList();
	/**
	 * With the default of 1, validation starts after the first name edit, because summary edits
	 * are never added to fModifiedByUser. Subclasses that add more edited widgets must raise this,
	 * since verifyEnteredData requires the list size to match it exactly.
	 */
	protected int getNumberOfWidgetsToVerify() {
		return 1;
	}

	protected ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// Each non-summary widget is recorded once, so typing "A" and then "AB" in the name
			// still leaves the list at size 1.
			if (e.widget != fSummary && !fModifiedByUser.contains(e.widget))
				fModifiedByUser.add(e.widget);
			verifyEnteredData();
		}
	};
		
	protected Label fNameLabel;
	
	protected ControlDecoration fNameDecoration;
	
	protected ControlDecoration fSummaryDecoration;
	
	
	public ProjectAreaOverviewWizardPage(WizardContext context) {
		super("ProjectAreaOverviewWizardPage"); //$NON-NLS-1$
		
		 setTitle(Messages.ProjectAreaOverviewWizardPage_1);
	     setDescription(Messages.ProjectAreaOverviewWizardPage_2);
	     fWizardContext = context;
	}
	
	/**
	 * Does nothing without a repository. Otherwise the job clears the cache and then stores the
	 * fetched list under the repository id, so the map holds at most one entry after each run.
	 */
	protected void startFetchOfProjectAreas() {

		final ITeamRepository repo = fWizardContext.fTeamRepository;
		if (repo == null)
			return;		
		
		if (fProjectAreasFetchingJob == null){
			// This progress message stays until clearMessage, posted from the job, calls
			// setMessage(null).
			setMessage(Messages.ProjectAreaOverviewWizardPage_3);
			fProjectAreasFetchingJob = new Job(Messages.ProjectAreaOverviewWizardPage_4) {
		        protected IStatus run(IProgressMonitor monitor) {
		        	fProjectAreas.clear();
		            IProcessItemService service = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
		            IStatus status = Status.OK_STATUS;
		            try {
		            	List projectAreas = service.findAllProjectAreas(computeRequiredProperties(), monitor);
		            	fProjectAreas.put(repo.getId(), projectAreas);
		            } catch (TeamRepositoryException e) {
		            	fFatalJobError = true;
		      			// On failure the bound message becomes the page error through the UI
		      			// thread. The finally block then posts a second clearMessage(null), which
		      			// leaves that error in place and only clears the message and revalidates.
		      			clearMessage(NLS.bind(Messages.ProjectAreaOverviewWizardPage_5, e.getMessage()));
		      			status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", e.getMessage(), e); //$NON-NLS-1$
		    		} finally {
		    			clearMessage(null);
		    		}
		            // Set after the list is stored, and also after a failure.
		            fProjectAreaFetchComplete = true;
		            return status;
		         }
			};
			
			fProjectAreasFetchingJob.schedule();
		}
	}
		
	/**
	 * Blocks in a cancellable progress dialog and polls the job result every 500 ms, because
	 * getResult stays null until the job finishes. A failed result is rethrown as
	 * InvocationTargetException, wrapping either its exception or a new TeamRepositoryException
	 * carrying the status message. Cancelling throws InterruptedException. It must only be called
	 * after startFetchOfProjectAreas has created the job.
	 */
	protected void waitForProjectAreaFetch() throws InvocationTargetException, InterruptedException {
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		progressDialog.getProgressMonitor().setTaskName(fProjectAreasFetchingJob.getName());
		progressDialog.run(true, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				while (true) {
					IStatus result = fProjectAreasFetchingJob.getResult();
					if (result != null) {
						if (result.isOK())
							return;
						if (result.getException() != null)
							throw new InvocationTargetException(result.getException());
						throw new InvocationTargetException(new TeamRepositoryException(result.getMessage()));
					}
					if (monitor.isCanceled())
						throw new InterruptedException();
					Thread.sleep(500L);
				}
			}
		});
	}
	
	/*
	 * Clear the message using the UI Thread
	 */
	protected void clearMessage(String errorMessage) {
		// The job calls this from a worker thread, so the UI work is posted with asyncExec.
		// Disposal is checked both before posting and when the runnable runs, because the page may
		// close in between. A null argument leaves the current error message untouched.
		final Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {

				public void run() {
					if (!control.isDisposed()) {
						if (errorMessage != null)
							setErrorMessage(errorMessage);
						setMessage(null);
						// Revalidating here lets the page become complete as soon as the fetch
						// ends, without waiting for another keystroke.
						verifyEnteredData();
					}
				}
			});
		}
	}
	
	/**
	 * Builds a three-column grid: each label takes one column and its text spans two. Listeners
	 * are attached last, so only later text changes count as modifications. A name set afterwards
	 * through setNewName therefore also counts as a user edit.
	 */
	public void createControl(Composite parent) {
		Composite container = createContainer(parent);
		setControl(container);
		
		// Name - Label
		fNameLabel = new Label(container, SWT.NONE);
		fNameLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
		fNameLabel.setText(Messages.ProjectAreaOverviewWizardPage_6);
		
		fName = new Text(container, SWT.SINGLE | SWT.BORDER);
		fName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		fName.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		    public void getName(AccessibleEvent e) {
		    	e.result = NLS.bind(Messages.ProjectAreaOverviewWizardPage_16, fNameLabel.getText());
		    }
		});
		
		// Desc summary - Label
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
		label.setText(Messages.ProjectAreaOverviewWizardPage_7);
		
		fSummary = new Text(container, SWT.SINGLE | SWT.BORDER);
		fSummary.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		// Parent label
		label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
		label.setText(getParentLabel());
		
		// An override must still assign fParent, because an accessibility listener is added to it
		// right after this call.
		createParentText(container);
		fParent.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		    public void getName(AccessibleEvent e) {
		    	e.result = NLS.bind(Messages.ProjectAreaOverviewWizardPage_16, getParentLabel());
		    }
		});
		
		createSpecializedContent(container);
		
		addDecorations();
		// This also clears the WizardContext through completeWizardContext.
		setPageComplete(false);
		fPreviousName = fName.getText();
		fName.addModifyListener(fModifyListener);
		fSummary.addModifyListener(fModifyListener);
		
		Dialog.applyDialogFont(container);
	}
	
	protected void createParentText(Composite container) {
		fParent = new Text(container, SWT.SINGLE | SWT.BORDER);
		fParent.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// Filled by initialize with the repository name or URI.
		fParent.setEditable(false);
		fParent.setEnabled(false);
	}
	
	protected Composite createContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		return container;
	}
	
	protected void createSpecializedContent(Composite container) {
		//this method is intentionally left blank
	}
	
	protected String getParentLabel() {
		return Messages.ProjectAreaOverviewWizardPage_8;
	}

	/**
	 * Runs each time the page is shown: it resets the error flag and message, logs in, starts the
	 * fetch (which is scheduled only the first time), and shows the repository name, falling back
	 * to its URI when the name is null.
	 */
	protected void initialize() {
		fFatalJobError = false;
		setErrorMessage(null);
		loginRepository(fWizardContext.fTeamRepository);
		
		startFetchOfProjectAreas();

		String repoName = fWizardContext.fTeamRepository.getName();
		if (repoName == null)
			repoName = fWizardContext.fTeamRepository.getRepositoryURI();
		fParent.setText(repoName);
	}

	protected boolean verifyEnteredData() {
		
		// Put the required marker back first, so an error decoration from an earlier pass does not
		// linger once its cause is gone.
		resetDecorations();

		// Do not verify data prematurely if all fields have not been set
		if (fModifiedByUser.size() != getNumberOfWidgetsToVerify()) {
			return false;
		}

		// False while the fetch runs or after it failed. The clearMessage call at the end of the
		// job triggers this check again.
		if (!pageSpecificProcessingComplete()) {
			return false;
		}

		if (fWizardContext.fTeamRepository == null) {
			updateStatus(Messages.ProjectAreaOverviewWizardPage_9);
			return false;
		}

		// Trimmed, so "  Alpha " is checked as "Alpha". completeWizardContext stores the same
		// trimmed form.
		String name = fName.getText().trim();

		String errorMessage = checkName(name);
		if (errorMessage != null) {
			fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			updateStatus(errorMessage);
			return false;
		}
		//validate the name attribute
		IStatus status = IItemValidator.INSTANCE.validateAttribute(IProjectArea.ITEM_TYPE, ProcessCommon.getPropertyName(IProjectArea.class, "name"),  name); //$NON-NLS-1$
		if (!status.isOK()) {
			fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			String message;
			// Codes -3, -4 and -2 map to this page's own name messages; any other code shows the
			// validator's message unchanged.
			switch (status.getCode()) {
			case -3:
				message = Messages.ProjectAreaOverviewWizardPage_13;
				break;
			case -4:
			case -2:
				message = Messages.ProjectAreaOverviewWizardPage_0;
				break;
			default:
				message = status.getMessage();
				break;
			}
			updateStatus(message);
			return false;
		}
		//Check the description
		String summary = fSummary.getText();
		status = IItemValidator.INSTANCE.validateAttribute(IProjectArea.ITEM_TYPE, ProcessCommon.getPropertyName(IProjectArea.class, "descriptionSummary"), summary); //$NON-NLS-1$
		if (!status.isOK()) {
			fSummaryDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			String message;
			switch (status.getCode()) {
			case -3:
				message = Messages.ProjectAreaOverviewWizardPage_14;
				break;
			case -4:
			case -2:
				message = Messages.ProjectAreaOverviewWizardPage_15;
				break;
			default:
				message = status.getMessage();
				break;
			}
			updateStatus(message);
			return false;
		}

		if (!verifyParent())
			return false;
		
		//A unique name is required - check in the cache
		if (!verifyUniqueName(name)) {
			return false;
		}
	
		//Valid name and parent entered
		updateStatus(null);
		
		return true;
	}

	protected boolean pageSpecificProcessingComplete() {
		if (fProjectAreaFetchComplete && !fFatalJobError)
			return true;
		else
			return false;
	}

	/**
	 * Rejects any name containing '/', for example "a/b". An empty name passes this check and is
	 * left to the attribute validator.
	 */
	private String checkName(String name) {
		if (name.indexOf('/') != -1) {
			return Messages.ProjectAreaOverviewWizardPage_10;
		}
		return null;
	}

	protected boolean verifyUniqueName(String name) {
		// Retrieve all cached process areas, and match it against
		// the potential new name
		List processAreas = getProcessAreas();
		// Uses an exact, case-sensitive equals, so "alpha" does not clash with an existing
		// "Alpha". An empty cache lets every name pass.
		for (Iterator iter = processAreas.iterator(); iter
				.hasNext();) {
			IProcessArea processArea = (IProcessArea) iter.next();
			if (processArea.getName().equals(name)) {
				fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
				updateStatus(Messages.ProjectAreaOverviewWizardPage_11);
				return false;
			}
		}
		return true;
	}
	
	protected boolean verifyParent() {
		return true;
	}

	protected String getNameErrorMessage() {
		return Messages.ProjectAreaOverviewWizardPage_12;
	}

	protected void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means valid: it clears the error and marks the page complete. Any other
		// message marks it incomplete.
		setPageComplete(message == null);
	}
	
	/*
	 * @see DialogPage#setPageComplete(boolean)
	 */
	public void setPageComplete(boolean complete) {
		// The context is updated before the superclass notifies the wizard container, so the
		// values are already current when the buttons are re-evaluated.
		completeWizardContext(complete);
		super.setPageComplete(complete);
	}
	
	/*
	 * @see DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Initializes before the page becomes visible, so the fetch begins as the page appears.
		// This runs on every showing.
		if (visible)
			initialize();
			
		super.setVisible(visible);
		if (fName != null)
			fName.setFocus();
	}
	
	protected void completeWizardContext(boolean complete) {
		
		// A complete page stores the trimmed name and the raw summary. An incomplete page clears
		// the whole context, including values set earlier.
		if (complete) {
			getWizardContext().fName = fName.getText().trim();
			getWizardContext().fSummary = fSummary.getText();
		} else {
			fWizardContext.clear();
		}
		
	}
	
	/**
	 * Set the name in the name field.
	 * @param newName String
	 */
	public void setNewName(String newName) {
		fName.setText(newName);
	}
	
	/**
	 * Set the summary text.
	 * @param summary String
	 */
	public void setSummary(String summary) {
		fSummary.setText(summary);
	}
	
	protected List getProjectAreas(){
		Set entrySet = fProjectAreas.entrySet();
		if (entrySet.isEmpty()) 
			return Collections.EMPTY_LIST;
		// Returns the only entry's list. Before the fetch stores anything the map is empty, so
		// callers get an empty list.
		return (List)((Map.Entry)entrySet.iterator().next()).getValue();
	}
	
	private Collection computeRequiredProperties() {
		return IProcessClientService.ALL_PROPERTIES;
	}
	
	protected List getProcessAreas() {
		return getProjectAreas();
	}
	
	public void dispose() {
		// Cancels the job so it stops when the page goes away.
		if (fProjectAreasFetchingJob != null)
			fProjectAreasFetchingJob.cancel();
		super.dispose();
	}
	
	protected void addDecorations() {
		fNameDecoration = new ControlDecoration(fName, SWT.LEFT | SWT.TOP);
		// The name starts with the required marker and the summary with no image. Error images
		// replace them during validation.
		fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		fNameDecoration.show();

		fSummaryDecoration = new ControlDecoration(fSummary, SWT.LEFT | SWT.TOP);
		fSummaryDecoration.setImage(null);
		fSummaryDecoration.show();
	}

	protected void resetDecorations() {
		// The name goes back to the required marker. A summary error image is replaced by no
		// image, hiding the decoration while it changes and showing it again afterwards.
		fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		Image oldImage = fSummaryDecoration.getImage();
		if (oldImage != null) {
			fSummaryDecoration.hide();
			fSummaryDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
			fSummaryDecoration.setImage(null);
			fSummaryDecoration.show();
		}
	}

	protected WizardContext getWizardContext() {
		return (WizardContext) fWizardContext;
	}
}
