/*
 * Opens baseline editors for selected baseline-like elements. selectionChanged enables the action
 * when at least one selected element adapts to BaselineWrapper, or is a hierarchy node, history
 * entry or baseline group that carries a baseline. run sorts the selection into four sets.
 * Wrappers open at once. The other three kinds first need their baseline or component fetched from
 * the repository in a queued RepositoryOperation. The wrappers built there are gathered into one
 * set and opened afterwards on the display thread.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenBaselineAction extends AbstractActionDelegate {

	/**
	 * Holds this class's fully qualified name, so the identifier follows the class if it is
	 * renamed.
	 */
	public static final String ACTION_ID = "com.ibm.team.internal.filesystem.ui.openactions.OpenBaselineAction";

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// A null selection disables the action; any other selection is cast straight to
		// IStructuredSelection.
		if (selection == null) {
			action.setEnabled(false);
			return;
		}
		// Enablement needs only one usable element. For example, a selection of a plain file plus
		// a history entry with a baseline enables the action, because the loop returns on the
		// first match.
		for (Object next : ((IStructuredSelection) selection).toList()) {
			BaselineWrapper wrapper = (BaselineWrapper) Adapters.getAdapter(next, BaselineWrapper.class);
			if (wrapper != null) {
				action.setEnabled(true);
				return;
			}
			if (next instanceof BaselineHierarchyWrapper) {
				BaselineHierarchyWrapper target = (BaselineHierarchyWrapper) next;
				if (target.getHierarchy() != null) {
					action.setEnabled(true);
					return;
				}
			} else if (next instanceof IHistoryEntry) {
				IHistoryEntry target = (IHistoryEntry) next;
				if (target.getBaseline() != null) {
					action.setEnabled(true);
					return;
				}
			} else if (next instanceof IBaselineGroup) {
				IBaselineGroup target = (IBaselineGroup) next;
				if (target.getBaseline() != null) {
					action.setEnabled(true);
					return;
				}
			}
		}
		// Reached only when no element qualified, which includes an empty selection.
		action.setEnabled(false);
	}

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// Each kind goes into a HashSet, so elements equal under their own equals are opened only
		// once.
		final Set<BaselineWrapper> baselineWrappers = new HashSet<BaselineWrapper>();
		final Set<BaselineHierarchyWrapper> baselineHierarchyWrappers = new HashSet<BaselineHierarchyWrapper>();
		final Set<IHistoryEntry> baselinesInHistory = new HashSet<IHistoryEntry>();
		final Set<IBaselineGroup> baselinesInPcView = new HashSet<IBaselineGroup>();
		
		for (Object next : selection.toList()) {
			// The adapter check comes first, so an element that adapts to BaselineWrapper is
			// opened directly even if it is also one of the kinds below.
			BaselineWrapper wrapper = (BaselineWrapper) Adapters.getAdapter(next, BaselineWrapper.class);
			if (wrapper != null) {
				baselineWrappers.add(wrapper);
				continue;
			}
			// Catches a BaselineWrapper instance for which the adapter lookup returned null.
			if (next instanceof BaselineWrapper) {
				baselineWrappers.add((BaselineWrapper) next);
				continue;
			}
			if (next instanceof BaselineHierarchyWrapper) {
				BaselineHierarchyWrapper baselineInHierarchy = (BaselineHierarchyWrapper) next;
				// Nodes without a baseline are dropped here, as in selectionChanged, so the fetch
				// job only sees usable entries. Elements matching none of the kinds are ignored.
				if (baselineInHierarchy.getHierarchy() != null) {
					baselineHierarchyWrappers.add(baselineInHierarchy);
				}
				continue;
			}
			if (next instanceof IHistoryEntry) {
				IHistoryEntry target = (IHistoryEntry) next;
				if (target.getBaseline() != null) {
					baselinesInHistory.add(target);
				}
				continue;
			}
			if (next instanceof IBaselineGroup) {
				IBaselineGroup target = (IBaselineGroup) next;
				if (target.getBaseline() != null) {
					baselinesInPcView.add(target);
				}
				continue;
			}
		}
		
		// These wrappers already hold the repository, baseline and component, so they open without
		// a repository round trip.
		for (BaselineWrapper wrapper : baselineWrappers) {
			BaselineEditor.open(page, BaselineEditorInput.newForEdit(wrapper));
		}
		
		// The background job is queued only when at least one set needs fetching.
		if (!baselineHierarchyWrappers.isEmpty() || !baselinesInHistory.isEmpty() || !baselinesInPcView.isEmpty()) {
			getOperationRunner().enqueue(Messages.OpenBaselineAction_FetchingJobName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					SubMonitor progress = SubMonitor.convert(monitor, baselineHierarchyWrappers.size() + baselinesInHistory.size() + baselinesInPcView.size());
					// Filled by this job thread only, then read by the runnable queued at the very
					// end, after all filling is finished.
					final Set<BaselineWrapper> wrappersToOpen = new HashSet<BaselineWrapper>(baselineHierarchyWrappers.size() + baselinesInHistory.size() + baselinesInPcView.size());
					
					// baselines from hierarchy
					if (!baselineHierarchyWrappers.isEmpty()) {
						// Every hierarchy node is fetched through the repository of the first one.
						// The map keyed by baseline item ID pairs each fetched baseline with its
						// node's component. For example, nodes for baselines A in component X and
						// B in component Y give {A→X, B→Y}, and a retrieved B becomes
						// BaselineWrapper(repo, B, Y).
						ITeamRepository repo = baselineHierarchyWrappers.iterator().next().getRepository();
						Map<UUID, IComponent> baselineToComponent = new HashMap<UUID, IComponent>(baselineHierarchyWrappers.size());
						List<IBaselineHandle> toFetch = new ArrayList<IBaselineHandle>(baselineHierarchyWrappers.size());
						for (BaselineHierarchyWrapper wrapper : baselineHierarchyWrappers) {
							if (wrapper.getHierarchy() == null)
								continue;
							IBaselineHandle baselineHandle = wrapper.getHierarchy().getBaselineHandle();
							baselineToComponent.put(baselineHandle.getItemId(), wrapper.getComponent());
							toFetch.add(baselineHandle);
						}
						if (!toFetch.isEmpty()) {
							// Only getRetrievedItems is read, so a baseline the fetch does not
							// return simply yields no wrapper.
							IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(toFetch, 0, progress.newChild(50));
							for (Object o : fetchResult.getRetrievedItems()) {
								if (o instanceof IBaseline) {
									IBaseline baseline = (IBaseline) o;
									IComponent component = baselineToComponent.get(baseline.getItemId());
									if (component != null) {
										wrappersToOpen.add(new BaselineWrapper(repo, baseline, component));
									}
								}
							}
						}
					}

					// Resets the remaining work to the number of history and PC-view entries,
					// however much the hierarchy fetch used.
					progress.setWorkRemaining(baselinesInHistory.size() + baselinesInPcView.size());
					// baselines from history
					if (!baselinesInHistory.isEmpty()) {
						// A history entry already holds a full IBaseline but only a component
						// handle, so only components are fetched, all through the first entry's
						// repository.
						ITeamRepository repo = baselinesInHistory.iterator().next().getRepository();
						List<IComponentHandle> toFetch = new ArrayList<IComponentHandle>();
						for (IHistoryEntry entry : baselinesInHistory) {
							if (entry.getBaseline() == null) {
								continue;
							}
							IBaseline baseline = entry.getBaseline();
							toFetch.add(baseline.getComponent());
						}
						if (!toFetch.isEmpty()) {
							IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(toFetch, 0, progress.newChild(50));
							// Indexing by item ID lets the second loop match each entry through
							// baseline.getComponent().getItemId(). An entry whose component was
							// not retrieved is skipped.
							Map<UUID,IComponent> fetchedComponents = new HashMap<UUID, IComponent>(fetchResult.getRetrievedItems().size());
							for (Object o : fetchResult.getRetrievedItems()) {
								if (o instanceof IComponent) {
									IComponent component = (IComponent) o;
									fetchedComponents.put(component.getItemId(), component);
								}
							}
							for (IHistoryEntry entry : baselinesInHistory) {
								if (entry.getBaseline() == null) {
									continue;
								}
								IBaseline baseline = entry.getBaseline();
								IComponent component = fetchedComponents.get(baseline.getComponent().getItemId());
								if (component != null) {
									wrappersToOpen.add(new BaselineWrapper(repo, baseline, component));
								}
							}
						}
					}
					
					progress.setWorkRemaining(baselinesInPcView.size());
					// baselines from pc view
					if (!baselinesInPcView.isEmpty()) {
						// PC-view baselines are grouped by the ITeamRepository they came from, so
						// each repository gets one fetch. Baselines whose origin is not an
						// ITeamRepository are skipped.
						Map<ITeamRepository, List<IComponentHandle>> toFetch = new HashMap<ITeamRepository, List<IComponentHandle>>();
						for (IBaselineGroup baselineNode : baselinesInPcView) {
							if (baselineNode.getBaseline() == null) {
								continue;
							}
							IBaseline baseline = baselineNode.getBaseline();
							if (!(baseline.getOrigin() instanceof ITeamRepository)) {
								continue;
							}
							ITeamRepository repo = (ITeamRepository) baseline.getOrigin();
							List<IComponentHandle> componentsToFetch = toFetch.get(repo);
							if (componentsToFetch == null) {
								componentsToFetch = new ArrayList<IComponentHandle>();
								toFetch.put(repo, componentsToFetch);
							}
							componentsToFetch.add(baseline.getComponent());
						}
						if (!toFetch.isEmpty()) {
							// After each repository's fetch, every PC-view entry is checked
							// against that repository's fetched components. It is wrapped with
							// that repository when its component ID is found.
							for (Map.Entry<ITeamRepository, List<IComponentHandle>> entry : toFetch.entrySet()) {
								ITeamRepository repo = entry.getKey();
								IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(entry.getValue(), 0, progress.newChild(50));
								Map<UUID,IComponent> fetchedComponents = new HashMap<UUID, IComponent>(fetchResult.getRetrievedItems().size());
								for (Object o : fetchResult.getRetrievedItems()) {
									if (o instanceof IComponent) {
										IComponent component = (IComponent) o;
										fetchedComponents.put(component.getItemId(), component);
									}
								}
								for (IBaselineGroup baselineNode : baselinesInPcView) {
									if (baselineNode.getBaseline() == null) {
										continue;
									}
									IBaseline baseline = baselineNode.getBaseline();
									IComponent component = fetchedComponents.get(baseline.getComponent().getItemId());
									if (component != null) {
										wrappersToOpen.add(new BaselineWrapper(repo, baseline, component));
									}
								}
							}
						}
					}
					
					// SWT widgets must be touched on the UI thread, so the editors are opened
					// there asynchronously. The job ends without waiting for them.
					DisplayHelper.asyncExec(shell, new Runnable() {
						public void run() {
							for (BaselineWrapper wrapper : wrappersToOpen) {
								BaselineEditor.open(page, BaselineEditorInput.newForEdit(wrapper));
							}
						}
					});
				}
			});
		}
	}
}
