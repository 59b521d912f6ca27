/*
 * Represents a repository file version as a read-only workbench editor input, holding its
 * FileState and an InputStreamStorage over a local buffered copy of the contents. The static
 * createInput methods fetch the item, copy its contents into that buffer, and return the plain
 * class. They return the path-bearing subclass instead when the buffer adapts to a File on disk.
 * asPathEditorInput forces a disk copy for external editors, disposes the previous buffer and
 * registers the new one with a static tracker. The tracker's Timer prunes records at least five
 * minutes old. Equality and hashing use the file state and the optional workspace name.
 */
package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.repository.rcp.streams.ByteArrayInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

@SuppressWarnings("rawtypes")
public class RemoteFileEditorInput implements IWorkbenchAdapter, IStorageEditorInput {

    /**
     * Built once in the constructor from the cached provider, the encoding and the file name, and
     * returned directly by getStorage.
     */
    private InputStreamStorage storage;
    /**
     * Optional; it appears only in the tooltip and in equals/hashCode, and is set after
     * construction by the repository-based createInput.
     */
    private String workspaceName;
    /**
     * Representation of the remote file
     */
    private FileState fileState;
    /**
     * Cached data from the inputStream if the input stream can only be
     * read once.
     */
    private IInputStreamProvider cachedInputStream;

    /**
     * Shared by every instance, so all disk copies made by asPathEditorInput go into one list
     * under one timer.
     */
    private static TempFileTracker tempFileTracker = new TempFileTracker();

    private static class TempFileTracker {
        /**
         * 300000 milliseconds is five minutes; it is both the minimum age before a record is
         * dropped and the delay of each scheduled cleanup.
         */
        private static long MIN_TEMP_FILE_KEEP_PEROID = 300000l; // 5 mins
        private final List<DisposableInputStreamCreationRecord> tempFiles = NewCollection.arrayList();
        private final Timer timer = new Timer();
        /**
         * Ensures at most one cleanup task is pending; it is set when a task is scheduled and
         * cleared by that task when it runs.
         */
        boolean timerScheduled = false;
        
        public synchronized void track(DisposableInputStreamProvider disposableInputStream) {
            tempFiles.add(new DisposableInputStreamCreationRecord(disposableInputStream));
            scheduleTempFileCleanUpTask();
        }
        
        final synchronized void cleanupTempFiles() {
            // Example: a record created at t=0 is checked by a task firing at t=300000, where
            // expireAt is 0, so 0 <= 0 removes it; records added later stay and trigger a new
            // task.
            long expireAt = System.currentTimeMillis() - MIN_TEMP_FILE_KEEP_PEROID;
            for (Iterator<DisposableInputStreamCreationRecord> itr = tempFiles.iterator();itr.hasNext();) {
                DisposableInputStreamCreationRecord tempFile = itr.next();
                if (tempFile.createTime <= expireAt) {
                    itr.remove();
                }
            }
            scheduleTempFileCleanUpTask();
        }
        
