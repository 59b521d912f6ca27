package com.ibm.team.enterprise.metadata.client.collection;

import com.ibm.team.enterprise.common.client.util.ZComponentUtils;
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
 * An util class of metadata collection.
 */
public class MetadataCollectionUtils {

    /**
     * Create the source file metadata instance by given IFile instance.
     * 
     * It will fill the SCM properties for the source file metadata when defaultProps is true.
     * 
     * @param file source file
     * @param defaultProps whether to add the SCM properties
     * @return the source file metadata.
     * @throws TeamRepositoryException
     */
    public static TransportFile createSourceFileMetadata(IFile file, boolean defaultProps) throws TeamRepositoryException {

        // Unshared or null files give null instead of an exception, unlike setSourceFileMetadata.
        if (file != null && ZComponentUtils.isShared(file)) {
            IShareable shareable = ZComponentUtils.getSharable(file);
            // The path is "/" + project name + project-relative path, with one slash added if
            // needed; for project "P" and "src/a.cbl" it is "/P/src/a.cbl".
            String filePath = "/" + file.getProject().getName(); //$NON-NLS-1$
            String projectRelativePath = file.getProjectRelativePath().toString();
            if (!projectRelativePath.startsWith("/")) { //$NON-NLS-1$
                projectRelativePath = "/" + projectRelativePath; //$NON-NLS-1$
            }
            filePath += projectRelativePath;
            
            return createSourceFileMetadata(shareable, file.getName(), filePath, defaultProps);
        }

        return null;
    }

    /**
     * Defaults to adding the SCM properties.
     */
    public static TransportFile createSourceFileMetadata(IFile file) throws TeamRepositoryException {
        return createSourceFileMetadata(file, true);
    }
    
    /**
     * Create the source file metadata instance by given shared File instance.
     * 
     * It will fill the SCM properties for the source file metadata.
     * 
     * @param shareable File
     * @param fileName Name of the file
     * @param filePath Path of the file
     * @return the source file metadata.
     * @throws TeamRepositoryException
     */
    public static TransportFile createSourceFileMetadata(IShareable shareable, String fileName,
            String filePath) throws TeamRepositoryException {       
        return createSourceFileMetadata(shareable, fileName, filePath, true);
    }
    
