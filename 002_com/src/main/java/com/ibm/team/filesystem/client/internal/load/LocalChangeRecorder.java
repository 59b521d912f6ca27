/*
 * Records local edits found during a load, one LocalChangeRecord per repository item id, and later
 * replays them onto the sandbox. The edits are content, properties, link targets, moves and
 * renames, deletions and preserved subtrees. During the load the remember and preserve methods
 * find or create a record through getRecord; content changes also copy the local file to a safe
 * backup location first. replayLocalChanges runs performAutoResolve at most once, which works in
 * phases: find shareables, replay modifications, retry moves and renames in passes, apply
 * deletions, then auto-merge content that could not simply be restored. Items that cannot be
 * replayed cleanly get LocalConflictTracker records, and exceptions are folded into one IStatus.
 * The record map is guarded by synchronizing on itself, and the pending ILocalChange array given
 * at construction answers the has/contains queries.
 */
package com.ibm.team.filesystem.client.internal.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileItemInfoProxy;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.IShareableVisitor;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.LinkType;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.filesystem.client.internal.MetadataProperties;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictRecord;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictTracker;
import com.ibm.team.filesystem.client.internal.utils.VersionableStateCache;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Track local changes during a load operation and provide checks for local changes.
 */
public class LocalChangeRecorder {

    /**
     * Holds what one item looked like locally before the load so it can be redone afterwards. It
     * is an inner class so it can reach the recorder's sandbox and conflictTracker, and it talks
     * to the tracker through the item id of versionableHandle.
     */
    protected class LocalChangeRecord {
        /**
         * Its item id keys the record in changesToReplay and finds the conflict in the tracker.
         * The remember methods may replace it with a handle of a newer state of the same item.
         */
        private IVersionableHandle versionableHandle;

        private IRelativeLocation localPath;
        /**
         * Parent folder path the item had after the local move. replayMove uses it to recreate the
         * parent folder when that folder no longer exists.
         */
        private IRelativeLocation afterPath;
        /**
         * Location of the backup copy of a file or of a preserved subtree. Null or empty means
         * nothing is held aside.
         */
        private IRelativeLocation backupPath;
        /**
         * Set by recordSubtreeBackup and cleared again by clearSubtreeBackupInformation when
         * rememberMove consumes it.
         */
        private boolean preservedAfterCollision;
        /**
         * State the local edit was based on; getCommonAncestor turns it into the merge ancestor.
         * When the tracker already has a conflict for the item, that conflict's value is taken
         * instead, so repeated loads keep the older base.
         */
        private UUID beforeStateId;
        /**
         * Hash expected for the item after replay. It is compared with the copy file area's hash
         * to decide whether a restore or link change reached the recorded state.
         */
        private ContentHash hash;
        private boolean isContentChange;
        /**
         * Set by recordBlockedFileUpdate. It alone makes isModify true, and a blocked update is
         * always reported as incomplete.
         */
        private boolean isBlockedContentUpdate;
        /**
         * A non-null value is what marks the record as a link target change (see isTargetChange).
         */
        private String linkTarget;
        private boolean isDirectoryLink;

        /**
         * Property values before the local edit. replayPropertyChange compares them with the
         * values now in the sandbox to detect a concurrent change.
         */
        private Map<String, String> originalProperties;
        private Set<String> removedProperties;
        /**
         * Locally set values; an entry with a null value is skipped during replay. After replay
         * this and removedProperties hold only the entries that conflicted.
         */
        private Map<String, String> changedProperties;
        private String beforeName;
        /**
         * A non-null afterName or afterParent makes isMoveOrRename true; replayMove nulls each
         * pair once it is applied without conflict.
         */
        private String afterName;
        private IFolderHandle beforeParent;
        private IFolderHandle afterParent;

        /**
         * File properties put back by restoreFileProperties. Nothing is written unless
         * fileLineDelimiter is non-null.
         */
        private FileLineDelimiter fileLineDelimiter;
        private String contentType;
        private Boolean isExecutable;
        private boolean isDeletion;

        public void setLocalPath(IRelativeLocation path) {
            localPath = path;
        }

        public IRelativeLocation getLocalPath() {
            return localPath;
        }

        public void setBeforeStateId(UUID stateId) {
            beforeStateId = stateId;
        }

        public UUID getBeforeStateId() {
            return beforeStateId;
        }

        public void setAfterPath(IRelativeLocation path) {
            afterPath = path;
        }

        protected void setBackupPath(IRelativeLocation backupPath) {
            this.backupPath = backupPath;
        }

        protected IRelativeLocation getBackupPath() {
            return backupPath;
        }

        public boolean hasPreservedFile() {
            // An empty location counts as no backup, the same as null.
            if (backupPath != null && !backupPath.isEmpty())
                return true;
            return false;
        }

        /**
         * Copies the current file to a safe location chosen by LocalConflictTracker before the
         * load overwrites it, then marks the record as a content change. With an existing conflict
         * only the conflict's before state is taken and the hash is left as it was, so it may stay
         * null; restoreFileContent then reports the restore as incomplete, which sends the item to
         * the merge phase.
         */
        protected void recordContentChange(IShareable shareable, UUID stateId, ContentHash hash, FileLineDelimiter fileLineDelimiter, String contentType, Boolean isExecutable) throws FileSystemException {
            IRelativeLocation path = shareable.getLocalPath();
            IRelativeLocation backupPath = LocalConflictTracker.getSafeLocation(shareable);
            LocalConflictTracker.backupFile(getSandbox(), path, backupPath, null);
            setLocalPath(path);
            setBackupPath(backupPath);
            // An existing conflict already carries the base of an earlier unresolved edit; keeping
            // it means the merge ancestor stays the state the user actually edited from.
            if (hasExistingConflict())
                setBeforeStateId(getBeforeStateIdFromConflict());
            else {
                setBeforeStateId(stateId);
                setContentHash(hash);
            }
            setContentChange(true);
            setFileProperties(fileLineDelimiter, contentType, isExecutable);
        }

        /**
         * Same bookkeeping as recordContentChange but with no backup and without setting
         * isContentChange. The stored file properties are therefore written back only if the
         * record is also a content change or a blocked update.
         */
        public void recordContentProperties(Shareable shareable, UUID stateId, ContentHash hash, FileLineDelimiter fileLineDelimiter, String contentType, Boolean isExecutable) {
            IRelativeLocation path = shareable.getLocalPath();
            setLocalPath(path);
            if (hasExistingConflict())
                setBeforeStateId(getBeforeStateIdFromConflict());
            else {
                setBeforeStateId(stateId);
                setContentHash(hash);
            }
            setFileProperties(fileLineDelimiter, contentType, isExecutable);
        }

        /**
         * The shareable argument is not used; only the flag is set.
         */
        public void recordBlockedFileUpdate(Shareable shareable) {
            this.isBlockedContentUpdate = true;
        }

