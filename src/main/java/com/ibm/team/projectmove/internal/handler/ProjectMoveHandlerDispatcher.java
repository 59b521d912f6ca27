/*
 * Routes each project move phase to the handlers held in ProjectMoveHandlerRegistry. The pre-move
 * phases call all source or target handlers and then all data handlers. They fold the results into
 * one MultiStatus and carry on after a handler throws an Exception. Per-item calls pick a handler
 * by component id, either passed in or taken from the namespace URI of the item's type, and
 * without one fall back to null, the item unchanged, or false. Only
 * isItemAssociatedWithProjectAreas retries with the handler registered under "*", and only
 * storeData fails outright when no handler exists.
 */
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.internal.impl.ProjectMoveHandlerRegistry;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("unchecked")
public class ProjectMoveHandlerDispatcher {
	
	private final static String EMPTY_STRING = "";
	/**
	 * Plug-in id of the combined MultiStatus, while each per-handler error status takes the
	 * bundle's symbolic name at run time.
	 */
	private final static String PLUGIN_ID = "com.ibm.team.repository.service";

	/**
	 * Source handlers receive the moved areas and the target URL, and data handlers receive no
	 * arguments; all results go into one status, source results first.
	 */
	public IStatus preProjectMoveInSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException{
		Collection<IProjectMoveSourceHandler> sourceHandlers = ProjectMoveHandlerRegistry.INSTANCE.getAllSourceHandlers();
		Collection<IProjectMoveDataHandler> dataHandlers = ProjectMoveHandlerRegistry.INSTANCE.getAllDataHandlers();
		
		List<IStatus> preProjectMoveStatuses = new ArrayList<IStatus>(sourceHandlers.size());
		IStatus status = null;
		for (IProjectMoveSourceHandler sourceHandler : sourceHandlers) {
			try {
				status = sourceHandler.preProjectMove(projectAreasMoved,  targetRepositoryURL);
			} catch(Exception e){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(sourceHandler.getName(), e);
			} catch (Error error){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(sourceHandler.getName(), error);
				throw error;
			}
			preProjectMoveStatuses.add(status);
		}

		for (IProjectMoveDataHandler dataHandler : dataHandlers) {
			try {
				status = dataHandler.preProjectMove();
			} catch(Exception e){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(dataHandler.getName(), e);
			} catch (Error error){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(dataHandler.getName(), error);
				throw error;
			}
			preProjectMoveStatuses.add(status);
		}

		return createMultiStatus(preProjectMoveStatuses);
	}
	
	/**
	 * Same pattern on the target side: all target handlers first, then the data handlers from the
	 * same registry call as the source phase.
	 */
	public IStatus preProjectMoveInTarget() throws TeamRepositoryException{
		Collection<IProjectMoveTargetHandler> targetHandlers = ProjectMoveHandlerRegistry.INSTANCE.getAllTargetHandlers();
		Collection<IProjectMoveDataHandler> dataHandlers = ProjectMoveHandlerRegistry.INSTANCE.getAllDataHandlers();
		List<IStatus> preProjectMoveStatuses = new ArrayList<IStatus>(targetHandlers.size() + dataHandlers.size());
		IStatus status = null;
		for (IProjectMoveTargetHandler targetHandler : targetHandlers) {
			try {
				status = targetHandler.preProjectMove();
			} catch(Exception e){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(targetHandler.getName(), e);
			} catch (Error error){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(targetHandler.getName(), error);
				throw error;
			}
			preProjectMoveStatuses.add(status);
		}
		
		for (IProjectMoveDataHandler dataHandler : dataHandlers) {
			try {
				status = dataHandler.preProjectMove();
			} catch(Exception e){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(dataHandler.getName(), e);
			} catch (Error error){
				status = constructPreProjectMoveErrorStatusForBridgeHandler(dataHandler.getName(), error);
				throw error;
			}
			preProjectMoveStatuses.add(status);
		}

		return createMultiStatus(preProjectMoveStatuses);
	}
	
