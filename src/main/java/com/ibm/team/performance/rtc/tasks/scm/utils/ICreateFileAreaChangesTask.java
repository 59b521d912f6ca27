/*
 * Declares standalone SCM operations on a file area: creating components and workspaces, loading
 * and unloading, checkin, share, baseline, accept, deliver, conflict resolution, and status,
 * history and comparison views. Failures surface as thrown exceptions, mostly
 * TeamRepositoryException. The workspace-creation methods and load also declare Exception, and
 * history also declares IOException.
 */
package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Set;

public interface ICreateFileAreaChangesTask {
	
	/* Functions that are standalone scm operations */
	
	public abstract void createComponent(String compName) throws TeamRepositoryException;

	public abstract void createWorkspaceAndLoad(String compName, String ws) throws Exception;
	public abstract void createWorkspaceFromOther(String compName,String ws, boolean addtotask) throws Exception;

	public abstract void createWorkspaceFromStreamAndLoad(String compName, String parentStream, boolean addToTask) throws Exception;
	
	public abstract void accept(String componentName, String snapShotName) throws TeamRepositoryException;

	public abstract void acceptAndDeliver(String componentName, String snapshotName, String streamName) throws TeamRepositoryException;

	public abstract void baseline(String componentName, String label) throws TeamRepositoryException;

	public abstract void checkin(String compName, String filePath, Set<String> componentHandles) throws TeamRepositoryException;

	public abstract void closeChangeSets(String compName, String streamName) throws TeamRepositoryException;

	/**
	 * Returns a ParmsDeliver, the type resolveConflicts takes as its first argument together with
	 * source and destination ParmsWorkspace values.
	 */
	public abstract ParmsDeliver deliver(String compName, String streamName, String filePath) throws TeamRepositoryException;

	public abstract SyncViewDTO getSyncViewAndCleanUp(String compName) throws TeamRepositoryException;

	public abstract void load(String compName) throws TeamRepositoryException,Exception;

	public abstract void refresh() throws TeamRepositoryException;

	public abstract void shareNew(String[] strings) throws TeamRepositoryException;

	public abstract void showChangeSets() throws TeamRepositoryException;

	public abstract void status() throws TeamRepositoryException;

	public abstract void share() throws TeamRepositoryException;

	public abstract void discardChangeSets(String compName, String streamName) throws TeamRepositoryException;

	public abstract void replaceWithLatestFromStream() throws TeamRepositoryException;

	public abstract void unload(String compName) throws TeamRepositoryException;

	public abstract void resolveConflicts(ParmsDeliver d, String comp, ParmsWorkspace srcStream, ParmsWorkspace dstStream) throws TeamRepositoryException;

	public abstract void history() throws TeamRepositoryException,IOException;
	/**
	 * The only method here that declares no checked exception; it takes a default workspace name
	 * and returns a String.
	 */
	public abstract String generateWorkspaceName(String defaultWorkspaceName);

	public abstract void suspendChangeSets(String wsName, String compName) throws TeamRepositoryException;
	/**
	 * Overload of the parameterless share that receives the workspace and component UUIDs, a name,
	 * an absolute path and a bare repository area as arguments.
	 */
	public abstract void share(String workspaceUUID, String componentUUID,
			String name, String absolutePath, String bareRepoArea) throws TeamRepositoryException;
	
	/**
	 * These two carry no abstract modifier, unlike the rest, which changes nothing because
	 * interface methods are implicitly public and abstract.
	 */
	public void compareWorkspaceBaseline() throws TeamRepositoryException;
	public void compareStreamWorkspace() throws TeamRepositoryException;
	
	
}
