/*
 * Builds read-only editor inputs for a file or symbolic link held in a team repository, so an
 * editor can show its contents without a workspace resource. A caller goes through createInput,
 * which fetches the item, wraps it in a FileState, streams its contents into a local buffer, and
 * then lets createEditorInput choose the subclass that exposes a filesystem path when that buffer
 * is backed by a file. If the content was deleted, the contents become a short localized message,
 * while permission failures surface as TeamRepositoryException. asPathEditorInput copies the
 * cached contents to a disk buffer, registers it with one static tracker that keeps it referenced
 * for at least five minutes, and disposes the earlier buffer.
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

/**
 * Serves as its own workbench adapter through getAdapter, and equality rests only on fileState and
 * workspaceName.
 */
public class RemoteFileEditorInput implements IWorkbenchAdapter, IStorageEditorInput {

    /*
     * Keeps references to temporary disk buffers for at least a minimum period of time.
     */
    private static class TempFileTracker {

        /**
         * Pairs a buffer with the time it was tracked so that cleanup can judge its age.
         */
        private static class DisposableInputStreamCreationRecord {

            private final DisposableInputStreamProvider disposableInputStream;
            private final long createTime;

            private DisposableInputStreamCreationRecord(DisposableInputStreamProvider disposableInputStream) {
                this.disposableInputStream = disposableInputStream;
                assert this.disposableInputStream != null;
                this.createTime = System.currentTimeMillis();
            }
        }

        /**
         * 5 * 60 * 1000 gives 300000 ms, or five minutes, which is used both as the minimum age
         * before removal and as the timer delay.
         */
        private static long MIN_TEMP_FILE_KEEP_PEROID = 5 * 60 * 1000;
        private final List<DisposableInputStreamCreationRecord> tempFiles = NewCollection.arrayList();
        private final Timer timer = new Timer();
        /**
         * Ensures that at most one cleanup task is pending; it is set when a task is scheduled and
         * cleared when that task runs.
         */
        boolean timerScheduled = false;

        /**
         * Records the creation time as now and makes sure a cleanup task is pending, so each
         * tracked buffer is referenced for at least the keep period.
         */
        public synchronized void track(DisposableInputStreamProvider disposableInputStream) {
            tempFiles.add(new DisposableInputStreamCreationRecord(disposableInputStream));
            scheduleTempFileCleanUpTask();
        }

        /**
         * Drops records whose age is at least the keep period, which removes only the tracker's
         * reference. For example, with now at 1000000, expireAt is 700000, so a record created at
         * 700000 is removed and one created at 700001 is kept until a later run.
         */
        final synchronized void cleanupTempFiles() {
            long expireAt = System.currentTimeMillis() - MIN_TEMP_FILE_KEEP_PEROID;

            for (Iterator<DisposableInputStreamCreationRecord> itr = tempFiles.iterator(); itr.hasNext();) {
                DisposableInputStreamCreationRecord tempFile = itr.next();
                if (tempFile.createTime <= expireAt) {
                    itr.remove();
                }
            }
            // Reschedules only when records remain, so younger records get another pass.
            scheduleTempFileCleanUpTask();
        }

