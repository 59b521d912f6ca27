/*
 * Creates a BuildServiceDescriptorResource for each request context from five string configuration
 * properties of this service together with the auditable server. getResourceFor returns null for
 * any input, so descriptors come only from contexts.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * Handler class that create service descriptor resources
 */
public class BuildServiceDescriptorResourceHandler extends AbstractService implements IResourceHandler {

    /**
     * Keys of this service's string configuration properties; all five are read on each
     * getResource call and passed to the resource constructor.
     */
    private static final String CFG_PICKER = "oslc.automation.picker.url"; //$NON-NLS-1$
    private static final String CFG_CREATION_DIALOG = "oslc.automation.creation.url"; //$NON-NLS-1$
    private static final String CFG_PROJECT_URL = "oslc.automation.project.url"; //$NON-NLS-1$
    private static final String CFG_CONSUMER_REGISTRY = "oslc.automation.consumerRegistry.url"; //$NON-NLS-1$
    private static final String CFG_HOME_URL = "oslc.automation.home.url"; //$NON-NLS-1$
    
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.workitem.service.internal.oslc.IResourceHandler#getResource(com.ibm.team.workitem.service.internal.oslc.ResourceContext)
     */
    public IResource getResource(ResourceContext context) {
        // The properties are read on every call rather than held in fields, so each new resource
        // gets the values configured at the time it is created.
        String homeURL = getStringConfigProperty(CFG_HOME_URL);
        String projectURL = getStringConfigProperty(CFG_PROJECT_URL);
        IAuditableCommon server = (IAuditableCommon) getService(IAuditableServer.class);
        String pickerURL = getStringConfigProperty(CFG_PICKER);
        String creationDialogURL = getStringConfigProperty(CFG_CREATION_DIALOG);
        String consumerRegistry = getStringConfigProperty(CFG_CONSUMER_REGISTRY);
        // The constructor order is picker, creation dialog, project, consumer registry, then home,
        // which differs from the order the values are read above; swapping arguments would swap
        // URLs silently, since all are strings.
        return new BuildServiceDescriptorResource(context, server, pickerURL, creationDialogURL, projectURL, consumerRegistry, homeURL);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.workitem.service.internal.oslc.IResourceHandler#getResourceFor(java.lang.String, java.lang.Object)
     */
    public IResource getResourceFor(String type, Object value) {
        // This handler never maps a value to a descriptor resource.
        return null;
    }
}
