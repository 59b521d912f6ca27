/*
 * Holds one item class's DELETE statements, each tagged with a depth, and turns them into row
 * objects handed to an IRowReceiver for a given item handle. The constructor sorts the statements
 * deepest first, so every delete method hands rows to the receiver in descending depth order.
 * foregroundDeleteItem sends only statements of depth 1 or less and backgroundDeleteItem only the
 * deeper ones, so calling both sends each statement exactly once. deleteAllStatesOfItemORM sends
 * all of them in one pass. Every row binds the item id as its single parameter, and the root
 * variant throws ItemNotFoundException when its statement deletes nothing.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class ItemDeleter implements IDataAccessConstants {
    
    static final String ITEMID = "itemId"; //$NON-NLS-1$
    static final String STMTS_FOR_CLASS = "DELETE statements for Item class %s:\n"; //$NON-NLS-1$
    static final String NL = "\n"; //$NON-NLS-1$
    static final String ITEM_NOT_FOUND_MSG= Messages.getServerString("ItemDeleter.itemNotFound"); //$NON-NLS-1$
    
    private final EClass itemClazz;
    /**
     * Sorted by descending depth in the constructor and never reordered afterwards, so the loop in
     * every method runs deepest first.
     */
    private final StatementAndDepth[] deleteItemORMStatements;

    ItemDeleter(final EClass itemClazz, final List<StatementAndDepth> statementsAndDepths) {
        this.itemClazz= itemClazz;
        this.deleteItemORMStatements= new StatementAndDepth[statementsAndDepths.size()];
        statementsAndDepths.toArray(deleteItemORMStatements);
        // Descending sort by subtracting depths: depths 1, 3, 2 become 3, 2, 1. The sort works on
        // the copied array, so the caller's list keeps its own order.
        Arrays.sort(this.deleteItemORMStatements, new Comparator<Object>() {
            public int compare(final Object o1, final Object o2) {
                final StatementAndDepth sad1= (StatementAndDepth)o1;
                final StatementAndDepth sad2= (StatementAndDepth)o2;
                return sad2.depth - sad1.depth;
            }
        });
    }
    
    /**
     * Produces the class-name header followed by one "[depth] sql" line per statement, in sorted
     * order.
     */
    public String toString() {
        final StringBuffer buf= new StringBuffer();
        final String header= String.format(STMTS_FOR_CLASS, itemClazz.getName());
        buf.append(header);
        for(int i= 0; i < deleteItemORMStatements.length; i++) {
            final StatementAndDepth sad= deleteItemORMStatements[i];
            buf.append(sad).append(NL);
        }
        return buf.toString();
    }
    
    public void foregroundDeleteItem(final ItemHandle handle, final IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {   
        for(int i= 0; i < deleteItemORMStatements.length; i++) {
            final StatementAndDepth elem= deleteItemORMStatements[i];
            // delete main data from internal columns immediately
            if (elem.depth <= 1) {
	            final IRow row;
	            if (validateRootDeletion)
	            	row= new DeleteRoots(handle, elem.sqlStatement);
	            else
	            	row= new DeleteRows(handle, elem.sqlStatement);
	            rr.receiveDelete(row, elem.depth, /*is part of an update*/ false);
	        }
        }
    }
    
    public void backgroundDeleteItem(final ItemHandle handle, final IRowReceiver rr, boolean validateRootDeletion) throws TeamRepositoryException {  
        for(int i= 0; i < deleteItemORMStatements.length; i++) {
            final StatementAndDepth elem= deleteItemORMStatements[i];
            // delete main data from internal columns later
            if (elem.depth > 1) {
	            final IRow row= new DeleteRows(handle, elem.sqlStatement);
	            rr.receiveDelete(row, elem.depth, /*is part of an update*/ false);
	        }
        }
    }
    
    public void deleteAllStatesOfItemORM(final ItemHandle handle, final IRowReceiver rr, final boolean isPartOfUpdate, boolean validateRootDeletion)
    	throws TeamRepositoryException 
    {
        for(int i= 0; i < deleteItemORMStatements.length; i++) {
            final StatementAndDepth elem= deleteItemORMStatements[i];
            final IRow row;
            // Only depth exactly 1 gets root validation here, unlike foregroundDeleteItem, which
            // also validates depth 0 or below.
            if (elem.depth == 1 && validateRootDeletion)
            	row= new DeleteRoots(handle, elem.sqlStatement);
            else
            	row= new DeleteRows(handle, elem.sqlStatement);
            rr.receiveDelete(row, elem.depth, /*is part of an update*/ isPartOfUpdate);
        }
    }

    /**
     * Row for one DELETE statement keyed by item id; its validateResult accepts any affected-row
     * count, including zero.
     */
    private static class DeleteRows extends AbstractRow {
    	private final String sqlStatement;
		public DeleteRows(final ItemHandle handle, String sqlStatement) {
			super(handle);
            this.sqlStatement= sqlStatement;
		}
		public String getSQL() {
			return sqlStatement;
		}
		public void setParameters(final PreparedStatement ps) throws TeamRepositoryException {
			// Binds the item id to the first and only placeholder, so every statement given to
			// this class must take exactly that one parameter.
			setUUID(ps, ITEMID, 1, handle.getItemId());
		}
		public void validateResult(int numRowsEffected) throws TeamRepositoryException {
			// nothing to do
		}
    }

    private static class DeleteRoots extends DeleteRows {
		public DeleteRoots(final ItemHandle handle, String sqlStatement) {
			super(handle, sqlStatement);
		}
		
		/**
		 * Any positive count passes; zero or a negative count throws ItemNotFoundException, with
		 * the handle bound into the message.
		 */
		public void validateResult(int numRowsDeleted) throws TeamRepositoryException {
			if (numRowsDeleted > 0)
				return;
			
			throw new ItemNotFoundException(NLS.bind(ITEM_NOT_FOUND_MSG, new Object[] { handle }));
		}
    }    
    
    /**
     * Pairs a DELETE statement with its depth; the depth decides both its sort position and
     * whether the foreground or the background pass sends it.
     */
    static class StatementAndDepth {
        final String sqlStatement;
        final int depth;
        
        public StatementAndDepth(final String sqlStatement, final int depth) {
            this.sqlStatement= sqlStatement;
            this.depth= depth;
        }
        
        public String toString() {
            final StringBuffer b= new StringBuffer();
            b.append("[").append(depth).append("]").append(" ").append(sqlStatement); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return b.toString();
        }
    }    
}
