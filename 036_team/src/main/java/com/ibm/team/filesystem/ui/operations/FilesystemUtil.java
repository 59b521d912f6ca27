/*
 * Static helpers that bring a versioned file state from the repository into local content.
 * createFile makes or overwrites an Eclipse workspace file with the fetched content and then
 * copies the item's content type and line delimiter onto it. getFileInputStream and the
 * openFileContents overloads return that content as a stream or as a disposable buffer. A deleted
 * state or a missing item is treated as empty content. Repository and I/O failures are wrapped in
 * the exception type that each method declares.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.streams.EmptyInputStreamProvider;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FilesystemUtil {
    
    /**
     * The path is resolved against the workspace root. A deleted versionable state produces an
     * empty file instead of an error.
     */
    public static IFile createFile(IPath path, ITeamRepository repository, IComponentHandle component, StateId versionableHandle, IProgressMonitor monitor) throws CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
            InputStream input = null;
            try {
                // A deleted state means there is nothing to fetch, so item stays null and the
                // content later becomes an empty stream.
                IFileItem item = versionableHandle.isDeleted() ? null : (IFileItem) RepoFetcher.fetchItem(repository, versionableHandle, progress.newChild(50));
                if (!file.exists()) {
                    // Creates missing parent folders first, then shares the new file under the
                    // versionable's item id.
                    ResourceUtil.createPath(file.getParent(), progress.newChild(10));
                    input = getFileInputStream(repository, item, progress.newChild(65));
                    ShareablesUtil.createFile(file, input, versionableHandle.getItemId(), progress.newChild(5));
                } else {
                    input = getFileInputStream(repository, item, progress.newChild(70));
                    // Replaces the contents of an existing file with force and keep-history both
                    // set.
                    file.setContents(input, true, true, null);
                }
                // Both branches above can use different amounts of the 100 ticks, so the remainder
                // is reset to 20, of which the properties run then uses 10.
                progress.setWorkRemaining(20);
                // Properties are copied only when an item was fetched. A deleted state leaves the
                // file empty with its properties untouched.
                if (item != null) {
                    ChangePropertiesDilemmaHandler dilemmaHandler = new ChangePropertiesDilemmaHandler();
                    IChangeFilePropertiesOperation changePropertiesOp = IEclipseFileSystemManager.instance.getChangeFilePropertiesOperation(dilemmaHandler);
                    IShareable shareable = (IShareable)Adapters.getAdapter(file, IShareable.class);
                    
                    changePropertiesOp.setContentType(shareable, item.getContent().getContentType());
                    changePropertiesOp.setLineDelimiter(shareable, item.getContent().getLineDelimiter());
                    
                    changePropertiesOp.run(progress.newChild(10));
                }
                // Closing here, rather than only in finally, lets a close IOException reach the
                // CoreException wrapper below. Setting input to null stops the finally block from
                // closing it twice.
                input.close();
                input = null;
            } finally {
                // Reached with a non-null stream only when an exception is already in flight, so a
                // close failure is ignored to keep the first exception.
                if (input != null) {
                    try {
                        input.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
            return file;
        } catch (TeamRepositoryException e) {
            throw new CoreException(StatusUtil.newStatus(FilesystemUtil.class ,e));
        } catch (IOException e) {
            throw new CoreException(StatusUtil.newStatus(FilesystemUtil.class ,e));
        }
    }

    public static InputStream getFileInputStream(ITeamRepository server, IFileItem item, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        // A null item, which is how a deleted state arrives, yields an empty in-memory stream
        // without contacting the server.
        if (item == null) return new ByteArrayInputStream(new byte[0]);
        IContent content = item.getContent();
        // Only half of the 100 ticks are given to the retrieval.
        return server.contentManager().retrieveContentStream(content, progress.newChild(50));
    }

    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, StateId<IFileItem> fileState, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);
        // A deleted state returns an empty provider without fetching anything.
        if (fileState.isDeleted()) {
            return new EmptyInputStreamProvider();
        }
        IFileItem item = (IFileItem) RepoFetcher.fetchItem(server, fileState, progress.newChild(50));
        // The rest of this monitor is handed to the overload, which downloads the fetched item's
        // content.
        return openFileContents(server, item, progress);
    }
    
    public static DisposableInputStreamProvider openFileContents(ITeamRepository server, IFileItem item, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IContent content = item.getContent();
            // The buffer is sized from the content's estimated converted length.
            TemporaryOutputStream out = TemporaryOutputStream.getTemporaryOutputStream(content.getEstimatedConvertedLength());
            boolean success = false;
            try {
                server.contentManager().retrieveContent(content, out, progress.newChild(100));
                // success is set only after the download finishes. On any failure the buffer is
                // disposed in finally, and on success it goes to the caller, who must dispose it.
                success = true;
                return out;
                
            } finally {
                if (!success) {
                    try {
                        out.dispose();
                    }
                    catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            // I/O failures while buffering are rethrown as TeamRepositoryException, the only
            // checked exception this method declares.
            throw new TeamRepositoryException(e);
        }
    }

}
