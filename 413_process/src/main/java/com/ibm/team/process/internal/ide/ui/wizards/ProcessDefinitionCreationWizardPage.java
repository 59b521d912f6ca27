/*
 * Collects a name, process id and summary for a new process definition, and completes the page
 * only when these are valid and the name and id are not already in use in the selected repository.
 * Each time the page is shown, initialize logs in and starts a background Job that loads the
 * repository's existing definitions into a cache. When that job ends it posts back to the UI
 * thread, which clears the progress message and re-runs verifyEnteredData. Edits to the name and
 * id fields also trigger verification through the shared modify listener. Every completeness
 * change copies the field values into the WizardContext, or clears the context.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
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
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page to set the new process definition name, id and summary.
 *
 */
public class ProcessDefinitionCreationWizardPage extends AbstractProcessWizardPage {
	
	private Text fName, fProcessId, fSummary;
	private Text fTeamRepository;
	
	
	/**
	 * Count of widgets, the name and process id fields, that must each have fired a modify event
	 * before edits start validation.
	 */
	private static int fgNumberOfWidgetsToVerify = 2;

	// We cache the list of process definitions.
	// Maps an ITeamRepository UUID to a List of ProcessDefinition entries.
	private Map fProcessDefinitionsCache = new HashMap(1);
	/**
	 * Set while a fetch is scheduled or running, and reset to null by the job itself when it ends;
	 * verifyEnteredData refuses to validate while its state is not Job.NONE.
	 */
	private Job fProcessDefinitionsFetchingJob;
	/**
	 * Set when login or the fetch fails, which makes verifyEnteredData return false until
	 * initialize resets it on the next showing of the page.
	 */
	private boolean fFatalJobError;
	private ITeamRepository fCurrentRepositoryForFetching;
	
	/**
	 * Summary edits are not recorded, but they still re-verify once both required fields are in
	 * the list. Example: the user types a name, so the list has 1 entry and nothing is checked;
	 * then an id, so it has 2 and verification runs with contentModified true.
	 */
	protected ModifyListener fModifyListener= new ModifyListener() {
		List fModifiedByUser= new ArrayList();
		public void modifyText(ModifyEvent e) {
			if (e.widget != fSummary) {
				if (!fModifiedByUser.contains(e.widget))
					fModifiedByUser.add(e.widget);
			}
			if (fModifiedByUser.size() == fgNumberOfWidgetsToVerify)
				verifyEnteredData(true);
		}
	};
	private ControlDecoration fNameDecoration;
	private ControlDecoration fProcessIdDecoration;

	public ProcessDefinitionCreationWizardPage(WizardContext context) {
		super("ProcessDefinitionCreationWizardPage"); //$NON-NLS-1$
		setTitle(Messages.ProcessDefinitionCreationWizardPage_1);
		setDescription(Messages.ProcessDefinitionCreationWizardPage_2);
		fWizardContext = context;
	}

	/**
	 * Does nothing for a null repository, for a repository whose list is already cached, or while
	 * a fetch for the same repository is pending; a pending fetch for another repository is
	 * cancelled and replaced.
	 */
	private void fetchProcessDefinitions(final ITeamRepository repo) {
		if (repo == null)
			return;
		final Object definitions = fProcessDefinitionsCache.get(repo.getId());
		if (definitions != null) {
			// cached
			return;
		}
		if (fProcessDefinitionsFetchingJob != null) {
			if (fCurrentRepositoryForFetching.getId().equals(repo.getId()))
				return;
			fProcessDefinitionsFetchingJob.cancel();
		}
		setMessage(Messages.ProcessDefinitionCreationWizardPage_3);
		fProcessDefinitionsFetchingJob = new Job(Messages.ProcessDefinitionCreationWizardPage_4) {
			protected IStatus run(IProgressMonitor monitor) {
				fCurrentRepositoryForFetching = repo;
				// Clearing before the put leaves at most one repository's list in the cache, which
				// getProcessDefinitions relies on by reading the first entry.
				fProcessDefinitionsCache.clear();
				IProcessItemService service = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
				try {
					List definitions= service.findAllProcessDefinitions(IProcessClientService.ALL_PROPERTIES, monitor); 
					fProcessDefinitionsCache.put(repo.getId(), definitions);
				} catch (TeamRepositoryException e) {
					// A failed fetch is reported through the flag and the error message rather
					// than the returned status, which is always OK.
					fFatalJobError= true;
					clearMessage(NLS.bind(Messages.ProcessDefinitionCreationWizardPage_5, e.getMessage()));
				} finally {
					clearMessage(null);
				}
				fProcessDefinitionsFetchingJob = null;
				fCurrentRepositoryForFetching= null;
				return Status.OK_STATUS;
			}
		};
		fProcessDefinitionsFetchingJob.schedule();
	}

