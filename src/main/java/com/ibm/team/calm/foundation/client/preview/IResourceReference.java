package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;

/**
 * Link that has a local repository item reference as link source and a remote resource as target. In addition
 * (to an IURIReference) it provides access to the icon, small and large preview properties of the remote target. 
 * This interface may be used with links that do not reference resources within RTC, but the preview properties
 * may be null in that case.
 * 
 */
public interface IResourceReference extends IItemReference, IURIReference {
    
    /**
     * @return The resource representation as retrieved from the compact rendering service or null.
     */
    ResourcePreview getReferencedResource();
    
    /**
     * 
     * @return The context information that was stored as part of the link source or null.
     */
    Object getContext();
    
    /**
     * The owner of this resource. In case the resource is part of the local repository this method
     * will return <b>true</b> for the <b>isTeamRepository</b> check.
     * 
     * @return
     *        The server that is responsible for publishing the Compact Rendering for this
     *        resource. May be null in case the resource is <b>not</b> owned by a server 
     *        the local client is connected to.
     */
    ResourceOwner getResourceOwner();
}
