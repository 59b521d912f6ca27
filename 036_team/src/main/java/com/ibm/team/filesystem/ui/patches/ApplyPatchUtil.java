/*
 * Turns patch input into a ParsedPatch and hands it to the shared PatchModel, whose listener
 * reports each applied content change to an ApplyPatchDilemmaHandler. The input can be a patch
 * stream, a ConfigurationChange or a list of change sets. For a stream, the patch is parsed and
 * the namespaces owning its affected shareables are found. Their history is then checked for
 * change sets named in the patch description, and the handler is warned of duplicates before the
 * patch is applied. The other two paths build the patch themselves, apply it with an empty base
 * path and description, and then dispose of it. Helpers also close the active outgoing change sets
 * of a component sync context and pick its current outgoing activity.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PendingContentChange;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.ApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.StandardApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Apply a patch into the workspace.
 */
public class ApplyPatchUtil {

	public static final String PREF_SHOW_UNMATCHED_HUNKS_EXPLANATION = "show_hunks_explanation";
	public static final String PREF_SHOW_FILES_NOT_PATCHED = "show_files_not_patched";
	
	/**
	 * new String creates an object distinct from the interned "Success" literal, so a reference
	 * comparison matches only this constant.
	 */
	public static final Object PATCH_RESULT_SUCCESS = new String("Success");
	public static final Object PATCH_TYPE_NORMAL = ParsedPatch.PATCH_TYPE_NORMAL;
    
