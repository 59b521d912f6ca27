package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIRedirectService;

/**
 * Describes a <redirector> configuration element that wraps a nested extension service providing
 * an IWebUIRedirectService.
 */
public interface IWebUIRedirectorElementDescriptor {

    /**
     * The name of this element
     */
    public String ELEMENT = "redirector"; //$NON-NLS-1$


    /**
     * Returns the descriptor of the nested extension service element.
     * 
     * @return The extension service element descriptor, or <code>null</code> if none was processed.
     */
    public IExtensionServiceElementDescriptor<IWebUIRedirectService> getExtensionServiceElementDescriptor();

    /**
     * @return whether the redirector's override attribute is true: of several redirectors for a
     *         resource, the one marked as override is used
     */
    public boolean isOverride();
}
