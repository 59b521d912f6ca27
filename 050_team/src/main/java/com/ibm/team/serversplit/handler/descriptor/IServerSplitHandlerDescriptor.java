/*
 * Declares the XML element and attribute names that the handler descriptor classes read. It also
 * declares the accessor contract for one server split handler registration: its name and component
 * id, starting and stopping its handlers, and looking up the component-level source and target
 * handlers. Item-type handlers are looked up either as maps or singly by item type URI, alongside
 * the supported link types. Every lookup and the start/stop pair may throw
 * TeamServiceRegistryException.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;

import java.util.List;
import java.util.Map;

/**
 * describes the server split handler element
 */
public interface IServerSplitHandlerDescriptor {

	/**
	 * Interface fields are implicitly public, static and final, so NAME is a constant like the
	 * others even without the static modifier. It names the attribute the component descriptors
	 * read in initialize.
	 */
	public final String NAME = "name";
	public static final String ELEMENT = "serverSplitHandler";
	public static final String COMPONENT_ID = "componentId";
	public static final String ITEM_TYPE_URI = "itemTypeURI";
	/**
	 * These four strings are passed as element names to the constructors of the matching
	 * descriptor classes.
	 */
	public static final String COMPONENT_SOURCE_HANDLER = "componentSourceHandler";
	public static final String COMPONENT_TARGET_HANDLER = "componentTargetHandler";
	public static final String ITEM_TYPE_SOURCE_HANDLER = "itemTypeSourceHandler";
	public static final String ITEM_TYPE_TARGET_HANDLER = "itemTypeTargetHandler";
	public static final String SUPPORTED_LINK_TYPE = "supportedLinkTypes";
	/**
	 * LINK_TYPE is the element name of LinkTypeElementDescriptor, and LINK_TYPE_ID is the
	 * attribute it requires.
	 */
	public static final String LINK_TYPE = "linkType";
	public static final String LINK_TYPE_ID = "linkTypeId";
	
	public String getName();
	public void setName(String name);
	public String getComponentId();
	public void setComponentId(String componentId);
	public void startServerSplitHandlers() throws TeamServiceRegistryException;
	public void stopServerSplitHandlers() throws TeamServiceRegistryException;
	public IComponentSourceHandler getComponentSourceHandler() throws TeamServiceRegistryException;
	public IComponentTargetHandler getComponentTargetHandler() throws TeamServiceRegistryException;
	public Map<String, IItemTypeSourceHandler> getItemTypeSourceHandlers() throws TeamServiceRegistryException;
	public Map<String, IItemTypeTargetHandler> getItemTypeTargetHandlers() throws TeamServiceRegistryException;
	public List<String> getSupportedLinkTypes() throws TeamServiceRegistryException;
	public IItemTypeSourceHandler getItemTypeSourceHandler(String itemTypeURI) throws TeamServiceRegistryException;
	public IItemTypeTargetHandler getItemTypeTargetHandler(String itemTypeURI) throws TeamServiceRegistryException;
	public String getComponentSourceHandlerName() throws  TeamServiceRegistryException;
	public String getComponentTargethandlerName() throws  TeamServiceRegistryException;
	
}
