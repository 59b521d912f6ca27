package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Builds delete statements that remove every stored state of one item: its child and nested tables
 * first, then the root table. Every statement binds the item id as its only parameter.
 */
@SuppressWarnings("nls")
public class ConfigurationAwareItemAllStatesDeleter {
    /**
     * Ordered list of deletes for all versioned states _below_ the root table
     * The first delete statement will delete some or all of the children 
     * from the multi-valued collections.
     * Subsequent statements delete data at deeper and deeper levels
     */
    private List<String> deleteStatements = new LinkedList<String>();
   
    /**
     * Stays null if withAllChildTables returns no depth-1 table.
     */
    private String rootDeleteStatement;
    
    public ConfigurationAwareItemAllStatesDeleter(final EClass itemClazz, final TableMap rootTableMap) {
        generateStatements(itemClazz, rootTableMap);
    }
    
    private void generateStatements(EClass itemClazz, TableMap rootTableMap) {
        List<TableMap> tableMaps = rootTableMap.withAllChildTables(itemClazz, true);
        for(TableMap tableMap : tableMaps) {
            final int depth = tableMap.getDepth();
            // Any table at depth 2 or deeper is cast to ChildTableMap. A table at those depths
            // that is not a ChildTableMap throws ClassCastException.
            switch(depth) {
                case 1: // Root item table
                    rootDeleteStatement = sqlDeleteFromRootTable(tableMap); 
                    break;
                case 2: //First level child table
                    // Statements keep the order in which withAllChildTables returns the tables.
                    deleteStatements.add(sqlDeleteFromChildTable((ChildTableMap)tableMap, rootTableMap));   
                    break;
                default: //Grand Children
                    deleteStatements.add(sqlDeleteFromGrandchildTable((ChildTableMap)tableMap, rootTableMap));   
                    break;
            }    
        }
    }
    
    /**
     * statements to delete all root tables in context of what we are iterating over
     * 
     * @param tableMap -- but only TableMaps at depth 1 will be passed to this method
     * @return - sql statement fragment that is compatible with PrepareStatements
     */
    private String sqlDeleteFromRootTable(TableMap tableMap) {
        
        StringBuilder sb = new StringBuilder();
        
        // Machinery to generate something like the following
        // DELETE FROM com.dev.itemno1 WHERE ITEM_ID = ?
        sb.append("DELETE FROM ").append(tableMap.getQualifiedName()).
            append(" WHERE ").append(getRootItemIdColumn(tableMap).getDbName()).append("=?");
        return sb.toString();
    }

    /**
     * statements to delete tables at depth 2 in context of what we are iterating over<p>
     * 
     * Find all statements deleting a child state from 
     * a collection controlled by versioned reference.
     * 
     * @param tableMap - only TableMaps at a depth of 2 should be passed to this method
     * @return statement to delete state from child table given an item
     */
    private String sqlDeleteFromChildTable(ChildTableMap tableMap, TableMap rootTableMap) {
        MultivaluedFeatureMap mvFeatureMap = tableMap.getFeatureMap();
        ColumnMap collectionIdColumnMap = mvFeatureMap.getCollectionIdColumn();
        
        // Machinery to generate something like the following
        // DELETE FROM com.dev.itemno1child1 WHERE OWNER_STATE_ID IN 
        //  (SELECT COLLECTION_INFO_ID FROM com.dev.mainItem WHERE ITEM_ID = ?)
        StringBuilder sb = new StringBuilder();
        // Rows are found through the root table's collection id column. The root rows must
        // therefore still exist when this statement runs.
        sb.append("DELETE FROM ").append(tableMap.getQualifiedName()).
            append(" WHERE ").append(tableMap.getParentKeyColumn().getDbName()).append(" IN (").
            append("SELECT ").append(collectionIdColumnMap.getDbName()).
            append(" FROM ").
            append(rootTableMap.getQualifiedName()).append(" WHERE ").append(getRootItemIdColumn(rootTableMap).getDbName()).
            append("=?)");
        
        return sb.toString();
    }


    /**
     * statements to delete all tables at depth 3 or greater in context of what we are current iterating over<p>
     * 
     * Find all depth > 2 statements we delete child states.
     * That is, all statements deleting from nested tables controlled
     * by versioned reference.
     * 
     * @param tableMap - TableMaps at all depths >= 3 should be passed to this method.
     * 
     * @return statement that deletes data at depth > 2 given an item of the root table
     */
    private String sqlDeleteFromGrandchildTable(ChildTableMap tableMap, TableMap rootTableMap) {    
        
        StringBuilder sb = new StringBuilder();
        // Machinery to generate something like the following
        // DELETE FROM com.dev.itemno1grandchild1 WHERE CHILD1_OWNER_STATE_ID IN 
        //  (SELECT STATE_ID FROM com.dev.mainItem WHERE ITEM_ID = ?)
        sb.append("DELETE FROM ").append(tableMap.getQualifiedName()).
            append(" WHERE ").append(tableMap.getRootKeyColumn().getDbName()).append(" IN (").
            append("SELECT ").append(getRootStateIdColumn(rootTableMap).getDbName()).
            append(" FROM ").
            append(rootTableMap.getQualifiedName()).append(" WHERE ").append(getRootItemIdColumn(rootTableMap).getDbName()).
            append("=?)");
        
        return sb.toString();
    }
    
    private ColumnMap getRootItemIdColumn(TableMap tableMap) {
        FeatureMap featureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        return featureMap.getFirstAttributeColumn();
    }
    
    private ColumnMap getRootStateIdColumn(TableMap tableMap) {
        FeatureMap featureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
        return featureMap.getFirstAttributeColumn();
    }

    public void deleteAllStatesOfItem(ItemHandle handle, IRowReceiver rr) throws TeamRepositoryException {
        for(String deleteStatement: deleteStatements) {
            // Every child statement, whatever its depth, is passed 2. The root delete below is
            // passed 1.
            rr.receiveDelete(new DeleteRows(handle, deleteStatement), 2, false);
        }
        // The root table is deleted last, since the child deletes select from it
        rr.receiveDelete(new DeleteRows(handle, rootDeleteStatement), 1, false);
   }
}
