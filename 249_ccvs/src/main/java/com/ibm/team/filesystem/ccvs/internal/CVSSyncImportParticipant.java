/*
 * Tracks CVS revision data while the import commits change sets. Each postCommit with a non-null
 * change set installs a fresh per-change-set map, registered under that change set's item id.
 * Before the base postCommit runs, so any processChange calls made during it land there.
 * processChange records each change's path and version state in that map and in
 * latestImportedVersions, and maps the after-state id to the path, or the item id when there is no
 * after-state. latestFileVersions changes only through the deliveredLatest methods or
 * setLatestFileVersions, which CVSImportAcceptHelper calls after accept. processChange needs an
 * earlier postCommit to have set currentRevisionsMap.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.internal.SyncImportParticipant;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class CVSSyncImportParticipant extends SyncImportParticipant {
	
	private CVSResourceMap cvsResourceMap;
	private Map latestFileVersions;
	private Map changeSetToRevisionsMap;
	private Map latestImportedVersions;
	private Map statePathMap;
	private Map currentRevisionsMap;

	public CVSSyncImportParticipant(IWorkspaceConnection workspace,
			IComponent component, Set committedChangeSets, Map stateRevisionMap,
			CVSResourceMap cvsResourceMap, Map latestFileVersions, Map statePathMap, 
			IFileItemHandle syncFile) {
		super(workspace, component, committedChangeSets, stateRevisionMap, syncFile);
		this.cvsResourceMap = cvsResourceMap;
		// Track the file versions, updated on delivery
		this.latestFileVersions = new HashMap(latestFileVersions);
		this.statePathMap = new CachedDiskBackedHashMap(statePathMap);
		// Track the latest versions imported on each path
		latestImportedVersions = new HashMap(latestFileVersions);
		changeSetToRevisionsMap = new HashMap();
	}
	
	public void postCommit(IWorkspaceConnection connection, IComponentHandle component, IImportChangeSet importChangeSet, IChangeSetHandle changeSet, IUpdateReport report, IVersionable[] state, IImportChange[] references, IVersionableHandle[] remoteChanges, IProgressMonitor monitor) {
		if (changeSet != null) {
			this.currentRevisionsMap = new HashMap();
			changeSetToRevisionsMap.put(changeSet.getItemId(), currentRevisionsMap);
		}
		super.postCommit(connection, component, importChangeSet, changeSet, report, state, references, remoteChanges, monitor);
	}
	
	protected void processChange(IImportChange change, IVersionableHandle leaf, Map afterStateMap) {
		super.processChange(change, leaf, afterStateMap);
		String path = ((CVSImportChange) change).getPath();
		// A change with no after path counts as a deletion, e.g. "src/a.c" at revision "1.3" being
		// removed gives CVSVersionState("1.3", true).
		CVSVersionState versionState = new CVSVersionState(change.getRevision(), change.getAfterPath() == null);
		currentRevisionsMap.put(path, versionState);
		latestImportedVersions.put(path, versionState);
		IVersionableHandle afterState = (IVersionableHandle) afterStateMap.get(leaf.getItemId());
		// When the leaf's item id is absent from the after-state map, the path is keyed by item id
		// instead of state id, the same keying deliveredDeletion uses.
		if (afterState != null) {
			statePathMap.put(afterState.getStateId().getUuidValue(), path);
		}
		else {
			statePathMap.put(leaf.getItemId().getUuidValue(), path);
		}
	}

	public Map getLatestFileVersions() {
		return latestFileVersions;		
	}

	public void setLatestFileVersions(Map latestFileVersions) {
		this.latestFileVersions = latestFileVersions;
	}

	public CVSResourceMap getCVSResourceMap() {
		return cvsResourceMap;
	}
	
	public Map getChangeSetToRevisionsMap() {
		return changeSetToRevisionsMap;
	}
	
	/**
	 * @return the latestImportedVersions
	 */
	public Map getLatestImportedVersions() {
		return latestImportedVersions;
	}
	
	public Map getStatePathMap() {
		return statePathMap;
	}
	
	/**
	 * The deliveredLatest methods record the base delivery and then the same version state in both
	 * the imported and the delivered maps.
	 */
	public void deliveredLatestDeletion(String path, String version, IVersionableHandle item) {
		deliveredDeletion(path, version, item);
		CVSVersionState versionState = new CVSVersionState(version, true);
		latestImportedVersions.put(path, versionState);
		latestFileVersions.put(path, versionState);
	}
	
	public void deliveredLatestVersion(String path, String version, IVersionableHandle item) {
		deliveredVersion(path, version, item);
		CVSVersionState versionState = new CVSVersionState(version, false);
		latestImportedVersions.put(path, versionState);
		latestFileVersions.put(path, versionState);
	}
	
	/**
	 * Versions are keyed by state id and deletions by item id, matching the keys processChange
	 * writes.
	 */
	public void deliveredVersion(String path, String version, IVersionableHandle item) {
		super.deliveredState(item, version);
		statePathMap.put(item.getStateId().getUuidValue(), path);
	}
	
	public void deliveredDeletion(String path, String version, IVersionableHandle item) {
		super.deliveredDeletion(item, version);
		statePathMap.put(item.getItemId().getUuidValue(), path);
	}

}
