/*
 * Lets the user choose whether taskboard columns follow state groups or every state of one chosen
 * workflow, and stores that choice as a workflow-identifier parameter on a view mode description.
 * configure first loads, under a busy cursor, the workflows used by the project area's work item
 * type categories. It then opens the modal dialog, which starts from the view mode's current
 * parameters. On OK it rewrites the parameter array: the entry is removed when the dialog reports
 * no workflow, and updated or appended otherwise. setViewMode must be called before configure,
 * since both the dialog and the rewrite read fViewMode.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer;
import com.ibm.team.apt.internal.ide.ui.jface.ConfigurationUIProvider;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TaskboardConfigurationUI implements ConfigurationUIProvider.IConfigurationUI {
	/**
	 * Key of the view mode parameter whose value is the chosen workflow's identifier; when no
	 * parameter has this key, the state-group option is in effect.
	 */
	private static final String TASKBOARD_WORKFLOW_ID_PARAMETER_KEY= "TASKBOARD_WORKFLOW_ID"; //$NON-NLS-1$

	/**
	 * fWorkflowInfos arrives sorted by name from getWorkflows, and fSelectedWorkflow encodes the
	 * user's choice: null for the state-group option, otherwise the element of fWorkflowInfos
	 * shown in the combo; configure reads it after open returns.
	 */
	static final class TaskboardConfigurationDialog extends Dialog {
		final IWorkflowInfo[] fWorkflowInfos;
		IWorkflowInfo fSelectedWorkflow;
		private final IViewModeDescription fViewMode;

		protected TaskboardConfigurationDialog(Shell parentShell, IViewModeDescription viewMode, IWorkflowInfo[] workflowInfos) {
			super(parentShell);
			fViewMode= viewMode;
			fWorkflowInfos= workflowInfos;
			setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		}
		
		public IWorkflowInfo getSelectedWorkflow() {
			return fSelectedWorkflow;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.TaskboardConfigurationUI_DialogTitle);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			/* the container that contains everything in this dialog */
			Composite result= new Composite(parent, SWT.NONE);
			result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			result.setLayout(new GridLayout(1, false));

			
			final Group columnsConfiguration= new Group(result, SWT.NONE);
			columnsConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			columnsConfiguration.setLayout(new GridLayout(1, false));
			columnsConfiguration.setText(Messages.TaskboardConfigurationUI_ColumsGroup_Title);
			
			final Button stateGroupButton= new Button(columnsConfiguration, SWT.RADIO);
			stateGroupButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			stateGroupButton.setText(Messages.TaskboardConfigurationUI_ColumnsGroup_StateGroupOption);

			final Button workflow= new Button(columnsConfiguration, SWT.RADIO);
			workflow.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			workflow.setText(Messages.TaskboardConfigurationUI_ColumnsGroup_AllStatesOption);
			
			Composite workflowSelector= new Composite(columnsConfiguration, SWT.NONE);
			GridData layoutData= new GridData(SWT.FILL, SWT.FILL, true, true);
			layoutData.horizontalIndent= 15;
			workflowSelector.setLayoutData(layoutData);
			GridLayout layout= new GridLayout(2, false);
			layout.marginHeight= 0;
			layout.marginWidth= 0;
			workflowSelector.setLayout(layout);

			final Label comboLabel= new Label(workflowSelector, SWT.NONE);
			comboLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			comboLabel.setText(Messages.TaskboardConfigurationUI_ColumnsGroup_WorkflowDropDownLabel);
			
			final Combo combo= new Combo(workflowSelector, SWT.DROP_DOWN | SWT.READ_ONLY);
			layoutData= new GridData(SWT.FILL, SWT.CENTER, true, false);
			layoutData.widthHint= convertWidthInCharsToPixels(40);
			combo.setLayoutData(layoutData);

			// Combo items follow the order of fWorkflowInfos, so a combo selection index doubles
			// as an index into that array in the listeners below and in getWorfklowIndex.
			String[] workflows= new String[fWorkflowInfos.length];
			for (int i= 0; i < fWorkflowInfos.length; i++) {
				workflows[i]= fWorkflowInfos[i].getName();
			}
			combo.setItems(workflows);
			
			IParameter[] parameters= fViewMode.getParameters();
			// The initial radio choice comes from the view mode: no parameter with the key selects
			// the state-group option, and a present key selects the workflow option with its
			// stored identifier preselected.
			int index= getParameterIndex(TASKBOARD_WORKFLOW_ID_PARAMETER_KEY, fViewMode.getParameters());
			if (index < 0) {
				stateGroupButton.setSelection(true);
				workflow.setSelection(false);
				
				// The combo still shows its first entry so that a later switch to the workflow
				// option has a workflow to adopt, while fSelectedWorkflow stays null to mean state
				// groups.
				combo.select(0);
				fSelectedWorkflow= null;
			} else {
				stateGroupButton.setSelection(false);
				workflow.setSelection(true);

				int workflowIndex= getWorfklowIndex(parameters[index].getValue());
				// A stored identifier not found among the loaded workflows gives -1; the combo
				// then shows the first entry but fSelectedWorkflow stays null, so pressing OK
				// without touching the controls makes configure remove the parameter.
				if (workflowIndex < 0) {
					combo.select(0);
					fSelectedWorkflow= null;
				} else {
					combo.select(workflowIndex);
					fSelectedWorkflow= fWorkflowInfos[workflowIndex];
				}
			}
			
			// The combo and its label are usable only while the workflow option is active; the
			// radio listeners below keep this in step.
			combo.setEnabled(index >= 0);
			comboLabel.setEnabled(index >= 0);
			
			stateGroupButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fSelectedWorkflow= null;
					combo.setEnabled(false);
					comboLabel.setEnabled(false);
				}
			});
			
			workflow.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Switching to the workflow option adopts whichever entry the combo currently
					// shows, which is why the combo is preselected even while disabled.
					fSelectedWorkflow= fWorkflowInfos[combo.getSelectionIndex()];
					combo.setEnabled(true);
					comboLabel.setEnabled(true);
				}
			});
			
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fSelectedWorkflow= fWorkflowInfos[combo.getSelectionIndex()];
				}
			});

			UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_taskboard_config"); //$NON-NLS-1$

			return result;
		}
		
		/**
		 * Returns the index of the first workflow whose identifier equals workflowId, or -1 when
		 * none matches; workflowId must be non-null because equals is called on it.
		 */
		private int getWorfklowIndex(String workflowId) {
			for (int i= 0; i < fWorkflowInfos.length; i++) {
				if (workflowId.equals(fWorkflowInfos[i].getIdentifier())) {
					return i;
				}
			}
			return -1;
		}
	}
	
	private final IProjectArea fProjectArea;
	private IViewModeDescription fViewMode;
	/**
	 * Created on first use by getDrawingStrategy, then one instance is shared by all elements.
	 */
	private CheckboxListViewer.ImageDrawingStrategy fDrawingStrategy;
	
	
	public TaskboardConfigurationUI(IProjectArea projectArea) {
		fProjectArea= projectArea;
	}

	public void setViewMode(IViewModeDescription viewMode) {
		fViewMode= viewMode;
	}
	
	IViewModeDescription getViewMode() {
		return fViewMode;
	}

	@Override
	public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(final Object element) {
		// The element is ignored; every element gets the same image-based strategy built from the
		// disabled and enabled edit images.
		if (fDrawingStrategy == null)
			fDrawingStrategy= new CheckboxListViewer.ImageDrawingStrategy(ImagePool.EDIT_DISABLED, ImagePool.EDIT_ENABLED);
		return fDrawingStrategy;
	}

	@Override
	public String getText(final Object element) {
		return null;
	}

	@Override
	public void configure(final Object element, final Shell shell) {
		// A one-element array lets the anonymous runnable hand its result back, because a local
		// captured by an inner class must be final and cannot be reassigned.
		final IWorkflowInfo[][] workflowInfos= new IWorkflowInfo[1][];
		
		try {
			// busyCursorWhile runs the loading with a busy cursor and can switch to a progress
			// dialog; repository, invocation and interruption failures are all logged rather than
			// shown.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.TaskboardConfigurationUI_WorkflowResolvingProgressMessage, IProgressMonitor.UNKNOWN);
					try {
						workflowInfos[0]= getWorkflows(monitor);
					} catch (TeamRepositoryException e) {
						PlanningUIPlugin.log(e);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			PlanningUIPlugin.log(e);
		} catch (InterruptedException e) {
			PlanningUIPlugin.log(e);
		}
		// Still null when loading failed or was interrupted; in that case no dialog opens and the
		// view mode is left unchanged.
		if (workflowInfos[0] == null) {
			return;
		}

		
		TaskboardConfigurationDialog dialog= new TaskboardConfigurationDialog(shell, fViewMode, workflowInfos[0]);
		
		if (dialog.open() == Window.OK) {
			IWorkflowInfo selectedWorkflow= dialog.getSelectedWorkflow();
			IParameter[] parameters= fViewMode.getParameters();
			// Removal copies every entry except the one at index; for example, [A, KEY, B] with
			// index 1 becomes [A, B], with newIndex advancing only for kept entries.
			if (selectedWorkflow == null) { // remove the parameter entry
				int index= getParameterIndex(TASKBOARD_WORKFLOW_ID_PARAMETER_KEY, parameters);
				if (index >= 0) {
					// A single-entry array can only hold the key parameter itself, so the result
					// is simply empty.
					if (parameters.length != 1) {
						IParameter[] newParameters= new IParameter[parameters.length - 1];
						int newIndex= 0;
						for (int i= 0; i < parameters.length; i++) {
							if (i != index) {
								newParameters[newIndex]= parameters[i];
								newIndex++;
							} 
						}
						parameters= newParameters;
					} else {
						parameters= new IParameter[0];
					}
				}
			} else {
				int index= getParameterIndex(TASKBOARD_WORKFLOW_ID_PARAMETER_KEY, parameters);
				if (index >= 0) {
					// An existing entry is changed in place, and the same array is still passed to
					// setParameters below.
					parameters[index].setValue(selectedWorkflow.getIdentifier());
				} else {
					// Appending grows the array by one; for example, two existing parameters
					// become three, with the new key parameter at index 2.
					IParameter[] newParameters= new IParameter[parameters.length + 1];
					System.arraycopy(parameters, 0, newParameters, 0, parameters.length);
					newParameters[parameters.length]= taskboardParameter(selectedWorkflow.getIdentifier());
					parameters= newParameters;
				}
			}
			// Runs on every OK, even when the choice matches the stored parameters.
			fViewMode.setParameters(parameters);
		}
	}

	/**
	 * Gathers the categories of all work item types in the project area, then each category's
	 * workflow identifier. Both go through a HashSet, so each category is looked up once and a
	 * workflow shared by several categories appears once. Null identifiers and unresolved workflow
	 * infos are skipped, and the result is sorted by name using the cached collator, which fixes
	 * the combo order.
	 */
	private IWorkflowInfo[] getWorkflows(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient= (IWorkItemClient)ClientUtils.getClientLibrary(fProjectArea, IWorkItemClient.class);
		Set<String> typeCategories= new HashSet<String>();
		List<IWorkItemType> workItemTypes= workItemClient.findWorkItemTypes(fProjectArea, monitor);
		for (IWorkItemType workItemType : workItemTypes) {
			typeCategories.add(workItemType.getCategory());
		}

		WorkflowManager workflowManager= (WorkflowManager)workItemClient.getWorkflowManager();
		Set<String> workflowIds= new HashSet<String>();
		for (String typeCategory : typeCategories) {
			String newWorkflowId= workflowManager.getWorkflowIdForCategory(fProjectArea, typeCategory, false, monitor);
			workflowIds.add(newWorkflowId);
		}

		List<IWorkflowInfo> workflowInfos= new ArrayList<IWorkflowInfo>();
		for (String workflowId : workflowIds) {
			if (workflowId != null) {
				IWorkflowInfo workflow= workflowManager.getWorkflowInfo(fProjectArea, workflowId, true, monitor);
				if (workflow != null) {
					workflowInfos.add(workflow);
				}
			}
		}
		IWorkflowInfo[] result= workflowInfos.toArray(new IWorkflowInfo[workflowInfos.size()]);
		Arrays.sort(result, new Comparator<IWorkflowInfo>() {
			Collator collator= CollatorCache.getInstance();

			@Override
			public int compare(IWorkflowInfo o1, IWorkflowInfo o2) {
				return collator.compare(o1.getName(), o2.getName());
			}
			
		});
		return result;
	}

	/**
	 * Linear scan returning the first parameter whose key equals key, or -1; calling equals on key
	 * tolerates parameters with a null key.
	 */
	private static int getParameterIndex(String key, IParameter[] parameters) {
		for (int i= 0; i < parameters.length; i++) {
			if (key.equals(parameters[i].getKey())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Builds a fresh parameter carrying the workflow key and the given identifier, used when the
	 * view mode had no such entry yet.
	 */
	private static IParameter taskboardParameter(String value) {
		IParameter parameter= (IParameter)ConfigurationElementFactory.emptyInstance(IParameter.class);
		parameter.setKey(TASKBOARD_WORKFLOW_ID_PARAMETER_KEY);
		parameter.setValue(value);
		return parameter;
	}
	
}
