/*
 * Wraps a "targetHandler" extension element, turning the child given to processProjectMoveHandler
 * into a service descriptor for an IProjectMoveTargetHandler. The start, stop and getTargetHandler
 * methods all delegate to that stored descriptor. Unlike the source descriptor it reads no
 * supported link types and does not override processChild. All three methods need
 * processProjectMoveHandler to have run first, because they dereference the stored descriptor.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectMoveTargetHandlerDescriptor extends AbstractProjectMoveHandlerDescriptor {

    public static final String ELEMENT = "targetHandler"; //$NON-NLS-1$
    private IExtensionServiceElementDescriptor<IProjectMoveTargetHandler> targetHandlerElementDescriptor;

    /**
     * Create a new ProjectMoveTargetHandlerDescriptor with the passed configuration
     * element.
     * 
     * @param element
     *            configuration element to be used to initialize this element
     *            descriptor.
     */
    public ProjectMoveTargetHandlerDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void processProjectMoveHandler(IConfigurationElement child) {
        IExtensionServiceElementDescriptor<IProjectMoveTargetHandler> descriptor =
                new ExtensionServiceElementDescriptor<IProjectMoveTargetHandler>(child, IProjectMoveTargetHandler.class);
        // The setter stores into targetHandlerElementDescriptor, and a later call replaces an
        // earlier descriptor.
        setSourceHandlerElementDescriptor(descriptor);
    }

    private void setSourceHandlerElementDescriptor(
            IExtensionServiceElementDescriptor<IProjectMoveTargetHandler> targetHandlerElementDescriptor) {
        this.targetHandlerElementDescriptor = targetHandlerElementDescriptor;
    }

    public IExtensionServiceElementDescriptor<IProjectMoveTargetHandler> getTargetHandlerElementDescriptor() {
        return this.targetHandlerElementDescriptor;
    }

    @Override
    public void start() throws TeamServiceRegistryException {
        targetHandlerElementDescriptor.start();
    }

    @Override
    public void stop() throws TeamServiceRegistryException {
        targetHandlerElementDescriptor.stop();
    }

    /*
     * get the Target Handler
     */
    public IProjectMoveTargetHandler getTargetHandler() throws TeamServiceRegistryException {
        // Delegates to getImplementation and passes its TeamServiceRegistryException on to the
        // caller.
        return targetHandlerElementDescriptor.getImplementation();
    }

}
