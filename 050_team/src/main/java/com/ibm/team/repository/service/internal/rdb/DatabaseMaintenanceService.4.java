package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.migration.internal.service.SimpleItemStatesKeyConversionUtil;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IndexDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.emf.ecore.EClass;

@ServiceName("Database Maintenance Service")
@ServiceDescription("A service used for maintaining an existing Repository database. "
		+ "This is an internal service used for system administration; it is not intended "
		+ "to be consumed by applications (clients). Provides <link>repository:com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService</link>. "
		+ "See also the abstract class it is based on: <link>repository:com.ibm.team.repository.service.internal.rdb.AbstractDatabaseService</link>. "
		+ "See also <link>repository:com.ibm.team.repository.service.internal.rdb.DatabaseCreationService</link>.")
@Comment("A service used for maintaining an existing Repository database.")
@Visibility("internal")
public class DatabaseMaintenanceService extends AbstractDatabaseService implements IDatabaseMaintenanceService {
	
	/**
	 * Throughput logging starts counting from the moment the move begins.
	 */
	private static class TotalProgress {
		private long startTime;
		private int totalCompleted = 0;
		private long throughputLastLogged = 0;
		
		public TotalProgress() {
			this.startTime = System.currentTimeMillis();
			this.throughputLastLogged = startTime;
		}
	}
	
	private static class ItemTypeProgress {
		private ItemType itemType;
		private long startTime;
		private final int totalRowsToMove;
		private int lastReportedProgress = 0;
		private int totalCompleted = 0;
		private int totalSkipped = 0;
		
		public ItemTypeProgress(ItemType itemType, int totalRowsToMove) {
			this.itemType = itemType;
			this.startTime = System.currentTimeMillis();
			this.totalRowsToMove = totalRowsToMove;
		}
	}

	static final String SINGLE_STATEMENT_MOVE_FAILED = Messages.getServerString("DatabaseMaintenanceService.singleStatementMoveFailed");
	private static JazzLog logger = JazzLog.getLog(DatabaseMaintenanceService.class);
	/**
	 * This configuration is used for rows whose join to the CIJT yields no value.
	 */
	private static final UUID CONFIGURATION_FOR_HOMELESS_ITEMS = UUID.valueOf("_h7hVUJgUEeSwFtifJn_cwg");
	private TotalProgress totalProgressData;
	
	private List<String> getSingleStatementMoveJoinSpecs(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		List<String> handlerProvidedSpecs = migrationHandler.getSingleStatementMoveJoinSpecs(eClass);
		if (handlerProvidedSpecs != null) {
			return handlerProvidedSpecs;
		}
		
		// These built-in specs apply only when the handler returns null. A handler that returns an
		// empty list disables join steps for the class.
		if ("ExecutionElementResult".equals(eClass.getName())) {
			List<String> result = new ArrayList<String>(2);
			result.add("com.ibm.rqm.execution/ExecutionResult.stepResults | itemId | JZ_PARENT_ID");
			result.add("com.ibm.rqm.execution/ExecutionTaskResult | itemId | projectArea.itemId");
			return result;
		} else if ("ManualExecutionScriptStepLookup".equals(eClass.getName())) {
			List<String> result = new ArrayList<String>(1);
			result.add("com.ibm.rqm.planning/ExecutionScript | itemId | projectArea.itemId");
			return result;
		}
		
		return Collections.emptyList();
	}
	
	private static class SingleStatmentMoveJoinStep {
		public final Table table;
		public final Column join1;
		public final Column join2;
		
		public SingleStatmentMoveJoinStep(Table table, Column join1, Column join2) {
			this.table = table;
			this.join1 = join1;
			this.join2 = join2;
		}
	}
	