	/**
	 * The job runs off the UI thread, so the widget updates are posted with asyncExec, and
	 * disposal is checked again because the page may close before the runnable runs.
	 */
	private void clearMessage(final String errorMessage) {
		final Control control = getControl();
		if ((control != null && !control.isDisposed())) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!control.isDisposed()) {
						if (errorMessage != null)
							setErrorMessage(errorMessage);
						setMessage(null);
						// Passing false keeps empty-field messages hidden while the page is still
						// marked incomplete, so the user sees no error for fields they have not
						// touched yet.
						verifyEnteredData(false);
					}
				}
			});
		}
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		// Three columns: each label takes one and each input field spans the remaining two.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		container.setLayout(layout);
		
		IProjectArea projectArea = getWizardContext().fProjectArea;

		setControl(container);

		final Label fNameLabel= new Label(container, SWT.NONE);
		fNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		fNameLabel.setText(Messages.ProcessDefinitionCreationWizardPage_6);

		fName = new Text(container, SWT.BORDER | SWT.SINGLE);
		fName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The limit comes from the maximum size the process definition item type allows for its
		// name attribute.
		fName.setTextLimit(getMaxNameLength());
		
		fName.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// Gives screen readers a name built from the visible label text, since the Text
				// widget has no label of its own.
				e.result= NLS.bind(Messages.ProcessDefinitionCreationWizardPage_15, fNameLabel.getText());
			}
		});

		final Label idLabel= new Label(container, SWT.NONE);
		idLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		idLabel.setText(Messages.ProcessDefinitionCreationWizardPage_7);

		fProcessId = new Text(container, SWT.BORDER | SWT.SINGLE);
		fProcessId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fProcessId.setTextLimit(getMaxIdLength());

		fProcessId.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result= NLS.bind(Messages.ProcessDefinitionCreationWizardPage_15, idLabel.getText());
			}
		});

		Label label= new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		label.setText(Messages.ProcessDefinitionCreationWizardPage_8);

		fSummary = new Text(container, SWT.BORDER | SWT.SINGLE);
		fSummary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		label= new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.ProcessDefinitionCreationWizardPage_9);
		
		fTeamRepository = new Text(container, SWT.BORDER | SWT.SINGLE);
		fTeamRepository.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Read-only; initialize fills it with the repository name or, if that is null, its URI.
		fTeamRepository.setEditable(false);
		
		addDecorations();
		
		// dont allow the wizard to finish yet
		setPageComplete(false);

		// Listeners are added after setPageComplete(false) but before the project area values are
		// filled in, so a prefilled name already counts as modified by the user.
		fName.addModifyListener(fModifyListener);
		fProcessId.addModifyListener(fModifyListener);
		fSummary.addModifyListener(fModifyListener);
		
		if (projectArea != null) {
			//fill in the project area values if needed
			fName.setText(projectArea.getName());
			// Dialog units must be initialized from the parent's font before
			// convertWidthInCharsToPixels can be used below.
			initializeDialogUnits(parent);
			IDescription description = projectArea.getDescription();
			String processSummary = null;
			if (description != null) {
				processSummary = description.getSummary();
			}
			if (processSummary != null) {
				fSummary.setText(processSummary) ;
			}
			// resize the summary control
			GridData gridData = (GridData)fSummary.getLayoutData();
			gridData.widthHint = convertWidthInCharsToPixels(60);
			fSummary.setLayoutData(gridData);
		}
		Dialog.applyDialogFont(container);
	}
	
	/**
	 * Runs each time the page becomes visible. If login leaves the repository logged out, the
	 * fatal flag blocks verification and no fetch starts.
	 */
	protected void initialize() {
		fFatalJobError= false;
		setErrorMessage(null);
		if (fWizardContext.fTeamRepository != null) {
			loginRepository(fWizardContext.fTeamRepository);
			if (!fWizardContext.fTeamRepository.loggedIn()) {
				fFatalJobError= true;
			} else {
				fetchProcessDefinitions(fWizardContext.fTeamRepository);
				String repoName;
				if (fWizardContext.fTeamRepository.getName() != null)
					repoName= fWizardContext.fTeamRepository.getName();
				else
					repoName= fWizardContext.fTeamRepository.getRepositoryURI();
				fTeamRepository.setText(repoName);
			}
		}
	}

	/**
	 * Returns false without changing the page state while the fetch is pending or has failed. A
	 * missing repository always shows its error. Empty fields show theirs only when
	 * contentModified is true, but either way they mark the page incomplete.
	 */
	protected boolean verifyEnteredData(boolean contentModified) {
		resetDecorations();
		// wait for fetching job to finish first
		if ((fProcessDefinitionsFetchingJob != null && fProcessDefinitionsFetchingJob.getState() != Job.NONE) || fFatalJobError)
			return false;

		if (fWizardContext.fTeamRepository == null) {
			updateStatus(Messages.ProcessDefinitionCreationWizardPage_10, true);
			return false;
		}
		String name = fName.getText();
		// A name of three spaces has length 3 but trims to length 0, so it is rejected like an
		// empty one.
		if (name.length() == 0 || name.trim().length() == 0) {
			fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
			updateStatus(Messages.ProcessDefinitionCreationWizardPage_11, contentModified);
			return false;
		}
		String processId = fProcessId.getText();
		if (processId.length() == 0 || processId.trim().length() == 0) {
			fProcessIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
			updateStatus(Messages.ProcessDefinitionCreationWizardPage_12, contentModified);
			return false;
		}
		if (!verifyUniqueNameAndProcessId(name, processId))
			return false;

		updateStatus(null, true);
		return true;
	}

	/**
	 * Exact, case-sensitive comparison. For each existing definition the name is checked before
	 * the id, so the first clash found sets the error decoration and message. An empty cache means
	 * nothing clashes.
	 */
	private boolean verifyUniqueNameAndProcessId(String name, String processId) {
		List processDefinitions = getProcessDefinitions();
		for (Iterator e = processDefinitions.iterator(); e.hasNext();) {
			IProcessDefinition definition= (IProcessDefinition) e.next();
			if (definition.getName().equals(name)) {
				fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
				updateStatus(Messages.ProcessDefinitionCreationWizardPage_13, true);
				return false;
			}
			if (definition.getProcessId().equals(processId)) {
				fProcessIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
				updateStatus(Messages.ProcessDefinitionCreationWizardPage_14, true);
				return false;
			}
		}
		return true;
	}

	private void updateStatus(String message, boolean updateErrorMessage) {
		if (updateErrorMessage) {
			setErrorMessage(message);
		}
		// Completeness follows directly from whether there is a message, whether or not the
		// message is shown.
		setPageComplete(message == null);
	}
	
	/**
	 * Overridden so that every completeness change, including the initial false in createControl,
	 * updates the WizardContext first.
	 */
	public void setPageComplete(boolean complete) {
		completeWizardContext(complete);
		super.setPageComplete(complete);
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			initialize();
		}
		super.setVisible(visible);
		if (fName != null) {
			fName.setFocus();
		}
	}
	
	/**
	 * When complete, copies the three field texts into the context; otherwise clears the context,
	 * so a finishing wizard only sees values that passed verification.
	 */
	protected void completeWizardContext(boolean complete) {
		if (complete) {
			getWizardContext().fName= fName.getText();
			getWizardContext().fProcessDefinitionId= fProcessId.getText();
			getWizardContext().fSummary= fSummary.getText();
		} else {
			getWizardContext().clear();
		}
	}
	
	/**
	 * Returns the list from whichever cache entry comes first; the fetch job's clear-then-put
	 * keeps this the current repository's list. Empty until a fetch succeeds.
	 */
	private List getProcessDefinitions() {
		Set entrySet = fProcessDefinitionsCache.entrySet();

		if (entrySet.isEmpty())
			return Collections.EMPTY_LIST;
		return (List) ((Map.Entry)entrySet.iterator().next()).getValue();
	}
	
	public void dispose() {
		// Cancels a pending fetch so that it does not update the page after disposal.
		if (fProcessDefinitionsFetchingJob != null)
			fProcessDefinitionsFetchingJob.cancel();
		super.dispose();
	}

	public void setName(String name) {
		// Setting the text fires a modify event, so the name field then counts as modified for the
		// listener.
		fName.setText(name);
	}

	public void setSummary(String name) {
		fSummary.setText(name);
	}

	public void setProcessId(String id) {
		fProcessId.setText(id);
	}
	
	private void addDecorations() {
		fNameDecoration= new ControlDecoration(fName, SWT.LEFT | SWT.TOP);
		// Both fields start with the required-field marker; verification later swaps it for the
		// error image on a duplicate.
		fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		fNameDecoration.show();
		fProcessIdDecoration= new ControlDecoration(fProcessId, SWT.LEFT | SWT.TOP);
		fProcessIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		fProcessIdDecoration.show();
	}

	private void resetDecorations() {
		// Run at the start of each verification, so an error image from an earlier duplicate does
		// not remain once the clash is gone.
		fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		fProcessIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
	}

	protected WizardContext getWizardContext() {
		return (WizardContext) fWizardContext;
	}
	
	private int getMaxNameLength() {
		// Casts the item type's maximum attribute size to int for use as a Text limit.
		return (int) IProcessDefinition.ITEM_TYPE.getMaxSize(
				ProcessPackage.eINSTANCE.getProcessDefinition_Name().getName());
	}
	
	private int getMaxIdLength() {
		return (int) IProcessDefinition.ITEM_TYPE.getMaxSize(
				ProcessPackage.eINSTANCE.getProcessDefinition_ProcessId().getName());
	}
}