        private synchronized void scheduleTempFileCleanUpTask() {
            // Nothing is scheduled while a task is pending or the list is empty, so the timer goes
            // idle once the last record is removed.
            if (!timerScheduled && !tempFiles.isEmpty()) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cleared before cleanupTempFiles so its reschedule call can queue a
                        // follow-up task for records that were still too young.
                        timerScheduled = false;
                        cleanupTempFiles();
                    }
                }, MIN_TEMP_FILE_KEEP_PEROID);
                timerScheduled = true;
            }
        }
        
        private static class DisposableInputStreamCreationRecord {
            private final DisposableInputStreamProvider disposableInputStream;
            private final long createTime;

            private DisposableInputStreamCreationRecord(DisposableInputStreamProvider disposableInputStream) {
                this.disposableInputStream = disposableInputStream;
                assert this.disposableInputStream != null;
                // The creation time is taken here, so a record's age runs from when track was
                // called.
                this.createTime = System.currentTimeMillis();
                
            }
        }
    }

    public static RemoteFileEditorInput createInput(final ITeamRepository repository, StateId<? extends IVersionable> item, String workspaceName,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split 5 for fetching the item and 95 for building the input from its
        // contents.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IVersionable fetchedItem = RepoFetcher.fetchItem(repository, item, progress.newChild(5));
        // Only files and symbolic links have content to show; any other versionable type is
        // rejected with an IllegalArgumentException.
        if (!(fetchedItem instanceof ISymbolicLink) && !(fetchedItem instanceof IFileItem)) {
            throw new IllegalArgumentException("Cannot create input for item other than file or symbolic link"); //$NON-NLS-1$
        }
        RemoteFileEditorInput result = createInput(ClientFileStateFactory.create(repository, fetchedItem.getItemType(), fetchedItem), progress.newChild(95));
        // Set after construction, so two inputs for the same state but different workspace names
        // are unequal.
        result.setWorkspaceName(workspaceName);
        return result;
    }
    
    public static class RemoteFileEditorInputWithPath extends RemoteFileEditorInput implements IPathEditorInput {

        private final IPath path;
        
        private RemoteFileEditorInputWithPath(FileState fileState, IInputStreamProvider cachedInputStream, String encoding, IPath path) {
            super(fileState, cachedInputStream, encoding);
            // A path-bearing input is built only from a buffer that resolved to a file, so the
            // path must be present.
            Assert.isNotNull(path);
            this.path = path;
        }

        public IPath getPath() {
            return this.path;
        }

        /**
         * Already disk-backed, so no new copy is made and nothing is tracked or disposed.
         */
        public RemoteFileEditorInput asPathEditorInput(IProgressMonitor monitor) throws IOException {
            return this;
        }
    }
    
    private RemoteFileEditorInput(FileState fileState, IInputStreamProvider cachedInputStream, String encoding) {
        // fileState is required, since the constructor and getLabel, getName and getToolTipText
        // all dereference its path.
        Assert.isNotNull(fileState);
        this.fileState = fileState;
        this.cachedInputStream = cachedInputStream;
        this.storage = new InputStreamStorage(cachedInputStream, encoding, fileState.getPath().getName());
    }

    public void setWorkspaceName(String name) {
        this.workspaceName = name;
    }

    /**
     * The input is a leaf in the workbench adapter tree: no children and no parent.
     */
    public Object[] getChildren(Object o) {
        return new Object[0];
    }

    public ImageDescriptor getImageDescriptor(Object object) {
        return getImageDescriptor();
    }

    public String getLabel(Object o) {
        return fileState.getPath().getName();
    }

    public Object getParent(Object o) {
        return null;
    }

    public IInputStreamProvider getInputStreamProvider() {
        return cachedInputStream;
    }

    public IStorage getStorage() throws CoreException {
        return storage;
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
    }

    public String getName() {
        return fileState.getPath().getName();
    }

    public IPersistableElement getPersistable() {
        // Returns null, so the workbench has no persistable element with which to restore this
        // editor in a later session.
        return null;
    }

    public String getToolTipText() {
        if (workspaceName != null) {
            // With a workspace name, the message is formatted with that name and the full path;
            // otherwise the tooltip is just the path.
            return NLS.bind(Messages.RemoteFileEditorInput_0, workspaceName, fileState.getPath());
        }
        return fileState.getPath().toString();
    }

    public Object getAdapter(Class adapter) {
        // Only the workbench adapter is offered; every other adapter type yields null.
        if (adapter == IWorkbenchAdapter.class) {
            return this;
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileState == null) ? 0 : fileState.hashCode());
        result = prime * result + ((workspaceName == null) ? 0 : workspaceName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared, so a path-bearing input never equals a plain one even with
        // the same state and workspace name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RemoteFileEditorInput other = (RemoteFileEditorInput)obj;
        if (fileState == null) {
            if (other.fileState != null) {
                return false;
            }
        } else if (!fileState.equals(other.fileState)) {
            return false;
        }
        if (workspaceName == null) {
            if (other.workspaceName != null) {
                return false;
            }
        } else if (!workspaceName.equals(other.workspaceName)) {
            return false;
        }
        return true;
    }

    public static RemoteFileEditorInput createInput(FileState fileState, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split 50 for opening the content stream and 50 for copying it into the local
        // buffer.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            String extension = fileState.getPath().getFileExtension();
            IInputStreamProvider provider = fileState.getContents();
            String encoding = fileState.getCharacterEncoding();
            InputStream in = provider.getInputStream(new SubProgressMonitor(progress, 50));
            DisposableInputStreamProvider buffer;
            try {
                try {
                    // Copies the whole stream into a local buffer with the flag false, where
                    // asPathEditorInput passes true.
                    buffer = TemporaryOutputStream.createLocalBuffer(in, extension, false, new SubProgressMonitor(progress, 50));
                } catch (IOException e) {
                    // Deleted content is not an error for the caller: the buffer is filled with a
                    // message text so an editor can still open and show it.
                    if (e.getCause() instanceof VersionedContentDeleted) {
                        // we were not able to access the content (it was probably deleted), so we create a new one
                        // containing the error message
                        String msg = Messages.RemoteFileEditorInput_1;
                        byte[] bytes = null;
                        // When an encoding is given, the message is encoded strictly; REPORT makes
                        // malformed or unmappable characters throw instead of being replaced, and
                        // any charset failure leaves bytes null.
                        if (encoding != "") { //$NON-NLS-1$
                            // try to use the encoding to convert the text
                            try {
                                Charset c = Charset.forName(encoding);
                                if (c.canEncode()) {
                                    CharsetEncoder ce = c.newEncoder().onMalformedInput(
                                            CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
                                    ByteBuffer result = ce.encode(CharBuffer.wrap(msg));
                                    bytes = new byte[result.limit()];
                                    result.get(bytes);
                                }
                            } catch (UnsupportedCharsetException _ignore) {
                            } catch (IllegalCharsetNameException _ignore) {
                            } catch (MalformedInputException _ignore) {
                            } catch (UnmappableCharacterException _ignore) {
                            }
                        }
                        if (bytes == null) {
                            // The encoding variable is changed too, so the storage reports the
                            // same charset the fallback bytes were written in.
                            encoding = "UTF-8"; //$NON-NLS-1$
                            bytes = msg.getBytes(encoding);
                        }
                        buffer = new ByteArrayInputStreamProvider(bytes);

                    } else {
                        // Any other IOException from buffering is passed to the outer handler
                        // below.
                        throw e;
                    }
                }
            } finally {
                // The source stream is closed whether buffering succeeded, used the message
                // fallback, or failed.
                in.close();
            }
            return createEditorInput(fileState, buffer, encoding);
        } catch (IOException e) {
            // A permission-denied cause becomes a TeamRepositoryException with its localized
            // message when it has one; any other IOException is wrapped with a general message.
            if (e.getCause() instanceof VersionablePermissionDeniedException) {
                VersionablePermissionDeniedException cause = (VersionablePermissionDeniedException)e.getCause();
                if (cause.getLocalizedMessage() != null) {
                    throw new TeamRepositoryException(cause.getLocalizedMessage(), cause);
                }
                throw new TeamRepositoryException(cause);
            }

            throw new TeamRepositoryException(Messages.RemoteFileEditorInput_IOException_Messge, e);
        } finally {
            progress.done();
        }
    }

    private static RemoteFileEditorInput createEditorInput(FileState fileState, DisposableInputStreamProvider buffer, String encoding) {
        // A buffer that resolves to a file on disk yields the path-bearing subclass, otherwise the
        // plain input.
        IPath path = getPath(buffer);
        if (path != null) {
            return new RemoteFileEditorInputWithPath(fileState, buffer, encoding, path);
        }
        return new RemoteFileEditorInput(fileState, buffer, encoding);
    }
    
    private static IPath getPath(DisposableInputStreamProvider buffer) {
        // The path is available only when the buffer adapts to java.io.File; any other provider
        // gives null.
        if (buffer instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) buffer;
            Object o = adaptable.getAdapter(File.class);
            if (o instanceof File) {
                File file = (File) o;
                return new Path(file.getAbsolutePath());
            }
        }
        return null;
    }

    public RemoteFileEditorInput asPathEditorInput(IProgressMonitor monitor) throws IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Reads from the current cached provider and writes a new buffer with the flag true, each
        // step taking half the progress.
        DisposableInputStreamProvider diskBuffer = TemporaryOutputStream.createLocalBuffer(this.cachedInputStream.getInputStream(new SubProgressMonitor(progress,50)),
                fileState.getPath().getFileExtension(), true, new SubProgressMonitor(progress, 50));
        // Registered with the shared tracker so the new disk buffer is kept in its list for at
        // least five minutes.
        tempFileTracker.track(diskBuffer);
        // the old buffer is no longer needed
        dispose(this.cachedInputStream);
        // The charset comes from this input's storage, so text decoding stays the same. The
        // workspace name is not copied, so the new input's tooltip shows only the path.
        return createEditorInput(fileState, diskBuffer, storage.getCharset());
    }

    private void dispose(IInputStreamProvider provider) {
        // Only disposable providers are released; a failed dispose is logged and does not stop
        // asPathEditorInput.
        if (provider instanceof DisposableInputStreamProvider) {
            DisposableInputStreamProvider disp = (DisposableInputStreamProvider)provider;
            try {
                disp.dispose();
            } catch (IOException e) {
                StatusUtil.log(this, e);
            }
        }
    }
    
}
