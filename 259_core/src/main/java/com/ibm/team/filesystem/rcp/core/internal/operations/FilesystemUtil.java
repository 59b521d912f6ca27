/*
 * Helpers that copy file content from a repository into a local sandbox or into memory, and that
 * resolve many versionable paths in one batch. createFile creates any missing parent folders and
 * streams the item's content from the repository's content manager into the file's storage. When
 * the file belongs to a share, it then sets the content type and line delimiter. The two
 * openFileContents overloads chain: the state-based one fetches the item and passes it to the
 * item-based one, which buffers the whole content in a temporary stream. resolvePaths collects the
 * roots of unresolved paths, resolves them in one call, and rebuilds each full path from the
 * answer.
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
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FilesystemUtil {

    /**
     * Writes the item's repository content into the shareable. A missing shareable is created
     * along with its parent folders; an existing one has its contents overwritten. Progress splits
     * 10/55/5 for a new file and 70 for an existing one, plus 5 for the share lookup and 25 for
     * the properties step, so both branches sum to 100. A null item produces an empty file and
     * skips the properties step.
     */
    public static void createFile(IShareable shareable, ITeamRepository repository, IComponentHandle component, IFileItem item, IProgressMonitor monitor) throws CoreException, TeamRepositoryException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IFileStorage fileStorage = CoreShareablesUtil.getFileStorage(shareable);
        InputStream input = null;
        try {
            if (!shareable.exists()) {
                // Parent folders are made first, relative to the sandbox root, so that the file
                // can be created inside them.
                createPath(shareable.getLocalPath().removeLastSegments(1), shareable.getSandbox(), progress.newChild(10));
                input = getFileInputStream(repository, item, progress.newChild(55));
                // The new file is registered under the item's unresolved path within the given
                // component.
                CoreShareablesUtil.createFile(fileStorage, input, VersionablePath.getUnresolvedPath(item, ItemId.create(component)), progress.newChild(5));
            } else {
                input = getFileInputStream(repository, item, progress.newChild(70));
                // An existing file is overwritten in place; the CancellationMonitor lets the
                // storage layer see cancellation of the outer progress.
                fileStorage.setContents(input, true, new CancellationMonitor(progress));
            }
            // The content type and line delimiter are copied from the item only when the shareable
            // belongs to a share.
            if (item != null && shareable.getShare(progress.newChild(5)) != null) {
                try {
                    ChangePropertiesDilemmaHandler dilemmaHandler = new ChangePropertiesDilemmaHandler();
                    IChangeFilePropertiesOperation changePropertiesOp = IOperationFactory.instance.getChangeFilePropertiesOperation(dilemmaHandler);
                    changePropertiesOp.setContentType(shareable, item.getContentType());
                    changePropertiesOp.setLineDelimiter(shareable, item.getContent().getLineDelimiter());
                    changePropertiesOp.run(progress.newChild(25));
                } catch (NotLoggedInException e) {
                    // Not logged in: can't set properties
                }
            }
            // Closing here lets a close failure surface as an IOException. Setting the variable to
            // null stops the finally block from closing the stream a second time.
            input.close();
            input = null;
        } catch (IOException e) {
            // IO failures from reading or writing content are rethrown wrapped in a status.
            throw new FileSystemClientException(StatusUtil.newStatus(FilesystemUtil.class, e));
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        
    }
    private static void createPath(IPath localPath, ISandbox sandbox, SubMonitor progress) throws FileSystemClientException {
        // The path is taken relative to the sandbox root; mkdirs also creates any missing
        // ancestors.
        File file = new File(sandbox.getRoot().toOSString(), localPath.toString());
        if (!file.exists()) {
            // mkdirs returns false on failure, which becomes an error naming the folder's absolute
            // path.
            if (!file.mkdirs()) {
                throw new FileSystemClientException(new FileSystemStatus(NLS.bind(Messages.FilesystemUtil_CouldNotCreateFolder, file.getAbsolutePath())));
            }
        }
    }
    
    /**
     * Returns a stream over the item's current content, which the caller owns and must close. A
     * null item stands for an empty file and returns a zero-length stream without contacting the
     * server.
     */
    public static InputStream getFileInputStream(ITeamRepository server, IFileItem item, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        if (item == null) {
            return new ByteArrayInputStream(new byte[]{}); 
        }
        IFileContent content = item.getContent();
        // Only half of the progress units are passed on to the download.
        return FileSystemCore.getContentManager(server).retrieveContentStream(item, content, progress.newChild(50));
    }

    /**
     * A deleted state has no content, so an empty provider is returned without fetching anything.
     * Otherwise the item at that state is fetched with half the progress, and the rest goes to the
     * content download.
     */
    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, StateId<IFileItem> fileState, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        if (fileState.isDeleted()) { return new EmptyInputStreamProvider(); }
        
        IFileItem item = (IFileItem)RepoFetcher.fetchItem(server, fileState, progress.newChild(50));
        return openFileContents(server, item, progress);
    }
    
    /**
     * Downloads the full content into a TemporaryOutputStream sized from the estimated converted
     * length. That stream is returned as the provider, so the caller owns it and must dispose it.
     */
    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, IFileItem item, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IFileContent content = item.getContent();
            TemporaryOutputStream out = TemporaryOutputStream.getTemporaryOutputStream(content.getEstimatedConvertedLength());
            // The success flag makes the finally block dispose the temporary stream only when
            // retrieval threw, so a stream that is returned is never disposed here.
            boolean success = false;
            try {
                FileSystemCore.getContentManager(server).retrieveContent(item, content, out, progress.newChild(100));
                success = true;
                return out;
            } finally {
                if (!success) {
                    try {
                        out.dispose();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } catch (IOException e) {
            // IO failures are reported as repository exceptions to fit the declared signature.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Wrapper around IPathResolver.resolve which cleans up the result so that the only items are the <code>unresolved</code>
     * VersionablePaths provided; any intermediate VersionablePaths are not returned. Additionally, any path segments on
     * unresolved VersionablePaths are prepended on to the new resolution.
     * 
     * e.g. Paths (s:1, s:2/a) can be resolved into: (s:1/shared/customer, s:2/shared/customer/a)
     * 
     * This call returns mappings for the 2 resolved VersionablePaths only:
     * [(s:1, s:1/shared/customer), (s:2/a, s:2/shared/customer/a)]
     */
    public static Map<VersionablePath, VersionablePath> resolvePaths(IPathResolver pathResolver, Collection<VersionablePath> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
        // A set, so paths that share one root trigger a single resolution: s:2/a and s:2/b both
        // add the root s:2 only once.
        Set<SiloedItemId<IVersionable>> toResolve = new HashSet<SiloedItemId<IVersionable>>();
        for (VersionablePath next : unresolved) {
            if (next.isResolved()) continue;
            toResolve.add(next.getSiloedRoot());
        }
        // One batched call answers for all the collected roots.
        Map<SiloedItemId<IVersionable>, VersionablePath> resolved = pathResolver.resolve(toResolve, monitor);
        
        Map<VersionablePath, VersionablePath> result = new HashMap<VersionablePath, VersionablePath>();
        for (VersionablePath next : unresolved) {
            if (!next.isResolved()) {
                // The resolver must return an entry for every root it was asked for, since this
                // lookup result is used directly.
                VersionablePath nextResolved = resolved.get(next.getSiloedRoot());
                VersionablePath fullResolved = nextResolved.append(next);
                result.put(next, fullResolved);
            } else {
                // Already-resolved paths map to themselves, so every input path becomes a key in
                // the result.
                result.put(next, next);
            }
        }
        return result;
    }


    
}
