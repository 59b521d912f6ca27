/*
 * Checks whether a component is ready for a CVS import and, when sync is allowed, finds the
 * component's sync state file and opens a reader on it. performChecksForImport fetches the
 * component together with the workspace's active change sets, then calls getExistingSyncFileParent
 * to locate the file or its nearest existing parent. If the file exists, isInActiveChangeSet
 * refuses the import when that file is being changed in an active change set. The component and
 * reader are kept in fields, so the getters return values only after performChecksForImport has
 * run.
 */
package com.ibm.team.filesystem.ccvs.ui.internal;

import com.ibm.team.filesystem.ccvs.internal.CVSSyncFileReader;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CVSImportInitializer {
	
	private IComponent component;
	private CVSSyncFileReader syncReader;

	/**
	 * Returns false, after showing an error, when the sync file path holds the wrong kind of item
	 * or the file is in an active change set, and true otherwise. The monitor is split into three
	 * ticks: fetching the items, locating the sync file, and opening the reader.
	 */
	public boolean performChecksForImport(IWorkspaceConnection workspaceConnection, IComponentHandle componentHandle, boolean allowSync, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		
		/*
		 * Query component and active change set
		 */
		List l = new ArrayList(workspaceConnection.activeChangeSets().size()+1);
		l.add(componentHandle);
		l.addAll(workspaceConnection.activeChangeSets());
		
		// The component handle is put first in the request so that it can be taken back out of
		// position 0 below; this relies on the fetched list keeping request order.
		l = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(l, 0, progress.newChild(1));
		
		Iterator i = l.iterator();
		
		component = (IComponent)i.next();
		
		// Everything after the component is an active change set.
		List activeChangesets = l.subList(1, l.size());

		if(allowSync) {
			/*
			 * Check for sync state file
			 */
			Object[] fileParent = getExistingSyncFileParent(workspaceConnection, component, progress.newChild(1));
			// A null result means the path held the wrong item type, and the error has already
			// been shown.
			if(fileParent == null) {
				monitor.done();
				return false;
			}
			else if(fileParent[0] instanceof IFileItemHandle) {
				/*
				 * Check active change sets for conflict
				 */
				if(isInActiveChangeSet((IVersionableHandle)fileParent[0], workspaceConnection, component, activeChangesets)) {
					ImportLoggingHelper.displayError("CVS Import Error", "Cannot write sync state because " + getPath((String[])fileParent[1]) + " is being modified in an active change set");
					monitor.done();
					return false;
				}
				else {
					// Only an existing file gets a reader; a folder or root result means there is
					// no sync file yet, so the reader stays null.
					syncReader = CVSSyncFileReader.getForFile(workspaceConnection, component, (IFileItemHandle)fileParent[0], progress.newChild(1));
				}
			}
			else {
				syncReader = null;
			}
		}
		else {
			syncReader = null;
		}

		monitor.done();
		
		return true;
	}
	
	
	/**
	 * Only change sets of the same component are searched; returns true as soon as any change in
	 * one of them targets the same item id as v.
	 */
	private boolean isInActiveChangeSet(IVersionableHandle v, IWorkspaceConnection ws, IComponent component, List activeChangesets) throws TeamRepositoryException {
		Iterator i = activeChangesets.iterator();
		
		l1: while(i.hasNext()) {
			IChangeSet cs = (IChangeSet)i.next();
			
			if(cs.getComponent().sameItemId(component)) {
				Iterator j = cs.changes().iterator();
				
				while(j.hasNext()) {
					IChange change = (IChange)j.next();
					if(change.item().sameItemId(v)) {
						return true;
					}
				}
				
				continue l1;
			}
		}

		return false;
	}
	
	/**
	 * Returns {handle, segments}, with the segments leading to that handle, or null after showing
	 * an error. Example: if .CVS exists as a folder but .Sync_State does not, the full path fails,
	 * the one-segment prefix resolves, and {.CVS folder, [".CVS"]} is returned. If nothing
	 * resolves, it returns the root folder with empty segments.
	 */
	private Object[] getExistingSyncFileParent(IWorkspaceConnection workspace, IComponent component, IProgressMonitor monitor) throws TeamRepositoryException {
		
		IFolderHandle root = component.getRootFolder();
		String nameSegments[] = ".CVS/.Sync_State".split("/");
		
		String[] currentSegments = nameSegments;

		SubMonitor progress = SubMonitor.convert(monitor, "Fetching sync state", nameSegments.length);
		
		// Walk up the sync file path until an existing item is found
		IVersionableHandle handle;
		while(true) {
			handle = workspace.configuration(component).resolvePath(root, currentSegments, progress.newChild(1));
			if(handle != null) {
				break;
			}
			
			if(currentSegments.length == 1) {
				progress.done();
				return new Object[] {component.getRootFolder(), new String[0]};
			}
			
			// Each retry drops the last segment, copying a shorter prefix of the full path.
			currentSegments = new String[currentSegments.length-1];
			System.arraycopy(nameSegments, 0, currentSegments, 0, currentSegments.length);
		}

		progress.done();
		
		// Only a hit on the full path may be a file; any shorter prefix must be a folder.
		if(currentSegments.length == nameSegments.length) {
			if(handle instanceof IFileItemHandle) {
				return new Object[] {handle, currentSegments};
			}
			else {
				ImportLoggingHelper.displayError("CVS Import Error", "A non file was found at " + getPath(currentSegments));
				return null;
			}
		}
		else {
			if(handle instanceof IFolderHandle) {
				return new Object[] {handle, currentSegments};
			}
			else {
				ImportLoggingHelper.displayError("CVS Import Error", "A non folder was found at " + getPath(currentSegments));
				return null;
			}
		}
	}
	
	/**
	 * Joins the segments with a leading slash, for example [".CVS", ".Sync_State"] gives
	 * "/.CVS/.Sync_State"; empty segments give "/".
	 */
	private String getPath(String[] segments) {
		if(segments.length == 0) return "/";
		
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < segments.length; i++) {
			buf.append("/");
			buf.append(segments[i]);
		}
		
		return buf.toString();
	}
	
	public CVSSyncFileReader getSyncReader() {
		return syncReader;
	}
	
	public IComponent getComponent() {
		return component;
	}
}
