/*
 * Adapts Subversive's SVN client API to the work-item integration. It turns history-view revisions
 * into log entries, reads, sets and removes a project's bugtraq properties, and resolves a URL and
 * revision into a remote folder. The shared instance from getInstance has no part and serves
 * callers that involve no view. Instances built per part by the actions can also convert selected
 * revisions. Property writes and removals run Subversive's property operations synchronously with
 * a NullProgressMonitor.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchPart;
import org.polarion.team.svn.core.client.PropertyData;
import org.polarion.team.svn.core.client.Revision;
import org.polarion.team.svn.core.operation.local.property.RemovePropertiesOperation;
import org.polarion.team.svn.core.operation.local.property.SetPropertiesOperation;
import org.polarion.team.svn.core.resource.IRepositoryFolder;
import org.polarion.team.svn.core.resource.IRepositoryLocation;
import org.polarion.team.svn.core.svnstorage.SVNRemoteStorage;
import org.polarion.team.svn.core.svnstorage.SVNRepositoryFolder;

public class SubversiveWorkItemAdapter extends SVNWorkItemAdapter {

	/**
	 * Created lazily under the class lock in getInstance, and holds an adapter whose part is null.
	 */
	private static SVNWorkItemAdapter instance;
	
	private final IWorkbenchPart part;

	public SubversiveWorkItemAdapter(IWorkbenchPart part) {
		this.part = part;
	}
	
	public static synchronized SVNWorkItemAdapter getInstance() {
		if (instance == null) {
			instance = new SubversiveWorkItemAdapter(null);
		}
		return instance;
	}

	@Override
	public SvnLogEntry asLogEntry(Object revision) {
		// Without a part there is no history view to read, so the shared instance returns null
		// here.
		if (part != null) {
			return SubversiveLogEntry.create(part, revision);
		}
		return null;
	}


	public SvnBugtraqProperties getBugTrackingProperties(IProject project) throws FileSystemClientException {
		return SubversiveLogEntry.getBugtraqProperties(project);
	}

	public void setBugTrackingProperties(IProject project, SvnBugtraqProperties properties) throws FileSystemClientException {
		// Each key/value pair of the map becomes one PropertyData passed to the set operation.
		List<PropertyData> result = new ArrayList<PropertyData>(properties.entrySet().size());

		for (Map.Entry<String, String> entry : properties.entrySet()) {
			result.add(new PropertyData(entry.getKey(), entry.getValue(), null));
		}
		
		SetPropertiesOperation op = new SetPropertiesOperation(new IResource[] { project }, result.toArray(new PropertyData[result.size()]), false);
		op.run(new NullProgressMonitor());
	}

	public void removeBugTrackingProperties(IProject project) throws FileSystemClientException {
		List<PropertyData> result = new ArrayList<PropertyData>();
		
		// Lists the bugtraq property names to remove, including bugtraq:logregex, which
		// getBugtraqProperties neither reads nor writes.
		result.add(new PropertyData("bugtraq:url", null, null));
		result.add(new PropertyData("bugtraq:message", null, null));
		result.add(new PropertyData("bugtraq:label", null, null));
		result.add(new PropertyData("bugtraq:append", null, null));
		result.add(new PropertyData("bugtraq:number", null, null));
		result.add(new PropertyData("bugtraq:warnifnoissue", null, null));
		result.add(new PropertyData("bugtraq:logregex", null, null));
		
		RemovePropertiesOperation op = new RemovePropertiesOperation(new IResource[] { project }, result.toArray(new PropertyData[result.size()]), false);
		op.run(new NullProgressMonitor());
	}

	public IRepositoryFolder getRemoteFolder(String svnUrl, String svnRevision) {

		// Reuses a known repository location whose URL equals svnUrl exactly, and otherwise builds
		// a new location object with that URL.
		IRepositoryLocation[] locations = SVNRemoteStorage.instance().getRepositoryLocations();

		IRepositoryLocation location = null;
		// Check if repository location is already present
		for (int i = 0; i < locations.length; i++) {
			IRepositoryLocation l = locations[i];
			if (l.getUrl().equals(svnUrl)) {
				location = l;
				break;
			}
		}

		if (location == null) {
			location = SVNRemoteStorage.instance().newRepositoryLocation();
			location.setUrl(svnUrl);
		}

		// The folder starts at HEAD. A non-null revision such as "57" pins it to revision 57, and
		// a non-numeric string throws NumberFormatException.
		SVNRepositoryFolder folder = new SVNRepositoryFolder(location, svnUrl, Revision.HEAD);
		if (svnRevision != null) {
			folder.setRevision(Long.parseLong(svnRevision));
		}
		return folder;
	}

}
