/*
 * Wraps a "sourceHandler" extension element whose children are dispatched by name: an
 * "extensionService" child becomes a service descriptor for an IProjectMoveSourceHandler, a
 * "supportedLinkTypes" child becomes a SupportedLinkTypesDescriptor, and any other child goes to
 * the base class. The start, stop and getSourceHandler methods all call through the stored service
 * descriptor. They therefore need an extensionService child to have been processed first.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectMoveSourceHandlerDescriptor extends AbstractProjectMoveHandlerDescriptor {

    public static final String ELEMENT = "sourceHandler"; //$NON-NLS-1$
    private IExtensionServiceElementDescriptor<IProjectMoveSourceHandler> sourceHandlerElementDescriptor;

    /**
     * Create a new ProjectMoveSourceHandlerDescriptor with the passed configuration
     * element.
     * 
     * @param element
     *            configuration element to be used to initialize this element
     *            descriptor.
     */
    public ProjectMoveSourceHandlerDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void processProjectMoveHandler(IConfigurationElement child) {
        // The descriptor is typed to IProjectMoveSourceHandler, so its getImplementation yields
        // that interface.
        IExtensionServiceElementDescriptor<IProjectMoveSourceHandler> descriptor = new ExtensionServiceElementDescriptor<IProjectMoveSourceHandler>(
                child, IProjectMoveSourceHandler.class);
        setSourceHandlerElementDescriptor(descriptor);
    }

    private void processLinkTypeDescriptor(IConfigurationElement child) {
        SupportedLinkTypesDescriptor supportedLinkTypesDesc = new SupportedLinkTypesDescriptor(child);
        // Only the last supportedLinkTypes child is kept, since each one replaces the stored
        // descriptor.
        setSupportedLinkTypesDescriptor(supportedLinkTypesDesc);
    }

    private void setSourceHandlerElementDescriptor(IExtensionServiceElementDescriptor<IProjectMoveSourceHandler> sourceHandlerElementDescriptor) {
        this.sourceHandlerElementDescriptor = sourceHandlerElementDescriptor;
    }

    public IExtensionServiceElementDescriptor<IProjectMoveSourceHandler> getSourceHandlerElementDescriptor() {
        return this.sourceHandlerElementDescriptor;
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // This match ignores case, so "ExtensionService" also matches, while the link-types
        // element name must match exactly.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            processProjectMoveHandler(child);
        } else if (name.equals(SupportedLinkTypesDescriptor.ELEMENT)) {
            processLinkTypeDescriptor(child);
        } else {
            super.processChild(child);
        }
    }

    @Override
    public void start() throws TeamServiceRegistryException {
        sourceHandlerElementDescriptor.start();
    }

    @Override
    public void stop() throws TeamServiceRegistryException {
        sourceHandlerElementDescriptor.stop();
    }

    /*
     * get the Source Handler
     */
    public IProjectMoveSourceHandler getSourceHandler() throws TeamServiceRegistryException {
        // Delegates to the service descriptor's getImplementation and passes its
        // TeamServiceRegistryException on to the caller.
        return sourceHandlerElementDescriptor.getImplementation();
    }

    private SupportedLinkTypesDescriptor supportedLinkTypesDescriptor;

    public void setSupportedLinkTypesDescriptor(SupportedLinkTypesDescriptor descriptor) {
        this.supportedLinkTypesDescriptor = descriptor;
    }

    public SupportedLinkTypesDescriptor getSupportedLinkTypesDescriptor() {
        return this.supportedLinkTypesDescriptor;
    }
    
    /**
     * Returns null, not an empty list, when no supportedLinkTypes child was read, so callers must
     * check for null. Otherwise it returns a fresh list of link type ids in element order.
     */
    public List<String> getSupportedLinkTypes(){
        if(getSupportedLinkTypesDescriptor() == null)
            return null;
        return getSupportedLinkTypesDescriptor().getLinkTypes();
    }
    
}
