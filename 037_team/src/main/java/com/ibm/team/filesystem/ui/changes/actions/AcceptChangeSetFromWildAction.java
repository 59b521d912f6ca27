/*
 * Accepts change sets picked in the UI into repository workspaces, and applies as patch content
 * any that cannot be accepted when the handler asks for that. `run` turns the selection into
 * change set locators and queues a background operation that calls `acceptChanges`.
 * `acceptChanges` fetches the change sets and lets the dilemma handler choose a target workspace
 * for each component. It then groups the change sets by workspace and source repository, accepts
 * each group, and sorts failures into known reasons or rethrows them. Overlaps with active change
 * sets can be closed and accepted again, and the handler decides whether the remaining failures
 * are applied as patches. `promptForContext` is a separate helper that asks on the UI thread which
 * non-stream workspace should receive a component.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.FailureAction;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.FailureReason;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.OverlappingSuspendedResult;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.ActiveChangeSetsException;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListDialog;

public class AcceptChangeSetFromWildAction extends AbstractActionDelegate {

	/**
	 * Returns early for an empty selection. Otherwise it builds the locators and both handlers on
	 * the calling thread, so only the locator list and the handlers cross into the queued
	 * operation.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.size() == 0) {
			return;
		}

		// Elements of other kinds are dropped silently, so this list may be empty even when the
		// selection is not.
		final List<ItemLocator<IChangeSet>> changeSets = extractChangeSets(selection.toList());

		UIContext context = getContext();
		final WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(context, Messages.AcceptPatchAction_AcceptingChangesJobName);

		final StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(context);

		// The queued operation hands all of its work to `acceptChanges`, and any exception thrown
		// there goes to the operation runner.
		getOperationRunner().enqueue(Messages.AcceptPatchAction_AcceptingChangesJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					FileSystemException, OperationFailedException {
				acceptChanges(warnWorkspaceUpdate, dilemmaHandler, changeSets, monitor);
			}
		});
	}

	/**
	 * Runs the whole pick inside `syncExec`, which blocks the caller until the UI thread finishes;
	 * the one-element array carries the answer out of the `Runnable`. Returns null when no
	 * non-stream workspace tracks the component, when the dialog gives no selection, or when the
	 * chosen workspace has no sync context for the component.
	 */
	public static IComponentSyncContext promptForContext(final Shell shell, final IComponent component, final String message,
			final boolean checkLocal, final boolean checkShared) {
		final IComponentSyncContext[] result = new IComponentSyncContext[1];
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				List<AbstractPlaceWrapper> pickerInput = new ArrayList<AbstractPlaceWrapper>();

				Set<IWorkspaceSyncContext> workspaceContextSet = ComponentSyncUtil.getWorkspaceContexts(
						ComponentSyncUtil.getTrackedContexts(component, checkLocal, checkShared));
				for (IWorkspaceSyncContext context : workspaceContextSet) {
					IWorkspace workspace = context.getLocal().getResolvedWorkspace();
					// Streams can't be targets for accept operations
					if (!workspace.isStream()) {
						pickerInput.add(AbstractPlaceWrapper.newWrapper(workspace));
					}
				}

				// A single candidate is taken without showing a dialog; with no candidates
				// `selectedWS` stays null.
				AbstractPlaceWrapper selectedWS = null;
				if (pickerInput.size() == 1) {
					selectedWS = pickerInput.get(0);
				}
				else if (pickerInput.size() > 1) {
					// Sorts by locale-aware collation of the workspace names, so the dialog lists
					// them in the user's alphabetical order.
					Collections.sort(pickerInput, new Comparator<AbstractPlaceWrapper>() {
						private Collator fCollator = Collator.getInstance();

						public int compare(AbstractPlaceWrapper arg0, AbstractPlaceWrapper arg1) {
							return fCollator.compare(arg0.getWorkspace().getName(), arg1.getWorkspace().getName());
						}
					});

					ListDialog dialog = new ListDialog(shell);
					dialog.setContentProvider(ArrayContentProvider.getInstance());
					dialog.setLabelProvider(new LocalWorkspaceChangesViewLabelProvider());
					dialog.setInput(pickerInput);
					dialog.setTitle(Messages.AcceptPatchAction_MultipleWorkspacesDialogTitle);
					dialog.setMessage(NLS.bind(message, component.getName()));

					dialog.open();
					// `getResult` is null when the dialog is cancelled, and only the first
					// selected element is used.
					Object[] selection = (Object[]) dialog.getResult();

					if ((selection != null) && (selection.length != 0)) {
						selectedWS = (AbstractPlaceWrapper) selection[0];
					}
				}

				if (selectedWS != null) {
					// Maps the chosen wrapper back to its sync context by comparing item ids, and
					// the first match wins; this `return` leaves only the `Runnable`.
					for (IWorkspaceSyncContext workspaceContext : workspaceContextSet) {
						if (workspaceContext.getLocal().getResolvedWorkspace().sameItemId(selectedWS.getWorkspace())) {
							for (IComponentSyncContext syncContext : workspaceContext.getComponentSyncContexts()) {
								if (component.sameItemId(syncContext.getComponent())) {
									result[0] = syncContext;
									return;
								}
							}
						}
					}
				}
			}
		});
		return result[0];
	}

	/**
	 * Handles three element kinds and keeps selection order and duplicates. A handle whose origin
	 * is not a team repository is skipped, and a remote activity is resolved through the local
	 * team repository of its model.
	 */
	public static List<ItemLocator<IChangeSet>> extractChangeSets(Collection<?> selection) {
		List<ItemLocator<IChangeSet>> result = NewCollection.arrayList();

		for (Iterator<?> iSelection = selection.iterator(); iSelection.hasNext();) {
			Object element = iSelection.next();

			if (element instanceof IChangeSet) {
				result.add(ItemLocator.forItem((IChangeSet) element));
			}
			else if (element instanceof IChangeSetHandle) {
				ITeamRepository repository = (ITeamRepository) ((IChangeSetHandle) element).getOrigin();
				if (repository != null) {
					ItemLocator<IChangeSet> nextChange = ItemLocator.create(repository, (IChangeSetHandle) element);
					result.add(nextChange);
				}
			}
			else if (element instanceof IRemoteActivity) {
				IRemoteActivity remoteActivity = ((IRemoteActivity) element);
				ITeamRepository repository = remoteActivity.getActivitySource().getModel().localTeamRepository();
				ItemLocator<IChangeSet> nextChange = ItemLocator.create( repository, remoteActivity.getChangeSetHandle());
				result.add(nextChange);
			}
		}

		return result;
	}

	public static void acceptChanges(WorkspaceUpdateDilemmaHandler warnWorkspaceUpdate, AcceptDilemmaHandler handler,
			List<ItemLocator<IChangeSet>> changeSets, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException,
			OperationCanceledException, OperationFailedException {
		// Progress budget of 100: 10 for fetching, 10 for workspace contexts and 60 for accepting.
		// Overlap handling then draws 3 and 20, the remaining work is reset to 40 and then to 30,
		// and the patch step takes 15 plus 15.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		Map<ItemLocator<IChangeSet>, IChangeSet> fetchedChangeSets = ItemFetcher.fetchCurrents(
		    changeSets, true, progress.newChild(10));

		// Change sets requested but absent from the fetch result. For example, 3 requested and 2
		// fetched leaves one, which is passed to `changeSetNotFound` together with the full
		// request and fetch maps.
		Set<ItemLocator<IChangeSet>> notFound = new HashSet<ItemLocator<IChangeSet>>(changeSets);
		notFound.removeAll(fetchedChangeSets.keySet());
		if (notFound.size() > 0) {
			handler.getPatchDilemmaHandler().changeSetNotFound(changeSets, fetchedChangeSets, notFound);
		}

		// The distinct components of the fetched change sets; the grouping loop below expects
		// `selectWorkspaces` to return an entry for each of them.
		Set<ItemId<IComponent>> components = NewCollection.hashSet();
		for (IChangeSet change : fetchedChangeSets.values()) {
			components.add(ChangeSetUtil.getComponent(change));
		}
		Map<ItemId<IComponent>, WorkspaceNamespace> workspaces = handler.selectWorkspaces(components);

		// Fetch target workspace contexts
		Map<ItemId, WorkspaceContext> contexts = NewCollection.hashMap();

		// Spends one tick per target workspace out of the 10 allotted; contexts are keyed by
		// workspace id so that later loops can look them up.
		SubMonitor fetchWorkspaceProgress = progress.newChild(10).setWorkRemaining(workspaces.size());
		for (WorkspaceNamespace next : workspaces.values()) {
			contexts.put(next.getWorkspaceId(), (WorkspaceContext) next.getContext(fetchWorkspaceProgress.newChild(1)));
		}

		//
		// Check for change sets not found on server. If any found, report them
		//
		List<ItemLocator<IChangeSet>> missingChangeSets = NewCollection.arrayList();
		// Builds the same missing set as a list in request order, keeping duplicates, for
		// `missingChangeSetDetected`.
		for (ItemLocator<IChangeSet> next : changeSets) {
			IChangeSet changeSet = fetchedChangeSets.get(next);
			if(changeSet == null) {
				missingChangeSets.add(next);
			}
		}
		if (!missingChangeSets.isEmpty()) {
			handler.missingChangeSetDetected(missingChangeSets);
		}
		
		// organize sets by workspace
		Map<ItemId, Map<UUID, List<ItemId<IChangeSet>>>> changeSetsByWorkspace = NewCollection.hashMap();
		Map<UUID, ITeamRepository> repos = new HashMap<UUID, ITeamRepository>();
		for (ItemLocator<IChangeSet> next : changeSets) {
			ITeamRepository tr = next.getRepository();
			repos.put(tr.getId(), tr);
			IChangeSet changeSet = fetchedChangeSets.get(next);
			if (changeSet != null) {
				ItemId<IComponent> component = ChangeSetUtil.getComponent(changeSet);
				WorkspaceNamespace workspace = workspaces.get(component);
				Map<UUID, List<ItemId<IChangeSet>>> map = changeSetsByWorkspace.get(workspace.getWorkspaceId());
				if (map == null) {
					map = new HashMap<UUID, List<ItemId<IChangeSet>>>();
					changeSetsByWorkspace.put(workspace.getWorkspaceId(), map);
				}
				List<ItemId<IChangeSet>> list = map.get(tr.getId());
				if (list == null) {
					list = NewCollection.arrayList();
					map.put(tr.getId(), list);
				}
				list.add(next.getItemId()); 
			}
		}

		// The two maps are keyed by workspace id and the two lists hold flat locators for the
		// handler prompts. `reason` is shared across all groups, so when several groups fail, the
		// reason of the last classified group is the one reported.
		Map<ItemId, Map<UUID, List<ItemId<IChangeSet>>>> failures = NewCollection.hashMap();
		Map<ItemId, Map<UUID, List<ItemId<IChangeSet>>>> overlapActiveFound = NewCollection.hashMap();
		List<ItemLocator<IChangeSet>> allFailed = NewCollection.arrayList();
		List<ItemLocator<IChangeSet>> allOverlappingSuspended = NewCollection.arrayList();
		boolean alreadyInHistory = false;

		FailureReason reason = FailureReason.UNKNOWN;
		// The 60 ticks are split by the number of fetched change sets, and each group uses as many
		// ticks as it has change sets.
		SubMonitor acceptProgress = progress.newChild(60).setWorkRemaining(fetchedChangeSets.size());
		for (Entry<ItemId, Map<UUID, List<ItemId<IChangeSet>>>> next : changeSetsByWorkspace.entrySet()) {
			WorkspaceContext context = contexts.get(next.getKey());
			Map<UUID, List<ItemId<IChangeSet>>> crossRepos = next.getValue();
			// Each workspace and repository pair is accepted as one operation. A failure that gets
			// classified is recorded and the loop moves on to the next group.
			for (UUID repoId : crossRepos.keySet()) {
				ITeamRepository tr = repos.get(repoId);
				List<ItemId<IChangeSet>> componentChangeSets = crossRepos.get(repoId);
				Throwable e = null;
				FileSystemStatusException e1 = null;
				TeamRepositoryException originalTRE = null;
				try {
					boolean result = accept(context, tr, componentChangeSets, warnWorkspaceUpdate, acceptProgress.newChild(componentChangeSets.size()));
					if (! result) {
						alreadyInHistory = true;
					}
				}
				catch (FileSystemStatusException fsce) {
					e1 = fsce;
					// Classifies on the status's underlying exception when one exists, so a
					// `TeamRepositoryException` wrapped in a `FileSystemStatusException` is still
					// recognised.
					Throwable cause = fsce.getStatus().getException();
					e = (cause == null) ? fsce : cause;
				}
				catch (TeamRepositoryException tre) {
					originalTRE = tre;
					e = tre;
				}

				if (e != null) {
					if (e instanceof TeamRepositoryException) {
						// The reason is reset for each group, so an earlier group's reason cannot
						// cause this group's exception to be swallowed.
						reason = FailureReason.UNKNOWN;

						if (e instanceof ActiveChangeSetsOverlapException) {
							// An overlap with active change sets records the group both for the
							// complete-and-resume step below and, once the reason is set, in
							// `failures` and `allFailed`.
							overlapActiveFound.put(next.getKey(), Collections.singletonMap(repoId, componentChangeSets));
							allOverlappingSuspended.addAll(ItemLocator.idsToLocators(
									(RepositoryNamespace.create(context.getNamespace().getRepository())), componentChangeSets));
							reason = FailureReason.ACTIVE_CHANGE_SETS;
						}
						else if (e instanceof GapException) {
							reason = FailureReason.GAPS;
						}
						else if (e instanceof NWayConflictUnsupportedException) {
							reason = FailureReason.NWAYFORKS;
						}
						else if (e instanceof ActiveChangeSetsException) {
							// This counts as a known failure only if at least one of the group's
							// fetched change sets is itself active. The locator is rebuilt from
							// the context's repository namespace so it matches the keys of the
							// fetch map; otherwise the reason stays `UNKNOWN`.
							RepositoryNamespace namespace = RepositoryNamespace.create(context.getNamespace().getRepository());
							for (ItemId<IChangeSet> changeSetId : componentChangeSets) {
								ItemLocator<IChangeSet> locator = ItemLocator.create(namespace,changeSetId);
								IChangeSet changeSet = fetchedChangeSets.get(locator);
								if (changeSet != null && changeSet.isActive()) {
									reason = FailureReason.ACTIVE_CHANGE_SETS;
								}
							}
						}

						// An unclassified repository error aborts the whole method, and groups not
						// yet reached are never accepted.
						if (reason == FailureReason.UNKNOWN) {
							throw (TeamRepositoryException) e;
						}

						failures.put(next.getKey(), Collections.singletonMap(repoId, componentChangeSets));
						allFailed.addAll(ItemLocator.idsToLocators(
								(RepositoryNamespace.create(context.getNamespace().getRepository())), componentChangeSets));
					}
					else {
						// The underlying cause is not a repository exception, so the original
						// wrapper exception is rethrown unchanged.
						if (e1 != null) {
							throw e1;
						}
						else if (originalTRE != null) {
							throw originalTRE;
						}
					}
				}
				else if (e1 != null) {
					throw e1;
				}
				else if (originalTRE != null) {
					throw originalTRE;
				}
			}
		}

		// Locators to be applied as patch content instead of being accepted, filled by either of
		// the two handler decisions below.
		List<ItemLocator<IChangeSet>> toApplyAsContent = NewCollection.arrayList();

		if (!allOverlappingSuspended.isEmpty()) {
			// `APPLY_CONTENT` queues every overlapping change set for patching, and
			// `COMPLETE_AND_RESUME` closes and accepts again. Any other answer leaves them in
			// `allFailed` for the failure report.
			OverlappingSuspendedResult overlapDecision = handler.overlappingSuspendedFound(allOverlappingSuspended,
			    progress.newChild(3));

			if (overlapDecision == OverlappingSuspendedResult.APPLY_CONTENT) {
				toApplyAsContent.addAll(allOverlappingSuspended);
			}
			else if (overlapDecision == OverlappingSuspendedResult.COMPLETE_AND_RESUME) {
				SubMonitor acceptProgress1 = progress.newChild(20).setWorkRemaining(allOverlappingSuspended.size());
				for (Entry<ItemId, Map<UUID, List<ItemId<IChangeSet>>>> next : overlapActiveFound.entrySet()) {
					WorkspaceContext context = contexts.get(next.getKey());
					Map<UUID, List<ItemId<IChangeSet>>> componentChangeSets = next.getValue();


					// Each workspace gets ticks equal to its number of repositories, rescaled to
					// 100, and each repository's close and accept take 50 each from what remains.
					SubMonitor iterationProgress = acceptProgress1.newChild(componentChangeSets.size()).setWorkRemaining(100);
					for (UUID repoID : componentChangeSets.keySet()) {
						try {
							// Closes the group's change sets before accepting them again. On
							// success the group is removed from `allFailed`, and `removeAll` drops
							// every equal locator, so it is not reported.
							context.close(componentChangeSets.get(repoID), iterationProgress.newChild(50));
							ITeamRepository teamRepository = repos.get(repoID);
							boolean result = accept(context, teamRepository, componentChangeSets.get(repoID), warnWorkspaceUpdate, iterationProgress.newChild(50));
							if (! result) {
								alreadyInHistory = true;
							}
							else {
								allFailed.removeAll(ItemLocator.idsToLocators(
										(RepositoryNamespace.create(context.getRepository())), componentChangeSets.get(repoID)));
							}
						}
						catch (GapException e) {
							// A gap on the retry replaces this workspace's failure entry with its
							// whole repository map, adds the group back to `allFailed`, and sets
							// the reported reason to `GAPS`.
							failures.put(next.getKey(), componentChangeSets);
							allFailed.addAll(ItemLocator.idsToLocators(
									(RepositoryNamespace.create(context.getRepository())), componentChangeSets.get(repoID)));
							reason = FailureReason.GAPS;
						}
					}
				}
			}
		}
		
		// Resets the remaining work to 40 however much of the budget the overlap step used.
		progress.setWorkRemaining(40);

		// The handler is asked once with all failures and the last reason. The already-in-history
		// notice appears only when nothing failed.
		if (!allFailed.isEmpty()) {
			FailureAction result = handler.reportFailure(allFailed, reason,
			    progress.newChild(10));
			if (result == FailureAction.APPLY_CONTENT) {
				toApplyAsContent.addAll(allFailed);
			}
		}
		else if (alreadyInHistory) {
			handler.alreadyInHistoryFound();
		}
		
		progress.setWorkRemaining(30);
		// Groups the queued change sets by repository, wraps each group, and applies all wrappers
		// as one patch through the patch dilemma handler. Every queued locator comes from a
		// fetched group, so the lookup in `fetchedChangeSets` finds a change set.
		if (!toApplyAsContent.isEmpty()) {
			SubMonitor applyAsContentProgress = progress.newChild(15);

			Map<ITeamRepository, List<IChangeSet>> changeSetsToApply = new HashMap<ITeamRepository, List<IChangeSet>>();

			for (ItemLocator<IChangeSet> next : toApplyAsContent) {
				CollectionUtil.addToMapOfLists(changeSetsToApply, next.getRepository(), fetchedChangeSets.get(next));
			}

			List<ChangeSetWrapper> wrappers = NewCollection.arrayList();
			applyAsContentProgress.setWorkRemaining(changeSetsToApply.size());
			for (Entry<ITeamRepository, List<IChangeSet>> next : changeSetsToApply.entrySet()) {
				wrappers.addAll(ChangeSetWrapper.getWrappers(next.getKey(), next.getValue()));
			}

			ApplyPatchUtil.applyAsPatch(handler.getPatchDilemmaHandler(), wrappers,
			    false, progress.newChild(15));
		}
	}

	// Accepts the given change sets into the workspace; always reports success.
	private static boolean accept(WorkspaceContext context, ITeamRepository optionalSourceRepo, List<ItemId<IChangeSet>> changeSets, WorkspaceUpdateDilemmaHandler warnWorkspaceUpdate, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException, GapException, ActiveChangeSetsOverlapException, ActiveChangeSetsException {
		// An empty list creates no update operation at all.
		if (changeSets.isEmpty()) {
			return true;
		}

		// Creates a new update operation for each call, with `warnWorkspaceUpdate` handling
		// dilemmas during the update. The ids become handles and are accepted from the given
		// source repository, and any failure of `run` propagates to the caller for classification.
		IWorkspaceUpdateOperation updateOperation = IOperationFactory.instance.getWorkspaceUpdateOperation(warnWorkspaceUpdate);
		List<IChangeSetHandle> handles = new ArrayList<IChangeSetHandle>();
		for (ItemId<IChangeSet> changeSet : changeSets) {
			handles.add((IChangeSetHandle) changeSet.toHandle());
		}
		updateOperation.acceptChangeSets(context.getWorkspace(), optionalSourceRepo, handles);
		updateOperation.run(monitor);
		return true;
	}

}
