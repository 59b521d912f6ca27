/*
 * Edits a ComponentMatchBlock inside a process aspect editor: a pair of radio buttons chooses
 * between matching every component and matching a listed set, and a sortable table with add and
 * remove buttons holds that set. createControl must run first, since it creates the table whose
 * ArrayList input is the shared model that the add, remove, load and getResult paths all read or
 * change in place. Saved rules are resolved to components by a background job that replaces a
 * loading placeholder in that list and then refreshes the table on the UI thread. Adding opens a
 * selection dialog that a second job fills from the repository, while getResult turns the current
 * list back into rules keyed by component item id.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.ide.ui.process.providers.StringOrComponentWrapperLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Display block for a ComponentMatchBlock
 * 
 */
public class ComponentMatchBlockPart {

	private final ProcessAspectEditor editor;
	/**
	 * Written by the radio listener on the UI thread and read by getResult; starts as the input
	 * block's value.
	 */
	private volatile boolean matchAll;
	private TableViewer componentList;
	private DeferredElementListSelectionDialog componentDialog;
	private Button matchSpecificButton;
	private Button removeComponentButton;
	private Button addComponentButton;

	/**
	 * When true, the add dialog offers only components owned by the editor's project area or its
	 * team areas, and the radio labels change to match.
	 */
	private final boolean showOnlyProjectAreaComponents;

	private String matchSpecificComponentsLabelText;

	private String matchAllComponentsLabelText;

	/**
	 * Constructor
	 * 
	 * @param editor
	 */
	public ComponentMatchBlockPart(ProcessAspectEditor editor) {
		// Defaults to offering every component in the repository when adding.
		this(editor, false);
	}

	/**
	 * Constructor
	 * 
	 * @param editor
	 * @param showOnlyProjectAreaComponents
	 */
	public ComponentMatchBlockPart(ProcessAspectEditor editor, boolean showOnlyProjectAreaComponents) {
		this.editor = editor;
		this.showOnlyProjectAreaComponents = showOnlyProjectAreaComponents;

		if (showOnlyProjectAreaComponents) {
			matchAllComponentsLabelText = Messages.ComponentMatchBlockPart_0;
			matchSpecificComponentsLabelText = Messages.ComponentMatchBlockPart_1;
		} else {
			matchAllComponentsLabelText = Messages.DisallowIncomingChangeAdvisorAspectEditor_MATCH_ALL_COMPONENTS_BUTTON_TEXT;
			matchSpecificComponentsLabelText = Messages.DisallowIncomingChangeAdvisorAspectEditor_MATCH_SPECIFIC_COMPONENTS_BUTTON_TEXT;
		}

	}

