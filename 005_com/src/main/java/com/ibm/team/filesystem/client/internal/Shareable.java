/*
 * Represents one path inside a sandbox and answers questions about it by combining the file
 * storage on disk with the metadata that the copy file area keeps for that path. Metadata reads
 * take a read lock on the copy file area root and release it with endBatching in a finally block,
 * while the tree walk in accept takes an update lock instead. Sharing operations are delegated to
 * SharingManager, and existence, type, executability and ignore checks go to a lazily created
 * IFileStorage. Equality and the hash cached at construction both depend on the sandbox's case
 * sensitivity.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Shareable implements IShareable, IShareableInternal {

    // Path relative to the sandbox root; together with the sandbox it decides equality and the
    // hash.
    private final IRelativeLocation path;
    // Passed to FileStorageWrapper when the storage is created lazily; it is null only through the
    // constructor that takes the storage directly.
    private final ResourceType resourceTypeHint;

    private final ISandbox sandbox;

    // Computed once in each constructor; path and sandbox are final, so the value cannot go stale.
    private final int cachedHashCode;
    // Created lazily by getFileStorage unless a constructor or setFileStorage supplies it.
    private IFileStorage fileStorage;

    // Cached root-plus-path, first filled in during construction because calculateHashCode calls
    // getFullPath.
    private ILocation fullPath;

    // Builds its own Sandbox from the root; a null hint throws IllegalArgumentException.
    public Shareable(ILocation copyFileAreaRoot, IRelativeLocation path, ResourceType resourceTypeHint) {
        super();
        this.path = path;
        if (resourceTypeHint == null)
            throw new IllegalArgumentException();
        this.resourceTypeHint = resourceTypeHint;
        this.sandbox = new Sandbox(copyFileAreaRoot);
        // Must run last, because calculateHashCode reads the sandbox and the path assigned above.
        this.cachedHashCode = calculateHashCode();
    }

    public Shareable(ISandbox sandbox, IRelativeLocation path, ResourceType resourceTypeHint) {
        super();
        this.sandbox = sandbox;
        this.path = path;
        if (resourceTypeHint == null)
            throw new IllegalArgumentException();
        this.resourceTypeHint = resourceTypeHint;
        this.cachedHashCode = calculateHashCode();
    }

    // No hint is kept here, so if the given storage is null, getFileStorage later builds a wrapper
    // with a null hint.
    public Shareable(ISandbox sandbox, IRelativeLocation path, IFileStorage fileStorage) {
        super();
        this.sandbox = sandbox;
        this.path = path;
        this.resourceTypeHint = null;
        this.fileStorage = fileStorage;
        this.cachedHashCode = calculateHashCode();
    }

    public final ILocation getCopyFileAreaRoot() {
        return getSandbox().getRoot();
    }

    public final IRelativeLocation getLocalPath() {
        return this.path;
    }

    public final ILocation getFullPath() {
        if (this.fullPath == null) {
            this.fullPath = getCopyFileAreaRoot().append(getLocalPath());
        }
        return this.fullPath;
    }

    public final IShare getShare(IProgressMonitor monitor) throws FileSystemException {
        return SharingManager.instance.getShare(getCopyFileAreaRoot(), this.path, monitor);
    }

    // Builds a bit mask: 8 when the item exists, 1 when a share covers it, 2 when its metadata has
    // a state id; e.g. an existing shared item without a state id gives 8|1 = 9.
    public int getState(IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        int mask = 0;
        if (exists(progress.newChild(1)))
            mask = mask | 8;
        IShare share = getShare(progress.newChild(49));
        // An unshared path returns only the existence bit and skips the metadata lookup.
        if (share == null)
            return mask;
        mask = mask | 1;
        FileItemInfo itemInfo = getFileItemInfo(progress.newChild(50));
        if (itemInfo != null) {
            IVersionableHandle versionable = itemInfo.getVersionableHandle();
            if (versionable.hasStateId())
                mask = mask | 2;
        }
        return mask;
    }

    // Same as the fuller overload with loadChanges set to true.
    public final IShare share(ISharingDescriptor descriptor, FileItemInfo fileItemInfo, MetadataProperties properties, boolean overwrite, IProgressMonitor monitor)
        throws FileSystemException {
        return share(descriptor, fileItemInfo, properties, overwrite, true, monitor);
    }

    public IShare share(ISharingDescriptor descriptor, FileItemInfo fileItemInfo, MetadataProperties properties, boolean overwrite, boolean loadChanges, IProgressMonitor monitor)
        throws FileSystemException {
        // Option bits: overwrite sets 1 and loadChanges sets 4, so passing both as true sends 5 to
        // SharingManager.
        int options = 0;
        if (overwrite)
            options |= 1;

        if (loadChanges)
            options |= 4;

        return SharingManager.getInstance().share(this, descriptor, fileItemInfo, properties, options, monitor);
    }

    // Unlike getVersionable, a handle without a state id yields null here.
    public final IVersionableHandle getRemote(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        return info != null && info.getVersionableHandle().hasStateId() ? info.getVersionableHandle() : null;
    }

    public final IVersionableHandle getVersionable(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        return info != null ? info.getVersionableHandle() : null;
    }

    // Walks the copy file area metadata under an update lock and reports each item found as a new
    // Shareable; with includeLocal it also walks the disk below each visited folder to report
    // entries that lack matching metadata. FileSystemExceptions from nested steps are collected so
    // the walk keeps going, and they are thrown only after the lock is released.
    public void accept(final IShareableVisitor visitor, final int depth, final boolean includeLocal, final boolean mutable, IProgressMonitor monitor)
        throws FileSystemException {

        final ArrayList<FileSystemException> visitorExceptions = new ArrayList<FileSystemException>();
        // Array holder so the anonymous visitor can record whether the metadata walk reached
        // anything at all.
        final boolean[] visitedRoot = new boolean[] { false };

        IVisitor metadataVisitor = new IVisitor() {

            public boolean visit(IRelativeLocation path, final FileItemInfo fileItem, IProgressMonitor monitor) {
                visitedRoot[0] = true;
                IVersionableHandle versionableHandle = fileItem.getVersionableHandle();
                boolean remote = versionableHandle.hasStateId();
                // Without includeLocal, items lacking a state id are skipped together with their
                // subtree, and the disk is never walked.
                if (!includeLocal) {
                    if (!remote)
                        return false;
                    IShareable shareable = new Shareable(getCopyFileAreaRoot(), path, ResourceType.getResourceType(fileItem.getVersionableHandle()));
                    return visitor.visit(shareable, monitor);
                }
                final IShareable shareable = new Shareable(getCopyFileAreaRoot(), path, ResourceType.getResourceType(fileItem.getVersionableHandle()));
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                boolean visitChildren = visitor.visit(shareable, progress.newChild(50));
                if (!visitChildren)
                    return false;
                // Files have no disk children, so there is nothing more to look for under them.
                if (!fileItem.isFolder())
                    return false;
                // Disk walk of this folder, used to find entries that have no metadata.
                try {
                    ((Shareable)shareable).visit(new IShareableVisitor() {

                        public boolean visit(IShareable shareableToVisit, IProgressMonitor monitor) {
                            // The folder itself is already reported, so the walk just continues.
                            if (shareable.equals(shareableToVisit))
                                return true;
                            try {
                                IShare share = shareableToVisit.getShare(monitor);
                                if (share != null) {
                                    // A child that belongs to a share of another component than
                                    // the visitor's is pruned; if the visitor names no component,
                                    // nothing is filtered.
                                    IComponentHandle currentComponent = getComponent();
                                    if (currentComponent != null) {
                                        if (!share.getSharingDescriptor().getComponent().sameItemId(currentComponent))
                                            return false;
                                    }
                                }
                            } catch (FileSystemException e) {
                                // Recorded and the walk goes on; the child is still checked for
                                // metadata below.
                                visitorExceptions.add(e);
                            }
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            boolean hasMetadata = false;
                            try {
                                FileItemInfo fileItemInfo = ((Shareable)shareableToVisit).getFileItemInfo(progress.newChild(1));
                                hasMetadata = fileItemInfo != null;
                                // In a case-insensitive sandbox, only an exact match between the
                                // stored local name and the name on disk counts as metadata; e.g.
                                // disk entry Readme.txt with stored name README.txt is reported to
                                // the visitor as a local item.
                                if (hasMetadata && !shareable.getSandbox().isCaseSensitive()) {
                                    ISharingDescriptor desc = shareable.getShare(progress.newChild(1)).getSharingDescriptor();
                                    InverseFileItemInfo itemInfo = ICopyFileAreaManager.instance.getExistingCopyFileArea(getCopyFileAreaRoot()).getItemInfo(
                                        fileItemInfo.getVersionableHandle(), desc.getComponent(), desc.getConnectionHandle(), true);
                                    hasMetadata = itemInfo.getLocalName().equals(shareableToVisit.getLocalPath().getName());
                                }
                            } catch (FileSystemException e) {
                                visitorExceptions.add(e);
                            }
                            // Entries with no metadata are reported here, and the visitor's answer
                            // decides whether the disk walk descends into them.
                            if (!hasMetadata) {
                                boolean result = visitor.visit(shareableToVisit, progress.newChild(99));
                                return result;
                            }

                            // items with matching metadata are reported by the metadata walk
                            return false;
                        }

                        public IComponentHandle getComponent() {
                            return visitor.getComponent();
                        }
                    }, depth, progress.newChild(50));
                    progress.done();
                } catch (FileSystemException e) {
                    visitorExceptions.add(e);
                }
                // Lets the metadata walk continue into this folder's metadata children.
                return true;
            }

        };
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // A null lock means there is no copy file area to walk, so the method returns without
        // visiting anything.
        AbstractLock lock = CFALockUtil.lockExistingForUpdate(getCopyFileAreaRoot(), this.getLocalPath(), progress.newChild(1));

        if (lock == null) {
            progress.done();
            return;
        }
        try {
            ICopyFileAreaManager.instance.getExistingCopyFileArea(getCopyFileAreaRoot()).accept(metadataVisitor, this.getLocalPath(), mutable, depth, progress.newChild(95));
            // Nothing had metadata, so the root and its subtree are reported from the disk alone,
            // if the root exists.
            if (!visitedRoot[0]) {
                progress.setWorkRemaining(100);
                // the root has no metadata, so walk the file system instead
                if (exists(progress.newChild(1))) {
                    visitor.visit(this, progress.newChild(4));
                    visit(visitor, depth, progress.newChild(95));
                }
            }
        } finally {
            // Runs even when the walk throws, so the update lock is always released.
            CFALockUtil.endBatching(lock, progress.newChild(1));
        }
        if (!visitorExceptions.isEmpty()) {
            // A single collected exception is rethrown as it is; several are wrapped as statuses
            // in one MultiStatus.
            if (visitorExceptions.size() == 1)
                throw visitorExceptions.get(0);
            MultiStatus ms = new MultiStatus("com.ibm.team.filesystem.client", 0, NLS.bind(Messages.Shareable_0, getLocalPath(), new Object[0]), null); //$NON-NLS-1$
            for (FileSystemException e : visitorExceptions) {
                ms.add(FileSystemStatusUtil.getStatusFor(e));
            }
            throw new FileSystemStatusException(ms);
        }

    }

    // Falls back to a wrapper around this shareable, using the hint, when no storage was supplied.
    public IFileStorage getFileStorage() {
        if (this.fileStorage == null) {
            this.fileStorage = new FileStorageWrapper(this, this.resourceTypeHint);
        }
        return this.fileStorage;
    }

    public void forget(IProgressMonitor monitor) throws FileSystemException {
        SharingManager.getInstance().forget(this, monitor);
    }

    // Only the share root can be unshared; e.g. path a/b inside a share rooted at a throws
    // IllegalStateException before anything is forgotten.
    public void unshare(IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (!isShare(progress.newChild(10))) {
            throw new IllegalStateException("Only the root of the share can be unshared");
        }
        SharingManager.getInstance().forget(this, progress.newChild(90));
    }

    // True only when a share exists and its root path equals this path.
    public boolean isShare(IProgressMonitor monitor) throws FileSystemException {
        IShare share = getShare(monitor);
        if (share == null)
            return false;
        if (getLocalPath().equals(share.getPath()))
            return true;

        return false;
    }

    // Returns null for a top-level item, whose parent path is empty, or when the storage has no
    // parent; otherwise the parent comes from the storage, not from a new instance.
    public IShareable getParent() {
        IRelativeLocation parentPath = getLocalPath().getParent();
        if (parentPath.isEmpty())
            return null;
        IFileStorage parent = getFileStorage().getParent();
        if (parent == null)
            return null;
        return parent.getShareable();
    }

    public boolean shouldBeIgnored(IProgressMonitor monitor) throws FileSystemException {
        return getFileStorage().shouldBeIgnored(monitor);
    }

    public ResourceType getResourceType(IProgressMonitor monitor) throws FileSystemException {
        return getFileStorage().getResourceType(monitor);
    }

    public ILocalChange getChange(IProgressMonitor progress) throws FileSystemException {
        return SharingManager.getInstance().getChange(this, progress);
    }

    // Items without metadata report no line delimiter; the content type getters below return null
    // in that case.
    public FileLineDelimiter getLineDelimiter(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        if (info != null)
            return info.getLineDelimiter();
        return FileLineDelimiter.LINE_DELIMITER_NONE;
    }

    public String getContentType(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        if (info != null)
            return info.getContentType();
        return null;
    }

    public FileLineDelimiter getOriginalLineDelimiter(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        if (info != null)
            return info.getOriginalLineDelimiter();
        return FileLineDelimiter.LINE_DELIMITER_NONE;
    }

    public String getOriginalContentType(IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = getFileItemInfo(monitor);
        if (info != null)
            return info.getOriginalContentType();
        return null;
    }

    public boolean isExecutable(IProgressMonitor monitor) throws FileSystemException {
        return getFileStorage().isExecutable(monitor);
    }

    // Under a read lock it looks up the item info, then the share, then the inverse info by
    // versionable, component and connection; if any step finds nothing, an empty
    // MetadataProperties is returned, never null.
    public IMetadataProperties getMetadataProperties(IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 10);
        MetadataProperties properties = null;
        AbstractLock lock = CFALockUtil.lockExistingForRead(getCopyFileAreaRoot(), progress.newChild(1));
        if (lock != null) {
            try {
                ICopyFileArea cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(getCopyFileAreaRoot());
                if (cfa != null) {
                    FileItemInfo info = cfa.getItemInfo(path);
                    if (info != null) {
                        IShare share = SharingManager.instance.getShare(getCopyFileAreaRoot(), this.path, progress.newChild(1));
                        if (share != null) {
                            InverseFileItemInfo inverseInfo = cfa.getItemInfo(info.getVersionableHandle(), share.getSharingDescriptor().getComponent(), share.getSharingDescriptor().getConnectionHandle(),
                                true);
                            properties = new MetadataProperties(inverseInfo.getOriginalProperties(), inverseInfo.getChangedProperties(), inverseInfo.getRemovedProperties());
                        }
                    }
                }
            } finally {
                CFALockUtil.endBatching(lock, progress.newChild(1));
            }
        }
        if (properties == null)
            properties = new MetadataProperties();
        return properties;
    }

    public int hashCode() {
        return this.cachedHashCode;
    }

    // Hashes the canonical form of the full path, built with the sandbox's case sensitivity.
    private final int calculateHashCode() {
        return getFullPath().getCanonicalForm(getSandbox().isCaseSensitive(), true).hashCode();
    }

    // Requires the exact same class and an equal sandbox; paths are compared case-sensitively only
    // when both sandboxes are case sensitive.
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Shareable other = (Shareable)obj;
        if (!getSandbox().equals(other.getSandbox()))
            return false;
        return getLocalPath().sameLocation(other.getLocalPath(), getSandbox().isCaseSensitive() && other.getSandbox().isCaseSensitive());
    }

    // Checks run in order, so a request for Object or for any type Shareable implements returns
    // this; types that File is assignable to get the File from the full path; anything else goes
    // to the file storage.
    public Object getAdapter(Class adaptTo) {
        if (adaptTo.isAssignableFrom(Shareable.class))
            return this;
        if (adaptTo.isAssignableFrom(File.class))
            return getFullPath().getAdapter(File.class);
        IFileStorage fileStorage = getFileStorage();
        return fileStorage.getAdapter(adaptTo);
    }

    // Storage belonging to another shareable, compared by identity, is ignored.
    final void setFileStorage(IFileStorage fileStorageToCache) {
        if (fileStorageToCache.getShareable() == this)
            this.fileStorage = fileStorageToCache;
    }

    // Visits children on disk depth-first; depth counts down per level, and a negative depth never
    // reaches zero, so the whole subtree is walked. A child is descended into only when the
    // visitor returns true for it.
    private void visit(final IShareableVisitor visitor, int depth, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (getResourceType(progress.newChild(1)) != ResourceType.FOLDER || depth == 0)
            return;

        IFileStorage fileStorage = getFileStorage();
        Collection<IFileStorage> children = fileStorage.getChildren(true, progress.newChild(1));
        if (children == null)
            return;
        // Each child gets one equal unit of the remaining progress.
        progress.setWorkRemaining(children.size());
        for (IFileStorage child : children) {
            SubMonitor subProgress = progress.newChild(1);
            subProgress.setWorkRemaining(100);
            Shareable shareable = child.getShareable();
            boolean visitChildren = visitor.visit(shareable, subProgress.newChild(5));
            if (visitChildren)
                shareable.visit(visitor, depth - 1, subProgress.newChild(95));
        }
    }

    public ISandbox getSandbox() {
        return sandbox;
    }

    public FileItemInfo getFileItemInfo(IProgressMonitor monitor) throws FileSystemException {
        return getFileItemInfo(this.path, monitor);
    }

    // Returns null when no read lock is obtained, when no copy file area exists, or when it holds
    // no info for the path.
    private FileItemInfo getFileItemInfo(IRelativeLocation localPath, IProgressMonitor monitor) throws FileSystemException {
        FileItemInfo info = null;
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        AbstractLock lock = CFALockUtil.lockExistingForRead(getCopyFileAreaRoot(), progress.newChild(1));
        if (lock != null) {
            try {
                ICopyFileArea cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(getCopyFileAreaRoot());
                if (cfa != null) {
                    info = cfa.getItemInfo(localPath);
                }
            } finally {
                CFALockUtil.endBatching(lock, progress.newChild(1));
            }
        }
        return info;
    }

    public String toString() {
        return getSandbox().getRoot().toString() + " -> " + getLocalPath().toString(); //$NON-NLS-1$
    }

    // Checks the disk through the file storage, not the metadata.
    public boolean exists(IProgressMonitor progress) throws FileSystemException {
        return getFileStorage().exists(progress);
    }

}