        protected void recordRename(String beforeName, String afterName) {
            this.beforeName = beforeName;
            this.afterName = afterName;
        }

        protected void recordMove(IFolderHandle beforeParent, IFolderHandle afterParent) {
            this.beforeParent = beforeParent;
            this.afterParent = afterParent;
        }

        /**
         * Stores the three collections as given, without copying; replayPropertyChange later
         * replaces changedProperties and removedProperties with new maps.
         */
        protected void recordPropertyChange(IRelativeLocation path, UUID stateId, Map<String, String> originalProperties, Map<String, String> changedProperties, Set<String> removedProperties) {
            setLocalPath(path);
            if (hasExistingConflict())
                setBeforeStateId(getBeforeStateIdFromConflict());
            else
                setBeforeStateId(stateId);
            this.originalProperties = originalProperties;
            this.changedProperties = changedProperties;
            this.removedProperties = removedProperties;
        }

        private boolean hasExistingConflict() {
            // A conflict is looked up by the item of versionableHandle, so the record's handle
            // must be set before any record method calls this.
            LocalConflictRecord conflict = conflictTracker.getConflict(versionableHandle);
            if (conflict != null) {
                return true;
            }
            return false;
        }

        private UUID getBeforeStateIdFromConflict() {
            LocalConflictRecord conflict = conflictTracker.getConflict(versionableHandle);
            if (conflict != null) {
                return conflict.getBeforeStateId();
            }
            return null;
        }

        /**
         * Does not set localPath; rememberLinkChanges does that before calling here. The hash is
         * kept only when no conflict exists, as with content.
         */
        protected void recordLinkChanges(UUID stateId, String target, boolean isDirectory, ContentHash hash) {
            if (hasExistingConflict())
                setBeforeStateId(getBeforeStateIdFromConflict());
            else {
                setBeforeStateId(stateId);
                setContentHash(hash);
            }
            this.linkTarget = target;
            this.isDirectoryLink = isDirectory;
        }

        /**
         * Points localPath at where the subtree was and backupPath at where it now sits, so
         * rememberMove can recover the original name.
         */
        protected void recordSubtreeBackup(IRelativeLocation originalLocation, IRelativeLocation newLocation) {
            preservedAfterCollision = true;
            setLocalPath(originalLocation);
            setBackupPath(newLocation);
        }

        /**
         * Called once rememberMove has consumed the preserved name, so a later move does not reuse
         * it.
         */
        public void clearSubtreeBackupInformation() {
            setBackupPath(null);
            preservedAfterCollision = false;
        }

        public void setFileProperties(FileLineDelimiter fileLineDelimiter, String contentType, Boolean isExecutable) {
            this.fileLineDelimiter = fileLineDelimiter;
            this.contentType = contentType;
            this.isExecutable = isExecutable;
        }

        public boolean isTargetChange() {
            if (linkTarget != null)
                return true;
            return false;
        }

        /**
         * Replays content, link target or blocked update (only the first that applies, in that
         * order), then properties on their own. The property replay is tried even when the first
         * step threw; the first exception is rethrown afterwards. Returns false when any part did
         * not reach the recorded state, and then marks a modification conflict on the item.
         */
        public boolean replayModification(IShareable shareable, IContextHandle connectionHandle, IComponentHandle component, Shed shed, SubMonitor progress) throws FileSystemException {
            boolean complete = true;
            FileSystemException exception = null;
            try {
                if (isContentChange()) {
                    if (!restoreFileContent(shareable, progress.newChild(1)))
                        complete = false;
                } else if (isTargetChange()) {
                    // Uses the recorder's sandbox field, not a parameter.
                    if (!replayTargetChange(shed, sandbox, shareable, connectionHandle, component, progress.newChild(1)))
                        complete = false;
                } else if (isBlockedContentUpdate) {
                    // For a blocked update only the recorded file properties are put back; the
                    // content is not, so the result is always incomplete.
                    restoreFileProperties(shareable, progress);
                    complete = false;
                }
            } catch (FileSystemException e) {
                exception = e;
                complete = false;
            }
            if (isPropertyChange()) {
                try {
                    if (!replayPropertyChange(shareable, connectionHandle, component, progress.newChild(1)))
                        complete = false;
                } catch (FileSystemException e) {
                    // A property failure does not replace an earlier content or link failure; only
                    // the first exception is rethrown.
                    if (exception == null) {
                        exception = e;
                    }
                    complete = false;
                }
            }
            // Throwing here skips the conflict flag below, so an exception leaves the conflict
            // record untouched by this method.
            if (exception != null)
                throw exception;
            if (!complete) {
                // Creates the conflict record if the tracker has none yet, filling it from this
                // record's fields.
                getLocalConflict().setModificationConflict(!complete);
            }
            return complete;
        }

        /**
         * Deletion wins over a move or rename on the same record; a record with neither counts as
         * replayed.
         */
        public boolean replayStructuralChange(IShareable shareable, IContextHandle connectionHandle, IComponentHandle component, Shed shed, SubMonitor progress) throws FileSystemException {
            if (isDeletion()) {
                return replayDelete(shareable, shed, progress);
            } else if (isMoveOrRename()) {
                return replayMove(shareable, connectionHandle, component, shed, progress);
            }
            return true;
        }

