/*
 * Converts provider-level ITable and IView descriptions into rdbmodel Table and View objects made
 * by RdbFactory. Each conversion copies the database name and picks the best available logical
 * name.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.service.db.provider.IEnhancedTable;
import com.ibm.team.repository.service.db.provider.IEnhancedView;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.db.provider.IView;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

/**
 * 
 * Utility class to convert ITable and IView instances to com.ibm.team.repository.service.internal.rdbmodel tables and views
 * 
 */
public class SchemaProviderUtils {

    /**
     * The logical name comes from an rdbmodel Table first, then from an IEnhancedTable, and
     * otherwise falls back to the database name. A plain ITable therefore ends up with identical
     * database and logical names.
     */
    public static Table buildTable(ITable table) {
        Table newTable = RdbFactory.eINSTANCE.createTable();
        newTable.setDbName(table.getName());
        
        String logicalName;
        
        if (table instanceof Table) {
            logicalName = ((Table) table).getLogicalName();
        } else if (table instanceof IEnhancedTable) {
            logicalName = ((IEnhancedTable) table).getLogicalName();
        } else {
            logicalName = table.getName();
        }
        
        newTable.setLogicalName(logicalName);
        return newTable;
    }

    /**
     * Uses the same fallback order as buildTable: an rdbmodel View, then an IEnhancedView, then
     * the view's database name.
     */
    public static View buildView(IView view) {
        View newView = RdbFactory.eINSTANCE.createView();
        String logicalName;
        
        if (view instanceof View) {
            logicalName = ((View) view).getLogicalName();
        } else if (view instanceof IEnhancedView) {
            logicalName = ((IEnhancedView) view).getLogicalName();
        } else {
            logicalName = view.getName();
        }
        
        newView.setDbName(view.getName());
        newView.setLogicalName(logicalName);
        return newView;
    }

}
