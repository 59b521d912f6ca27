/*
 * Contract for one component's project move registration. It is declared by a projectMoveHandler
 * element with a componentId attribute and may have sourceHandler, targetHandler and dataHandler
 * children. The registry starts the handlers when the registration is added and stops them when it
 * is removed. In between, it reads each handler and its name under the component id. Supported
 * link types are the ones tied to the source handler.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.util.List;

public interface IProjectMoveHandlerDescriptor {

    public static final String ELEMENT = "projectMoveHandler";  //$NON-NLS-1$

    public static final String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$

    public static final String SOURCE_HANDLER_ELEMENT = "sourceHandler";  //$NON-NLS-1$

    public static final String TARGET_HANDLER_ELEMENT = "targetHandler";  //$NON-NLS-1$

    public static final String DATA_HANDLER_ELEMENT = "dataHandler";  //$NON-NLS-1$

    public IProjectMoveSourceHandler getSourceHandler() throws TeamServiceRegistryException;

    public IProjectMoveTargetHandler getTargetHandler() throws TeamServiceRegistryException;

    public IProjectMoveDataHandler getDataHandler() throws TeamServiceRegistryException;

    public String getSourceHandlerName();

    public String getTargetHandlerName();

    public String getDataHandlerName();

    /**
     * The registry uses this id as the key for every handler map.
     */
    public String getComponentIdAttribute();

    public void startProjectMoveHandlers() throws TeamServiceRegistryException;

    public void stopProjectMoveHandlers() throws TeamServiceRegistryException;

    /**
     * @return A list of link types supported by the handler.
     */
    public List<String> getSupportedLinkTypes();

}
