/*
 * Lets the user pick components of a workspace from a table narrowed by a wildcard filter, and
 * marks the page complete when the selection suits the single- or multi-select rule. Both
 * setWorkspace and the filter text box feed updateViewerInput, which gives the table a
 * workspace-components query. That query keeps either the names matching the filter or, when a
 * component to replace is given, only that component. Typing is debounced through one shared timer
 * runnable. In hierarchy-aware add mode the page also reports whether the component hierarchy
 * should be traversed, either forced on or taken from a check box saved in preferences.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.queries.WorkspaceComponentsQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.WildcardFilter;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard.ConfigurationPickerInput;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class ComponentPickerPage extends BaseWizardPage {

	/**
	 * Passed to every query built in updateViewerInput.
	 */
	private IOperationRunner runner;
	private SimpleTableViewer viewer;
	private AbstractPlaceWrapper workspace;
	/**
	 * Raw list of the current table selection; null until onSelectionChanged first runs at the end
	 * of createBody.
	 */
	private List components;
	/**
	 * When non-null, the query result is narrowed to this one component and the filter text is
	 * ignored.
	 */
	private ComponentWrapper componentToReplace;
	private boolean allowMultiSelect;
	private ConfigurationPickerInput componentConfigurationPickerInput;
	private boolean traverseComponentHierarchy = false;
	private boolean showTraverseComponentHierarchyButton = false;
	private Button traverseComponentHierarchyButton;
	/**
	 * Created once and reused; calling timerExec again with the same runnable resets its timer, so
	 * only the last keystroke of a burst triggers a query.
	 */
	private Runnable timerRunnable;

	public ComponentPickerPage(IOperationRunner operationRunner) {
		// Defaults to no component to replace and multi-select allowed.
		this(operationRunner, null, true);
	}
	
	public ComponentPickerPage(IOperationRunner operationRunner, ComponentWrapper toReplace, boolean allowMultiSelect) {
		// Builds a ConfigurationPickerInput in NON_SPECIFIC mode for callers that do not supply
		// one.
		this(new ConfigurationPickerInput(ConfigurationPickerInput.ConfigurationPickerMode.NON_SPECIFIC, false), operationRunner, toReplace, allowMultiSelect);
	}
	
	public ComponentPickerPage(ConfigurationPickerInput componentConfigurationPickerInput, IOperationRunner operationRunner, ComponentWrapper toReplace, boolean allowMultiSelect) {
		super("fromWorkspace2", Messages.AddComponentFromWorkspacePage2_title, null); //$NON-NLS-1$
		this.runner = operationRunner;
		this.componentToReplace = toReplace;
		this.allowMultiSelect = allowMultiSelect;
		this.componentConfigurationPickerInput = componentConfigurationPickerInput;
		
		// Stays incomplete until onSelectionChanged sees a selection that fits the select rule.
		setPageComplete(false);
	}
	
	public void setWorkspace(AbstractPlaceWrapper workspace) {
		// Returns early for the same workspace to avoid building a new query; with null,
		// updateViewerInput returns without touching the table.
		if (NullUtil.equals(this.workspace, workspace))
			return;
		this.workspace = workspace;		
		if (workspace != null) {
			setDescription(NLS.bind(Messages.AddComponentFromWorkspacePage2_description, workspace.getWorkspace().getName()));
		}
		// Re-queries with an empty filter even if the filter box still holds text.
		updateViewerInput(""); //$NON-NLS-1$
	}
	
	@Override
	protected void createBody(Composite parent) {
		
		
		Label filterLabel = new Label(parent, SWT.NONE);
		filterLabel.setText(Messages.ComponentPickerPage_filterLabel);
		filterLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		final Text filterText = new Text(parent, SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		DialogUtil.setFocusControl(filterLabel, filterText);
		filterText.setFocus();
		filterText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				if (timerRunnable == null) {
					timerRunnable =  new Runnable() {
						
						@Override
						public void run() {
							// The timer can fire after the page is closed, so a disposed text box
							// is skipped.
							if(!filterText.isDisposed()) {
								updateViewerInput(filterText.getText());							
							}
							
						}
					};
				}
				// Delay the filtering until typing pauses
				filterText.getDisplay().timerExec(500, timerRunnable);
			}
		});
		Label matchesLabel = new Label(parent, SWT.NONE);
		matchesLabel.setText(Messages.ComponentPickerPage_componentMatchesLabel);
		matchesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		Table table = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(false);
		viewer = new SimpleTableViewer(table, null, null);
		// Sorts rows by component name ignoring case; the casts assume every row is a
		// WorkspaceComponentWrapper, as the query returns.
		new LabelColumn(viewer, Messages.AddComponentFromWorkspacePage2_componentsColumnHeading, SWT.DEFAULT).
			setComparator(new Comparator() {
				public int compare(Object e1, Object e2) {
					WorkspaceComponentWrapper w1 = (WorkspaceComponentWrapper)e1;
					WorkspaceComponentWrapper w2 = (WorkspaceComponentWrapper)e2;
					return w1.getComponent().getName().compareToIgnoreCase(w2.getComponent().getName());
				}
		});
		
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection)event.getSelection());
			}
		});
		// Double-clicking a row advances the wizard to its next step.
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object object, Shell shell) {
				AdvanceableWizard.advance(getWizard());				
			}
		});
		
		// Only hierarchy-aware add mode touches the flag; any other mode leaves it false.
		if (componentConfigurationPickerInput.isHierarchyAware() && componentConfigurationPickerInput.isAddComponent()) {
			// The check box is built only when this flag is true; otherwise traversal is forced on
			// without asking.
			if (showTraverseComponentHierarchyButton) {
				WidgetToolkit toolkit = WidgetToolkit.createSwtToolkit();
				traverseComponentHierarchyButton = toolkit.createButton(parent, Messages.ComponentConfigurationFromWorkspacePage2_ADD_SUBCOMPONENTS_BUTTON_LABEL, SWT.CHECK);
				final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
				traverseComponentHierarchyButton.setSelection(store.getBoolean("com.ibm.team.filesystem.ide.ui.add_component_from_workspace_with_hierarchy")); //$NON-NLS-1$
				traverseComponentHierarchy = traverseComponentHierarchyButton.getSelection();
				traverseComponentHierarchyButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The flag requires the box to be both enabled and checked, while the
						// preference stores only the checked state.
						traverseComponentHierarchy = traverseComponentHierarchyButton.isEnabled() && traverseComponentHierarchyButton.getSelection();
						store.setValue("com.ibm.team.filesystem.ide.ui.add_component_from_workspace_with_hierarchy", traverseComponentHierarchyButton.getSelection()); //$NON-NLS-1$
					}
				});
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(traverseComponentHierarchyButton);
			} else {
				traverseComponentHierarchy = true;
			}
		}
		
		// Issues the first query and applies the empty-selection rule so the page starts
		// incomplete.
		updateViewerInput(""); //$NON-NLS-1$
		onSelectionChanged(StructuredSelection.EMPTY);
		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}

	
	
	private void updateViewerInput(String filter) {
		if (workspace == null || viewer == null)
			return;
		// Builds a new query on each call; the anonymous subclass captures the filter string it
		// was given.
		WorkspaceComponentsQuery query = new WorkspaceComponentsQuery(workspace.getRepository(), workspace.getWorkspace(), runner) {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public List<WorkspaceComponentWrapper> fetchResult(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
				List<WorkspaceComponentWrapper> components = super.fetchResult(refresh, monitor);
				// Keep only the components whose names match the filter
				if (componentToReplace == null) {
					Pattern pattern = new WildcardFilter(filter).getPatter();
					return components.stream().filter(c -> pattern.matcher(c.getComponent().getName()).matches())
							.collect(Collectors.toList());
					
				}
				// Filter out all but the replaceable
				for (WorkspaceComponentWrapper wrapper : components) {
					// In replace mode the result is the single wrapper with the same item id, or
					// empty if the workspace lacks that component.
					if (wrapper.getComponent().sameItemId(componentToReplace.getComponent())) {
						return Collections.singletonList(wrapper);
					}
				}
				return Collections.emptyList();
			}
			
		};
		// Each call replaces the table's input with the new query.
		viewer.setInput(query);
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		components = selection.toList();
		if(allowMultiSelect) {
			// With multi-select any non-empty selection completes the page; in single-select
			// exactly one row is required, so selecting two rows leaves it incomplete.
			setPageComplete(!components.isEmpty());
		} else {
			setPageComplete(components.size() == 1);
		}
	}
	
	public List<WorkspaceComponentWrapper> getComponents() {
		// Adapts the raw selection list to workspace component wrappers for the wizard.
		return AdapterUtil.adaptList(components, WorkspaceComponentWrapper.class);
	}
	
	/**
	 * @return whether the selected workspace hierarchy mode should be used to add a component
	 */
	public boolean traverseComponentHierarchy() {
		return traverseComponentHierarchy;
	}

}
