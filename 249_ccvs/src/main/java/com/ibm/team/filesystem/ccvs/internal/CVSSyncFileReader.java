/*
 * Parses a sync state file laid out in lines: a header holding the CVS resource map, a body with a
 * count followed by path/revision/deletion triplets, and a state map with a count followed by
 * state/revision/path triplets. readHeader, readBody and readStateMap are hooks driven by the
 * inherited read, and the getters return null until the matching hook has run. The static
 * factories locate the file at .CVS/.Sync_State under the component root and build a reader whose
 * getAndSetStateFile fetches that file item.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.AbstractSyncFileReader;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CVSSyncFileReader extends AbstractSyncFileReader {
	
	private CVSResourceMap resourceMap;
	private Map latestRevisions;
	private Map statePathMap;

	protected void readHeader(BufferedReader reader) throws IOException {
		this.resourceMap = CVSFileReader.readCVSResourceMap(reader);
	}

	protected void readBody(BufferedReader reader) throws IOException {
		this.latestRevisions = readRevisionsMap(reader);
	}

	protected Map readRevisionsMap(BufferedReader reader) throws IOException {
		HashMap revisions = new HashMap();
		// The first line is the entry count; a missing or non-numeric line makes parseInt throw
		// NumberFormatException. Boolean.valueOf yields false for anything but "true", null
		// included, so "1.4" then "false" gives CVSVersionState("1.4", false). A repeated path
		// keeps the last entry.
		int count = Integer.parseInt(reader.readLine());
		for (int i = 0; i < count; i++) {
			String path = reader.readLine();
			String revision = reader.readLine();
			boolean isDeletion = Boolean.valueOf(reader.readLine()).booleanValue();
			if (path == null || revision == null) {
				throw new IOException(CVSImportMessages.CVSSyncFileReader_0);
			}
			revisions.put(path, new CVSVersionState(revision, isDeletion));			
		}
		return revisions;
	}

	protected void readStateMap(BufferedReader reader) throws IOException {
		// Both maps are disk-backed and replace anything held before; each record is three lines,
		// with the state id as the shared key.
		stateRevisionMap = new CachedDiskBackedHashMap();
		statePathMap = new CachedDiskBackedHashMap();
		int numStates = Integer.parseInt(reader.readLine());
		for (int i = 0; i < numStates; i++) {
			String state = reader.readLine();
			String revision = reader.readLine();
			String path = reader.readLine();
			stateRevisionMap.put(state, revision);
			statePathMap.put(state, path);
		}
	}

	public Map getLatestRevisionsMap() {
		return latestRevisions;
	}

	public CVSResourceMap getCVSResourceMap() {
		return resourceMap;
	}

	public Map getStatePathMap() {
		return statePathMap;
	}
	
	public static CVSSyncFileReader getIfSyncFileExists(final IWorkspaceConnection workspace, final IComponent component, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, CVSImportMessages.CVSSyncFileReader_1, 100);
		
		IFolderHandle root = component.getRootFolder();
		// The path splits into the two segments ".CVS" and ".Sync_State"; resolving uses 5 of the
		// 100 work units.
		IVersionableHandle handle = workspace.configuration(component).resolvePath(root, ".CVS/.Sync_State".split("/"), subMonitor.newChild(5)); //$NON-NLS-1$			
		
		// A null handle also fails instanceof, so a missing sync file yields null rather than an
		// error.
		if (handle instanceof IFileItemHandle) {
			CVSSyncFileReader reader = getForFile(workspace, component, (IFileItemHandle) handle, subMonitor.newChild(95));
			monitor.done();
			return reader;
		}
		monitor.done();
		return null;
	}

	public static CVSSyncFileReader getForFile(final IWorkspaceConnection workspace, final IComponent component, final IFileItemHandle fileHandle, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		// The anonymous subclass fetches the complete file item and records its state handle in
		// syncFile, tying the reader to the exact version it read.
		CVSSyncFileReader reader = new CVSSyncFileReader() {
			protected IFileItem getAndSetStateFile(IProgressMonitor monitor) throws TeamRepositoryException {
				IFileItem file = (IFileItem) workspace.configuration(component).fetchCompleteItem(fileHandle, monitor);
				this.syncFile = (IFileItemHandle) file.getStateHandle();
				return file;
			}
		};
		reader.read(workspace, component, monitor);
		return reader;
	}
}
