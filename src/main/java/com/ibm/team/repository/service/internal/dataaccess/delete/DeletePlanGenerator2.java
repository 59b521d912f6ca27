/*
 * Builds an ItemDeleter for an item class from one DELETE statement per table. The tables come
 * from the root table map's list of the class and its child tables. addStatements walks that list
 * and stores each entry in currentTableMap, which addDeleteStatement and createBaseDeleteStatement
 * then read, so they depend on being called from inside that loop. Each statement filters on a
 * single column chosen by the table's depth. Each statement is also flagged for whether the table
 * has a unique index unrelated to the item's own columns. The statement, its depth and that flag
 * are packed into a StatementAndDepth and passed on in the same order as the tables.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.IDataAccessConstants;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class DeletePlanGenerator2 implements IDataAccessConstants {
    
    private static final EAttribute ITEM_ID_FEATURE = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    private static final EAttribute STATE_ID_FEATURE = RepositoryPackage.eINSTANCE.getItemHandle_StateId();
    private final EClass itemClazz;
    /**
     * Holds ItemDeleter.StatementAndDepth entries, one per table, in the order returned by
     * withAllChildTables.
     */
    private List deleteStatements = new ArrayList();
    private TableMap rootTableMap;
    private TableMap currentTableMap;

    public DeletePlanGenerator2(EClass clazz, TableMap rootTableMap) {
        this.itemClazz = clazz;
        this.rootTableMap = rootTableMap;
    }
    
    private void addStatements() {
        List tables = rootTableMap.withAllChildTables(itemClazz, true);
        for(int i=0; i<tables.size(); i++) {
            currentTableMap = (TableMap)tables.get(i);
            addDeleteStatement();
        }
    }

    private void addDeleteStatement() {
        StringBuffer buf = createBaseDeleteStatement();
        // Columns tied to the item being deleted; any unique index using one of them is not
        // counted as a unique index below.
        HashSet perItemColumns = new HashSet(4);
        
        switch (currentTableMap.getDepth()) {
        
        // At the root, the statement filters on the item id, and both the item id and state id
        // columns count as per-item columns.
        case 1:
        {
            ColumnMap idCol = getRootItemIdColumn(currentTableMap);
            buf.append(idCol.getDbName());
            buf.append(" = ").append("?");

            perItemColumns.add( idCol.getDbName() );
            perItemColumns.add( currentTableMap.getFeatureMap(STATE_ID_FEATURE).getFirstAttributeColumn().getDbName() );
        }
            break;
            
        // A first-level child table is matched through its parent key column.
        case 2:
        {
            ColumnMap parentColumn = ((ChildTableMap)currentTableMap).getParentKeyColumn();
            buf.append(parentColumn.getDbName());
            buf.append(" = ").append("?");

            perItemColumns.add( parentColumn.getDbName() );
        }
            break;
        // Deeper tables filter on the root key column, while both the parent key and root key
        // count as per-item columns.
        default:
        {
            ColumnMap rootPtr = ((ChildTableMap)currentTableMap).getRootKeyColumn();
            buf.append(rootPtr.getDbName());
            buf.append(" = ").append("?");

            perItemColumns.add( ((ChildTableMap)currentTableMap).getParentKeyColumn().getDbName() );
            perItemColumns.add( rootPtr.getDbName() );
        }
            break;
        }
        
        HashSet primaryKeyCols = new HashSet(4);
        Key pk = currentTableMap.getTable().getPrimaryKey();
        // A table with no primary key leaves primaryKeyCols empty, so any qualifying unique index
        // then counts.
        if (pk != null)
        {
            for (Iterator cols = pk.getColumns().iterator(); cols.hasNext();)
            {
                Column c = (Column)cols.next();
                primaryKeyCols.add( c.getDbName() );
            }
        }
        
        boolean hasUniqueIndex = false;
        
        for (Iterator indices = currentTableMap.getTable().getIndices().iterator(); indices.hasNext();)
        {
            Index i = (Index)indices.next();
            
            boolean isUnique = i.isUnique();
            if (!isUnique)
                continue;

            for (Iterator cols = i.getColumns().iterator(); cols.hasNext();)
            {
                Column c = (Column)cols.next();
                if (perItemColumns.contains( c.getDbName() ))
                {
                    // Unique indices containing a per-item column do not count
                    isUnique = false;
                    break;
                }
            }
            
            if (isUnique)
            {
                // Only counts if there is no primary key or the index does
                // not cover all primary key columns
                HashSet copy = new HashSet(primaryKeyCols);
                for (Iterator cols = i.getColumns().iterator(); cols.hasNext();)
                {
                    Column c = (Column)cols.next();
                    copy.remove( c.getDbName() );
                }
                if (primaryKeyCols.isEmpty() || !copy.isEmpty())
                {
                    hasUniqueIndex = true;
                    break;
                }
            }
        }
        
        String stmt = buf.toString();
        // The depth is kept with the statement, and the flag records whether a qualifying unique
        // index exists.
        ItemDeleter.StatementAndDepth sad = new ItemDeleter.StatementAndDepth( stmt, currentTableMap.getDepth(), hasUniqueIndex );
        deleteStatements.add( sad );
    }

    private StringBuffer createBaseDeleteStatement() {
        StringBuffer buf = new StringBuffer(128);
        buf.append("DELETE FROM ");
        buf.append(currentTableMap.getQualifiedName());
        buf.append(" WHERE ");
        return buf;
    }

    private ColumnMap getRootItemIdColumn(TableMap tableMap) {
        FeatureMap featureMap = tableMap.getFeatureMap(ITEM_ID_FEATURE);
        return featureMap.getFirstAttributeColumn();
    }

    /**
     * Fills the statement list from the table maps and hands it, with the item class, to a new
     * ItemDeleter.
     */
    public ItemDeleter generateItemDeleter() {
        addStatements();
        ItemDeleter deleter = new ItemDeleter(itemClazz, deleteStatements);
        return deleter;
    }

}
