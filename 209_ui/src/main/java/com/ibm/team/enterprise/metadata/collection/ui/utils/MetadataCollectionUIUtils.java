/*
 * Links Eclipse workspace files to SCM identifiers and moves per-file metadata between the UI and
 * the metadata collection client. getMetadataClientArgs resolves a shareable into its repository,
 * stream, component, file item id and optional state id. The stream is either the workspace itself
 * or its default accept flow target. The get and set methods use those ids to fetch XML from the
 * client and parse it into a TransportFile, or to serialize one TransportFile and send it.
 * createSourceFileMetadata builds a new TransportFile whose URI comes from the file item id
 * through getSlug, optionally seeded with four scm properties.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A collection of utilities for reading/writing metadata from the SCM
 * 
 * 
 */
public class MetadataCollectionUIUtils {

	/**
	 * 
	 * Create a transport file object
	 * 
	 * @param file
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile createSourceFileMetadata(
			IFile file, boolean initScm)
			throws TeamRepositoryException {
		com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile sfm = null;
		// Returns null when the file is null or not shared, without contacting the repository.
		if (file != null && Utils.isShared(file)) {
			IShareable shareable = Utils.getSharable(file);
			
			// The path is built as "/" plus the project name plus the project-relative path with a
			// leading slash ensured. For example, project "Proj" and "src/a.cbl" give
			// "/Proj/src/a.cbl".
			String filePath = "/"+file.getProject().getName();
			String projectRelativePath = file.getProjectRelativePath().toString();
			if (!projectRelativePath.startsWith("/")) {
				projectRelativePath = "/"+projectRelativePath;
			}
			
			filePath += projectRelativePath;
			sfm = createSourceFileMetadata(shareable, file.getName(), filePath, initScm);
		}
		return sfm;
	}

	/**
	 * Create a transport file object
	 * 
	 * @param file
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile createSourceFileMetadata(
			IFile file)
			throws TeamRepositoryException {
		// Defaults initScm to true, so the scm properties are added.
		com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile sfm = createSourceFileMetadata(file, true);
		return sfm;
	}
	
	/**
	 * Create a transport file object
	 * 
	 * @param shareable
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile createSourceFileMetadata(
			IShareable shareable, String fileName, String filePath)
			throws TeamRepositoryException {
		com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile sfm = createSourceFileMetadata(shareable, fileName, filePath, true);
		return sfm;
	}
	

	/**
	 * Create a transport file object
	 * 
	 * @param shareable
	 * @return
	 * @throws TeamRepositoryException
	 */
	private static com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile createSourceFileMetadata(
			IShareable shareable, String fileName, String filePath, boolean initScm)
			throws TeamRepositoryException {
		com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile sfm = null;
		// getMetadataClientArgs throws TeamRepositoryException when no stream can be resolved for
		// the shareable.
		MetadataClientArgs args = getMetadataClientArgs(shareable);
		//	http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/_itemId=<itemId>
		String itemSlug = getSlug(args.getFileItemId());
	
		// The URI is a fixed file prefix followed by the slug. For example, item id "X" gives the
		// prefix plus "_itemId=X".
		String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug;

		sfm = new com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile(fileResourceURI);
		// Only with initScm does the file get its fileName, fileItemId, componentId and filePath
		// properties under the scm namespace. Otherwise it carries only its URI.
		if (initScm == true) {
			sfm.getProperties().add(new TransportProperty(
					"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName",
					new TransportPropertyValue(fileName)));
			sfm.getProperties().add(new TransportProperty(
					"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId",
					new TransportPropertyValue(args.getFileItemId())));
			sfm.getProperties().add(new TransportProperty(
					"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId",
					new TransportPropertyValue(args.getComponentId())));
			sfm.getProperties().add(new TransportProperty(
					"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath",
					new TransportPropertyValue(filePath)));
		}
		return sfm;
	}
	
	/**
	 * Get the source file metadata of the object that corresponds to this file
	 * 
	 * @param file
	 * @param progressMonitor
	 * @return metadata
	 * @throws TeamRepositoryException
	 */
	public static TransportFile getSourceFileMetadata(
			IFile file, 
			IProgressMonitor progressMonitor) 
			throws TeamRepositoryException {
		TransportFile sfm = null;
		// Returns null for a null or unshared file, like createSourceFileMetadata.
		if (file != null && Utils.isShared(file)) {
			IShareable shareable = Utils.getSharable(file);
			sfm = getSourceFileMetadata(shareable, progressMonitor);
		}
		return sfm;
	}