	/**
	 * Create the control for the section
	 * 
	 * @param parent
	 *            the parent composite
	 * @param toolkit
	 *            the form toolkit
	 */
	public void createControl(ComponentMatchBlock input, Composite parent, FormToolkit toolkit) {

		// Seeded here so getResult reports the input's value even if the user never touches the
		// radios.
		this.matchAll = input.matchAll;

		GridDataFactory dataFactory = GridDataFactory.fillDefaults().grab(true, false);

		Label label = toolkit.createLabel(parent, Messages.ComponentScopeDefinitionBlock_1);
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		dataFactory.applyTo(label);

		final Button matchAllButton;

		matchAllButton = toolkit.createButton(parent, matchAllComponentsLabelText, SWT.RADIO);
		dataFactory.applyTo(matchAllButton);
		// SWT sends selection events to a radio button both when it becomes selected and when it
		// loses selection, so this one listener also records the switch to specific components as
		// false.
		matchAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editor.setDirty();
				matchAll = matchAllButton.getSelection();
			}
		});

		matchSpecificButton = toolkit.createButton(parent, matchSpecificComponentsLabelText, SWT.RADIO);
		dataFactory.applyTo(matchSpecificButton);

		final Composite componentComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(2).applyTo(componentComposite);
		dataFactory.copy().grab(true, true).applyTo(componentComposite);

		Table table = toolkit.createTable(componentComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		componentList = new TableViewer(table);
		// The ArrayList set as input is the model itself: add, remove and load change it in place
		// and then call refresh, and the comparator only sorts what is displayed.
		componentList.setContentProvider(new ArrayContentProvider());
		componentList.setLabelProvider(new StringOrComponentWrapperLabelProvider());
		componentList.setInput(new ArrayList());
		componentList.setComparator(new ViewerComparator());
		GridDataFactory.fillDefaults().grab(true, true).indent(30, 0).applyTo(table);

		final Composite buttonComposite = toolkit.createComposite(componentComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);

		addComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_2, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addComponentButton);
		addComponentButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// addComponents appends to the list directly; the editor is marked dirty and the
				// table redrawn only when at least one component was actually chosen.
				if (addComponents(editor, (List) componentList.getInput())) {
					editor.setDirty();
					componentList.refresh();
				}
			}
		});

		removeComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_3,
				SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeComponentButton);
		removeComponentButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// removeAll reports whether anything was removed, so an empty selection leaves the
				// editor clean.
				if (removeComponents(editor, (List) componentList.getInput())) {
					editor.setDirty();
					componentList.refresh();
				}
			}
		});
		// Starts disabled until a table row is selected.
		removeComponentButton.setEnabled(false);

		componentList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				removeComponentButton.setEnabled(selection != null && !selection.isEmpty());
			}
		});

		Display display = parent.getDisplay();
		// Deferred so enablement is computed after the radio selections below are set; the dispose
		// check covers the part being closed before the runnable runs.
		display.asyncExec(new Runnable() {
			public void run() {
				if (matchSpecificButton.isDisposed()) {
					return;
				}
				updateEnablement();
			}
		});

		matchAllButton.setSelection(input.matchAll);
		matchSpecificButton.setSelection(!input.matchAll);

		// Because deselection also fires, choosing match all re-runs this and disables the list
		// and its buttons.
		matchSpecificButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});

		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(parent);

		// A snapshot of the saved rules, so the job does not read the input block's list from
		// another thread.
		final List<ComponentMatchBlock.ComponentMatchRule> comps = new ArrayList<ComponentMatchBlock.ComponentMatchRule>(
				input.components);
		Job populateCompsJob = new Job(Messages.ComponentScopeDefinitionBlock_4) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					populateComps(comps, editor);
				} catch (TeamRepositoryException e) {
					// Job.run cannot throw checked exceptions, so a repository failure leaves the
					// job as an unchecked exception.
					throw new RuntimeException(e);
				}
				return Status.OK_STATUS;
			}
		};

		((ArrayList) this.componentList.getInput()).add(Messages.DisallowIncomingChangeAdvisorAspectEditor_LOADING_COMPONENTS);
		componentList.refresh();
		// Non-system, so the load shows in the progress UI.
		populateCompsJob.setSystem(false);
		populateCompsJob.schedule();
	}

	/**
	 * The table and add button follow the specific radio; remove additionally needs a selected
	 * row, so it stays off while nothing is selected.
	 */
	private void updateEnablement() {
		boolean listEnabled = matchSpecificButton.getSelection();
		componentList.getTable().setEnabled(listEnabled);
		addComponentButton.setEnabled(listEnabled);
		removeComponentButton.setEnabled(listEnabled && componentList.getTable().getSelectionCount() > 0);
	}

	private boolean addComponents(final ProcessAspectEditor editor, final List<ComponentWrapper> componentNameModel) {

		final IProcessItem underlyingProcessItem = editor.getAspect().getProcessContainerWorkingCopy()
				.getUnderlyingProcessItem();

		final ITeamRepository repository = (ITeamRepository) underlyingProcessItem.getOrigin();

		// Ids already in the table, captured on the UI thread before the job starts.
		final Set<UUID> componentsToIgnore = getIdsOfComponentsInViewer();

		Job fetchComponentNames = new Job(Messages.ComponentScopeDefinitionBlock_4) {
			protected IStatus run(IProgressMonitor monitor) {
				List components;
				try {
					components = queryComponents(repository, underlyingProcessItem,
							componentsToIgnore, SubMonitor.convert(monitor));
				} catch (TeamRepositoryException x) {
					// On failure the dialog gets one message string instead of components;
					// updateButtons keeps OK disabled for string elements, so it cannot be chosen.
					StatusUtil.log(this, x);
					components = Collections.singletonList(Messages.ComponentScopeDefinitionBlock_5);
				}
				final List toPassIn = components;
				// The dialog may only be touched on its shell's UI thread, so results are handed
				// over there.
				DisplayHelper.asyncExec(componentDialog.getShell(), new Runnable() {
					public void run() {
						// handle clicking OK before initialization is complete:
						// update the buttons so ok is not enabled
						componentDialog.setFetchingDone();
						componentDialog.setElements(toPassIn.toArray());
					}
				});

				return Status.OK_STATUS;
			}

			// Searches with empty criteria and no result limit, then fetches full items, spending
			// one tick on each step.
			private List<ComponentWrapper> queryAllComponents(ITeamRepository repo, SubMonitor monitor)
					throws TeamRepositoryException {
				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				List components = workspaceManager.findComponents(IComponentSearchCriteria.FACTORY
						.newInstance(), Integer.MAX_VALUE, monitor.newChild(1));
				List<IComponent> complete = repo.itemManager().fetchCompleteItems(components, 0,
						monitor.newChild(1));
				components = null;
				ArrayList<ComponentWrapper> wrapped = new ArrayList<ComponentWrapper>(complete.size());
				for (IComponent comp : complete) {
					wrapped.add(new ComponentWrapper(repo, comp));
				}
				return wrapped;
			}

			private List<ComponentWrapper> queryComponents(ITeamRepository repo, IProcessItem underlyingProcessItem,
					Set<UUID> componentsToIgnore, SubMonitor monitor) throws TeamRepositoryException {

				// The ignore set is applied only on the project-area path below.
				if (!showOnlyProjectAreaComponents) {
					return queryAllComponents(repository, monitor);
				}

				// 100 ticks: 10 to fetch the project area for a team area, 40 to search, 40 to
				// fetch full items.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				final List<ComponentWrapper> wrappersToReturn = new ArrayList<ComponentWrapper>();

				IProjectArea projectArea = null;

				if (underlyingProcessItem instanceof ITeamArea) {
					ITeamArea teamArea = (ITeamArea) underlyingProcessItem;
					IProjectAreaHandle handle = teamArea.getProjectArea();
					projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(
							handle, 1, progress.newChild(10));
				} else if (underlyingProcessItem instanceof IProjectArea) {
					projectArea = (IProjectArea) underlyingProcessItem;
				}

				// A process item that is neither a team area nor a project area yields an empty
				// list.
				if (projectArea == null) {
					return wrappersToReturn;
				}

				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

				IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
				// Owner filter holds the project area plus every team area in its hierarchy, so
				// components owned by any of them match.
				criteria.getFilterByOwnerOptional().add(projectArea);

				List<ITeamArea> teamAreas = projectArea.getTeamAreaHierarchy().getTeamAreas();
				criteria.getFilterByOwnerOptional().addAll(teamAreas);

				List<IComponentHandle> comps = workspaceManager.findComponents(criteria, Integer.MAX_VALUE,
						progress.newChild(40));

				List fetchedComponents = repo.itemManager().fetchCompleteItems(
												comps, 0, progress.newChild(40));
				for (Object item : fetchedComponents) {
					// The instanceof check also drops null entries for items that could not be
					// fetched.
					if (item instanceof IComponent) {
						IComponent component = (IComponent) item;
						if (!componentsToIgnore.contains(component.getItemId())) {
							wrappersToReturn.add(new ComponentWrapper(repo, component));
						}
					}
				}
				return wrappersToReturn;
			}
		};

		// The dialog runs the fetch job and shows its results once delivered.
		componentDialog = new DeferredElementListSelectionDialog(fetchComponentNames, componentList.getControl()
				.getShell(), new StringOrComponentWrapperLabelProvider()) {
			protected int getTableStyle() {
				return SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
			}

			protected void updateButtons() {
				IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
				// OK needs the fetch finished, a non-empty selection, and a first element that is
				// not a placeholder or error string.
				getOkButton().setEnabled(
						isFetchingDone() && selection.size() > 0 && (!(selection.getFirstElement() instanceof String)));
			}
		};
		// Placeholder shown until the job calls setElements.
		componentDialog.setElements(new String[] { Messages.ComponentScopeDefinitionBlock_6 });
		componentDialog.setTitle(Messages.ComponentScopeDefinitionBlock_7);
		componentDialog.setMessage(Messages.ComponentScopeDefinitionBlock_8);
		componentDialog.setComparator(new ViewerComparator());

		// Not a user job, so no separate progress dialog pops up over the selection dialog.
		fetchComponentNames.setUser(false);
		fetchComponentNames.schedule();
		// open blocks until the dialog closes; the job is cancelled on both paths so a
		// still-running fetch stops.
		if (componentDialog.open() != Window.OK) {
			// be sure to cancel the job if we cancel
			fetchComponentNames.cancel();
			return false;
		} else {
			fetchComponentNames.cancel();
		}
		boolean added = false;
		Object[] result = componentDialog.getResult();
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				// Only wrappers are added; strings from the placeholder or error case are skipped.
				if (result[i] instanceof ComponentWrapper) {
					ComponentWrapper comp = (ComponentWrapper) result[i];
					componentNameModel.add(comp);
					added = true;
				}
			}
			return added;
		}
		return added;
	}

	/**
	 * Maps each wrapper in the table input to its component item id.
	 */
	private Set<UUID> getIdsOfComponentsInViewer() {
		ArrayList<ComponentWrapper> componentsInTableViewer = (ArrayList) componentList.getInput();
		Set<UUID> componentsToIgnore = new HashSet<UUID>(componentsInTableViewer.size());
		for (ComponentWrapper wrapper : componentsInTableViewer) {
			componentsToIgnore.add(wrapper.getComponent().getItemId());
		}
		return componentsToIgnore;
	}

	private boolean removeComponents(ProcessAspectEditor editor, List<ComponentWrapper> componentNameModel) {
		ISelection selection = componentList.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// The structured selection holds the same wrapper objects that are in the model list,
			// so removeAll drops exactly the selected rows.
			return componentNameModel.removeAll(ss.toList());
		}
		return false;
	}

	/**
	 * Runs on the job thread: builds handles from each rule's uuid, fetches them in one call
	 * without a progress monitor, then replaces the list contents, including the placeholder.
	 */
	private void populateComps(Collection<ComponentMatchBlock.ComponentMatchRule> cmrs, ProcessAspectEditor editor)
			throws TeamRepositoryException {

		ProcessAspect aspect = editor.getAspect();
		IProcessItem underlyingProcessItem = aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		ITeamRepository repo = (ITeamRepository) underlyingProcessItem.getOrigin();

		ArrayList<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(cmrs.size());
		for (ComponentMatchBlock.ComponentMatchRule rule : cmrs) {
			// A null state id yields a handle to the item rather than to a particular state.
			IComponentHandle handle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(rule.uuid, null);
			compHandles.add(handle);
		}

		List<IComponent> full = repo.itemManager().fetchCompleteItems(compHandles, 0, null);
		List<ComponentWrapper> comps = (List) componentList.getInput();
		comps.clear();
		for (IComponent comp : full) {
			// For example, three rules where one component was deleted give a list of two
			// wrappers.
			if (comp == null) {
				// skip components that could not be fetched
				continue;
			} 
			comps.add(new ComponentWrapper(repo, comp));
		}

		Display display = componentList.getTable().getDisplay();
		if (display == null) {
			return;
		}

		// The list was changed off the UI thread, so the viewer refresh is posted to the display,
		// skipped if the table is gone.
		display.asyncExec(new Runnable() {
			public void run() {
				if (componentList.getTable().isDisposed()) {
					return;
				}
				componentList.refresh();
			}
		});
	}

	/**
	 * Get current state of block
	 * 
	 * @return the block
	 */
	public ComponentMatchBlock getResult() {
		// Rules follow the model list's order, not the sorted display order.
		List<ComponentWrapper> comps = (List) componentList.getInput();

		ComponentMatchBlock block = new ComponentMatchBlock();
		// Each call builds a new block; the input block passed to createControl is not changed.
		block.matchAll = this.matchAll;
		block.components = new ArrayList<ComponentMatchBlock.ComponentMatchRule>(comps.size());
		for (ComponentWrapper comp : comps) {
			block.components.add(new ComponentMatchBlock.ComponentMatchRule(comp.getComponent().getItemId()));
		}
		return block;
	}

}
