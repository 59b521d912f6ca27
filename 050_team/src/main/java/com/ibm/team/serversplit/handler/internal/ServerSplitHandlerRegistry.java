/*
 * Keeps lookup tables of server split handlers contributed through an extension point and serves
 * them by component id, by a "componentId#itemTypeName" key, or by link type. Each contributed
 * descriptor is built and started when its extension arrives, then recorded by component id. Its
 * handlers are named and filed into the tables. A lookup that misses triggers a one-time replay of
 * every recorded descriptor into the tables before the map is read again.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;
import com.ibm.team.serversplit.handler.descriptor.IServerSplitHandlerDescriptor;
import com.ibm.team.serversplit.handler.descriptor.ServerSplitHandlerDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;


public class ServerSplitHandlerRegistry extends ExtensionRegistryReader<IServerSplitHandlerDescriptor> {
		
	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	private static final String SERVER_SPLIT_HANDLER_EXTENSION_POINT = "serverSplitHandler";
	
	/**
	 * Separator between component id and item type name in item type keys; descriptor maps must
	 * use the same form for their handlers to be found.
	 */
	private static final String SHARP = "#";  
	
	/**
	 * Created by the first getInstance call and shared by every later one.
	 */
	private static ServerSplitHandlerRegistry INSTANCE;
	
	private JazzLog LOGGER = JazzLog.getLog(ServerSplitHandlerRegistry.class);
	
	/**
	 * Holds one descriptor per component id; a second extension with the same id replaces the
	 * first here.
	 */
	private Map<String, IServerSplitHandlerDescriptor> serverSplitHandlerDescriptors;
	
	private Map<String, IComponentSourceHandler>  componentSourceHandlersByComponentId;
	
	private Map<String, IComponentTargetHandler>  componentTargetHandlersByComponentId;
	
	private Map<String, IItemTypeSourceHandler>   itemTypeSourceHandlersByItemTypeURI;
	
	private Map<String, IItemTypeTargetHandler>   itemTypeTargetHandlersByItemTypeURI;
	
	/**
	 * Each link type maps to the component source handler of the descriptor that lists it, which
	 * is null when that descriptor has none.
	 */
	private Map<String, IComponentSourceHandler>  linkTypeHandlersByLinkType;

	private boolean isServerSplitHandlersInitialized = false;
	
	/**
	 * The maps are created before start() because handleExtensionAdded writes into them and may
	 * run while extensions are read.
	 */
	private ServerSplitHandlerRegistry() {
		super(PLUGIN_ID, SERVER_SPLIT_HANDLER_EXTENSION_POINT);
		
		serverSplitHandlerDescriptors = new HashMap<String, IServerSplitHandlerDescriptor>();
		
		componentSourceHandlersByComponentId = new HashMap<String, IComponentSourceHandler>();
		componentTargetHandlersByComponentId = new HashMap<String, IComponentTargetHandler>();
		
		itemTypeSourceHandlersByItemTypeURI = new HashMap<String, IItemTypeSourceHandler>();
		itemTypeTargetHandlersByItemTypeURI = new HashMap<String, IItemTypeTargetHandler>();
		
		linkTypeHandlersByLinkType = new HashMap<String, IComponentSourceHandler>();
		
		super.start();
	}

	public static ServerSplitHandlerRegistry getInstance() {		
		if(INSTANCE == null)
			INSTANCE = new ServerSplitHandlerRegistry();
		
		return INSTANCE;
	}
	
	/**
	 * A descriptor that fails to build, or whose handlers fail to start, is logged and null is
	 * returned. A descriptor without a component id is started and returned but filed nowhere, so
	 * none of its handlers can be looked up.
	 */
	@Override
	protected IServerSplitHandlerDescriptor handleExtensionAdded(IConfigurationElement element) {		
		IServerSplitHandlerDescriptor descriptor = null;
		
		try {
			descriptor = new ServerSplitHandlerDescriptor(element);
		} catch(IllegalArgumentException exception) {
			LOGGER.warn(exception);
			return null;
		}
		
		String componentId = descriptor.getComponentId();
		try {
			descriptor.startServerSplitHandlers();
		} catch(Exception exception) {
			LOGGER.warn(exception);
			return null;
		}			

		if(componentId != null) {
			serverSplitHandlerDescriptors.put(componentId, descriptor);
			
			processServerSplitHandlers(componentId, descriptor);
		}
		
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element,
			IServerSplitHandlerDescriptor descriptor) throws Exception {
		String componentId = descriptor.getComponentId();
		
		// Only the descriptor entry is removed here; handlers already filed in the lookup tables
		// keep their entries.
		if(componentId != null)
			serverSplitHandlerDescriptors.remove(componentId);
		
		try {
			
			// Stop failures are logged rather than thrown, so the removal still completes.
			descriptor.stopServerSplitHandlers();
		} catch(Exception exception) {
			LOGGER.warn(exception);
		}		
	}

	/**
	 * Stamps each component handler with the component id as its namespace URI and with the
	 * descriptor's handler name, then files it. put and putAll let a later descriptor replace an
	 * earlier one's handler under the same key. An exception at any step is logged and skips the
	 * steps after it, so a descriptor can be left partly filed.
	 */
	private void processServerSplitHandlers(String componentId, IServerSplitHandlerDescriptor descriptor) {
		try {
			
			IComponentSourceHandler componentSourceHandler = descriptor.getComponentSourceHandler();
			if(componentSourceHandler != null) {
				componentSourceHandler.setNamespaceURI(componentId);
				componentSourceHandler.setName(descriptor.getComponentSourceHandlerName());
				componentSourceHandlersByComponentId.put(componentId, componentSourceHandler);
			}
			
			IComponentTargetHandler componentTargetHandler = descriptor.getComponentTargetHandler();
			if(componentTargetHandler != null) {
				componentTargetHandler.setNamespaceURI(componentId);
				componentTargetHandler.setName(descriptor.getComponentTargethandlerName());
				componentTargetHandlersByComponentId.put(componentId, componentTargetHandler);
			}
			
			List<String> linkTypes = descriptor.getSupportedLinkTypes();
			for(String linkType : linkTypes) 
				linkTypeHandlersByLinkType.put(linkType, componentSourceHandler);
			
			Map<String, IItemTypeSourceHandler> sourcehandlers = descriptor.getItemTypeSourceHandlers();
			if(sourcehandlers != null && !sourcehandlers.isEmpty()) 
				itemTypeSourceHandlersByItemTypeURI.putAll(sourcehandlers);
			
			Map<String, IItemTypeTargetHandler> targethandlers = descriptor.getItemTypeTargetHandlers();
			if(targethandlers != null && !targethandlers.isEmpty()) 
				itemTypeTargetHandlersByItemTypeURI.putAll(targethandlers);
			
		} catch(Exception e) {
			LOGGER.error(e);
		}
	}

	/**
	 * The flag is set before the loop, so the replay runs at most once even if a lookup made
	 * during it misses; later misses simply return null.
	 */
	private void initializeServerSplitHandlers() {	
		if(isServerSplitHandlersInitialized == false) {
			isServerSplitHandlersInitialized = true;
			
			for(Map.Entry<String, IServerSplitHandlerDescriptor> entry : serverSplitHandlerDescriptors.entrySet()) {
				processServerSplitHandlers(entry.getKey(), entry.getValue());
			}	
		}
	}
	
	/**
	 * On a miss the replay runs and the map is read again, so null comes back only when no
	 * descriptor filed a handler for this id.
	 */
	public IComponentSourceHandler getComponentSourceHandler(String componentId) {		
		if(!componentSourceHandlersByComponentId.containsKey(componentId))
			initializeServerSplitHandlers();
		
		return componentSourceHandlersByComponentId.get(componentId);
	}
	
	public IComponentTargetHandler getComponentTargetHandler(String componentId) {
		if(!componentTargetHandlersByComponentId.containsKey(componentId))
			initializeServerSplitHandlers();
		
		return componentTargetHandlersByComponentId.get(componentId);
	}
	
	/**
	 * String.valueOf turns a null component id into "null", so a key is still built. Example:
	 * component "ns" and item type "Item" give the key "ns#Item".
	 */
	public IItemTypeSourceHandler getItemTypeSourceHandler(String componentId, String itemTypeName) {		
		String itemTypeURI = new StringBuilder(String.valueOf(componentId)).append(SHARP).append(itemTypeName).toString();
		
		if(!itemTypeSourceHandlersByItemTypeURI.containsKey(itemTypeURI))
			initializeServerSplitHandlers();
		
		return itemTypeSourceHandlersByItemTypeURI.get(itemTypeURI);
	}
	
	public IItemTypeTargetHandler getItemTypeTargetHandler(String componentId, String itemTypeName) {
		String itemTypeURI = new StringBuilder(String.valueOf(componentId)).append(SHARP).append(itemTypeName).toString();
		
		if(!itemTypeTargetHandlersByItemTypeURI.containsKey(itemTypeURI))
			initializeServerSplitHandlers();
		
		return itemTypeTargetHandlersByItemTypeURI.get(itemTypeURI);
	}
	
	/**
	 * Returns the map's live values view rather than a copy, so it reflects later additions; the
	 * replay runs here only when the map already holds entries.
	 */
	public Collection<IComponentSourceHandler> getAllComponentSourceHandlers() {
		if(!componentSourceHandlersByComponentId.isEmpty())
			initializeServerSplitHandlers();
		
		return componentSourceHandlersByComponentId.values();
	}
	
	public Collection<IComponentTargetHandler> getAllComponentTargetHandlers() {
		if(!componentTargetHandlersByComponentId.isEmpty())
			initializeServerSplitHandlers();
		
		return componentTargetHandlersByComponentId.values();
	}
	
	public Collection<IItemTypeSourceHandler> getAllItemTypeSourceHandlers() {
		if(!itemTypeSourceHandlersByItemTypeURI.isEmpty())
			initializeServerSplitHandlers();
		
		return itemTypeSourceHandlersByItemTypeURI.values();
	}
	
	public Collection<IItemTypeTargetHandler> getAllItemTypeTargetHandlers() {
		if(!itemTypeTargetHandlersByItemTypeURI.isEmpty())
			initializeServerSplitHandlers();
		
		return itemTypeTargetHandlersByItemTypeURI.values();
	}
	
	/**
	 * The replay runs only while the map is empty, and the map itself is returned rather than a
	 * copy.
	 */
	public Map<String, IComponentSourceHandler> getLinkTypeHandlerByLinkType() {
		if(linkTypeHandlersByLinkType.isEmpty())
			initializeServerSplitHandlers();
		
		return linkTypeHandlersByLinkType;
	}

	/**
	 * Returns null for an unknown link type, or when the descriptor that listed it had no
	 * component source handler.
	 */
	public IComponentSourceHandler getLinkTypeHandler(String linkType) {
		return getLinkTypeHandlerByLinkType().get(linkType);
	}

}
