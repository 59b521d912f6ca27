/*
 * Describes a dataHandler element by wrapping its extensionService child in an extension service
 * descriptor typed to IProjectMoveDataHandler. Starting, stopping and fetching the handler are all
 * passed on to that wrapped descriptor. These calls therefore rely on the child having been
 * processed first.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class ProjectMoveDataHandlerDescriptor extends AbstractProjectMoveHandlerDescriptor {

    public static final String ELEMENT = "dataHandler"; //$NON-NLS-1$

    private IExtensionServiceElementDescriptor<IProjectMoveDataHandler> dataHandlerElementDescriptor;

    public ProjectMoveDataHandlerDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void processProjectMoveHandler(IConfigurationElement child) {
        IExtensionServiceElementDescriptor<IProjectMoveDataHandler> handler =
            new ExtensionServiceElementDescriptor<IProjectMoveDataHandler>(child, IProjectMoveDataHandler.class);
        // If a later extensionService child arrives, it replaces the descriptor stored here, so
        // only the last child is kept.
        setSourceHandlerElementDescriptor(handler);
    }

    private void setSourceHandlerElementDescriptor(
            IExtensionServiceElementDescriptor<IProjectMoveDataHandler> dataHandlerElementDescriptor) {
        this.dataHandlerElementDescriptor = dataHandlerElementDescriptor;
    }

    public IExtensionServiceElementDescriptor<IProjectMoveDataHandler> getDataHandlerElementDescriptor() {
        return dataHandlerElementDescriptor;
    }

    @Override
    public void start() throws TeamServiceRegistryException {
        // Precondition: an extensionService child has been processed. Start, stop and
        // getDataHandler all use the stored descriptor directly.
        dataHandlerElementDescriptor.start();
    }

    @Override
    public void stop() throws TeamServiceRegistryException {
        dataHandlerElementDescriptor.stop();
    }

    public IProjectMoveDataHandler getDataHandler() throws TeamServiceRegistryException {
        // The wrapped descriptor's getImplementation call supplies the handler instance returned
        // here.
        return dataHandlerElementDescriptor.getImplementation();
    }
}
