/*
 * Replaces URL values in a queryable table column with their hashes, in one of two modes fixed at
 * construction by isDebugEnabled. Normal mode hands a single table-wide update row to a row
 * receiver. Debug mode first selects every distinct value with its computed hash and logs repeated
 * URLs and hash collisions. It then issues one literal update per value through the same receiver.
 * Both modes set the target table and column on the shared updater before its SQL is read.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Helper for replacing URLs in queryable tables with their hashes, using custom SQL.
 */
public class QueryableItemURLUpdateHelper extends AbstractQueryableJPIMappingHelper {
	
    private AbstractQueryableItemURLUpdater jpiMappingUpdater;
    protected static Log LOGGER = LogFactory.getLog(QueryableItemURLUpdateHelper.class);

    public QueryableItemURLUpdateHelper(MediatorDependencies mediatorDependencies, String jpiMappingTableName, String jpiDBColumnName, String urlDBColumnName) {
		if (isDebugEnabled()) {
			// The mapping array is null; neither updater's constructQuery reads it.
			this.jpiMappingUpdater = new QueryableItemURLUpdaterForDebug(mediatorDependencies, jpiMappingTableName, jpiDBColumnName, urlDBColumnName,null);
		} else {
			this.jpiMappingUpdater = new QueryableItemURLUpdater(mediatorDependencies, jpiMappingTableName, jpiDBColumnName, urlDBColumnName,null);
		}

    }
    
    public void execute(Connection connection,  MediatorDependencies mediatorDependencies, String tableQualifiedName, String urlColumn) throws TeamRepositoryException {
    	if (isDebugEnabled()) {
		
	        this.jpiMappingUpdater.setQueryableTableInfo(tableQualifiedName, urlColumn);
			((QueryableItemURLUpdaterForDebug)this.jpiMappingUpdater).setUpdateStmt(false);
			String sql = this.jpiMappingUpdater.getSQL();
            LOGGER.error(sql);
			sql = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
			PreparedStatement ps;
	        try {
		        ps = connection.prepareStatement(sql);
	        } catch (SQLException e) {
		        throw TeamRepositoryExceptionHelper.wrapInternalException(e);
	        }
			//Log all the values which are going to be affected by this update statement and check if we are creating 
			//duplicates at any point.
	        Map<String, String> urlsToHash = new HashMap<String, String>(100);
            ResultSet rs = null;
            try {
            	rs = ps.executeQuery();
                if(null != rs){
	                while (rs.next()) {
	                	String url = rs.getString(1);
	                	String hashValue = rs.getString(2);
	                	// A repeated URL is logged, and its later hash then replaces the earlier
	                	// one in the map.
	                	if(urlsToHash.containsKey(url)){
	                		LOGGER.error(new StringBuilder("URL already present").append(url).toString());
	                	}
	                	// Two URLs with one hash are reported, along with an earlier URL found for
	                	// that hash. containsValue and getURLForHash each scan the whole map for
	                	// every row.
	                	if(urlsToHash.containsValue(hashValue)){
	                		LOGGER.error(new StringBuilder("Hash value already present - ").append(hashValue).toString());
	                		LOGGER.error(new StringBuilder("Hash value same for the following urls ").append(getURLForHash(urlsToHash, hashValue)).append(" new url value = ").append(url).toString());
	                	}
	                	urlsToHash.put(url, hashValue);
	                }
                }
            } catch (Exception e) {
                    throw new InternalRepositoryException(e);
            } finally {
                    closeResultSet(rs);
                    closePreparedStatement(ps);
            }
			((QueryableItemURLUpdaterForDebug)this.jpiMappingUpdater).setUpdateStmt(true);
			for (Map.Entry<String, String> entry : urlsToHash.entrySet()) {
				String key = entry.getKey();
				String hashValue = entry.getValue();
				//Generate an update statement for this hash manually and execute it
				((QueryableItemURLUpdaterForDebug)this.jpiMappingUpdater).setSQLString(hashValue, key);
				// Each pair gets its own receiver, and its changes are executed before the next
				// pair, so every update runs as a separate statement.
				IRowReceiver rowReceiver2 = IRowReceiver.Locator.getRowReceiver(connection, mediatorDependencies);
				rowReceiver2.receiveUpdate(this.jpiMappingUpdater);
				IRowReceiver.Locator.executePendingChanges(connection, true);
			}
    	} else {
	    
	        // Normal mode: one update statement covers all qualifying rows of the table.
	        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, mediatorDependencies);
	        this.jpiMappingUpdater.setQueryableTableInfo(tableQualifiedName, urlColumn);
	        rowReceiver.receiveUpdate(this.jpiMappingUpdater);
	        IRowReceiver.Locator.executePendingChanges(connection, true);
    	}
    }
    
    /**
     * Returns the key of the first entry whose value equals hash, or null if none matches. HashMap
     * iteration order decides which key comes first when several match.
     */
    private String getURLForHash(Map<String, String> map, String hash) {
    	for (Map.Entry<String, String> entry : map.entrySet()) {
    		String key = entry.getKey();
    		String value = entry.getValue();
    		if (value != null && value.equals(hash)) {
    			return key;
    		}
    	}
    	return null;
    }
    
	public boolean isHelperForHashURLs() throws TeamRepositoryException {
		return true;
	}
    
}
