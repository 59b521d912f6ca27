/*
 * Wizard page that collects a project area, an optional parent team area and a development line
 * for a new team area, then checks them before the wizard can go on. Choosing a project area
 * through setParent caches that area's team areas and development lines under its name in
 * fExistingTeamAreas and fLines, and fetches whatever is not already cached in background Jobs.
 * Each job hands its result back to the display thread with asyncExec and runs verifyEnteredData
 * again. verifyEnteredData keeps the page incomplete while a team-area or line fetch is pending,
 * and it rejects a name that a sibling under the same parent already uses. initialize sets the
 * starting state from the wizard context's selection, and completeWizardContext copies the chosen
 * values back into that context.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Overview page to create a new Team Area.
 */
public class TeamAreaOverviewWizardPage extends ProjectAreaOverviewWizardPage {

	/**
	 * Shows the parent team area's name; its widget data holds the selected ITeamArea, which
	 * verifyEnteredData and completeWizardContext read.
	 */
	protected Text fParentTeamArea;
	private Button fBrowseButton;
	protected Button fTeamAreaBrowseButton;
	protected Button fTeamAreaClearButton;
	
	/**
	 * Read-only field whose widget data holds the chosen IDevelopmentLine or null; it is filled by
	 * the line dialog or taken from the parent team area.
	 */
	protected Text fDevelopmentLine;
	private Button fLineBrowseButton;
	protected Button fLineClearButton;

	/**
	 * Keyed by project area name, each value is the List of team areas fetched for that area; a
	 * missing key means the fetch has not finished, and verifyEnteredData then reports the page
	 * incomplete.
	 */
	protected Map fExistingTeamAreas = new HashMap(1);
	/**
	 * While this job is non-null and its state is not Job.NONE, verifyEnteredData returns false
	 * without a message.
	 */
	protected Job fTeamAreaFetchingJob;
	
	/**
	 * Job to fetch a single item (e.g., a project area or a development line)
	 */
	private Job fItemFetchingJob;
	
	/**
	 * Last item fetched by the item fetching job
	 */
	private IItem fFetchedItem;
	
	/**
	 * UUID of the item currently being fetched
	 */
	private String fCurrentItemBeingFetched;
	
	/**
	 * Name of the project area whose team areas are currently being fetched
	 */
	private String fCurrentTeamAreasBeingFetched;

	/**
	 * List of project area names not initialized
	 */
	private List fNotInitializedProjectAreas = new ArrayList();

	/**
	 * List of project area names not connected
	 */
	private List fNotConnectedProjectAreas = new ArrayList();

	/**
	 * Background job that loads the development lines of one project area; at most one is kept,
	 * and a request for another area cancels it.
	 */
	protected Job fLinesFetchingJob;
	/**
	 * Keyed by project area name, each value is the IDevelopmentLine[] fetched for that area;
	 * handleLineBrowse and doSetParentTeamArea read it.
	 */
	protected Map fLines = new HashMap(1);

	/**
	 * Name of the project area whose lines job is scheduled; a second request for the same name
	 * returns early instead of starting another job.
	 */
	protected Object fCurrentLinesBeingFetched;
	
	/**
	 * Label provider shared by the element selection dialogs; dispose releases it.
	 */
	protected ProcessLabelProvider fProcessLabelProvider = new ProcessLabelProvider();

	/**
	 * Project area field marker: it shows the required icon normally and switches to the error
	 * icon when verifyParent fails.
	 */
	protected ControlDecoration fParentDecoration;
	/**
	 * Error marker on the parent team area field; it is shown only when that parent is archived
	 * and is hidden again by resetDecorations.
	 */
	protected ControlDecoration fParentTeamAreaDecoration;
	
	public TeamAreaOverviewWizardPage(WizardContext context) {
		super(context);
		setTitle(Messages.TeamAreaOverviewWizardPage_0);
		setDescription(Messages.TeamAreaOverviewWizardPage_1);
	}

