package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for component contributors. Implement this interface to supply component content for a component
 * 
 */
public interface IProjectMoveSourceHandler {

    /**
     * Prepare component-specific data for source system for the move
     * 
     * @param itemHandles
     * @param connectionID
     * 
     * @return return a non-OK status to prevent the move from occurring
     * 
     * @throws TeamRepositoryException
     */
    public IStatus preProjectMove(List<IItemHandle> itemHandles,String connectionID) throws TeamRepositoryException;
    
    /**
     * Analyzes the items of this component in the given project areas
     * 
     * @param projectAreas the project areas being moved
     * @param connectionID the target server connection id
     * 
     * @return the report items of the analysis
     * 
     * @throws TeamRepositoryException
     */
    public RepositoryIterator<IReportItem> analyzeItemsInProjects(List<IItemHandle>projectAreas, String connectionID) throws TeamRepositoryException;
    
    /**
     * Returns the source item handles of this component to be copied to target
     * 
     * @param itemIds the handles of the project areas being moved
     * 
     * @return the source item handles to be copied to target. Return empty iterator if there is no content to send.
     * 
     * @throws TeamRepositoryException
     * 
     */
    public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle>itemIds) throws TeamRepositoryException;

    /**
     * If the item is saved in the target using an ISaveParticipant (which has the IProjectMoveParticipant
     * interface) and is covered by the standard IItemManager.saveItem call, the ISaveParticipant.partialSave
     * is given an option to finalize the IItem instance before the save is made.
     * 
     * The actual time when this method is called is after a call to IUpdate.updateItem() or IUpdate.updateCopy() and just before IUpdate.save()
     * is invoked.
     * 
     * The this might be a good time to clean the dto instance before it is saved to the target (for example by deleting
     * relevant attributes from its metadata collection)     
     * 
     * @param item instance about to be saved to the target and can optionally be itself replaced by the component
     * @param isCurrent is true if the item being copied is the current version
     * @param context is the result of the call to getItemsToCopy of the same item
     * @param projectAreas the project areas being moved
     * @param connectionID the target server connection id
     * @return the item instance to use in the partial save (either itself or a new instance to be used)
     * 
     * @throws TeamRepositoryException
     * 
     */
    public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle>projectAreas, String connectionID) throws TeamRepositoryException;

    /**
     * Writes extra data for one source item to output. isCurrent means the same as in
     * preCopyItemToTarget, and the saved target handle is passed untyped.
     */
    public void sendAdditionalContentToTarget(IItem originalInstanceFromSource, boolean isCurrent, Object targetSavedItemHandle, List<IItemHandle>projectAreas, OutputStream output) throws TeamRepositoryException;
    
    /**
     * Runs after an item is copied, with its copy status. context is the same object that
     * preCopyItemToTarget receives.
     */
    public void postCopyItemToTarget(IItem toItem,ItemCopyStatus copyStatus, boolean isCurrent, Object context, String connectionID) throws TeamRepositoryException;
   
    /**
     * Decides whether a source-to-target id mapping is recorded for the copied item.
     */
    public boolean shouldAddItemIdMapping(IItem toItem,ItemCopyStatus copyStatus, boolean isCurrent, Object context) throws TeamRepositoryException;
    
    /**
     * Same signature as preCopyLinkToTarget in IProjectMoveLinkHandler. It returns the copy status
     * for one link.
     */
    public LinkCopyStatus preCopyLinkToTarget( AuditableLink auditableLink, List<IItemHandle>projectAreas, String connectionID ) throws TeamRepositoryException;
    
    /**
     * Hook run before items are deleted from the source, given the moved project areas and the
     * target connection id.
     */
    public void preDeleteItemsInSource(List<IItemHandle>projectAreas, String connectionID ) throws TeamRepositoryException;
    
    /**
     * Returns the source handles this component wants deleted. It uses the same iterator type as
     * getItemsToCopy.
     */
    public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle>itemHandlesToDelete) throws TeamRepositoryException;

    /**
     * Tells whether a source item belongs to any of the given project areas.
     */
    public boolean isItemAssociatedWithProjectAreas(IItem source, List<IItemHandle>projectAreas) throws TeamRepositoryException;

    public void setName(String name);
    
    public String getName();
    
    /**
     * Kept alongside the name to identify this handler. The target handler has a setter but no
     * getter for it.
     */
    public void setNamespaceURI(String namespaceURI);
    
    public String getNamespaceURI();

}
