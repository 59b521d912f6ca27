package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.enterprise.metadata.ui.query.IRemoteFileDescriptor;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Wrapper class that provides access to the various properties required to
 * uniquely identify a particular jazz file in a jazz repo.
 * 
 */
@SuppressWarnings("restriction")
public class JazzFile {

	/**
	 * Fields are set only by the factory methods and there are no setters, so a JazzFile does not
	 * change after creation.
	 */
	private String streamId ;
	private String fileItemId;
	private String componentId;
	private String fileResourceURI;
	private String filePath;
	private ITeamRepository teamRepository;
	
	
	/**
	 * Null unless the project nature or remote type matches IBM i or z/OS.
	 */
	private Class<? extends IPlatformObject> platform;

	
	/**
	 * Nature ids are tested in order, IBM i first, so a project with both natures is classed as
	 * IBM i.
	 */
	private static final String IBMI_NATURE = "com.ibm.etools.iseries.perspective.nature"; //$NON-NLS-1$
	private static final String ZOS_NATURE = "com.ibm.teamz.zcomponent.AntzBuild"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	private JazzFile()
	{
	}
	
	/**
	 * Factory method for creating a JazzFile
	 * 
	 * @param resource
	 *            to create a model for
	 * @param monitor
	 *            progress monitor
	 * @throws TeamRepositoryException
	 *             if there is a problem creating the model
	 */
	public static JazzFile createJazzFile(final IResource resource, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The resource must have a location and be shared, since neither the path nor the share is
		// checked for null.
		JazzFile jazzFile = new JazzFile();

		// set the file path
		jazzFile.filePath = resource.getLocation().toString();

		//
		// set the stream id
		//

		IShareable shareable = ImpactAnalysisUtils.getSharable(resource);
		// Get the repository
		ITeamRepository repo = ImpactAnalysisUtils.getTeamRepository(shareable);
		// Login happens here, before the workspace connection and stream are fetched through repo.
		if (repo != null) {
			// Login if needed
			if (!repo.loggedIn())
			{
				repo.login(monitor);
			}
		}
		jazzFile.teamRepository = repo;
		
		IWorkspaceHandle stream = ImpactAnalysisUtils.getWorkspaceStream(
				SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(ImpactAnalysisUtils.getWorkspaceHandle(shareable),
						monitor), monitor);
		// Null when neither the connection nor its default accept flow is a stream; streamId then
		// stays null.
		if (stream != null)
		{
			jazzFile.streamId = stream.getItemId().getUuidValue();
		}

		//
		// set the component id
		//

		
		IShare share = shareable.getShare(monitor);
		ISharingDescriptor desc = share.getSharingDescriptor();
		jazzFile.componentId = desc.getComponent().getItemId().getUuidValue();
		
		//
		// set the platform
		//
		
		try 
		{
			if (resource.getProject().hasNature(IBMI_NATURE))
			{
				jazzFile.platform = IIBMiPlatformObject.class;
			}
			else if (resource.getProject().hasNature(ZOS_NATURE))
			{
				jazzFile.platform = IZosPlatformObject.class;
			}
		} 
		catch (CoreException ce)
		{
			// Wrapping the CoreException keeps TeamRepositoryException as the only declared
			// exception.
			throw new TeamRepositoryException(ce);
		}
		
		//
		// set the fileItemId
		//

		IVersionableHandle vh = shareable.getVersionable(new NullProgressMonitor());

        // Without a versionable, fileItemId and fileResourceURI stay null.
        if (vh != null) {
        	jazzFile.fileItemId = vh.getItemId().getUuidValue();
	        String fileSlug = ImpactAnalysisUtils.getSlug(jazzFile.fileItemId);
	        // Example: item id "X" gives ".../scd/file/_itemId=X".
	        jazzFile.fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"+ fileSlug; //$NON-NLS-1$
        }

		return jazzFile;
	}
	
	
	/**
	 * Factory method for creating a JazzFile
	 * 
	 * @param selectResult
	 *            to create a model from
	 * @param monitor
	 * @return the new JazzFile
	 */
	public static JazzFile createJazzFile(SelectResult selectResult, IProgressMonitor monitor) throws TeamRepositoryException {
		// Bindings with other names are ignored, and a repeated name keeps the last value seen.
		JazzFile jazzFile = new JazzFile();

		List<Binding> bindings = selectResult.getBindings();
		for (Iterator<Binding> iter = bindings.iterator(); iter.hasNext();) {
			Binding binding = iter.next();
			if (binding.getName().equals("streamId")) //$NON-NLS-1$
			{
				jazzFile.streamId = binding.getValue();
			}
			else if (binding.getName().equals("fileItemId")) //$NON-NLS-1$
			{
				jazzFile.fileItemId = binding.getValue();
			}
			else if (binding.getName().equals("componentId")) //$NON-NLS-1$
			{
				jazzFile.componentId = binding.getValue();
			}
			else if (binding.getName().equals("filePath")) //$NON-NLS-1$
			{
				jazzFile.filePath = binding.getValue();
			}
			else if ("repositoryId".equals(binding.getName())) //$NON-NLS-1$
			{
				jazzFile.teamRepository = ImpactAnalysisUtils.lookupRepository(UUID.valueOf(binding.getValue()));
			}
		}

		String fileSlug = ImpactAnalysisUtils.getSlug(jazzFile.fileItemId);
		jazzFile.fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"+ fileSlug;  //$NON-NLS-1$
		
		// Login waits until every binding has been read, because repositoryId may appear at any
		// position.
		if (jazzFile.teamRepository != null && !jazzFile.teamRepository.loggedIn())
		{
			jazzFile.teamRepository.login(monitor);
		}
		
		return jazzFile;
	}
	
