/*
 * Turns patches from three sources into entries of the default patch model: a patch stream parsed
 * under a target path, an in-memory configuration change, or a list of change sets that may be
 * reversed. Each public path builds a ParsedPatch, reports problems to an ApplyPatchDilemmaHandler
 * (nothing to do, change sets already in history, non-text changes, subcomponent info files,
 * related-artifact link changes), then calls the private applyPatch, which adds the patch to
 * PatchModel.getDefault() and notifies the handler. Two helpers close active outgoing change sets
 * and find the current outgoing activity. Progress is split through SubMonitor children in each
 * method.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.DuplicateShareableException;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.patches.CreatePatchUtil;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.patch.ChangeClassifier;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.patches.AbstractStateChangeOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.ui.changes.actions.ApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.StandardApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.gc.LinkDiffReport;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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
 * Utility class for patch application.
 */
public class ApplyPatchUtil {
    
    /**
     * Built with new String, so this object is a distinct instance and is not identical (==) to
     * the interned literal "Success".
     */
    public static final Object PATCH_RESULT_SUCCESS = new String("Success");  //$NON-NLS-1$

    /**
     * Re-exports ParsedPatch's normal patch type so callers need not depend on ParsedPatch.
     */
    public static final Object PATCH_TYPE_NORMAL = ParsedPatch.PATCH_TYPE_NORMAL;
    
    /**
     * Parses the patch and adds it to the patch model under the given target
     * path. If the patch is empty, the handler is told that there is nothing
     * to do. If any of the patch's change sets are already in the history of
     * an affected component, the handler is told about the duplicate change.
     * 
     * @param handler receives interaction to ensure the that the user knows what's going on
     * @param patch
     *            The patch to be parsed and applied.
     * @param encoding
     *            The encoding to use when reading the patch file, or null.
     * @param targetPath
     *            A path in the target system. The contexts of the patch file
     *            are appended to this path.
     * @param patchDescription
     *            The description given to the applied patch.
     * @param monitor
     *            The monitor which should be used for feedback when applying
     *            the patch.
     */
    public static void applyPatch(ApplyPatchDilemmaHandler handler, IInputStreamProvider patch, String encoding, IPath targetPath, String patchDescription, IProgressMonitor monitor)
    		throws TeamRepositoryException, OperationFailedException {
    	// Parsing and the three lookups below take 3 units each, and the change set overlap loop
    	// takes most of the remainder.
    	SubMonitor progress = SubMonitor.convert(monitor, 100);
    	try {
    		// A parse failure arrives as a CoreException and is rethrown at the end of this method
    		// as an OperationFailedException.
    		ParsedPatch parsedPatch = ParsedPatch.parse(patch, encoding, 0, targetPath, progress.newChild(3));

    		// compute the ChangeSets and components referred to by the patch so that we can warn the user if there are collisions
    		Set<VersionablePath> versionablePaths = parsedPatch.getAffectedVersionablePaths(targetPath, progress.newChild(3));
    		// A path with no matching shareable maps to null, so the loop below drops nulls before
    		// the contributor lookup.
    		Map<VersionablePath, IShareable> shareables = ParsedPatch.getAffectedShareables(versionablePaths, progress.newChild(3));
    		Set<IShareable> affectedShareables = new HashSet<IShareable>();
            for (IShareable shareable : shareables.values()) {
    			if (shareable != null)
    				affectedShareables.add(shareable);
    		}
    		// Each distinct namespace that contributes an affected shareable is queried once in
    		// the overlap loop.
    		Set<ItemNamespace> components = getContributorPlacesFor(affectedShareables, progress.newChild(3));
    		
            // For an empty patch the handler only hears reportNothingToDo, and nothing is added to
            // the model.
            if (parsedPatch.isEmpty()) {
                handler.reportNothingToDo();
            } else {
                
                // Despite its name, this becomes true as soon as any single component's history
                // holds at least one of the patch's change sets.
                boolean foundWorkspaceWithAllChangeSets = false;
                Collection<ItemId<IChangeSet>> collidingChangeSets = parsedPatch.getDescription().getChangeSets();
                try{
                	// find the affected components whose history already contains change sets of the patch
	                SubMonitor loopProgress = progress.newChild(91).setWorkRemaining(components.size());
	                for (ItemNamespace next : components) {
	                	SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
	                	IItemContext component = next.getContext(iterationProgress.newChild(50));
	                	Collection<ItemId<IChangeSet>> overlap = component.changeSetsInHistory(collidingChangeSets, iterationProgress.newChild(50));
	                	// If the patch description lists no change sets, the flag is never set,
	                	// even though overlap would be empty anyway.
	                	if (!collidingChangeSets.isEmpty() && !overlap.isEmpty())
	                		foundWorkspaceWithAllChangeSets = true;
	                }
                } catch (TeamRepositoryException e) {
                	// If we can't determine that the change sets overlap, we'll just assume they don't
                	if(!(e instanceof NotLoggedInException || e instanceof ItemNotFoundException))
                		StatusUtil.log(ApplyPatchUtil.class, e);
                }
                // The duplicate warning does not stop the apply: the patch is still added to the
                // model on the next line.
                if(foundWorkspaceWithAllChangeSets)
                	handler.duplicateChangeFound();
            	applyPatch(handler, parsedPatch, targetPath, patchDescription, progress.newChild(1));
            }
        } catch (CoreException ex) {
            // A CoreException from parsing or from adding to the model is wrapped as a status for
            // the caller.
            throw new OperationFailedException(StatusUtil.newStatus(CreatePatchUtil.class, ex));
        }
    }
    
