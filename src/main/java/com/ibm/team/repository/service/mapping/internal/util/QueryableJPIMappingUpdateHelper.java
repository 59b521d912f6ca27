/*
 * Applies the URL changes recorded for one mapping event to the queryable JPI mapping table. The
 * constructor takes one of two statement lists from the provider, depending on a system property
 * read at that moment. execute re-reads the same property to choose how to run them, so the
 * property must keep its value between the two calls. In normal mode each update statement is
 * queued on the row receiver and flushed at once; in debug mode select statements yield JPI-to-URL
 * pairs that are applied one row at a time. On failure the helper logs diagnostics and rethrows.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.juno.core.dto.ResultSetList;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryableJPIMappingUpdateHelper {

    private static final String NLS_possibleConstraintViolationFound = "QueryableJPIMappingUpdateHelper.possibleConstraintViolationFound";
    private List<String> updateStmts;
    private List<String> selectStmts;
    private IDbProvider dbProvider;
    private MediatorDependencies mediatorDependencies;
    private String mappingEventId;
    
    protected final static JazzLog LOGGER = JazzLog.getLog(QueryableJPIMappingUpdateHelper.class);
    
    public QueryableJPIMappingUpdateHelper(IDbProvider dbProvider, MediatorDependencies mediatorDependencies, String urlChangeEventTable, 
    		String oldURLAttributeName, String newURLAttributeName, String parentAttributeName, 
    		String positionDBAttributeName, String mappingEventId) {
    	this.dbProvider = dbProvider;
    	this.mediatorDependencies = mediatorDependencies;
    	this.mappingEventId = mappingEventId;    	
    	
    	// Only one of selectStmts and updateStmts is filled here; the other stays null.
    	if (isDebugEnabled()) {
    		// Debug mode needs only the event id; the table and column names go only into the
    		// normal update statements.
    		selectStmts = dbProvider.getSelectStatementsToUpdateQueryableMappings(mappingEventId);
    	}
    	else {
           	updateStmts =  dbProvider.getStatementsToUpdateQueryableMappings(urlChangeEventTable, oldURLAttributeName, 
        			newURLAttributeName, parentAttributeName, positionDBAttributeName, mappingEventId);
    	}
    }
    
	public void execute(IRowReceiver rowReceiver, Connection connection) throws TeamRepositoryException {
        try {    		
    		if (isDebugEnabled()) {
	    		for (String sql : selectStmts) { 	
	    			// A statement starting with S in either case is run as a select whose rows are
	    			// applied one by one; any other statement is queued directly as an update,
	    			// keeping the list's order.
	    			if (Character.toUpperCase(sql.charAt(0)) == 'S') {
	        			QueryableJPIMappingUpdaterForDebug select = new QueryableJPIMappingUpdaterForDebug(sql);    	            
	        			Map<String, String> jpiToURLMap = select.execute(this.dbProvider, connection, this.mediatorDependencies);
	        			for (Map.Entry<String, String> e : jpiToURLMap.entrySet()) {
	           				// Each pair becomes its own row update and is flushed before the next
	           				// pair is queued, so an error surfaces at the pair that caused it.
	           				IRow row = new QueryablePropertyRowUpdate(e.getKey(), e.getValue());
	       			        rowReceiver.receiveUpdate(row);
	        			    IRowReceiver.Locator.executePendingChanges(connection, true);    	            		        				        		
	        			}
	    			}
	    			else {
	        			QueryableJPIMappingUpdater update = new QueryableJPIMappingUpdater(sql); 		
		   		        rowReceiver.receiveUpdate(update);
		   		        IRowReceiver.Locator.executePendingChanges(connection, true);
	    			}
	    		}

    		}
    		else {
    			// Statements are queued and flushed one at a time, in the order the provider
    			// returned them.
    			for (Iterator<String> i = updateStmts.iterator(); i.hasNext();) {
        			String updateStmt = i.next();
	        		QueryableJPIMappingUpdater update = new QueryableJPIMappingUpdater(updateStmt);     		
		   		    rowReceiver.receiveUpdate(update);
		   		    IRowReceiver.Locator.executePendingChanges(connection, true);
    			}
    		}
        } catch (TeamRepositoryException e) {
            // Any TeamRepositoryException from either mode ends up here, including one raised
            // while flushing a pending change.
            LOGGER.errorMsg(NLS_possibleConstraintViolationFound, new Object[0]);
            
            // dumping rows from a couple of tables that might have the conflicting urls and other state
            if(this.dbProvider.getName().equalsIgnoreCase("db2")) {
            	try {
	            	
	            			/*
	            			 * Hard coding the SQL w/o the double curly braced udt's being resolved
	            			 */
	            			String sql = "\tselect T1.JPI, T1.URL, trim(T2.NEW_URL || substr(T1.URL, length(T2.OLD_URL)+1,length(T1.URL)-length(T2.OLD_URL)))" +
		            			 	 "\t\tfrom REPOSITORY.QUERYABLE_JPI_MAPPING T1, REPOSITORY.MAPPING_EVENT_URL_CHANGES T2" +
		            			 	 "\t\twhere T2.JZ_PARENT_ID = ? " +
		            			 	 "\t\tand ((locate(T2.OLD_URL || '/' ,T1.URL,1) = 1) or (T1.URL = T2.OLD_URL))" +
		            			 	 "\t\tand exists (select 1 from REPOSITORY.QUERYABLE_JPI_MAPPING M2 where M2.URL=trim(T2.NEW_URL || substr(T1.URL, length(T2.OLD_URL)+1,length(T1.URL)-length(T2.OLD_URL))))" +
		            			 	 "\t\torder by T2.JZ_POSITION fetch first 1 rows only";

			            	// The query finds mapping rows whose URL equals an event's old URL or
			            	// starts with it plus a slash, builds the new URL by swapping that
			            	// prefix, and keeps a row only when the new URL already exists in the
			            	// table, taking the first by position. Example: old /a, new /b and URL
			            	// /a/x give /b/x, which is reported if /b/x is already mapped.
			            	PreparedStatement ps= connection.prepareStatement(sql);
			        		try {
			        			// The one parameter is the mapping event id, matched against
			        			// JZ_PARENT_ID.
			        			ps.setString(1, this.mappingEventId);
			        			
			        			java.sql.ResultSet rs = ps.executeQuery();
			        		  	try {
				            		// The rows are captured into a ResultSetList and written as
				            		// readable JSON at warn level.
				            		ResultSetList l = new ResultSetList(rs, 0, 99999, true);
					        		LOGGER.warn("QueryableJPIMappingUpdateHelper conflicting rows:  ");
					        		LOGGER.warn(JsonSerializer.DEFAULT_LAX_READABLE.toString(l));

			        			} finally {
		        			  		rs.close();
		        		  		}
			        		} finally {
			        			ps.close();
			        		}
	            	
			        		// The second dump lists every URL change row of this event, so a
			        		// conflicting row from the first dump can be traced to the change that
			        		// produced it.
			        		sql = "select * from REPOSITORY.MAPPING_EVENT_URL_CHANGES where JZ_PARENT_ID=?";
			        		ps= connection.prepareStatement(sql);
			        		try {
			        			ps.setString(1, this.mappingEventId);
			        			
			        			java.sql.ResultSet rs = ps.executeQuery();
		        				try {
				            		ResultSetList l = new ResultSetList(rs, 0, 99999, true);
				            		LOGGER.warn("QueryableJPIMappingUpdateHelper MAPPING_EVENT_URL_CHANGES:  ");
				            		LOGGER.warn(JsonSerializer.DEFAULT_LAX_READABLE.toString(l));
			        			} finally {
			        				rs.close();
			        			}
		        			  } finally {
		        			  	 ps.close();
		        			  }
            	
            	}
            	catch (SQLException e1) {
            		// Failures of the diagnostic queries are only logged, so the exception
            		// rethrown below is still the original one.
            		LOGGER.warn(e1.getLocalizedMessage(), e1);
            	}
            }
            
            // The original exception is rethrown in every mode once the diagnostics are done.
            throw e;
        }
	}
    
	/**
	 * The property is read on every call; no value, or any value other than true ignoring case,
	 * means normal mode.
	 */
	protected boolean isDebugEnabled(){
		// Enabled only when the server rename debug property is set to true
		String isDebugEnabled = System.getProperty("com.ibm.team.serverrename.debug", Boolean.FALSE.toString());
		return isDebugEnabled.equalsIgnoreCase(Boolean.TRUE.toString());
	}
    
}
