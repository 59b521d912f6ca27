/*
 * Shows a baseline's hierarchy in a read-only tree inside a wizard and, in replace mode, offers a
 * check box for whether that hierarchy should be traversed. setBaseline stores the wrapper and
 * calls updateViewerInput, which waits until createBody has built the tree. It then posts work to
 * the UI thread that either shows the wrapper's hierarchy data directly, or fetches the hierarchy,
 * its baselines and their components in a background operation. The fetched data is turned into a
 * wrapper tree by createHierarchy and fed back through setBaseline. Listeners added before the
 * check box exists are queued and attached when createBody builds it.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineHierarchyTreeComparator;
import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineHierarchyTreeContentProvider;
import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselinePropertyTreeLabelProvider;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalBaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard.ConfigurationPickerInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that shows the hierarchy of a baseline
 */
public class BaselineHierarchyPage extends BaseWizardPage {

	public static final String PAGE_NAME = "baselineHierarchyPage"; //$NON-NLS-1$

	/**
	 * The baseline picker data model
	 */
	private final ConfigurationPickerInput fBaselinePickerInput;

	/**
	 * The baseline whose hierarchy is shown
	 */
	private BaselineWrapper fBaseline;
	/**
	 * Stays null until createBody runs; updateViewerInput and setVisible test it to tell whether
	 * the page body exists yet.
	 */
	private TreeViewer fTreeViewer;
	/**
	 * Set in createBody; supplies the background operation runner that updateViewerInput uses to
	 * fetch a missing hierarchy.
	 */
	private WidgetFactoryContext fContext;
	/**
	 * Created only in replace mode, so in every other mode it stays null and listeners keep being
	 * queued rather than attached.
	 */
	private Button fTraverseBaselineHierarchyButton;
	/**
	 * Whether the baseline hierarchy should be traversed. Defaults to false.
	 */
	private boolean fTraverseBaselineHierarchy = false;
	/**
	 * The listeners that were set on the button before it was created
	 */
	private Set<SelectionListener> fTraverseBaselineHierarchyButtonListeners = new HashSet<SelectionListener>(); 

	/**
	 * Constructor
	 * @param baselinePickerInput the data model for the picker
	 * @param baseline the baseline wrapper (not used)
	 */
	public BaselineHierarchyPage(ConfigurationPickerInput baselinePickerInput, BaselineWrapper baseline) {
		super(PAGE_NAME, Messages.AddComponentFromBaselinePage2_title, null);
		fBaselinePickerInput = baselinePickerInput;
	}
	
	/**
	 * Sets the baseline to be browsed.
	 * @param baselineToShow baseline wrapper to display
	 */
	public void setBaseline(BaselineWrapper baselineToShow) {
		// An equal non-null wrapper returns without refreshing the tree; null always passes
		// through and later clears the tree input.
		if (baselineToShow != null && baselineToShow.equals(fBaseline)) {
			return;
		}
		fBaseline = baselineToShow; 
		// A no-op before createBody; createBody calls updateViewerInput again at its end, so a
		// baseline set earlier is shown then.
		updateViewerInput();
	}
	
	/**
	 * @return the baseline wrapper
	 */
	public BaselineWrapper getBaseline() {
		return fBaseline;
	}
	
	/**
	 * @return whether the baseline hierarchy should be traversed
	 */
	public boolean traverseBaselineHierarchy() {
		return fTraverseBaselineHierarchy;
	}

	/**
	 * Adds the selection listener to the button control, or keeps it until the button is created
	 * @param listener the listener
	 */
	public void addTraverseBaselineHierarchyButtonSelectionListener(SelectionListener listener) {
		// Queued listeners are attached only if createBody creates the button (replace mode); once
		// the button is disposed the listener is dropped.
		if (fTraverseBaselineHierarchyButton == null) {
			fTraverseBaselineHierarchyButtonListeners.add(listener);
		} else if (!fTraverseBaselineHierarchyButton.isDisposed()) {
			fTraverseBaselineHierarchyButton.addSelectionListener(listener);
		}
	}

	/**
	 * Updates the baseline hierarchy mode selection
	 * @param traverseBaselineHierarchy whether the baseline hierarchy should be traversed
	 */
	public void setTraverseBaselineHierarchy(boolean traverseBaselineHierarchy) {
		// Button.setSelection does not send selection events, so neither the preference store nor
		// the button's listeners see this change; only the field and the box's check state are
		// updated.
		if (fTraverseBaselineHierarchyButton != null && !fTraverseBaselineHierarchyButton.isDisposed()) {
			fTraverseBaselineHierarchyButton.setSelection(traverseBaselineHierarchy);
		}
		fTraverseBaselineHierarchy = traverseBaselineHierarchy;
	}

