/*
 * Reads a sync state file stored in a component's root hierarchy and parses it into fields that
 * callers get through the getters. read stores the workspace and component, resolves and fetches
 * the file from the repository, then parses four sections in a fixed order: a subclass header, the
 * committed change set ids, the state-to-revision map, and a subclass body. All sections consume
 * lines from one shared BufferedReader, so each step must read exactly its own lines. The getters
 * return null until read has filled the fields.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractSyncFileReader implements ISyncFileReader {
    /**
     * The workspace and component must be stored before getReader runs, because getAndSetStateFile
     * uses them to locate the file. The finally block closes the reader and ends the monitor even
     * when parsing fails. A close failure is ignored so that it cannot replace the exception from
     * parsing.
     */
    public void read(IWorkspaceConnection workspace, IComponent component, IProgressMonitor monitor)
        throws IOException, TeamRepositoryException
    {
        this.workspace = workspace;
        this.component = component;
        
        BufferedReader reader = getReader(monitor);
        try {
            readHeader(reader);
            readCommittedChangeSets(reader);
            readStateMap(reader);
            readBody(reader);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
            monitor.done();
        }
    }

    /**
     * Of 100 progress ticks, 10 go to locating the file and 90 go to retrieving its content
     * stream. The stream is decoded with the platform default charset. If wrapping it fails, the
     * stream is closed here; otherwise the returned reader owns it.
     */
    private BufferedReader getReader(IProgressMonitor monitor)
        throws IOException, TeamRepositoryException
    {
        SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileReader_0, 100);
        monitor.beginTask(SCMImportMessages.AbstractSyncFileReader_1, 100);
        IFileItem fi = getAndSetStateFile(progress.newChild(10));
        IFileContent content = fi.getContent();
        InputStream in = FileSystemCore.getContentManager(workspace.teamRepository())
        .retrieveContentStream(fi, content, progress.newChild(90));
        boolean success = false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            success = true;
            return reader;
        } finally {
            if (!success) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }        
    }
    
    /**
     * Splits the path on "/" and resolves the segments under the component root. A file item is
     * returned and its state handle is kept in syncFile. A folder, or nothing at that path, falls
     * through to SyncFileNotFoundException, which names the workspace and component.
     */
    protected IFileItem getAndSetStateFile(IProgressMonitor monitor)
         throws IOException, TeamRepositoryException
    {
        SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileReader_2, 2);
        try
        {
            IFolderHandle root = component.getRootFolder();
            IVersionableHandle handle = workspace.configuration(component)
                    .resolvePath(root, AbstractSyncFileWriter.SYNC_STATE_FILENAME.split("/"),  //$NON-NLS-1$
                            progress.newChild(1));
            if (handle instanceof IFileItemHandle)
            {
                IFileItem fi = (IFileItem) workspace.configuration(component).fetchCompleteItem(handle,
                        progress.newChild(1));
                syncFile = (IFileItemHandle) fi.getStateHandle();
                return fi;
            }
        }
        finally
        {
            monitor.done();
        }
        // no sync file at the expected path
        throw new SyncFileNotFoundException(NLS.bind(SCMImportMessages.AbstractSyncFileReader_3,
            workspace.getName(), component.getName()));
    }

    /**
     * Expects a decimal count line followed by that many id lines. For example, "2", "A", "B"
     * gives {A, B}. Duplicate ids collapse into one entry. A missing or non-numeric count line
     * throws NumberFormatException from parseInt.
     */
    protected void readCommittedChangeSets(BufferedReader reader) throws IOException {
        int numChangeSets = Integer.parseInt(reader.readLine());
        committedChangeSets = new HashSet(numChangeSets);
        for (int i = 0; i < numChangeSets; i++) {
            committedChangeSets.add(reader.readLine());
        }
    }

    public Set getCommittedChangeSets() {
        return committedChangeSets;
    }

    /**
     * Expects a count line followed by that many pairs of lines, a state line and then its
     * revision line. For example, "1", "S", "R" maps S to R. A repeated state keeps the revision
     * read last.
     */
    protected void readStateMap(BufferedReader reader) throws IOException {
        stateRevisionMap = new CachedDiskBackedHashMap();
        int numStates = Integer.parseInt(reader.readLine());
        for (int i = 0; i < numStates; i++) {
            String state = reader.readLine();
            String revision = reader.readLine();
            stateRevisionMap.put(state, revision);
        }
    }

    public Map getStateRevisionMap() {
        return stateRevisionMap;
    }
    
    public IWorkspaceConnection getWorkspace() {
        return workspace;
    }

    public IComponent getComponent() {
        return component;
    }

    /**
     * Runs first on the stream and must leave the reader positioned at the committed change set
     * count line.
     */
    protected abstract void readHeader(BufferedReader reader) throws IOException;
    
    /**
     * Runs last and receives whatever lines follow the state map.
     */
    protected abstract void readBody(BufferedReader reader) throws IOException;
    
    public IFileItemHandle getSyncFile() {
        return syncFile;
    }
    
    /**
     * These fields are filled by read and its helpers; syncFile is set only when the state file
     * resolves to a file item.
     */
    protected Set committedChangeSets;
    protected Map stateRevisionMap;
    protected IFileItemHandle syncFile;
    protected IWorkspaceConnection workspace;
    protected IComponent component;
}
