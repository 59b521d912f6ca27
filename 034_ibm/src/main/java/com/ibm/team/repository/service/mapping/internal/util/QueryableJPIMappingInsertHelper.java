/*
 * Fills the JPI mapping table from a queryable table's URL column in one of two modes chosen by
 * isDebugEnabled. Normally a single inserter row, plain or URL-to-URL, is handed to a row receiver
 * as one bulk insert. In debug mode, a selector first returns key and URL pairs. Each pair is then
 * inserted as its own row, with its own receiver and execution of pending changes, and progress is
 * logged.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.Connection;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Helper for inserting into the JPI mapping table, using custom SQL.
 */
public class QueryableJPIMappingInsertHelper extends AbstractQueryableJPIMappingHelper {
    private AbstractQueryableJPIMappingInserter jpiMappingInserter;
    private QueryableJPIMappingInsertSelectorForDebug jpiMappingInsertSelectorForDebug;
	private static final Logger LOGGER = Logger.getLogger(QueryableJPIMappingInsertHelper.class);
	static {
        // INFO is only a default when no level is configured, so the info messages in execute
        // appear unless a level is set.
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    /**
     * Creates a new helper. {@code isURLToURLMappings} indicates whether the attribute with name
     * {@code jpiDBColumnName} should be inserted as a JPI or as a URL.
     */
    public QueryableJPIMappingInsertHelper(IDbProvider dbProvider, String jpiMappingTableName, String jpiDBColumnName, String urlDBColumnName, boolean isURLToURLMappings) {
	// Debug mode creates only the selector and the other branches only an inserter, so this
	// constructor sets exactly one of the two fields.
	if (isDebugEnabled()) {
	    this.jpiMappingInsertSelectorForDebug = new QueryableJPIMappingInsertSelectorForDebug(
		    dbProvider, jpiMappingTableName, jpiDBColumnName, urlDBColumnName, isURLToURLMappings);
	} else if (isURLToURLMappings) {
	    // This case has its own dedicated class
	    this.jpiMappingInserter = new QueryableJPIURLToURLMappingInserter(dbProvider, jpiMappingTableName, jpiDBColumnName, urlDBColumnName);
	} else {
	    this.jpiMappingInserter = new QueryableJPIMappingInserter(dbProvider, jpiMappingTableName, jpiDBColumnName, urlDBColumnName, null);
	}
    }
    
    /**
     * Constructs a new helper that will also insert the given array of JPI mappings.
     * @param jpiMappingsToAdd may be null
     */
    public QueryableJPIMappingInsertHelper (IDbProvider dbProvider, String jpiMappingTableName,String jpiDBColumnName, String urlDBColumnName, String [] jpiMappingsToAdd) {
        // Always builds the plain inserter, whatever the debug setting, and hands it the extra
        // mappings.
        this.jpiMappingInserter = new QueryableJPIMappingInserter(dbProvider, jpiMappingTableName, jpiDBColumnName, urlDBColumnName, jpiMappingsToAdd);
    }

    public void execute(Connection connection, MediatorDependencies mediatorDependencies, String tableQualifiedName, String urlColumn) throws TeamRepositoryException {
        
		if (isDebugEnabled()) {
			LOGGER.info("Performing one-at-a-time JPI mapping inserts for table " + tableQualifiedName + ", URL column " + urlColumn);
			LOGGER.info("\tFinding mappings...");
			// Map keys are unique, so each key yields at most one inserted row.
			Map<String, String> jpiToURLMap = this.jpiMappingInsertSelectorForDebug.execute(connection, mediatorDependencies, tableQualifiedName, urlColumn);
			LOGGER.info("\tAdding " + jpiToURLMap.entrySet().size() + " entries to the table...");
			
			for (Map.Entry<String, String> entry : jpiToURLMap.entrySet()) {
				String key = entry.getKey();
				// Each entry becomes a property row with no item handle, key first and then value.
				IRow row = new QueryablePropertyRow(null, key, entry.getValue());
				IRowReceiver rowReceiver2 = IRowReceiver.Locator.getRowReceiver(connection, mediatorDependencies);
				rowReceiver2.receiveInsert(row);
				// Changes are executed after every single row, not once at the end.
				IRowReceiver.Locator.executePendingChanges(connection, true);
			}
    	} else {
    		LOGGER.info("Performing bulk JPI mapping insert for table " + tableQualifiedName + ", URL column " + urlColumn);
	        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, mediatorDependencies);
	        // The table and column are set before the inserter is handed over, since its fields
	        // for them are null until then.
	        this.jpiMappingInserter.setQueryableTableInfo(tableQualifiedName, urlColumn);
			rowReceiver.receiveInsert(this.jpiMappingInserter);
	        IRowReceiver.Locator.executePendingChanges(connection, true);
    	}
    }

	/**
	 * Inserting mappings is not the hashing step, unlike QueryableItemURLUpdateHelper.
	 */
	public boolean isHelperForHashURLs() throws TeamRepositoryException {
		return false;
	}
    
}
