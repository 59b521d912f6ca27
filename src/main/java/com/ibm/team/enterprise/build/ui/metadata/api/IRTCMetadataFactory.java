package com.ibm.team.enterprise.build.ui.metadata.api;

import org.eclipse.core.resources.IResource;

/**
 * Builds off of IMetadataFactory by using a workspace resource as the metadata represented.
 */
public interface IRTCMetadataFactory extends IMetadataFactory {
    
	/**
	 * Chooses the metadata kind from the resource type: folder, project or file.
	 */
	public IMetadata getBuildMetadata(IResource resource);
	
}
