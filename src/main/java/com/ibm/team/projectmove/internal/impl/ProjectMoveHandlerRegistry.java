package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A registry of the project move handlers contributed for each component.
 */
public class ProjectMoveHandlerRegistry extends ExtensionRegistryReader<IProjectMoveHandlerDescriptor> {

    private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "ItemMigrationHandlerRegistry.IllegalExtensionDetected"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String PROJECT_MOVE_HANDLER_EXTENSION_POINT = "projectMoveHandler"; //$NON-NLS-1$

    public static final ProjectMoveHandlerRegistry INSTANCE = new ProjectMoveHandlerRegistry();

    private static final Log LOGGER = LogFactory.getLog(ProjectMoveHandlerRegistry.class);

    private Map<String, IProjectMoveHandlerDescriptor> projectMoveHandlerDescriptorByComponentId;

    private Map<String, IProjectMoveSourceHandler> sourceHandlerByComponentId;
    private Map<String, IProjectMoveTargetHandler> targetHandlerByComponentId;
    private Map<String, IProjectMoveDataHandler> dataHandlerByComponentId;
    private Map<String, IProjectMoveSourceHandler> linkHandlerByLinkType;

    public ProjectMoveHandlerRegistry() {
        super(PLUGIN_ID, PROJECT_MOVE_HANDLER_EXTENSION_POINT);
        setProjectMoveHandlerDescriptorsByComponentId(new HashMap<String, IProjectMoveHandlerDescriptor>(20));
    }

    @Override
    protected IProjectMoveHandlerDescriptor handleExtensionAdded(IConfigurationElement element) {
        IProjectMoveHandlerDescriptor detail = null;
        try {
            detail = new ProjectMoveHandlerDescriptor(element);
        } catch (IllegalArgumentException e) {
            String message = Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
            LOGGER.error(message);
            return null;
        }
        String componentId = detail.getComponentIdAttribute();
        if (componentId != null) {
            Map<String, IProjectMoveHandlerDescriptor> map = getProjectMoveHandlerDescriptorsByComponentId();
                synchronized (map) {
                    map.put(componentId, detail);
                }
        }
        try {
            detail.startProjectMoveHandlers();
        } catch (Exception e) {
            String message = e.getMessage();
            LOGGER.error(message, e);
            return null;
        }
        return detail;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, IProjectMoveHandlerDescriptor registryObject)
            throws Exception {
        String componentId = registryObject.getComponentIdAttribute();

        if (componentId != null) {
            projectMoveHandlerDescriptorByComponentId.remove(componentId);
        }
        try {
            registryObject.stopProjectMoveHandlers();
        } catch (Exception e) {
            String message = e.getMessage();
            LOGGER.error(message, e);
        }
    }

    /**
     * @return Returns the projectMoveHandlerDescriptorByComponentId.
     */
    private Map<String, IProjectMoveHandlerDescriptor> getProjectMoveHandlerDescriptorsByComponentId() {
        return projectMoveHandlerDescriptorByComponentId;
    }

    /**
     * @param projectMoveHandlerDescriptors A Map keyed by Component ID with values of IProjectMoveHandlerDescriptors.
     */
    private void setProjectMoveHandlerDescriptorsByComponentId(
    		Map<String, IProjectMoveHandlerDescriptor> projectMoveHandlerDescriptors) {
        this.projectMoveHandlerDescriptorByComponentId = projectMoveHandlerDescriptors;
    }

    /**
     * Creates the handler maps and fills them from the registered descriptors.
     */
    private void initializeProjectMoveHandlers() {
        sourceHandlerByComponentId = new HashMap<String, IProjectMoveSourceHandler>(20);
        targetHandlerByComponentId = new HashMap<String, IProjectMoveTargetHandler>(20);
        dataHandlerByComponentId = new HashMap<String, IProjectMoveDataHandler>(20);

        linkHandlerByLinkType = new HashMap<String, IProjectMoveSourceHandler>(10);

        Map<String, IProjectMoveHandlerDescriptor> handlerDescriptors = getProjectMoveHandlerDescriptorsByComponentId();
        Set<java.util.Map.Entry<String, IProjectMoveHandlerDescriptor>> entries = handlerDescriptors.entrySet();
        for (Map.Entry<String, IProjectMoveHandlerDescriptor> entry : entries) {
            String componentId = entry.getKey();
            IProjectMoveHandlerDescriptor detail = entry.getValue();
            processProjectMoveHandler(detail, componentId);
        }
    }