	@Override
	protected void createBody(Composite composite) {
		// Must be set before updateViewerInput runs at the end of this method, since the
		// background fetch is enqueued through this context.
		fContext = WidgetFactoryContext.forWizardPage(this);
		
		// Baseline
	    final Label baselineHierarchyLabel = new Label(composite, SWT.NONE);
	    baselineHierarchyLabel.setText(Messages.BaselineHierarchyPage_BaselineHierarchyLabel);
		
	    fTreeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Dialog.applyDialogFont(baselineHierarchyLabel);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fTreeViewer.getControl());
		fTreeViewer.setContentProvider(new BaselineHierarchyTreeContentProvider());
	    IWorkbench workbench= PlatformUI.getWorkbench();
	    ILabelDecorator decorator= workbench.getDecoratorManager().getLabelDecorator();
		ILabelProvider labelProvider= new DecoratingLabelProvider(
				new BaselinePropertyTreeLabelProvider(), decorator);

		fTreeViewer.setLabelProvider(labelProvider);
		fTreeViewer.setComparator(new BaselineHierarchyTreeComparator());

		// Clears any non-empty selection so the tree is display only; the setSelection call fires
		// another event with an empty selection, which the isEmpty test ignores, ending the loop.
		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					// no selection
					fTreeViewer.setSelection(StructuredSelection.EMPTY);
				}
			}
		});
		
		fTreeViewer.expandAll();
		
		// Add mode always traverses and shows no box; replace mode restores the box from the
		// preference store; any other mode keeps the current flag, false unless
		// setTraverseBaselineHierarchy changed it.
		if (fBaselinePickerInput.isAddComponent()) {
			fTraverseBaselineHierarchy = true;
		} else if (fBaselinePickerInput.isReplaceComponent()) {
			WidgetToolkit toolkit = WidgetToolkit.createSwtToolkit();
			fTraverseBaselineHierarchyButton = toolkit.createButton(composite, Messages.BaselineSelectionPage_Hierarchical_Baseline_Replace_Button, SWT.CHECK);
			final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			fTraverseBaselineHierarchyButton.setSelection(store.getBoolean("com.ibm.team.filesystem.ide.ui.replace_with_hierarchy")); //$NON-NLS-1$
			fTraverseBaselineHierarchy = fTraverseBaselineHierarchyButton.getSelection();
			fTraverseBaselineHierarchyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The flag requires the box to be both enabled and checked, while the
					// preference stores only the checked state.
					fTraverseBaselineHierarchy = fTraverseBaselineHierarchyButton.isEnabled() && fTraverseBaselineHierarchyButton.getSelection();
					store.setValue("com.ibm.team.filesystem.ide.ui.replace_with_hierarchy", fTraverseBaselineHierarchyButton.getSelection()); //$NON-NLS-1$
				}
			});
			// The set is not cleared, but with the button now non-null later registrations go
			// straight to the button.
			for (SelectionListener listener : fTraverseBaselineHierarchyButtonListeners) {
				fTraverseBaselineHierarchyButton.addSelectionListener(listener);
			}
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(fTraverseBaselineHierarchyButton);
		}
		
		// Run after all children are created so the layout covers the label, the tree and the
		// optional check box.
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		// Shows any baseline that setBaseline stored before the body existed.
		updateViewerInput();
	}

	private void updateViewerInput() {
		if (fTreeViewer == null) {
			// Page body not yet created
			return;
		}
		if (!fTreeViewer.getControl().isDisposed()) {
			// Runs later on the UI thread, so this is also usable from the background operation
			// that calls setBaseline; the runnable reads fBaseline when it runs, so the latest
			// baseline set by then is the one shown.
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					BaselineWrapper baseline = fBaseline;
					if (baseline == null) {
						fTreeViewer.setInput(null);
					} else {
						// A wrapper that already carries hierarchy data is shown at once;
						// otherwise the data is fetched and this path is reached again via
						// setBaseline.
						if (baseline.getHierarchyData() != null) {
							fTreeViewer.setInput(baseline.getHierarchyData());
							fTreeViewer.expandAll();
						} else {
							// Fetch the hierarchy in the background, then show the resulting wrapper
							final ITeamRepository repo = baseline.getRepository();
							fContext.getBackgroundOperationRunner().enqueue(Messages.BaselinesInSyncReportQuery_queryName, new RepositoryOperation(repo) {

							    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
										throws TeamRepositoryException,
										FileSystemException,
										OperationFailedException {
									// The 100 progress units are split 15 + 15 + 35 + 35 across
									// the four repository steps.
									SubMonitor progress = SubMonitor.convert(monitor, 100);
									IBaselineConnection baselineConnection = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(baseline.getBaseline(), progress.newChild(15));
									IBaselineHierarchyResult baselineHierarchy = baselineConnection.getBaselineHierarchy(progress.newChild(15));
									// The flattened map's values hold every baseline handle in the
									// hierarchy, not just the root's direct children.
									Collection<IBaselineHandle> baselineHandles = baselineHierarchy.getFlattenedElementsMap().values();
									// The fetch is permission aware, so baselines the user cannot
									// read are missing from the map, which makes createHierarchy
									// build inaccessible wrappers for them.
									Map<UUID, IBaseline> baselines = fetchCompleteItems(repo, baselineHandles, 0, progress.newChild(35));
									// Components come only from baselines that were fetched; a
									// component shared by several baselines is added more than
									// once here but collapses to one entry in the id-keyed map.
									List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(baselines.size());
									for (IBaseline hierarchyBaseline : baselines.values()) {
										componentHandles.add(hierarchyBaseline.getComponent());
									}
									Map<UUID, IComponent> components = fetchCompleteItems(repo, componentHandles, 0, progress.newChild(35));
									BaselineWrapper newBaselineWrapper = (BaselineWrapper) createHierarchy(repo, baselineHierarchy.getRoot(), baselines, components, null);
									// Stores the built tree; unless it equals the current wrapper,
									// another update is posted that finds hierarchy data and shows
									// it.
									setBaseline(newBaselineWrapper);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * Builds wrappers depth-first. Each node's hierarchy data is created with its parent before
	 * its children are visited, and the children list is set only after all of them are built.
	 * Example: root A with child B creates A's data with parent null, then B's data with parent A,
	 * sets B's children to empty, and finally A's children to [B].
	 */
	private IHierarchicalBaselineWrapper createHierarchy(ITeamRepository repo, IBaselineHierarchyNode baselineHierarchyNode, Map<UUID, IBaseline> baselines, Map<UUID, IComponent> components, IHierarchicalBaselineWrapper parent) {
		IBaselineHandle baselineHandle = baselineHierarchyNode.getBaselineHandle();
		IBaseline baseline = baselines.get(baselineHandle.getItemId());
		IComponent component = components.get(baselineHierarchyNode.getComponentHandle().getItemId());
		IHierarchicalBaselineWrapper baselineWrapper = null;
		// A node whose baseline or component was not retrieved becomes an inaccessible wrapper
		// built from the handle alone.
		if (baseline == null || component == null) {
			baselineWrapper = new InaccessibleBaselineWrapper(repo, baselineHandle);
		} else {
			baselineWrapper = new BaselineWrapper(repo, baseline, component);
		}
		// Must run before getHierarchyData is read below to attach the children.
		baselineWrapper.createHierarchyData(baselineHierarchyNode, parent);
		List<IHierarchicalBaselineWrapper> children = new ArrayList<IHierarchicalBaselineWrapper>();
		for (IBaselineHierarchyNode childNode : baselineHierarchyNode.getChildren()) {
			IHierarchicalBaselineWrapper childWrapper = createHierarchy(repo, childNode, baselines, components, baselineWrapper);
			children.add(childWrapper);
		}
		baselineWrapper.getHierarchyData().setChildren(children);
		return baselineWrapper;
	}

	/**
	 * Copies the raw handle collection into a list, passes the flags through (both callers pass
	 * 0), and keys only the items actually retrieved by their item id.
	 */
	private static <H extends IItemHandle, I extends H> Map<UUID, I> fetchCompleteItems(ITeamRepository repo, @SuppressWarnings("rawtypes") Collection items, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<H>(items), flags, monitor);
		return getUuidToItemMap(fetchResult.getRetrievedItems());
	}

	private static <I extends IItemHandle> Map<UUID, I> getUuidToItemMap(Collection<I> items) {
		// Items sharing an item id collapse to one entry, the last one seen.
		Map<UUID, I> map = new HashMap<UUID, I>(items.size());
		for (I item : items) {
			map.put(item.getItemId(), item);
		}
		return map;
	}

	/*
	 * Overridden to get the focus for the viewer when the page becomes visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus goes to the tree only once the body exists and its control is still alive.
		if(visible && fTreeViewer != null && !fTreeViewer.getControl().isDisposed()) {
			fTreeViewer.getControl().setFocus();
		}
	}
}
