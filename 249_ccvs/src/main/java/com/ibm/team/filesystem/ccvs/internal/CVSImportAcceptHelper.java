/*
 * After change sets are accepted, this merges the CVS revisions recorded for each accepted change
 * set into a private copy of the participant's latest file versions. It hands the merged map back
 * to the participant and then writes the sync state into the repository. If any step fails, it
 * logs the error, writes the same state to a local temp file and throws with that file's path.
 * Both writes build their writer through getSyncFileWriter; the repository write marks delivery
 * and the temp-file backup does not.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.ImportAcceptHelper;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CVSImportAcceptHelper extends ImportAcceptHelper {

	/**
	 * Copy taken at construction; postAccept adds to it and then installs it on the participant,
	 * replacing the participant's map rather than changing it in place.
	 */
	private Map latestFileVersions;
	
	public CVSImportAcceptHelper(CVSSyncImportParticipant participant) {
		super(participant);
		latestFileVersions = new HashMap(participant.getLatestFileVersions());
	}

	public void postAccept(List acceptedChangeSetHandles,
			IProgressMonitor pm) throws TeamRepositoryException {
		try {
			// Two units of work: one for the base accept processing and one for writing the sync
			// file.
			SubMonitor monitor = SubMonitor.convert(pm, "Updating sync info", 2);
			super.postAccept(acceptedChangeSetHandles, monitor.newChild(1));
			Iterator i = acceptedChangeSetHandles.iterator();
			while (i.hasNext()) {
				IChangeSetHandle cs = (IChangeSetHandle) i.next();
				// Keyed by change set item id; each value maps path to CVSVersionState and is
				// filled by the participant while committing. Later change sets in the list
				// overwrite earlier ones for the same path, e.g. two sets touching "a.c" leave the
				// later revision.
				Map csRevisions = (Map) ((CVSSyncImportParticipant) getParticipant()).getChangeSetToRevisionsMap().get(cs.getItemId());
				if (csRevisions != null) {
					latestFileVersions.putAll(csRevisions);
				}
			}
			
			((CVSSyncImportParticipant) getParticipant()).setLatestFileVersions(latestFileVersions);
			writeCVSSyncFile(monitor.newChild(1));
			pm.done();			
		}
		catch (Exception e) {
			StatusUtil.log("com.ibm.team.scm.client.importz.cvs", e);
			File f;
			try {
				// The backup is written with a writer that does not mark delivery, and goes to a
				// fresh temp file with a "sync" prefix and ".txt" suffix.
				f = File.createTempFile("sync", ".txt");
				writeCVSSyncFile(f);
			} catch (IOException e1) {
				throw new TeamRepositoryException("Accept failed and failed to back up sync state", e1);
			}
			throw new TeamRepositoryException("Accept failed. The (possibly inconsistent) sync state has been written to " + f.getAbsolutePath());
		}
	}

	protected void writeCVSSyncFile(File file) throws IOException {
		CVSSyncFileWriter writer = getSyncFileWriter(false);
		writer.writeFile(file);
	}

	/**
	 * The write must finish before the writer's last change set and update report are read; the
	 * participant then treats that change set as accepted and tracks the new sync file state.
	 */
	protected void writeCVSSyncFile(IProgressMonitor monitor) throws FileSystemException, IOException, TeamRepositoryException {
		CVSSyncFileWriter writer = getSyncFileWriter(true);
		writer.write(monitor);
		IChangeSetHandle syncChangeSet = writer.getLastChangeSet();
		getParticipant().acceptedChangeSets(Collections.singleton(syncChangeSet), getParticipant().getBaseStateRevisionMap());
		getParticipant().updateSyncFileHandle(writer.getLastUpdateReport());
	}

	protected CVSSyncFileWriter getSyncFileWriter(boolean markDelivered) {
		return new CVSSyncFileWriter(getWorkspace(), getComponent(), getCommittedChangeSets(), getStateRevisionMap(), getCVSResourceMap(), getLatestFileVersions(), getStatePathMap(), markDelivered);
	}

	protected CVSResourceMap getCVSResourceMap() {
		return ((CVSSyncImportParticipant) getParticipant()).getCVSResourceMap();
	}

	protected Map getLatestFileVersions() {
		return latestFileVersions;
	}
	
	protected Map getStatePathMap() {
		return ((CVSSyncImportParticipant) getParticipant()).getStatePathMap();
	}

}
