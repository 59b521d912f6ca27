/*
 * Builds administrative reports about an SCM repository by generating SQL against the repository's
 * mapped schema and running it on the mediator's transactional connection. The repository
 * footprint report is filled per item type in three passes: item states, then object-relational
 * tables, then stored content. The stream footprint reports list streams, map each component to
 * its configuration, and count versionables and content per component in blocks of configuration
 * ids. The configuration report folds six statistic rows from one UNION ALL query into a single
 * object, and the sanity report collects references in either direction that have no matching row.
 * Each result set and statement is closed on the normal path and again in a finally block when
 * that path is skipped; close errors there are only logged. SQL errors reaching the public report
 * methods are logged and rethrown as InternalRepositoryException.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.scm.admin.common.IConfigurationReport;
import com.ibm.team.scm.admin.common.ISCMAdminService;
import com.ibm.team.scm.admin.common.IScmSanityReport;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;
import com.ibm.team.scm.admin.common.IThreadStackTraceReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminFactory;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class SCMAdminServiceInternal implements ISCMAdminService {
	/**
	 * Supplies the transactional JDBC connection used by every query here, and the provider whose
	 * block size sets how many configuration ids go into one counting statement.
	 */
	private IRdbRepositoryDataMediator mediator;
	/**
	 * Used to look up the metadata and mapping services and to reach the log that every error path
	 * writes to.
	 */
	private AbstractService service;
	/**
	 * Upper bound on dangling selection rows turned into handles by getScmSanityReport; rows past
	 * this count are not read.
	 */
	public int MAX_RESULTS = 500;

	
	public SCMAdminServiceInternal(IRdbRepositoryDataMediator mediator, AbstractService service) {
		this.mediator = mediator;
		this.service = service;
	}
	
	/**
	 * Appends a byte-length expression for one column that never yields NULL. For field "s.V" on a
	 * provider other than sqlserver, with its BIGINT type named BIGINT, the text is
	 * COALESCE(CAST(LENGTH(s.V) AS BIGINT), CAST(0 AS BIGINT)). A NULL column therefore adds 0
	 * when several of these are joined with " + " or wrapped in SUM, instead of making the whole
	 * sum NULL.
	 */
	public static void appendLength(StringBuilder query, String field, IDbProvider dbProvider) {
		// SQL Server uses DATALENGTH, the other providers LENGTH
		String bigInt = dbProvider.getColumnType(Types.BIGINT);
		query.append("COALESCE(CAST(");
		if (dbProvider.getName().equals("sqlserver")) {
			query.append("DATALENGTH");
		} else {
			query.append("LENGTH");
		}
		query.append("(");
		query.append(field);
		query.append(") AS ");
		query.append(bigInt);
		query.append("), CAST(0 AS ");
		query.append(bigInt);
		query.append("))");
	}

	/**
	 * Builds one row per item type DBID from the repository's ITEM_STATES table: total stored
	 * bytes of the state values, the number of state rows and the number of distinct items.
	 * updateStatesInfo reads the columns in exactly this order.
	 */
	private String getStatesQuery() throws TeamRepositoryException
	{
		IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
		Schema repoSchema = md.getSchema("com.ibm.team.repository");
		Table item_states = repoSchema.getTable("ITEM_STATES");
		String item_states_item_value = item_states.getColumnName("ITEM_VALUE");
		String item_states_item_uuid = item_states.getColumnName("ITEM_UUID");
		String item_states_item_type = item_states.getColumnName("ITEM_TYPE_DBID");
		StringBuilder q = new StringBuilder();
		q.append("SELECT s.");
		q.append(item_states_item_type);
		q.append(", SUM(");
		appendLength(q, new StringBuilder("s.").append(item_states_item_value).toString(), md.getDbProvider());
		q.append("), COUNT(*), COUNT(DISTINCT(s.");
		q.append(item_states_item_uuid);
		q.append(")) ");
		q.append("FROM ");
		q.append(item_states.getQualifiedName());
		q.append(" s GROUP BY s.");
		q.append(item_states_item_type);
		
		return q.toString();
	}
	
	/**
	 * Builds one row per item type with the summed declared file size and the summed actual byte
	 * length of the repository content storage rows. The type comes from joining each content
	 * row's owner item to ITEM_TYPES, so content whose owner has no ITEM_TYPES row is left out.
	 */
	private String getRepoContentQuery() throws TeamRepositoryException
	{
	  IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  Schema s=md.getSchema("com.ibm.team.repository");
	  Table content = s.getTable("CONTENT_STORAGE");
	  String content_file_size = content.getColumnName("FILE_SIZE");
	  String content_owner = content.getColumnName("OWNER_ITEM_UUID");
	  String content_bytes = content.getColumnName("CONTENT_BYTES");
	  Table types = s.getTable("ITEM_TYPES");
	  String types_type = types.getColumnName("ITEM_TYPE_DBID");
	  String types_uuid = types.getColumnName("ITEM_UUID");
	  IDbProvider dbProvider = md.getDbProvider();
	  String BIG_INT = dbProvider.getColumnType(Types.BIGINT);
	  
	  StringBuilder q = new StringBuilder();
	  q.append("SELECT it.");
	  q.append(types_type);
	  q.append(", SUM(CAST(c.");
	  q.append(content_file_size);
	  q.append(" AS ");
	  q.append(BIG_INT);
	  q.append(")), SUM(");
	  appendLength(q, new StringBuilder("c.").append(content_bytes).toString(), md.getDbProvider());
	  q.append(") FROM ");
	  q.append(content.getQualifiedName());
	  q.append(" c, ");
	  q.append(types.getQualifiedName());
	  q.append(" it");
	  q.append(" WHERE c.");
	  q.append(content_owner);
	  q.append(" = it.");
	  q.append(types_uuid);
	  q.append(" GROUP BY it.");
	  q.append(types_type);
	  
	  return q.toString();
	}
	
	/**
	 * Builds one row per item type with summed expanded and stored sizes of SCM content claimed by
	 * states of that type. Claimers are tied to types through the state id they carry, which is
	 * matched against ITEM_STATES.
	 */
	private String getSCMContentQuery() throws TeamRepositoryException
	{
	  IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  Schema repoSchema = md.getSchema("com.ibm.team.repository");
	  Schema scmSchema = md.getSchema("com.ibm.team.scm");
	  Table content = scmSchema.getTable("CONTENT");
	  String content_hash = content.getColumnName("HASH_CODE");
	  String content_expanded_size = content.getColumnName("EXPANDED_SIZE");
	  String content_compressed_size = content.getColumnName("STORED_SIZE");
	  String content_sequence = content.getColumnName("SEQUENCE");
	  Table content_claimer = scmSchema.getTable("CONTENT_CLAIMER");
	  String claimer_id = content_claimer.getColumnName("CLAIMER_ID");
	  String claimed_content = content_claimer.getColumnName("CLAIMED_CONTENT_HASH");
	  Table states = repoSchema.getTable("ITEM_STATES");
	  String states_type = states.getColumnName("ITEM_TYPE_DBID");
	  String states_stateId = states.getColumnName("KEY_UUID");
	  IDbProvider dbProvider = md.getDbProvider();
	  String BIG_INT = dbProvider.getColumnType(Types.BIGINT);
	  StringBuilder q = new StringBuilder();
	  q.append("SELECT t.dbid, SUM(CAST(c.");
	  q.append(content_expanded_size);
	  q.append(" AS ");
	  q.append(BIG_INT);
	  q.append(")), SUM(CAST(c.");
	  q.append(content_compressed_size);
	  q.append(" AS ");
	  q.append(BIG_INT);
	  q.append(")) FROM ");
	  q.append(content.getQualifiedName());
	  // DISTINCT reduces the claims to unique (type, hash) pairs, so a hash claimed by many states
	  // of the same type adds its size once for that type; a hash claimed by states of two types
	  // is counted under both.
	  q.append(" c JOIN (SELECT DISTINCT s.");
	  q.append(states_type);
	  q.append(" dbid, cc.");
	  q.append(claimed_content);
	  q.append(" chash FROM ");
	  q.append(content_claimer.getQualifiedName());
	  q.append(" cc JOIN ");
	  q.append(states.getQualifiedName());
	  q.append(" s ON cc.");
	  q.append(claimer_id);
	  q.append(" = s.");
	  q.append(states_stateId);
	  q.append(") t ON c.");
	  q.append(content_hash);
	  // Only content rows whose sequence column is 0 enter the sums.
	  q.append(" = t.chash WHERE c.");
	  q.append(content_sequence);
	  q.append(" = 0 GROUP BY t.dbid");
	  
	  return q.toString();
	}
	
	/**
	 * Collects per-type reports keyed by the "namespace#name" type string, which all three passes
	 * share through the reports map. The type map turns the DBIDs returned by the SQL back into
	 * those strings.
	 */
	public RepoFootprintReport getRepoFootprintReport() throws TeamRepositoryException {
		RepoFootprintReport result = ScmadminFactory.eINSTANCE.createRepoFootprintReport();
		Map<String,ItemTypeFootprintReport> reports = new HashMap<String,ItemTypeFootprintReport>();
		Map<Integer, String> typeMap = buildTypeMap();
		
		try
		{
			// The order matters: updateStatesInfo always creates and puts a fresh report for each
			// type it sees, so running it after the other passes would discard their figures,
			// while the later passes reuse an existing report or create a zeroed one.
			updateStatesInfo(reports, result, typeMap);
			updateORMInfo(reports, result);
			updateContentInfo(reports, result, typeMap);
			
			return result;
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Reports every stream found by the all-streams query, each listing its component entries with
	 * item counts and content sizes. An empty repository gives an empty array.
	 */
	public IStreamFootprintReport[] getStreamFootprintReports() throws TeamRepositoryException {
		Map<UUID, StreamFootprintReport> reports = new HashMap<UUID, StreamFootprintReport>();
		
		try
		{
			calculateFootprintOfStreams(reports);
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
		
		// Map order is unspecified, so the array is not sorted by stream.
		return reports.values().toArray(new IStreamFootprintReport[reports.size()]);
	}
	

	/**
	 * The two arrays built from parms are parallel: index i holds the stream id and the component
	 * ids requested for that stream. If the same stream id appears twice, the later parameter's
	 * report replaces the earlier one in the map.
	 */
	public IStreamFootprintReport[] getSpecifiedStreamFootprintReports( IStreamFootprintParameter []  parms ) throws TeamRepositoryException {
		UUID []	 streamIds = getStreamIds( parms );
		String		[][]	 componentIds = getComponentIds( parms );
		Map<UUID, StreamFootprintReport> reports = new HashMap<UUID, StreamFootprintReport>();
		
		try {
			Connection conn = mediator.getTxConnection();
			int				i;
			 // All streams share one transactional connection; the component query text is rebuilt
			 // for each stream.
			 for (i = 0; i < streamIds.length; i++) {
				StreamFootprintReport fr = ScmadminFactory.eINSTANCE.createStreamFootprintReport();
				fr.setStreamId(streamIds[i]);
				reports.put(streamIds[i], fr);
				// A stream with no requested components still gets an empty report, and no query
				// is run for it.
				if	 (componentIds[i].length == 0)
					 continue;
				String query =  AdminStreamQueries.getSpecifiedComponentEntriesQuery(service);
				final Map<UUID, UUID> componentToConfigIds = new HashMap<UUID, UUID>();
				final Map<UUID, ComponentEntryFootprintReport> compReports = new HashMap<UUID, ComponentEntryFootprintReport>();
				// The stream id is the single fixed parameter, and this stream's component ids are
				// handed over as the block values that QueryByBlocksFactory fills into the query.
				ResultSet rs = QueryByBlocksFactory.exec(conn, query,  new Object []  { streamIds[i].getUuidValue() }, componentIds[i], null);
				try {
					while (rs.next()) {
						ComponentEntryFootprintReport cfr = ScmadminFactory.eINSTANCE.createComponentEntryFootprintReport();
						UUID	 componentId = UUID.valueOf(rs.getString(1));
						UUID	 configId = UUID.valueOf(rs.getString(2));
						componentToConfigIds.put(componentId, configId);
						cfr.setComponentId(componentId);
						compReports.put(componentId, cfr);
					}
					rs.close();
					rs = null;
				}
				finally {
					if (rs != null) {
						 try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}				 
					}
				}
				// Both counters look up each component's report in compReports, so the map must
				// already hold an entry for every key of componentToConfigIds.
				countVersionables(conn, compReports, componentToConfigIds);
				countContent(conn, compReports, componentToConfigIds);
				List<ComponentEntryFootprintReport> l = fr.getComponentReports();
				l.addAll(compReports.values());
			}
		} catch (SQLException e) {
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
		return reports.values().toArray(new IStreamFootprintReport[reports.size()]);
	}

	/**
	 * Converts each parameter's component UUIDs to their string form, one row per parameter in the
	 * same order as getStreamIds. A parameter with no components gets a zero-length row, which the
	 * caller treats as nothing to query.
	 */
	private String[][] getComponentIds(IStreamFootprintParameter[] parms) {
		String [][] result = new String [parms.length][];
		for (int i = 0; i < result.length; i++) {
			List<UUID> cmpIds = parms[i].getComponentIds();		 
			result[i] = new String[cmpIds.size()];
			int j = 0;
			for (UUID id : cmpIds) {
				result[i][j] = id.getUuidValue();
				j++;
			}
		}
		return result;
	}

	/**
	 * Picks the stream id from each parameter, keeping the parameter order so index i matches
	 * getComponentIds.
	 */
	private UUID[] getStreamIds(IStreamFootprintParameter[] parms) {
		UUID [] result = new UUID[parms.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = parms[i].getStreamId();
		}
		return result;
	}

	/**
	 * First fills the map with one empty report per stream, then completes each report in turn on
	 * the same connection.
	 */
	private void calculateFootprintOfStreams(Map<UUID, StreamFootprintReport> reports) throws TeamRepositoryException, SQLException {
		Connection conn = mediator.getTxConnection();
		queryForStreams(reports, conn);
		for (StreamFootprintReport r : reports.values()) {
			processStream(conn, r);
		}
	}

	protected static class ItemTypeInfo
	{
		public ItemType itemType;
		public int dbId;
		public EClass eClass;
		public List<EStructuralFeature> contentFeatures = new ArrayList<EStructuralFeature>();
	}
	
	/**
	 * Returns the DBIDs of registered types whose string form parses into an ItemType that is
	 * unmanaged. getCorruptVersionableStateHandles uses them as the IN list of item types.
	 */
	private List<Integer> getVersionableTypes() throws TeamRepositoryException {
		List<Integer> result = new ArrayList<Integer>();
		Map<String,Integer> typesMap = ItemTypesToDBIDs.INSTANCE.getTypesMap();
		for (Map.Entry<String,Integer> e : typesMap.entrySet()) {	 
			 String s = e.getKey();
			 Integer i = e.getValue();
			 ItemType type;
			try {
				type = ItemUtil.string2ItemType(s);
			} catch (IllegalArgumentException e1) {
				// Type strings that ItemUtil rejects with IllegalArgumentException are skipped
				// rather than failing the whole report.
				continue;
			}
			 if (type != null && type.isUnmanaged()) {
				result.add(i);
			}
		}
		 return result;
	}

	/**
	 * Reads every component entry of the stream, records component to configuration, then fills
	 * item and content counts per component and adds the component reports to the stream report.
	 * If a component appears in two rows, the later configuration id wins.
	 */
	private void processStream(Connection conn, StreamFootprintReport r) throws TeamRepositoryException, SQLException {
		UUID streamId = r.getStreamId();
		ParameterizedQueryStruct query = AdminStreamQueries.getAllComponentEntriesQuery(service, streamId);
		
		final Map<UUID, UUID> componentToConfigIds = new HashMap<UUID, UUID>();
		final Map<UUID, ComponentEntryFootprintReport> reports = new HashMap<UUID, ComponentEntryFootprintReport>();
		
		{
			PreparedStatement stmt = conn.prepareStatement(query.query);
			try {
				int size = query.params.size();
				// JDBC parameters are 1-based, so parameter i of the struct goes to index i+1.
				for (int i=0; i < size; i++) {
					stmt.setObject(i+1, query.params.get(i));
				}
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						ComponentEntryFootprintReport fr = ScmadminFactory.eINSTANCE.createComponentEntryFootprintReport();
						UUID componentId = UUID.valueOf(rs.getString(1));
						UUID configId = UUID.valueOf(rs.getString(2));
						componentToConfigIds.put(componentId, configId);
						fr.setComponentId(componentId);
						reports.put(componentId, fr);
					}
					rs.close();
					rs = null;
				}
				finally {
					if (rs != null)
					{
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}				
					}
				}
				stmt.close();
				stmt = null;
			}
			finally
			{
				if (stmt != null)
				{
					try {
						stmt.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}				
				}
			}
		}
		
		// A stream with no component entries keeps an empty component list and skips both counting
		// queries.
		if (!componentToConfigIds.isEmpty()) {
			countVersionables(conn, reports, componentToConfigIds);
			countContent(conn, reports, componentToConfigIds);
		}
		List<ComponentEntryFootprintReport> l = r.getComponentReports();
		l.addAll(reports.values());
	}

	/**
	 * Adds each configuration's expanded and compressed content sizes to the report of the
	 * component that owns it. Rows come back keyed by configuration id, so the map is first
	 * inverted to find the component.
	 */
	private void countContent(Connection conn, final Map<UUID, ComponentEntryFootprintReport> reports,
			final Map<UUID, UUID> componentToConfigIds) throws TeamRepositoryException, SQLException {
		int max = componentToConfigIds.size();
		if (max == 0) {
			return;
		}
		// Built from the same map as configIds, so every configuration id a row can return has a
		// component here.
		final Map<UUID, UUID> configToComponentIds = new HashMap<UUID, UUID>();		
		final ArrayList<UUID> configIds = new ArrayList<UUID>(componentToConfigIds.size());
		for (Map.Entry<UUID, UUID> e : componentToConfigIds.entrySet()) {
			UUID configId = e.getValue();				 
			configToComponentIds.put(configId, e.getKey());
			configIds.add(configId);
		}
		// Ids are sent in blocks of the provider's block size. For 250 configurations and a block
		// size of 100, the blocks hold 100, 100 and 50 ids.
		int step = mediator.getProvider().getBlockSize();
		int lastStep = -1;
		PreparedStatement stmt = null;
		String query = null;
		try {

			for (int i=0; i < max; i += step) {
				List<UUID> subList = configIds.subList(i, Math.min(max, i + step));
				int thisStep = subList.size();
				// A statement is prepared only when the block length changes, because the query
				// text depends on how many ids it takes. In the example above it is prepared for
				// 100, reused for the second block, then closed and prepared again for 50.
				if (thisStep != lastStep) {
					if (stmt != null) {
						 stmt.close();
						 stmt = null;
					}
					query = AdminStreamQueries.getContentCountForItemsInConfiguration(service, thisStep);
					stmt = conn.prepareStatement(query);
					lastStep = thisStep;
				}
				// the query takes the block of configuration ids three times
				int idx = 1;
				for (int j = 3; j != 0; j--) {
				 for (UUID id : subList) {
					stmt.setString(idx, id.getUuidValue());
					idx++;
				 }
				}
				// With 100 ids in the block, parameters 1 to 300 have been set at this point.
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String configId = rs.getString(1);
						long expanded_size = (long)rs.getLong(2);
						long compressed_size = (long)rs.getLong(3);
						// Several rows for the same configuration accumulate into its report
						// rather than replacing it.
						UUID componentId = configToComponentIds.get(UUID.valueOf(configId));
						ComponentEntryFootprintReport fr = reports.get(componentId);
						fr.setTotalContentCompressed(fr.getTotalContentCompressed() + compressed_size);
						fr.setTotalContentUncompressed(fr.getTotalContentUncompressed() + expanded_size);
					}
					rs.close();
					rs = null;
				} catch (SQLException sql) {
					logQueryError(query);
					throw sql;
				}
				finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException e){
							service.getLog().error(e);
						}
					}
				}
			}
			// The last statement is closed here; any earlier one was closed when the block length
			// changed.
			stmt.close();
			stmt = null;
		}			
		finally {

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					service.getLog().error(e);
				}
			}
		}
	}

	/**
	 * Sets each component's item count to the number of versionables in its configuration, using
	 * the same block and three-times parameter scheme as countContent.
	 */
	private void countVersionables(Connection conn,
			final Map<UUID, ComponentEntryFootprintReport> reports,
			final Map<UUID, UUID> componentToConfigIds) throws SQLException, TeamRepositoryException {
		int max = componentToConfigIds.size();
		if (max == 0) {
			return;
		}
		final Map<UUID, UUID> configToComponentIds = new HashMap<UUID, UUID>();
		final ArrayList<UUID> configIds = new ArrayList<UUID>(componentToConfigIds.size());
		for (Map.Entry<UUID, UUID> e : componentToConfigIds.entrySet()) {
			UUID componentId = e.getKey();
			UUID configId = e.getValue();
			configToComponentIds.put(configId, componentId);
			ComponentEntryFootprintReport fr = reports.get(componentId);
			// Counts start at 0 so that components with no returned rows report zero, and rows are
			// added on top.
			fr.setNumItems(0L);
			configIds.add(configId);
		}
		int step = mediator.getProvider().getBlockSize();
		int lastStep = -1;
		PreparedStatement stmt = null;
		String query = null;
		try {

			for (int i=0; i < max; i += step) {
				List<UUID> subList = configIds.subList(i, Math.min(max, i + step));
				int thisStep = subList.size();
				if (thisStep != lastStep) {
					if (stmt != null) {
						 stmt.close();
						 stmt = null;
					}
					query = AdminStreamQueries.getConfigurationCountQuery(service, thisStep);
					stmt = conn.prepareStatement(query);
					lastStep = thisStep;
				}
				// the query takes the block of configuration ids three times
				int idx = 1;
				for (int j = 3; j != 0; j--) {
					for (UUID id : subList) {
						stmt.setString(idx, id.getUuidValue());
						idx++;
					 }
				}
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String s = rs.getString(1);
						UUID configurationId = UUID.valueOf(s);
						UUID componentId = configToComponentIds.get(configurationId);
						ComponentEntryFootprintReport fr = reports.get(componentId);
						long numVersionables = rs.getLong(2);
						// Adding rather than setting lets several rows for one configuration sum
						// into a single total.
						long total = fr.getNumItems() + numVersionables; 
						fr.setNumItems(total);
					}
					rs.close();
					rs = null;
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}
					}
				}
			}
			stmt.close();
			stmt = null;
		} catch (SQLException sql) {
			// Any SQL failure in the loop logs the text of the query last prepared before it is
			// rethrown.
			logQueryError(query);
			throw sql;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					service.getLog().error(e);
				}
			}
		}
	}

	/**
	 * Logs the failing SQL between asterisks, which marks where the query text begins and ends.
	 */
	private void  logQueryError(String query) {
		service.getLog().error(new StringBuilder("SQL Exception for query *").append(query).append("*").toString());
	}

	/**
	 * Puts one empty report per stream id returned by the all-streams query; a stream id returned
	 * twice keeps only one report. Its query has no bound parameters.
	 */
	private void queryForStreams(Map<UUID, StreamFootprintReport> reports, Connection conn) throws MappingException, SQLException {
		ParameterizedQueryStruct query = AdminStreamQueries.getAllStreamsQuery(service);
		
		PreparedStatement stmt = conn.prepareStatement(query.query);
		try {
	
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next()) {
					StreamFootprintReport fr = ScmadminFactory.eINSTANCE.createStreamFootprintReport();
					UUID streamId = UUID.valueOf(rs.getString(1));
					fr.setStreamId(streamId);
					reports.put(streamId, fr);
				}
				rs.close();
				rs = null;
			} finally {
				if (rs != null)
				{
					try {
						rs.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
			stmt.close();
			stmt = null;
		} catch (SQLException sql) {
			logQueryError(query.query);
			throw sql;
		}
		finally {
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					service.getLog().error(e);
				}
			}
		}
	}

	/**
	 * Creates a report for every item type that has states and fills its state size, state count
	 * and item count. The ORM and content figures start at 0 for the later passes to fill.
	 */
	private void updateStatesInfo(Map<String, ItemTypeFootprintReport> reports, RepoFootprintReport result, Map<Integer, String> typeMap) throws SQLException, TeamRepositoryException
	{
		Connection conn = mediator.getTxConnection();
		String query = getStatesQuery();
		Statement stmt = conn.createStatement();
		try
		{
			ResultSet rs = stmt.executeQuery(query);
			try
			{
				while (rs.next())
				{
					int type = rs.getInt(1);
					// A DBID missing from the type map means the registry and the table disagree,
					// and the whole report fails.
					String ns = typeMap.get(type);
					if (ns == null)
						throw new IllegalStateException("unknown type " + type);
					ItemTypeFootprintReport r = ScmadminFactory.eINSTANCE.createItemTypeFootprintReport();
					reports.put(ns, r);
					List<ItemTypeFootprintReport> l = result.getItemTypeFootprintReports();
					l.add(r);
					// The key is split at its first '#'; "a.b#File" gives namespace "a.b" and name
					// "File". A key without '#' makes substring throw.
					int idx = ns.indexOf('#');
					String namespace = ns.substring(0, idx);
					String name = ns.substring(idx + 1);
					r.setName(name);
					r.setNamespace(namespace);
					r.setSize(rs.getLong(2));
					r.setNumStates(rs.getLong(3));
					r.setNumItems(rs.getLong(4));
					r.setContentSize(0L);
					r.setPersistedContentSize(0L);
					r.setOrmSize(0L);
				}
				
				rs.close();
				rs = null;
			}
			catch (SQLException sql)
			{
				logQueryError(query);
				throw sql;
			}
			finally
			{
				if (rs != null)
				{
					try {
						rs.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
			stmt.close();
			stmt = null;
		}
		finally
		{
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					service.getLog().error(e);
				}
			}
		}
	}
	
	/**
	 * Inverts the registry's string to DBID map so SQL results can be turned back into type
	 * strings. If two strings share a DBID, the one met last wins.
	 */
	private Map<Integer,String> buildTypeMap() throws TeamRepositoryException {
		Map<String,Integer> t2db = ItemTypesToDBIDs.INSTANCE.getTypesMap();
		// Sizing to size/0.75 lets the map hold every entry without rehashing at the default load
		// factor.
		Map<Integer,String> inverse = new HashMap<Integer,String>((int)(t2db.size() / 0.75));
		for (Map.Entry<String,Integer> e : t2db.entrySet()) {
			inverse.put(e.getValue(), e.getKey());
		}
		return inverse;
	}

	/**
	 * For each registered item type with a table map, sums the byte lengths of all columns in its
	 * primary table and every child table, and counts the primary rows. The sum becomes the type's
	 * ORM size.
	 */
	private void updateORMInfo(Map<String, ItemTypeFootprintReport> reports, RepoFootprintReport result) throws SQLException, TeamRepositoryException
	{
		IItemType[] types = IItemType.IRegistry.INSTANCE.getAllItemTypes();
		ItemTypesToDBIDs t2db = ItemTypesToDBIDs.INSTANCE;
        IMappingService mapping = (IMappingService) service.getService(IMappingService.class);
        IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
        IDbProvider dbProvider = md.getDbProvider();

        RepositoryPackage rpkg = RepositoryPackage.eINSTANCE;
        EAttribute itemId = rpkg.getItemHandle_ItemId();
        for (IItemType type : types)
		{
			ItemTableMap map = mapping.getTableMapFor(type);
			// Types without a table map are skipped and get no ORM size.
			if (map != null)
			{
				String discColumn;
				int dbId;
				String itemIdCol = null;
				
				// When the table carries a discriminator column, rows are limited to those whose
				// discriminator equals this type's DBID, and child rows are matched to parent rows
				// through the item id column.
				if (map.getInheritanceDiscriminatorColumn() != null)
				{
					discColumn = map.getInheritanceDiscriminatorColumn().getDbName();
					dbId = t2db.getDBID(type);
					itemIdCol = mapping.getColumnDbNameForPath(type, new EStructuralFeature[] { itemId });
				}
				else 
				{
					discColumn = null;
					// Without a discriminator no filter is added, so every row of each table is
					// counted for this type.
					dbId = -1; 
					itemIdCol = null;
				}
				
				List<ChildTableMap> allChildren = new ArrayList<ChildTableMap>();
				map.collectAllChildTables(allChildren);
				
				// The primary table map goes first, so the depth-1 query runs before the child
				// queries.
				List<TableMap> allTableMaps = new ArrayList<TableMap>(allChildren.size() + 1);
				allTableMaps.add(map);
				allTableMaps.addAll(allChildren);
				
				Connection conn = mediator.getTxConnection();

				long size = 0;
				long numItems = 0;
				for (TableMap m : allTableMaps) {
					
					int depth = m.getDepth();
					// Depth 1 is the primary table, depth 2 a direct child and greater depths
					// deeper descendants; anything below 1 cannot be mapped to a query.
					if (depth < 1) {
						throw new IllegalStateException("Illegal depth " + depth);
					}
					switch (depth)
					{
						// Only the primary table yields the row count; child tables add to size
						// alone.
						case 1:
							StringBuilder primaryTableQuery = new StringBuilder("SELECT COUNT(*), SUM(");
							
							boolean first = true;
							for (Column c : m.getTable().getColumns())
							{
								if (!first)
								{
									primaryTableQuery.append(" + ");
								}
								else
								{
									first = false;
								}
								// Each column adds its own length term, so a row's size is the sum
								// of its column lengths.
								appendLength(primaryTableQuery, new StringBuilder("t.").append(c.getDbName()).toString(), dbProvider);
							}
							primaryTableQuery.append(") FROM ");
							primaryTableQuery.append(m.getQualifiedName());
							primaryTableQuery.append(" t");

							if (discColumn != null)
							{
								primaryTableQuery.append(" WHERE t.");
								primaryTableQuery.append(discColumn);
								primaryTableQuery.append("=");
								primaryTableQuery.append(dbId);
							}

							Statement stmt = conn.createStatement();
							try
							{
								ResultSet rs = stmt.executeQuery(primaryTableQuery.toString());
								try
								{
									boolean goneOnce = false;
									// An aggregate without GROUP BY returns exactly one row, so a
									// second row means the SQL is not what this code expects.
									while (rs.next())
									{
										if (goneOnce)
											throw new IllegalStateException("Only expecting 1 row");
										goneOnce = true;
										numItems = rs.getInt(1);
										size += rs.getLong(2);
									}

									rs.close();
									rs = null;
								}
								finally
								{
									if (rs != null)
									{
										try {
											rs.close();
										} catch (SQLException e) {
											service.getLog().error(e);
										}
									}
								}
								stmt.close();
								stmt = null;
							}
							finally
							{
								if (stmt != null)
								{
									try {
										stmt.close();
									} catch (SQLException e) {
										service.getLog().error(e);
									}
								}
							}
							break;
						// Child rows are tied to the filtered primary rows through the child's
						// parent key column.
						case 2:
							StringBuilder depth2TableQuery = new StringBuilder("SELECT SUM(");
							boolean first2nd = true;
							for (Column c : m.getTable().getColumns())
							{
								if (!first2nd)
								{
									depth2TableQuery.append(" + ");
								}
								else
								{
									first2nd = false;
								}
								appendLength(depth2TableQuery, new StringBuilder("t.").append(c.getDbName()).toString(), dbProvider);
							}
							depth2TableQuery.append(") FROM ");
							depth2TableQuery.append(m.getQualifiedName());
							depth2TableQuery.append(" t");

							if (discColumn != null)
							{
								depth2TableQuery.append(", ");
								depth2TableQuery.append(map.getQualifiedName());
								depth2TableQuery.append(" p ");
								depth2TableQuery.append(" WHERE p.");
								depth2TableQuery.append(discColumn);
								depth2TableQuery.append("=");
								depth2TableQuery.append(dbId);
								depth2TableQuery.append(" AND p.");
								depth2TableQuery.append(itemIdCol);
								depth2TableQuery.append("=t.");
								depth2TableQuery.append( ((ChildTableMap)m).getParentKeyColumn().getDbName());
							}
							
							Statement stmt2 = conn.createStatement();
							try
							{
								ResultSet rs = stmt2.executeQuery(depth2TableQuery.toString());
								try
								{
									boolean goneOnce = false;
									while (rs.next())
									{
										if (goneOnce)
											throw new IllegalStateException("Only expecting 1 row");
										goneOnce = true;
										size += rs.getLong(1);
									}

									rs.close();
									rs = null;
								}
								finally
								{
									if (rs != null)
									{
										try {
											rs.close();
										} catch (SQLException e) {
											service.getLog().error(e);
										}
									}
								}
								stmt2.close();
								stmt2 = null;
							}
							finally
							{
								if (stmt2 != null)
								{
									try {
										stmt2.close();
									} catch (SQLException e) {
										service.getLog().error(e);
									}
								}
							}
							break;
						// Tables deeper than depth 2 are tied to the primary rows through their
						// root key column instead of a parent key.
						default:
							StringBuilder depthnTableQuery = new StringBuilder("SELECT SUM(");
							boolean first3rd = true;
							for (Column c : m.getTable().getColumns())
							{
								if (!first3rd)
								{
									depthnTableQuery.append(" + ");
								}
								else
								{
									first3rd = false;
								}
								appendLength(depthnTableQuery, new StringBuilder("t.").append(c.getDbName()).toString(), dbProvider);
							}
							depthnTableQuery.append(") FROM ");
							depthnTableQuery.append(m.getQualifiedName());
							depthnTableQuery.append(" t");

							if (discColumn != null)
							{
								depthnTableQuery.append(", ");
								depthnTableQuery.append(map.getQualifiedName());
								depthnTableQuery.append(" p ");
								depthnTableQuery.append(" WHERE p.");
								depthnTableQuery.append(discColumn);
								depthnTableQuery.append("=");
								depthnTableQuery.append(dbId);
								depthnTableQuery.append(" AND p.");
								depthnTableQuery.append(itemIdCol);
								depthnTableQuery.append("=t.");
								depthnTableQuery.append( ((ChildTableMap)m).getRootKeyColumn().getDbName());
							}
							
							Statement stmt3 = conn.createStatement();
							try
							{
								ResultSet rs = stmt3.executeQuery(depthnTableQuery.toString());
								try
								{
									boolean goneOnce = false;
									while (rs.next())
									{
										if (goneOnce)
											throw new IllegalStateException("Only expecting 1 row");
										goneOnce = true;
										size += rs.getLong(1);
									}

									rs.close();
									rs = null;
								}
								finally
								{
									if (rs != null)
									{
										try {
											rs.close();
										} catch (SQLException e) {
											service.getLog().error(e);
										}
									}
								}
								stmt3.close();
								stmt3 = null;
							}
							finally
							{
								if (stmt3 != null)
								{
									try {
										stmt3.close();
									} catch (SQLException e) {
										service.getLog().error(e);
									}
								}
							}
							break;
					}
				}
			
				// Looks up the report under the same string key that updateStatesInfo used.
				String typeStr = ItemUtil.itemType2String(type);
				ItemTypeFootprintReport r = reports.get(typeStr);
				// A type with mapped rows but no states gets a new report, with the primary row
				// count used for both states and items.
				if (r == null)
				{
					r = ScmadminFactory.eINSTANCE.createItemTypeFootprintReport();
					reports.put(typeStr, r);
					List<ItemTypeFootprintReport> l = result.getItemTypeFootprintReports();
					l.add(r);
					String namespace = type.getNamespaceURI();
					String name = type.getName();
					r.setName(name);
					r.setNamespace(namespace);
					r.setSize(0L);
					r.setNumStates(numItems);
					r.setNumItems(numItems);
					r.setContentSize(0L);
					r.setPersistedContentSize(0L);
				}
				
				// The ORM size is set rather than added, since each type is visited once here.
				r.setOrmSize(size);
			}
			
		}
		
	}

	/**
	 * Runs the repository content query and then the SCM content query; both add into the same
	 * reports, so a type's content size is the sum of the two.
	 */
	private void updateContentInfo(Map<String, ItemTypeFootprintReport> reports, RepoFootprintReport result, Map<Integer, String> typeMap) throws SQLException, TeamRepositoryException
	{
		updateContentInfo(reports, result, typeMap, getRepoContentQuery());
		updateContentInfo(reports, result, typeMap, getSCMContentQuery());
	}

	/**
	 * Adds column 2 to the content size and column 3 to the persisted content size of the type in
	 * column 1. A type seen only here gets a zeroed report first.
	 */
	private void updateContentInfo(Map<String, ItemTypeFootprintReport> reports, RepoFootprintReport result, Map<Integer, String> typeMap, String query) throws SQLException, TeamRepositoryException
	{
		Connection conn = mediator.getTxConnection();
		Statement stmt = conn.createStatement();
		try
		{
			ResultSet rs = stmt.executeQuery(query);
			try
			{
				while (rs.next())
				{
					int type = rs.getInt(1);
					String ns = typeMap.get(type);
					if (ns == null)
						throw new IllegalStateException("unknown type " + type);
					ItemTypeFootprintReport r = reports.get(ns);
					if (r == null)
					{
						r = ScmadminFactory.eINSTANCE.createItemTypeFootprintReport();
						reports.put(ns, r);
						List<ItemTypeFootprintReport> l = result.getItemTypeFootprintReports();
						l.add(r);
						int idx = ns.indexOf('#');
						String namespace = ns.substring(0, idx);
						String name = ns.substring(idx + 1);
						r.setName(name);
						r.setNamespace(namespace);
						r.setSize(0L);
						r.setNumStates(0L);
						r.setNumItems(0L);
						r.setOrmSize(0L);
					}
					
					// The sums are added, not set, because the second query adds to what the first
					// wrote.
					r.setContentSize(r.getContentSize() + rs.getLong(2));
					r.setPersistedContentSize(r.getPersistedContentSize() + rs.getLong(3));
				}
				rs.close();
				rs = null;
			}
			finally
			{
				if (rs != null)
				{
					try {
						rs.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
			stmt.close();
			stmt = null;
		}
		finally
		{
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					service.getLog().error(e);
				}
			}
		}
	}

	public IThreadStackTraceReport[] getStackDumps() throws TeamRepositoryException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Reads the six statistic rows of getConfigurationStatsQuery, each tagged with a StatsIds
	 * ordinal, and copies their counts into one report. Each statistic must arrive exactly once.
	 */
	public IConfigurationReport getConfigurationReport() throws TeamRepositoryException
	{
		try
		{
			ConfigurationReport r = ScmadminFactory.eINSTANCE.createConfigurationReport();
			Connection conn = mediator.getTxConnection();
			String query = getConfigurationStatsQuery();
			Statement stmt = conn.createStatement();
			try
			{
				ResultSet rs = stmt.executeQuery(query);
				try
				{
					int pmask = 0;
					while (rs.next())
					{
						int ordinal = rs.getInt(1);
						// Ordinals come from the query's first column, so a value outside the enum
						// means the SQL and the enum do not match.
						if (ordinal < 0 || ordinal >= StatsIds.values().length)
							throw new IllegalStateException("Ordinal outside of enum range " + ordinal);
						// pmask keeps one bit per statistic already seen. Rows for
						// CONFIGURATION_STATS and BASE_SELECTION_STATS set bits 0 and 2, giving 5.
						int mask = 1 << ordinal;
						StatsIds id = StatsIds.values()[ordinal];
						// A repeated statistic throws instead of overwriting the earlier values.
						if ((pmask & mask) != 0)
							throw new IllegalStateException("Multiple rows for " + id.name());
						pmask |= mask;
						switch (id)
						{
							case CONFIGURATION_STATS:
								r.setNumConfigurations(rs.getLong(2));
								r.setNumConfigurationsWithOverrides(rs.getLong(3));
								break;
							case SELECTION_STATS:
								r.setNumSelections(rs.getLong(2));
								break;
							case BASE_SELECTION_STATS:
								{
									long totalBase = rs.getLong(2);
									long overridden = rs.getLong(3);
									r.setNumSelectionsOverridden(overridden);
									// With 10 base selections of which 4 are matched by an
									// overrides selection, 4 are overridden and 6 are not.
									r.setNumSelectionsNotOverridden(totalBase - overridden);
								}
								break;
							case OVERRIDES_SELECTION_STATS:
								{
									long newSelections = rs.getLong(2);
									long nullOverride = rs.getLong(3);
									r.setNumNewSelectionsInOverrides(newSelections);
									r.setNumSelectionsOverriddenWithNull(nullOverride);
								}
								break;
							case COMPLETELY_OVERRIDDEN_CONFIG_STATS:
								{
									long numOverriden = rs.getLong(2);
									r.setNumConfigurationsCompletelyOverridden(numOverriden);
								}
								break;
							case COMPLETELY_OVERRIDDEN_SELECTION_STATS:
								{
									long numSavedByOverrides = rs.getLong(2);
									r.setNumSelectionsSavedByCompleteOverride(numSavedByOverrides);
								}
								break;
							default:
								throw new IllegalStateException("Unknown statistic " + id.name());
						}
					}
					rs.close();
					rs = null;
					
					// assert data sanity
					if (pmask != ((1 << StatsIds.values().length) - 1))
					{
						// With all six rows pmask is (1 << 6) - 1 = 63; otherwise the first
						// statistic whose bit is missing is named.
						for (StatsIds id : StatsIds.values())
						{
							if ((pmask & (1 << id.ordinal())) == 0)
							{
								throw new IllegalStateException("Did not receive a row for " + id.name());
							}
						}
						
						// in theory this is impossible
						throw new IllegalStateException("Something is wrong with pmask " + pmask);
					}

					// The configurations statistic counts only configurations whose overrides id
					// is their own id, so those whose overrides id differs are added to give the
					// total.
					r.setNumConfigurations(r.getNumConfigurations() + r.getNumConfigurationsCompletelyOverridden());
				}
				finally
				{
					if (rs != null)
					{
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}
					}
				}
				stmt.close();
				stmt = null;
			}
			finally
			{
				if (stmt != null)
				{
					try {
						stmt.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
			return r;
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
	}
	
	/**
	 * Builds six SELECTs joined by UNION ALL, each starting with its StatsIds ordinal so
	 * getConfigurationReport can tell the rows apart. Every branch returns three columns, padding
	 * with 0 where only one count is needed, since UNION ALL needs the same column count in each
	 * branch.
	 */
	public String getConfigurationStatsQuery() throws TeamRepositoryException
	{
		IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  	Schema s=md.getSchema("com.ibm.team.scm");
		
		Table configurations = s.getTable("CONFIGURATION");
		String configId = configurations.getColumnName("ITEMID");
		String baseConfig = configurations.getColumnName("BASECONFIGURATION.ITEMID");
		String ovrConfig = configurations.getColumnName("OVERRIDESCONFIGURATION.ITEMID");
		
		Table selections = s.getTable("CONFIGURATION.SELECTIONS");
		String selectionItemId = selections.getColumnName("ITEM.ITEMID");
		String selectionState = selections.getColumnName("STATE");
		String selectionParentId = selections.getColumnName("JZ_PARENT_ID");
		String selectionLockedBy = selections.getColumnName("LOCKEDBY");
		
		StringBuilder q = new StringBuilder();
		q.append("(SELECT ");
		q.append(StatsIds.CONFIGURATION_STATS.ordinal());
		q.append(", COUNT(*), COUNT(");
		q.append(baseConfig);
		q.append(") FROM ");
		q.append(configurations.getQualifiedName());
		// Counts configurations whose overrides id equals their own id, and how many of them have
		// a base configuration.
		q.append(" config WHERE config.");
		q.append(ovrConfig);
		q.append(" = config.");
		q.append(configId);
		q.append(") UNION ALL ");
		q.append("(SELECT ");
		q.append(StatsIds.SELECTION_STATS.ordinal());
		// Total number of selection rows in the table.
		q.append(", COUNT(*), 0 FROM ");
		q.append(selections.getQualifiedName());
		q.append(") UNION ALL ");
		q.append("(SELECT ");
		q.append(StatsIds.BASE_SELECTION_STATS.ordinal());
		// how many base selections are overridden by overrides selections
		q.append(", COUNT(*), COUNT(ovsel.id) FROM (SELECT config.");
			q.append(configId);
			q.append(" AS id, overrides_selections.");
			q.append(selectionItemId);
			q.append(" AS item_id FROM ");
			q.append(configurations.getQualifiedName());
			q.append(" config JOIN ");
			q.append(selections.getQualifiedName());
			q.append(" overrides_selections ON config.");
			q.append(configId);
			q.append(" = overrides_selections.");
			q.append(selectionParentId);
			q.append(" WHERE config.");
			q.append(ovrConfig);
			q.append(" = config.");
			q.append(configId);
			q.append(" AND config.");
			q.append(baseConfig);
			q.append(" IS NOT NULL");
		// The right outer join keeps every base selection; COUNT(ovsel.id) counts only those with
		// an overrides selection for the same configuration and item.
		q.append(") ovsel RIGHT OUTER JOIN (SELECT config.");
			q.append(configId);
			q.append(" AS id, base_selections.");
			q.append(selectionItemId);
			q.append(" AS item_id FROM ");
			q.append(configurations.getQualifiedName());
			q.append(" config JOIN ");
			q.append(selections.getQualifiedName());
			q.append(" base_selections ON config.");
			q.append(baseConfig);
			q.append(" = base_selections.");
			q.append(selectionParentId);
			q.append(" WHERE config.");
			q.append(ovrConfig);
			q.append(" = config.");
			q.append(configId);
			q.append(" AND config.");
			q.append(baseConfig);
			q.append(" IS NOT NULL");
		q.append(") basesel ON ovsel.id = basesel.id AND ovsel.item_id = basesel.item_id) ");

		q.append("UNION ALL ");
		q.append("(SELECT ");
		q.append(StatsIds.OVERRIDES_SELECTION_STATS.ordinal());
		// number of overrides selections not matched in the base, and of those overridden with null
		q.append(", COUNT(*) - COUNT(basesel.id), COUNT(*) - COUNT(COALESCE(ovsel.state, ovsel.lockedby)) FROM (SELECT config.");
			q.append(configId);
			q.append(" AS id, overrides_selections.");
			q.append(selectionItemId);
			q.append(" AS item_id, overrides_selections.");
			q.append(selectionLockedBy);
			q.append(" AS lockedby, overrides_selections.");
			q.append(selectionState);
			q.append(" AS state FROM ");
			q.append(configurations.getQualifiedName());
			q.append(" config JOIN ");
			q.append(selections.getQualifiedName());
			q.append(" overrides_selections ON config.");
			q.append(configId);
			q.append(" = overrides_selections.");
			q.append(selectionParentId);
			q.append(" WHERE config.");
			q.append(ovrConfig);
			q.append(" = config.");
			q.append(configId);
			q.append(" AND config.");
			q.append(baseConfig);
			q.append(" IS NOT NULL");
		// The left outer join keeps every overrides selection; a NULL basesel.id marks one with no
		// base selection for the same item, and a NULL result of COALESCE marks one whose state
		// and lockedby are both NULL.
		q.append(") ovsel LEFT OUTER JOIN (SELECT config.");
			q.append(configId);
			q.append(" AS id, base_selections.");
			q.append(selectionItemId);
			q.append(" AS item_id FROM ");
			q.append(configurations.getQualifiedName());
			q.append(" config JOIN ");
			q.append(selections.getQualifiedName());
			q.append(" base_selections ON config.");
			q.append(baseConfig);
			q.append(" = base_selections.");
			q.append(selectionParentId);
			q.append(" WHERE config.");
			q.append(ovrConfig);
			q.append(" = config.");
			q.append(configId);
			q.append(" AND config.");
			q.append(baseConfig);
			q.append(" IS NOT NULL");
		q.append(") basesel ON ovsel.id = basesel.id AND ovsel.item_id = basesel.item_id) ");

		// how many configurations are completely overridden with base config?
		q.append("UNION ALL ");
		q.append("(SELECT ");
		q.append(StatsIds.COMPLETELY_OVERRIDDEN_CONFIG_STATS.ordinal());
		// Counts configurations whose overrides id differs from their own id;
		// getConfigurationReport adds this to the configuration total.
		q.append(", COUNT(*), 0 FROM ");
		q.append(configurations.getQualifiedName());
		q.append(" config WHERE config.");
		q.append(ovrConfig);
		q.append(" <> config.");
		q.append(configId);
		q.append(") ");
		
		// how many selections completely override base selections -- redundant selections?
		q.append("UNION ALL ");
		q.append("(SELECT ");
		q.append(StatsIds.COMPLETELY_OVERRIDDEN_SELECTION_STATS.ordinal());
		// Sums, per overrides configuration, its selections with a non-null state plus the base
		// selections it has no selection for.
		q.append(", SUM(counts.cnt), 0 FROM (");
			q.append("SELECT ovrcnt.id AS id, ovrcnt.cnt + basecnt.cnt AS cnt FROM ");
			// ovrcnt counts, for each distinct pair of overrides and base configuration, the
			// overrides configuration's selections whose state is not NULL.
			q.append("(SELECT config.ovr AS id, COUNT(*) AS cnt FROM ");
				q.append("(SELECT DISTINCT cfg.");
					q.append(ovrConfig);
					q.append(" AS ovr, cfg.");
					q.append(baseConfig);
					q.append(" AS base FROM ");
					q.append(configurations.getQualifiedName());
					q.append(" cfg WHERE cfg.");
					q.append(ovrConfig);
					q.append(" <> cfg.");
					q.append(configId);
					q.append(" AND cfg.");
					q.append(baseConfig);
					q.append(" IS NOT NULL");
				q.append(") config ");
				q.append("LEFT OUTER JOIN ");
				q.append(selections.getQualifiedName());
				q.append(" ovr_sel ON ovr_sel.");
					q.append(selectionParentId);
					q.append(" = config.ovr ");
				q.append("LEFT OUTER JOIN ");
				q.append(selections.getQualifiedName());
				q.append(" base_sel on base_sel.");
					q.append(selectionParentId);
					q.append(" = config.base AND base_sel.");
					q.append(selectionItemId);
					q.append(" = ovr_sel.");
					q.append(selectionItemId);
				q.append(" WHERE ovr_sel.");
					q.append(selectionState);
					q.append(" IS NOT NULL ");
					q.append("GROUP BY config.ovr");
			q.append(") ovrcnt JOIN ");
			
			// basecnt counts the base configuration's selections for which the overrides
			// configuration has no selection with the same item id.
			q.append("(SELECT config.ovr AS id, COUNT(*) AS cnt FROM ");
				q.append("(SELECT DISTINCT cfg.");
					q.append(ovrConfig);
					q.append(" AS ovr, cfg.");
					q.append(baseConfig);
					q.append(" AS base FROM ");
					q.append(configurations.getQualifiedName());
					q.append(" cfg WHERE cfg.");
					q.append(ovrConfig);
					q.append(" <> cfg.");
					q.append(configId);
					q.append(" AND cfg.");
					q.append(baseConfig);
					q.append(" IS NOT NULL");
				q.append(") config ");
				q.append("LEFT OUTER JOIN ");
				q.append(selections.getQualifiedName());
				q.append(" base_sel ON base_sel.");
					q.append(selectionParentId);
					q.append(" = config.base ");
				q.append("LEFT OUTER JOIN ");
				q.append(selections.getQualifiedName());
				q.append(" ovr_sel ON ovr_sel.");
					q.append(selectionParentId);
					q.append(" = config.ovr");
					q.append(" AND base_sel.");
					q.append(selectionItemId);
					q.append(" = ovr_sel.");
					q.append(selectionItemId);
				q.append(" WHERE ovr_sel.");
					q.append(selectionItemId);
					q.append(" IS NULL GROUP BY config.ovr");
			// The inner join keeps only overrides ids present in both counts.
			q.append(") basecnt ON basecnt.id = ovrcnt.id");
		// Joining back to the configuration rows repeats an overrides id's count once for each
		// configuration that points to it with a base, so SUM weights it by that number.
		q.append(") counts JOIN ");
		
			q.append("(SELECT cfg.");
				q.append(ovrConfig);
				q.append(" AS ovr FROM ");
				q.append(configurations.getQualifiedName());
				q.append(" cfg WHERE cfg.");
				q.append(ovrConfig);
				q.append(" <> cfg.");
				q.append(configId);
				q.append(" AND cfg.");
				q.append(baseConfig);
				q.append(" IS NOT NULL");
			q.append(") config ON config.ovr = counts.id");
		q.append(")");
		return q.toString();
	}

	/**
	 * Combines three checks: versionable states missing from either ITEM_STATES or
	 * VERSIONABLE_QUERY, selections whose state has no ITEM_STATES row grouped by configuration,
	 * and content claims with no content row.
	 */
	public IScmSanityReport getScmSanityReport() throws TeamRepositoryException {
		try
		{
			IScmSanityReport result = ScmadminFactory.eINSTANCE.createScmSanityReport();
			// Runs first and uses its own queries on the transactional connection.
			result.getCorruptVersionables().addAll(Arrays.asList(getCorruptVersionableStateHandles()));
			
			Connection conn = mediator.getTxConnection();
			ParameterizedQueryStruct query = getSelectionsItemStateQuery();
			
			Map<UUID, CorruptConfigurationReport> perConfigReports = new HashMap<UUID, CorruptConfigurationReport>();
			int count = 0;
			PreparedStatement stmt = conn.prepareStatement(query.query);
			try
			{
				int parameterIndex = 1;
				for (Object o : query.params)
				{
					stmt.setObject(parameterIndex++, o);
				}
				ResultSet rs = stmt.executeQuery();
				try
				{
					// The count test stops after MAX_RESULTS handles, so very large repositories
					// report only the first 500 dangling selections by default.
					while (rs.next() && count < MAX_RESULTS)
					{
						count++;
						int type = rs.getInt(1);
						UUID itemId = UUID.valueOf(rs.getString(2));
						UUID stateId = UUID.valueOf(rs.getString(3));
						UUID configId = UUID.valueOf(rs.getString(4));
						CorruptConfigurationReport r = perConfigReports.get(configId);
						if (r == null)
						{
							r = ScmadminFactory.eINSTANCE.createCorruptConfigurationReport();
							r.setConfigurationId(configId);
							perConfigReports.put(configId, r);
						}
						// Column 1 holds the selection's item discriminator, which is read here as
						// an item type DBID.
						ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(type);
						
						IUnmanagedItemHandle item = (IUnmanagedItemHandle)ItemUtil.createItemHandle(itemType, itemId, stateId);
						r.getDanglingHandles().add(item);
					}
					rs.close();
					rs = null;
				}
				finally
				{
					if (rs != null)
					{
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}
					}
				}
				stmt.close();
				stmt = null;
			}
			finally
			{
				if (stmt != null)
				{
					try {
						stmt.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
			
			// Configurations with no dangling selection never get a report, so an empty list means
			// none were found within the cap.
			result.getCorruptConfigurations().addAll(perConfigReports.values());

			result.getCorruptContentClaims().addAll(getCorruptContentClaims());
			
			return result;
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Selects selections whose state id is set but has no ITEM_STATES row. The columns are
	 * discriminator, item id, state id and parent configuration id, the order getScmSanityReport
	 * reads them.
	 */
	private ParameterizedQueryStruct getSelectionsItemStateQuery() throws TeamRepositoryException
	{
	  IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  Schema repoSchema=md.getSchema("com.ibm.team.repository");
	  Table itemStates = repoSchema.getTable("ITEM_STATES");
	  String item_states_state_id = itemStates.getColumnName("KEY_UUID");
	  Schema scmSchema=md.getSchema("com.ibm.team.scm");
	  Table ssTable= scmSchema.getTable("CONFIGURATION.SELECTIONS");
	  String ss_state_id = ssTable.getColumnName("STATE");
	  String ss_item_id = ssTable.getColumnName("ITEM.ITEMID");
	  String ss_item_type = ssTable.getColumnName("JZ_ITEM_DISCRIMINATOR");
	  String ss_parent_id = ssTable.getColumnName("JZ_PARENT_ID");

	  ParameterizedQueryStruct result = new ParameterizedQueryStruct();
	  StringBuilder q = new StringBuilder();
	  q.append(
              "SELECT ss." + ss_item_type
            + ", ss." + ss_item_id
            + ", ss." + ss_state_id
            + ", ss." + ss_parent_id + " FROM "
            + ssTable.getQualifiedName() + " ss"
            + " LEFT OUTER JOIN " + itemStates.getQualifiedName() + " v"
            + " ON v." + item_states_state_id + " = ss." + ss_state_id
            + " WHERE ss." + ss_state_id + " IS NOT NULL AND v." + item_states_state_id + " IS NULL"
		  );
	  // Only the query text is set; the struct's params are left as they are, and
	  // getScmSanityReport binds whatever they hold.
	  result.query = q.toString();
	  return result;
	}

	/**
	 * Selects claimed content hashes that have no row in the SCM content table; a hash claimed
	 * several times is returned once per claim.
	 */
	private String getCorruptContentClaimsQuery() throws TeamRepositoryException
	{
		IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
		Schema s=md.getSchema("com.ibm.team.scm");
		Table content = s.getTable("CONTENT");
		Table contentClaimer = s.getTable("CONTENT_CLAIMER");
		String content_hash = content.getColumnName("HASH_CODE");
		String claimed_content = contentClaimer.getColumnName("CLAIMED_CONTENT_HASH");
		StringBuilder q = new StringBuilder();
		q.append("SELECT cc.");
		q.append(claimed_content);
		q.append(" FROM ");
		q.append(contentClaimer.getQualifiedName());
		q.append(" cc LEFT OUTER JOIN ");
		q.append(content.getQualifiedName());
		q.append(" c ON cc.");
		q.append(claimed_content);
		q.append(" = c.");
		q.append(content_hash);
		q.append(" WHERE c.");
		q.append(content_hash);
		q.append(" IS NULL");

		return q.toString();
	}
	
	/**
	 * Returns the claimed hashes without matching content, at most 100 of them. SQL errors are
	 * logged and rethrown as InternalRepositoryException.
	 */
	public List<String> getCorruptContentClaims() throws TeamRepositoryException
	{
		List<String> result = new ArrayList<String>();
		try
		{
			Connection conn = mediator.getTxConnection();
			String query = getCorruptContentClaimsQuery();
			PreparedStatement stmt = conn.prepareStatement(query);
			try
			{
				// Caps the result at 100 rows so a badly damaged repository still gives a bounded
				// report.
				stmt.setMaxRows(100);
				ResultSet rs = stmt.executeQuery();
				try
				{
					while (rs.next())
					{
						String contentHash = rs.getString(1);
						result.add(contentHash);
					}
					rs.close();
					rs = null;
				}
				finally
				{
					if (rs != null)
					{
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}
					}
				}
				stmt.close();
				stmt = null;
			}
			finally
			{
				if (stmt != null)
				{
					try {
						stmt.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
		
		return result;
	}

	
	///////////
	// Item States not in Versionable Query
	////////////
	
	public IUnmanagedItemHandle[] getCorruptVersionableStateHandles() throws TeamRepositoryException
	{
		// Handles are keyed by state id, so a state found by both queries below appears once, with
		// the second query's handle replacing the first.
		Map<UUID, IUnmanagedItemHandle> result = new HashMap<UUID, IUnmanagedItemHandle>();
		try
		{
			Connection conn = mediator.getTxConnection();
			String queryStr = getVersionableStateQuery();
			// The DBIDs of unmanaged types fill the IN list that the query text ends with.
			ResultSet rs = QueryByBlocksFactory.exec(conn, queryStr, null, getVersionableTypes().toArray(), null);
			try
			{
				while (rs.next())
				{
					int type = rs.getInt(1);
					UUID stateId = UUID.valueOf(rs.getString(2));
					UUID itemId = UUID.valueOf(rs.getString(3));
					ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(type);
					
					// The first query returns type, state id and item id, in that order.
					result.put(stateId, (IUnmanagedItemHandle)ItemUtil.createItemHandle(itemType, itemId, stateId));
				}
				rs.close();
				rs = null;
			}
			finally 
			{
				if (rs != null)
				{
					try {
						rs.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}				
			}
			
			// The second query looks the other way: VERSIONABLE_QUERY rows whose state has no
			// ITEM_STATES row.
			ParameterizedQueryStruct query = getVersionableStateQuery2();
			PreparedStatement stmt = conn.prepareStatement(query.query);
			try
			{
				int parameterIndex = 1;
				for (Object o : query.params)
				{
					stmt.setObject(parameterIndex++, o);
				}
				rs = stmt.executeQuery();
				try
				{
					while (rs.next())
					{
						int type = rs.getInt(1);
						UUID stateId = UUID.valueOf(rs.getString(2));
						ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(type);
						
						// These rows carry no item id, so the handle is built with
						// ITEM_ID_NOT_AVAILABLE.
						result.put(stateId, (IUnmanagedItemHandle)ItemUtil.createItemHandle(itemType, ITEM_ID_NOT_AVAILABLE, stateId));
					}
					rs.close();
					rs = null;
				}
				finally 
				{
					if (rs != null)
					{
						try {
							rs.close();
						} catch (SQLException e) {
							service.getLog().error(e);
						}
					}				
				}
				stmt.close();
				stmt = null;
			}
			finally
			{
				if (stmt != null)
				{
					try {
						stmt.close();
					} catch (SQLException e) {
						service.getLog().error(e);
					}
				}
			}
		}
		catch (SQLException e)
		{
			service.getLog().error(e);
			throw new InternalRepositoryException(e);
		}
		
		// Order follows the map and is unspecified.
		return result.values().toArray(new IUnmanagedItemHandle[result.size()]);
	}

	/**
	 * Selects item states that have no VERSIONABLE_QUERY row for their state id, returning type
	 * DBID, state id and item id.
	 */
	private String getVersionableStateQuery() throws TeamRepositoryException
	{
	  IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  Schema repoSchema=md.getSchema("com.ibm.team.repository");
	  Table itemStates = repoSchema.getTable("ITEM_STATES");
	  String item_states_state_id = itemStates.getColumnName("KEY_UUID");
	  String item_states_item_id = itemStates.getColumnName("ITEM_UUID");
	  String item_states_item_type = itemStates.getColumnName("ITEM_TYPE_DBID");
	  Schema scmSchema=md.getSchema("com.ibm.team.scm");
	  Table vqrTable= scmSchema.getTable("VERSIONABLE_QUERY");
	  String vqr_state_id = vqrTable.getColumnName("STATE");

	  StringBuilder q = new StringBuilder();
	  q.append("SELECT s.").append(item_states_item_type).append(", s.").append(item_states_state_id);
	  q.append(", s.").append(item_states_item_id);
	  q.append(" FROM ").append(itemStates.getQualifiedName()).append(" s");
	  q.append(" LEFT OUTER JOIN ").append(vqrTable.getQualifiedName()).append(" v");
	  q.append(" ON v.").append(vqr_state_id).append(" = s.").append(item_states_state_id);
	  q.append(" WHERE v.").append(vqr_state_id).append(" IS NULL");
	  // the IN list is completed by QueryByBlocksFactory
	  q.append(" AND s.").append(item_states_item_type).append(" IN ");
		  return q.toString();
	}

	/**
	 * Selects VERSIONABLE_QUERY rows whose state id has no ITEM_STATES row, returning the type
	 * DBID and state id.
	 */
	private ParameterizedQueryStruct getVersionableStateQuery2() throws TeamRepositoryException
	{
	  IComponentMetadataProviderManagerService md = (IComponentMetadataProviderManagerService)service.getService(IComponentMetadataProviderManagerService.class);
	  Schema repoSchema=md.getSchema("com.ibm.team.repository");
	  Table itemStates = repoSchema.getTable("ITEM_STATES");
	  String item_states_state_id = itemStates.getColumnName("KEY_UUID");
	  Schema scmSchema=md.getSchema("com.ibm.team.scm");
	  Table vqrTable= scmSchema.getTable("VERSIONABLE_QUERY");
	  String vqr_state_id = vqrTable.getColumnName("STATE");
	  String vqr_item_type = vqrTable.getColumnName("ITEM_TYPE_DBID");

	  ParameterizedQueryStruct result = new ParameterizedQueryStruct();
	  StringBuilder q = new StringBuilder();
	  q.append("SELECT v.").append(vqr_item_type).append(", v.").append(vqr_state_id);
	  q.append(" FROM ").append(vqrTable.getQualifiedName()).append(" v");
	  q.append(" LEFT OUTER JOIN ").append(itemStates.getQualifiedName()).append(" s");
	  q.append(" ON s.").append(item_states_state_id).append(" = v.").append(vqr_state_id);
	  q.append(" WHERE s.").append(item_states_state_id).append(" IS NULL");
	  result.query = q.toString();
	  return result;
	}
	
	/**
	 * Returns the same array it was given, so a caller can send a payload to the service and get
	 * it back unchanged.
	 */
	public Object[] echo(Object[] payload) throws TeamRepositoryException
	{
		return payload;
	}

	public Object[] echoDown(int size) throws TeamRepositoryException
	{
		return null;
	}

	public void echoUp(Object[] payload) throws TeamRepositoryException
	{
	}

	@Override
	public String livePatch(String name, String encoded) throws TeamRepositoryException {
		return null;
	}

	/**
	 * Each ordinal is both the tag in column 1 of a statistics row and the bit for that statistic
	 * in pmask. A new constant needs a matching SELECT branch and switch case, or
	 * getConfigurationReport throws "Did not receive a row" or "Unknown statistic".
	 */
	private enum StatsIds
	{
		CONFIGURATION_STATS,
		SELECTION_STATS,
		BASE_SELECTION_STATS,
		OVERRIDES_SELECTION_STATS,
		COMPLETELY_OVERRIDDEN_CONFIG_STATS,
		COMPLETELY_OVERRIDDEN_SELECTION_STATS
	}
}