	/**
	 * Example: a handler named "links" that throws gives an ERROR status with message "Error
	 * running pre project move: links" and the throwable attached.
	 */
	private IStatus constructPreProjectMoveErrorStatusForBridgeHandler(String name, Throwable e) {
		String pattern = "Error running pre project move: {0}";
		String message = NLS.bind(pattern, name);
	    IStatus status = new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, e);
		return status;
	}

	/**
	 * MultiStatus takes the highest severity among its children, so one ERROR from any handler
	 * makes the whole pre-move result an ERROR; an empty list gives an OK status.
	 */
	private IStatus createMultiStatus(List<IStatus> childrenStatus){
		IStatus[] childrenStatusArray = new IStatus[childrenStatus.size()];
		IStatus status = new MultiStatus(PLUGIN_ID, 0, childrenStatus.toArray(childrenStatusArray), EMPTY_STRING, null);
		return status;
	}

	/**
	 * Returns null rather than an empty iterator when no source handler is registered for
	 * componentId, so callers must check.
	 */
	public RepositoryIterator<IReportItem> analyzeItemsInProjects(String componentId, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
		if (sourceHandler != null){
			return sourceHandler.analyzeItemsInProjects(projectAreasToBeMoved, targetRepositoryURL);
		}
		return null;
	}

	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(String componentId, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
		if (sourceHandler != null){
			return sourceHandler.getItemsToCopy(projectAreasMoved);
		}
		return null;
	}
	
	/**
	 * The component id comes from the namespace URI of the item's type; with no matching handler
	 * the item is returned unchanged.
	 */
	public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(item.getItemType().getNamespaceURI());
		if (sourceHandler != null){
			return sourceHandler.preCopyItemToTarget(item, isCurrent, context, projectAreasMoved, targetRepositoryURL);
		}
		return item;
	}
	
	/**
	 * With no matching handler nothing happens, so nothing is written to outputStream for that
	 * item.
	 */
	public void sendAdditionalContent(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, OutputStream outputStream) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(item.getItemType().getNamespaceURI());
		if (sourceHandler != null){
			 sourceHandler.sendAdditionalContentToTarget(item, isCurrent, context, projectAreasMoved, outputStream);
		}
	}
	
	public void postCopyItemToTarget(IItem sourceItem, ItemCopyStatus itemCopyStatus, boolean isCurrent, Object context, String targetRepositoryURL) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(sourceItem.getItemType().getNamespaceURI());
		if (sourceHandler != null){
			sourceHandler.postCopyItemToTarget(sourceItem, itemCopyStatus, isCurrent, context, targetRepositoryURL);
		}
	}
	
	/**
	 * Defaults to false without a handler, so no id mapping is requested for items of an
	 * unregistered type.
	 */
	public boolean shouldAddItemIdMapping(IItem sourceItem, ItemCopyStatus itemCopyStatus, boolean isCurrent, Object context) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(sourceItem.getItemType().getNamespaceURI());
		if (sourceHandler != null){
			return sourceHandler.shouldAddItemIdMapping(sourceItem, itemCopyStatus, isCurrent, context);
		}
		return false;
	}

	/**
	 * mayCommit and itemCopyStatus are handed through untouched, so any change to them comes from
	 * the target handler.
	 */
	public IItem preSaveItemInTarget(IItem itemToCopy, boolean isCurrent, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException{
		String componentId = getComponentId(itemToCopy);
		IProjectMoveTargetHandler targetHandler = ProjectMoveHandlerRegistry.INSTANCE.getTargetHandler(componentId);
		if (targetHandler != null){
			return targetHandler.preSaveItemInTarget(itemToCopy, isCurrent, additionalContent, mayCommit, itemCopyStatus);
		}
		return itemToCopy;
	}

	/**
	 * Target handlers run in the collection's iteration order; unlike the pre-move phases, an
	 * exception from one propagates and the remaining handlers are skipped.
	 */
	public void postProjectMove() throws TeamRepositoryException{
		Collection<IProjectMoveTargetHandler> targetHandlers = ProjectMoveHandlerRegistry.INSTANCE.getAllTargetHandlers();
		if (targetHandlers == null || targetHandlers.size() == 0){
			return;
		}
		for (IProjectMoveTargetHandler targetHandler: targetHandlers){
			targetHandler.postProjectMove();
		}
	}

	/**
	 * A missing data handler counts as a failure here, whereas the other lookups fall back to a
	 * default result.
	 */
	public void storeData(String componentId, InputStream inputStream)throws TeamRepositoryException{
		IProjectMoveDataHandler dataHandler = ProjectMoveHandlerRegistry.INSTANCE.getDataHandler(componentId);
		if (dataHandler == null){
			throw new TeamRepositoryException("No data handler for component available");
		}
		dataHandler.importData(inputStream);
	}

	public void preDeleteItemsInSource(String componentId, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
		if (sourceHandler != null){
			sourceHandler.preDeleteItemsInSource(projectAreasMoved, targetRepositoryURL);
		}
	}

	/**
	 * As with getItemsToCopy, null means no source handler is registered for the component.
	 */
	public RepositoryIterator<IItemHandle> getItemsToDelete(String componentId, List<IItemHandle> projectAreasMoved) throws TeamRepositoryException{
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
		if (sourceHandler != null){
			return sourceHandler.getItemsToDelete(projectAreasMoved);
		}
		return null;
	}
	
	/**
	 * Tries the component's own handler first, then the "*" default; it returns false without
	 * asking any handler only when neither is registered.
	 */
	public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved)throws TeamRepositoryException{
		String componentId = getComponentId(item);
		IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
		if (sourceHandler != null){
			return sourceHandler.isItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}
		//Trying default handler
		sourceHandler = getDefaultSourceHandler();
		if (sourceHandler != null){
			return sourceHandler.isItemAssociatedWithProjectAreas(item, projectAreasMoved);
		}
		return false;
	}

	/**
	 * Rejects null with IllegalArgumentException; the component id is the namespace URI of the
	 * handle's item type.
	 */
	private String getComponentId(IItemHandle itemHandle){
		if (itemHandle == null){
			throw new IllegalArgumentException("Item handle must not be null");
		} 
		return itemHandle.getItemType().getNamespaceURI();
	}
	
	private IProjectMoveSourceHandler getDefaultSourceHandler(){
		IProjectMoveSourceHandler defaultSourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler("*");
		return defaultSourceHandler;
	}
}