	/**
	 * Adds the parent team area row and then the development line row; each row is a nested
	 * three-column composite (text, browse, clear) spanning two columns of the container.
	 */
	protected void createSpecializedContent(Composite container) {
		createParentTeamAreaSetter(container);
		Label label= new Label(container, SWT.NONE);
		label.setText(Messages.TeamAreaOverviewWizardPage_2); 
		Composite composite = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.numColumns = 3;
		composite.setLayout(layout);
		// Not editable, so the line can change only through the browse and clear buttons or
		// through doSetParentTeamArea.
		fDevelopmentLine = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fDevelopmentLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDevelopmentLine.setEditable(false);
		fLineBrowseButton = new Button(composite, SWT.PUSH);
		fLineBrowseButton.setText(Messages.TeamAreaOverviewWizardPage_3); 
		fLineBrowseButton.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  handleLineBrowse();
              }
         });
		fLineClearButton = new Button(composite, SWT.PUSH);
		fLineClearButton.setText(Messages.TeamAreaOverviewWizardPage_37); 
		fLineClearButton.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  setDevelopmentLine(null);
              }
         });
	}

	/**
	 * Replaces the inherited parent field with a read-only text plus a browse button; the chosen
	 * project area is stored as the text's widget data, where getProjectArea reads it.
	 */
	protected void createParentText(Composite container) {
		fParent= new Text(container, SWT.SINGLE | SWT.BORDER);
        fParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fParent.setEditable(false);
		fBrowseButton = new Button(container, SWT.PUSH);
		fBrowseButton.setText(Messages.TeamAreaOverviewWizardPage_4); 
		fBrowseButton.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  handleProjectAreaBrowse();
              }
         });
		fParent.setEnabled(true);
	}
	
	/**
	 * Builds the parent team area row; the clear button passes null to setParentTeamArea, which
	 * empties both the text and the data.
	 */
	protected void createParentTeamAreaSetter(Composite container) {
		Label label= new Label(container, SWT.NONE);
		label.setText(Messages.TeamAreaOverviewWizardPage_5); 
		Composite composite = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.numColumns = 3;
		composite.setLayout(layout);
		fParentTeamArea = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fParentTeamArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fParentTeamArea.setEditable(false);
		fTeamAreaBrowseButton = new Button(composite, SWT.PUSH);
		fTeamAreaBrowseButton.setText(Messages.TeamAreaOverviewWizardPage_6); 
		fTeamAreaBrowseButton.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  handleTeamAreaBrowse();
              }
         });
		fTeamAreaClearButton = new Button(composite, SWT.PUSH);
		fTeamAreaClearButton.setText(Messages.TeamAreaOverviewWizardPage_7); 
		fTeamAreaClearButton.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  setParentTeamArea(null);
              }
         });
	}
	
	/**
	 * Checks run in a fixed order: pending fetches, inherited checks, an archived parent team
	 * area, an archived line, then a duplicate name. For example, if a team area "Dev" already
	 * sits under parent X, a new "Dev" under X is rejected. A new root-level "Dev" is allowed in
	 * that case, and is rejected only if some "Dev" has no parent.
	 */
	protected boolean verifyEnteredData() {
		resetDecorations();
		// Until the team areas and lines are cached, the duplicate check cannot run, so the page
		// stays incomplete; each job calls verifyEnteredData again when it finishes.
		if ((fTeamAreaFetchingJob != null && fTeamAreaFetchingJob.getState() != Job.NONE) ||
				(fLinesFetchingJob != null && fLinesFetchingJob.getState() != Job.NONE) || 
				fFatalJobError)
			return false;
		
		ITeamArea parentTeamArea = (ITeamArea) fParentTeamArea.getData();		
		
		// updateEnablement still runs here, so the buttons follow the current project area even
		// when the inherited checks fail.
		if (!super.verifyEnteredData()){
			updateEnablement();
			return false;
		}

		if (parentTeamArea != null && parentTeamArea.isArchived()){
			fParentTeamAreaDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			fParentTeamAreaDecoration.show();
			updateStatus(Messages.TeamAreaOverviewWizardPage_8);
			return false;
		}

		// The line is checked only when no parent team area is set, because with a parent the line
		// controls are disabled and the line comes from that parent.
		if (parentTeamArea == null) {
			IDevelopmentLine line = (IDevelopmentLine)fDevelopmentLine.getData();
			if (line != null && line.isArchived()) {
				updateStatus(Messages.TeamAreaOverviewWizardPage_10);
				return false;
			}
		}
			
		IProjectArea projectArea = getProjectArea();
		ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
		String name = fName.getText().trim();
		// Null means this project area's team areas are not cached yet, so the page stays
		// incomplete until the fetch stores them.
		List teamAreas =  (List) fExistingTeamAreas.get(getProjectArea().getName());
		if (teamAreas == null)
			return false;
		
		// A name clash counts only between siblings: the same parent item id, or both at the top
		// level of the hierarchy.
		for (Iterator iter = teamAreas.iterator(); iter.hasNext(); ) {
			ITeamArea teamArea = (ITeamArea)iter.next();
			if (teamArea.getName().equals(name)){
				ITeamAreaHandle existingParentHandle = hierarchy.getParent(teamArea);
				
				if (parentTeamArea != null) {
					if (existingParentHandle != null && existingParentHandle.getItemId().equals(parentTeamArea.getItemId())) {
						fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
						updateStatus(Messages.TeamAreaOverviewWizardPage_11);
						return false;
					}
				} else {
					if (existingParentHandle == null){
						fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
						updateStatus(Messages.TeamAreaOverviewWizardPage_12);
						return false;
					}
				}
			}
		}

		updateStatus(null);
		return true;
	}

	/**
	 * Every status change also refreshes which buttons are enabled.
	 */
	protected void updateStatus(String message) {
		super.updateStatus(message);
		updateEnablement();
	}

	/**
	 * The team area controls need a project area. The line controls need a project area and no
	 * parent team area, since a parent decides the line. With a project area and parent T set, the
	 * team browse and clear buttons are enabled and the line text, browse and clear buttons are
	 * disabled.
	 */
	protected void updateEnablement() {
		boolean parentProjectAreaSet = getProjectArea() != null; 

		fParentTeamArea.setEnabled(parentProjectAreaSet);
		fTeamAreaBrowseButton.setEnabled(parentProjectAreaSet);
		
		// Counts as set only when the widget holds both data and non-empty text.
		boolean parentTeamAreaSet = (fParentTeamArea.getData() != null && fParentTeamArea.getText().length() != 0); 
		fTeamAreaClearButton.setEnabled(parentTeamAreaSet);

		fDevelopmentLine.setEnabled(!parentTeamAreaSet && parentProjectAreaSet);
		fLineBrowseButton.setEnabled(!parentTeamAreaSet && parentProjectAreaSet);
		
		boolean developmentLineSet = fDevelopmentLine.getData() != null &&  fDevelopmentLine.getText().length() > 0; 
		fLineClearButton.setEnabled(!parentTeamAreaSet && parentProjectAreaSet && developmentLineSet);
	}

	/**
	 * Rejects a missing, uninitialized or archived project area, in that order, with the error
	 * icon; on success the icon goes back to required.
	 */
	protected boolean verifyParent(){
		IProjectArea projectArea = getProjectArea();
		
		if (projectArea == null){
			fParentDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			updateStatus(Messages.TeamAreaOverviewWizardPage_13);				
			return false;
		}
		
		if (!projectArea.isInitialized()) {
			fParentDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			updateStatus(Messages.TeamAreaOverviewWizardPage_14);
			return false;
		}
		
		if (projectArea.isArchived()){
			fParentDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			updateStatus(Messages.TeamAreaOverviewWizardPage_15);
			return false;
		}
		
		fParentDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		return true;
	}

	protected String getNameErrorMessage() {
		return Messages.TeamAreaOverviewWizardPage_16; 
	}

	
	/**
	 * Makes sure the project area list is loaded, waiting for the fetch if needed; an interrupt or
	 * a failed fetch closes the action without a dialog. The context's fProjectArea is preselected
	 * if set, otherwise the context's selection, and the choice goes through updateProjectArea.
	 */
	protected void handleProjectAreaBrowse(){
		startFetchOfProjectAreas();

		// This wait blocks the handler until the inherited fetch reports completion or fails.
		if (!fProjectAreaFetchComplete) {
			try {
				waitForProjectAreaFetch();
			} catch (InterruptedException exception) {
				return;
			} catch (InvocationTargetException e) {
				return;
			}
		}
		
		List projectAreas = getProjectAreas();

		ElementListSelectionDialog dialog =	new ElementListSelectionDialog(getShell(), fProcessLabelProvider);
		dialog.setElements(projectAreas.toArray());
		dialog.setTitle(Messages.TeamAreaOverviewWizardPage_17);
		dialog.setMessage(Messages.TeamAreaOverviewWizardPage_18);
		dialog.setMultipleSelection(false);
		
		
		if (getWizardContext().fProjectArea == null) {
			dialog.setInitialElementSelections(Collections.singletonList(getWizardContext().fSelection));
		} else {
			dialog.setInitialElementSelections(Collections.singletonList(getWizardContext().fProjectArea));
		}
		
		if (dialog.open() == Window.OK) {
			updateProjectArea((IProjectArea) dialog.getFirstResult());
		}
  	}

	protected int getNumberOfWidgetsToVerify(){
		return 2;
	}
		
	/**
	 * Does nothing until a project area is chosen; the dialog lists that area's process areas, and
	 * the result is used as the parent team area.
	 */
	protected void handleTeamAreaBrowse(){
		IProjectArea projectArea = getProjectArea();
		if (projectArea == null)
			return;
		
		ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getShell(), true);
		dialog.setMessage(Messages.TeamAreaOverviewWizardPage_19); 
		dialog.setInput(projectArea);
		if (dialog.open() == Window.OK){
			ITeamArea teamArea = (ITeamArea) dialog.getSelectedProcessArea();
			setParentTeamArea(teamArea);
		}
	}
	
	/**
	 * The project area lives in the parent text's widget data; this returns null until one is
	 * chosen.
	 */
	protected IProjectArea getProjectArea(){
		return (IProjectArea) fParent.getData();
	}

	/**
	 * The dialog lists the lines cached in fLines for the current project area by
	 * fetchDevelopmentLines.
	 */
	protected void handleLineBrowse() {
		IProjectArea area = getProjectArea();
		if (area == null)
			return;
		
		ElementListSelectionDialog dialog =	new ElementListSelectionDialog(getShell(), fProcessLabelProvider);
		dialog.setTitle(Messages.TeamAreaOverviewWizardPage_20); 
		dialog.setMessage(Messages.TeamAreaOverviewWizardPage_21); 
		dialog.setElements((IDevelopmentLine[]) fLines.get(area.getName()));
		dialog.setMultipleSelection(false);
		if (dialog.open() == Window.OK){
			IDevelopmentLine line = (IDevelopmentLine) dialog.getFirstResult();
			setDevelopmentLine(line);
		}
	}

	/**
	 * Resolves all line handles of the project area in one fetchCompleteItems call and removes
	 * null entries from the result. monitor.done() runs in the finally block, so it is called even
	 * when the fetch throws.
	 */
	protected IDevelopmentLine[] getDevelopmentLines(IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException{
		try {
			ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
			IDevelopmentLineHandle[] lineHandles = projectArea.getDevelopmentLines();
			
			List lines = repository.itemManager().fetchCompleteItems(Arrays.asList(lineHandles), IItemManager.DEFAULT, monitor);
			
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				if (iter.next() == null)
					iter.remove();
			}
			
			return (IDevelopmentLine[]) lines.toArray(new IDevelopmentLine[lines.size()]);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Starts loading team areas only when none are cached under this project area's name.
	 */
	protected void fetchTeamAreas(IProjectArea area){
		final String areaName = area.getName();

		if (fExistingTeamAreas.get(areaName) == null) {
			ITeamAreaHierarchy teamAreaHierarchy = area.getTeamAreaHierarchy();
			fetchTeamAreaItems(areaName, teamAreaHierarchy.getTeamAreas(), (ITeamRepository) area.getOrigin());			
		}
	}

	/**
	 * Returns at once if lines are cached or a job for this same area is pending; a job for
	 * another area is cancelled first. On success the lines are stored and verification reruns on
	 * the UI thread, and a repository error sets fFatalJobError so the page stays incomplete.
	 */
	protected void fetchDevelopmentLines(final IProjectArea projectArea){
		final String areaName = projectArea.getName();

		Object devLines = fLines.get(areaName);
		if (devLines != null) {
			return;
		}
		
		if (fLinesFetchingJob != null) {
			if (areaName.equals(fCurrentLinesBeingFetched)) {
				return;
			}
			fLinesFetchingJob.cancel();
		}
		
		fLinesFetchingJob = new Job(Messages.TeamAreaOverviewWizardPage_22) { 
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IDevelopmentLine[] lines = getDevelopmentLines(projectArea, monitor);
					fLines.put(areaName, lines);
					// Cleared before posting the UI callback, so the verifyEnteredData it triggers
					// does not see this still-running job as pending.
					fLinesFetchingJob = null;
					
					getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							fCurrentLinesBeingFetched = null;
							// The page may be closed before this callback runs, so the widgets are
							// not touched once the control is disposed.
							if (getControl().isDisposed())
								return;
							
							setMessage(null);
							verifyEnteredData();
						}
					});	
				} catch (TeamRepositoryException e) {
					fFatalJobError = true;
					clearMessage(NLS.bind(Messages.TeamAreaOverviewWizardPage_23, e.getMessage())); 
				} catch (OperationCanceledException e) {
					fLinesFetchingJob = null;
					fCurrentLinesBeingFetched = null;
				}				
				return Status.OK_STATUS;
			}
		};
		// Recorded before scheduling so that a repeat call for the same area returns early.
		fCurrentLinesBeingFetched = areaName;
		fLinesFetchingJob.schedule();
	}

	/**
	 * Splits the team area handles into items already complete in the repository's shared cache
	 * and handles still to fetch. When nothing needs fetching, the list is stored at once without
	 * a job. Otherwise one job fetches the rest with REFRESH, removes null results and stores the
	 * combined list under the area name.
	 */
	private void fetchTeamAreaItems(final String parentAreaName, List allTeamAreas, final ITeamRepository repository) {
		final List itemTeamAreas;

        Iterator teamAreas = allTeamAreas.iterator();
        itemTeamAreas = new ArrayList(allTeamAreas.size());
        final List toFetch = new ArrayList(allTeamAreas.size());
        
        while (teamAreas.hasNext()) {
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) teamAreas.next();
            
            if (teamAreaHandle.hasFullState()) {
             	itemTeamAreas.add(teamAreaHandle);
            }
            
            // A shared item counts only if it is complete; anything else is queued for fetching.
            IItem item = repository.itemManager().getSharedItemIfKnown(teamAreaHandle);
            if (item != null && item.isComplete()) {
            	itemTeamAreas.add(item);
            } else {
            	toFetch.add(teamAreaHandle);
            }
        }
        
        // Everything was cached, so the list is stored and verified right away on the calling
        // thread.
        if (toFetch.isEmpty()) {
        	fExistingTeamAreas.put(parentAreaName, itemTeamAreas);
        	fTeamAreaBrowseButton.setEnabled(true);
        	verifyEnteredData();
        	return;
        }

		// Same rule as for lines: a job already loading this area is left alone, and a job for
		// another area is cancelled.
		if (fTeamAreaFetchingJob != null) {
			if (parentAreaName.equals(fCurrentTeamAreasBeingFetched)) {
				return;
			}
			fTeamAreaFetchingJob.cancel();
		}
		
		setMessage(Messages.TeamAreaOverviewWizardPage_24);
		fTeamAreaFetchingJob = new Job(Messages.TeamAreaOverviewWizardPage_25) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Recorded when the job starts, so later calls for the same area are skipped
					// while it runs.
					fCurrentTeamAreasBeingFetched = parentAreaName;
					itemTeamAreas.addAll(repository.itemManager().fetchCompleteItems(toFetch, IItemManager.REFRESH, monitor));
					for (Iterator iter = itemTeamAreas.iterator(); iter.hasNext();) {
						if (iter.next() == null)
							iter.remove();
					}
					fExistingTeamAreas.put(parentAreaName, itemTeamAreas);
				} catch (TeamRepositoryException e) {
					fFatalJobError = true;
					clearMessage(NLS.bind(Messages.TeamAreaOverviewWizardPage_26, e.getMessage())); 
				} catch (OperationCanceledException e) {
					// On cancel, the status message is cleared and the page re-verified on the UI
					// thread before the exception is rethrown to the job framework.
					getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							setMessage(null);
							verifyEnteredData();
						}
					});	
					throw e;
				}
				
				// Cleared before posting the callback so its verifyEnteredData call finds no
				// pending team-area fetch.
				fTeamAreaFetchingJob = null;
				getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						fCurrentTeamAreasBeingFetched = null;
						if (getControl().isDisposed())
							return;
						
						fTeamAreaBrowseButton.setEnabled(true);
						setMessage(null);
						verifyEnteredData();
					}
				});	
				return Status.OK_STATUS;
			}
		};
		fTeamAreaFetchingJob.schedule();
	}

	/**
	 * Clears the fatal flag and error, logs in, then branches on the context selection. For a team
	 * area, its project area comes from the shared cache if that copy already has the
	 * teamAreaHierarchy property; otherwise it is fetched and the callback sets both parent
	 * fields. Any other selection just triggers verification.
	 */
	protected void initialize() {
		fFatalJobError = false;
		
		setErrorMessage(null);
		
		loginRepository(fWizardContext.fTeamRepository);
		if (getWizardContext().fSelection instanceof IProjectArea) {
			initializeBasedOnProjectArea();
		} else if (getWizardContext().fSelection instanceof ITeamArea) {
			final ITeamArea teamArea = (ITeamArea) getWizardContext().fSelection;
			ITeamRepository repository = (ITeamRepository) teamArea.getOrigin();
			fWizardContext.fTeamRepository = repository;
			IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
			IProjectArea projectArea = (IProjectArea) repository.itemManager().getSharedItemIfKnown(projectAreaHandle);
			// doSetParentTeamArea reads the team area hierarchy, so a cached project area without
			// that property is treated like a missing one.
			if (projectArea == null || !projectArea.isPropertySet(ProcessCommon.getPropertyName(IProjectArea.class, "teamAreaHierarchy"))) { //$NON-NLS-1$
				Runnable runnable = new Runnable() {					
					public void run() {
						setParent((IProjectArea) fFetchedItem);
						doSetParentTeamArea(teamArea);
						// Reset after use so a later fetchItem callback does not see this project
						// area.
						fFetchedItem = null;
					}
				};
				fetchItem(projectAreaHandle, repository, runnable, Messages.TeamAreaOverviewWizardPage_28); 
			} else {
				setParent(projectArea);
				IDevelopmentLineHandle lineHandle = projectArea.getTeamAreaHierarchy().getDevelopmentLine(teamArea);
				// If the team area's line is not cached yet, it is fetched first, so
				// doSetParentTeamArea can find it through getSharedItemIfKnown.
				if (lineHandle != null) {
					IDevelopmentLine line = (IDevelopmentLine) repository.itemManager().getSharedItemIfKnown(lineHandle);
					if (line != null) {
						doSetParentTeamArea(teamArea);
					} else {
						Runnable runnable = new Runnable() {					
							public void run() {
								doSetParentTeamArea(teamArea);
								fFetchedItem = null;
							}
						};
						fetchItem(lineHandle, repository, runnable, Messages.TeamAreaOverviewWizardPage_27); 
					}
				} else {
					doSetParentTeamArea(teamArea);
				}
			}
		} else {
			verifyEnteredData();
		}
	}
	
	/**
	 * Marks the project area field as changed by the user, stores the new area and refreshes the
	 * caches. Moving from area A to a different area B, or to null, clears the line and parent
	 * team area chosen under A. For an archived area its cached lists are dropped and nothing is
	 * fetched; otherwise both fetches start.
	 */
	public void setParent(IProjectArea projectArea) {
		if (!fModifiedByUser.contains(fParent))
			fModifiedByUser.add(fParent);
        
		IProjectArea previousArea = getProjectArea();
		
		fParent.setData(projectArea);
		fParent.setText(projectArea == null ? "" : projectArea.getName()); //$NON-NLS-1$
        
		if (previousArea != null && (projectArea == null || !projectArea.sameItemId(previousArea))) {
			doSetDevelopmentLine(null);
			doSetParentTeamArea(null);
		}
		
		if (projectArea != null) {
			// Archived areas are rejected by verifyParent anyway, so their cached lists are only
			// removed, not reloaded.
			if (projectArea.isArchived()) {
				String projectAreaName = projectArea.getName();
				fLines.remove(projectAreaName);
				fExistingTeamAreas.remove(projectAreaName);
			} else {
				fetchTeamAreas(projectArea);
				fetchDevelopmentLines(projectArea);
			}
		}
		
		verifyEnteredData();
	}

	/**
	 * Also records the area in the context's fProjectArea, which handleProjectAreaBrowse uses as
	 * its initial selection.
	 */
	private void initializeBasedOnProjectArea() {
		IProjectArea projectArea = (IProjectArea) getWizardContext().fSelection;
		getWizardContext().fProjectArea = projectArea;
		setParent(projectArea);
	}
	
	public void setParentTeamArea(ITeamArea parentTeamArea) {
		doSetParentTeamArea(parentTeamArea);
	}

	/**
	 * Stores the team area in the text and its data, then takes the development line assigned to
	 * it in the hierarchy. The line is looked up first in the repository's shared cache, then by
	 * item id in fLines; if neither has it, the line field is emptied. When the parent has no line
	 * handle, the line field is left unchanged.
	 */
	private void doSetParentTeamArea(ITeamArea parentTeamArea) {
		fParentTeamArea.setText(parentTeamArea == null ? "" : parentTeamArea.getName()); //$NON-NLS-1$
		fParentTeamArea.setData(parentTeamArea);
		if (parentTeamArea != null) {
			IProjectArea projectArea = getProjectArea();
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			IDevelopmentLineHandle lineHandle = hierarchy.getDevelopmentLine(parentTeamArea);
			if (lineHandle != null) {
				IDevelopmentLine line = (IDevelopmentLine) ((ITeamRepository) projectArea.getOrigin()).itemManager().getSharedItemIfKnown(lineHandle);
				if (line == null) {
					IDevelopmentLine[] lines = (IDevelopmentLine[])fLines.get(projectArea.getName());
					if (lines != null) {
						for (int i = 0; i<lines.length; i++) {
							IDevelopmentLine fetchedLine = lines[i];
							if (fetchedLine.sameItemId(lineHandle)) {
								line = fetchedLine;
								break;
							}
						}
					}
				}
				fDevelopmentLine.setData(line);
				doSetDevelopmentLine(line);
				String label = ""; //$NON-NLS-1$
				if (line != null) {
					label = line.getLabel();
				}
				fDevelopmentLine.setText(label);
			}
		}
		verifyEnteredData();
	}

	public void setDevelopmentLine(IDevelopmentLine line) {
		doSetDevelopmentLine(line);
	}
	
	/**
	 * Null gives an empty label and null data; either way the page is verified again.
	 */
	private void doSetDevelopmentLine(IDevelopmentLine line) {
		String label = ""; //$NON-NLS-1$
		if (line != null) {
			label = line.getLabel();
		}
		fDevelopmentLine.setText(label);
		fDevelopmentLine.setData(line);
		verifyEnteredData();
	}

	/**
	 * If the repository already holds the complete item, the callback runs at once on the calling
	 * thread. Otherwise a job for the same item id is left running, a job for another item is
	 * cancelled, and a new job fetches with REFRESH. When that job ends without being cancelled,
	 * the job field is cleared and the callback then runs on the UI thread, unless the page is
	 * disposed.
	 */
	private void fetchItem(final IItemHandle handle, final ITeamRepository repository, final Runnable runnable, final String itemLabel) {
		IItem item = repository.itemManager().getSharedItemIfKnown(handle);
		if (item != null && item.isComplete()) {
			fFetchedItem = item;
			setMessage(null);
			runnable.run();
			verifyEnteredData();
			return;
		} 
		
		if (fItemFetchingJob != null) {
			if (handle.getItemId().getUuidValue().equals(fCurrentItemBeingFetched)) {
				return;
			}
			fItemFetchingJob.cancel();
		}
		
		setMessage(NLS.bind(Messages.TeamAreaOverviewWizardPage_33, itemLabel)); 
		fItemFetchingJob = new Job(NLS.bind(Messages.TeamAreaOverviewWizardPage_34, itemLabel)) { 
			protected IStatus run(IProgressMonitor monitor) {
				// The item's uuid is recorded only once the job starts running, and it is what the
				// duplicate check above compares against.
				fCurrentItemBeingFetched = handle.getItemId().getUuidValue();
				try {
					fFetchedItem = repository.itemManager().fetchCompleteItem(handle, IItemManager.REFRESH, monitor);
				} catch (final TeamRepositoryException e) {
					// The error is shown on the UI thread because the job runs off it.
					fFatalJobError = true;
					getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							setErrorMessage(NLS.bind(Messages.TeamAreaOverviewWizardPage_35, itemLabel, e.getMessage())); 
							setMessage(null);
						}
					});	
				} catch (OperationCanceledException e) {
					fCurrentItemBeingFetched = null;
					fItemFetchingJob = null;
					getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							setMessage(null);
							verifyEnteredData();
						}
					});	
					throw e;
				}
				
				fItemFetchingJob = null;
				getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						fCurrentItemBeingFetched = null;
						if (getControl().isDisposed())
							return;
						setMessage(null);
						runnable.run();
						verifyEnteredData();
					}
				});
				return Status.OK_STATUS;
			}
		};
		fItemFetchingJob.schedule();
	}

	protected String getParentLabel() {
		return Messages.TeamAreaOverviewWizardPage_36;
	}

	/**
	 * On completion, copies the trimmed name, summary, project area, parent team area and line
	 * into the context. The repository is taken from the project area's origin, so the project
	 * area must already be set. Otherwise the context is cleared.
	 */
	protected void completeWizardContext(boolean complete){
	    if (complete) {
	        getWizardContext().fName = fName.getText().trim(); 
	        getWizardContext().fProjectArea = getProjectArea();
	    	getWizardContext().fParentTeamArea = (ITeamArea) fParentTeamArea.getData();
	        getWizardContext().fTeamRepository = (ITeamRepository) getWizardContext().fProjectArea.getOrigin();
	        getWizardContext().fSummary = fSummary.getText();
	        getWizardContext().fDevelopmentLine = (IDevelopmentLine) fDevelopmentLine.getData();
	    } else {
	    	fWizardContext.clear();
	    }
	}

	/**
	 * Treats the chosen area as the new selection and reruns the project-area initialization,
	 * which stores it as the parent.
	 */
	public void updateProjectArea(IProjectArea projectArea){
		getWizardContext().fSelection = projectArea;
		initializeBasedOnProjectArea();
	}
	
	/**
	 * Always accepts, because verifyEnteredData already checks names against siblings under the
	 * same parent.
	 */
	protected boolean verifyUniqueName(String name){
		return true;
	}
	
	/**
	 * Cancels any pending fetch jobs; their UI callbacks check isDisposed before touching widgets.
	 */
	public void dispose() {
		super.dispose();
		if (fProcessLabelProvider != null) {
			fProcessLabelProvider.dispose();
		}
		if (fItemFetchingJob != null) {
			fItemFetchingJob.cancel();
		}
		if (fTeamAreaFetchingJob != null) {
			fTeamAreaFetchingJob.cancel();
		}
		if (fLinesFetchingJob != null) {
			fLinesFetchingJob.cancel();
		}
	}
	
	/**
	 * Removes project areas that are not initialized or not in the repository's connected list,
	 * and records their names in the matching lists. The initialization test runs inside the loop
	 * over connected handles. With an empty connected list, an uninitialized area is therefore
	 * recorded as not connected.
	 */
	protected List getProjectAreas() {
		// keep only the connected and initialized project areas
		final List projectAreas = super.getProjectAreas();
		final List connected = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(fWizardContext.fTeamRepository, true);
		for (Iterator areas = projectAreas.iterator(); areas.hasNext(); ) {
			IProjectArea area = (IProjectArea)areas.next();
			// if the connected project areas are not found for this project areas, then
			// it is not connected. If it is not initialized means we cannot add process items
			// So filter the area in both cases
			boolean handled = false;
			for (Iterator iter = connected.iterator(); iter.hasNext();) {
				IProjectAreaHandle connectedHandle = (IProjectAreaHandle) iter.next();
				if (!area.isInitialized()) {
					fNotInitializedProjectAreas.add(area.getName());
					areas.remove();
					handled = true;
					break;
				}
				if (connectedHandle.sameItemId(area)) {
					handled = true;
					break;
				}
			}
			if (!handled) {
				fNotConnectedProjectAreas.add(area.getName());
				areas.remove();
			}
		}
		return projectAreas;
	}
	
	/**
	 * The project area marker starts visible with the required icon; the team area marker is given
	 * its error icon here but stays hidden until verifyEnteredData finds an archived parent.
	 */
	protected void addDecorations(){
		super.addDecorations();

		fParentDecoration = new ControlDecoration(fParent, SWT.TOP|SWT.LEFT);
		fParentDecoration
		.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
				.getImage());
		fParentDecoration.show();
		
		fParentTeamAreaDecoration = new ControlDecoration(fParentTeamArea, SWT.TOP|SWT.LEFT);
		fParentTeamAreaDecoration
				.setImage(FieldDecorationRegistry.getDefault()
						.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
						.getImage());
	}

	/**
	 * Called at the start of each verification, so the archived-parent error and the project area
	 * error icon do not persist from a previous check.
	 */
	protected void resetDecorations() {
		super.resetDecorations();
		fParentTeamAreaDecoration.hide();
		fParentDecoration
		.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
				.getImage());		
	}
	
	protected boolean pageSpecificProcessingComplete() {
		return true;
	}
}
