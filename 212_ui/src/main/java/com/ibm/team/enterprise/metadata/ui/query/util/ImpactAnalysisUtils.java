package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Stateless helpers shared by the JazzFile factories for resolving shares, repositories, streams
 * and query columns.
 */
public class ImpactAnalysisUtils {

	/**
	 * Utility method to determine the repository this shareable item was loaded from.  This is
	 * used to select the appropriate repository for login.
	 * 
	 * @param shareable
	 * @return the repository, or null if the shareable has no share
	 */
	public static ITeamRepository getTeamRepository(IShareable shareable) {
		if (shareable == null) {
			return null;
		}
		IShare share = null;
		// A FileSystemException is treated the same as having no share, so callers get null
		// instead of an exception.
		try {
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
			// no share available; handled below
		}
        if (share == null) {
        	return null;
        }
        
        // Only the repository id of the sharing descriptor is used; the actual lookup is left to
        // lookupRepository.
        return lookupRepository(share.getSharingDescriptor().getRepositoryId());
	}

	/**
	 * Resolves a repository by UUID; JazzFile uses this whenever it starts from a stored
	 * repository id.
	 */
	public static ITeamRepository lookupRepository(UUID repoId)
	{
		return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(repoId);
	}

	/**
	 * Adapts the given object to a shareable, directly or through its remote resource.
	 * 
	 * @param adaptable
	 * @return the shareable, or null if none is available
	 */
	public static IShareable getSharable(IAdaptable adaptable) {
		if (adaptable == null) {
			return null;
		}
		// The direct adapter is tried first; the remote resource route is only a fallback.
		IShareable shareable = (IShareable) adaptable.getAdapter(IShareable.class);
		if (shareable != null) {
			return shareable;
		}
		
		// it's a remote resource
		AbstractAdaptableRemoteResource remoteResource = (AbstractAdaptableRemoteResource) adaptable.getAdapter(AbstractAdaptableRemoteResource.class);
		if (remoteResource != null) {
			shareable = (IShareable) remoteResource.getAdapter(IShareable.class);
		}

		// Null when neither the object nor its remote resource adapts to IShareable.
		return shareable;
	}
	
	/**
	 * This routine obtains the underlying resource's workspace from its sharing descriptor.
	 * 
	 * @param shareable
	 * @return the workspace handle of the share's connection
	 * @throws FileSystemException
	 */
	public static IWorkspaceHandle getWorkspaceHandle(IShareable shareable) throws FileSystemException {

        // Unlike getTeamRepository, this method handles no null input, so the shareable must be
        // non-null and shared.
        IShare share = shareable.getShare(new NullProgressMonitor());
        ISharingDescriptor desc = share.getSharingDescriptor();
        return (IWorkspaceHandle) desc.getConnectionHandle();
	}

	/**
	 * If wsConn refers to a stream, this has no impact. Otherwise resolve to the
	 * default accept flow of the repository workspace.
	 * 
	 * @param wsConn
	 *            the workspace connection to resolve to a stream
	 * @return the correct stream, or null if the default accept for the
	 *         repository workspace is not a stream
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getWorkspaceStream(IWorkspaceConnection wsConn, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		// A stream connection is its own answer; no flow lookup is needed.
		if (wsConn.isStream())
		{
			return wsConn.getResolvedWorkspace();

		}
		
		IFlowEntry defaultAcceptFlowEntry = wsConn.getFlowTable().getDefaultAcceptFlow();
		if (defaultAcceptFlowEntry != null)
		{
			// Only the stream property is fetched, which is all the isStream check below reads.
			IWorkspace defaultAcceptWorkspace = (IWorkspace) wsConn.teamRepository().itemManager()
					.fetchPartialItem(defaultAcceptFlowEntry.getFlowNode(), 0,
							Collections.singletonList(IWorkspace.STREAM_PROPERTY), monitor);
			if (defaultAcceptWorkspace.isStream())
			{
				return defaultAcceptWorkspace;
			}
		}
		// Reached when there is no default accept flow or when its target is a repository
		// workspace rather than a stream.
		return null;
	}

	
	/**
	 * Example: item id "abc" gives "_itemId=abc".
	 */
	public static String getSlug(String itemId)
	{
		StringBuffer slugBuffer = new StringBuffer("_itemId=");
		slugBuffer.append(itemId);
		return slugBuffer.toString();
	}
	
	/**
	 * A new list is built on each call, with columns in this order: fileName, filePath,
	 * componentName, then dependencyReferenceType from the dependency namespace.
	 */
	public static List<AttributeColumn> getViewerColumns() {
		ArrayList<AttributeColumn> columns=new ArrayList<AttributeColumn>();
		
		//FileName attribute
		Attribute attribute=new Attribute(null,
				"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/","fileName");
		AttributeColumn column = new AttributeColumn(attribute);
		columns.add(column);
		
		//filepath attribute
		attribute=new Attribute(null,
				"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/","filePath");
		column = new AttributeColumn(attribute);
		columns.add(column);
		
		//componentName attribute
		attribute=new Attribute(null,
				"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/","componentName");
		column = new AttributeColumn(attribute);
		columns.add(column);
		
		//dependencyType attribute
		attribute=new Attribute(null,
				"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/","dependencyReferenceType");
		column = new AttributeColumn(attribute);
		columns.add(column);
		
		return columns;
	}
	

}