    /**
     * Get the project move handlers from the detail, initialize them with the component ID and name, and add them to the maps
     * @param detail The details for the handler
     * @param componentId The component ID (used as the namespace URI)
     */
    private void processProjectMoveHandler(IProjectMoveHandlerDescriptor detail, String componentId) {
        try {
        	IProjectMoveSourceHandler sourceHandler = detail.getSourceHandler();
        	if (sourceHandler != null) {
        		sourceHandler.setNamespaceURI(componentId);
        		sourceHandler.setName(detail.getSourceHandlerName());
                sourceHandlerByComponentId.put(componentId, sourceHandler);

                List<String> linkTypes = detail.getSupportedLinkTypes();
                addLinkTypesToMap(sourceHandler, linkTypes);
        	}

        	IProjectMoveTargetHandler targetHandler = detail.getTargetHandler();
        	if (targetHandler != null) {
        		targetHandler.setNamespaceURI(componentId);
        		targetHandler.setName(detail.getTargetHandlerName());
                targetHandlerByComponentId.put(componentId, targetHandler);
        	}
        	IProjectMoveDataHandler dataHandler = detail.getDataHandler();
        	if (dataHandler != null) {
        		dataHandler.setName(detail.getDataHandlerName());
                dataHandlerByComponentId.put(componentId, dataHandler);
        	}

        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    /**
     * @param componentId The component ID of the desired handler
     * @return The handler registered for the component, if any, else null
     */
    public IProjectMoveSourceHandler getSourceHandler(String componentId) {
        if (this.sourceHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return sourceHandlerByComponentId.get(componentId);
    }

    /**
     * @param componentId The component ID of the desired handler
     * @return The handler registered for the component, if any, else null
     */
    public IProjectMoveTargetHandler getTargetHandler(String componentId) {
        if (this.targetHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return targetHandlerByComponentId.get(componentId);
    }

    /**
     * @param componentId The component ID of the desired handler
     * @return The handler registered for the component, if any, else null
     */
    public IProjectMoveDataHandler getDataHandler(String componentId) {
        if (this.dataHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return dataHandlerByComponentId.get(componentId);
    }

    /**
     * @return all the source handlers registered for the service.
     */
    public Collection<IProjectMoveSourceHandler> getAllSourceHandlers() {
        if (this.sourceHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return sourceHandlerByComponentId.values();
    }

    /**
     * @return all the target handlers registered for the service.
     */
    public Collection<IProjectMoveTargetHandler> getAllTargetHandlers() {
        if (this.targetHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return targetHandlerByComponentId.values();
    }

    /**
     * @return all the data handlers registered for the service.
     */
    public Collection<IProjectMoveDataHandler> getAllDataHandlers() {
        if (this.dataHandlerByComponentId == null) {
            initializeProjectMoveHandlers();
        }
        return dataHandlerByComponentId.values();
    }

    /**
    *
    * @return The source handler registered for the link type, if any, else null
    */
   public IProjectMoveSourceHandler getLinkHandlerByType(String linkType) {
       if (linkType == null) throw new IllegalArgumentException("Link type must not be null"); //$NON-NLS-1$

       return getLinkHandlerByLinkType().get(linkType);
   }

   private Map<String, IProjectMoveSourceHandler> getLinkHandlerByLinkType()
   {
       Map<String, IProjectMoveSourceHandler> linkHandlers;
       synchronized (this) {
           if (this.linkHandlerByLinkType == null) {
               initializeProjectMoveHandlers();
           }
           linkHandlers = this.linkHandlerByLinkType;
       }
       return linkHandlers;
   }

   /**
    * Add the link types of a handler to the linkHandlerByLinkType map
    * @param handler the source handler that handles the link types
    * @param linkTypes the link types, may be null
    */
   private void addLinkTypesToMap(IProjectMoveSourceHandler handler, List<String> linkTypes) {
       if (linkTypes == null) return;
       for (String linkType : linkTypes) {
           linkHandlerByLinkType.put(linkType, handler);
       }
   }
}