        /**
         * Three cases decide the result. With no backup, success only if the tracker already holds
         * a conflict for the item that is not a modification conflict. When the item still exists,
         * the backup bytes are written over it and the backup is deleted, and success depends on
         * the recorded hash. When the item is gone, the backup is moved back to the original path
         * and reported as success.
         */
        private boolean restoreFileContent(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
            SubMonitor progress = SubMonitor.convert(monitor, 5);
            IRelativeLocation backupPath = getBackupPath();
            if (backupPath == null) {
                LocalConflictRecord existing = conflictTracker.findExisting(versionableHandle);
                if (existing != null && !existing.isModificationConflict()) {
                    return true;
                }
                return false;
            }
            IRelativeLocation path = getLocalPath();
            // Resolves the backup location as a file shareable; the cast assumes the sandbox
            // returns the Shareable implementation.
            Shareable backupShareable = (Shareable) sandbox.findShareable(backupPath, ResourceType.FILE);
            if (shareable.exists(null)) {
                // When nothing exists at the backup location, the shareable of the local file
                // storage for the item's own path is used instead.
                if (!backupShareable.getFileStorage().exists(null)) {
                    IFileStorage storage = SharingManager.getInstance().getLocalFileStorage(shareable.getSandbox(), shareable.getLocalPath(), ResourceType.FILE);
                    backupShareable = storage.getShareable();
                }
                if (backupShareable.exists(null)) {
                    // The item info is read before the contents are written, so the hash check
                    // below compares with that earlier info.
                    FileItemInfo itemInfo = restoreFileProperties(shareable, progress);
                    // A dilemma handler that reports backups as disabled, so the write and delete
                    // done through backupShed make no further backups.
                    BackupDilemmaHandler handler = new BackupDilemmaHandler() {
                        public boolean backupEnabled() {
                            return false;
                        }
                    };
                    Shed backupShed = new Shed(handler);
                    try {
                        // Opens the backup file on disk under the sandbox root; a missing file
                        // surfaces as FileNotFoundException and is wrapped below.
                        InputStream stream = new UnsynchronizedBufferedInputStream(new FileInputStream((File) sandbox.getRoot().append(backupPath).getAdapter(File.class)));
                        FileOptions options = new FileOptions(true, (Shareable) shareable, null);
                        ((Shareable) shareable).getFileStorage().setContents(options, stream, backupShed, progress.newChild(1));
                        // The backup is deleted and the path cleared right after the copy, so a
                        // later replay does not copy it again.
                        backupShareable.getFileStorage().delete(backupShed, progress.newChild(1));
                        setBackupPath(null);
                        // Without a recorded hash a match cannot be shown, so the restore is
                        // treated as incomplete and the item is queued for merging.
                        if (hash == null)
                            return false;
                        if (itemInfo != null && itemInfo.getHash() != null && itemInfo.getHash().equals(hash))
                            return true;
                        return false;
                    } catch (FileSystemException e) {
                        // For a blocked update a failed write is not fatal: the backup is
                        // discarded and the restore reported as incomplete.
                        if (isBlockedContentUpdate) {
                            backupShareable.getFileStorage().delete(backupShed, progress.newChild(1));
                            setBackupPath(null);
                            return false;
                        }
                        throw e;
                    } catch (FileNotFoundException e) {
                        throw new FileSystemException(e);
                    }
                } else
                    throw new FileSystemException(NLS.bind(Messages.LocalConflictRecord_0, backupShareable.getFullPath().toString()));
            } else {
                // The item was removed during the load, so the backup is moved back to the
                // recorded local path; no hash check is made in this case.
                if (backupShareable.exists(null)) {
                    backupShareable.getFileStorage().move(sandbox, path, progress.newChild(1));
                    setBackupPath(null);
                    return true;
                } else
                    throw new FileSystemException(NLS.bind(Messages.LocalConflictRecord_0, backupShareable.getFullPath().toString()));
            }
        }

        /**
         * Reads the copy file area's info for the item and, only when a line delimiter was
         * recorded, writes the recorded delimiter, content type and executable flag. The content
         * changed flag and the last check stamp from the old info are kept. The returned info is
         * the one read before the update.
         */
        private FileItemInfo restoreFileProperties(IShareable shareable, SubMonitor progress) throws FileSystemException {
            ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(sandbox.getRoot());
            FileItemInfo itemInfo = cfa.getItemInfo(shareable.getLocalPath());
            if (fileLineDelimiter != null) {
                FileItemInfoProxy newInfo = new FileItemInfoProxy(itemInfo);
                newInfo.changeProperties(itemInfo.isContentChanged(), itemInfo.getLastContentChangeCheckStamp(), fileLineDelimiter, contentType, isExecutable);
                cfa.setItemMetaData(shareable.getLocalPath(), newInfo.getFileItemInfo(), ICopyFileArea.PropertyUpdate.PRESERVE, null, progress.newChild(1));
            }
            return itemInfo;
        }

        /**
         * Reads the current link info, then sets the recorded target. Success if the copy file
         * area already holds the recorded hash, or if the link info read before the change already
         * had the same target and the same directory or file kind. Any other case is reported as
         * incomplete.
         */
        private boolean replayTargetChange(Shed shed, ISandbox sandbox, IShareable shareable, IContextHandle connectionHandle, IComponentHandle component, SubMonitor progress)
                throws FileSystemException {
            IFileStorage fileStorage = ((IShareableInternal) shareable).getFileStorage();
            LinkInfo linkInfo = fileStorage.getLinkInfo(progress);
            fileStorage.setTarget(shed, linkTarget, isDirectoryLink, progress);
            if (hash != null) {
                ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(sandbox.getRoot());
                FileItemInfo itemInfo = cfa.getItemInfo(shareable.getLocalPath());
                if (itemInfo != null && itemInfo.getHash() != null && itemInfo.getHash().equals(hash))
                    return true;
            }
            // The type check maps LinkType.DIRECTORY to true and every other link type to false
            // before comparing with the recorded flag.
            if (linkInfo != null && linkInfo.getTarget().equals(linkTarget) && (linkInfo.getType() == LinkType.DIRECTORY) == isDirectoryLink)
                return true;
            return false;
        }

        /**
         * Builds the new property set from the current values. Each local change is applied even
         * when it conflicts; a conflict is when the current value differs from both the original
         * and the local value. Example: original "a", current "b", local "c" gives a conflict, yet
         * "c" is still written. Local "b" gives no conflict. A removal conflicts when the current
         * value differs from the original. The result is written through the copy file area, and
         * only conflicting entries are kept for later.
         */
        private boolean replayPropertyChange(IShareable shareable, IContextHandle connectionHandle, IComponentHandle component, IProgressMonitor monitor) throws FileSystemException {
            SubMonitor progress = SubMonitor.convert(monitor, 2);
            IMetadataProperties metadataProperties = shareable.getMetadataProperties(progress.newChild(1));
            Map<String, String> currentProperties = metadataProperties.getOriginalProperties();
            Map<String, String> newProperties = new HashMap<String, String>(currentProperties);
            boolean allGood = true;
            Map<String, String> changesToRemember = new HashMap<String, String>();
            Set<String> removalsToRemember = new HashSet<String>();

            for (Map.Entry<String, String> entry : changedProperties.entrySet()) {
                String property = entry.getKey();
                String local = entry.getValue();
                if (local == null)
                    continue; // property removal
                String original = originalProperties.get(property);
                String current = currentProperties.get(property);
                newProperties.put(property, local);
                // Reference equality is true when both are null, meaning the property still does
                // not exist, so there was no concurrent change.
                boolean nullOriginalStillNullCurrent = original == current;
                boolean haveOriginalMatchingCurrent = original != null && current != null && current.equals(original);
                if (!nullOriginalStillNullCurrent && !haveOriginalMatchingCurrent) {
                    boolean haveCurrentMatchingLocal = current != null && current.equals(local);
                    if (!haveCurrentMatchingLocal) {
                        changesToRemember.put(property, local);
                        allGood = false;
                    }
                }
            }
            // Removal example: original "x", current "x" removes it cleanly; current "y" still
            // removes it but records a conflict; original or current missing skips it.
            for (String property : removedProperties) {
                String original = originalProperties.get(property);
                if (original == null)
                    continue; // property was not present to remove
                String current = currentProperties.get(property);
                if (current == null)
                    continue; // already removed
                newProperties.remove(property);
                if (!current.equals(original)) {
                    // current value differs from the original, remember the removal as a conflict
                    removalsToRemember.add(property);
                    allGood = false;
                }
            }

            // Pairs the values as they were with the new values, so the copy file area gets both
            // the old and the wanted property sets.
            MetadataProperties propertyUpdate = new MetadataProperties(currentProperties, newProperties);
            getCopyFileArea(sandbox).setProperties(connectionHandle, component, versionableHandle, propertyUpdate, progress.newChild(1));
            // Only the unresolved entries remain, so isPropertyChange turns false once every
            // change applied cleanly.
            changedProperties = changesToRemember;
            removedProperties = removalsToRemember;
            if (!allGood) {
                // Passing !allGood is always true here; the conflict record is created on demand.
                getLocalConflict().setPropertyConflict(!allGood);
            }
            return allGood;
        }