	/**
	 * Maps shareables to their contributor namespaces. The result is a set, so shareables in the
	 * same place give one entry. Null shareables and null contributor places are skipped. The
	 * monitor gets one unit per shareable.
	 */
	private static Set<ItemNamespace> getContributorPlacesFor(Set<IShareable> affectedShareables, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<ItemNamespace> result = NewCollection.<ItemNamespace>hashSet();
		SubMonitor progress = SubMonitor.convert(monitor, affectedShareables.size());
		for (IShareable shareable : affectedShareables) {
			if(shareable != null){
				ItemNamespace contributor = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(1));
				if(contributor != null)
					result.add(contributor);
			}
		}
		return result;
	}
	
	/**
	 * Returns the ids of all items changed by the workspace's active change sets in the given
	 * component. An item changed in several change sets appears once, and the set is empty when
	 * there are no active change sets.
	 */
	static Set<ItemId> getItemsInActiveChangeSets(IWorkspaceConnection wc, IComponentHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
	    SubMonitor progress = SubMonitor.convert(monitor, 100);
	    Set<ItemId> itemsWithLocalChanges = NewCollection.hashSet();
	    // The raw collection holds change set handles, which are turned into ids so that their
	    // current states can be fetched in one call.
	    Collection activeChangeSets = wc.activeChangeSets(handle);
	    Collection<IChangeSet> changeSets = RepoFetcher.fetchCurrents(wc.teamRepository(), ItemLists.handlesToIds(activeChangeSets), progress.newChild(100)).values();
	    for (IChangeSet next : changeSets) {
	        for (Object _nextChange : next.changes()) {
                IChange nextChange = (IChange)_nextChange;
	            // Each change contributes the item it affects, as resolved by
	            // ChangeSetUtil.getItem.
	            itemsWithLocalChanges.add(ChangeSetUtil.getItem(nextChange));
	        }
	    }
	    return itemsWithLocalChanges;
	}

    /**
     * Shared end point of every public apply path: adds the parsed patch to the default model
     * under the given description, then, when a handler is supplied, passes it a one-element list
     * holding the new Patch. A null handler skips the notification.
     */
    private static void applyPatch(ApplyPatchDilemmaHandler handler, ParsedPatch parsedPatch, IPath workspacePath, String changelistDescription, IProgressMonitor monitor) throws CoreException, TeamRepositoryException {
		PatchModel patchModel = PatchModel.getDefault();
		Patch change = patchModel.addPatch(parsedPatch, changelistDescription, monitor);
		if (handler != null) {
	        List<Patch> changes = new ArrayList<Patch>();
	        changes.add(change);
			handler.patchApplied(changes);
		}
	}
    
    /**
     * Applies the configuration change as a patch, using a standard dilemma
     * handler for the given context.
     * 
     * @param patch
     *            The change to be applied.
     * @param changeDescription
     *            The change description of the patch.
     * @param pathResolver
     *            A path resolver for the patch.
     * @param context
     *            User feedback context in which actions should be run
     * @param monitor
     *            The monitor which should be used for feedback when applying
     *            the patch.
     */
    public static void applyPatch(UIContext context, ConfigurationChange patch, ChangeDescription changeDescription, IPathResolver pathResolver, IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        // Wraps the UI context in the standard dilemma handler, then delegates to the
        // handler-based overload.
        ApplyPatchDilemmaHandler adapter = new StandardApplyPatchDilemmaHandler(context);
        applyPatch(adapter, patch, changeDescription, pathResolver, monitor);
    }
    
    /**
     * Applies the configuration change as a patch. If the change is empty,
     * the handler is told that there is nothing to do. Otherwise the handler
     * is told about non-text changes and the patch is added to the patch
     * model.
     * 
     * @param handler
     *            Handler for dialogs and such.
     * @param change
     *            The change to be applied.
     * @param changeDescription
     *            The change description of the patch.
     * @param pathResolver
     *            A path resolver for the patch.
     * @param monitor
     *            The monitor which should be used for feedback when applying
     *            the patch.
     */
    public static void applyPatch(ApplyPatchDilemmaHandler handler, ConfigurationChange change, ChangeDescription changeDescription, IPathResolver pathResolver, IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        // 50 units for converting the change into a ParsedPatch and 50 for adding it to the model.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // An empty change returns here, before any parsing or resolver work.
        if (change.isEmpty()) {
            handler.reportNothingToDo();
        } else {
            ParsedPatch parsedPatch;
            try {
                // The resolver supplies the paths, so an IOException while building the patch
                // becomes an OperationFailedException.
                parsedPatch = ParsedPatch.createFromConfigurationChange(changeDescription, change, pathResolver, progress.newChild(50));
            } catch (IOException ex) {
                throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, ex));
            }
            // Non-text changes are reported from the original change list after parsing succeeds
            // and before the patch is added.
            ChangeClassifier classifier = new ChangeClassifier(change.getChanges());
            handler.getCreatePatchHandler().nonTextChangesDetected(classifier.getNonText());
            try {
                // Empty target path and description, because paths come from the resolver rather
                // than from a target location.
                applyPatch(handler, parsedPatch, new Path(""), "", progress.newChild(50)); //$NON-NLS-1$
            } catch (CoreException ex) {
                throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, ex));
            } finally {
            	// Disposed in finally, so the parsed patch is released whether adding it succeeds
            	// or throws.
            	parsedPatch.dispose();
            }
        }
    }
    
    /**
     * Closes only those outgoing change sets that are still active. Current states for all
     * outgoing activities are fetched in one call (10 units), and the closing gets the other 90.
     * An activity whose change set is missing from the fetch result, or is no longer active, is
     * left out.
     */
    public static void closeAllOutgoingChanges(final IComponentSyncContext next, IProgressMonitor newChild) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(newChild, 100);
		Collection<IRemoteActivity> activities = next.getOutgoingActivitySource().getActivities();
        Collection<IRemoteActivity> activeActivities = NewCollection.arrayList();
        // A set, so several activities that share one change set cause one fetch entry.
        Set<ItemId<IChangeSet>> changeSets = NewCollection.hashSet();
        for(IRemoteActivity activity : activities){
            changeSets.add(PendingChangesUtil.getChangeSet(activity));
        }
        Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(Repositories.getRepository(next), changeSets, progress.newChild(10));
        for(IRemoteActivity activity : activities){
            IChangeSet changeSet = fetched.get(PendingChangesUtil.getChangeSet(activity));
            if (changeSet != null && changeSet.isActive())
                activeActivities.add(activity);
        }
        // The outgoing team place closes the change sets behind the collected active activities.
        next.getOutgoingTeamPlace().ensureClosed(ComponentSyncUtil.getChangeSetHandles(activeActivities), progress.newChild(90));
	}
    
    /**
     * Returns the first outgoing activity, in the source's iteration order, that the context
     * reports as both current and active, or null when none matches.
     */
    public static IOutgoingRemoteActivity getCurrentActivity(IComponentSyncContext context) {
    	Collection<IRemoteActivity> activities = context.getOutgoingActivitySource().getActivities();
    	for (IRemoteActivity activity : activities) {
    		if (context.isCurrent(activity) && context.isActive(activity) && activity instanceof IOutgoingRemoteActivity)
    			return (IOutgoingRemoteActivity)activity;
    	}
    	return null;
    }
	
	/**
	 * Same as the five-argument form, with failure on components loaded more than once turned off.
	 */
	public static void applyAsPatch(ApplyPatchDilemmaHandler handler, List<? extends ChangeSetWrapper> changeSets, boolean reverse,  IProgressMonitor monitor)
			throws TeamRepositoryException, OperationFailedException {
		applyAsPatch(handler, changeSets, reverse, false, monitor);
	}
	
	public static void applyAsPatch(ApplyPatchDilemmaHandler handler, List<? extends ChangeSetWrapper> changeSets, boolean reverse,
			boolean failWhenComponenentsLoadedMultipleTimes,  IProgressMonitor monitor)
			throws TeamRepositoryException, OperationFailedException {
		// Three units: subcomponent exclusion, the related-artifact check, and adding to the
		// model. Building the patch below is given the caller's monitor directly.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		// Ends up as the repository of the last in-context wrapper's namespace when there is one;
		// otherwise it is taken from the first change set and kept. With an empty list it stays
		// null.
		ITeamRepository repo = null;
		
		// One namespace per component; a later in-context wrapper for the same component replaces
		// the earlier entry.
		Map<ItemId<IComponent>, ItemNamespace> components = new HashMap<ItemId<IComponent>, ItemNamespace>();
		
		for (ChangeSetWrapper next : changeSets){
			IChangeSet set = next.getChangeSet();
			if(next instanceof ChangeSetInContextWrapper){
				ChangeSetInContextWrapper inc  = (ChangeSetInContextWrapper) next;
				components.put(ChangeSetUtil.getComponent(set), inc.getNamespace());
				repo = inc.getNamespace().getRepository();
			}
			if(repo == null)
				repo = ClientRepositoryUtil.getRepository(set);
		}
	
		Set<ItemNamespace> namespaces = NewCollection.hashSet();
		namespaces.addAll(components.values());
		List<IPathResolver> resolvers = new ArrayList<IPathResolver>();
		// A snapshot resolver is added only when some wrapper carried a namespace. Its repository
		// comes from whichever namespace the hash set yields first. Otherwise the fallback
		// resolver starts with an empty list.
		if(!namespaces.isEmpty()){
			resolvers.add(SnapshotPathResolver.create(NamespaceSetId.create(namespaces.iterator().next().getRepository(), namespaces)));
		}
		FallbackPathResolver fpr = new FallbackPathResolver(resolvers);
		ParsedPatch patch = null;
		try {
			// ChangeSetWrapper.getChangeSets unwraps the list. The reverse flag and the
			// multiple-load flag pass straight through to patch creation.
			patch =  ParsedPatch.createFromChangeSets(repo, ChangeSetWrapper.getChangeSets(changeSets), reverse, failWhenComponenentsLoadedMultipleTimes, fpr,  monitor);
			// Order matters: subcomponent info paths are stripped and link changes reported before
			// the patch reaches the model.
			excludeSubcomponentChanges(handler, patch, progress.newChild(1));
			warnOnRelatedArtifactChanges(handler, patch, progress.newChild(1));
			applyPatch(handler, patch, new Path(""), "", progress.newChild(1)); //$NON-NLS-1$
		} catch (DuplicateShareableException e) {
            // A duplicate shareable means one component is loaded in several workspaces, which is
            // reported with a fixed message instead of the exception's own text.
            throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, Messages.HistoryReverseChangesAction_multipleWorkspacesMessage));
        } catch (CoreException ex) {
            throw new OperationFailedException(StatusUtil.newStatus(ApplyPatchUtil.class, ex));
        } finally {
        	// patch stays null when creation itself threw, so there is nothing to dispose.
        	if (patch != null)
        		patch.dispose();
        }
	}

    /**
     * Scans the patch's affected paths, removes from the returned set every path whose file name
     * is the subcomponent info file name, and reports a subcomponent change to the handler once,
     * however many such paths were seen.
     */
    private static void excludeSubcomponentChanges(ApplyPatchDilemmaHandler handler, ParsedPatch patch, IProgressMonitor monitor) throws FileSystemException {
        Set<VersionablePath> versionablePaths = patch.getAffectedVersionablePaths(new Path(""), monitor); //$NON-NLS-1$
        boolean sawSubcomponentInfoChanges = false;
        for (Iterator<VersionablePath> pathIter = versionablePaths.iterator(); pathIter.hasNext();) {
            VersionablePath path = pathIter.next();
            // Only the file name is compared, so an info file at any folder depth matches.
            if (SubcomponentCommonUtils.infoFileName().equals(path.getFileName())) {
                sawSubcomponentInfoChanges = true;
                // Removal goes through the iterator, the only way to change the set during this
                // loop without a ConcurrentModificationException.
                pathIter.remove();
            }
        }
        if (sawSubcomponentInfoChanges) {
            handler.getCreatePatchHandler().reportSubcomponentChange();
        }
    }
    
    /**
     * For every state-change operation in every file patch, compares external links. Each
     * operation with a changed link delta triggers its own report, so the handler may hear about
     * related artifacts several times for one patch.
     */
    private static void warnOnRelatedArtifactChanges(ApplyPatchDilemmaHandler handler, ParsedPatch patch, IProgressMonitor monitor) throws TeamRepositoryException {
        Collection<ParsedFilePatch> filePatches = patch.getFilePatchSet();
        SubMonitor progress = SubMonitor.convert(monitor, filePatches.size());
        for (ParsedFilePatch p : filePatches) {
            // Each file gets two units: one for listing its operations and one for the link deltas
            // of its state-change operations.
            SubMonitor fileProgress = SubMonitor.convert(progress.newChild(1), 2);
            for (PatchOp op : p.getAllOps(fileProgress.newChild(1))) {
                if (op instanceof AbstractStateChangeOp) {
                    AbstractStateChangeOp stateChangeOp = (AbstractStateChangeOp) op;
                    LinkDiffReport delta = stateChangeOp.getExternalLinksDelta(fileProgress.newChild(1));
                    // A delta that reports unchanged means the operation keeps its external links
                    // as they are, so no warning is needed.
                    if (!delta.isUnchanged()) {
                        handler.reportUnmergedRelatedArtifacts();
                    }
                }
            }
        }
    }

}