	/**
	 * Get the source file metadata of the object that corresponds to this file
	 * 
	 * @param shareable
	 * @param progressMonitor
	 * @return metadata
	 * @throws TeamRepositoryException
	 */
	public static TransportFile getSourceFileMetadata(
			IShareable shareable, 
			IProgressMonitor progressMonitor) 
			throws TeamRepositoryException {
		MetadataClientArgs args = getMetadataClientArgs(shareable);
		// Resolves the shareable to ids once, then delegates to the id-based overload.
		return getSourceFileMetadata(args.getTeamRepository(), args.getStreamId(), args.getComponentId(), args.getFileItemId(), progressMonitor);
	}
	
	/**
	 * Get the source file metadata of the object that corresponds to this file
	 * 
	 * @param streamId
	 * @param componentId
	 * @param fileItemId
	 * @param progressMonitor
	 * @return metadata
	 * @throws TeamRepositoryException
	 */
	public static TransportFile getSourceFileMetadata(
			ITeamRepository repo,
			String streamId,
			String componentId,
			String fileItemId,
			IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		TransportFile tFile = null;
		IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repo);
		String metadata = client.getSourceFileMetadata(streamId, componentId, fileItemId, progressMonitor);
		// A null reply from the client yields a null result, not an exception.
		if (metadata != null) {
			try {
				List<TransportFile> fileList = TransportUtil.fromXML(metadata);
				// Exactly one parsed file is expected. Zero or several files give null.
				if (fileList.size() == 1) {
					tFile = fileList.get(0);
				}
			} catch (Exception e) {
				// Any parse failure is rethrown as TeamRepositoryException, so callers deal with
				// one checked type.
				throw new TeamRepositoryException(e);
			}
		}
		return tFile;
	}


	
	/**
	 * 
	 * @param file
	 * @param metadata
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 */
	public static void setSourceFileMetadata(
			IFile file, 
			TransportFile metadata,
			IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		// Unlike the getters, the setter throws instead of returning quietly for an unshared or
		// null file.
		if (file != null && Utils.isShared(file)) {
			IShareable shareable = Utils.getSharable(file);
			setSourceFileMetadata(shareable, metadata, progressMonitor);
		} else {
			throw new TeamRepositoryException("File is not shared");
		}
	}
	
	
	/**
	 * 
	 * @param shareable
	 * @param metadata
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 */
	public static void setSourceFileMetadata(
			IShareable shareable, 
			TransportFile metadata,
			IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		MetadataClientArgs args = getMetadataClientArgs(shareable);
		setSourceFileMetadata(args.getTeamRepository(), args.getStreamId(), args.getComponentId(), args.fileItemId, metadata, progressMonitor);
	}

	
	/**
	 * 
	 * @param streamId
	 * @param componentId
	 * @param fileItemId
	 * @param metadata
	 * @param progressMonitor
	 * @throws TeamRepositoryException
	 */
	public static void setSourceFileMetadata(
			ITeamRepository repo,
			String streamId,
			String componentId,
			String fileItemId,
			TransportFile metadata,
			IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repo);
		// toXML takes a list, so the single file is wrapped in a one-element list. This matches
		// the getter, which expects exactly one parsed file.
		ArrayList<TransportFile> fileList = new ArrayList<TransportFile>();
		fileList.add(metadata);
		String metadataString = null;
		try {
			metadataString = TransportUtil.toXML(fileList);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		// Serialization finishes before the client call, so a conversion failure never reaches the
		// client.
		client.setSourceFileMetadata(streamId, componentId, fileItemId, metadataString, progressMonitor);
	}

	
	/**
	 * Get the slug id
	 * 
	 * @param itemId
	 * @return slug
	 */
	public static String getSlug(String itemId) {
		// Example: "X" becomes "_itemId=X". The item id is appended as is, without encoding.
		StringBuffer slugBuffer = new StringBuffer();
		slugBuffer.append("_itemId=");
		slugBuffer.append(itemId);
		return slugBuffer.toString();
	}
	
	/**
	 * Get the workspace that is associated with this shareable item
	 * 
	 * @param share
	 * @return workspace handle
	 * @throws FileSystemException
	 */
	@SuppressWarnings("restriction")
	private static IWorkspaceHandle getWorkspaceHandle(IShareable share) throws FileSystemException {
		// The workspace is taken from the share's sharing descriptor, whose connection handle is
		// cast to a workspace handle.
		IShare s = share.getShare(new NullProgressMonitor());
		ISharingDescriptor desc = s.getSharingDescriptor();								
		return (IWorkspaceHandle)desc.getConnectionHandle();
	}

	/**
	 * Check if the workspace is a stream. If the workspace is not a stream
	 * check if the default flow target is a stream
	 * 
	 * @param workspace
	 * @param repo
	 * @return stream
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("restriction")
	private static IWorkspace getWorkspaceStream(IWorkspace workspace, ITeamRepository repo) throws TeamRepositoryException {
		// A stream is returned unchanged. Otherwise the workspace's default accept flow target is
		// fetched, and it is returned only if it is itself a stream. In every other case the
		// result is null.
		if (workspace.isStream()) {
			return workspace;
		}
		IWorkspace stream = null;

		// The cast to the internal Workspace type is what gives access to the current flows.
		Workspace ws = (Workspace) workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) repo.itemManager()
							.fetchCompleteItem(flowTargetHandle, 0, new NullProgressMonitor());
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}
	
	/**
	 * Create the client args for the metadata client
	 * 
	 * @param file
	 * @return args
	 * @throws TeamRepositoryException
	 */
	public static MetadataClientArgs getMetadataClientArgs(IFile file)
			throws TeamRepositoryException {
		MetadataClientArgs args = null;
		if (file != null && Utils.isShared(file)) {
			IShareable shareable = Utils.getSharable(file);
			args = getMetadataClientArgs(shareable);
		} 
		return args;
	}
	
	/**
	 * Create the client args for the metadata client
	 * 
	 * @param shareable
	 * @return args
	 * @throws TeamRepositoryException
	 */
	public static MetadataClientArgs getMetadataClientArgs(IShareable shareable)
			throws TeamRepositoryException {
		MetadataClientArgs args = null;
	
		ITeamRepository repo = Utils.getTeamRepository(shareable);
		// Returns null when the shareable has no repository or the repository is not logged in.
		if (repo != null && repo.loggedIn()) {
			IWorkspaceHandle workspaceHandle = getWorkspaceHandle(shareable);
			// The full workspace is fetched so that getWorkspaceStream can check isStream and read
			// its flows.
			IWorkspace workspace = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, 0,
					new NullProgressMonitor());
			IWorkspace stream = getWorkspaceStream(workspace, repo);
			if (stream == null) {
				// Failing to find a stream is an error here, while a missing versionable just
				// yields null.
				throw new TeamRepositoryException("No stream could be found");
			}
			
			// Get Sharing Descriptor
			IShare share = shareable.getShare(new NullProgressMonitor());
			ISharingDescriptor desc = share.getSharingDescriptor();
			// The cast to the internal SharingDescriptor is what exposes the component.
			SharingDescriptor sd = (SharingDescriptor) desc;
			IVersionableHandle vh = shareable.getVersionable(new NullProgressMonitor());
			// Args are built only when the shareable has a versionable. The state id is set only
			// when the versionable carries one, so it may stay null.
			if (vh != null) {
				args = new MetadataClientArgs();
				// Every id is stored as its UUID string value.
				args.setStreamId(stream.getItemId().getUuidValue());
				args.setComponentId(sd.getComponent().getItemId().getUuidValue());
				args.setFileItemId(vh.getItemId().getUuidValue());
				if (vh.getStateId() != null) {
					args.setFileStateId(vh.getStateId().getUuidValue());
				}
				args.setTeamRepository(repo);
			}
		} 
		return args;
	}
	
	
	
	/**
	 * Plain holder for the ids and repository that the metadata client calls need.
	 * getMetadataClientArgs fills it, and a missing state id leaves fileStateId null.
	 */
	public static class MetadataClientArgs {
		
		private String fileItemId;
		private String fileStateId;
		private String streamId;
		private String componentId;
		private ITeamRepository teamRepository;
		
		public String getFileItemId() {
			return fileItemId;
		}
		public void setFileItemId(String fileItemId) {
			this.fileItemId = fileItemId;
		}
		public String getStreamId() {
			return streamId;
		}
		public void setStreamId(String streamId) {
			this.streamId = streamId;
		}
		public String getComponentId() {
			return componentId;
		}
		public void setComponentId(String componentId) {
			this.componentId = componentId;
		}
		public ITeamRepository getTeamRepository() {
			return teamRepository;
		}
		public void setTeamRepository(ITeamRepository teamRepository) {
			this.teamRepository = teamRepository;
		}
		
		public String getFileStateId() {
			return fileStateId;
		}
		public void setFileStateId(String fileStateId) {
			this.fileStateId = fileStateId;
		}
	}
	
}
