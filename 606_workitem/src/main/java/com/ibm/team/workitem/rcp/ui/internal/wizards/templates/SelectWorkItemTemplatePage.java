/*
 * Wizard page where the user picks a project area from a combo and a work item template from a
 * single-column table, with the chosen template's description shown below. Each time the page
 * becomes visible, it refills the combo from the connected project areas and loads the templates
 * of the wizard's project area. Loading runs as a cancellable background operation that logs in
 * first if needed, and the result is cached. Picking another area in the combo forces a new fetch.
 * The table selection is pushed into the parent wizard, and the wizard's selected template then
 * drives page completion, the Next button and the open (double-click) shortcut.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SelectWorkItemTemplatePage extends AbstractWorkItemTemplatePage {

	/**
	 * Cache of the last fetched template list, null until the first fetch. When the wizard does
	 * not prompt for variable values, the filtered array is stored back here, so later non-refresh
	 * calls filter the already filtered list.
	 */
	private IWorkItemTemplateHandle[] fAvailableTemplates;
	private TableViewer fTableViewer;
	private Text fInfoText;
	private Combo fProjectCombo;
	/**
	 * Read only while the combo is created in createControl, so changing it afterwards has no
	 * effect on the widget.
	 */
	private boolean fEnableProjectCombo = true;


	public SelectWorkItemTemplatePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.InstantiateWorkItemTemplateWizard_SELECT_TEMPLATE_PAGE_DESCRIPTION);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = createComposite(parent, 1, true, false);
		initializeDialogUnits(composite);

		createProjectAreaCombo(composite);

		Composite itemComp = createComposite(composite, 1, true, true);

		Label listLabel = new Label(itemComp, SWT.LEFT | SWT.HORIZONTAL);
		listLabel.setText(Messages.SelectWorkItemTemplatePage_TEMPLATE_LIST_LABEL);
		listLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Composite tableComp = new Composite(itemComp, SWT.NONE);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Table templateTable = new Table(tableComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.RESIZE);
		// The table has no visible header, so this gives screen readers the list label as the
		// table's name; row children (childID other than CHILDID_SELF) keep their default names.
		templateTable.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent evt) {
				if (evt.childID == ACC.CHILDID_SELF) {
					evt.result = Messages.SelectWorkItemTemplatePage_TEMPLATE_LIST_LABEL;
				}
			}
		});
		templateTable.setLinesVisible(true);
		((GridData) tableComp.getLayoutData()).heightHint = 5 * templateTable.getItemHeight();

		TableColumn nameCol = new TableColumn(templateTable, SWT.LEFT);
		nameCol.setMoveable(false);
		nameCol.setResizable(false);
		nameCol.pack();

		TableColumnLayout tableLayout = new TableColumnLayout();
		// The single column takes the full weight, so TableColumnLayout stretches it to the
		// table's whole width.
		tableLayout.setColumnData(nameCol, new ColumnWeightData(100, true));
		tableComp.setLayout(tableLayout);

		fTableViewer = new TableViewer(templateTable);
		fTableViewer.setContentProvider(new IStructuredContentProvider() {

			// Only a template handle array is shown; null or any other input gives an empty table.
			public Object[] getElements(Object inputElement) {
				if (inputElement != null && inputElement instanceof IWorkItemTemplateHandle[]) {
					return (Object[]) inputElement;
				}
				return new Object[0];
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		fTableViewer.setLabelProvider(new WorkItemTemplateLabelProvider());

		Composite infoComp = createComposite(composite, 1, true, true);

		Label infoLabel = new Label(infoComp, SWT.LEFT | SWT.HORIZONTAL);
		infoLabel.setText(Messages.SelectWorkItemTemplatePage_INFO_TEXT_LABEL);
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Read-only area filled by updateSelection with the selected template's description.
		fInfoText = new Text(infoComp, SWT.BORDER | SWT.V_SCROLL | SWT.RESIZE | SWT.READ_ONLY);
		fInfoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) fInfoText.getLayoutData()).heightHint = 5 * fInfoText.getLineHeight();

		composite.pack();
		templateTable.setFocus();
		setControl(composite);
		Dialog.applyDialogFont(composite);
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.instantiate_work_item_template_wizard_select_template_page"); //$NON-NLS-1$

		// open the wizard at adequate size:
		Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Measured after applyDialogFont so the size reflects the dialog font; the same size
		// becomes the shell's minimum.
		getControl().setSize(size);
		getShell().setMinimumSize(size);

		// Empty selections are ignored, so a table reset by setInput does not clear the template
		// already stored in the wizard.
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelection();
				if (!sel.isEmpty() && (sel instanceof StructuredSelection)) {
					updateSelection();
				}
			}
		});

		// Open (double-click or Enter on a row) skips the Next/Finish buttons and goes on
		// directly.
		fTableViewer.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				flipToNextPageOrFinish();
			}
		});
	}

	/**
	 * Next is offered only when a template is selected, it has variables or template parameters,
	 * the wizard prompts for their values, and a following page exists.
	 */
	public boolean canFlipToNextPage() {
		INewWorkItemsFromTemplateWizard wizard = getParentWizard();
		IWorkItemTemplateHandle template = wizard.getSelectedTemplate();
		if (template != null && (template.hasVariables() || template.hasTemplateParameters()) && wizard.getPromptForAttributeVariableValues() && getNextPage() != null) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// A missing project area only sets the error message; restoring still runs, so the combo
		// falls back to the first connected area and the fetch reports its own failure.
		if (visible) {
			// make sure to display appropriate error message in case templates couldn't be fetched for whatever reason
			IProjectAreaHandle projectArea = getParentWizard().getProjectArea();

			if (projectArea == null) {
				setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
			}

			restoreProjectAreas(projectArea);
			// Passing false reuses the cached list when one exists, so returning to this page does
			// not fetch again.
			restoreTemplateList(false);
		}

		super.setVisible(visible);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// Any message type, including warnings or information, keeps the page incomplete, not just
		// an error.
		if (getMessageType() == IMessageProvider.NONE) {
			if (getParentWizard().getSelectedTemplate() != null) {
				return true;
			}
		}
		return false;
	}

	private void createProjectAreaCombo(Composite container) {
		Composite composite = createComposite(container, 2, true, false);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SelectWorkItemTemplatePage_PROJECT_AREAS_LABEL);

		// Read-only, so the user can only choose entries added by restoreProjectAreas.
		fProjectCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		fProjectCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		fProjectCombo.setVisibleItemCount(15);
		fProjectCombo.setEnabled(fEnableProjectCombo);

		final INewWorkItemsFromTemplateWizard wizard = getParentWizard();
		IProjectAreaHandle selectedProj = wizard.getProjectArea();

		if (wizard.getSelectedTemplate() != null && !selectedProj.equals(wizard.getSelectedTemplate().getProjectArea())) {
			selectedProj = wizard.getSelectedTemplate().getProjectArea();
		}

		// Combo indexes are mapped to this list, which is captured once; restoreProjectAreas fills
		// the combo from the same source, and this mapping relies on both giving the same order.
		final List<IProjectAreaHandle> connectedProjects = ProjectAreaPicker.getAllConnectedProjectAreas(true);
		fProjectCombo.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent evt) {
				int selectionIndex = fProjectCombo.getSelectionIndex();
				if (selectionIndex >= 0 && selectionIndex < connectedProjects.size()) {
					IProjectAreaHandle selProj = connectedProjects.get(selectionIndex);
					// Compares item ids rather than handles, so re-selecting the area the wizard
					// already uses does not trigger a refetch.
					if (selProj != null && !selProj.getItemId().equals(wizard.getProjectArea().getItemId())) {
						wizard.setProjectArea(selProj);
						// true forces a new fetch for the new area; updateSelection then syncs the
						// wizard's template with whatever table selection remains.
						restoreTemplateList(true);
						updateSelection();
					}
				}
			}
		});

		// createControl calls setControl again with the outer composite after this method returns,
		// so the page control ends up being that composite.
		setControl(composite);
		Dialog.applyDialogFont(composite);
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.new_work_item_wizard_project_area_page"); //$NON-NLS-1$
	}

	private INewWorkItemsFromTemplateWizard getParentWizard() {
		return (INewWorkItemsFromTemplateWizard) getWizard();
	}

	/**
	 * After new input is set, re-selects the wizard's current template if the list contains it and
	 * scrolls it into view. Otherwise the table has no selection, but the wizard still holds the
	 * old template.
	 */
	private void restoreTemplateList(boolean refresh) {
		INewWorkItemsFromTemplateWizard wizard = getParentWizard();

		IWorkItemTemplateHandle[] input = fetchAndFilterTemplates(refresh);

		if (input != null) {
			fTableViewer.setInput(input);
			if (wizard.getSelectedTemplate() != null) {
				int index = Arrays.asList(input).indexOf(wizard.getSelectedTemplate());
				if (index > -1) {
					fTableViewer.setSelection(new StructuredSelection(wizard.getSelectedTemplate()), true);
				}
			}
		}
	}

	private IWorkItemTemplateHandle[] fetchAndFilterTemplates(boolean refresh) {
		// Fetches on first use or when refresh is requested; otherwise it keeps the cache.
		if (fAvailableTemplates == null || refresh) {
			fAvailableTemplates = fetchAvailableTemplates();
		}

		// Without prompting, only templates whose variables are all already bound can be used. For
		// example, a template with no variables stays, one whose variables are all keys in the
		// wizard's value map stays, and one with a single unbound variable is dropped.
		if (! getParentWizard().getPromptForAttributeVariableValues()) {
			List<IWorkItemTemplateHandle> templatesWithNoUnboundVars = new ArrayList<IWorkItemTemplateHandle>();
			for (IWorkItemTemplateHandle cur : fAvailableTemplates) {
				if (!cur.hasVariables() || ! hasUnboundVariables(cur)) {
					templatesWithNoUnboundVars.add(cur);
				}
			}
			fAvailableTemplates = templatesWithNoUnboundVars.toArray(new IWorkItemTemplateHandle[templatesWithNoUnboundVars.size()]);
		}
		return fAvailableTemplates != null ? fAvailableTemplates : new IWorkItemTemplateHandle[0];
	}

	private boolean hasUnboundVariables(IWorkItemTemplateHandle template) {
		// Only the concrete wizard exposes bound values; for any other wizard this returns false,
		// so no template is dropped.
		if (getParentWizard() instanceof NewWorkItemsFromTemplateWizard) {
			NewWorkItemsFromTemplateWizard wizzard = (NewWorkItemsFromTemplateWizard) getParentWizard();
			Map<IAttributeVariable, Object> boundVariables = wizzard.getAttributeVariableValues();
			for (IAttributeVariable variable : template.getVariables()) {
				if (!boundVariables.containsKey(variable)) {
					return true;
				}
			}
		}
		return false;
	}

	private IWorkItemTemplateHandle[] fetchAvailableTemplates() {
		// The sorted set orders the handles by their natural ordering and collapses entries that
		// compare equal.
		final SortedSet<IWorkItemTemplateHandle> result = new TreeSet<IWorkItemTemplateHandle>();
		final IProjectAreaHandle projectArea = getParentWizard().getProjectArea();
		try {
			// Forks and allows cancel, but blocks until the runnable ends, so result is complete
			// or final when run returns.
			getContainer().run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor);
					try {
						progress.beginTask(Messages.InstantiateWorkItemTemplateWizard_TASK_FETCH_TEMPLATE_INFO, 3);

						// One progress unit for ensuring a login and one for fetching the handles.
						ensureValidLogin(progress.newChild(1));

						ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
						IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient) repository.getClientLibrary(IWorkItemTemplateClient.class);
						result.addAll(templateClient.getTemplateHandles(projectArea, progress.newChild(1)));
					} catch (TeamRepositoryException ex) {
						// Wrapped so the checked repository error can leave run; the catch below
						// turns it into a page error.
						throw new InvocationTargetException(ex, ex.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}

				private void ensureValidLogin(IProgressMonitor monitor) throws TeamRepositoryException {
					// A null project area is reported as a fetch failure, which becomes the error
					// message on the current page.
					if (projectArea == null) {
						throw new TeamRepositoryException(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
					}

					ITeamRepository repo = (ITeamRepository) projectArea.getOrigin();
					if (!repo.loggedIn()) {
						repo.login(monitor);
					}

				}
			});
		} catch (Exception ex) {
			// Cancellation propagates to the caller as OperationCanceledException. Any other
			// failure marks whichever page is current as failed and incomplete, and the method
			// then returns what was collected, normally an empty array.
			if (ex instanceof InterruptedException)
				throw new OperationCanceledException(ex.getLocalizedMessage());
			WizardPage curPage = (WizardPage) getContainer().getCurrentPage();
			if (curPage != null) {
				curPage.setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
				curPage.setPageComplete(false);
			}
		}

		return result.toArray(new IWorkItemTemplateHandle[result.size()]);

	}

	/**
	 * With no connected areas the combo keeps its old items. Otherwise it is rebuilt with names
	 * made distinct among the connected areas, and it selects the area whose item id matches, or
	 * the first entry when none matches or projectArea is null.
	 */
	private void restoreProjectAreas(IProjectAreaHandle projectArea) {
		List<IProjectAreaHandle> connectedProjectAreas = ProjectAreaPicker.getAllConnectedProjectAreas(true);

		if (connectedProjectAreas.size() == 0) {
			return;
		}

		fProjectCombo.removeAll();

		// For example, with areas [A, B, C] and projectArea B, the loop sets target to 1; with
		// projectArea null, A is used and target stays 0.
		IProjectAreaHandle selectedArea = projectArea == null ? connectedProjectAreas.get(0) : projectArea;

		int target = 0;
		int length = connectedProjectAreas.size();
		for (int idx = 0; idx < length; idx++) {
			IProjectAreaHandle cur = connectedProjectAreas.get(idx);
			fProjectCombo.add(ProjectAreaPicker.getUnambiguousProjectName(connectedProjectAreas, cur));
			if (cur.getItemId().equals(selectedArea.getItemId())) {
				target = idx;
			}
		}
		fProjectCombo.select(target);
	}

	/**
	 * Clears the wizard's page completion and error state first, so a previous fetch error does
	 * not keep the new choice blocked.
	 */
	private void updateSelection() {

		INewWorkItemsFromTemplateWizard wizard = getParentWizard();
		if (wizard instanceof NewWorkItemsFromTemplateWizard) {
			NewWorkItemsFromTemplateWizard wiWizard = (NewWorkItemsFromTemplateWizard) wizard;
			wiWizard.resetPageCompletion();
			wiWizard.resetErrorMessage();
		}

		IWorkItemTemplateHandle selTemplate = null;
		ISelection sel = fTableViewer.getSelection();
		if (!sel.isEmpty() && (sel instanceof IStructuredSelection)) {
			// The table is single-select, so the first element is the whole selection.
			selTemplate = (IWorkItemTemplateHandle) ((IStructuredSelection) sel).getFirstElement();
		}

		wizard.setSelectedTemplate(selTemplate);
		// An empty string replaces a missing description so the text never keeps a previous
		// template's description.
		fInfoText.setText(selTemplate != null && selTemplate.getDescription() != null ? selTemplate.getDescription() : ""); //$NON-NLS-1$
		
		// Buttons are refreshed only once the container shows a page, which skips the calls made
		// while the page is first being built.
		if( getContainer().getCurrentPage() != null ){
		  getContainer().updateButtons();
		}
	}

	private void flipToNextPageOrFinish() {
		// Unlike canFlipToNextPage, only variables (not template parameters) decide whether the
		// next page is shown here; otherwise the wizard finishes and its shell is closed whatever
		// performFinish returns.
		IWorkItemTemplateHandle template = getParentWizard().getSelectedTemplate();
		if (!isPageComplete()) {
			return;
		}

		INewWorkItemsFromTemplateWizard wizard = getParentWizard();
		if (template != null && template.hasVariables() && wizard.getPromptForAttributeVariableValues() && getNextPage() != null) {
			getContainer().showPage(getNextPage());
		} else {
			wizard.performFinish();
			IWizardContainer container = wizard.getContainer();
			if (container != null) {
				Shell shell = container.getShell();
				if (shell != null) {
					shell.close();
				}
			}
		}
	}

	/**
	 * Must be called before createControl, since the flag is applied only when the combo is
	 * created.
	 */
	public void setEnableProjectCombo(boolean enable) {
		fEnableProjectCombo = enable;
	}

}
