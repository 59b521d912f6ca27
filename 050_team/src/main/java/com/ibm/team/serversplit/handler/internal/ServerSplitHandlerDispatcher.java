/*
 * Routes server split lifecycle calls to handlers held in the shared registry, on both the source
 * and the target repository. Per-item calls first try the handler registered for the item type's
 * namespace URI and name. They then fall back to the component handler for that namespace, and
 * otherwise return a neutral default such as the unchanged item or false. Whole-split calls go to
 * every registered component handler: the pre-split calls gather one status per handler into a
 * single multi-status, while the post-split calls run handlers in turn and stop at the first
 * exception.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;
import com.ibm.team.serversplit.service.internal.ServerSplitTargetRestService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;


public class ServerSplitHandlerDispatcher {

	/**
	 * Static, but assigned only when the singleton is constructed, so it stays null until
	 * getInstance has run once.
	 */
	private static ServerSplitHandlerRegistry registry;
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static ServerSplitHandlerDispatcher dispatcher;

	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	private static final String EMPTY_STRING = "";

	/**
	 * Private so that instances come only from getInstance; it binds the registry, whose first
	 * getInstance builds it and starts reading handler extensions.
	 */
	private ServerSplitHandlerDispatcher() {
		registry = ServerSplitHandlerRegistry.getInstance();
	}

	public static ServerSplitHandlerDispatcher getInstance() {
		if(dispatcher == null)
			dispatcher = new ServerSplitHandlerDispatcher();

		return dispatcher;
	}

	public IComponentSourceHandler getComponentSourceHandler(String componentId) {
		return registry.getComponentSourceHandler(componentId);
	}

	public IComponentTargetHandler getComponentTargetHandler(String componentId) {
		return registry.getComponentTargetHandler(componentId);
	}

	public IItemTypeSourceHandler getItemTypeSourceHandler(String componentId, String itemTypeName) {
		return registry.getItemTypeSourceHandler(componentId, itemTypeName);
	}

	public IItemTypeTargetHandler getItemTypeTargetHandler(String componentId, String itemTypeName) {
		return registry.getItemTypeTargetHandler(componentId, itemTypeName);
	}


	/**
	 * Asks each component source handler to prepare, in the order the registry's collection yields
	 * them. An Exception from one handler becomes an error status naming that handler, and the
	 * loop moves on. An Error is recorded and then rethrown, which ends the loop, so no
	 * multi-status comes back. With no handlers the result is an empty multi-status.
	 */
	public IStatus preServerSplitOnSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL ) throws TeamRepositoryException {
		Collection<IComponentSourceHandler> componentSourceHandlers = registry.getAllComponentSourceHandlers();
		IStatus status = null;

		List<IStatus> preServerSplitStatuses = new ArrayList<IStatus>(componentSourceHandlers.size());

		for(IComponentSourceHandler componentSourceHandler : componentSourceHandlers) {
			try {
				status = componentSourceHandler.preServerSplitOnSource(projectAreasMoved, targetRepositoryURL);
			} catch (Exception e) {
				status = createErrorStatus(componentSourceHandler.getName(), e);
			} catch (Error error) {
				status = createErrorStatus(componentSourceHandler.getName(), error);
				throw error;
			} finally {
				// The finally block adds the status on both the normal and the caught-Exception
				// path; status is shared across iterations, so each pass overwrites it before this
				// add.
				preServerSplitStatuses.add(status);
			}
		}

		return createMultiStatus(preServerSplitStatuses);
	}


	/**
	 * Target-side counterpart of preServerSplitOnSource, with the same per-handler error capture
	 * over every component target handler.
	 */
	public IStatus preServerSplitOnTarget(List<IItemHandle> projectAreasMoved, String targetRepositoryURL ) throws TeamRepositoryException {
		Collection<IComponentTargetHandler> componentTargetHandlers = registry.getAllComponentTargetHandlers();
		IStatus status = null;

		List<IStatus> preServerSplitStatuses = new ArrayList<IStatus>(componentTargetHandlers.size());

		for(IComponentTargetHandler componentTargetHandler : componentTargetHandlers) {
			try {
				status = componentTargetHandler.preServerSplitOnTarget(projectAreasMoved, targetRepositoryURL);
			} catch (Exception e) {
				status = createErrorStatus(componentTargetHandler.getName(), e);
			} catch (Error error) {
				status = createErrorStatus(componentTargetHandler.getName(), error);
				throw error;
			} finally {
				preServerSplitStatuses.add(status);
			}
		}

		return createMultiStatus(preServerSplitStatuses);
	}


	/**
	 * MultiStatus takes the most severe child severity as its own, so one ERROR child makes the
	 * combined result an error even though OK is passed as the code.
	 */
	private IStatus createMultiStatus(List<IStatus> childrenStatus) {
		IStatus[] childrenStatusArray = new IStatus[childrenStatus.size()];
		IStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, childrenStatus.toArray(childrenStatusArray), EMPTY_STRING, null);
		return status;
	}


	/**
	 * The handler name fills the {0} slot and also serves as the plugin id of the status; the
	 * throwable stays attached as the status exception. Example: a handler named "H" gives "Error
	 * running pre server split: H".
	 */
	private IStatus createErrorStatus(String name, Throwable e) {
		String pattern = "Error running pre server split: {0}";
		String message = NLS.bind(pattern, name);
		IStatus status = new Status(IStatus.ERROR, name, message, e);
		return status;
	}


	public IItemHandle[] getItemsToCopy(String componentId, List<IItemHandle> projectAreasMoved) {
		return null;

	}


	/**
	 * Lets a handler replace the item before it is copied. The item type handler wins over the
	 * component handler for the same namespace, and with neither registered the item passes
	 * through unchanged. Example: namespace "ns" and type name "T" are looked up as "ns#T" first,
	 * then as component "ns".
	 */
	public IItem preItemCopyOnSource(IItem item, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();

		IItemTypeSourceHandler itemTypeSourceHandler = registry.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeSourceHandler != null) return itemTypeSourceHandler.preItemCopyOnSource(item, projectAreasToBeMoved, targetRepositoryURL);

		IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(itemType.getNamespaceURI());		
		if(componentSourceHandler != null) return componentSourceHandler.preItemCopyOnSource(item, projectAreasToBeMoved, targetRepositoryURL);

		return item;

	}


	/**
	 * Reports the copy outcome to at most one handler, chosen in the same item-type-then-component
	 * order; with neither registered the call does nothing.
	 */
	public void postItemCopyOnSource(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus, String targetRepositoryURL) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();

		IItemTypeSourceHandler itemTypeSourceHandler = registry.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeSourceHandler != null) {
			itemTypeSourceHandler.postItemCopyOnSource(item, itemCopyStatus, targetRepositoryURL);
		} else {
			IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(itemType.getNamespaceURI());		
			if(componentSourceHandler != null) componentSourceHandler.postItemCopyOnSource(item, itemCopyStatus, targetRepositoryURL);
		}
	}


	/**
	 * Lets the chosen handler write extra data for the item to outputStream; this method itself
	 * does not write to, flush or close the stream.
	 */
	public void sendAdditionalContent(IItem item, List<IItemHandle> projectAreasMoved, String targetRepositoryURL, OutputStream outputStream) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();

		IItemTypeSourceHandler itemTypeSourceHandler = registry.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeSourceHandler != null) {
			itemTypeSourceHandler.sendAdditionalContentToTarget(item, projectAreasMoved, targetRepositoryURL, outputStream);
		} else {
			IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(itemType.getNamespaceURI());		
			if(componentSourceHandler != null) componentSourceHandler.sendAdditionalContentToTarget(item, projectAreasMoved, targetRepositoryURL, outputStream);
		}
	}


	/**
	 * Answers false when no handler matches the item's type or namespace, so unhandled items get
	 * no id mapping.
	 */
	public boolean shouldAddItemIdMapping(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();

		IItemTypeSourceHandler itemTypeSourceHandler = registry.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeSourceHandler != null) return itemTypeSourceHandler.shouldAddItemIdMapping(item, itemCopyStatus);

		IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(itemType.getNamespaceURI());		
		if(componentSourceHandler != null) return componentSourceHandler.shouldAddItemIdMapping(item, itemCopyStatus);

		return false;
	}


	/**
	 * mayCommit is passed on as the same array, so anything a handler writes into it reaches the
	 * caller; with no handler the item comes back unchanged.
	 */
	public IItem preItemSaveOnTarget(IItem item, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) 
			throws TeamRepositoryException {

		IItemType itemType = item.getItemType();

		IItemTypeTargetHandler itemTypeTargetHandler = registry.getItemTypeTargetHandler(itemType.getNamespaceURI(), itemType.getName());
		if(itemTypeTargetHandler != null) return itemTypeTargetHandler.preItemSaveOnTarget(item, additionalContent, mayCommit, itemCopyStatus);

		IComponentTargetHandler componentTargetHandler = registry.getComponentTargetHandler(itemType.getNamespaceURI());		
		if(componentTargetHandler != null) return componentTargetHandler.preItemSaveOnTarget(item, additionalContent, mayCommit, itemCopyStatus);

		return item;
	}


	/**
	 * Same lookup order as preItemSaveOnTarget; needCommit is likewise passed on as the same
	 * array.
	 */
	public IItem postItemSaveOnTarget(IItem item, InputStream additionalContent, boolean[] needCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();

		IItemTypeTargetHandler itemTypeTargetHandler = registry.getItemTypeTargetHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeTargetHandler != null) return itemTypeTargetHandler.postItemSaveOnTarget(item, additionalContent, needCommit, itemCopyStatus);

		IComponentTargetHandler componentTargetHandler = registry.getComponentTargetHandler(itemType.getNamespaceURI());		
		if(componentTargetHandler != null) return componentTargetHandler.postItemSaveOnTarget(item, additionalContent, needCommit, itemCopyStatus);

		return item;
	}


	/**
	 * Unlike the pre-split calls, no status is gathered: the first handler that throws stops the
	 * loop and the remaining handlers are not called. A null or empty collection returns at once.
	 */
	public void postServerSplitOnSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException {
		Collection<IComponentSourceHandler> sourceHandlers = registry.getAllComponentSourceHandlers();

		if(sourceHandlers == null || sourceHandlers.isEmpty()) return;

		for(IComponentSourceHandler componentSourceHandler : sourceHandlers) {
			componentSourceHandler.postServerSplitOnSource(projectAreasMoved, targetRepositoryURL);
		}
	}


	/**
	 * Target-side counterpart: handlers run in collection order, and an exception propagates and
	 * skips the rest.
	 */
	public void postServerSplitOnTarget(List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException {
		Collection<IComponentTargetHandler> targetHandlers = registry.getAllComponentTargetHandlers();

		if(targetHandlers == null || targetHandlers.isEmpty()) return;

		for(IComponentTargetHandler targetHandler : targetHandlers) {
			targetHandler.postServerSplitOnTarget(projectAreasMoved, targetRepositoryURL);
		}

	}


	/**
	 * Looks up only a component handler, by the given id rather than by an item's type; with none
	 * registered nothing happens.
	 */
	public void preItemPurgeOnSource(String componentId, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException {
		IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(componentId);
		if(componentSourceHandler != null) componentSourceHandler.preItemPurgeOnSource(projectAreasMoved, targetRepositoryURL);
	}



	/**
	 * Answers false when no handler matches, so an item of an unhandled type counts as not
	 * belonging to the moved project areas.
	 */
	public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {

		IItemType itemType = item.getItemType();

		IItemTypeSourceHandler itemTypeSourceHandler = registry.getItemTypeSourceHandler(itemType.getNamespaceURI(), itemType.getName());		
		if(itemTypeSourceHandler != null) return itemTypeSourceHandler.isItemAssociatedWithProjectAreas(item, projectAreasMoved);

		IComponentSourceHandler componentSourceHandler = registry.getComponentSourceHandler(itemType.getNamespaceURI());		
		if(componentSourceHandler != null) return componentSourceHandler.isItemAssociatedWithProjectAreas(item, projectAreasMoved);

		return false;
	}

}
