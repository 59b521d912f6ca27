/*
 * Static helpers that move file content between the repository and the local sandbox. createFile
 * writes a repository file item into a shareable. It creates the missing parent folders and the
 * file, or overwrites an existing file, then copies the item's content type and line delimiter
 * onto the shared file. getFileInputStream and the two openFileContents overloads fetch content as
 * a stream or as a disposable provider; the StateId overload fetches the item and delegates to the
 * IFileItem overload. resolvePaths gathers the roots of all unresolved versionable paths, resolves
 * them in one call to the resolver, and maps each input path to its full path.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.utils.CancellationMonitor;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FilesystemUtil {

    public static void createFile(IShareable shareable, ITeamRepository repository, IComponentHandle component, IFileItem file, IProgressMonitor monitor) throws CoreException, TeamRepositoryException, FileSystemClientException {
        // Splits 100 units of progress. For a new file the children add up to 1 + 10 + 54 + 5 + 5
        // + 25 = 100, covering the exists check, folders, fetch, create, share lookup and property
        // change.
        final SubMonitor progress= SubMonitor.convert(monitor, 100);

        final IFileStorage storage = CoreShareablesUtil.getFileStorage(shareable);
        // Holds the open stream so the finally block can close it if an exception skips the normal
        // close.
        InputStream stream=null;
        try {
            // For a missing file, parent folders are created under the sandbox root first. The
            // file is then created with an unresolved path built from the item and the component's
            // id.
            if (!shareable.exists(progress.newChild(1))) {
                createPath(shareable.getLocalPath().removeLastSegments(1), shareable.getSandbox(), progress.newChild(10));
                stream=getFileInputStream(repository,file,progress.newChild(54));
                CoreShareablesUtil.createFile( storage, stream, VersionablePath.getUnresolvedPath(file, ItemId.create(component)), progress.newChild(5));
            } else {
                // For an existing file, the storage's contents are replaced from the fetched
                // stream.
                stream=getFileInputStream(repository, file,  progress.newChild(70));
                storage.setContents(stream, true,  new CancellationMonitor(progress));
            }

            // Properties are copied only when there is a file item and the shareable belongs to a
            // share. A null item still writes empty content, because getFileInputStream returns an
            // empty stream for it.
            if (file!=null && shareable.getShare(progress.newChild(5))!=null) {
                // A NotLoggedInException here is swallowed. The new content stays written, but its
                // content type and line delimiter are not updated.
                try {
                    ChangePropertiesDilemmaHandler handler = new ChangePropertiesDilemmaHandler();
                    IChangeFilePropertiesOperation op = IOperationFactory.instance.getChangeFilePropertiesOperation(handler);
                    op.setContentType(shareable, file.getContentType() );
                    op.setLineDelimiter(shareable, file.getContent().getLineDelimiter() );
                    op.run( progress.newChild(25));
                } catch (NotLoggedInException e) {
                    // just ignore
                }
            }
            // Closing on the normal path and then nulling the variable stops the finally block
            // from closing the stream a second time.
            stream.close();
            stream=null;
        } catch (IOException e) {
            // An IOException from the stream or the storage is wrapped in a
            // FileSystemClientException carrying a status for this class.
            throw new FileSystemClientException(StatusUtil.newStatus(FilesystemUtil.class,e));
        } finally {
            if (stream!=null) {
                try{stream.close();} catch (IOException ignore) {}
            }
        }
    }

    private static void createPath(IPath localPath, ISandbox sandbox, SubMonitor newChild) throws FileSystemClientException {
        // localPath is taken relative to the sandbox root. An existing folder needs no work, and a
        // false result from mkdirs raises an exception that names the absolute path.
        File file=new File(sandbox.getRoot().toOSString(), localPath.toString());
        if (!file.exists()) {
            if (!file.mkdirs())
                throw new FileSystemClientException(new FileSystemStatus(NLS.bind(Messages.FilesystemUtil_CouldNotCreateFolder, file.getAbsolutePath())));
        }
        
    }

    public static InputStream getFileInputStream(ITeamRepository repo, IFileItem fileItem, IProgressMonitor mon) throws TeamRepositoryException {
        final SubMonitor progress= SubMonitor.convert(mon, 100);

        // A null item yields an empty stream without contacting the repository. createFile relies
        // on this when it is given no file item.
        if (fileItem==null) {
            return new ByteArrayInputStream(new byte[0]);
        }

        IFileContent content= fileItem.getContent();

        return FileSystemCore.getContentManager(repo).retrieveContentStream(fileItem, content, progress.newChild(50));
    }

    public static DisposableInputStreamProvider openFileContents(ITeamRepository repo, StateId<IFileItem> fileItemState, IProgressMonitor mon) throws TeamRepositoryException {
        final SubMonitor progress= SubMonitor.convert(mon, 100);

        // A deleted state yields an empty provider and skips the fetch. Otherwise half the units
        // go to fetching the item, and the rest go to reading its content.
        if (fileItemState.isDeleted()) {
            return new EmptyInputStreamProvider();
        }

        IFileItem fileItem= (IFileItem) RepoFetcher.fetchItem(repo, fileItemState, progress.newChild(50));

        return openFileContents(repo, fileItem, progress);
    }

    public static DisposableInputStreamProvider openFileContents(ITeamRepository repo, IFileItem fileItem, IProgressMonitor mon) throws TeamRepositoryException {
        final SubMonitor progress= SubMonitor.convert(mon, 100);

        try {
            IFileContent content= fileItem.getContent();

            // The temporary buffer is sized from the content's estimated converted length. It is
            // itself returned as the provider, so the caller owns it and must dispose of it.
            TemporaryOutputStream output= TemporaryOutputStream.getTemporaryOutputStream(content.getEstimatedConvertedLength());
            boolean completed = false;
            try {
                FileSystemCore.getContentManager(repo).retrieveContent(fileItem, content, output, progress.newChild(100));
                completed = true;
            } finally {
                // If retrieval throws, completed is still false, so the buffer is disposed before
                // the exception propagates. Errors from dispose are ignored so they do not hide
                // the original failure.
                if (!completed) {
                    try {
                        output.dispose();
                    } catch (IOException e) {
                        //ignore this
                    }
                }
            }
            return output;
        } catch (IOException e) {
            // An IOException from creating or disposing the buffer is rethrown as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }
    
    public static Map<VersionablePath, VersionablePath> resolvePaths(final IPathResolver pathResolver, final Collection<VersionablePath> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
        // A set is used so that several unresolved paths sharing a siloed root send that root to
        // the resolver only once.
        final Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
        Iterator<VersionablePath> itr = unresolved.iterator();
        while (itr.hasNext()) {
            VersionablePath next = itr.next();
            if (!next.isResolved()) {
                toResolve.add(next.getSiloedRoot());
            }
        }
        // Resolves all the collected roots in a single call.
        final Map<SiloedItemId<IVersionable>, VersionablePath> resolved = pathResolver.resolve(toResolve, monitor);
        final Map<VersionablePath, VersionablePath> result = new HashMap<VersionablePath, VersionablePath>();
        itr = unresolved.iterator();
        while (itr.hasNext()) {
            final VersionablePath next = itr.next();
            // An unresolved path is appended to its root's resolved path. For example, a root that
            // resolves to /a/b turns the relative path c into /a/b/c. An already resolved path
            // maps to itself.
            if (!next.isResolved()) {
                final VersionablePath nextResolved = resolved.get(next.getSiloedRoot());
                final VersionablePath fullResolved = nextResolved.append(next);
                result.put(next, fullResolved);
            } else {
                result.put(next, next);
            }
        }
        return result;
    }
}
