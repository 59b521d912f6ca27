package com.ibm.team.serversplit.handler;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * ServerSplit handler that runs on the target of the split/move operation.
 */
public interface IComponentTargetHandler extends IComponentHandler {
	
	
	/**
	 * This method will be invoked when the ServerSplit operation is started on the target.
	 * 
	 * @param itemsToCopy list of items that are going to be moved to the target repository
	 * @param serverSplitId ID of the current server split operation
	 * @return OK status - if the operation should continue <br>
	 *         error status - if the operation should be aborted. For example, the precondition is not 
	 *                        met. (it is recommended that a descriptive message of what went wrong
	 *                        be returned). <br>
	 * @throws TeamRepositoryException
	 */
	public IStatus preServerSplitOnTarget(List<IItemHandle> itemsToCopy,
			String serverSplitId) throws TeamRepositoryException;

	/**
	 * <p>
	 * This method can be used to perform some post copy operations on the target. 
	 * </p>
	 * <p>
	 * This method will be invoked only if {@link #preServerSplitOnTarget} was invoked and
	 * completed successfully.
	 * </p>
	 * <p>
	 * NOTE: The target repository is in DataPresent mode.
	 * </p>
	 * 
	 * @param itemsMoved list of items that were moved to the target repository
	 * @param serverSplitId ID of the current server split operation
	 * @return OK status - if the post move operation was successful ->
	 *         error status - if post move operation failed (it is recommended that a descriptive message of what went wrong
	 *                         be returned) <br>
	 * @throws TeamRepositoryException
	 */
	public IStatus postServerSplitOnTarget(List<IItemHandle> itemsMoved,
			String serverSplitId) throws TeamRepositoryException;

	
	/**
	 * This method will be invoked just before the save method is invoked on an item, i.e.
	 * before we write the item state.
	 * 
	 * <p>
	 * NOTE: Since this method gets invoked on the target, the implementaton is expected
	 * to check whether the component in question exists on the target
	 * </p>
	 * @param item current item which is to be saved by the ItemHandler
	 * @param over if save is being forced to accommodate some other operations
	 * @param status the status of the item that was just copied
	 * 		  This will indicate whether the item was actually copied or was ignored
	 * @return item the item that will be saved
	 * 
	 * @throws TeamRepositoryException
	 *             in case of an error during processing
	 */
	public IItem preItemSaveOnTarget(IItem item, InputStream input,
			boolean[] over, ItemCopyStatus status)
			throws TeamRepositoryException;

	/**
	 * This method will be invoked just after the save method is invoked on an item on the target.
	 * <p>
	 * NOTE: Since this method gets invoked on the target, the implementaton is expected
	 * to check whether the component in question exists on the target
	 * </p>
	 * 
	 * @param item current item which is being saved
	 * @param status the status of the item that was just copied
	 * 		  This will indicate whether the item was actually copied or was ignored
	 * @throws TeamRepositoryException 
	 */
	public IItem postItemSaveOnTarget(IItem item, InputStream input,
			boolean[] over, ItemCopyStatus status)
			throws TeamRepositoryException;

	/**
	 * This method can be invoked to perform some validation on items on the target
	 * to make sure that it is ok to copy them over.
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
	public void validateOnTarget(List<IItemHandle> itemsToCopy, String serverSplitId) throws TeamRepositoryException;
}
