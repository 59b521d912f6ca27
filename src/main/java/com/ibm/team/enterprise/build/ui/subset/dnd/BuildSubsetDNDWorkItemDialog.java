/*
 * Turns dropped work items into a subset after asking the user two yes/no questions: whether to
 * include impacted items and whether to include child work items. Both answers are saved in the
 * plugin's dialog settings and reused as the defaults the next time. Once the user confirms,
 * open() runs a background job that builds a work item rule and has the buildable subset client
 * process it against the build definition and the given subset. open() waits for that job to
 * finish before it returns. getResultSubset() stays null if the dialog was cancelled or if
 * processing threw TeamRepositoryException.
 */
package com.ibm.team.enterprise.build.ui.subset.dnd;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BuildSubsetDNDWorkItemDialog extends Dialog {

	private final ItemHandleAwareHashSet<IWorkItemHandle> workItems;
	private final ITeamRepository repository;
	private final IBuildDefinitionHandle buildDefinitionHandle;
	/**
	 * Passed to the rule's setDynamic before processing.
	 */
	private final boolean isDynamic;
	
	private Button includeChildrenCheckbox;
	/**
	 * Copied from the checkbox in okPressed, because the background job reads it after the
	 * dialog's widgets are disposed.
	 */
	private boolean isIncludeChildren;
	
	private Button includeImpactedCheckbox;
	private boolean isIncludeImpacted;
	
	private ISubset resultSubset;
	private UIUpdaterJob job;

	/**
	 * Target subset handed to processRule together with the new rule.
	 */
	private ISubset subset;
	
	public BuildSubsetDNDWorkItemDialog(
			ISubset subset,
			Shell shell, 
			ItemHandleAwareHashSet<IWorkItemHandle> workItems, 
			ITeamRepository repository, 
			IBuildDefinitionHandle buildDefinitionHandle,
			boolean isDynamic) 
	{
		super(shell);
		this.workItems = workItems;
		this.repository = repository;
		this.buildDefinitionHandle = buildDefinitionHandle;
		this.isDynamic = isDynamic;
		this.subset = subset;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		/* Build the description controls */	

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.BuildSubsetDNDWorkItemDialog_Message);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		
		includeImpactedCheckbox = new Button(composite, SWT.CHECK);
		includeImpactedCheckbox.setText(Messages.BuildSubsetWIDialog_LABEL_INSTRUCTION);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(includeImpactedCheckbox);
		// A key that was never stored reads as false, so the checkbox starts cleared on first use.
		includeImpactedCheckbox.setSelection(Activator.getDefault().getDialogSettings().getBoolean("includeImpacted_AddWorkItem"));  //$NON-NLS-1$

		includeChildrenCheckbox = new Button(composite, SWT.CHECK);
		includeChildrenCheckbox.setText(Messages.BuildSubsetRuleSelectionDialog_INCLUDE_CHILDREN);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(includeChildrenCheckbox);
		includeChildrenCheckbox.setSelection(Activator.getDefault().getDialogSettings().getBoolean("includeChildren_AddWorkItem"));  //$NON-NLS-1$
		
		return composite;
	}
	
	@Override
	protected void okPressed() {
		// The checkboxes must be read before super.okPressed() closes the dialog and disposes
		// them.
		isIncludeChildren = includeChildrenCheckbox.getSelection();
		Activator.getDefault().getDialogSettings().put("includeChildren_AddWorkItem", isIncludeChildren); //$NON-NLS-1$
		isIncludeImpacted = includeImpactedCheckbox.getSelection();
		Activator.getDefault().getDialogSettings().put("includeImpacted_AddWorkItem", isIncludeImpacted); //$NON-NLS-1$
		super.okPressed();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.BuildSubsetDNDWorkItemDialog_Title);
	}

	@Override
    protected boolean isResizable() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#open()
	 */
	@Override
	public int open() {
		// The dialog blocks here until it is closed, so the checkbox values are already copied
		// when the job below runs.
		int parentReturnValue = super.open();
		
		if (parentReturnValue == Window.OK){
			// If open() is called again on the same instance, the earlier job is cancelled before
			// a new one replaces it.
			if (job!=null){
				job.cancel();
			}
			
			job = new UIUpdaterJob("") { //$NON-NLS-1$
				// These initializers run when the job is constructed on the UI thread, not when
				// the job runs in the background.
				IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(repository);
				IWorkItemBuildSubsetRule subsetRule = new WorkItemBuildSubsetRule();
	
				@Override
				public IStatus runInBackground(IProgressMonitor monitor) {
					// Specify if rules are dynamic
					subsetRule.setDynamic(isDynamic);
					
					// Add work items to subset rule
					for (IWorkItemHandle workItem : workItems){
						subsetRule.addWorkItem(workItem);
					}
					
					subsetRule.setIncludeChildren(isIncludeChildren);
					
					try {
						// On TeamRepositoryException the trace is only printed, and resultSubset
						// keeps its previous value (null on the first run).
						resultSubset = client.processRule(subsetRule, buildDefinitionHandle, subset, isIncludeImpacted);
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
					
					return super.runInBackground(monitor);
				}
	
				/* (non-Javadoc)
				 * @see com.ibm.team.jface.util.UIUpdaterJob#runInUI(org.eclipse.core.runtime.IProgressMonitor)
				 */
				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					return super.runInUI(monitor);
				}
			};
			
			job.schedule();
			
			/* Block here in the UI thread waiting for the background job to complete. */
			try {
				// Waits for the job so that a caller reading getResultSubset() right after open()
				// returns OK sees the processed subset. If the wait is interrupted, the result may
				// not be set yet.
				job.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return parentReturnValue;
	}
	
	/**
	 * Only meaningful after open() returned OK. It may be null, or may hold a subset with no
	 * criteria references.
	 */
	public ISubset getResultSubset(){
		return resultSubset;
	}

}
