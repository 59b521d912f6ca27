/*
 * Loads the .CVS/.Sync_State file of a component from the repository and parses it line by line
 * into a set of committed change set IDs and a state-to-revision map. read stores the workspace
 * and component first, because getReader and getAndSetStateFile need both to resolve the path and
 * fetch the content. It then parses header, change sets, state map and body in that fixed order
 * from one shared reader. Subclasses supply header and body parsing. The getters only return what
 * the last read stored, so they return null before read has run.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.CachedDiskBackedHashMap;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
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

/**
 * Reads in the contents of a .Sync_State file maintained in a workspace
 * component and stored in the file .CVS/.Sync_State.
 * 
 */
public abstract class AbstractSyncFileReader implements ISyncFileReader {

    /**
     * The undelivered change sets
     */
    protected Set committedChangeSets;

    /**
     * The files held in the Sync_State file
     */
    protected Map stateRevisionMap;

    protected IFileItemHandle syncFile;
    
    protected IWorkspaceConnection workspace;

    protected IComponent component;

	/**
	 * The four parse steps must run in file order because each consumes lines from the same
	 * stream. The reader is closed and the monitor finished even when parsing throws, and a close
	 * failure is swallowed so it cannot hide the original exception.
	 */
	public void read(IWorkspaceConnection workspace,IComponent component, IProgressMonitor monitor)
			throws IOException, TeamRepositoryException {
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
     * Progress is split 10/90 between locating the file and streaming its content. The success
     * flag closes the raw stream only if wrapping it fails; once the reader is returned, the
     * caller owns the stream and must close it.
     */
    private BufferedReader getReader(IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileReader_0, 100);
   	    monitor.beginTask(SCMImportMessages.AbstractSyncFileReader_1, 100);
        IFileItem fi = getAndSetStateFile(progress.newChild(10));
        IContent content = fi.getContent();
        InputStream in = workspace.teamRepository()
                .contentManager().retrieveContentStream(
                        content, progress.newChild(90));
        boolean success = false;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));
            success= true;
            return reader;
        } finally {
            if (!success) try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resolves .CVS/.Sync_State under the component root in the workspace configuration. When a
     * file item is found, its state handle is recorded in syncFile and the complete item is
     * returned. A missing path or a non-file at that path ends in SyncFileNotFoundException naming
     * the workspace and component.
     */
    protected IFileItem getAndSetStateFile(IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileReader_2, 2);
		try {
			IFolderHandle root = component.getRootFolder();
			IVersionableHandle handle = workspace.configuration(component).resolvePath(root,
				".CVS/.Sync_State".split("/"), progress.newChild(1)); //$NON-NLS-1$
			if (handle instanceof IFileItemHandle) {
			    IFileItem fi=(IFileItem)workspace.configuration(component).fetchCompleteItem(handle, progress.newChild(1)); 
			    syncFile=(IFileItemHandle)fi.getStateHandle();
			    return fi;
			}
		} finally {
			monitor.done();
		}
		throw new SyncFileNotFoundException(
				NLS.bind(SCMImportMessages.AbstractSyncFileReader_3, workspace.getName(), component.getName())); 
	}

    protected void readCommittedChangeSets(BufferedReader reader) throws IOException {
        // Expects a count line followed by exactly that many ID lines, for example "2" then two
        // IDs. A non-numeric or missing count line raises NumberFormatException, and duplicate IDs
        // collapse into one set entry.
        int numChangeSets = Integer.parseInt(reader.readLine());
        committedChangeSets = new HashSet(numChangeSets);
        for (int i = 0; i < numChangeSets; i++) {
            committedChangeSets.add(reader.readLine());
        }
    }

    public Set getCommittedChangeSets() {
        return committedChangeSets;
    }

	protected void readStateMap(BufferedReader reader) throws IOException {
		stateRevisionMap = new CachedDiskBackedHashMap();
		// Entries are stored as pairs of lines, state then revision, so a count of 3 consumes six
		// lines after the count line.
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
	
	public IFileItemHandle getSyncFile(){
	    return syncFile;
	}
	/**
	 * Runs before the change set count is parsed, so it must consume exactly the header lines or
	 * the count will be read from the wrong line.
	 */
	protected abstract void readHeader(BufferedReader reader) throws IOException;

	protected abstract void readBody(BufferedReader reader) throws IOException;
}
