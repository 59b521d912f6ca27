/*
 * Serializes committed change set IDs and a state-to-revision map in the .CVS/.Sync_State layout
 * and commits it to a component in its own change set. It then updates the local workspace from
 * the commit report. write finds or creates the file item, creating missing parent folders plus a
 * .project file when needed. It writes the content to a temp file, stores it, and commits and
 * closes the change set, discarding that change set if any of these steps fails. The layout
 * written by writeTmpFile mirrors the reader's parse order: header, change set IDs, state pairs,
 * body.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.internal.filesystem.ui.util.IgnoreOutOfSyncOnUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.utils.DebugUtils;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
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

/**
 * Writes out the contents of a .Sync_State file maintained in a workspace
 * component and stored in the file .CVS/.Sync_State.
 *  
 */
public abstract class AbstractSyncFileWriter {

    /**
     * A minimal project description whose name is the first segment of the state path:
     * ".CVS/".substring(0, 4) gives ".CVS". This lets the created top folder be imported as a
     * project. getBytes() encodes it with the platform default charset.
     */
    private static final byte[] PROJECT_DESCRIPTION_CONTENT = new StringBuilder(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append( //$NON-NLS-1$
            "<projectDescription>\n") //$NON-NLS-1$
            .append("\t<name>").append( //$NON-NLS-1$
                    ".CVS/".substring(0,                
                            ".CVS/".indexOf('/'))).append(
                    "</name>\n") //$NON-NLS-1$
            .append("\t<comment></comment>\n").append( //$NON-NLS-1$
                    "\t<projects>\n").append("\t</projects>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("\t<buildSpec>\n").append("\t</buildSpec>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("\t<natures>\n").append("\t</natures>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("</projectDescription>\n") //$NON-NLS-1$
            .toString().getBytes();

    private static final String PROJECT_DESCRIPTION_FILE = ".project"; //$NON-NLS-1$        

	protected IWorkspaceConnection workspace;

	protected IComponent component;

	/**
	 * The undelivered change sets
	 */
	protected Set committedChangeSets;

	/**
	 * The files held in the Sync_State file
	 */
	protected Map stateRevisionMap;

	/**
	 * When true, the ID of the change set that carries this file is also listed as committed, so
	 * the count written is one more than the set size.
	 */
	protected boolean markDelivered;
	
	protected IChangeSetHandle lastChangeSet;

	protected IUpdateReport lastUpdateReport;

	/**
	 * Keeps the given set and map by reference, so changes the caller makes to them before a write
	 * show up in the output.
	 */
	public AbstractSyncFileWriter(IWorkspaceConnection workspace, IComponent component,
			Set committedChangeSets, Map stateRevisionMap,
			boolean markDelivered) {
		this.workspace = workspace;
		this.component = component;
		this.committedChangeSets = committedChangeSets;
		this.stateRevisionMap = stateRevisionMap;
		this.markDelivered = markDelivered;
    }

    /**
     * Writes the file to the given path
     * 
     * @param file
     * @throws IOException
     */
    public void writeFile(File file) throws IOException {
        // Writes a local copy not tied to any change set, so the change set ID argument is null.
        writeTmpFile(file, null);
	}

	/**
	 * Writes the sections in the same order the reader parses them, and closes the writer even if
	 * a section fails.
	 */
	protected void writeTmpFile(File file, String csUuid) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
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
	 * Progress is split 5 lookup, 5 create, 1 comment, 67 upload, 5 commit, 1 close and 15
	 * workspace update. The change set is created before the temp file is written because its UUID
	 * goes into the file when markDelivered is set.
	 */
	public void write(IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_13, 100);
		Collection configOps = new ArrayList();
		//get state file. If it doesn't exist in the repo, this will
		//create it and its containing directories in the config
		IFileItem file = getStateFile(configOps, progress.newChild(5));
		// Stays false unless the commit and close both finish; the finally block uses it to decide
		// whether to discard the new change set.
		boolean success = false;
		IChangeSetHandle cs = null;
		File tmpFile = null;
		IUpdateReport report;
		try {
			tmpFile = DebugUtils.createTempFile("sync");//$NON-NLS-1$           
	        ITeamRepository repo = workspace.teamRepository();
			cs = workspace.createChangeSet(component, progress.newChild(5));
			SCMPlatform.getWorkspaceManager(repo).setComment(cs, SCMImportMessages.AbstractSyncFileWriter_15, progress.newChild(1));
			writeTmpFile(tmpFile, cs.getItemId().getUuidValue());
        	// Stored as US-ASCII plain text with platform line delimiters. When the file already
        	// has content, that content's ID is passed along with the new content; a new file
        	// passes null.
        	IContent content = workspace.teamRepository().contentManager().storeContent(
                    "text/plain", //$NON-NLS-1$
                    "us-ascii", //$NON-NLS-1$
                    LineDelimiter.LINE_DELIMITER_PLATFORM,
                    new BufferedInputStream(new FileInputStream(tmpFile)),
                    file.getContent() == null ? null : file.getContent().getContentId(), progress.newChild(67));
        	file.setContent(content);
			// configOps may already hold folder and .project saves queued by getStateFile, so
			// everything commits together in one change set.
			configOps.add(workspace.configurationOpFactory().save(file));
            report = workspace.commit(cs, configOps, progress.newChild(5));
            workspace.closeChangeSets(Collections.singletonList(cs), progress.newChild(1));
			success = true;
		} catch (IOException e) {
			// Temp-file I/O failures surface as TeamRepositoryException, and the finally block
			// then discards the change set.
			throw new TeamRepositoryException(
					SCMImportMessages.AbstractSyncFileWriter_16, e); 
		} finally {
			if (!success && cs != null) {
				try {
					// Discard errors are ignored so the original failure propagates. The temp file
					// is deleted on every path.
					workspace.discardChangeSets(false,
							Collections.singletonList(cs), progress.newChild(0));
				} catch (TeamRepositoryException e) {
					//ignore
				}

			}
			DebugUtils.deleteTempFile(tmpFile);
		}

		//Update the workspace, ignoring out-of-sync resources
		IgnoreOutOfSyncOnUpdate problemHandler = new IgnoreOutOfSyncOnUpdate(
				null);
		// Only ERROR severity aborts; lesser statuses, such as out-of-sync local resources, are
		// tolerated.
		try {
			new EclipseWorkspaceUpdateOperation(workspace, Collections.singletonList(report),
					3, problemHandler).run(progress.newChild(15));
		} catch (FileSystemClientException e) {
			if (e.getStatus().getSeverity() == IStatus.ERROR) {
				throw e;
			}
		}
		monitor.done();
		// Set only after the update step succeeds, so a failure leaves the previous values in
		// place.
		lastChangeSet = cs;
		lastUpdateReport = report;
	}

	/**
	 * Returns a working copy of the existing file so its content can be replaced. Otherwise it
	 * returns a new unsaved file item under folders from createDirHierarchy, whose save operations
	 * go into configOps. Anything other than a file at the path is rejected with
	 * IllegalStateException.
	 */
	private IFileItem getStateFile(Collection configOps, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_17, 100);
		try {
			IFolderHandle root = component.getRootFolder();
			String[] segments = ".CVS/.Sync_State".split("/"); //$NON-NLS-1$
			IVersionableHandle handle = workspace.configuration(component).resolvePath(root,
					segments, progress.newChild(50)); 
			if (handle instanceof IFileItemHandle) {
				return  (IFileItem) workspace.configuration(component).fetchCompleteItem(handle, progress.newChild(50)).getWorkingCopy();
			} 
			if (handle != null) {
				//something else exists at .CVS/.Sync_State
				throw new IllegalStateException(
						"A non-file exists at " + ".CVS/.Sync_State"); //$NON-NLS-1$
			}
			//create file and its containing directories in the config
			IFolderHandle folder = createDirHierarchy(workspace, component, configOps, progress.newChild(50));
			IFileItem stateFile = (IFileItem) IFileItem.ITEM_TYPE.createItem();
			stateFile.setFileTimestamp(new Date());
			stateFile.setName(segments[segments.length - 1]);
			stateFile.setParent(folder);
			return stateFile;
		} finally {
			monitor.done();
		}
	}

	protected void writeCommittedChangeSets(BufferedWriter writer, String thisChangeSetId)
			throws IOException {
		// The count includes the extra entry when markDelivered is set. For example, with 4 IDs in
		// the set, "5" is written, then the 4 IDs, then this change set's ID.
		writer.write(Integer.toString(committedChangeSets.size()
                + (markDelivered ? 1 : 0)));
		writer.newLine();
        Iterator i = committedChangeSets.iterator();
		while (i.hasNext()) {
			writer.write((String) i.next());
			writer.newLine();
		}
        if (markDelivered) {
            writer.write(thisChangeSetId);
            writer.newLine();
        }
    }

	/**
	 * Writes the entry count, then each entry as two lines, state then revision, in the map's
	 * iteration order.
	 */
	protected void writeStateMap(BufferedWriter writer) throws IOException {
		writer.write(Integer.toString(stateRevisionMap.size()));
		writer.newLine();        
        Iterator i = stateRevisionMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String state = (String) entry.getKey();
			String revision = (String) entry.getValue();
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
	
	/**
	 * Must produce exactly the lines that the matching reader's readHeader consumes.
	 */
	protected abstract void writeHeader(BufferedWriter writer) throws IOException;

	protected abstract void writeBody(BufferedWriter writer) throws IOException;

	/**
	 * Walks the existing folders along the parent segments of the state path, then queues a save
	 * for each missing folder in configOps. The deepest folder is returned as the parent for the
	 * state file. For example, if .CVS is absent, the first loop breaks at i = 0 and the second
	 * loop creates .CVS with a .project file inside it.
	 */
	public static IFolderHandle createDirHierarchy(IWorkspaceConnection workspace, IComponent component,
	        Collection configOps, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.AbstractSyncFileWriter_20, 100);
		String[] segments = ".CVS/.Sync_State".split("/"); //$NON-NLS-1$
		SubMonitor subProgress = progress.newChild(75);
		subProgress.beginTask("",2); //$NON-NLS-1$
		IFolderHandle folder = component.getRootFolder();
		Map children = workspace.configuration(component).childEntries(
				component.getRootFolder(), subProgress.newChild(1));
		int i;
		for (i = 0; i < segments.length - 1; i++) {
			IVersionableHandle handle = (IVersionableHandle)children.get(segments[i]);
			if (handle == null) {
				break;
			}
			// An existing non-folder entry on the path aborts the walk.
			if (!(handle instanceof IFolderHandle)) {
				throw new IllegalStateException(
						SCMImportMessages.AbstractSyncFileWriter_23 + ".CVS/.Sync_State"); 
			}
			folder = (IFolderHandle) handle;
			// Resets the remaining work so each nested child lookup still receives a progress
			// tick.
			subProgress.setWorkRemaining(2);
			children = workspace.configuration(component).childEntries(folder,
					subProgress.newChild(1)); 
		}
		for (; i < segments.length - 1; i++) {
			IFolder tmp = (IFolder) IFolder.ITEM_TYPE.createItem();
			tmp.setParent(folder);
			tmp.setName(segments[i]);
            configOps.add(workspace.configurationOpFactory().save(tmp));

            /*
             * Adds an Eclipse project file so that the created folders get
             * imported as an Eclipse project.
             */
            if (i == 0) {
                // Reached only when the top segment is being created, so only that folder gets a
                // .project file, stored with no predecessor content.
                IFileItem projectFile = (IFileItem) IFileItem.ITEM_TYPE
                        .createItem();
                projectFile.setFileTimestamp(new Date());
                IContent content = workspace.teamRepository().contentManager()
                        .storeContent(
                                "text/plain", //$NON-NLS-1$
                                "us-ascii", //$NON-NLS-1$
                                LineDelimiter.LINE_DELIMITER_PLATFORM,
                                new ByteArrayInputStream(
                                        PROJECT_DESCRIPTION_CONTENT), null,
                                progress.newChild(25));
                projectFile.setContent(content);
                projectFile.setParent(tmp);
                projectFile.setName(PROJECT_DESCRIPTION_FILE);
                configOps.add(workspace.configurationOpFactory().save(
                        projectFile));
            }

            folder = tmp;            
        }
        monitor.done();
        return folder;
    }
}
