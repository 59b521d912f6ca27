/*
 * Builds a FileState snapshot of a shareable's local copy from its path segment, modification
 * time, executable flag and a deleted-state id derived from its versionable. The resource type
 * chooses the shape: files also get content properties and a stream over the stored file, links
 * get a stream and their target, and other types get only the common fields. A null local type
 * marks the state as not existing and falls back to the versionable's type.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Factory for constructing {@link FileState}s from an {@link IShareable}
 */
public class FileStateFactory {

    /**
     * Create a {@link FileState} from an {@link IShareable}
     * @param shareable The {@link IShareable} to create from
     * @param monitor   The progress monitor
     * @return          A {@link FileState}
     * @throws FileSystemClientException
     */
    public static FileState create(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // The budget gives 25 ticks each to the segment, executable flag, versionable and type,
        // then small children to content examination or reading the link target.
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final VersionablePathSegment path = CoreShareablesUtil.getSegment(shareable, progress.newChild(25));
        final IFileStorage file = CoreShareablesUtil.getFileStorage(shareable);
        // The storage's modification stamp is passed to Date, which reads it as milliseconds since
        // the epoch.
        final Date date = new Date(file.getModificationStamp());
        final boolean executable = shareable.isExecutable(progress.newChild(25));
        final IVersionableHandle versionableHandle = shareable.getVersionable(progress.newChild(25));
        // The state id is always the deleted state of this item, whether or not the resource
        // exists locally.
        final StateId stateId = StateId.getDeletedState(versionableHandle.getItemType(), versionableHandle.getItemId());
        ResourceType type = shareable.getResourceType(progress.newChild(25));
        boolean exists = true;
        // A null type means the shareable has no local resource, so existence is recorded as false
        // and the type comes from the versionable; a missing file still yields a file-shaped
        // state.
        if( type == null ){
            exists = false;
            type = ResourceType.getResourceType(versionableHandle);
        }
        switch(type){
            case FILE : {
                // The content examiner supplies the MIME type, line delimiter, text flag and
                // encoding used below.
                final IContentProperties contentProperties = SharingManager.getInstance().getContentExaminer().examine(shareable, progress.newChild(1));
                final FileStorageInputStreamProvider inputStreamProvider = FileStorageInputStreamProvider.create(file);
                // The flag passed after the encoding is !exists, so it is true exactly when the
                // type came from the versionable.
                return FileState.create(path,
                        date,
                        inputStreamProvider,
                        executable,
                        contentProperties.getMimeType(),
                        contentProperties.getLineDelimiter(),
                        contentProperties.isText(),
                        contentProperties.getEncoding(),
                        !exists,
                        stateId);
            }
            case SYMBOLIC_LINK : {
                final FileStorageInputStreamProvider inputStreamProvider = FileStorageInputStreamProvider.create(file);
                // For links the target is read from the file storage and stored alongside the
                // stream.
                final String target = file.getTarget(progress.newChild(5));
                return FileState.create(path, date, inputStreamProvider, !exists, stateId, target);
            }
            default : {
                // Folders and any other type carry no stream or content properties, only the path,
                // date, !exists flag and state id.
                return FileState.create(path,
                        date,
                        !exists,
                        stateId);
                
                }
            }
    }
}
