/*
 * Turns a collection of update wrappers, each pairing a before and after versionable state with a
 * current and a prior component, into change DTOs sorted into add, delete, move, modify and no-op
 * lists. A caller builds an instance, then calls calcLogicalChanges, which first bulk-fetches
 * every referenced state into a cache keyed by state id and then classifies each update, reading
 * states back through that cache. Every DTO is created from the EClass passed to the constructor
 * and filled in by one of the make*Change helpers, with DiffUtil supplying the bit mask of content
 * differences. The five lists and the cache are read back through the getters afterwards.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOPackage;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.service.IScmItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class ChangeUtils {
    private ServiceHelper services;
    private EClass basicChangeSubclass;
    private Collection<IUpdateWrapper> changes;
    /**
     * Filled only by calcLogicalChanges; each call appends to these lists, and the getters hand
     * out the lists themselves rather than copies.
     */
    private List<BasicChange> adds, deletes, noops, moves, modifies;
    private boolean fillInContent;
    private boolean isAnUpdate;
    private boolean excludeRootFolder;
    private Map<UUID, IComponentHandle> excludedComponents;
    /**
     * Keyed by state id, so the before and after states of one item occupy separate entries.
     */
    private Map<UUID, IVersionable> cachedVersionables;

    public ChangeUtils(Collection<IUpdateWrapper> changes, EClass basicChangeSubclass, boolean includeContent,
                       boolean excludeRootFolderChanges,
                       Map<UUID, IComponentHandle> componentsToExclude, ServiceHelper serviceHelper,
                       ISynchronizationTimes[] syncTimes) {
        this.changes = changes;
        this.services = serviceHelper;
        this.basicChangeSubclass = basicChangeSubclass;
        this.excludeRootFolder = excludeRootFolderChanges;
        this.excludedComponents = componentsToExclude;

        this.adds = new ArrayList<BasicChange>();
        this.deletes = new ArrayList<BasicChange>();
        this.noops = new ArrayList<BasicChange>();
        this.moves = new ArrayList<BasicChange>();
        this.modifies = new ArrayList<BasicChange>();
        this.cachedVersionables = new HashMap<UUID, IVersionable>();

        // EMF's isSuperTypeOf is true when the given class is FileAreaUpdate or one of its
        // supertypes; otherwise both flags stay false, setOptionalContent does nothing and
        // includeContent is ignored.
        if (basicChangeSubclass.isSuperTypeOf(FilesystemDTOPackage.eINSTANCE.getFileAreaUpdate())) {
            this.fillInContent = includeContent;
            this.isAnUpdate = true;
        }
    }

    /**
     * Empty until calcLogicalChanges has run; afterwards it holds every state fetched while
     * classifying.
     */
    public Map<UUID, IVersionable> getCachedVersionables() {
        return cachedVersionables;
    }

    public void calcLogicalChanges() throws TeamRepositoryException {
        // The bulk prefetch must run before the loop so that the fetchState calls below are mostly
        // cache hits instead of one service call each.
        initCachedVersionables();
        Iterator<IUpdateWrapper> iChanges = changes.iterator();
        while (iChanges.hasNext()) {
            IUpdateWrapper update = iChanges.next();
            if (update.getBeforeState() == null && update.getAfterState() != null) {
                // add
                if (!isExcluded(update.getComponent())) {
                    makeAddChange(update);
                }
            } else if (update.getBeforeState() != null && update.getAfterState() == null) {
                // delete
                if (!isExcluded(update.getComponent())) {
                    // The current component is passed explicitly because the cross-component
                    // branch below reuses this helper with the prior component instead.
                    makeDeleteChange(update, update.getComponent());
                }
            } else if (!update.getComponent().sameItemId(update.getPriorComponent())) {
                // delete and/or add
                if (isExcluded(update.getComponent()) && isExcluded(update.getPriorComponent())) {
                    // ignore
                } else if (isExcluded(update.getComponent())) {
                    // delete
                    makeDeleteChange(update, update.getPriorComponent());
                } else if (isExcluded(update.getPriorComponent())) {
                    // add
                    makeAddChange(update);
                } else {
                    // move
                    if (update.getBeforeState().sameStateId(update.getAfterState())) {
                        // Same state id in a different component: the item only changed component,
                        // so it is reported as a no-op rather than a move.
                        makeNoopChange(update);
                    } else {
                        // Different state ids across components always give a move (type 8), even
                        // when name and parent are unchanged, because the component itself
                        // changed.
                        IVersionable before = fetchState(update.getBeforeState());
                        IVersionable after = fetchState(update.getAfterState());
                        BasicChange change = makeMoveChange(update, before, after);
                        // Only content ids are compared here, so a cross-component move is
                        // upgraded to 12 on content changes alone; the same-component branch below
                        // also checks the executable flag.
                        if (after instanceof IFileItem) { // content changed
                            if (!((IFileItem) after).getContent().getContentId()
                                    .equals(((IFileItem) before).getContent().getContentId())) {
                                // moved and modified
                                change.setChangeType(12);
                                // 12 is the move value 8 combined with the modify value 4 that
                                // makeModifyChange uses, and the change stays in the moves list.
                                change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
                                setOptionalContent(change, after);
                            }
                        }
                    }
                }
            } else if ((update.getBeforeState() == null && update.getAfterState() == null)
                    || update.getBeforeState().sameStateId(update.getAfterState())) {
                // noop
                if (!isExcluded(update.getComponent())) {
                    makeNoopChange(update);
                }
            } else {
                if (!isExcluded(update.getComponent())) {
                    // Reached only when both states exist, the component is unchanged and the
                    // state ids differ.
                    IVersionable before = fetchState(update.getBeforeState());
                    IVersionable after = fetchState(update.getAfterState());
                    // A null-to-non-null parent or name counts as a move, as does any differing
                    // parent item id or name; for example renaming a.txt to b.txt under the same
                    // folder is a move, and if its content id also changed it becomes type 12.
                    if ((before.getParent() != null && !before.getParent().sameItemId(after.getParent()))
                        || (before.getName() != null && !before.getName().equals(after.getName()))
                        || (before.getParent() == null && after.getParent() != null)
                        || (before.getName() == null && after.getName() != null)) {
                        // move
                        BasicChange change = makeMoveChange(update, before, after);
                        // Unlike the cross-component case, a flipped executable flag with
                        // identical content also upgrades the move to 12.
                        if (after instanceof IFileItem) { // content or attributes changed
                            IFileItem beforeFile = (IFileItem) before;
                            IFileItem afterFile = (IFileItem) after;
                            if (!(afterFile.getContent().getContentId().equals(beforeFile.getContent().getContentId())
                                    && afterFile.isExecutable() == beforeFile.isExecutable())) {
                                // moved and modified
                                change.setChangeType(12);
                                change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
                                setOptionalContent(change, after);
                            }
                        }
                    } else if (!(after instanceof IFileItem)) {
                        // directory noop
                        makeNoopChange(update);
                    } else {
                        // modifies
                        makeModifyChange(update, before, after);
                    }
                }
            }
        }
    }

    /**
     * Fetches the before and after states of all changes in bulk and puts them into the cache.
     *
     * @throws TeamRepositoryException
     */
    private void initCachedVersionables() throws TeamRepositoryException {
        // Files and folders are collected separately so each kind goes to the service in its own
        // batch; handles that are neither are not prefetched and are later fetched one at a time
        // by fetchState.
        ArrayList<IFileItemHandle> filesToFetch = new ArrayList<IFileItemHandle>();
        ArrayList<IFolderHandle> foldersToFetch = new ArrayList<IFolderHandle>();
        {
            Iterator<IUpdateWrapper> iChanges = changes.iterator();
            while (iChanges.hasNext()) {
                IUpdateWrapper update = iChanges.next();
                {
                    IVersionableHandle beforeState = update.getBeforeState();
                    if (beforeState instanceof IFileItemHandle)
                        filesToFetch.add((IFileItemHandle) beforeState);
                    else if (beforeState instanceof IFolderHandle) foldersToFetch.add((IFolderHandle) beforeState);
                }
                {
                    IVersionableHandle afterState = update.getAfterState();
                    if (afterState instanceof IFileItemHandle)
                        filesToFetch.add((IFileItemHandle) afterState);
                    else if (afterState instanceof IFolderHandle) foldersToFetch.add((IFolderHandle) afterState);
                }
            }
        }
        if (!filesToFetch.isEmpty()) {
            IItemServiceIterator iFilesFetched = ScmServiceIteratorFactory.INSTANCE
                    .createFetchStatesIterator(services.getScmItemService(),
                            filesToFetch.toArray(new IVersionableHandle[filesToFetch.size()]), IScmItemService.COMPLETE);
            while (iFilesFetched.hasNext()) {
                IVersionable fileFetched = (IVersionable) iFilesFetched.next();
                // Results that come back null are skipped, so those states are not cached here and
                // fetchState later requests them individually.
                if (fileFetched != null) cachedVersionables.put(fileFetched.getStateId(), fileFetched);
            }
        }
        if (!foldersToFetch.isEmpty()) {
            IItemServiceIterator iFoldersFetched = ScmServiceIteratorFactory.INSTANCE
                    .createFetchStatesIterator(services.getScmItemService(),
                            foldersToFetch.toArray(new IVersionableHandle[foldersToFetch.size()]),
                            IScmItemService.COMPLETE);
            while (iFoldersFetched.hasNext()) {
                IVersionable folderFetched = (IVersionable) iFoldersFetched.next();
                if (folderFetched != null) cachedVersionables.put(folderFetched.getStateId(), folderFetched);
            }
        }
    }

    private IVersionable fetchState(IVersionableHandle versionableHandle) throws TeamRepositoryException {
        IVersionable versionable = cachedVersionables.get(versionableHandle.getStateId());
        if (versionable == null) {
            // Cache miss: a single COMPLETE fetch, stored under its own state id so later requests
            // for the same state hit the cache.
            versionable = services.getScmItemService().fetchState(versionableHandle, IScmItemService.COMPLETE);
            cachedVersionables.put(versionable.getStateId(), versionable);
        }
        return versionable;
    }

    private boolean isExcluded(IComponentHandle component) {
        // Only the keys of the exclusion map are consulted, by component item id; the mapped
        // handles are not used.
        return excludedComponents.containsKey(component.getItemId());
    }

    private void setOptionalContent(BasicChange change, IVersionable afterVersionable) {
        if (isAnUpdate) {
            // The cast relies on isAnUpdate, which the constructor sets only for
            // FileAreaUpdate-compatible classes.
            FileAreaUpdate update = (FileAreaUpdate) change;
            if (afterVersionable instanceof IFileItem) {
                FileItem afterFile = (FileItem) afterVersionable;
                // Timestamp and executable flag are always copied for files, but the content
                // itself only when the caller asked for it.
                update.setTimestamp(afterFile.getLastModified());
                update.setExecutable(afterFile.isExecutable());
                if (fillInContent) {
                    update.setOptionalContent(afterFile.getContent());
                }
            } else {
                // Folders and other non-file versionables are marked not executable and get no
                // timestamp or content.
                update.setExecutable(false);
            }
        }
    }

    private void makeNoopChange(IUpdateWrapper update) throws TeamRepositoryException {
        BasicChange change = makeChange(update);
        // 16 is the same value DiffUtil.compare returns for identical states.
        change.setChangeType(16);
        // The after state is null only when both states are null; then the no-op keeps just its
        // type, component, item and null state ids.
        IVersionableHandle state = change.afterState();
        if (state != null) {
            IVersionable versionable = fetchState(state);
            change.setSourceParent(versionable.getParent());
            change.setDestinationParent(versionable.getParent());
            change.setName(versionable.getName());
            setOptionalContent(change, versionable);
        }
        noops.add(change);
    }

    private void makeDeleteChange(IUpdateWrapper update, IComponentHandle component) throws TeamRepositoryException {
        // makeChange sets the current component first; the setComponent call below then overrides
        // it with the one passed in.
        BasicChange change = makeChange(update);
        change.setComponent(component);
        change.setChangeType(2);
        IVersionable versionable = fetchState(change.beforeState());
        // A state with no parent is dropped entirely, not added to deletes, when excludeRootFolder
        // is set; any other state is always kept.
        if (versionable.getParent() != null || !this.excludeRootFolder) {
            change.setSourceParent(versionable.getParent());
            change.setName(versionable.getName());
            deletes.add(change);
        }
    }

    private void makeAddChange(IUpdateWrapper update) throws TeamRepositoryException {
        BasicChange change = makeChange(update);
        // Mirrors makeDeleteChange but reads the after state and fills the destination parent and
        // optional content.
        change.setChangeType(1);
        IVersionable versionable = fetchState(change.afterState());
        if (versionable.getParent() != null || !this.excludeRootFolder) {
            change.setDestinationParent(versionable.getParent());
            change.setName(versionable.getName());
            setOptionalContent(change, versionable);
            adds.add(change);
        }
    }

    private BasicChange makeMoveChange(IUpdateWrapper update, IVersionable before, IVersionable after) {
        BasicChange change = makeChange(update);
        // The change is added to moves immediately and returned so callers can raise its type to
        // 12 and attach details and content afterwards.
        change.setChangeType(8);
        // Recorded even for same-component moves, where it equals the current component.
        change.setPreviousComponent(update.getPriorComponent());
        change.setSourceParent(before.getParent());
        change.setDestinationParent(after.getParent());
        change.setOldName(before.getName());
        change.setName(after.getName());
        moves.add(change);
        return change;
    }

    private void makeModifyChange(IUpdateWrapper update, IVersionable before, IVersionable after) {
        BasicChange change = makeChange(update);
        change.setChangeType(4);
        // Both states are expected to be files here, so DiffUtil fills in all four detail bits.
        change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
        change.setSourceParent(before.getParent());
        change.setDestinationParent(after.getParent());
        change.setName(after.getName());
        setOptionalContent(change, after);
        modifies.add(change);
    }

    private BasicChange makeChange(IUpdateWrapper update) {
        // Creating from the stored EClass lets one instance produce BasicChange or FileAreaUpdate
        // objects as the constructor was configured.
        BasicChange change = (BasicChange) FilesystemDTOFactory.eINSTANCE
                .create(basicChangeSubclass);
        change.setComponent(update.getComponent());
        change.setItem(update.getItem());
        IVersionableHandle state = update.getBeforeState();
        // Only the state ids are copied; a missing state becomes a null before or after id, which
        // is how adds and deletes are told apart downstream.
        if (state != null) change.setBefore(state.getStateId());
        else change.setBefore(null);
        state = update.getAfterState();
        if (state != null) change.setAfter(state.getStateId());
        else change.setAfter(null);
        return change;
    }

    /**
     * Each getter returns the live list, so changes made by the caller show up in this object.
     */
    public List<BasicChange> getAdds() {
        return adds;
    }

    public List<BasicChange> getDeletes() {
        return deletes;
    }

    public List<BasicChange> getMoves() {
        return moves;
    }

    public List<BasicChange> getModifies() {
        return modifies;
    }

    public List<BasicChange> getNoops() {
        return noops;
    }

}