        public void setContentHash(ContentHash hash) {
            this.hash = hash;
        }

        public boolean isPreservedAfterCollision() {
            return preservedAfterCollision;
        }

        /**
         * Deletes the item only if it still exists, so an item already gone counts as replayed;
         * the result is always true.
         */
        private boolean replayDelete(IShareable shareable, Shed shed, SubMonitor progress) throws FileSystemException {
            progress.setWorkRemaining(2);
            if (isDeletion() && shareable.exists(progress.newChild(1))) {
                IFileStorage fileStorage = ((IShareableInternal) shareable).getFileStorage();
                fileStorage.delete(shed, progress.newChild(1));
            }
            return true;
        }

        /**
         * Moves the item under the recorded parent with the recorded name. A conflict is found
         * when the current parent differs from beforeParent, when the current name differs from
         * beforeName, or when something already sits at the destination; that item is deleted and
         * remembered. Example: beforeName "a.txt", afterName "b.txt", item now named "c.txt" gives
         * a rename conflict, yet it is still moved to "b.txt". Returns false if the item or its
         * parent cannot be found, so performAutoResolve can retry.
         */
        private boolean replayMove(IShareable shareable, IContextHandle connectionHandle, IComponentHandle component, Shed shed, SubMonitor monitor) throws FileSystemException {
            monitor.setWorkRemaining(10);
            IShareable parentShareable;
            String name;
            boolean reparentConflict = false;

            // An item that does not exist yet may appear after another move in a later pass, so
            // this is a retryable failure, not an exception.
            if (!shareable.exists(monitor.newChild(1)))
                return false;

            if (afterParent == null) {
                // parent has not changed
                parentShareable = ((Shareable) shareable).getParent();
            } else {
                // Finds the wanted parent folder by its repository handle in the tracker's
                // connection and component.
                parentShareable = sandbox.findShareable(connectionHandle, component, afterParent, monitor.newChild(1));
                if (((Shareable) shareable).getParent() != null) {
                    IVersionableHandle currentParent = ((Shareable) shareable).getParent().getRemote(monitor.newChild(1));
                    if (currentParent != null) {
                        // Compares item ids only, so a new state of the same parent folder is not
                        // a reparent conflict.
                        reparentConflict = !currentParent.sameItemId(beforeParent);
                    }
                }
            }
            if (parentShareable == null || !parentShareable.exists(monitor.newChild(1))) {
                if (afterPath == null) {
                    // parent is missing and there is no path to recreate it
                    return false;
                }
                // Falls back to the recorded parent path and creates that folder locally so the
                // move can go on.
                parentShareable = sandbox.findShareable(afterPath, ResourceType.FOLDER);
                ((IShareableInternal) parentShareable).getFileStorage().create(true, null, monitor.newChild(1));
            }

            boolean renameConflict = false;
            if (afterName == null) {
                // name has not changed
                name = shareable.getLocalPath().getName();
            } else {
                name = afterName;
                renameConflict = !shareable.getLocalPath().getName().equals(beforeName);
            }
            IFileStorage fileStorage = ((IShareableInternal) shareable).getFileStorage();
            IRelativeLocation newPath = parentShareable.getLocalPath().append(name);
            IShareable targetShareable = sandbox.findShareable(newPath, shareable.getResourceType(monitor.newChild(1)));
            IVersionableHandle deletedDuringReplay = null;
            // The destination is occupied. Its versionable is kept for the conflict record and it
            // is deleted through the shed before the move.
            if (targetShareable.exists(monitor.newChild(1))) {
                IFileStorage targetFileStorage = ((IShareableInternal) targetShareable).getFileStorage();
                deletedDuringReplay = targetShareable.getVersionable(monitor.newChild(1));
                targetFileStorage.delete(shed, monitor.newChild(1));
            }
            fileStorage.move(sandbox, newPath, monitor.newChild(1));
            setLocalPath(newPath);
            // Only updates an existing conflict's path; no conflict is created just because the
            // item moved.
            LocalConflictRecord existing = getLocalConflict(false);
            if (existing != null) {
                existing.setLocalPath(newPath);
            }
            // Parts applied without conflict are cleared, so isMoveOrRename reflects only what
            // still conflicts.
            if (!renameConflict) {
                beforeName = null;
                afterName = null;
            }
            if (!reparentConflict) {
                beforeParent = null;
                afterParent = null;
            }
            boolean isConflict = renameConflict || reparentConflict || deletedDuringReplay != null;
            if (isConflict) {
                // Creating the conflict here also copies this record's path, base state and
                // deletion flag into it.
                getLocalConflict().setDeletedDuringReplay(deletedDuringReplay);
                getLocalConflict().setMoveOrRenameConflict(isConflict);
            }
            return !isConflict;
        }

        public boolean isContentChange() {
            return isContentChange;
        }

        public void setContentChange(boolean isContentChange) {
            this.isContentChange = isContentChange;
        }

        public boolean isDeletion() {
            return isDeletion;
        }

        public void setDeletion(boolean isDeletion) {
            this.isDeletion = isDeletion;
        }

        public boolean isPropertyChange() {
            // By operator precedence this is true when either collection is non-empty; null
            // collections count as empty.
            if (changedProperties != null && !changedProperties.isEmpty() || (removedProperties != null && !removedProperties.isEmpty()))
                return true;
            return false;
        }

        public boolean isModify() {
            // Recorded content properties alone do not count as a modification.
            if (isTargetChange() || isContentChange() || isPropertyChange() || isBlockedContentUpdate)
                return true;
            return false;
        }

        public boolean isMoveOrRename() {
            if (afterName == null && afterParent == null)
                return false;
            return true;
        }

        public boolean isStructuralChange() {
            if (isMoveOrRename() || isDeletion())
                return true;
            return false;
        }

        /**
         * Shortcut that always creates the conflict when it is missing.
         */
        private LocalConflictRecord getLocalConflict() {
            return getLocalConflict(true);
        }

