/*
 * Writes the sync state layout that AbstractSyncFileReader parses: a subclass header, committed
 * change set ids, the state-to-revision map, and a subclass body. writeFile sends that layout to a
 * local file. write stores it as a committed change in the component: it locates or creates the
 * state file, creates and comments a change set, and serializes into a temporary buffer. It then
 * uploads the content, saves and commits the file, closes the change set and updates the
 * workspace, discarding the change set if any step before completion fails. Missing folders on the
 * path are created as save operations in the same commit, and a new top-level folder also gets a
 * project description file.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.filesystem.ui.util.IgnoreOutOfSyncOnUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractSyncFileWriter {
    public static final String SYNC_STATE_FOLDER = ".CVS/";  //$NON-NLS-1$
    /**
     * The resulting path is ".CVS/.Sync_State". Reader and writer both split it on "/", giving
     * folder segments followed by the file name.
     */
    public static final String SYNC_STATE_FILENAME = SYNC_STATE_FOLDER + ".Sync_State";  //$NON-NLS-1$
    /**
     * The project name is the folder part before the first '/', that is ".CVS". The bytes use the
     * platform default charset but are stored as us-ascii content.
     */
    private static final byte[] PROJECT_DESCRIPTION_CONTENT = (new StringBuilder())
        .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n")  //$NON-NLS-1$
        .append("\t<name>").append(SYNC_STATE_FOLDER.substring(0, SYNC_STATE_FOLDER.indexOf('/'))).append("</name>\n")  //$NON-NLS-1$ //$NON-NLS-2$
        .append("\t<comment></comment>\n") //$NON-NLS-1$
        .append("\t<projects>\n").append("\t</projects>\n") //$NON-NLS-1$ //$NON-NLS-2$
        .append("\t<buildSpec>\n").append("\t</buildSpec>\n")  //$NON-NLS-1$ //$NON-NLS-2$
        .append("\t<natures>\n").append("\t</natures>\n")  //$NON-NLS-1$ //$NON-NLS-2$
        .append("</projectDescription>\n").toString().getBytes();  //$NON-NLS-1$
    private static final String PROJECT_DESCRIPTION_FILE = ".project";  //$NON-NLS-1$
    
    /**
     * The set and map are kept by reference and read during serialization. When markDelivered is
     * true, the id of the committing change set is added to the written id list.
     */
    public AbstractSyncFileWriter(IWorkspaceConnection workspace, IComponent component, Set committedChangeSets, Map stateRevisionMap, boolean markDelivered) {
        this.workspace = workspace;
        this.component = component;
        this.committedChangeSets = committedChangeSets;
        this.stateRevisionMap = stateRevisionMap;
        this.markDelivered = markDelivered;
    }
    
    /**
     * No change set exists on this path, so the change set id passed along is null.
     */
    public void writeFile(File file) throws IOException {
        writeTmpFile(new FileOutputStream(file), null);
    }
    
    /**
     * The section order must match AbstractSyncFileReader.read. Closing the writer also closes
     * out, even on failure.
     */
    protected void writeTmpFile(OutputStream out, String csUuid) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            writeHeader(writer);
            writeCommittedChangeSets(writer, csUuid);
            writeStateMap(writer);
            writeBody(writer);
        } finally {
            writer.close();
        }
    }
    
    /**
     * Progress is split as 5 ticks to find the file, 5 to create the change set, 1 to set the
     * comment, 67 to upload, 5 to commit, 1 to close and 15 to update. The change set is created
     * before serialization because its uuid may be written into the file itself. In that case the
     * file lists the change set that commits it.
     */
    public void write(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_13, 100);
        Collection configOps = new ArrayList();
        final IFileItem file = getStateFile(configOps, progress.newChild(5));
        boolean success = false;
        IChangeSetHandle cs = null;
        IUpdateReport report;
        try {
            ITeamRepository repo = workspace.teamRepository();
            cs = workspace.createChangeSet(component, progress.newChild(5));
            SCMPlatform.getWorkspaceManager(repo).setComment(cs, SCMImportMessages.AbstractSyncFileWriter_15, progress.newChild(1));
            // The buffer is disposed here only if serialization fails; after that, the content
            // provider's dispose owns it.
            final TemporaryOutputStream tmpOut = 
                TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1);
            boolean tmpFileWritten = false;
            try {
                writeTmpFile(tmpOut, cs.getItemId().getUuidValue());
                tmpFileWritten = true;
            } finally {
                if (!tmpFileWritten) {
                    try {
                        tmpOut.dispose();
                    } catch (IOException e) {
                    }
                }
            }
            // Content is stored as us-ascii with the platform line delimiter. The existing file's
            // content hash is passed when the file already has content, and null is passed for a
            // new file. wrapInputStream returns the stream unchanged, so no hashing layer is
            // added.
            final IFileContent content = FileSystemCore.getContentManager(workspace.teamRepository())
                .storeContent("us-ascii", FileLineDelimiter.LINE_DELIMITER_PLATFORM, //$NON-NLS-1$
                    new AbstractVersionedContentManagerInputStreamProvider() {
                    public void dispose() throws IOException, TeamRepositoryException {
                        tmpOut.dispose();
                    }
                    public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
                        return tmpOut.getInputStream(null); // no hashing
                    }
                    public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
                        // disable hashing
                        return in;
                    }
                }, file.getContent() == null ? null : file.getContent().getHash(), progress.newChild(67));
            file.setContentType("text/plain"); //$NON-NLS-1$
            file.setContent(content);
            // configOps may already hold folder and project file saves from getStateFile. Because
            // this save is appended after them, a single commit creates the hierarchy and the file
            // together.
            configOps.add(workspace.configurationOpFactory().save(file));
            report = workspace.commit(cs, configOps, progress.newChild(5));
            workspace.closeChangeSets(Collections.singletonList(cs), progress.newChild(1));
            success = true;
        } catch (IOException e) {
            throw new TeamRepositoryException(SCMImportMessages.AbstractSyncFileWriter_16, e);
        } finally {
            // Any failure after the change set exists discards it. A discard failure is swallowed
            // so that the original exception propagates.
            if (!success && cs != null) {
                try {
                    workspace.discardChangeSets(false, Collections.singletonList(cs), progress.newChild(0));
                } catch (TeamRepositoryException e) {
                }
            }
        }
        /* Update the workspace to accept the new sync_state file */
        IgnoreOutOfSyncOnUpdate problemHandler = new IgnoreOutOfSyncOnUpdate(null);
        try {
            new UpdateOperation(workspace, Collections.singletonList(report), 3,
                problemHandler, null).run(progress.newChild(15));
        } catch (FileSystemStatusException e) {
            // Only ERROR severity aborts; warnings or lesser statuses from the update are ignored.
            if (e.getStatus().getSeverity() == IStatus.ERROR) throw e;
        }
        monitor.done();
        // These are recorded only after the commit and update both succeed; otherwise the getters
        // keep their previous values.
        lastChangeSet = cs;
        lastUpdateReport = report;
    }
    
    /**
     * An existing file is returned as a working copy so that its content can be replaced. Any
     * other existing item at the path throws IllegalStateException. Otherwise a new item named
     * with the last segment is placed under the folder from createDirHierarchy, and only the
     * folder saves are queued in configOps here.
     */
    private IFileItem getStateFile(Collection configOps, IProgressMonitor monitor)
        throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_17, 100);
        try {
            IFolderHandle root = component.getRootFolder();
            String[] segments = SYNC_STATE_FILENAME.split("/"); //$NON-NLS-1$
            IVersionableHandle handle = workspace.configuration(component).resolvePath(root, segments,
                     progress.newChild(50));
            if (handle instanceof IFileItemHandle) {
                return ((IFileItem)workspace.configuration(component)
                    .fetchCompleteItem(handle, progress.newChild(50))).getWorkingCopy();
            }
            if (handle != null)
                throw new IllegalStateException("A non-file exists at " + SYNC_STATE_FILENAME);
            IFolderHandle folder = createDirHierarchy(workspace, component, configOps, progress.newChild(50));
            IFileItem stateFile = (IFileItem)IFileItem.ITEM_TYPE.createItem();
            stateFile.setFileTimestamp(new Date());
            stateFile.setName(segments[segments.length-1]);
            stateFile.setParent(folder);
            return stateFile;
        } finally {
            monitor.done();
        }
    }
    
    /**
     * The count includes the extra id when markDelivered is set. For example, two committed ids
     * with markDelivered write "3", both ids, and then thisChangeSetId. The ids follow set
     * iteration order, which the reader ignores because it rebuilds a set.
     */
    protected void writeCommittedChangeSets(BufferedWriter writer, String thisChangeSetId) throws IOException {
        writer.write(Integer.toString(committedChangeSets.size() + (markDelivered ? 1 : 0)));
        writer.newLine();
        for (Iterator i = committedChangeSets.iterator(); i.hasNext();) {
            writer.write((String)i.next());
            writer.newLine();
        }
        if (markDelivered) {
            writer.write(thisChangeSetId);
            writer.newLine();
        }
    }
    
    /**
     * Writes the count and then one key line and one value line per entry, which is the inverse of
     * readStateMap. Keys and values must be Strings, or the casts throw.
     */
    protected void writeStateMap(BufferedWriter writer) throws IOException {
        writer.write(Integer.toString(stateRevisionMap.size()));
        writer.newLine();
        for (Iterator i = stateRevisionMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            String state = (String)entry.getKey();
            String revision = (String)entry.getValue();
            writer.write(state);
            writer.newLine();
            writer.write(revision);
            writer.newLine();
        }
    }
    
    public IChangeSetHandle getLastChangeSet() {
        return lastChangeSet;
    }
    
    public IUpdateReport getLastUpdateReport() {
        return lastUpdateReport;
    }

    protected abstract void writeHeader(BufferedWriter writer) throws IOException;
    
    protected abstract void writeBody(BufferedWriter writer) throws IOException;
    
    protected IWorkspaceConnection workspace;
    protected IComponent component;
    protected Set committedChangeSets;
    protected Map stateRevisionMap;
    protected boolean markDelivered;
    protected IChangeSetHandle lastChangeSet;
    protected IUpdateReport lastUpdateReport;
    
    /**
     * Walks every segment except the last, starting from the component root. It descends into
     * existing folders until a segment is missing, and throws if an existing item there is not a
     * folder. For ".CVS/.Sync_State", only ".CVS" is checked: if it exists, it is returned and no
     * ops are added; otherwise a new ".CVS" folder and its .project file are queued. Nothing is
     * committed here; only the project file content is uploaded, and the caller must commit
     * configOps.
     */
    public static IFolderHandle createDirHierarchy(IWorkspaceConnection workspace, IComponent component, Collection configOps, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_20, 100);
        String[] segments = SYNC_STATE_FILENAME.split("/"); //$NON-NLS-1$
        int i;
        IFolderHandle folder;
        SubMonitor subProgress = progress.newChild(75);
        subProgress.beginTask("", 2); //$NON-NLS-1$
        folder = component.getRootFolder();
        Map<String,IVersionableHandle> children = workspace.configuration(component)
            .childEntries(component.getRootFolder(), subProgress.newChild(1));
        /* find base of hierarchy remaining to create */
        for (i = 0; i < segments.length-1; i++) {
            IVersionableHandle handle = children.get(segments[i]);
            if (handle == null) {
                break;
            }
            if (handle instanceof IFolderHandle) {
                folder = (IFolderHandle)handle;
                // Each descent uses one tick, so resetting the remaining work keeps ticks
                // available for deeper paths.
                subProgress.setWorkRemaining(2);
                children = workspace.configuration(component).childEntries(folder,
                    subProgress.newChild(1));
                continue;
            }
            throw new IllegalStateException(SCMImportMessages.AbstractSyncFileWriter_23 + SYNC_STATE_FILENAME);
        }

        /* create the remaining folders; a top-level folder created here also gets
         * a project file, since the CVS dir is a project
         */
        for (; i < segments.length-1; i++) {
            // The parent may itself be a folder created earlier in this loop and not yet saved.
            IFolder tmp = (IFolder)IFolder.ITEM_TYPE.createItem();
            tmp.setParent(folder);
            tmp.setName(segments[i]);
            configOps.add(workspace.configurationOpFactory().save(tmp));
            // i of 0 means the folder is created directly under the component root.
            if (i==0) {
                IFileItem projectFile = (IFileItem)IFileItem.ITEM_TYPE.createItem();
                projectFile.setFileTimestamp(new Date());
                // add default contents
                IFileContent content = FileSystemCore.getContentManager(workspace.teamRepository())
                    .storeContent("us-ascii", FileLineDelimiter.LINE_DELIMITER_PLATFORM, //$NON-NLS-1$
                        new VersionedContentManagerByteArrayInputStreamPovider(PROJECT_DESCRIPTION_CONTENT), null, 
                        progress.newChild(25));
                projectFile.setContentType("text/plain"); //$NON-NLS-1$
                projectFile.setContent(content);
                projectFile.setParent(tmp);
                projectFile.setName(PROJECT_DESCRIPTION_FILE);
                configOps.add(workspace.configurationOpFactory().save(projectFile));
            }
            folder = tmp;
        }
        monitor.done();
        return folder;
    }

}