        private synchronized void scheduleTempFileCleanUpTask() {

            // An empty list stops the timer cycle until the next track call starts it again.
            if (!timerScheduled && !tempFiles.isEmpty()) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Takes the same monitor as the synchronized methods. The flag is cleared
                        // before cleanup so that cleanup's reschedule call is allowed to queue a
                        // fresh task.
                        synchronized (TempFileTracker.this) {
                            timerScheduled = false;
                            cleanupTempFiles();
                        }
                    }
                }, MIN_TEMP_FILE_KEEP_PEROID);
                timerScheduled = true;
            }

        }
    }

    /**
     * Built in the constructor from cachedInputStream and returned by getStorage; its charset is
     * reused when asPathEditorInput rebuilds the input.
     */
    private InputStreamStorage storage;
    /**
     * Stays null unless set, and affects the tooltip, equals and hashCode.
     */
    private String workspaceName;
    private FileState fileState;
    /**
     * The buffer holding the contents, which asPathEditorInput disposes once it has copied it to
     * disk.
     */
    private IInputStreamProvider cachedInputStream;
    /**
     * Shared by every instance, so all disk buffers from asPathEditorInput go through one timer.
     */
    private static TempFileTracker tempFileTracker = new TempFileTracker();

    /**
     * Splits progress as 5 for the fetch and 95 for reading contents. Any fetched item that is
     * neither a file nor a symbolic link ends in IllegalArgumentException, and the fetch still
     * happens first.
     */
    public static RemoteFileEditorInput createInput(ITeamRepository repository, StateId<? extends IVersionable> item,
            String workspaceName, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IVersionable fetchedItem = RepoFetcher.fetchItem(repository, item, progress.newChild(5));
        if (fetchedItem instanceof ISymbolicLink || fetchedItem instanceof IFileItem) {
            RemoteFileEditorInput result = createInput(
                    ClientFileStateFactory.create(repository, fetchedItem.getItemType(), fetchedItem),
                    progress.newChild(95));
            // Set after creation because the FileState-based factory takes no workspace name.
            result.setWorkspaceName(workspaceName);
            return result;
        }
        throw new IllegalArgumentException("Cannot create input for item other than file or symbolic link"); //$NON-NLS-1$
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    /**
     * Created only when the buffer adapts to a File, and the path is that file's absolute path.
     */
    public static class RemoteFileEditorInputWithPath extends RemoteFileEditorInput implements IPathEditorInput {
        private final IPath path;

        private RemoteFileEditorInputWithPath(FileState fileState, IInputStreamProvider cachedInputStream, String encoding,
                IPath path) {
            super(fileState, cachedInputStream, encoding);
            Assert.isNotNull(path);
            this.path = path;
        }

        public IPath getPath() {
            return path;
        }

        /**
         * Already backed by a file on disk, so it returns itself instead of copying again.
         */
        @Override
        public RemoteFileEditorInput asPathEditorInput(IProgressMonitor monitor) throws IOException {
            return this;
        }
    }

    /**
     * Private, so instances come only from createEditorInput. The storage is named after the last
     * segment of the file's path.
     */
    private RemoteFileEditorInput(FileState fileState, IInputStreamProvider cachedInputStream, String encoding) {
        Assert.isNotNull(fileState);
        this.fileState = fileState;
        this.cachedInputStream = cachedInputStream;
        this.storage = new InputStreamStorage(cachedInputStream, encoding, fileState.getPath().getName());
    }

    @Override
    public Object[] getChildren(Object o) {
        return new Object[0];
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        return getImageDescriptor();
    }

    @Override
    public String getLabel(Object o) {
        return fileState.getPath().getName();
    }

    @Override
    public Object getParent(Object o) {
        return null;
    }

    public IInputStreamProvider getInputStreamProvider() {
        return cachedInputStream;
    }

    @Override
    public IStorage getStorage() throws CoreException {
        return storage;
    }

    /**
     * Together with the null persistable below, this keeps the input from being saved or restored
     * by the workbench.
     */
    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
    }

    @Override
    public String getName() {
        return fileState.getPath().getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        // With a workspace name, both the name and the path are bound into the localized message;
        // otherwise only the path string is shown.
        if (workspaceName != null) {
            return NLS.bind(Messages.RemoteFileEditorInput_0, workspaceName, fileState.getPath());
        }
        return fileState.getPath().toString();
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IWorkbenchAdapter.class) {
            return this;
        }
        return null;
    }

    /**
     * Uses the same two fields as equals and ignores the buffer and storage, so two inputs for one
     * state and workspace hash alike whatever they hold.
     */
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
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a path-backed input never equals a plain input of the same
        // state.
        if (getClass() != obj.getClass())
            return false;
        RemoteFileEditorInput other = (RemoteFileEditorInput) obj;
        if (fileState == null) {
            if (other.fileState != null)
                return false;
        } else if (!fileState.equals(other.fileState))
            return false;
        if (workspaceName == null) {
            if (other.workspaceName != null)
                return false;
        } else if (!workspaceName.equals(other.workspaceName))
            return false;
        return true;
    }

    /**
     * Progress is split evenly between opening the content stream and copying it into a local
     * buffer.
     */
    public static RemoteFileEditorInput createInput(FileState fileState, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            String extension = fileState.getPath().getFileExtension();
            IInputStreamProvider provider = fileState.getContents();
            String encoding = fileState.getCharacterEncoding();

            // Remains null except on the deleted-content path.
            byte[] bytes = null;
            InputStream in = provider.getInputStream(new SubProgressMonitor(progress, 50));
            DisposableInputStreamProvider o;
            try {
                o = TemporaryOutputStream.createLocalBuffer(in, extension, false,
                        new SubProgressMonitor(progress, 50));
            } catch (IOException e) {
                // Only a deleted-content cause is recovered here; any other IOException goes to
                // the outer handler.
                if (!(e.getCause() instanceof VersionedContentDeleted))
                    throw e;

                String msg = Messages.RemoteFileEditorInput_1;
                // Tries to encode the message in the file's own encoding, with REPORT actions so
                // that a lossy encoding throws instead of producing altered bytes.
                if (encoding != "") { //$NON-NLS-1$
                    try {
                        Charset c = Charset.forName(encoding);
                        // Charsets that cannot encode leave bytes null, which leads to the UTF-8
                        // fallback.
                        if (c.canEncode()) {
                            CharsetEncoder ce = c.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
                                    .onUnmappableCharacter(CodingErrorAction.REPORT);
                            ByteBuffer result = ce.encode(CharBuffer.wrap(msg));
                            bytes = new byte[result.limit()];
                            result.get(bytes);
                        }
                    } catch (UnsupportedCharsetException | IllegalCharsetNameException | MalformedInputException
                            | UnmappableCharacterException e1) {
                        // ignore, just use the default
                    }
                }
                // Both the bytes and the encoding switch to UTF-8 together, so the storage decodes
                // the message with the charset it was written in.
                if (bytes == null) {
                    encoding = "UTF-8"; //$NON-NLS-1$
                    bytes = msg.getBytes(encoding);
                }
                o = new ByteArrayInputStreamProvider(bytes);
            } finally {
                // Closes the source stream on success, on recovery and on rethrow.
                in.close();
            }
            return createEditorInput(fileState, o, encoding);
        } catch (IOException e) {
            if (e.getCause() instanceof VersionablePermissionDeniedException) {
                VersionablePermissionDeniedException cause = (VersionablePermissionDeniedException) e.getCause();
                if (cause.getLocalizedMessage() != null) {
                    throw new TeamRepositoryException(cause.getLocalizedMessage(), cause);
                }
                throw new TeamRepositoryException(cause);
            }
            throw new TeamRepositoryException(Messages.RemoteFileEditorInput_IOException_Messge, e);
        } finally {
            // Always completes the monitor, including when an exception is thrown.
            progress.done();
        }
    }

    private static RemoteFileEditorInput createEditorInput(FileState fileState, DisposableInputStreamProvider buffer,
            String encoding) {
        // A file-backed buffer yields the path-aware subclass, while any other buffer yields a
        // plain input.
        IPath path = getPath(buffer);
        if (path != null) {
            return new RemoteFileEditorInputWithPath(fileState, buffer, encoding, path);
        }
        return new RemoteFileEditorInput(fileState, buffer, encoding);
    }

    /**
     * Returns a path only when the buffer is IAdaptable and its File adapter is a File; otherwise
     * it returns null.
     */
    private static IPath getPath(DisposableInputStreamProvider buffer) {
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

    /**
     * Copies the current contents into a new disk buffer that is named with the file extension and
     * uses the storage's charset. The buffer is tracked before the old one is disposed, so the
     * returned input reads from disk while this input's provider is disposed.
     */
    public RemoteFileEditorInput asPathEditorInput(IProgressMonitor monitor) throws IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        DisposableInputStreamProvider diskBuffer = TemporaryOutputStream.createLocalBuffer(
                cachedInputStream.getInputStream(new SubProgressMonitor(progress, 50)),
                fileState.getPath().getFileExtension(), true, new SubProgressMonitor(progress, 50));
        tempFileTracker.track(diskBuffer);
        dispose(cachedInputStream);
        return createEditorInput(fileState, diskBuffer, storage.getCharset());
    }

    /**
     * Acts only on disposable providers, and a failure to dispose is logged rather than thrown, so
     * asPathEditorInput still returns its new input.
     */
    private void dispose(IInputStreamProvider provider) {
        if (provider instanceof DisposableInputStreamProvider) {
            DisposableInputStreamProvider disp = (DisposableInputStreamProvider) provider;
            try {
                disp.dispose();
            } catch (IOException e) {
                StatusUtil.log(this, e);
            }
        }
    }
}
