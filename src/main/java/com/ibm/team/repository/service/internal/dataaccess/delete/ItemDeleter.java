package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * 
 * Provides a holder where the class can maintain the ORM delete statements, and
 * to execute the sql statements. This class is for both foreground item delete
 * as well as background item delete.
 */
public class ItemDeleter implements IDataAccessConstants {

	static final String ITEMID = "itemId";                                   //$NON-NLS-1$
	static final String STMTS_FOR_CLASS = "DELETE statements for Item class %s:\n"; //$NON-NLS-1$
	static final String NL = "\n";                                          //$NON-NLS-1$

	private final EClass itemClazz;

	// ORM and child item statements for item delete
	private final StatementAndDepth deleteItemORMStatements[];

	static final String ITEM_NOT_FOUND_MSG = Messages.getServerString("ItemDeleter.itemNotFound"); //$NON-NLS-1$

	/**
	 * Constructs an ItemDeleter for the specified Item class which will
	 * use the specified ORM and child item delete sql statements to delete it.
	 * <p>
	 * The item delete statements are sorted in descending order by depth.
	 * The overall item delete can then be accomplished by executing the
	 * delete statements in order.
	 * 
	 * @param itemClazz The Item EClass associated
	 * with this item deleter. Never <code>null</code>.
	 * @param statementsAndDepths A list of 
	 * StatementAndDepth objects that contain the
	 * delete sql statements to delete an item or an item process area object.
	 * for the item. Never <code>null</code>.
	 */
	public ItemDeleter(EClass itemClazz, List<StatementAndDepth> statementsAndDepths) {
		this.itemClazz = itemClazz;
		// The array holds its own order, so later changes to the list do not affect it.
		deleteItemORMStatements = new StatementAndDepth[statementsAndDepths.size()];
		statementsAndDepths.toArray(deleteItemORMStatements);
		
		// Sorts deepest first so child rows are deleted before the rows they hang off, with depth
		// 1 last. Depths [1, 3, 2] run as [3, 2, 1]. Arrays.sort on objects is stable, so
		// statements of equal depth keep their list order.
		Arrays.sort(deleteItemORMStatements, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				StatementAndDepth sad1 = (StatementAndDepth) arg0;
				StatementAndDepth sad2 = (StatementAndDepth) arg1;
				return (sad2.depth - sad1.depth);
			}
		});
	}

	/**
	 * Provides a string representation of the item delete statements.
	 * @return A String. Never <code>null</code>.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Header line naming the EClass, followed by one line per statement in execution order.
		buf.append(String.format(STMTS_FOR_CLASS, itemClazz.getName()));
		for (int i = 0; i < deleteItemORMStatements.length; i++) {
			StatementAndDepth sad = deleteItemORMStatements[i];
			buf.append(sad).append(NL);
		}
		return buf.toString();
	}
	
	/**
	 * Deletes the states of the Item at depth 1 or less, and those that
	 * have unique indexes. The Item delete for each of these entries will be 
	 * accomplished in the foreground, in the current transaction 
	 * path.
	 *   
	 * @param handle The Item handle to delete. Never <code>null</code>.
	 * @param rr The IRowReceiver that will drive each of the delete
     * entries using a background data manager when necessary. Never <code>null</code>.
	 * @param validateRootDeletion Indicates whether or not the 
	 * durable current can be deleted with extra validation
	 * that it was indeed deleted. <code>true</code> will do
	 * the validation. <code>false</code> will not do the
	 * validation.
	 */
	public void foregroundDeleteItem(ItemHandle handle, IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {

		for (int i = 0; i < deleteItemORMStatements.length; i++) {
			StatementAndDepth elem = deleteItemORMStatements[i];
			//for any delete criteria at depth 1 or less, or with a unique index,
			//foreground delete the row.
			if(elem.depth <= 1 || elem.hasUniqueIndex){
				IRow row;

				// When validation is on, every statement picked here is wrapped in DeleteRoots,
				// not only the depth 1 one. Any of them that deletes no rows throws
				// ItemNotFoundException.
				if(validateRootDeletion) {
					row = new DeleteRoots(handle, elem.sqlStatement);
				} else {
					row = new DeleteRows(handle, elem.sqlStatement);
				}
				// Foreground deletes always pass false for the update flag.
				rr.receiveDelete(row, elem.depth, false);
			}
		}
	}
	
	/**
	 * Deletes the states of the Item deeper than depth 1 that do not have
	 * any unique indexes. The Item delete for each of these entries will be 
	 * accomplished by a background data manager.
	 * 
	 * @param handle The Item handle to delete. Never <code>null</code>.
	 * @param rr The IRowReceiver that will drive each of the delete
     * entries using a background data manager when necessary. Never <code>null</code>.
	 * @param validateRootDeletion Indicates whether or not the 
	 * durable current can be deleted with extra validation
	 * that it was indeed deleted. <code>true</code> will do
	 * the validation. <code>false</code> will not do the
	 * validation.
	 */
	public void backgroundDeleteItem(ItemHandle handle, IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {
		for (int i = 0; i < deleteItemORMStatements.length; i++) {
			StatementAndDepth elem = deleteItemORMStatements[i];

			//for any delete criteria deeper than 1 without a unique index,
			//background delete the row.
			if(elem.depth > 1 && !elem.hasUniqueIndex) {
				IRow row = new DeleteRows(handle, elem.sqlStatement);
				rr.receiveDelete(row, elem.depth, false);
			}
		}
	}

	/**
	 * Deletes all states of the Item ORM starting at the deepest level and 
	 * deleting one level of the tree at time, until all states have
	 * been deleted.
	 * 
	 * @param handle The Item handle to delete. Never <code>null</code>.
	 * @param rr The IRowReceiver that will drive each of the delete
     * entries using a background data manager when necessary. Never <code>null</code>.
	 * @param isPartOfUpdate <code>true</code> indicates the Item deletion is
	 * being done as part of an Item update, so the job
	 * cannot be done in the background. <code>false</code>
	 * indicates the Item deletion is not being done in
	 * the context of an item update, so it can done in the
	 * background if needed.
	 * @param validateRootDeletion Indicates whether or not the 
	 * durable current can be deleted with extra validation
	 * that it was indeed deleted. <code>true</code> will do
	 * the validation. <code>false</code> will not do the
	 * validation.
	 */
	public void deleteAllStatesOfItemORM(ItemHandle handle, IRowReceiver rr, boolean isPartOfUpdate, boolean validateRootDeletion) throws TeamRepositoryException {

		// Runs every statement whatever its depth or index, deepest first, as ordered by the
		// constructor.
		for( int i = 0; i < deleteItemORMStatements.length; i++ ) { 
			StatementAndDepth elem = deleteItemORMStatements[i];
			IRow row;
			
			// Only depth 1 statements are checked for a deleted row here, unlike
			// foregroundDeleteItem.
			if(elem.depth == 1 && validateRootDeletion) {
				row = new DeleteRoots(handle, elem.sqlStatement);
			} else {
				row = new DeleteRows(handle, elem.sqlStatement);
			}
			rr.receiveDelete(row, elem.depth, isPartOfUpdate);
		}
	}

	/**
	 * This special subclass of DeleteRows is used for deleting item current 
	 * durables. It validates that at least one row was deleted.
	 */
	private static class DeleteRoots extends DeleteRows {

		public DeleteRoots(ItemHandle handle, String sqlStatement) {
			super(handle, sqlStatement);
		}

		/**
		 * Used to validate if the foreground deletion of the 
		 * current durable did not result in the deletion of 
		 * any rows. Throws an ItemNotFoundException
		 * if no rows were deleted. 
		 */
		public void validateResult(int numRowsDeleted) throws TeamRepositoryException {
			// A count of zero or less means nothing matched the handle.
			if(numRowsDeleted > 0) {
				return;
			} else {
				// There were no items to delete, so throw an exception indicating the item was not found
				throw new ItemNotFoundException(NLS.bind(ITEM_NOT_FOUND_MSG, handle));
			}
		}
	}
	
	/**
	 * One delete statement with its depth in the item tree and whether its table has a unique
	 * index. Depth and the index flag decide foreground or background handling.
	 */
	static class StatementAndDepth {
		final String sqlStatement;
		final int depth;
		final boolean hasUniqueIndex;
		
		public StatementAndDepth(String sqlStatement, int depth, boolean hasUniqueIndex) {
			this.sqlStatement = sqlStatement;
			this.depth = depth;
			this.hasUniqueIndex = hasUniqueIndex;
		}
		
		public String toString() {
			StringBuffer b = new StringBuffer();

			// Renders as "[2] DELETE ...", the depth in brackets before the SQL.
			b.append("[").append(depth).append("]").append(" ").append(sqlStatement);

			return b.toString();
		}
	}
}
