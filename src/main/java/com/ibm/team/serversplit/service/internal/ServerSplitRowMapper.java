/*
 * Reads repository rows that describe contexts and item versions and packs them into the
 * serversplit transfer beans. Both public methods skip the database for a null or empty input.
 * Otherwise they run their queries inside one transaction callback on that transaction's JDBC
 * connection, fill a bean the callback captures, and return it afterwards. Queries are built as
 * strings with one "?" per id, then prepared and bound by prepareQuery, and every statement and
 * result set is closed in a finally block. The context queries use braced table and column names
 * that first go through the repository query rewriter, while the version query takes real names
 * from the mapped Table.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ContextDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.SubContextDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.VersionDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.VersionDataBeans;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public class ServerSplitRowMapper {

	/**
	 * Supplies the transaction, mapping and metadata services that the private getters at the end
	 * of the class delegate to.
	 */
	private IServerSplitHelperService helperService;
	JazzLog logger = JazzLog.getLog(ServerSplitRowMapper.class);
	
	public ServerSplitRowMapper(IServerSplitHelperService helperService){
		this.helperService = helperService;
	}
	
	/**
	 * Returns a bean holding three maps for the given context ids: members, URLs and subcontexts,
	 * each read by its own query on the same transaction connection. The empty-set guard matters
	 * because the IN-clause builders always emit at least one placeholder, so an empty set would
	 * leave one "?" with no value bound.
	 */
	public ContextDataBean getContextDataBean(final Set<String> contextIds) throws TeamRepositoryException {
		final ContextDataBean contextDataBean = new ContextDataBean();
		if(contextIds == null || contextIds.isEmpty() ){
			return contextDataBean;
		}
		// The callback's return value is not used; the results reach the caller through the
		// captured contextDataBean.
		getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
	
				contextDataBean.setContextMembers(fetchContextMembers(connection,contextIds));	
				
				contextDataBean.setContextURLs(fetchContextURLs(connection,contextIds));
				
				contextDataBean.setSubContexts(fetchSubContexts(connection,contextIds));
				
				return contextDataBean;
			}
		});
		return contextDataBean;
	}
	
	/**
	 * Returns one VersionDataBean per row of the version table mapped for itemType whose item id
	 * is in items. It returns an empty container for null or empty items, but null when the type
	 * has no table map or no version table, so callers must tell the two cases apart.
	 */
	public VersionDataBeans getVersionTables(final List<String> items, IItemType itemType) throws TeamRepositoryException {
		final VersionDataBeans versionDataBeans = new VersionDataBeans();
		if(items == null || items.isEmpty() ){
			return versionDataBeans;
		}
		
		// eClass is effectively final, so the anonymous runnable can read it to stamp the package
		// URI and class name on each bean.
		EClass eClass = (EClass)itemType.getAdapter(EClass.class);
		ItemTableMap classMap = getMappingService().getTableMapForEClass(eClass);
		if(classMap == null || classMap.getVersionTable() == null )
			return null;
		
		final Table table = classMap.getVersionTable();
		
		
		getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

				Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
				
				IDbProvider provider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
	
				// The query gets one placeholder per item, bound in list order by prepareQuery;
				// for three items the clause ends in "in (?,?,?)".
				String sql = getVersionTableQuery(table,items.size());
				
				PreparedStatement ps = prepareQuery(connection, sql, items.toArray());
				
				ResultSet rs = null;
				try{
	  				rs = ps.executeQuery();
	
	  				
	  				while(rs.next()){
	  					
	  					VersionDataBean version = new VersionDataBean();
	  					// Column indexes follow the select order built by getVersionTableQuery:
	  					// item id, state id, config id, current flag, created time. The config id
	  					// column fills the context id.
	  					version.setItemId(rs.getString(1));
	  					version.setStateId(rs.getString(2));
	  					version.setContextId(rs.getString(3));
	  					version.setCurrent(rs.getBoolean(4));
	  					// The created timestamp is read through the database provider, not with a
	  					// plain ResultSet getter.
	  					version.setCreatedTime(provider.getTimestamp(rs, 5));
	  					version.setPackageName(eClass.getEPackage().getNsURI());
	  					version.seteClassName(eClass.getName());

	  					versionDataBeans.getVersionDataBeans().add(version);
  					}
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}finally{
					closeResultSet(rs);
					closePreparedStatement(ps);
				}
				
				return versionDataBeans;
			}
		});
		return versionDataBeans;
	}
	
	
	/**
	 * Maps a context id to a member id, combining members of the subcontexts of the given contexts
	 * with members of the contexts themselves. The map keeps one member per context id, so when a
	 * context has several members the row read last wins. Rows from the first half of the union
	 * are keyed by the subcontext id, not by the requested id.
	 */
	private Map<String,String> fetchContextMembers(Connection connection,Set<String> contextIds) throws TeamRepositoryException{

		String query = getQueryRewriter().rewriteQuery(getQueryToFetchContextMembers(contextIds));

		// The ids are bound twice, once for each IN clause of the union query
		List<String> params = new ArrayList<String>();
		params.addAll(contextIds);
		params.addAll(contextIds);
		Object[] parameters = params.toArray();

		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs=ps.executeQuery();
			String contextId;
			String memberId;

			Map<String,String> contextMembers = new HashMap<String,String>();
			
			if(rs != null) {
				while(rs.next()) {
					contextId=rs.getString(1);
					memberId=rs.getString(2);
					contextMembers.put(contextId, memberId);

				}
			}
			return contextMembers;

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new InternalRepositoryException(ex);
		}finally{
			closeResultSet(rs);
			closePreparedStatement(ps);
		}

	}

	/**
	 * Maps each context id to its URL from the context URL mapping table. A context with several
	 * URL rows keeps the last one read, and ids with no row are simply absent.
	 */
	private Map<String,String> fetchContextURLs(Connection connection,Set<String> contextIds) throws TeamRepositoryException{

		String query = getQueryRewriter().rewriteQuery(
				getQueryWithInClause(contextIds,"select {CONTEXT_URL}, {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING} ",
					"{CONTEXT_UUID}"));
		
		Object[] parameters = contextIds.toArray();
		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs=ps.executeQuery();
			String contextURL;
			String contextId;
			
			Map<String,String> contextURLs = new HashMap<String,String>();
			
			if(rs != null) {
				while(rs.next()) {
					contextURL=rs.getString(1);
					contextId=rs.getString(2);
					// The select returns the URL first and the id second, so the columns are
					// swapped here to key the map by id.
					contextURLs.put(contextId, contextURL);
				}
			}
			return contextURLs;

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new InternalRepositoryException(ex);
		}finally{
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}
	
	/**
	 * Maps each given context id to one SubContextDataBean. As with the other maps, a context with
	 * several subcontext rows keeps only the last row read.
	 */
	private Map<String,SubContextDataBean> fetchSubContexts(Connection connection,Set<String> contextIds) throws TeamRepositoryException{
		String query = getQueryRewriter().rewriteQuery(
				getQueryWithInClause(contextIds,"select {CONTEXT_UUID}, {SUBCONTEXT_UUID}, {OWNING_CONTEXT_UUID}, {REVISION_NUMBER} from {REPOSITORY.CONTEXT_SUBCONTEXTS} ",
					"{CONTEXT_UUID}"));
		
		Object[] parameters = contextIds.toArray();
		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs=ps.executeQuery();
			String contextId;
			String subcontextId;
			String owningContextId;
			int revisionNumber;
			
			Map<String,SubContextDataBean> subContexts = new HashMap<String,SubContextDataBean>();
			
			if(rs != null) {
				while(rs.next()) {
					
					contextId=rs.getString(1);
					subcontextId=rs.getString(2);
					owningContextId=rs.getString(3);
					revisionNumber=rs.getInt(4);
					SubContextDataBean subContextBean = new SubContextDataBean();
					subContextBean.setSubContextId(subcontextId);
					subContextBean.setOwningContextId(owningContextId);
					subContextBean.setRevisionNumber(revisionNumber);
					
					subContexts.put(contextId, subContextBean);

				}
			}
			return subContexts;

		} catch (SQLException se) {
			se.printStackTrace();
			throw TeamRepositoryExceptionHelper.wrapInternalException(se);
		}finally{
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}
	
	/**
	 * Builds the version select from the Table's real column names and qualified table name, so,
	 * unlike the context queries, it does not go through the query rewriter. itemCount must be at
	 * least one; after the first placeholder the loop adds itemCount minus one more.
	 */
	private String getVersionTableQuery(Table table,Integer itemCount){
		
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(table.getColumnName("ITEM_ID")).append(", ")
		 .append(table.getColumnName("STATE_ID")).append(", ").append(table.getColumnName("CONFIG_ID")).append(", ")
		 .append(table.getColumnName("IS_CURRENT")).append(", ").append(table.getColumnName("CREATED"))
		 .append(" from ").append(table.getQualifiedName()).append(" where ")
		 .append(table.getColumnName("ITEM_ID")).append(" in ").append("(?");
		for(int i = 1; i < itemCount; i++) {
			sql.append(",?");
		}
		sql.append(")");
		return sql.toString();

	}
	
	/**
	 * Each of the two IN lists holds contextIds.size() placeholders, so two ids give four "?" in
	 * total, matching the doubled parameter list in fetchContextMembers. The first select joins
	 * members to subcontext rows and returns members of subcontexts of the given contexts. The
	 * second returns direct members, and UNION drops duplicate pairs.
	 */
	private String getQueryToFetchContextMembers(Set<String> contextIds){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT {X.CONTEXT_UUID}, {X.MEMBER_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS X} ");
		sb.append("JOIN {REPOSITORY.CONTEXT_SUBCONTEXTS Y} ON {X.CONTEXT_UUID} = {Y.SUBCONTEXT_UUID} ");
		sb.append(" WHERE {Y.CONTEXT_UUID} in ").append("(?");
		for(int i = 1; i < contextIds.size(); i++) {
			sb.append(",?");
		}
		sb.append(") UNION ");
		sb.append("SELECT {Z.CONTEXT_UUID}, {Z.MEMBER_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS Z} WHERE {Z.CONTEXT_UUID} in ").append("(?");
		for(int i = 1; i < contextIds.size(); i++) {
			sb.append(",?");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Appends " WHERE key in (?,...)" to the given select with one placeholder per id; two ids
	 * give "in (?,?)". Only the set's size is used here, and the values are bound later.
	 */
	private String getQueryWithInClause(Set<String> contextIds, String query, String key){
		StringBuilder sb = new StringBuilder();
		sb.append(query);
		sb.append(new StringBuilder(" WHERE ").append(key).append(" in ").toString()).append("(?");
		for(int i = 1; i < contextIds.size(); i++) {
			sb.append(",?");
		}
		sb.append(")");
		return sb.toString();
	}



	/**
	 * Prepares the query and binds the parameters by position with setObject, starting at JDBC
	 * index 1. If binding fails, the statement is closed before the error is raised, and the
	 * message carries the index i that failed. A null array leaves the statement unbound.
	 */
	private PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object[] nonNullParameters) throws InternalRepositoryException {
			// Get the prepared statement from the prepared statement descriptor
			PreparedStatement ps;
			try {
				ps = conn.prepareStatement(sqlQuery);
			} catch (SQLException e1) {
				String message = NLS.bind("Error preparing query {0}", sqlQuery); //$NON-NLS-1$
				throw TeamRepositoryExceptionHelper.wrapInternalException(message, e1);
			}
			// Set the parameter
			if (nonNullParameters != null) {
				int i = 0;
				try {
					for (i = 1; i <= nonNullParameters.length; i++) {
						Object parameter = nonNullParameters[i - 1];
						ps.setObject(i, parameter);
					}
					return ps;
				} catch (SQLException e) {
					closePreparedStatement(ps);
					String message = NLS.bind("Error setting parameter {0} in query {1}", i, sqlQuery); //$NON-NLS-1$
					throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
				}
			}
			return ps;
		}
	
	/**
	 * Errors on close are swallowed, so cleanup in finally blocks never replaces the exception
	 * that is already propagating.
	 */
	private void closeResultSet(ResultSet rs) {
		if(rs != null) {
			try {
				rs.close();
			} catch (SQLException ignoredNestedException) {
				rs = null;
			}
		}
	}

	private void closePreparedStatement(PreparedStatement ps) {
		if(ps != null) {
			try {
				ps.close();
			} catch (SQLException ignoredNestedException) {
				ps = null;
			}
		}
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return helperService.getInternalTransactionService();
	}

	private IMappingService getMappingService() {
		return helperService.getMappingService();
	}	
	
	/**
	 * Provides the rewriter applied to the braced names in the context queries; it is fetched from
	 * the mediator dependencies on each call.
	 */
	private RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException{
		return getMediatorDependencies().getQueryRewriter();
	}
	
	private MediatorDependencies getMediatorDependencies() throws InternalRepositoryException{
		return helperService.getComponentMetadataProviderManagerService().getMediatorDependencies();	
	}
	
}