	/**
	 * Factory method for creating a JazzFile
	 * 
	 * @param remoteFileDescriptor
	 *            to create a model from
	 * @param monitor
	 * @return the new JazzFile
	 */
	public static JazzFile createJazzFile(IRemoteFileDescriptor remoteFileDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		JazzFile jazzFile = new JazzFile();
		// This form sets no filePath or platform, so those getters return null.
		jazzFile.streamId = remoteFileDescriptor.getStreamUUID().getUuidValue();
		jazzFile.fileItemId = remoteFileDescriptor.getFileUUID().getUuidValue();
		jazzFile.fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"+ ImpactAnalysisUtils.getSlug(jazzFile.fileItemId); //$NON-NLS-1$
		jazzFile.componentId = remoteFileDescriptor.getComponentUUID().getUuidValue();
		jazzFile.teamRepository = ImpactAnalysisUtils.lookupRepository(remoteFileDescriptor.getRepoUUID());
		if (jazzFile.teamRepository != null)
		{
			if (!jazzFile.teamRepository.loggedIn())
			{
				jazzFile.teamRepository.login(monitor);
			}
		}
		return jazzFile;
	}
	
	/**
	 * Factory method for creating a JazzFile
	 * 
	 * @param remote - remote resource
	 * @param monitor
	 *            progress monitor
	 * @throws TeamRepositoryException
	 *             if there is a problem creating the model
	 */
	public static JazzFile createJazzFile(final AbstractAdaptableRemoteResource remote, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Same steps as the IResource form, but the path comes from the shareable and the platform
		// from the remoteType attribute.
		JazzFile jazzFile = new JazzFile();

		// set the file path

		IShareable shareable = (IShareable) remote.getAdapter(IShareable.class);
		jazzFile.filePath = shareable.getFullPath().toString();

		//
		// set the stream id
		//

		
		// Get the repository
		ITeamRepository repo = ImpactAnalysisUtils.getTeamRepository(shareable);
		if (repo != null) {
			// Login if needed
			if (!repo.loggedIn())
			{
				repo.login(monitor);
			}
		}
		jazzFile.teamRepository = repo;
		
		IWorkspaceHandle stream = ImpactAnalysisUtils.getWorkspaceStream(
				SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(ImpactAnalysisUtils.getWorkspaceHandle(shareable),
						monitor), monitor);
		if (stream != null)
		{
			jazzFile.streamId = stream.getItemId().getUuidValue();
		}

		//
		// set the component id
		//

		
		IShare share = shareable.getShare(monitor);
		ISharingDescriptor desc = share.getSharingDescriptor();
		jazzFile.componentId = desc.getComponent().getItemId().getUuidValue();
		
		//
		// set the platform
		//
		
		if (remote.testAttribute(remote, "remoteType", "ibmi")) { //$NON-NLS-1$ //$NON-NLS-2$
			// "ibmi" is tested before "zos", so the first match wins.
			jazzFile.platform = IIBMiPlatformObject.class;
		}
		else if (remote.testAttribute(remote, "remoteType", "zos")) {	 //$NON-NLS-1$ //$NON-NLS-2$
			jazzFile.platform = IZosPlatformObject.class;
		}
		
		//
		// set the fileItemId
		//

		IVersionableHandle vh = shareable.getVersionable(new NullProgressMonitor());

        if (vh != null) {
        	jazzFile.fileItemId = vh.getItemId().getUuidValue();
	        String fileSlug = ImpactAnalysisUtils.getSlug(jazzFile.fileItemId);
	        jazzFile.fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"+ fileSlug; //$NON-NLS-1$
        }

		return jazzFile;
	}


	
	///////////////////////////////////
	// Getter methods
	///////////////////////////////////

	
	/**
	 * Return the stream uuid
	 * 
	 * @return
	 */
	public String getStreamId() {
		return this.streamId;
	}

	/**
	 * Return the file item uuid
	 * 
	 * @return
	 */
	public String getFileItemId() {
		return this.fileItemId;
	}

	/**
	 * Return the file item resource uri
	 * 
	 * @return
	 */
	public String getFileResourceURI() {
		return this.fileResourceURI;
	}
	
	/**
	 * Return the component uuid
	 * 
	 * @return
	 */
	public String getComponentId() {
		return this.componentId;
	}

	/**
	 * Return the file path
	 * 
	 * @return
	 */
	public String getFilePath() {
		return this.filePath;
	}
	
	/**
	 * Return the platform
	 * 
	 * @return
	 */
	public Class< ? extends IPlatformObject> getPlatform() {
		return this.platform;
	}

	public ITeamRepository getTeamRepository()
	{
		return this.teamRepository;
	}	
}