        /**
         * Without createIfMissing it returns the tracker's record or null as is. Otherwise the
         * conflict is created if missing, and gaps in it are filled from this record: path and
         * before state only when unset. The deletion flag is forced to match, the content change
         * flag is only ever switched on, and the handle is replaced when this record's handle has
         * a state id that differs.
         */
        private LocalConflictRecord getLocalConflict(boolean createIfMissing) {
            LocalConflictRecord conflict = conflictTracker.getConflict(versionableHandle);
            if (!createIfMissing)
                return conflict;
            if (conflict == null) {
                conflict = conflictTracker.createConflict(versionableHandle);
            }
            if (conflict.getLocalPath() == null) {
                conflict.setLocalPath(localPath);
            }
            if (conflict.getBeforeStateId() == null) {
                conflict.setBeforeStateId(beforeStateId);
            }
            if (conflict.isDeletion() != isDeletion())
                conflict.setDeletion(isDeletion());
            if (!conflict.isContentChange() && isContentChange())
                conflict.setContentChange(isContentChange());
            if (versionableHandle.getStateId() != null && !conflict.getVersionableHandle().sameStateId(versionableHandle))
                conflict.setVersionableHandle(versionableHandle);
            return conflict;
        }

        public void setVersionableHandle(IVersionableHandle versionable) {
            this.versionableHandle = versionable;
        }

        public IVersionableHandle getVersionableHandle() {
            return versionableHandle;
        }

        /**
         * Builds a handle of the same item type and item id at beforeStateId, which the merge
         * phase fetches as the ancestor; returns null when either part is missing.
         */
        public IVersionableHandle getCommonAncestor() {
            if (getVersionableHandle() != null && getBeforeStateId() != null) {
                return (IVersionableHandle) getVersionableHandle().getItemType().createItemHandle(getVersionableHandle().getItemId(), getBeforeStateId());
            }
            return null;
        }

    }

    private ISandbox sandbox;
    private LocalConflictTracker conflictTracker;
    /**
     * Records keyed by item id. The map itself is also the lock for every read or write of it.
     */
    private Map<UUID, LocalChangeRecord> changesToReplay = new HashMap<UUID, LocalChangeRecord>();
    /**
     * Pending local changes given at construction; may be null, in which case the query methods
     * report no change.
     */
    private ILocalChange[] localChanges;
    /**
     * Set once replayLocalChanges has run, whether or not the replay succeeded.
     */
    private boolean localChangesReplayed = false;

    /**
     * The sandbox and tracker are required; a null for either throws IllegalArgumentException.
     * pendingChanges may be null.
     */
    public LocalChangeRecorder(ISandbox sandbox, LocalConflictTracker localConflictTracker, ILocalChange[] pendingChanges) {
        super();
        if (sandbox == null)
            throw new IllegalArgumentException();
        if (localConflictTracker == null)
            throw new IllegalArgumentException();
        this.sandbox = sandbox;
        this.conflictTracker = localConflictTracker;
        this.localChanges = pendingChanges;
    }

    /**
     * Find-or-create under the map lock, so concurrent remember calls for one item share a single
     * record.
     */
    private LocalChangeRecord getRecord(IVersionableHandle versionable) {
        synchronized (changesToReplay) {
            LocalChangeRecord existing = findExisting(versionable);
            if (existing == null) {
                existing = new LocalChangeRecord();
                existing.setVersionableHandle(versionable);
                changesToReplay.put(versionable.getItemId(), existing);
            }
            return existing;
        }
    }

    /**
     * Lookup is by item id only; the state id of the given handle is ignored.
     */
    public LocalChangeRecord findExisting(IVersionableHandle versionable) {
        synchronized (changesToReplay) {
            return changesToReplay.get(versionable.getItemId());
        }
    }

    private ISandbox getSandbox() {
        return sandbox;
    }

    /**
     * Throws when no copy file area is registered for the sandbox root, instead of returning null.
     */
    private ICopyFileArea getCopyFileArea(ISandbox sandbox) throws FileSystemException {
        ICopyFileArea cfa = ICopyFileAreaManager.instance.getCopyFileAreaForPath(sandbox.getRoot());
        if (cfa == null)
            throw new FileSystemException(NLS.bind(Messages.MergeLoadMutator_25, sandbox.getRoot().toString()));
        return cfa;
    }

    /**
     * If the file being overwritten is itself some record's backup, that backup is copied to a new
     * safe location and the record is pointed at it. No record is made for the backup file itself.
     * Otherwise the item's record is found or created, its handle updated and the content change
     * recorded with a fresh backup.
     */
    public void rememberContent(IVersionableHandle versionable, UUID stateId, ContentHash hash, IShareable shareable, FileLineDelimiter fileLineDelimiter, String contentType,
            Boolean isExecutable, BackupDilemmaHandler dilemmaHandler) throws FileSystemException {

        LocalChangeRecord record = getRecordForBackupPath(shareable.getLocalPath());
        if (record != null) {
            IRelativeLocation path = shareable.getLocalPath();
            IRelativeLocation backupPath = LocalConflictTracker.getSafeLocation(shareable);
            LocalConflictTracker.backupFile(getSandbox(), path, backupPath, null);
            record.setBackupPath(backupPath);
            return;
        }
        // setVersionableHandle is repeated on a found record so it carries the newest state of the
        // item.
        record = getRecord(versionable);
        record.setVersionableHandle(versionable);
        record.recordContentChange(shareable, stateId, hash, fileLineDelimiter, contentType, isExecutable);
    }

