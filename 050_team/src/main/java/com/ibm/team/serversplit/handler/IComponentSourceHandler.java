package com.ibm.team.serversplit.handler;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.service.internal.ServerSplitTargetRestService;

import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface defines the handler API for ServerSplit on the Source side.
 */
public interface IComponentSourceHandler extends IComponentHandler {
	
	/**
	 * @return The list of types of items that need to be copied over
	 */
	public List<IItemType> getItemTypesToCopy();

	/**
	 * @return The list of types of items that need to be purged
	 */
	public List<IItemType> getItemTypesToPurge();
	
	/**
	 * <p>
	 * This method will be invoked when the ServerSplit operation is started on the source.
	 * </p><p>
	 * An implementation is expected to return a query model that should be used to fetch
	 * the handles of the items that need to be copied over (when no additional information is
	 * provided).
	 * </p>
	 * @param type item/link type
	 * @param items collecton of items that need to be copied
	 * @return
	 *     null - if no items associated with this link type need to be copied over<br>
	 *     query model - query model used to fetch items associated with this link type<br>
	 */
	public IItemQuery getCopiedItemQuery(IItemType type, List<IItemHandle> items);

	/**
	 * <p>
	 * This method will be invoked when the ServerSplit operation is started on the source.
	 * </p><p>
	 * An implementation is expected to return a query model that should be used to fetch
	 * the handles of the items that need to be purged (when no additional information is
	 * provided).
	 * </p>
	 * @param type item/link type
	 * @param items collecton of items that need to be purged
	 * @return
	 *     null - if no items associated with this link type need to be purged<br>
	 *     query model - query model used to fetch items associated with this link type<br>
	 */

	public IItemQuery getPurgedItemQuery(IItemType type, List<IItemHandle> items);
	
	/**
	 * This method will be invoked when an operation to split/move items has been requested (via ServerSplit).
	 * This method will be invoked for components that are to be moved and not copied. 
	 * @param itemsToMove list of items that are going to be moved to the target repository
	 * @param serverSplitId ID of the current server split operation
	 * @return OK - if the operation should continue <br>
	 *         error status - if the operation should be aborted. For example, the precondition is not 
	 *                        met (it is recommended that a descriptive message of what went wrong
	 *                        be returned). <br>
	 * @throws TeamRepositoryException
	 */
	public IStatus preServerSplitOnSource(List<IItemHandle> itemsToMove,
			String serverSplitId) throws TeamRepositoryException;

	/**
	 * This method can be used to perform some post copy operations after a 
	 * split/move items operation has completed (via ServerSplit). 
	 * This method will be invoked only if preServerSplitOnSource was invoked and
	 * finished successfully.
	 * 
	 * @param itemsMoved list of items that were moved to the target repository
	 * @param serverSplitId ID of the current server split operation
	 * @return OK - if the post move operation was successful ->
	 *         error status - if post move operation failed (it is recommended that a descriptive message of
	 *                        what went wrong be returned) <br>
	 *         
	 * @throws TeamRepositoryException
	 */
	public IStatus postServerSplitOnSource(List<IItemHandle> itemsMoved,
			String serverSplitId) throws TeamRepositoryException;

	/**
	 * This method will be invoked just before the item copy operation will be
	 * invoked. 
	 * This method will be invoked for components <b>that are being copied</b>
	 * 
	 * <p>
	 * NOTE: Since this method gets invoked on the source, the implementaton is expected
	 * to check whether the component in question exists on the target.
	 * 
	 * @param item current item which is going to be copied.
	 * @param itemsToMove List of items that are being moved
	 * @param serverSplitId ID of the current server split operation
	 * 
	 * @return null - if no processing is needed<br>
	 *         an item instance - if some processing is needed <br>
	 *                             NOTE: If the returned item is not the same
	 *                             as the original instance then it must have
	 *                             the same Id attributes as the original item.
	 *                               
	 * @throws TeamRepositoryException
	 *             in case of an error during processing
	 */
	public IItem preItemCopyOnSource(IItem item,
			List<IItemHandle> itemsToMove, String serverSplitId)
			throws TeamRepositoryException;

	/**
	 * This method will be invoked just after the item copy operation has
	 * completed. 
	 * This method will be invoked for components <b>that are being copied</b>
	 * 
	 * <p>
	 * NOTE: Since this method gets invoked on the source, the implementaton is expected
	 * to check whether the component in question exists on the target.
	 * 				
	 * @param item current item which was copied.
	 * @param status the status of the item that was just copied
	 * 		  This will indicate whether the item was actually copied or was ignored
	 * @param serverSplitId ID of the current server split operation
	 * 
	 * @throws TeamRepositoryException
	 *             in case of an error during processing 
	 */
	public void postItemCopyOnSource(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode status,
			String serverSplitId) throws TeamRepositoryException;

	
	/**
	 * This method will be invoked just before the item copy operation is invoked.
	 * In general, this method should be used to check if any content is needed to be copied over
	 * before adding this item to the target repository as part of the ServerSplit process.
	 * This method will be called for all object types (Items & Links)<br>
	 * <b>This method will be invoked for components <u>that are being moved</u></b><br>
	 * 
	 * Only the implementation of this interface has the knowledge of how this content should be written out 
	 * to the target repo
	 * 
	 * NOTE: Since this method gets invoked on the source, the implementaton is expected
	 *       to check whether the component in question exists on the target.
	 * 
	 * @param item current item which is going to be moved, not copied.
	 * @param itemsToMove List of items that are being moved
	 * @param serverSplitId ID of the current server split operation
	 * @param out stream the additional content is written to
	 */
	public void sendAdditionalContentToTarget(IItem item,
			List<IItemHandle> itemsToMove, String serverSplitId, OutputStream out);