	/**
	 * Apply a patch whose content comes from the stream provided by
	 * <code>source</code> to the workspace.
	 * <p/>
	 * <em>Note:</em> the caller is responsible for closing <code>source</code>.
	 */
	public static void applyPatch(final ApplyPatchDilemmaHandler handler, IInputStreamProvider source, IPath baseWSPath,
							      String patchDescription, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
		// The 100 units split as 3 for parsing, 3 for finding affected shareables, 3 for finding
		// namespaces and 91 for the duplicate check.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			ParsedPatch patch = ParsedPatch.parse(source, 0, baseWSPath, progress.newChild(3));
			
			// Set of shareables that will need to be pulled in write mode in the workspace
			// for the patch to be applied    
			Set<IShareable> shareablesToBePatched = patch.getAffectedShareables(baseWSPath, progress.newChild(3));
        
			// set of namespaces to which these shareables belong
			Set<ItemNamespace> namespaces = getContributorPlacesFor(shareablesToBePatched, progress.newChild(3));
			
			// Emptiness is tested only after parsing and the namespace lookup, so an empty patch
			// still pays for both; the handler hears nothing to do and no listener is registered.
			if (patch.isEmpty()) {
				handler.reportNothingToDo();
				return;
			}
        
			boolean found = false;
			Collection<ItemId<IChangeSet>> csids = patch.getDescription().getChangeSets(); 
			try {
				// The 91 units are shared equally among namespaces, and each iteration splits its
				// share 50/50 between getting the context and querying its history. With 3
				// namespaces, each gets roughly 30 units.
				SubMonitor loopProgress = progress.newChild(91).setWorkRemaining(namespaces.size());
				for (ItemNamespace namespace : namespaces) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					IItemContext context = namespace.getContext(iterationProgress.newChild(50));
					Collection<ItemId<IChangeSet>> resolvedChangeSets = context.changeSetsInHistory(csids, iterationProgress.newChild(50));
					// found only ever goes from false to true. It is set when any namespace
					// already has any of the patch's change sets in its history, and an empty id
					// list can never set it.
					if (! csids.isEmpty() && ! resolvedChangeSets.isEmpty()) {
						found = true;
					}
				}
			} catch (TeamRepositoryException e) {
				// Not logged in or not found: ignore.
				if (! (e instanceof NotLoggedInException) && 
					! (e instanceof ItemNotFoundException)) {
					// An exception from any namespace ends the whole loop, and found keeps
					// whatever earlier namespaces set. Only errors other than not-logged-in and
					// not-found are logged, and application goes on either way.
					StatusUtil.log(ApplyPatchUtil.class, e);
				}
			}
			if (found) {
				// This is only a notification: the patch is still applied below even when a
				// duplicate was found.
				handler.duplicateChangeFound();
			}
			applyPatch(handler, patch, baseWSPath, patchDescription);
		} catch (CoreException e) {
			// A CoreException from parsing or applying reaches the caller as an
			// OperationFailedException carrying its status.
			throw new OperationFailedException(StatusUtil.newStatus(CreatePatchUtil.class, e));
		}
	}
    
	/**
	 * Returns each distinct namespace owning the given shareables. Null shareables and shareables
	 * without a contributor place are skipped, so an empty or all-null input yields an empty set.
	 * Progress is one tick per shareable, and skipped nulls leave their tick unused.
	 */
	static Set<ItemNamespace> getContributorPlacesFor(Set<IShareable> shareableList, IProgressMonitor monitor) throws FileSystemClientException {
		Set<ItemNamespace> result = NewCollection.hashSet();
		SubMonitor progress = SubMonitor.convert(monitor, shareableList.size());
		for (IShareable s : shareableList) {
			// a null shareable is a file that does not exist in the workspace; skip it
			if (s != null) {
				ItemNamespace ns = CoreShareablesUtil.getContributorPlace(s, progress.newChild(1));
				if (ns != null) {
					result.add(ns);
				}
			}
		}
		return result;
	}
    
	/**
	 * Gathers the item of every change in the component's active change sets, using the current
	 * state fetched from the repository. An item touched by several changes appears once, because
	 * the result is a set.
	 */
	static Set<ItemId> getItemsInActiveChangeSets(IWorkspaceConnection wc, IComponentHandle comp, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<ItemId> itemsWithLocalChanges = NewCollection.hashSet();
		Collection activeChangeSets = wc.activeChangeSets(comp);
		Collection<IChangeSet> changesList = RepoFetcher.fetchCurrents(wc.teamRepository(), ItemLists.handlesToIds(activeChangeSets), progress.newChild(100)).values();
		for(IChangeSet cs: changesList){
			for (Object next : cs.changes()) {
				IChange change = (IChange) next;
				itemsWithLocalChanges.add(ChangeSetUtil.getItem(change));
			}
		}
		return itemsWithLocalChanges;
	}
    
	/**
	 * Registers the patch with the default PatchModel and returns without reporting anything
	 * itself. For each PendingContentChange the listener schedules a hunk save and gives the
	 * handler a one-element list. With a null handler, results are neither saved nor reported.
	 */
	public static void applyPatch(final ApplyPatchDilemmaHandler handler, ParsedPatch patch, IPath baseWSPath, String workspaceDesc) throws CoreException {
    	PatchModel model = PatchModel.getDefault();
    	IChangeListener<PatchModel, PendingContentChange> resultListener = new IChangeListener<PatchModel, PendingContentChange>() {
			public void changed(PatchModel model, PendingContentChange pendingPatch) {
				if (handler != null) {
					// Schedule save of the hunks
					UiPlugin.asyncSaveHunks();
					List<PendingContentChange> pendingContentChanges = new ArrayList<PendingContentChange>();
					pendingContentChanges.add(pendingPatch);
					handler.patchApplied(pendingContentChanges);
				}
			}
    	};
    	
		model.addPatch(patch, workspaceDesc, resultListener);
	}

	/**
	 * Apply a delta described by a ConfigurationChange 
	 */
	public static void applyPatch(UIContext uiContext, final ConfigurationChange configChange, final ChangeDescription description, IPathResolver pathResolver, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
		// Wraps the UI context in the standard dilemma handler and delegates to the handler-based
		// overload.
		StandardApplyPatchDilemmaHandler handler = new StandardApplyPatchDilemmaHandler(uiContext);
		applyPatch(handler, configChange, description, pathResolver, monitor);
	}
    
	/**
	 * Apply a delta described by a ConfigurationChange 
	 */
	public static void applyPatch(final ApplyPatchDilemmaHandler handler, final ConfigurationChange configChange, final ChangeDescription description, IPathResolver pathResolver, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// An empty change is reported before any progress is used or any patch is built.
		if (configChange.isEmpty()) {
			handler.reportNothingToDo();
			return;
		}
			
		// transform this to a patch and continue
		ParsedPatch patch;
		try {
			// Paths in the generated patch come from pathResolver, with half of the progress given
			// to building it.
			patch =	ParsedPatch.createFromConfigurationChange(description, configChange, pathResolver, progress.newChild(50));
		} catch (IOException e) {
			throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, e));
		}
		try {
			applyPatch(handler, patch, new Path(""), "");
		} catch (CoreException e) {
			throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, e));
		} finally {
			// Disposal runs whether applying succeeded or threw.
			patch.dispose();
		}
	}
    
	/**
	 * Close all outgoing changes associated with the given team place
	 */
	public static void closeAllOutgoingChanges(IComponentSyncContext ctx, IProgressMonitor m) throws TeamRepositoryException {
		// Ten units go to fetching change sets and ninety to closing them.
		SubMonitor monitor = SubMonitor.convert(m, 100);
		Collection<IRemoteActivity> outgoing = ctx.getOutgoingActivitySource().getActivities();
        
		Collection<IRemoteActivity> a2close = NewCollection.arrayList();
        
		// some of the outgoing changes may be closed/resolved.  Discard those.
		Set<ItemId<IChangeSet>> csids = NewCollection.hashSet();
		Iterator<IRemoteActivity> it = outgoing.iterator();
		while (it.hasNext()) {
			IRemoteActivity act = it.next();
			ItemId<IChangeSet> csid = PendingChangesUtil.getChangeSet(act);
			csids.add(csid);
		}
		ITeamRepository repo = Repositories.getRepository(ctx);
		Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, csids, monitor.newChild(10));
		Iterator<IRemoteActivity> it2 = outgoing.iterator();
		
		while (it2.hasNext()) {
			IRemoteActivity act = it2.next();
			IChangeSet cs = changeSets.get(PendingChangesUtil.getChangeSet(act));
			// Activities whose change set was not returned by the fetch are skipped, as are those
			// already closed. Only active ones are passed on to ensureClosed.
			if (cs != null) {
				if (cs.isActive()) {
					a2close.add(act);
				}
			}
		}
        
		ctx.getOutgoingTeamPlace().ensureClosed(ComponentSyncUtil.getChangeSetHandles(a2close), monitor.newChild(90));
	}
    
	/**
	 * Get the current activity to be used as the target of new changes
	 */
	public static IOutgoingRemoteActivity getCurrentActivity(IComponentSyncContext ctx) {
		// Scans in the order the activity source gives and returns the first activity that is
		// current, active and outgoing. It returns null if none qualifies or the collection is
		// empty.
		Collection<IRemoteActivity> outgoing = ctx.getOutgoingActivitySource().getActivities();
		
		Iterator<IRemoteActivity> it = outgoing.iterator();
		while (it.hasNext()) {
			IRemoteActivity act = it.next();
			
			// find the first current, active outgoing activity
			if (ctx.isCurrent(act) && ctx.isActive(act) && act instanceof IOutgoingRemoteActivity) {
				return (IOutgoingRemoteActivity) act;
			}
		}
		return null;
	}
    
	/**
	 * Apply a change set or group of change sets as a patch.  The namespaces of
	 * the change sets are used to determine the location in the workspace that
	 * should receive the changes. 
	 */
	public static void applyAsPatch(ApplyPatchDilemmaHandler handler, List<? extends ChangeSetWrapper> changeSets, boolean reverse, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
		// repo ends up as the repository of the last in-context wrapper, if there is one.
		// Otherwise it is the repository of the first change set, and it stays null for an empty
		// list.
		ITeamRepository repo = null;
		Map<ItemId<IComponent>, ItemNamespace> resolvers = new HashMap<ItemId<IComponent>, ItemNamespace>();
		Iterator<? extends ChangeSetWrapper> it = changeSets.iterator();
		while (it.hasNext()) {
			ChangeSetWrapper next = it.next();
			IChangeSet cs = next.getChangeSet();
			if (next instanceof ChangeSetInContextWrapper) {
				ChangeSetInContextWrapper csic = (ChangeSetInContextWrapper) next;
				// A later wrapper for the same component replaces the namespace stored by an
				// earlier one.
				resolvers.put(ChangeSetUtil.getComponent(cs), csic.getNamespace());
				repo = csic.getNamespace().getRepository();
			}
			if (repo == null) {
				repo = ClientRepositoryUtil.getRepository(cs);
			}
		}
        
		Set<ItemNamespace> sites = NewCollection.hashSet();
		sites.addAll(resolvers.values());
		
		List<IPathResolver> resolversList = new ArrayList<IPathResolver>();
		// A snapshot resolver is added only when some in-context namespaces exist, using the
		// repository of whichever one the set yields first. Otherwise the fallback resolver has an
		// empty list.
		if (! sites.isEmpty()) {
			resolversList.add(SnapshotPathResolver.create(NamespaceSetId.create(sites.iterator().next().getRepository(), sites)));
		}
		FallbackPathResolver pathResolver = new FallbackPathResolver(resolversList);
        
		// reverse is passed through unchanged, so the same change sets can be applied forward or
		// undone.
		ParsedPatch patch = ParsedPatch.createFromChangeSets(repo, ChangeSetWrapper.getChangeSets(changeSets), reverse, pathResolver, monitor);
		try {
			applyPatch(handler, patch, new Path(""), "");
		} catch (CoreException e) {
			throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, e));
		} finally {
			patch.dispose();
		}
	}
}