    /**
     * Requires a shareable on a logged-in repository with a versionable: the args lookup returns
     * null otherwise, and reading the item id from it would then throw.
     */
    private static TransportFile createSourceFileMetadata(IShareable shareable, String fileName,
            String filePath, boolean defaultProps) throws TeamRepositoryException {       
        TransportFile sfm = null;
    	
        MetadataClientArgs args = getMetadataClientArgs(shareable);
        
        // Set the Namespace and Resource URI of Source File properties. 
        String itemSlug = getSlug(args.getFileItemId());

        // The resource URI ends with the slug, so item id "abc" gives ".../scd/file/_itemId=abc";
        // the same file always maps to the same URI.
        String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug; //$NON-NLS-1$
        sfm = new TransportFile(fileResourceURI);

        // The four SCM properties share one namespace; without defaultProps the file carries only
        // its URI.
        if (defaultProps) {
            sfm.getProperties().add(
                new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
                    "fileName", new TransportPropertyValue(fileName))); //$NON-NLS-1$
            // add the item ID for the source file
            sfm.getProperties().add(
                    new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
                        "fileItemId", new TransportPropertyValue(args.getFileItemId()))); //$NON-NLS-1$
            // add the component ID for the source file
            sfm.getProperties().add(
                    new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
                        "componentId", new TransportPropertyValue(args.getComponentId()))); //$NON-NLS-1$
            // add the file path
            sfm.getProperties().add(
                    new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", //$NON-NLS-1$
                        "filePath", new TransportPropertyValue(filePath))); //$NON-NLS-1$
        }
        return sfm;
    }

    /**
     * Get the metadata for a source file.
     * 
     * @param file source file
     * @param monitor progress monitor
     * @return the source file metadata of the given source file.
     * @throws TeamRepositoryException
     */
    public static TransportFile getSourceFileMetadata(IFile file, IProgressMonitor monitor) throws TeamRepositoryException {
        if (file != null && ZComponentUtils.isShared(file)) {
            IShareable shareable = ZComponentUtils.getSharable(file);
            return getSourceFileMetadata(shareable,monitor);
        }
        return null;
    }
    
    /**
     * Get the metadata for a source file.
     * 
     * @param shareable File
     * @param monitor progress monitor
     * @return the file metadata of the given file.
     * @throws TeamRepositoryException
     */
    public static TransportFile getSourceFileMetadata(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Stream, component and item ids all come from the shareable's workspace and its stream.
    	MetadataClientArgs args = getMetadataClientArgs(shareable);
    	return getSourceFileMetadata(args.getTeamRepository(),args.getStreamId() , args
    			.getComponentId(), args.getFileItemId() , monitor);
    }

    /**
     * Get a source file's metadata from a stream.
     * 
     * This method is only useful for a use case where we don't have a workspace and need to pass the stream itemId
     * explicitly.
     * 
     * @param repo        The repository
     * @param streamId    The item ID of the stream
     * @param componentId The item ID of the component
     * @param fileItemId  The item ID of the file
     * @param monitor     progress monitor
     * @return the source file metadata, or null if none was found
     */
    public static TransportFile getSourceFileMetadata(ITeamRepository repo, String streamId, String componentId, String fileItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        // Stays null when the server has no metadata or the XML does not hold exactly one file.
        TransportFile tFile = null;
        IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repo);
        String metadata = client.getSourceFileMetadata(streamId, componentId, fileItemId, monitor);
        if (metadata != null) {
        	try {
        		List<TransportFile> fileList = TransportUtil.fromXML(metadata);
        		if(fileList.size() == 1)
        			tFile = fileList.get(0);
        	} catch (Exception e) {
        		// Any parse error, checked or not, is wrapped so callers see only
        		// TeamRepositoryException.
        		throw new TeamRepositoryException(e);
        	}
        } 
        return tFile;
    }

    /**
     * Set the metadata for the given source file.
     * 
     * It will set the file metadata <b>directly</b> into the repository.
     * 
     * @param file source file.
     * @param metadata the source file metadata.
     * @param monitor progress monitor
     * @throws TeamRepositoryException
     */
    public static void setSourceFileMetadata(IFile file, TransportFile metadata, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Unlike the getter, an unshared or null file is an error here, not a silent null.
        if (file != null && ZComponentUtils.isShared(file)) {
            IShareable shareable = ZComponentUtils.getSharable(file);
            setSourceFileMetadata(shareable, metadata,monitor);
        } else {
            throw new TeamRepositoryException("File is not shared"); //$NON-NLS-1$
        }
    }
    
    /**
     * Set the metadata for the given source file.
     * 
     * It will set the file metadata <b>directly</b> into the repository.
     * 
     * @param shareable File
     * @param metadata source file metadata.
     * @param monitor progress monitor
     * @throws TeamRepositoryException
     */
    public static void setSourceFileMetadata(IShareable shareable, TransportFile metadata,
            IProgressMonitor monitor) throws TeamRepositoryException {
    	MetadataClientArgs args = getMetadataClientArgs(shareable);
    	setSourceFileMetadata(args.getTeamRepository(),args.getStreamId() , args.getComponentId(),
    			args.fileItemId, metadata, monitor);
    }

    /**
     * Set the metadata for a source file on a stream.
     * 
     * This method is only useful for a use case where we don't have a workspace and need to pass the stream itemId
     * explicitly.
     * 
     * @param repo        The repository
     * @param streamId    The item ID of the stream
     * @param componentId The item ID of the component
     * @param fileItemId  The item ID of the file
     * @param metadata    The metadata for the file
     * @param monitor     progress monitor
     */
    public static void setSourceFileMetadata(ITeamRepository repo, String streamId, String componentId,
    		String fileItemId, TransportFile metadata, IProgressMonitor monitor) throws TeamRepositoryException {
    	IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repo);
    	// toXML takes a list, so a single file is sent as a one-element array, matching what the
    	// getter expects back.
    	ArrayList<TransportFile> fileList = new ArrayList<TransportFile>();
    	fileList.add(metadata);
    	String metadataString = null;
    	try {
    		metadataString = TransportUtil.toXML(fileList);
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    	client.setSourceFileMetadata(streamId, componentId, fileItemId, metadataString, monitor);

    }
    
    public static String getSlug(String itemId) {
        // A null item id is appended as the text "null", giving "_itemId=null".
        StringBuffer slugBuffer = new StringBuffer();
        slugBuffer.append("_itemId="); //$NON-NLS-1$
        slugBuffer.append(itemId);
        return slugBuffer.toString();
    }
    
    private static IWorkspaceHandle getWorkspaceHandle(IShareable share) throws FileSystemException {
        IShare s = share.getShare(new NullProgressMonitor());
        ISharingDescriptor desc = s.getSharingDescriptor();
        // The share's connection handle is cast to a workspace handle, so the file must be loaded
        // from a workspace connection.
        return (IWorkspaceHandle) desc.getConnectionHandle();
    }

    /**
     * Returns the workspace itself if it is a stream, otherwise the target of its default accept
     * flow if that target is a stream, otherwise null.
     */
    private static IWorkspace getWorkspaceStream(IWorkspace workspace, ITeamRepository repo) throws TeamRepositoryException {
        IWorkspace stream = null;
        if (workspace.isStream()) {
            stream = workspace;

        } else {
            // Cast to the internal Workspace class, because current flows are read through it.
            Workspace ws = (Workspace) workspace;
            CurrentFlows flows = ws.getCurrentFlows();
            if (flows != null) {
                UUID defaultFlow = flows.getDefaultAcceptFlow();
                if (defaultFlow != null) {
                    IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
                    if (flowTargetHandle != null) {
                        // This fetch goes to the repository, so resolving a non-stream workspace
                        // costs an extra server round trip.
                        IWorkspace flowTarget = (IWorkspace) repo.itemManager().fetchCompleteItem(flowTargetHandle, 0, new NullProgressMonitor());
                        if (flowTarget.isStream()) {
                            stream = flowTarget;
                        }
                    }
                }
            }
        }
        return stream;
    }

    /**
     * Data structure used to send all the arguments.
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
    
    
    /**
     * Gets the data that we need to use in the metadata service for a describable file/folder
     * 
     * @param file
     * @return the arguments, or null if the file is not shared
     * @throws TeamRepositoryException 
     */
    public static MetadataClientArgs getMetadataClientArgs(IFile file) throws TeamRepositoryException {
    	if (file != null && ZComponentUtils.isShared(file)) {
            IShareable shareable = ZComponentUtils.getSharable(file);
            return getMetadataClientArgs(shareable);
    	}
    	
    	return null;
    }
    
    /**
     * Returns null when the repository is missing or logged out, or the shareable has no
     * versionable; throws when no stream can be resolved.
     */
    public static MetadataClientArgs getMetadataClientArgs(IShareable shareable) throws TeamRepositoryException {
        ITeamRepository repo = ZComponentUtils.getTeamRepository(shareable);
        if (repo != null && repo.loggedIn()) {
            IWorkspaceHandle workspaceHandle = getWorkspaceHandle(shareable);
            // The full workspace is fetched so that isStream and its flows can be read.
            IWorkspace workspace = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, 0,
                    new NullProgressMonitor());
            IWorkspace stream = getWorkspaceStream(workspace, repo);
            if (stream == null) {
            	throw new TeamRepositoryException("No stream could be found"); //$NON-NLS-1$
            }
            IShare share = shareable.getShare(new NullProgressMonitor());
            ISharingDescriptor desc = share.getSharingDescriptor();
            // Cast to the internal SharingDescriptor, because the component is read through it.
            SharingDescriptor sd = (SharingDescriptor) desc;
            IVersionableHandle vh = shareable.getVersionable(new NullProgressMonitor());
         
            if (vh != null) {
            	MetadataClientArgs args = new MetadataClientArgs();
                args.setStreamId(stream.getItemId().getUuidValue());
                args.setComponentId(sd.getComponent().getItemId().getUuidValue());
                args.setFileItemId(vh.getItemId().getUuidValue());
                // The state id is optional, so it is set only when present.
                if (vh.getStateId() != null) {
                	args.setFileStateId(vh.getStateId().getUuidValue());
                }
                args.setTeamRepository(repo);
                
                return args;
            }
        }
        
        return null;
    }    
}
