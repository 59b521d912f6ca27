/*
 * Shows a checklist of a project area's dependency build definitions, with a checkbox that turns
 * the subset filter on or off. The constructor reads the filter flag from preferences and creates
 * a fetch job, and open schedules that job. The job loads the definitions, keeps only dependency
 * builds, and picks initial checks from a comma-separated UUID preference. It then passes the
 * array to a UI job that sets the viewer input. Until that happens, the project area handle is the
 * input and appears as a pending row; a fetch error becomes the input and appears as an error row.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionDialogMessages;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.UIJob;

public class BuildSubsetFiltersDialog extends ListSelectionDialog {

	/**
	 * Starts from a preference keyed by the project area UUID, follows the checkbox, and is what
	 * isFilterEnabled reports once the dialog is closed.
	 */
	private boolean filterEnabled;
	private Button filterEnabledCheckbox;
	private IProjectAreaHandle projectArea;
	private Job fetchJob;

	public BuildSubsetFiltersDialog(Shell parentShell, IProjectAreaHandle projectArea) {
		// The project area is passed as the first viewer input, so the content provider shows a
		// pending placeholder until the fetch job replaces it.
		super(parentShell,
			  projectArea,
			  new SubsetFiltersContentProvider(),
			  new SubsetFiltersLabelProvider(),
			  ""); //$NON-NLS-1$
		setTitle(Messages.BuildSubsetFiltersDialog_TITLE);
		// IPreferenceStore.getBoolean gives false for an unset key, so the filter starts disabled
		// for a project area with no stored value.
		this.filterEnabled = Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + projectArea.getItemId().getUuidValue()); //$NON-NLS-1$
		this.projectArea = projectArea;
		// The job is built once here and scheduled by open; close cancels it.
		fetchJob = createFetchBuildDefinitionsJob();
	}

	public Object[] getResult() {
		Object[] result = super.getResult();
		if (result != null && result.length > 0) {
			// Only the first element is tested: a placeholder or exception row means nothing real
			// was chosen, so callers get null.
			if (!(result[0] instanceof IBuildDefinition)) {
				return null;
			}
		}
		return result;
	}

	protected void okPressed() {
		List<IBuildDefinition> checkedElements;
		// Elements are read from the current input, so while the fetch is pending or has failed
		// they are the placeholder or exception, not definitions.
		Object[] elements = ((IStructuredContentProvider)getViewer().getContentProvider()).getElements(getViewer().getInput());
		if (elements == null || elements.length <= 0 || !(elements[0] instanceof IBuildDefinition)) {
			checkedElements = null;
		} else {
			checkedElements = new ArrayList<IBuildDefinition>(elements.length);
			for (int i=0; i<elements.length; i++) {
				Object elem = elements[i];
				if (getViewer().getChecked(elem)) {
					checkedElements.add((IBuildDefinition)elem);
				}
			}
		}
		// The checked list must be gathered first, because super.okPressed closes the dialog and
		// disposes the table; the setResult afterwards replaces any result the base class stored.
		super.okPressed();
		setResult(checkedElements);
	}

    /*
     * Create a Job to fetch the dependency build definitions for a project area
     */
    protected Job createFetchBuildDefinitionsJob() {
        return new Job(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_0) {
        	// Set by canceling and checked after each slow step, and again in the UI job, so a
        	// closed dialog's widgets are never touched.
        	private boolean canceled;
        	
            protected IStatus run(IProgressMonitor monitor) {
                Object newInput = null;
                try {
                	List<IBuildDefinition> buildDefs = new ArrayList<IBuildDefinition>();
                	List<IBuildDefinition> initialSelections = new ArrayList<IBuildDefinition>();
                	String defsToSelectStr = Activator.getDefault().getPreferenceStore().getString("team.enterprise.build.subsets.filtered.list." + projectArea.getItemId().getUuidValue()); //$NON-NLS-1$
                	// An unset preference gives an empty string and so null, which means check
                	// every definition; "u1,u2" gives the list [u1, u2].
                	List<String> defsToSelect = defsToSelectStr.isEmpty() ? null : Arrays.asList(defsToSelectStr.split(",")); //$NON-NLS-1$
                	ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
                    List<IBuildDefinitionHandle> handles = BuildableSubsetUtils.getBuildDefinitions(projectArea);
                    if (canceled)
                    	throw new OperationCanceledException();
                    // Only the configuration elements and ID are fetched, which is enough for the
                    // dependency-build test below.
                    List<?> defs = repository.itemManager().fetchPartialItems(handles,
                        											0,
                        											Arrays.asList(new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS,
                        																		 IBuildDefinition.PROPERTY_ID }),
                        											monitor);
                    if (canceled)
                    	throw new OperationCanceledException();
                    for (Object def : defs) {
                    	IBuildDefinition bd = (IBuildDefinition)def;
                    	// Definitions that are neither kind of dependency build are left out of
                    	// the list entirely.
                    	if (IBuildUtility.isDependencyBuild(bd) || IBuildUtility.isOldDependencyBuild(bd)) {
	                    	buildDefs.add(bd);
	                    	// With a stored value of "u1", only the definition whose UUID is u1
	                    	// starts checked; with no stored value, all of them do.
	                    	if (defsToSelect == null || defsToSelect.contains(bd.getItemId().getUuidValue()))
	                    		initialSelections.add(bd);
                    	}
                    }
                    if (canceled)
                    	throw new OperationCanceledException();
                    newInput = buildDefs.toArray();
                    // The selections are only recorded here; the UI job applies them once the
                    // input is set.
                    setInitialElementSelections(initialSelections);
                } catch (OperationCanceledException oce) {
                	// no need to report this to user
                	throw oce;
                } catch (Exception e) {
                    // Other failures are logged, and the exception itself becomes the input so the
                    // table shows an error row.
                    Activator.getDefault().logError(e);
                    newInput = e;
                }

                if (newInput != null) {
                    final Object finalInput = newInput;
	                // the new contents should be displayed
	                UIJob uiJob = new UIJob(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_0) {
	                    public IStatus runInUIThread(IProgressMonitor monitor) {
	                        // The dialog may close between scheduling and running, so disposal and
	                        // cancellation are checked again on the UI thread.
	                        if (!getShell().isDisposed() && !canceled) {
	                            getViewer().setInput(finalInput);
	                            if (!getInitialElementSelections().isEmpty()) {	                            	
	                            	getViewer().setCheckedElements(getInitialElementSelections().toArray());
	                            }	                            	
	                            // After an error the table keeps its disabled state from
	                            // createDialogArea, so the error row cannot be checked.
	                            if (!(finalInput instanceof Exception)) {
	                            	updateTableEnablement(filterEnabled);
	                            }
	                        }
	                        return Status.OK_STATUS;
	                    }
	                };
	                uiJob.schedule();
                }

                // OK is returned even after a failure, because the error is already shown in the
                // table.
                return Status.OK_STATUS;
            }
            
            // Job.cancel calls this while the job runs; the flag is read from both threads.
            protected void canceling() {
            	canceled = true;
            }

        };
    }

    public int open() {
        // Scheduled before super.open, which blocks while the dialog is modal.
        fetchJob.schedule();
        return super.open();
    }
    
    public boolean close() {
    	// Cancelling first lets a pending UI job see the flag and skip the disposed widgets.
    	fetchJob.cancel();
    	filterEnabledCheckbox.dispose();
    	return super.close();
    }    

    protected Control createDialogArea(Composite parent) {
        if (getContextHelpId() != null)
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());

        Control c = super.createDialogArea(parent);

        // The table and select/deselect buttons stay disabled until the fetch succeeds, even if
        // the filter checkbox is already on.
        updateTableEnablement(false);

        // The default ViewerComparator sorts rows by their label text.
        getViewer().setComparator(new ViewerComparator());
        return c;
    }

    /*
     * Returns the context help ID for help on this dialog, may be overridden
     * 
     * @return the context help ID.
     */
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.dialog_subset_filters"; //$NON-NLS-1$
    }

    protected Label createMessageArea(Composite composite) {
		// Takes the place of the message label; returning null means no label is created.
		filterEnabledCheckbox = new Button(composite, SWT.CHECK);
		filterEnabledCheckbox.setText(Messages.BuildSubsetFiltersDialog_BUILDDEF_CHECKBOX);
		filterEnabledCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggling the checkbox enables or disables the table at once, so a user cannot
				// edit the filter list while the filter is off.
				filterEnabled = filterEnabledCheckbox.getSelection();
				updateTableEnablement(filterEnabled);
			}
		});
		filterEnabledCheckbox.setSelection(this.filterEnabled);
		return null;    	
    }

    /**
     * The table and both selection buttons are always switched together.
     */
    protected void updateTableEnablement(boolean enable) {
		getViewer().getTable().setEnabled(enable);
    	getButton(IDialogConstants.SELECT_ALL_ID).setEnabled(enable);
    	getButton(IDialogConstants.DESELECT_ALL_ID).setEnabled(enable);
    }

    public boolean isFilterEnabled() {
    	return filterEnabled;
    }

    private static class SubsetFiltersContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// A project area handle is the input before the fetch, so it maps to one
			// PendingUpdateAdapter row.
			if (inputElement instanceof IProjectAreaHandle) {
				return new Object[] {new PendingUpdateAdapter()};
			}
			// The job's result array is shown as is; an exception input becomes a single error
			// row, and any other input shows no rows.
			if (inputElement instanceof Object[]) {
				return (Object[])inputElement;
			}
			if (inputElement instanceof Exception) {
				return new Object[] {inputElement};
			}
			return new Object[0];
		}
    }

    private static class SubsetFiltersLabelProvider extends LabelProvider {

        private BuildDefinitionLabelProvider buildDefProvider = new BuildDefinitionLabelProvider(false);

        /**
         * The pending row and the error row get their own text; everything else is assumed to be a
         * build definition and goes to BuildDefinitionLabelProvider.
         */
        public String getText(Object element) {
            if (element instanceof PendingUpdateAdapter)
                return ((PendingUpdateAdapter)element).getLabel(element);
            if (element instanceof Exception)
                return NLS.bind(Messages.BuildSubsetFiltersDialog_ERROR_OCCURRED, ((Exception)element).toString());
        	return buildDefProvider.getText(element);
        }

        public Image getImage(Object element) {
        	// Every image comes from BuildDefinitionLabelProvider, even for the pending row and
        	// the error row.
        	return buildDefProvider.getImage(element);        	
        }
    }		
}