    /**
     * Only paths that the tracker calls safe locations can be backups; for those the records are
     * scanned one by one under the lock.
     */
    private LocalChangeRecord getRecordForBackupPath(IRelativeLocation location) {
        if (LocalConflictTracker.isSafeLocation(location)) {
            synchronized (changesToReplay) {
                for (LocalChangeRecord record : changesToReplay.values()) {
                    if (record.getBackupPath() != null) {
                        if (record.getBackupPath().equals(location)) {
                            return record;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void rememberBlockedFileUpdate(Shareable shareable, IVersionableHandle versionable) {
        LocalChangeRecord record = getRecord(versionable);
        record.setVersionableHandle(versionable);
        record.recordBlockedFileUpdate(shareable);
    }

    public void rememberContentProperties(IVersionableHandle versionable, UUID stateId, ContentHash hash, Shareable shareable, FileLineDelimiter fileLineDelimiter, String contentType,
            Boolean isExecutable) {
        LocalChangeRecord record = getRecord(versionable);
        record.setVersionableHandle(versionable);
        record.recordContentProperties(shareable, stateId, hash, fileLineDelimiter, contentType, isExecutable);
    }

    /**
     * Records a local move or rename of localChange's target. If the item was preserved aside
     * earlier, the name is taken from the path kept before preservation, since the shareable now
     * sits at the backup location, and the preservation info is cleared. The record then gets the
     * original path, the new parent path, a rename when the name differs from the original one,
     * and a move when a target parent is known.
     */
    public void rememberMove(FileAreaUpdate update, ILocalChange localChange, Shareable shareable, IProgressMonitor monitor) {
        LocalChangeRecord record = getRecord(localChange.getTarget());
        String name = shareable.getLocalPath().getName();
        if (record.isPreservedAfterCollision()) {
            // use the name recorded before the subtree was preserved
            name = record.getLocalPath().getName();
            record.clearSubtreeBackupInformation();
        } else {
            name = shareable.getLocalPath().getName();
        }

        record.setLocalPath(localChange.getOriginalPath());
        record.setAfterPath(localChange.getPath().getParent());
        if (!name.equals(localChange.getOriginalPath().getName())) {
            record.recordRename(localChange.getOriginalPath().getName(), name);
        }
        if (localChange.getTargetParent() != null) {
            FileItemInfo existingInfo;
            try {
                // The before parent comes from the shareable's file item info; if reading it
                // fails, the failure is logged and the update's parent is used.
                existingInfo = shareable.getFileItemInfo(monitor);
            } catch (FileSystemException e) {
                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
                existingInfo = null;
            }
            record.recordMove(existingInfo == null ? update.parent() : existingInfo.getParent(), localChange.getTargetParent());
        }
    }

    /**
     * Only the path and flag are recorded; no before state or hash is kept for a deletion.
     */
    public void rememberDeletion(IRelativeLocation path, IVersionableHandle item) {
        LocalChangeRecord change = getRecord(item);
        change.setLocalPath(path);
        change.setDeletion(true);
    }

    public void rememberPropertyChanges(Shareable shareable, IVersionableHandle item, UUID stateId, Map<String, String> originalProperties, Map<String, String> changedProperties,
            Set<String> removedProperties) {
        LocalChangeRecord change = getRecord(item);
        change.recordPropertyChange(shareable.getLocalPath(), stateId, originalProperties, changedProperties, removedProperties);
    }

    /**
     * The local path is set here because recordLinkChanges does not set it.
     */
    public void rememberLinkChanges(Shareable shareable, IVersionableHandle item, UUID stateId, String localTarget, boolean localIsDirectoryLink, ContentHash hash) {
        LocalChangeRecord change = getRecord(item);
        change.setLocalPath(shareable.getLocalPath());
        change.recordLinkChanges(stateId, localTarget, localIsDirectoryLink, hash);
    }

    /**
     * Moves the shareable's subtree to a safe location before the load replaces it. With no
     * versionable, the moved item may itself be a backup, so a record whose backup path was the
     * old location is pointed at the new one. Otherwise the item's record remembers both locations
     * for rememberMove.
     */
    public void preserveSubtree(IVersionableHandle versionable, IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
        IFileStorage fs = ((IShareableInternal) shareable).getFileStorage();
        IRelativeLocation originalLocation = shareable.getLocalPath();
        IRelativeLocation newLocation = LocalConflictTracker.getSafeLocation(shareable);
        fs.move(shareable.getSandbox(), newLocation, monitor);
        if (versionable == null) {
            LocalChangeRecord recordForBackupPath = getRecordForBackupPath(originalLocation);
            if (recordForBackupPath != null)
                recordForBackupPath.setBackupPath(newLocation);
        } else {
            LocalChangeRecord change = getRecord(versionable);
            change.recordSubtreeBackup(originalLocation, newLocation);
        }
    }

    /**
     * Returns a copy made under the lock, so replay can iterate without holding the lock.
     */
    public Collection<LocalChangeRecord> getChangesToReplay() {
        synchronized (changesToReplay) {
            ArrayList<LocalChangeRecord> result = new ArrayList<LocalChangeRecord>();
            for (LocalChangeRecord record : changesToReplay.values()) {
                result.add(record);
            }
            return result;
        }
    }

    /**
     * The sandbox is searched in the tracker's connection and component.
     */
    private IShareable findShareable(IVersionableHandle versionable, IProgressMonitor monitor) throws FileSystemException {
        return getSandbox().findShareable(conflictTracker.getContext().getConnection(), conflictTracker.getContext().getComponent(), versionable, monitor);
    }

    /**
     * Replays every record in phases, going on past per-item failures and keeping the first
     * exception per item id. The phases are: look up shareables, replay modifications, retry moves
     * and renames until no progress is made, replay deletions, then auto-merge content that failed
     * to restore. Returns OK, the single failure's status, or a MultiStatus of all failures.
     */
    public IStatus performAutoResolve(Shed shed, IProgressMonitor monitor) {
        Collection<LocalChangeRecord> changes = getChangesToReplay();
        if (changes.isEmpty())
            return Status.OK_STATUS;
        // Two units per record; the lookups take one each and the later phases draw from the rest.
        SubMonitor progress = SubMonitor.convert(monitor, changes.size() * 2);
        ISandbox sandbox = getSandbox();

        /**
         * Find shareables.
         */
        Map<UUID, IShareable> shareablesMap = new HashMap<UUID, IShareable>();
        // First failure per item id wins; later phases add an exception only when the item has
        // none yet.
        Map<UUID, Throwable> exceptions = new HashMap<UUID, Throwable>();
        for (LocalChangeRecord record : changes) {
            try {
                IShareable shareable = findShareable(record.getVersionableHandle(), progress.newChild(1));
                shareablesMap.put(record.getVersionableHandle().getItemId(), shareable);
            } catch (Throwable e) {
                exceptions.put(record.getVersionableHandle().getItemId(), e);
            }
        }
        // The map is empty only if every lookup threw, so the status lists one failure per item.
        if (shareablesMap.isEmpty())
            return asStatus(exceptions);

        /**
         * Restore non-structural changes (modifications) and note merge work
         */
        VersionableStateCache stateCache = null;
        // Content changes whose plain restore failed; the state cache is created from the first
        // such item's repository and then gathers the proposed and ancestor states for the merge
        // phase.
        List<LocalChangeRecord> performMerge = new ArrayList<LocalChangeRecord>();
        for (LocalChangeRecord record : changes) {
            UUID itemId = record.getVersionableHandle().getItemId();
            IShareable shareable = shareablesMap.get(itemId);
            // Items with no shareable or nothing to modify are left to the structural phases.
            if (shareable == null || !record.isModify())
                continue;
            try {
                boolean success = record.replayModification(shareable, conflictTracker.getContext().getConnection(), conflictTracker.getContext().getComponent(), shed,
                        progress.newChild(1));
                if (!success) {
                    // Only content changes go on to merging; failed property, link or blocked
                    // replays stay as conflict records.
                    if (record.isContentChange()) {
                        if (stateCache == null) {
                            ISharingDescriptor sharingDescriptor = shareable.getShare(progress.newChild(1)).getSharingDescriptor();
                            ITeamRepository repository = IRepositoryResolver.EXISTING_SHARED.getRepoFor(null, sharingDescriptor.getRepositoryId());
                            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repository);
                            stateCache = new VersionableStateCache(manager);
                        }
                        performMerge.add(record);
                        stateCache.add(record.getVersionableHandle());
                        // Without a before state there is no ancestor to fetch; the merge phase
                        // then only checks whether the file is still dirty.
                        if (record.getBeforeStateId() != null) {
                            stateCache.add(record.getCommonAncestor());
                        }
                    }
                }
            } catch (Throwable e) {
                if (exceptions.get(itemId) == null) {
                    exceptions.put(itemId, e);
                }
            }
        }

        /**
         * Find moves and renames
         */
        Map<UUID, LocalChangeRecord> movesAndRenames = new HashMap<UUID, LocalChangeRecord>();
        for (LocalChangeRecord record : changes) {
            UUID itemId = record.getVersionableHandle().getItemId();
            IShareable shareable = shareablesMap.get(itemId);
            if (shareable == null || !record.isMoveOrRename()) {
                continue;
            }
            movesAndRenames.put(itemId, record);
        }

        /**
         * Restore moves and renames
         */
        boolean needAnotherPass = !movesAndRenames.isEmpty();
        Map<UUID, Throwable> moveExceptions = new HashMap<UUID, Throwable>();
        boolean changeWasResolved;
        boolean changeFailed;
        while (needAnotherPass) {
            changeWasResolved = false;
            changeFailed = false;
            Set<UUID> toTry = new HashSet<UUID>(movesAndRenames.keySet());
            for (UUID uuid : toTry) {
                LocalChangeRecord record = movesAndRenames.get(uuid);
                IShareable shareable = shareablesMap.get(uuid);
                try {
                    boolean success = record.replayStructuralChange(shareable, conflictTracker.getContext().getConnection(), conflictTracker.getContext().getComponent(), shed,
                            progress.newChild(1));
                    // Drops the exception from an earlier pass, so only the last failure of an
                    // item is reported.
                    moveExceptions.remove(uuid);
                    if (success) {
                        changeWasResolved = true;
                        movesAndRenames.remove(uuid);
                        // The item's path changed, so its shareable is looked up again for the
                        // deletion and merge phases.
                        shareable = sandbox.findShareable(conflictTracker.getContext().getConnection(), conflictTracker.getContext().getComponent(), record.getVersionableHandle(),
                                progress.newChild(1));
                        shareablesMap.put(record.getVersionableHandle().getItemId(), shareable);
                    } else {
                        changeFailed = true;
                    }
                } catch (Throwable e) {
                    changeFailed = true;
                    moveExceptions.put(uuid, e);
                }
            }
            // Non-short-circuit and; both flags are plain booleans, so the result is the same as
            // with &&.
            needAnotherPass = changeWasResolved & changeFailed;
        }
        /* sort out the exceptions */
        if (!moveExceptions.isEmpty()) {
            for (Map.Entry<UUID, Throwable> entry : moveExceptions.entrySet()) {
                if (exceptions.get(entry.getKey()) == null) {
                    exceptions.put(entry.getKey(), entry.getValue());
                }
            }
        }

        /**
         * Restore deletions
         */
        for (LocalChangeRecord record : changes) {
            if (!record.isDeletion())
                continue;
            UUID itemId = record.getVersionableHandle().getItemId();
            IShareable shareable = shareablesMap.get(itemId);
            try {
                if (shareable != null) {
                    record.replayStructuralChange(shareable, conflictTracker.getContext().getConnection(), conflictTracker.getContext().getComponent(), shed,
                            progress.newChild(1));
                }
            } catch (Throwable e) {
                if (exceptions.get(itemId) == null) {
                    exceptions.put(itemId, e);
                }
            }
        }

        /**
         * Perform content merge
         */
        IFileContentMerger fileContentMerger = SharingManager.getInstance().getFileContentMerger();
        // The state cache is filled once before the loop. If that throws, every item queued for
        // merging is given that exception unless it already has one.
        if (!performMerge.isEmpty()) {
            try {
                stateCache.populate(progress.newChild(1));
                for (LocalChangeRecord record : performMerge) {
                    UUID itemId = record.getVersionableHandle().getItemId();
                    try {
                        IShareable shareable = shareablesMap.get(itemId);
                        ISharingDescriptor sharingDescriptor = shareable.getShare(progress.newChild(1)).getSharingDescriptor();
                        ITeamRepository repository = IRepositoryResolver.EXISTING_SHARED.getRepoFor(null, sharingDescriptor.getRepositoryId());
                        IFileItem proposedItem = (IFileItem) stateCache.getVersionable(record.getVersionableHandle());
                        if (proposedItem == null)
                            throw new FileSystemException(NLS.bind(Messages.LocalConflictTracker_0, shareable.getLocalPath()));
                        if (sharingDescriptor != null) {
                            // With no ancestor state the conflict is cleared only if
                            // LocalChangeManager no longer finds the content dirty; otherwise the
                            // conflict stays as it is.
                            if (record.getBeforeStateId() == null) {
                                if (!LocalChangeManager.getInstance().isContentDirty(shareable, progress.newChild(1))) {
                                    // SUCCESS
                                    LocalConflictRecord conflict = conflictTracker.getConflict(record.getVersionableHandle());
                                    if (conflict != null) {
                                        conflict.setModificationConflict(false);
                                        // The conflict is dropped from the tracker only when
                                        // isComplete reports nothing else left open.
                                        if (conflict.isComplete()) {
                                            conflictTracker.remove(record.getVersionableHandle());
                                        }
                                    }
                                }
                            } else {
                                IFileItem commonAncestorItem = (IFileItem) stateCache.getVersionable(record.getCommonAncestor());
                                if (commonAncestorItem == null)
                                    throw new FileSystemException(NLS.bind(Messages.LocalConflictTracker_1, shareable.getLocalPath()));
                                // Three-way merge of the ancestor state, the proposed state and
                                // the local file; a status that is not OK leaves the modification
                                // conflict in place.
                                IStatus status = fileContentMerger.performAutoMerge(repository, commonAncestorItem, proposedItem, shareable, null, shed, progress.newChild(1));
                                if (status.isOK()) {
                                    // SUCCESS
                                    LocalConflictRecord conflict = conflictTracker.getConflict(record.getVersionableHandle());
                                    if (conflict != null) {
                                        conflict.setModificationConflict(false);
                                        if (conflict.isComplete()) {
                                            conflictTracker.remove(record.getVersionableHandle());
                                        }
                                    }
                                    // After a merge, files with a specific delimiter other than
                                    // platform, none or the current platform's are converted to
                                    // that delimiter. A failed conversion is only logged and does
                                    // not fail the merge.
                                    FileLineDelimiter lineDelimiter = shareable.getLineDelimiter(progress.newChild(1));
                                    if (!lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_PLATFORM) && !lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_NONE)
                                            && !lineDelimiter.equals(FileLineDelimiter.getPlatformDelimiter())) {
                                        try {
                                            fileContentMerger
                                                    .convertLineDelimiter(shareable, proposedItem, lineDelimiter, shed, progress.newChild(1));
                                        } catch (Exception e) {
                                            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        if (exceptions.get(itemId) == null) {
                            exceptions.put(itemId, e);
                        }
                    }
                }
            } catch (Throwable e) {
                // A failure outside the per-item handling, such as in populate, is charged to
                // every queued item still without an exception.
                for (LocalChangeRecord localConflictRecord : performMerge) {
                    UUID itemId = localConflictRecord.getVersionableHandle().getItemId();
                    if (exceptions.get(itemId) == null) {
                        exceptions.put(itemId, e);
                    }
                }
            }
        }

        if (!exceptions.isEmpty())
            return asStatus(exceptions);
        return Status.OK_STATUS;
    }

    /**
     * One failure gives its own status. Several are wrapped in a MultiStatus whose severity
     * Eclipse derives from the children; IStatus.OK is passed as its code.
     */
    private IStatus asStatus(Map<UUID, Throwable> exceptions) {
        if (exceptions.size() == 1) {
            return FileSystemStatusUtil.getStatusFor(exceptions.values().iterator().next());
        } else {
            IStatus[] children = new IStatus[exceptions.size()];
            int i = 0;
            for (Throwable t : exceptions.values()) {
                children[i++] = FileSystemStatusUtil.getStatusFor(t);
            }
            return new MultiStatus("com.ibm.team.filesystem.client", IStatus.OK, children, Messages.LocalConflictTracker_2, null);
        }
    }

    public boolean isLocalChangesReplayed() {
        return localChangesReplayed;
    }

    /**
     * Runs the replay at most once per recorder; the flag is set in finally, so even a thrown
     * failure stops a second run, and later calls return OK.
     */
    public IStatus replayLocalChanges(Shed shed, IProgressMonitor progress) {
        if (!isLocalChangesReplayed()) {
            try {
                return performAutoResolve(shed, progress);
            } finally {
                localChangesReplayed = true;
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Linear scan returning the first pending change whose target has the same item id; null when
     * none match or no array was given.
     */
    public ILocalChange getLocalChange(IVersionableHandle item) {
        if (this.localChanges != null) {
            for (ILocalChange localChange : this.localChanges) {
                if (localChange.getTarget().sameItemId(item)) {
                    return localChange;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Only a change for which isType(1) holds is returned; any other match gives null.
     */
    public ILocalChange getLocalContentChange(IVersionableHandle item) {
        ILocalChange localChange = getLocalChange(item);
        if (localChange != null && localChange.isType(1)) {
            return localChange;
        }
        return null;
    }

    /**
     * Determine whether the named item of the associated component and context has local content changes in the associated repository. If the named item does
     * not exist in the repository, then simply return true.
     * 
     * @param shareable The named artifact
     * @throws FileSystemException
     */
    public boolean hasLocalContentChange(IShareable shareable, SubMonitor subMonitor) throws FileSystemException {
        // With no pending changes the answer is false without asking the sandbox for the remote
        // item.
        if (localChanges == null) {
            return false;
        }
        IVersionableHandle remote = shareable.getRemote(subMonitor);
        // An item unknown to the repository has no ancestor for resolving a conflict, so it is
        // treated as changed.
        if (remote == null) {
            /**
             * item was not in the repository and we have no ancestor for conflict resolution
             */
            return true;
        }
        ILocalChange localChange = getLocalContentChange(remote);
        if (localChange != null) {
            /** item has pending changes and content has changed */
            return true;
        }
        return false;
    }

    /**
     * Determine whether the named item of the associated component and context has local changes in the associated repository. If this is a folder then recursion
     * will check for modifications to recursive child structure.
     * 
     * @param shareable The named artifact
     * @throws FileSystemException
     */
    public boolean containsLocalChange(IShareable shareable, SubMonitor progress) throws FileSystemException {
        // Checks in order, stopping at the first hit: a content change on the item, whether it
        // sits at a backup location, then content changes anywhere below it.
        progress.setWorkRemaining(2);
        if (hasLocalContentChange(shareable, progress.newChild(1)) || isBackupFile(shareable) || hasDescendantLocalChanges(shareable, true, progress.newChild(1))) {
            return true;
        }
        return false;
    }

    private boolean isBackupFile(IShareable shareable) {
        return LocalConflictTracker.isSafeLocation(shareable.getLocalPath());
    }

    /**
     * Walks the shareable and its children with a visitor and stops at the first local change. A
     * one-element array carries the result because the anonymous visitor cannot assign a local
     * variable. Items with a remote count only when a matching pending change exists. Items
     * without one count unless ignored. Any read failure is logged and counted as a change.
     */
    public boolean hasDescendantLocalChanges(IShareable shareable, final boolean contentOnly, IProgressMonitor progress) {
        final boolean[] haveLocalChange = new boolean[1];
        try {
            ((Shareable) shareable).accept(new IShareableVisitor() {
                public boolean visit(IShareable shareable, IProgressMonitor monitor) {
                    try {
                        // Returning false from visit stops the walk once a change is found; true
                        // goes on.
                        IVersionableHandle remote = shareable.getRemote(null);
                        if (remote != null) {
                            ILocalChange localChange;
                            if (contentOnly) {
                                localChange = getLocalContentChange(remote);
                            } else {
                                localChange = getLocalChange(remote);
                            }
                            if (localChange != null) {
                                haveLocalChange[0] = true;
                                return false;
                            }
                            return true;
                        }
                    } catch (FileSystemException e) {
                        LoggingHelper.log("com.ibm.team.filesystem.client", e);
                        haveLocalChange[0] = true;
                        return false;
                    }
                    // A versionable without a remote is new locally; it counts as a change unless
                    // the sandbox says to ignore it.
                    try {
                        if (shareable.shouldBeIgnored(monitor)) {
                            return true;
                        }
                    } catch (FileSystemException e) {
                        // If the ignore check fails, the failure is logged and the item falls
                        // through to being counted as a change.
                        LoggingHelper.log("com.ibm.team.filesystem.client", e);
                    }
                    haveLocalChange[0] = true;
                    return false;
                }

                // Gives the visitor the component of the tracker's context.
                public IComponentHandle getComponent() {
                    return conflictTracker.getContext().getComponent();
                }
            }, Integer.MAX_VALUE, true, true, progress);
        } catch (FileSystemException e) {
            // If the walk itself fails, the item is reported as changed, so callers do not
            // overwrite content they could not check.
            LoggingHelper.log("com.ibm.team.filesystem.client", e);
            return true;
        }
        return haveLocalChange[0];
    }

    public IComponentHandle getComponent() {
        return conflictTracker.getContext().getComponent();
    }

}