	/**
	 * Parses the join specs ("schema/table | join1 | join2") for the given EClass into join steps.
	 */
	private List<SingleStatmentMoveJoinStep> getSingleStatementMoveJoinStep(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		List<String> handlerProvidedSpecs = getSingleStatementMoveJoinSpecs(eClass, migrationHandler);
		// With no specs, no steps are returned and the generated SQL gets no extra joins from
		// here.
		if (handlerProvidedSpecs.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<SingleStatmentMoveJoinStep> steps = new ArrayList<SingleStatmentMoveJoinStep>(handlerProvidedSpecs.size());
		// Each spec has the form "schema/table | join1 | join2", with spaces allowed around the
		// bars. For example, "com.ibm.rqm.execution/ExecutionResult.stepResults | itemId |
		// JZ_PARENT_ID" gives schema "com.ibm.rqm.execution", table "ExecutionResult.stepResults",
		// join1 "itemId" and join2 "JZ_PARENT_ID". find() is used rather than matches(), so text
		// around a matching spec is ignored.
		final String pattern = "([\\w\\.]+)/([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)\\s*\\|\\s*([\\w\\.]+)";
		Pattern joinSpecPattern = Pattern.compile(pattern);
		for (String spec : handlerProvidedSpecs) {
			Matcher matcher = joinSpecPattern.matcher(spec);
			if (!matcher.find()) {
				throw new TeamRepositoryException("Migration handler for " + eClass.getName() + " returned non-compliant join spec string: " + spec);
			}
			
			String schemaName = matcher.group(1);
			String tableName = matcher.group(2);
			String join1Name = matcher.group(3);
			String join2Name = matcher.group(4);
			Schema schema = getComponentMetadataProviderManagerService().getSchema(schemaName);
			Table table = schema.getTable(tableName);
			Column join1Column = table.findColumn(join1Name);
			Column join2Column = table.findColumn(join2Name);
			steps.add(new SingleStatmentMoveJoinStep(table, join1Column, join2Column));
		}
		
		return steps;
	}
	
	private boolean shouldSkipSingleStatementMoveAttempt(EClass eClass, IMigrationHandler migrationHandler) throws TeamRepositoryException {
		boolean resultFromHandler = migrationHandler.shouldSkipSingleStatementMoveAttempt(eClass);
		if (resultFromHandler) {
			return true;
		}
		
		String name = eClass.getName();
		// Classes on this list never use the pivot-based single-statement move. Join specs can
		// still turn it back on in doMoveVersionRows.
		if (("ArchivedApprovalGroup".equals(name)) ||
		    ("DatapoolRecordSelectionCriteria".equals(name)) ||
		    ("VersionedKeyword".equals(name)) ||
		    ("ExecutionSequenceResult".equals(name))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Joins are chained as q0, q1, and so on, where step i joins its join1 column to the previous
	 * alias's join2 column, and step 0 starts from alias "q" on firstStartColumnName. The last
	 * step's join2 column is then joined to the CIJT key. This expects at least one step.
	 */
	private void addJoinStepsToQuery(StringBuilder sb, List<SingleStatmentMoveJoinStep> joinSteps, String firstStartColumnName) {
		String currentShortName = null;
		for (int i = 0; i < joinSteps.size(); i++) {
			SingleStatmentMoveJoinStep joinStep = joinSteps.get(i);
			currentShortName = "q" + i;
			String previousShortName = "q";
			if (i != 0) {
				previousShortName += (i - 1);
			}
			
			String startColumnName;
			if (i == 0) {
				startColumnName = firstStartColumnName;
			} else {
				startColumnName = joinSteps.get(i-1).join2.getDbName();
			}
			sb.append(" left outer join ")
			  .append(joinStep.table.getQualifiedName())
			  .append(" ")
			  .append(currentShortName)
			  .append(" on ")
			  .append(previousShortName)
			  .append(".")
			  .append(startColumnName)
			  .append("=")
			  .append(currentShortName)
			  .append(".")
			  .append(joinStep.join1.getDbName());
		}
		// For two steps this appends "left outer join T0 q0 on q.start=q0.join1 left outer join T1
		// q1 on q0.join2a=q1.join1b left outer join {JAZZ.CIJT J} on q1.join2b = {J.KEY_COL}".
		sb.append(" left outer join {JAZZ.CIJT J} on ")
		  .append(currentShortName)
		  .append(".")
		  .append(joinSteps.get(joinSteps.size()-1).join2.getDbName())
		  .append(" = {J.KEY_COL}");
	}
	
	
	private String generateSingleStatementMoveVersionRowsSql(Connection connection, Table newVersionTable, VersionTableMigrationData data, List<SingleStatmentMoveJoinStep> joinSteps, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache) throws SQLException, TeamRepositoryException {
		ItemTableMap queryableTableMap = getMappingService().getTableMapForEClass(data.eClass);
		Table queryableTable = queryableTableMap.getTable();
		StringBuilder sb = new StringBuilder();
		// Rows whose join finds no CIJT value fall back to CONFIGURATION_FOR_HOMELESS_ITEMS. Every
		// row is inserted with IS_CURRENT 1, and CREATED takes the item's modified time.
		sb.append("insert into ")
		  .append(newVersionTable.getQualifiedName())
		  .append(" (")
		  .append(newVersionTable.getColumnName("ITEM_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("STATE_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("CONFIG_ID"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("IS_CURRENT"))
		  .append(", ")
		  .append(newVersionTable.getColumnName("CREATED"))
		  .append(") select q.")
		  .append(queryableTable.getColumnName("itemId"))
		  .append(", q.")
		  .append(queryableTable.getColumnName("stateId"))
		  .append(", coalesce({J.VAL_COL}, '")
		  .append(CONFIGURATION_FOR_HOMELESS_ITEMS.getUuidValue())
		  .append("'), 1, q.")
		  .append(queryableTable.getColumnName("modified"))
		  .append(" from ")
		  .append(queryableTable.getQualifiedName())
		  .append(" q ");
		if (data.pivotalFeature != null) {
			// Join the table back to the CIJT, using the pivotal feature column as the key
			StringBuilder pivotalFeatureNameBuilder = new StringBuilder(data.pivotalFeature[0]);
			for (int i = 1; i < data.pivotalFeature.length; i++) {
				pivotalFeatureNameBuilder.append('.').append(data.pivotalFeature[i]);
			}
			String pivotalFeatureName = pivotalFeatureNameBuilder.toString();
			String pivotColumnName;
			try { 
				pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName);
			} catch (IllegalArgumentException e) {
				// Could be something.itemId, try that
				pivotColumnName = queryableTableMap.getTable().getColumnName(pivotalFeatureName + ".itemId");
			}
			// Premapped contexts are loaded at most once per handler and reused for every EClass
			// that handler owns. The begin and end events surround only that first load.
			Map<Object, UUID> premappedConfigs = premappedConfigurationCache.get(data.migrationHandler);
			if (premappedConfigs == null) {
				MigrationEventDispatcher.INSTANCE.fireBeginLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
				premappedConfigs = data.migrationHandler.getPremappedContextsForConfigurationAwareItems();
				MigrationEventDispatcher.INSTANCE.fireEndLoadPremappedConfigurationsEvent(data.migrationHandler.getNamespaceURI());
				premappedConfigurationCache.put(data.migrationHandler, premappedConfigs);
			}
			
			if ((joinSteps == null) || (joinSteps.isEmpty())) {
				// A false result means some pivot values have no entry in the join table.
				// Returning null makes the caller fall back to the row-by-row move.
				boolean allConfigIdsAccountedFor = ensureConfigIdJoinTableIsPopulated(connection, queryableTable.getQualifiedName(), pivotColumnName, premappedConfigs);
				if (!allConfigIdsAccountedFor) {
					return null;
				}
				// No leading space is needed here because the select part already ends with " q ".
				sb.append("left outer join {JAZZ.CIJT J} on q.")
				  .append(pivotColumnName)
				  .append(" = {J.KEY_COL}");
			} else {
				// Use the join steps instead of populating the join table
				addJoinStepsToQuery(sb, joinSteps, pivotColumnName);
			}
		} else {
			addJoinStepsToQuery(sb, joinSteps, queryableTable.getColumnName("itemId"));
		}
		ColumnMap discrimCol = queryableTableMap.getInheritanceDiscriminatorColumn();
		// When several EClasses share one table, the discriminator limits the insert to rows of
		// this EClass only.
		if (discrimCol != null) {
			int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(data.eClass);
			sb.append(" where ")
			  .append(discrimCol.getDbName())
			  .append("=")
			  .append(dbid);
		}
		// The rewriter resolves the brace placeholders such as {JAZZ.CIJT J} and {J.VAL_COL}.
		return getQueryRewriter().rewriteQuery(sb.toString());
	}
	private boolean doSingleStatementMoveVersionRows(Connection connection, Table newVersionTable, VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache) throws SQLException, TeamRepositoryException {
		
		List<SingleStatmentMoveJoinStep> joinSteps = getSingleStatementMoveJoinStep(data.eClass, data.migrationHandler);
		
		String sql = generateSingleStatementMoveVersionRowsSql(connection, newVersionTable, data, joinSteps, premappedConfigurationCache);
		
		// A null SQL string means a single statement cannot cover every row. Returning false sends
		// the caller to the row-by-row path.
		if (sql == null) {
			return false;
		}

		
		// Disable logging on the target table during the bulk insert.
		getProvider().disableLoggingOnCurrentTransaction(newVersionTable.getQualifiedName(), connection);
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			// The commit happens before logging is re-enabled, so the bulk insert is finished
			// while logging is still off.
			connection.commit();
		} finally {
			//Re-enable after use.
			getProvider().reenableLogging(newVersionTable.getQualifiedName(), connection);
		}
		return true;
	}
	
	/**
	 * Moves the version rows of the given EClass into the new version table, either with a single
	 * statement or row by row in batches.
	 */
	private void doMoveVersionRows(Connection txConnection, EClass eClass, ITable newVersionTable,
			VersionTableMigrationData data, Map<IMigrationHandler, Map<Object, UUID>> premappedConfigurationCache, 
			ItemTypeProgress progressData, List<IItemType> newConfigAwareTypes, boolean isSimple) throws TeamRepositoryException, SQLException {
		
		// The pivot column is read back only when there is a pivotal feature and the handler
		// supplies no iterator of its own. The handler is asked with an empty type list just to
		// learn whether it has one.
		boolean includePivotColumnInResult = (data.pivotalFeature != null) &&
		                                     ((data.migrationHandler == null ||
											   data.migrationHandler.getVersionRowIterator(txConnection, Collections.EMPTY_LIST) ==
												null));
		
		// The order of these steps matters. The skip list cancels the pivot-based attempt, but a
		// non-empty join spec list turns the attempt back on, even without a pivot column. For
		// simple item states, a database without merge support vetoes the attempt after all of
		// that.
		boolean attemptSingleStatementMove = includePivotColumnInResult;
		attemptSingleStatementMove &= !shouldSkipSingleStatementMoveAttempt(eClass, data.migrationHandler);
		attemptSingleStatementMove |= ((getSingleStatementMoveJoinStep(eClass, data.migrationHandler).isEmpty())) ? false : true;
		attemptSingleStatementMove &= (isSimple) ? SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider()) : true; 

		if (attemptSingleStatementMove) {
			boolean successfulSingleStatementMove = 
					doSingleStatementMoveVersionRows(txConnection, (Table)newVersionTable, data, premappedConfigurationCache);
			if (successfulSingleStatementMove) {
				if (isSimple) {
					SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
				}
				return; // Done
			}
			MigrationEventDispatcher.INSTANCE.logExtraInfo(NLS.bind(SINGLE_STATEMENT_MOVE_FAILED, eClass.getName()));
		}
		// This is the row-by-row path, used when the single statement was not attempted or
		// returned false.
		ItemType itemType = ItemUtil.itemTypeFor(eClass);
		boolean sortByItemId = ((data.migrationHandler != null) &&
							    (data.migrationHandler.shouldSortItemsToVersionTable(itemType)));
		String rowQuerySql = getRowQuerySql(data, includePivotColumnInResult, sortByItemId);
		String insertSql = getInsertSql(newVersionTable);
		String deleteSql = (shouldPerformDeletesFromItemCurrents() ? 
						   getQueryRewriter().rewriteQuery("delete from {REPOSITORY.ITEM_CURRENTS} where ITEM_UUID=?") :
						   null);
				
		// Without merge support, each item-state key is fixed per row inside the batch. With merge
		// support, the whole table is fixed once after the move.
		String fixItemStatesSql = (isSimple && !SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) ?
				getQueryRewriter().rewriteQuery("update {REPOSITORY.ITEM_STATES} set {KEY_UUID} = ? where {ITEM_UUID} = ?") :
				null;
		int batchSize = getBatchSize();
		logger.debug("Batch size: " + batchSize);
		int originalHoldability = txConnection.getHoldability();
		// The row query's result set must stay open across the per-batch commits below. The
		// original holdability is restored in the finally block.
		txConnection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
		
		PreparedStatement queryPS = null;
		PreparedStatement insertPS = null;
		PreparedStatement deletePS = null;
		PreparedStatement fixPS = null;
		try {
			insertPS = txConnection.prepareStatement(insertSql);
			deletePS = (deleteSql == null) ? null : txConnection.prepareStatement(deleteSql);
			fixPS = (fixItemStatesSql == null) ? null : txConnection.prepareStatement(fixItemStatesSql);
			IQueryIterator<NewConfigAwareVersionRow> versionRowIterator = 
				(data.migrationHandler == null) ? 
					null : 
					data.migrationHandler.getVersionRowIterator(txConnection, newConfigAwareTypes);
			IDbProvider provider = getProvider();
			if(versionRowIterator != null){
				try{
					NewConfigAwareVersionRow versionRow = versionRowIterator.next();
					Integer index = 0;
					while(versionRow != null){
						logger.trace("Insert row into {0}: itemId={1}, stateId={2}, configId={3}, created={4}", new Object[]{((Table)newVersionTable).getQualifiedName(), versionRow.getItemId(), versionRow.getStateId(), versionRow.getConfigId(), versionRow.getCreated()}); //$NON-NLS-1$
						index++;
						moveRow(insertPS, deletePS, fixPS, versionRow.getConfigId(), versionRow.getItemId().getUuidValue(), versionRow.getStateId().getUuidValue(),  versionRow.getCreated(), provider); 
						progressData.totalCompleted++;
						totalProgressData.totalCompleted++;
						// batchSize must be above zero, since it is used as a modulo divisor. With
						// 500, a commit happens after rows 500, 1000, and so on.
						if((index % batchSize) == 0){
							finishBatch(insertPS, deletePS, fixPS);
							txConnection.commit();
						}	
						updateProgress(progressData);
						versionRow = versionRowIterator.next();
					}
					// This flushes the last, partial batch. The finally block commits it.
					finishBatch(insertPS, deletePS, fixPS);
				} finally{
					versionRowIterator.close();
				}
			} else{
				int dbid = ItemTypesToDBIDs.INSTANCE.getDBID(eClass);
				queryPS = txConnection.prepareStatement(rowQuerySql);	
				queryPS.setInt(1, dbid);
				ResultSet rs = queryPS.executeQuery();
				try {
					int txnCount = 0;
					while (rs.next()) {
						String itemId = rs.getString(1);
						String stateId = rs.getString(2);
						Timestamp modified = provider.getTimestamp(rs, 3);
						Object pivotObject = null;
						if (includePivotColumnInResult) {	
							String pivotString = rs.getString(4);
							// A pivot value is used as a UUID when it parses as one. Otherwise it
							// becomes a plain string converted back by the provider.
							try {
								pivotObject = UUID.valueOf(pivotString);
							} catch (IllegalArgumentException e) {
								// OK, we have a string that isn't a UUID
								// dump it through the provider so it can be converted back into a Java String
								pivotObject = provider.convertOutputStringData(pivotString);
							}
						}
						
						UUID contextId = getContextId(itemId, data, premappedConfigurationCache, pivotObject);
						// A null context is only counted as skipped. The row is still passed to
						// moveRow below.
						if (contextId == null) {
							progressData.totalSkipped++;
						}
						UUID configId = getConfigForContext(contextId);
						
						if (logger.isTraceEnabled()) {
							logger.trace("Moving itemId = {0}, stateId = {1} to stream {2}, config {3}",
									new Object[]{itemId, stateId, (contextId == null ? "null" : contextId.getUuidValue()),
									configId.getUuidValue()});
						}
						
						moveRow(insertPS, deletePS, fixPS, configId, itemId, stateId, modified, provider);
						
	
						txnCount++;
						progressData.totalCompleted++;
						totalProgressData.totalCompleted++;
						if (txnCount >= batchSize) {
							finishBatch(insertPS, deletePS, fixPS);
							txConnection.commit();
							txnCount = 0;
						}
						updateProgress(progressData);
						
					}
					// This flushes the rows left over after the last full batch.
					finishBatch(insertPS, deletePS, fixPS);
				}
				finally{
					rs.close();
				}			
			} 
		} finally {
			if (insertPS != null) {
				insertPS.close();
			}
			if (deletePS != null) {
				deletePS.close();
			}
			if (fixPS != null) {
				fixPS.close();
			}
			if (queryPS != null) {
				queryPS.close();
			}
			// The finally block commits even when the move threw, so batches already sent on this
			// connection are kept.
			txConnection.commit();
			txConnection.setHoldability(originalHoldability);
		}
		// For merge-capable databases, the item-state keys are fixed in one pass after all rows of
		// this EClass have been moved.
		if (isSimple && SimpleItemStatesKeyConversionUtil.INSTANCE.isMergeSupportedByDb(getProvider())) {
			SimpleItemStatesKeyConversionUtil.INSTANCE.fixItemStatesTable(txConnection, getProvider(), getQueryRewriter(), eClass);
		}
	}
	
	/**
	 * Makes the table of the provided ItemTableMap configuration aware, in a new transaction.
	 * 
	 * @return the Set of tables returned by the update
	 * 
	 * @throws TeamRepositoryException if an error occurs during the operation
	 */
	@Override
	public Set<Table> updateQueryableTableToConfigurationAware(final ItemTableMap queryableTableMap) throws TeamRepositoryException {
		return getTransactionService().runInTransaction(false, new IRepositoryRunnable<Set<Table>>(){
			@Override
			public Set<Table> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doUpdateQueryableTable(queryableTableMap, false, Collections.EMPTY_LIST, ((IRdbRepositoryDataMediator)txMediator).getTxConnection());
			}
		});
	}
	
	/**
	 * Drop (if present) any indices whose column-set is the same as(and index is different from) 
	 * the primary key on the provided table.
	 */
	private void doDropIndexSameAsPrimaryKey(Table queryableTable, String schemaName, Connection txConnection) throws TeamRepositoryException {
		// A table without a primary key has nothing to compare against, so nothing is dropped.
		Key primary = queryableTable.getPrimaryKey();
		if (primary == null) {
			return;
		}
		
		String primaryName = primary.getDbName();
		List<String> primaryCols = new ArrayList<String>();
		for (Column col : primary.getColumns()) {
			primaryCols.add(col.getName());
		}
		
		List<IndexDescriptor> indices = getProvider().getIndices(queryableTable, txConnection);
		
		List<String> names = new ArrayList<String>(1);
		for (IndexDescriptor desc : indices) {
			// The primary key's own index is matched by name ignoring case and is never dropped.
			if (primaryName.equalsIgnoreCase(desc.getName())) {
				continue;
			}
			List<String> colNames = desc.getColumns();
			// Column lists are compared in order, so an index on the same columns in a different
			// order is kept.
			if (primaryCols.equals(colNames)) {
				names.add(desc.getName());
			}
		}
		if (!names.isEmpty()) {
			getProvider().dropIndices(schemaName, queryableTable, names, txConnection);
		}
	}
}
