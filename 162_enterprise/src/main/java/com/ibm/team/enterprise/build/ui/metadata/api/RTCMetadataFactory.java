package com.ibm.team.enterprise.build.ui.metadata.api;

import com.ibm.team.enterprise.build.ui.metadata.core.api.MetadataFactory;

import java.net.URI;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A singleton factory that retrieves the metadata of workspace resources.
 * <p>
 * To retrieve the Metadata instance:
 * <pre>
 * {@code
 * RTCMetadataFactory factory = RTCMetadataFactory.getInstance()
 * IMetadata metadata = factory.getBuildMetadata(resource)
 * }
 * </pre>
 */
public class RTCMetadataFactory extends MetadataFactory implements IRTCMetadataFactory {
	
	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static RTCMetadataFactory instance = null;
	
	// User must getInstance() to dereference singleton
	protected RTCMetadataFactory(){
    }
	
	public static RTCMetadataFactory getInstance() {
		if(instance==null) {
			instance = new RTCMetadataFactory();
		}
		return instance;
	}

	@Override
	public IMetadata getBuildMetadata(IResource resource) {
		// Folders map to container metadata and projects to project metadata. Every other
		// resource, such as a file, is looked up by its location URI.
		URI resourceURI = resource.getLocationURI();
		if(resource instanceof IFolder) {
			return getContainerMetadata(resourceURI);
		} else if (resource instanceof IProject){
			return getProjectMetadata((IProject) resource);
		} else {
			return getMetadata(resourceURI);
		}
	}

}
