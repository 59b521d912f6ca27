package com.ibm.team.integration.reporting.metamodel.internal.util;

import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SqlUtils {

	
private static String _as="AS";
private static String _newline="\n";
private static String _from="FROM";
private static String _comam=",";
private static String _space=" ";
private static String _select="SELECT";
private static String _distinct="DISTINCT";
private static String _where="WHERE";
	

	private static Logger logger = Logger.getLogger(SqlUtils.class.getName());

	public static Logger getLogger() {
		return logger;
	}


	/**
	 * Simple query execution with a callback for each result entry
	 * @param endpointBean endpoint to run the query against
	 * @param sql select statement to go over the table/column
	 * @param callback - callback to be executed for each entry in the result set. 
	 * @param limitNumberOfResults - if we want to limit the results or not.
	 * @param service handle to interface for calling the services
	 */
	public static void simpleSqlExecute(EndpointBean endpointBean, String sql, QueryResultCallBack callback, boolean limitNumberOfResults, BaseRestService service) {
		try {
			
			QueryRunner queryRunner = new QueryRunner(service, sql, endpointBean, com.ibm.team.integration.reporting.data.query.QueryRunner.CachingType.DiskCaching, null);
			IQueryResults queryResults = queryRunner.runQuery();
			Iterator<IQueryResults.QueryResultsEntry> results = queryResults.iterator();
			int i = 1;
			while (results.hasNext()
					&& !(limitNumberOfResults && i > MetaModelManager.maxNumOfResultsReturned + 1)) {
				IQueryResults.QueryResultsEntry oneResult = results.next();
				// check if we added, since it can be null, or empty and that is not counted
				boolean added = callback.processResult(oneResult);
				if (added) {
					i++; 
				}
			}
		} catch (Exception e) {
			getLogger().error("Sql execution failed, sql: " + sql, e);
		} 
	}
	
	/**
	 * Will run a select on the given column and return the entries.
	 * @param endpoint - endpoint to run the query against
	 * @param column - fully qualified column, the table is the part before the last "."
	 * @param distinct - whether to select only distinct values
	 * @param service - handle to interface for calling the services.
	 * @return A list of the output of column
	 */
	public static List<String> getSqlColumnResult(EndpointBean endpoint, String column, boolean distinct, BaseRestService service) {
		
		final List<String> list = new ArrayList<String>();
		
		int ix = column.lastIndexOf(".");
		String table = column.substring(0,ix);
		
		Map<String, String> selectedAliasMap = new HashMap<String, String>();
		selectedAliasMap.put(column, "a");
		String sql=getSQL(table,selectedAliasMap,distinct);
		QueryResultCallBack callback = new QueryResultCallBack() {

			@Override
			public boolean processResult(IQueryResults.QueryResultsEntry oneResult) {
				String value = (String) oneResult.get("a");
				if (value != null) {
					list.add(value);
					return true;
				} 
				return false;
			}
		};
		
		simpleSqlExecute(endpoint, sql, callback, false, service); 
		return list;
    }


	public static String getSQL(String table, Map<String, String> selectedAliasMap) {
		return getSQL(table, selectedAliasMap, false);
	}
	
	public static String getSQL(String table, Map<String, String> selectedAliasMap, boolean distinct) {
		return getSQL(table, selectedAliasMap, distinct, null);
	}

	public static String getSQL(String table, Map<String, String> selectedAliasMap, boolean distinct, String searchString) {
		
		String sql = _select;
		if (distinct) {
			sql = sql + _space + _distinct;
		}
		
		String starting = sql;
		for(Map.Entry<String, String> entry : selectedAliasMap.entrySet()) {	
			
			// make sure we put a "," in between 2 selects, except the first.
			if (!sql.equals(starting)) {
				sql = sql + _comam;
			}
			sql = sql + _space + entry.getKey() + _space + _as + _space + entry.getValue();
		}
		
		sql = sql + _space + _from + _space + table;
		if (searchString != null) {
			sql = sql + _newline + _where + _space+ searchString;
		}
		return sql;
	}
	

    /**
	 * Callback
	 *
	 */
	abstract public static class QueryResultCallBack {

		/**
		 * 
		 * @param queryResultsEntry one entry of the result set
		 * @return true if the entry was taken and counts towards the result limit
		 */
		abstract public boolean processResult(IQueryResults.QueryResultsEntry queryResultsEntry);

	}
}