	/**
	 * Should this item be added to the item id mapping that comes
	 * from the target to the source, so that this mapping can
	 * be used to update other objects?
	 * 
	 * @param item
	 * @param status
	 * @return true if the items id mapping is required
	 * @throws TeamRepositoryException
	 */
	boolean shouldAddItemIdMapping(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode status) throws TeamRepositoryException;

	/**
	 * This method will be invoked just before an operation to purge items has
	 * been requested (via ServerSplit).
	 * 
	 * @param itemsToPurge
	 *            list of items that are marked to be purged from the source repository
	 * @param serverSplitId
	 *            ID of the current server split operation
	 * @throws TeamRepositoryException
	 */
	public void preItemPurgeOnSource(List<IItemHandle> itemsToPurge, String serverSplitId) throws TeamRepositoryException;
	
	/**
	 * This method can be invoked after an operation to purge items has finished.
	 * This can be used to do some post-purge clean-up.
	 * 
	 * @param itemsPurged
	 *            list of items that were purged from the sourcerepository
	 * @param serverSplitId
	 *            ID of the current server split operation
	 * @throws TeamRepositoryException
	 */
	public void postItemPurgeOnSource(List<IItemHandle> itemsPurged, String serverSplitId) throws TeamRepositoryException;

	/**
	 * Check if this item is part of the list of project areas
	 * 
	 * @param item
	 *            the item to be checked
	 * @param projectAreaHandles
	 *            the handles of the project areas taking part in the operation
	 * @return true if the an item that as an association with a project area
	 *         handle or is a project area handle itself and it is in the list
	 *         of project areas given
	 * @throws TeamRepositoryException
	 */
	public boolean isItemAssociatedWithProjectAreas(IItem item,
			List<IItemHandle> projectAreaHandles)
			throws TeamRepositoryException;
	
	/**
	 * <p> 
	 * This method will be invoked just before a link is copied over
	 * to the target repository.
	 * 
	 * </p><p>
	 * If this method returns a non null value, it is assumed that 
	 * the construction of this link requires extra information that
	 * needs to be retrieved on the source and sent to the target.
	 * 
	 * Will be called for components <u><b>that are being moved</b></u><br>
	 * </p>
	 * 
	 * NOTE: Ensure that the project area id is set on the returned IAuditable 
	 *       instance (or an exception will be thrown)
	 * @param original original link that needs be copied over
	 * @param itemsToMove List of items that are being moved
	 * @param serverSplitId ID of the current server split operation
	 * @throws TeamRepositoryException
	 *             in case of an error
	 */
	public AuditableLink preLinkCopyOnSource(
			AuditableLink original, List<IItemHandle> itemsToMove,
			String serverSplitId) throws TeamRepositoryException;
	
	/**
	 * This method can be invoked to perform some validation on items on the source
	 * to make sure that it is ok for them to be copied over.
	 * When an exception is thrown the entire split operation will be aborted.
	 * 
	 * @param itemsToCopy
	 *            list of items that are marked to be copied by the client
	 * @param serverSplitId
	 *            ID of the current server split operation
	 *            
	 * @throws TeamRepositoryException
	 *             in case of an error
	 */
	public void validateOnSource(List<IItemHandle> itemsToCopy, String serverSplitId) throws TeamRepositoryException;

	/**
	 * Get the query model that is used to query for the various project
	 * areas in the source repository
	 * 
	 * @return the query model
	 */
	public ISingleItemQueryModel getProjectAreaQueryModel(IItemType type);

	
	/**
	 * This method will purge an item from the source repository. This
	 * may involve purging of additional attachments that do not come
	 * under the purview of the purge operation.
	 * <b>Note:</b> Please ensure that all associated ProcessAttachment items are deleted as well. <br>
	 * 
	 * @param itemHandle item to be removed from the source repository
	 * @param helperService interface to services provided by ServerSplit
	 * @throws TeamRepositoryException
	 */
	public void purgeItem(IItemHandle itemHandle, IServerSplitHelperService helperService) throws TeamRepositoryException;

	/**
	 * Simulate the purging of an item.
	 * This will return the approximate number of child items that this 
	 * item will have a reference to 
	 * @param itemHandle Handle to the item that needs to be analyzed
	 * @param helperService interface to services provided by ServerSplit
	 * @throws TeamRepositoryException
	 */
	public long analyzeItem(IItemHandle itemHandle, IServerSplitHelperService helperService) throws TeamRepositoryException;


}
