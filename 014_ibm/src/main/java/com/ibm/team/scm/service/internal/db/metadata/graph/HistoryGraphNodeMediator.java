/*
 * Stores and reads history graph nodes: rows keyed by a hash, each pointing to an ancestor hash
 * and carrying a change set id, an optional change set state id, a rank and a UUID, with a
 * transactional cache keyed by hash in front of the table. The constructor builds all SQL text
 * once from schema and mapping lookups, including per-database-kind variants held in two maps
 * keyed by the provider's simple name. Readers walk the ancestry in one of two ways. For some
 * kinds they run a depth-limited recursive CTE query per block; for others they run one single-row
 * query per node. Rows read are pushed into the cache, and the node iterator checks the cache
 * before querying. save writes to the transaction's cache before inserting, and
 * retrieveLatestStateForAllItemsIn combines the ancestry walk with fetched change sets.
 */
package com.ibm.team.scm.service.internal.db.metadata.graph;

import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.BatchingRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.IErrorLogWrapper;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.Configuration;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.query.BaseChangeSetQueryModel;
import com.ibm.team.scm.service.internal.LatestStateForAllItemsInResult;
import com.ibm.team.scm.service.internal.Messages;
import com.ibm.team.scm.service.internal.caches.GenericTransactionalCacheProvider;
import com.ibm.team.scm.service.internal.caches.ICachePropertiesService;
import com.ibm.team.scm.service.internal.caches.TransactionalCacheWrapper;
import com.ibm.team.scm.service.internal.compare.BaselineWrapper;
import com.ibm.team.scm.service.internal.db.metadata.DBProviderUtil;
import com.ibm.team.scm.service.internal.db.metadata.MediatorUtil;
import com.ibm.team.scm.service.internal.db.metadata.StatementHandler;
import com.ibm.team.scm.service.internal.db.metadata.StatementIterator;
import com.ibm.team.scm.service.internal.db.metadata.config.IConfigurationMediatorService;
import com.ibm.team.scm.service.internal.utils.Merger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * One instance holds every query string in final fields, so the schema and mapping services are
 * consulted only at construction; the cache and policy are shared by all methods.
 */
public class HistoryGraphNodeMediator {
	private final String INSERT;
	private final String SELECT;
	/**
	 * SELECT_ITERATOR_GENERIC reads one node by hash, while the three RECURSIVE forms read a chain
	 * of ancestors ordered nearest first; getHistoryGraphNodeIterator picks one by database kind.
	 */
	private final String SELECT_ITERATOR_GENERIC;
	private final String SELECT_ITERATOR_RECURSIVE_DB2;
	private final String SELECT_ITERATOR_RECURSIVE_ORACLE;
	private final String SELECT_ITERATOR_RECURSIVE_SQLSERVER;
	/**
	 * CTE prefixes without a final SELECT, reused by the affecting and baseline queries and handed
	 * out by getRecursiveStatement.
	 */
	private final String NODES_RECURSION_ORACLE_SQLSERVER;
	private final String NODES_RECURSION_DB2;
	
	/**
	 * Appended to a simple name to form two more keys in nodesAffectingQueries: the SUFFIX entry
	 * holds the text that follows the IN placeholder list, and the TEMP TABLE entry holds a
	 * complete query joining a temporary table instead.
	 */
	private static final String SUFFIX = " SUFFIX"; 
	private static final String TEMP_TABLE = " TEMP TABLE";
	/**
	 * For each simple name, the plain key holds the text up to and including IN, which
	 * getNodesAffectingQuery completes with placeholders; the texts for kinds 1, 4 and 5 also
	 * carry a {0} row limit.
	 */
	private final Map<String, String> nodesAffectingQueries = new HashMap<String, String>();
	/**
	 * Keyed by simple name: kinds 1, 4 and 5 map to a recursive CTE query whose second parameter
	 * bounds the depth, and kinds 6 and -1 map to a single-node query that takes only the hash.
	 */
	private final Map<String, String> nodeBaselinesQueries = new HashMap<String, String>();
	private static final Log logger = LogFactory.getLog(HistoryGraphNodeMediator.class);
	private final String HISTORY_GRAPH_NODES_HASH_COL;
	private final String HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL;
	private final String HISTORY_GRAPH_NODES_CHANGE_SET_STATE_ID_COL;
	private final String HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL;
	private final String HISTORY_GRAPH_NODES_RANK_COL;
	private final String HISTORY_GRAPH_NODES_UUID_COL;
	private final String CHANGES_TABLE;
	private final String CHANGE_PARENT_ID_COL;
	private final String HISTORY_GRAPH_NODES_TABLE;
	private final String ITEM_ITEM_ID_COL;

	/**
	 * Each column is preceded by %1$s, so String.format with "" yields bare names and with "hgn."
	 * yields alias-qualified names, always in the order change set, state, hash, ancestor hash,
	 * rank, UUID that every six-column row reader indexes 1 to 6.
	 */
	private final String COLUMNS_PATTERN;
	private final IComponentMetadataProviderManagerService cmpms;
	/**
	 * Keyed by node hash; nodes land here from reads and from save.
	 */
	private final ITransactionalCache<String, HistoryGraphNode, Connection> cache;
	/**
	 * Kept as a field so isCreatedInTransaction can call computeValue on it directly rather than
	 * going through the cache.
	 */
	private final HistoryGraphNodePolicy policy;
	
	/**
	 * Builds every query string; order matters only where one string extends another, as
	 * SELECT_ITERATOR_RECURSIVE_SQLSERVER extends the builder contents left by
	 * SELECT_ITERATOR_RECURSIVE_ORACLE.
	 */
	public HistoryGraphNodeMediator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, ICounterService counterService, IDistributedOperationService operationService, ICachePropertiesService propertiesService) throws TeamRepositoryException {
    	this.cmpms = cmpms;
	    Schema s = cmpms.getSchema("com.ibm.team.scm"); //$NON-NLS-1$
        Table historyGraphNodes = s.getTable("HISTORY_GRAPH_NODE"); //$NON-NLS-1$
        HISTORY_GRAPH_NODES_TABLE = historyGraphNodes.getQualifiedName();
	   	HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL = historyGraphNodes.getColumnName("CHANGE_SET"); //$NON-NLS-1$
	   	HISTORY_GRAPH_NODES_CHANGE_SET_STATE_ID_COL = historyGraphNodes.getColumnName("CHANGE_SET_STATE"); //$NON-NLS-1$
	   	HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL = historyGraphNodes.getColumnName("ANCESTOR_HASH"); //$NON-NLS-1$
	   	HISTORY_GRAPH_NODES_HASH_COL = historyGraphNodes.getColumnName("HASH"); //$NON-NLS-1$
	   	HISTORY_GRAPH_NODES_RANK_COL = historyGraphNodes.getColumnName("RANK"); //$NON-NLS-1$
	   	HISTORY_GRAPH_NODES_UUID_COL = historyGraphNodes.getColumnName("UUID"); //$NON-NLS-1$
	   	
	    StringBuilder query = new StringBuilder();
	   	query.setLength(0);
	   	query.append("%1$s").append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		 .append("%1$s").append(HISTORY_GRAPH_NODES_CHANGE_SET_STATE_ID_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		 .append("%1$s").append(HISTORY_GRAPH_NODES_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		 .append("%1$s").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		 .append("%1$s").append(HISTORY_GRAPH_NODES_RANK_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		 .append("%1$s").append(HISTORY_GRAPH_NODES_UUID_COL).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
	   	COLUMNS_PATTERN = query.toString();
	   	// Unqualified column list shared by INSERT and the two single-table SELECTs.
	   	String GRAPH_NODE_COLUMNS = String.format(COLUMNS_PATTERN, ""); //$NON-NLS-1$
	   	
	    query.setLength(0);
		// Six placeholders, bound by save in the COLUMNS_PATTERN order.
		query.append("INSERT INTO ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_TABLE)
		.append(" (") //$NON-NLS-1$
		.append(GRAPH_NODE_COLUMNS)
		.append(") VALUES (?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$
		INSERT = query.toString();
		// The policy and the cache provider are given the same cache name.
		this.policy = new HistoryGraphNodePolicy(this.cmpms, counterService, "com.ibm.team.scm.history.graph.node.cache"); //$NON-NLS-1$
    	this.cache = new TransactionalCacheWrapper<String, HistoryGraphNode>(
                new GenericTransactionalCacheProvider<String, HistoryGraphNode>(
                        this.policy, operationService,
                        "com.ibm.team.scm.history.graph.node.cache", //$NON-NLS-1$
                        new StringKeySerializer(),
                        new HistoryGraphNodeValueSerializer()), propertiesService);
		
		query.setLength(0);
		query.append("SELECT ") //$NON-NLS-1$
		.append(GRAPH_NODE_COLUMNS)
		.append(" FROM ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_TABLE)
		.append(" WHERE ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_UUID_COL)
		.append(" = ?"); //$NON-NLS-1$
		// Looks a node up by its UUID column; the reader built on this query expects at most one
		// row.
		SELECT = query.toString();
		
	   	query.setLength(0);
		query.append("SELECT ") //$NON-NLS-1$
		.append(GRAPH_NODE_COLUMNS)
		.append(" FROM ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_TABLE)
		.append(" WHERE ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_HASH_COL)
		.append(" = ?"); //$NON-NLS-1$
		SELECT_ITERATOR_GENERIC = query.toString();

	   	query.setLength(0);
	   	// Recursive walk: the anchor is the node with the given hash at DEPTH 1. Each step joins
	   	// the row whose hash equals the previous ancestor hash, and c.DEPTH < ? stops growth, so
	   	// binding 3 yields depths 1, 2 and 3, at most three nodes. The outer join returns full
	   	// columns nearest first.
	   	query.append("WITH CTE (").append(HISTORY_GRAPH_NODES_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(", DEPTH)").append(" AS ( SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(HISTORY_GRAPH_NODES_HASH_COL).append(", ").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$
	   			.append(", 1 AS DEPTH FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" WHERE ").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" UNION ALL SELECT ").append("next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", next.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(", c.DEPTH + 1").append(" FROM CTE c JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" next ON ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" c.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(" = next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" WHERE c.DEPTH < ?").append(") SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(String.format(COLUMNS_PATTERN, "hgn.")).append(" FROM CTE nodes JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" ORDER BY nodes.DEPTH ASC"); //$NON-NLS-1$
	   	SELECT_ITERATOR_RECURSIVE_ORACLE = query.toString();
	   	// The builder still holds the Oracle text here, so the SQL Server form is that same text
	   	// plus a recursion hint of 2048, the same number the iterator clamps its depth parameter
	   	// to.
	   	query.append(" OPTION(MAXRECURSION ").append(2048).append(") "); //$NON-NLS-1$ //$NON-NLS-2$
	   	SELECT_ITERATOR_RECURSIVE_SQLSERVER = query.toString();

	   	query.setLength(0);
	   	// The SELECT_ITERATOR_RECURSIVE_DB2 form of the same walk, with the recursive step written
	   	// as a comma join whose condition sits in WHERE.
	   	query.append("WITH CTE (").append(HISTORY_GRAPH_NODES_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(", DEPTH)").append(" AS ( SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(HISTORY_GRAPH_NODES_HASH_COL).append(", ").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$
	   			.append(", 1 AS DEPTH FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" WHERE ").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" UNION ALL SELECT ").append("next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", next.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(", c.DEPTH + 1").append(" FROM CTE c , ").append(HISTORY_GRAPH_NODES_TABLE).append(" next WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" c.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(" = next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" AND c.DEPTH < ?").append(") SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(String.format(COLUMNS_PATTERN, "hgn.")).append(" FROM CTE nodes JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" ORDER BY nodes.DEPTH ASC"); //$NON-NLS-1$
	   	SELECT_ITERATOR_RECURSIVE_DB2 = query.toString();

		ScmPackage pkg = ScmPackage.eINSTANCE;
    	final RepositoryPackage rpkg = RepositoryPackage.eINSTANCE;
		EClass csetCls = pkg.getChangeSet();
		ItemType csetType = ItemUtil.itemTypeFor(csetCls);
		// Column holding a change's item id in the changes child table, resolved through the
		// change set's changes, item and itemId path.
		ITEM_ITEM_ID_COL = mappingService.getColumnDbNameForPath(csetType, new EStructuralFeature[] {pkg.getChangeSet_Changes(), pkg.getChange_Item(), rpkg.getItemHandle_ItemId()});
		CHANGES_TABLE = mappingService.getMapForPath(csetType, new EStructuralFeature[] {pkg.getChangeSet_Changes()}).getTableMap().getQualifiedName();
		// The child table's parent key column ties each change row to its owning change set, which
		// is how every EXISTS subquery here matches hgn's change set column.
		CHANGE_PARENT_ID_COL = ((ChildTableMap)mappingService.getMapForPath(csetType, new EStructuralFeature[] {pkg.getChangeSet_Changes()}).getTableMap()).getParentKeyColumn().getDbName();

		//checks whether the change set of a single graph node affects the supplied set of ItemHandles
		query.setLength(0);
		// Ends with an open EXISTS parenthesis; the closing one comes from the SUFFIX entry or
		// from the temp-table text.
		query.append("SELECT ").append(String.format(COLUMNS_PATTERN, "hgn.")) //$NON-NLS-1$ //$NON-NLS-2$
			.append("FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
			.append("WHERE hgn.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ? ") //$NON-NLS-1$ //$NON-NLS-2$
			.append("AND EXISTS (");
  	   	String SELECT_IF_AFFECTING = query.toString();
  	   	
		query.setLength(0);
		query.append("SELECT 1 FROM ").append(CHANGES_TABLE).append(" c") //$NON-NLS-1$ //$NON-NLS-2$
			.append(" WHERE c.").append(CHANGE_PARENT_ID_COL) //$NON-NLS-1$
			.append(" = hgn.").append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL) //$NON-NLS-1$
			.append(" AND c.").append(ITEM_ITEM_ID_COL).append(" IN "); //$NON-NLS-1$ //$NON-NLS-2$
		
  	   	String SELECT_IF_AFFECTING_IN = query.toString();
  	   	
  	   	//non-recursive variants: the IN list goes between the query and its suffix
  	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(6), SELECT_IF_AFFECTING + SELECT_IF_AFFECTING_IN);
  	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(-1), SELECT_IF_AFFECTING + SELECT_IF_AFFECTING_IN);
  	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(6)+SUFFIX, ")"); //$NON-NLS-1$
  	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(-1)+SUFFIX, ")"); //$NON-NLS-1$
  	   	
  	   	//same check, joining a temp table instead of using an IN list
		query.setLength(0);
		query.append(SELECT_IF_AFFECTING);
		// {0} is replaced through NLS.bind with the temporary table's name, so this form binds
		// only the hash parameter.
		query.append("SELECT 1 FROM ").append(CHANGES_TABLE).append(" c") //$NON-NLS-1$ //$NON-NLS-2$
			.append(" JOIN {0} t ON c.").append(ITEM_ITEM_ID_COL).append(" = t.").append("INPUT_ARG_COL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append(" WHERE c.").append(CHANGE_PARENT_ID_COL) //$NON-NLS-1$
			.append(" = hgn.").append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL); //$NON-NLS-1$
		query.append(")"); //$NON-NLS-1$
  	   	String tempTable = query.toString();
  	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(6)+TEMP_TABLE, tempTable);
	  	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(-1)+TEMP_TABLE, tempTable);		
		
		query.setLength(0);
		// Uses {1} for the table because {0} is taken by the row limit in the recursive texts that
		// embed this subquery.
		query.append("SELECT 1 from ").append(CHANGES_TABLE).append(" changes ") //$NON-NLS-1$ //$NON-NLS-2$
			.append("JOIN {1} t ON changes.").append(ITEM_ITEM_ID_COL).append(" = t.").append("INPUT_ARG_COL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append(" WHERE changes.").append(CHANGE_PARENT_ID_COL) //$NON-NLS-1$
			.append(" = hgn.").append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL); //$NON-NLS-1$
  	   	String exists_temp_table = query.toString();
  	   	
  	   	query.setLength(0);
  	   	query.append("SELECT 1 FROM ").append(CHANGES_TABLE).append(" changes ") //$NON-NLS-1$ //$NON-NLS-2$
  	   		.append("WHERE changes.").append(CHANGE_PARENT_ID_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL) //$NON-NLS-1$ //$NON-NLS-2$
  	   		.append(" AND changes.").append(ITEM_ITEM_ID_COL).append(" IN "); //$NON-NLS-1$ //$NON-NLS-2$
  	   	String exists_in = query.toString();
  	   	
  	   	//generates the CTE query used by ORACLE and SQLSERVER to walk up the graph from the supplied hash
		query.setLength(0);
	   	// Unlike the iterator CTE, the anchor here sits at DEPTH 0, so binding N admits depths 0
	   	// to N, at most N + 1 nodes.
	   	query.append("WITH CTE (").append(HISTORY_GRAPH_NODES_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(", DEPTH)").append(" AS ( SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(HISTORY_GRAPH_NODES_HASH_COL).append(", ").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$
	   			.append(", 0 AS DEPTH").append(" FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" WHERE ").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" UNION ALL SELECT ").append("next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", next.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(", c.DEPTH + 1").append(" FROM CTE c JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" next ON ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" c.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(" = next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" WHERE c.DEPTH < ?").append(")"); //$NON-NLS-1$ //$NON-NLS-2$
	   	NODES_RECURSION_ORACLE_SQLSERVER = query.toString();
	   	
	   	//adds the columns to return to the recursive query, then ensures that at least one of the items in the IN clause is affected
	   	query.setLength(0);
	   	// TOP {0} caps rows per execution, with {0} filled from desiredMax when
	   	// getNodesAffectingQuery binds the text.
	   	query.append(NODES_RECURSION_ORACLE_SQLSERVER)
	   		.append(" SELECT TOP {0} ").append(String.format(COLUMNS_PATTERN, "hgn.")).append(" FROM CTE nodes") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_HASH_COL); //$NON-NLS-1$ //$NON-NLS-2$
	   	String affectingSQL = query.toString();
	   	query.append(" WHERE EXISTS (").append(exists_in); //$NON-NLS-1$
	   	// The kind 5 text stops inside WHERE EXISTS ( ... IN so the placeholder list can follow.
	   	// Its SUFFIX closes the EXISTS, orders by depth and sets MAXRECURSION 0, which leaves the
	   	// DEPTH < ? parameter as the depth bound.
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(5), query.toString());
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(5)+SUFFIX, ") ORDER BY nodes.DEPTH ASC OPTION(MAXRECURSION 0)"); //$NON-NLS-1$
	   	
	   	query.setLength(0);
	   	query.append(affectingSQL);
	   	query.append(" WHERE EXISTS (").append(exists_temp_table) //$NON-NLS-1$
	   		.append(") ORDER BY nodes.DEPTH ASC OPTION(MAXRECURSION 0)"); //$NON-NLS-1$
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(5)+TEMP_TABLE, query.toString());
	   	
	   	query.setLength(0);
	   	// For kind 4 the CTE query is wrapped in SELECT * FROM ( so the outer ROWNUM <= {0} filter
	   	// counts rows after the inner ORDER BY rather than before it.
	   	query.append("SELECT * FROM (").append(NODES_RECURSION_ORACLE_SQLSERVER) //$NON-NLS-1$
	   		.append(" SELECT ").append(String.format(COLUMNS_PATTERN, "hgn.")).append(" FROM CTE nodes") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_HASH_COL); //$NON-NLS-1$ //$NON-NLS-2$
	   	String affectingOracle = query.toString();
	   	query.append(" WHERE EXISTS (").append(exists_in); //$NON-NLS-1$
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(4), query.toString());
	   	// Closes the EXISTS, applies the ORDER BY, ends the wrapping subquery and then limits the
	   	// result to {0} rows.
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(4)+SUFFIX, ") ORDER BY nodes.DEPTH ASC ) WHERE ROWNUM <= {0} "); //$NON-NLS-1$
	   	
   		query.setLength(0);
	   	query.append(affectingOracle);
	   	query.append(" WHERE EXISTS (").append(exists_temp_table) //$NON-NLS-1$
	   		.append(") ORDER BY nodes.DEPTH ASC) WHERE ROWNUM <= {0} "); //$NON-NLS-1$
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(4)+TEMP_TABLE, query.toString());

	   	query.setLength(0);
	   	query.append("WITH CTE (").append(HISTORY_GRAPH_NODES_HASH_COL).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(", DEPTH)").append(" AS ( SELECT ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(HISTORY_GRAPH_NODES_HASH_COL).append(", ").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$
	   			.append(", 0 AS DEPTH").append(" FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" WHERE ").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ?") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" UNION ALL SELECT ").append("next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", next.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(", c.DEPTH + 1").append(" FROM CTE c , ").append(HISTORY_GRAPH_NODES_TABLE).append(" next WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
	   			.append(" c.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL).append(" = next.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" AND c.DEPTH < ? ").append(")"); //$NON-NLS-1$ //$NON-NLS-2$
	   	NODES_RECURSION_DB2  = query.toString();
	   	
	   	query.setLength(0);
	   	query.append(NODES_RECURSION_DB2)
	   		.append(" SELECT ").append(String.format(COLUMNS_PATTERN, "hgn.")) //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" FROM CTE nodes JOIN ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = hgn.").append(HISTORY_GRAPH_NODES_HASH_COL); //$NON-NLS-1$ //$NON-NLS-2$
	   	String affectingDB2 = query.toString();
	   	query.append(" WHERE EXISTS (").append(exists_in); //$NON-NLS-1$	   
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(1), query.toString());
	   	// FETCH FIRST {0} ROWS ONLY is the row cap for kind 1.
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(1)+SUFFIX, ") ORDER BY nodes.DEPTH ASC FETCH FIRST {0} ROWS ONLY"); //$NON-NLS-1$

	   	query.setLength(0);
	   	query.append(affectingDB2);
	   	query.append(" WHERE EXISTS (").append(exists_temp_table) //$NON-NLS-1$
	   		.append(") ORDER BY nodes.DEPTH ASC FETCH FIRST {0} ROWS ONLY"); //$NON-NLS-1$
	   	nodesAffectingQueries.put(DBProviderUtil.getSimpleName(1)+TEMP_TABLE, query.toString());
	   	
		//includes a CTE for all the ancestors, then determines baselines associated with each graph node
	   	ItemType baselineType = ItemUtil.itemTypeFor(pkg.getBaseline());
	   	String BASELINE_TABLE = mappingService.getTableMapFor(baselineType).getQualifiedName();
	   	String BASELINE_HISTORY_GRAPH_NODE =  mappingService.getColumnDbNameForPath(baselineType, new EStructuralFeature[] {pkg.getBaseline_HistoryGraphNode()});
	   	String BASELINE_ID_COL = mappingService.getColumnDbNameForPath(baselineType, new EStructuralFeature[] {rpkg.getItemHandle_ItemId()});
	   	String BASELINE_CREATION_DATE = mappingService.getColumnDbNameForPath(baselineType, new EStructuralFeature[] {pkg.getBaseline_CreationDate()});
		query.setLength(0);
	   	// The LEFT OUTER JOIN keeps nodes without a baseline as rows with a null baseline id,
	   	// which getNodeBaselineIterator skips while still reading their ancestor hash. Ordering by
	   	// depth and then creation date lists nearest nodes first and, within a node, the oldest
	   	// baseline first.
	   	query.append(" SELECT nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", nodes.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(", b.").append(BASELINE_ID_COL).append(" FROM CTE nodes").append(" LEFT OUTER JOIN ").append(BASELINE_TABLE).append(" b ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	   		.append(" ON nodes.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = b.").append(BASELINE_HISTORY_GRAPH_NODE) //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ORDER BY nodes.DEPTH ASC, b.").append(BASELINE_CREATION_DATE).append(" ASC"); //$NON-NLS-1$ //$NON-NLS-2$
	   	String baselineStatement = query.toString();
	   	
	   	query.setLength(0);
	   	// Only the kind 5 baseline query gets the 2048 recursion hint; kinds 4 and 1 use the bare
	   	// prefixes.
	   	query.append(NODES_RECURSION_ORACLE_SQLSERVER)
	   		.append(baselineStatement)
	   		.append(" OPTION(MAXRECURSION ").append(2048).append(") "); //$NON-NLS-1$ //$NON-NLS-2$
	   	nodeBaselinesQueries.put(DBProviderUtil.getSimpleName(5), query.toString());
	   	nodeBaselinesQueries.put(DBProviderUtil.getSimpleName(4), NODES_RECURSION_ORACLE_SQLSERVER + baselineStatement);
	   	nodeBaselinesQueries.put(DBProviderUtil.getSimpleName(1), NODES_RECURSION_DB2 + baselineStatement);
	   	
	   	query.setLength(0);
	   	// Single-node form returning the same three columns for one hash, so its caller re-runs it
	   	// for each ancestor.
	   	query.append("SELECT hgn.").append(HISTORY_GRAPH_NODES_HASH_COL).append(", hgn.").append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL) //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(", b.").append(BASELINE_ID_COL).append(" FROM ").append(HISTORY_GRAPH_NODES_TABLE).append(" hgn ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" LEFT OUTER JOIN ").append(BASELINE_TABLE).append(" b ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ON hgn.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = b.").append(BASELINE_HISTORY_GRAPH_NODE) //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" WHERE hgn.").append(HISTORY_GRAPH_NODES_HASH_COL).append(" = ? ") //$NON-NLS-1$ //$NON-NLS-2$
	   		.append(" ORDER BY b.").append(BASELINE_CREATION_DATE).append(" ASC"); //$NON-NLS-1$ //$NON-NLS-2$
	   	String SELECT_NODE_BASELINES = query.toString();
		nodeBaselinesQueries.put(DBProviderUtil.getSimpleName(6), SELECT_NODE_BASELINES);
		nodeBaselinesQueries.put(DBProviderUtil.getSimpleName(-1), SELECT_NODE_BASELINES);
	}
		
	/**
	 * Returns the bare CTE prefix for callers to finish with their own SELECT: the comma-join form
	 * for kind 1, the JOIN form for kinds 4 and 5, and null for any other kind. Both prefixes bind
	 * the start hash first and the depth bound second.
	 */
	public String getRecursiveStatement(int kind) {
		if (1 == kind) {
			return NODES_RECURSION_DB2;
		}
		if ((4 == kind) || (5 == kind)) {
			return NODES_RECURSION_ORACLE_SQLSERVER;
		}
		return null;
	}

	/**
	 * Resolves hashes through MediatorUtil.getFromCache and returns one entry per key, in key
	 * order; a key absent from the returned map contributes null, so the list size always equals
	 * keys.size().
	 */
	private List<HistoryGraphNode> getHistoryGraphNodes(Collection<String> keys, final Connection txConnection) throws TeamRepositoryException {
		Map<String, HistoryGraphNode> result = MediatorUtil.getFromCache(cache,
                keys, txConnection);
		List<HistoryGraphNode> temp = new ArrayList<HistoryGraphNode>(keys.size());
		for (String hash : keys) {
			temp.add(result.get(hash));
		}
		return temp;
	}
	
	/**
	 * Reads the node whose UUID column matches, caches it under its hash with putIfAbsent and
	 * returns it, or returns null when no row matches.
	 */
	private HistoryGraphNode getHistoryGraphNodes(final UUID uuid, Connection connection) throws TeamRepositoryException {
		StatementHandler<HistoryGraphNode> handler = new StatementHandler<HistoryGraphNode>(SELECT) {
			@Override
			public void setParameters(PreparedStatement statement) throws SQLException {
				 statement.setString(1, uuid.getUuidValue());
			}

			@Override
			public HistoryGraphNode processResultSet(ResultSet rs)
					throws SQLException, TeamRepositoryException {
				IDbProvider dbProvider = cmpms.getDbProvider();
				if (rs.next()) {
					//---- read from resultset and create HistoryGraphNode --
					int idx = 1;
					// Column order follows COLUMNS_PATTERN: change set, state, hash, ancestor
					// hash, rank, UUID.
					UUID changeSetUuid = UUID.valueOf(rs.getString(idx++));
					String currrentUuid = rs.getString(idx++);
					// Only the change set state column may be null, which gives a node with no
					// state id; the other UUID columns are parsed as read.
					UUID changeSetStateUuid = null;
					if (currrentUuid != null)
						changeSetStateUuid = UUID.valueOf(currrentUuid);
					// Hash strings pass through the provider's output conversion, the counterpart
					// of the convertInputStringData applied when writing and binding.
					String hash = dbProvider.convertOutputStringData(rs.getString(idx++));
					String ancestorHash = dbProvider.convertOutputStringData(rs.getString(idx++));
					long rank = rs.getLong(idx++);
					UUID historyGraphNodeId = UUID.valueOf(rs.getString(idx++));
					HistoryGraphNode result = new HistoryGraphNode(historyGraphNodeId, hash,
							changeSetUuid, changeSetStateUuid, ancestorHash,
							rank);
					cache.putIfAbsent(result.getHashIdentifier(), result);

					// A second row for one UUID is raised as a corrupted-table error, after the
					// first node has already been cached.
					if (rs.next()) {
						throw new TeamRepositoryException(Messages
								.getString("HistoryGraphNodeMediator.CorruptedTable")); //$NON-NLS-1$
					}
					return result;
				}
				return null;
			}
		};
		return handler.runWithConnection(connection);
	}

	public List<HistoryGraphNode> fetch(Connection connection, List<String> hashes) throws TeamRepositoryException {
		return getHistoryGraphNodes(hashes, connection);
	}

	public HistoryGraphNode fetch(Connection connection, UUID uuid) throws TeamRepositoryException {
		return getHistoryGraphNodes(uuid, connection);
	}

	/**
	 * Writes a node once per transaction. If the transaction's cache already holds a set value for
	 * the hash, an equal node makes this a no-op and a different one raises an error. Otherwise
	 * the node is put in the transaction's cache and then inserted as a single row.
	 */
	public void save(Connection conn, final HistoryGraphNode node) throws TeamRepositoryException {
		ITransactionStatus txnStatus = RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus();
		IFutureValue<HistoryGraphNode> value = cache.getIfPresent(node.getHashIdentifier(), txnStatus);
		if (value != null) {
			// getIfSet can be null when the future holds no value yet; that case falls through to
			// the replace and insert.
			HistoryGraphNode currentNode = value.getIfSet();
			if (currentNode != null) {
				if (!currentNode.equals(node))
					throw new TeamRepositoryException(new IllegalStateException(Messages.getString("HistoryGraphNodeMediator.HistoryGraphNodeNotEquals"))); //$NON-NLS-1$
				return;
			}
		}
		// The node goes into the cache before the insert, so later reads in this transaction find
		// it by hash.
		cache.replaceInTxn(node.getHashIdentifier(), node, txnStatus);
		IRowReceiver receiver = IRowReceiver.Locator.getRowReceiver(conn, cmpms.getMediatorDependencies());
		receiver.receiveInsert(new AbstractRow(null) {
			IErrorLogWrapper errLogWrapper;
			boolean previousValue;

			public String getSQL() {
				return INSERT;
			}

			// Returning true asks the receiver to execute this insert on its own rather than in a
			// batch.
			public boolean doNotBatch() {
				return true;
			}

			@Override
			public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws TeamRepositoryException {
				// Restores the error log mode that setParameters switched off, before deciding how
				// to handle the failure.
				if (errLogWrapper != null) {
					errLogWrapper.setErrorLogMode(previousValue);
				}
				// Any SQL error other than a duplicate key goes to the default handling; a
				// duplicate key error is absorbed and never reaches the caller.
				if (!DBProviderUtil.isDuplicateKeyError(cmpms.getDbProvider(), ex)) {
					super.handleExecuteException(ex, reciever);
				} else {
					//the node already exists in the database; drop our cached copy for this transaction
					cache.invalidateInTxn(node.getHashIdentifier(), txnStatus);
				}
			}
			
			public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
				IDbProvider dbProvider = cmpms.getDbProvider();
				// Parameter indexes follow the INSERT column order, and a null state id is written
				// as a null string.
				setString(ps, "changeset id", 1, node.getChangeSetId().getUuidValue()); //$NON-NLS-1$
				UUID changeSetStateID = node.getChangeSetStateId();
				if (changeSetStateID == null) {
					setString(ps, "change set state id", 2, null); //$NON-NLS-1$
				} else {
					setString(ps, "change set state id", 2, changeSetStateID.getUuidValue()); //$NON-NLS-1$
				}
				setString(ps, "hash identifier", 3, dbProvider.convertInputStringData(node.getHashIdentifier())); //$NON-NLS-1$
				setString(ps, "ancestor hash", 4, dbProvider.convertInputStringData(node.getAncestorHash())); //$NON-NLS-1$
				setLong(ps, "rank", 5, node.getRank()); //$NON-NLS-1$
				setString(ps, "uuid", 6, node.getId().getUuidValue()); //$NON-NLS-1$

				// When the statement is an IErrorLogWrapper, error logging is switched off for
				// this execution and the prior mode is saved; validateResult or
				// handleExecuteException puts it back.
				if (ps instanceof IErrorLogWrapper) {
					errLogWrapper = (IErrorLogWrapper) ps;
					previousValue = errLogWrapper.getErrorLogMode();
					errLogWrapper.setErrorLogMode(false);
				}
			}
			

			// Turns a failure to bind a long into an InternalRepositoryException that names the
			// parameter.
			protected void setLong(PreparedStatement ps, String parameterName, int parameterIndex, long v) throws InternalRepositoryException {
				try {
					ps.setLong(parameterIndex, v);
				} catch (SQLException e) {
					throwSettingParameterException(ps, parameterName, e);
				}
			}

			// Always ends by throwing. If the statement's connection can't be read, a NoConnection
			// error is raised; otherwise the exception from BatchingRowReceiver.createIRE is
			// thrown, with a TeamRepositoryException wrapped in an InternalRepositoryException.
			private void throwSettingParameterException(PreparedStatement ps, String parameterName, SQLException e) throws InternalRepositoryException {
				Connection connection;
				try {
					connection = ps.getConnection();
				} catch (SQLException e1) {
					throw new InternalRepositoryException(Messages.getString("Mediator.NoConnection"), e1); //$NON-NLS-1$
				}
				try {
					throw BatchingRowReceiver.createIRE(NLS.bind(Messages.getString("Mediator.CannotSetParameter"), parameterName, new Object[0]), getSQL(),
							this, connection, e);
				}
				catch (TeamRepositoryException ex) {
					throw new InternalRepositoryException(ex);
				}
			}

			public void validateResult(int result) throws TeamRepositoryException {

				// restore the error log mode of the PreparedStatement
				if (errLogWrapper != null) {
					errLogWrapper.setErrorLogMode(previousValue);
				}

				// Exactly one inserted row is required; any other count raises NewRowNotInserted.
				if (result != 1) {
					throw new InternalRepositoryException(
							Messages.getString("HistoryGraphNodeMediator.NewRowNotInserted")); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * Yields the node with the given hash, then each ancestor in turn, and stops after a node with
	 * a null ancestor hash. DB2 kinds and kinds 4 and 5 fetch up to desiredMax nodes per query;
	 * other kinds read one row per query by hash. Before each query the cache is checked for the
	 * next hash, and a cached node is returned without touching the database.
	 */
	public Merger.ScmIterator<HistoryGraphNode> getHistoryGraphNodeIterator(
			final Connection connection, String hash) throws TeamRepositoryException {
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		String statement = SELECT_ITERATOR_GENERIC;
		int kind = DBProviderUtil.getKind(dbProvider);
		boolean isRecursive;
		if (DBProviderUtil.isDB2(kind)) {
			isRecursive = true;
			statement = SELECT_ITERATOR_RECURSIVE_DB2;
		} else if (kind == 4) {
			isRecursive = true;
			statement = SELECT_ITERATOR_RECURSIVE_ORACLE;
		} else if (kind == 5) {
			isRecursive = true;
			statement = SELECT_ITERATOR_RECURSIVE_SQLSERVER;
		} else {
			isRecursive = false;
		}
		
		return new StatementIterator<HistoryGraphNode>(connection, statement, logger) {
			HistoryGraphNode current = null;
			// currentHash names the next node to fetch. processNextElement moves it to each
			// returned node's ancestor, so a re-executed query resumes where the last block
			// stopped.
			String currentHash = hash;
			
			@Override
			protected void setParameters(PreparedStatement statement, int desiredMax) throws SQLException {
				statement.setString(1, dbProvider.convertInputStringData(currentHash));
				if (isRecursive) {
					// The depth parameter is clamped: a negative value or one above 2048 becomes
					// 2048, while 10 stays 10 and gives at most ten nodes per execution.
					if ((desiredMax < 0) || (desiredMax > 2048)) {
						desiredMax = 2048;
					}
					statement.setInt(2, desiredMax);
				}
			}

			@Override
			protected byte resolveNext(ResultSet rs, int desiredMax) throws SQLException, TeamRepositoryException {
				if (rs != null) {
					// Rows left in the current block are consumed before anything else.
					if (rs.next()) {
						return 1;
					} else {						
						closeResultSets();
						rs = null;
					}
				}
				// Once the block is exhausted, the cache is consulted for currentHash; a hit is
				// passed to processNextElement through current and skips the query.
				current = MediatorUtil.getIfPresent(cache, currentHash);
				if (current != null) {
					return 1;
				}
				// On a cache miss the query runs again from currentHash; no row means the hash is
				// absent, and returning 2 ends the iteration.
				rs = executeIteratorQuery(desiredMax);
				if (rs.next()) {
					return 1;
				} else {
					return 2;
				}
			}

			@Override
			protected HistoryGraphNode processNextElement(ResultSet resultSet) throws SQLException, TeamRepositoryException {
				HistoryGraphNode result = null;
				
				// A cached node takes precedence over the result set and is cleared so it is
				// returned only once.
				if (current != null) {
					result = current;
					current = null;
				} else {
					int idx = 1;
					UUID changeSetUuid = UUID.valueOf(resultSet.getString(idx++));
					String currrentUuid = resultSet.getString(idx++);
					UUID changeSetStateUuid = null;
					if (currrentUuid != null)
						changeSetStateUuid = UUID.valueOf(currrentUuid);
					String hash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
					String ancestor = dbProvider.convertOutputStringData(resultSet.getString(idx++));
					// After the ancestor is read, idx is 5, the rank column. ++idx reads the UUID
					// at column 6, and idx-1 then reads the rank at column 5.
					UUID historyGraphNodeId = UUID.valueOf(resultSet.getString(++idx));
					result = new HistoryGraphNode(historyGraphNodeId, hash, changeSetUuid, changeSetStateUuid, ancestor, resultSet.getLong(idx-1));
					ITransactionStatus txnStatus = RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus();
				   	// Nodes read here replace any value in the transaction's cache, whereas the
				   	// other readers use putIfAbsent.
				   	cache.replaceInTxn(result.getHashIdentifier(), result, txnStatus);
				}
				currentHash = result.getAncestorHash();
				// A null ancestor marks the root, and state 2 stops the iterator without another
				// query.
				if (currentHash == null) {
					setState((byte) 2);
				}
				return result;
			}
		};
	}

	/**
	 * Walks the ancestry from hash and yields one BaselineWrapper for each baseline row found,
	 * nearest node first. Simple names without an entry fall back to the -1 single-node query, and
	 * among registered names only kind 6 is non-recursive.
	 */
	public Merger.ScmIterator<BaselineWrapper> getNodeBaselineIterator(
			Connection connection, final String hash) throws TeamRepositoryException {
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		String dbSimpleName = DBProviderUtil.getSimpleName(dbProvider);
		boolean recursion;
		if (!nodeBaselinesQueries.containsKey(dbSimpleName)) {
			dbSimpleName = DBProviderUtil.getSimpleName(-1);
			recursion = false;
		} else {
			int kind = DBProviderUtil.getKind(dbProvider);
			// Kind 6 and the fallback bind only the hash; the recursive kinds also bind a depth
			// bound.
			recursion = (kind != 6);
		}
		String statement = nodeBaselinesQueries.get(dbSimpleName);

		return new StatementIterator<BaselineWrapper>(connection, statement, logger) {
			protected String nodeHash = hash;

			@Override
			protected void setParameters(PreparedStatement statement, int desiredMax) throws SQLException {
				statement.setString(1, dbProvider.convertInputStringData(nodeHash));
				if (recursion) {
					// Same 2048 clamp as the node iterator; because these CTEs anchor at DEPTH 0,
					// binding 2048 admits up to 2049 nodes per execution.
					if ((desiredMax < 0) || (desiredMax > 2048)) {
						desiredMax = 2048;
					}
					statement.setInt(2, desiredMax);
				}		
			}

			@Override
			protected byte resolveNext(ResultSet rs, int desiredMax) throws SQLException, TeamRepositoryException {
				//loop past graph nodes with no baselines
				while (true) {
					// Every row read advances nodeHash to that row's ancestor hash, so rows for
					// nodes without a baseline (null column 3 from the outer join) still move the
					// walk forward.
					if (rs != null) {
						while (rs.next()) {
							nodeHash = dbProvider.convertOutputStringData(rs.getString(2));
							if (rs.getString(3) != null)
								return 1;			
						}	
						closeResultSets();
						rs = null;
					}
					// With the block used up, a null nodeHash means the root has been passed;
					// otherwise the query is re-run starting at that ancestor.
					if (nodeHash == null) {
						return 2;
					}
					rs = executeIteratorQuery(desiredMax);
				}
			}

			@Override
			protected BaselineWrapper processNextElement(ResultSet resultSet) throws SQLException, TeamRepositoryException {
				// Column 1 holds the node's hash, column 2 its ancestor and column 3 the baseline
				// id, which resolveNext has already found non-null.
				String hash = dbProvider.convertOutputStringData(resultSet.getString(1));
				nodeHash = dbProvider.convertOutputStringData(resultSet.getString(2));
				String baselineUuid = resultSet.getString(3);
				
				BaselineWrapper result = new BaselineWrapper(UUID.valueOf(baselineUuid), hash, -1);
				
				//non-recursive queries are re-run for the next node
				if (!recursion)
					closeResultSets();
								
				return result;
			}
			
		};
	}

   	/**
   	 * Returns null below 1000 handles, and callers then use an inline list of placeholders; 999
   	 * handles give 999 placeholders. From 1000 handles up, a change set query filtered by
   	 * _inLargeList over the handles' item ids is handed to an InListValueTempTableManager.
   	 */
   	private InListValueTempTableManager createTableManager(IDbProvider provider, IVersionableHandle[] versionables) {
   		if (versionables.length < 1000) {
   			return null;
   		}
   		BaseChangeSetQueryModel.ChangeSetQueryModel model = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
		// The anonymous IInListValueSource draws item ids lazily from this single iterator, so the
		// ids can be read through it only once.
		final Iterator<IVersionableHandle> iterator = Arrays.asList(versionables).iterator();
		IPredicate _inLargeList = model.changes().item().itemId()._inLargeList(new IInListValueSource<UUID>() {
			public UUID next() throws TeamRepositoryException {
				return iterator.next().getItemId();
			}
			public boolean hasNext() throws TeamRepositoryException {
				return iterator.hasNext();
			}
		});
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(_inLargeList);
		
		return new InListValueTempTableManager((AstQuery)query, provider);
   	}
   	
	/**
	 * Builds the SQL for one execution; unknown simple names fall back to -1. With a table
	 * manager, the TEMP TABLE text is bound with the table name. Otherwise the text before the
	 * list, one ? per handle and the SUFFIX text are joined, binding desiredMax into {0} for
	 * recursive kinds. Example: three handles on kind 1 with desiredMax 50 give ... IN (?,?,?))
	 * ORDER BY nodes.DEPTH ASC FETCH FIRST 50 ROWS ONLY.
	 */
	private String getNodesAffectingQuery(IDbProvider dbProvider, boolean recursion, int desiredMax, Object inList) {
		String kind = DBProviderUtil.getSimpleName(dbProvider);
		if (!nodesAffectingQueries.containsKey(kind))
			kind = DBProviderUtil.getSimpleName(-1);
	
		Object[] params = null;
		if (inList instanceof InListValueTempTableManager) {
			InListValueTempTableManager tempManager = (InListValueTempTableManager)inList;
			// Only the first source key of the manager's tables is used.
			IInListValueSource source = tempManager.tables().keySet().iterator().next();
			String query = nodesAffectingQueries.get(kind+TEMP_TABLE);
			// The argument order matches the placeholders: in recursive texts {0} is the row limit
			// and {1} the table, while in non-recursive ones {0} is the table.
			params = recursion ? new Object[]{desiredMax, tempManager.get(source)} : new Object[]{tempManager.get(source)};
			return NLS.bind(query, params, new Object[0]);
		}
		
		String queryBeforeParmList = nodesAffectingQueries.get(kind);
		String queryAfterParmList = nodesAffectingQueries.get(kind+SUFFIX);
		IVersionableHandle[] itemHandles = (IVersionableHandle[])inList;
		
		StringBuilder query = new StringBuilder(queryBeforeParmList);
		query.append('(');
		for (int i = 0; i < itemHandles.length; i++) {
			if (i > 0){
				query.append(',');
			}
			query.append('?');
		}
		query.append(')');
		query.append(queryAfterParmList);
		params = recursion ? new Object[]{desiredMax} : new Object[0];
		return NLS.bind(query.toString(), params, new Object[0]);
	}
	
	/**
	 * Yields, from hgnHash upward, the nodes whose change set has a change to one of the given
	 * items. Recursive kinds run a depth-limited CTE query with an EXISTS filter and a row cap,
	 * resuming from the last node's ancestor. Other kinds walk the ancestors with
	 * getHistoryGraphNodeIterator and run the single-node EXISTS query for each. Large handle
	 * lists go through a temporary table built here and dropped in close.
	 */
	public Merger.ScmIterator<HistoryGraphNode> retrieveGraphNodesAffecting(
			final Connection conn, final String hgnHash, final IVersionableHandle[] itemHandles) throws TeamRepositoryException {
		IDbProvider dbProvider = RepositoryDatabase.getCurrentDatabase().getDbProvider();
		int dbKind = DBProviderUtil.getKind(dbProvider);
		final boolean recursion = (DBProviderUtil.isDB2(dbKind)) ||
								  (dbKind == 5) ||
								  (dbKind == 4);
		//find the rank of the first node...
		long rank = 0;
		// Recursive kinds need the start node's rank to bound the first walk.
		if (recursion) {
			// Looks the start node up through the cache-backed reader, one entry for the one key.
			List<HistoryGraphNode> nodes = getHistoryGraphNodes(Collections.singletonList(hgnHash), conn);
			if (nodes.size() == 0) {
				return new Merger.ScmIterator<HistoryGraphNode>() {
					@Override
					public boolean hasNext(int desiredMax) throws TeamRepositoryException {
						return false;
					}
					@Override
					public HistoryGraphNode next(int desiredMax) throws TeamRepositoryException {
						throw new IllegalStateException();
					}
					@Override
					public void close() throws TeamRepositoryException {
					}	
				};
			}
			rank = nodes.get(0).getRank();
		}
		// The first depth bound is rank + 1, so a start node of rank 3 binds 4, admitting depths 0
		// to 4 of the DEPTH-0-anchored CTE.
		final long initialMax = (rank + 1);
		final InListValueTempTableManager tableManager = createTableManager(dbProvider, itemHandles);
		// The temporary table is filled on the connection before any query refers to it.
		if (tableManager != null)
			tableManager.build(conn);
			
		// Both statement texts are empty because executeBlock is overridden and builds its SQL
		// through getNodesAffectingQuery.
		return new StatementIterator<HistoryGraphNode>(conn, "" , "" , logger) { //$NON-NLS-1$ //$NON-NLS-2$
			private Merger.ScmIterator<HistoryGraphNode> iterator = null;
			private long maxRecursion = initialMax;
			protected String nodeHash = hgnHash;
			
			@Override
			protected ResultSet executeBlock(final int desiredMax) throws SQLException, TeamRepositoryException {
				String query = getNodesAffectingQuery(dbProvider, recursion, desiredMax, (tableManager != null)? tableManager : itemHandles);
				// The statement is prepared once, on the first execution, from the text built for
				// that call's desiredMax; later executions rebind parameters on the same
				// statement.
				if (preparedStatement == null) {				
					preparedStatement = conn.prepareStatement(query);
				}
				// Bind order is the start hash, then the depth bound for recursive kinds, then one
				// item id per ? unless a temporary table carries the ids.
				int idx = 1;
				preparedStatement.setString(idx++, dbProvider.convertInputStringData(nodeHash));
				if (recursion) {
					preparedStatement.setLong(idx++, maxRecursion);
				}
				if (tableManager == null) {
					for (int i = 0; i < itemHandles.length; i++) {
						preparedStatement.setString(idx++, itemHandles[i].getItemId().getUuidValue());
					}
				}
				
				return preparedStatement.executeQuery();
			}

			@Override
			protected byte resolveNext(ResultSet rs, int desiredMax) throws SQLException, TeamRepositoryException {
				// Recursive kinds start with a query; other kinds create, once, an inner ancestry
				// iterator starting at hgnHash.
				if (recursion && rs == null) {
				    rs = executeIteratorQuery(desiredMax);
				} else if (!recursion && (iterator == null)) { 
					//same query used with each graph node
					iterator = getHistoryGraphNodeIterator(conn, hgnHash);
				}
				try {
					if (recursion) {
						// When a block runs out, the query runs again from nodeHash, which
						// processNextElement set to the last node's ancestor, with maxRecursion
						// taken from that node's rank.
						if (rs.next()) {
							return 1;
						} else {						
							closeResultSets();
							rs = executeIteratorQuery(desiredMax);
							if (rs.next()) {
								return 1;
							} else {
								return 2;
							}
						}
					}
					
					// Non-recursive path: each ancestor is tested with one query, and a node with
					// no matching change returns no row, so the loop moves on.
					while (iterator.hasNext(desiredMax)) {  
						HistoryGraphNode node = iterator.next(desiredMax);
						nodeHash = node.getHashIdentifier();
						rs = executeIteratorQuery(desiredMax);
						if (rs.next()) {			
							return 1;
						}
						closeResultSets();
					} 
					return 2;
				} catch (TeamRepositoryException e) {
					return 2;
				}
			}

			@Override
			protected HistoryGraphNode processNextElement(ResultSet resultSet) throws SQLException, TeamRepositoryException {				
				int idx = 1;
				UUID changeSetUuid = UUID.valueOf(resultSet.getString(idx++));
				String currrentUuid = resultSet.getString(idx++);
				UUID changeSetStateUuid = null;
				if (currrentUuid != null)
					changeSetStateUuid = UUID.valueOf(currrentUuid);
				String hash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
				String ancestorHash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
				long rank = resultSet.getLong(idx++);
				UUID historyGraphNodeId = UUID.valueOf(resultSet.getString(idx++));				
				
				HistoryGraphNode result = new HistoryGraphNode(historyGraphNodeId, hash, changeSetUuid, changeSetStateUuid, ancestorHash, rank);
				cache.putIfAbsent(result.getHashIdentifier(), result);
				// The next depth bound follows the rank of the node just returned.
				maxRecursion = rank + 1;
				if (recursion) {
					nodeHash = result.getAncestorHash();
					if (nodeHash == null) {
						setState((byte) 2);
					}
				} else {
					// Non-recursive path: the single-row result is closed so resolveNext continues
					// with the next ancestor from the inner iterator.
					closeResultSets();
				}
				return result;
			}
			
			@Override
			public void close() throws TeamRepositoryException {
				// A failure dropping the temporary table is logged and does not stop the rest of
				// close; the inner iterator is closed even if super.close throws.
				if (tableManager != null) {
					try {
						tableManager.drop(conn);
					} catch (Exception e) {
						log("", e); //$NON-NLS-1$
					}
				}
				try {
					super.close();
				} finally {
					if (iterator != null) {
						iterator.close();
					}
				}
			}			
		};
	}
	
	/**
	 * Collects the latest known state of every item changed between hgnHash and the nearest node
	 * with a primary configuration, excluding that node. Returns the states together with that
	 * configuration's id, or with null if the walk ended without finding one.
	 */
	public LatestStateForAllItemsInResult retrieveLatestStateForAllItemsIn(
			IConfigurationMediatorService configurationMediatorService, IRepositoryDataMediator mediator, Connection conn, String hgnHash, boolean includeDeleted) throws TeamRepositoryException {
		//walk up the history until a node with a primary configuration is found
		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		UUID configurationId = null;
		Map<UUID, IVersionableHandle> result = new HashMap<UUID, IVersionableHandle>();
		Merger.ScmIterator<HistoryGraphNode> iterator = getHistoryGraphNodeIterator(conn, hgnHash);
		try {
			// Passes 2048 as desiredMax, the largest depth the node iterator binds per query.
			while (iterator.hasNext(2048)) {
				HistoryGraphNode node = iterator.next(2048);
				Configuration configuration = configurationMediatorService.selectConfigurationPrimaryForHistoryGraphNode(conn, node.getHashIdentifier());
				if (configuration != null) {
					//found a configuration, use it as the starting point
					configurationId = configuration.getItemId(); 
					break;
				}
				// Only nodes passed before a configuration is found contribute their change sets.
				handles.add(node.getChangeSetHandle());
			}
		} finally {
			iterator.close();
		}
		//walk the change sets newest to oldest; the first state seen for an item is its latest state
		List<Item> fetchedItems = mediator.fetchItems(handles);
		for (Item item : fetchedItems) {
			ChangeSet cs = (ChangeSet)item;
			calculateLatestStates(cs, result);
		}
		//drop deleted items unless they were requested or a configuration was found
		if (!includeDeleted && (configurationId == null)) {
			for (Iterator<IVersionableHandle> it = result.values().iterator(); it.hasNext();) {
				if (it.next().getStateId() == null) {
					it.remove();
				}
			}
		}
		return new LatestStateForAllItemsInResult(result.values().toArray(new IVersionableHandle[result.size()]), configurationId);
	}
	
	/**
	 * Adds one entry per item changed in cs unless an earlier change set already recorded that
	 * item, so with change sets given newest first the first state seen wins. A null after state
	 * is recorded as a handle of the item's type with a null state id.
	 */
	private void calculateLatestStates(ChangeSet cs, Map<UUID, IVersionableHandle> result) {
		Map<UUID, IChange> changes = ConfigUtil.changeSetToMap(cs);
		for (IChange change : changes.values()) {
			UUID itemId = change.item().getItemId();
			if (result.containsKey(itemId)) {
				continue;
			}
			IVersionableHandle afterState = change.afterState();
			if (afterState == null) {
				result.put(itemId, (IVersionableHandle) change.item().getItemType().createItemHandle(itemId, null));
				continue;
			}
			if (afterState != null) {
				result.put(itemId, afterState);
			}
		}
	}

	/**
	 * Returns true only when the transaction's cache holds a non-null node for hash and
	 * policy.computeValue returns null for it. A missing entry, a null value, an interruption or a
	 * cancellation all give false.
	 */
	public boolean isCreatedInTransaction(String hash, Connection connection) throws TeamRepositoryException {
		IFutureValue<HistoryGraphNode> present = cache.getIfPresent(hash, RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus());
		if (present == null) return false;
		try {
			HistoryGraphNode hgn = present.get();
			if (hgn == null) return false;
		} catch (InterruptedException e) {
			return false;
		} catch (CancellationException e) {
			return false;	
		}
		HistoryGraphNode node = policy.computeValue(hash, connection);
		if (node == null)
			return true;
		return false;
	}

	/**
	 * Returns every node whose change set is one of changeSets, caching each under its hash with
	 * putIfAbsent.
	 */
	public List<HistoryGraphNode> retrieveGraphNodesReferencingChangeSets(Connection conn, List<IChangeSetHandle> changeSets) throws TeamRepositoryException {
		final IDbProvider dbProvider = cmpms.getDbProvider();

		String[] rawChangeSetsItemIds = new String[changeSets.size()];
		for (int i = 0; i < changeSets.size(); i++) {
			IChangeSetHandle handle = changeSets.get(i);
			rawChangeSetsItemIds[i] = handle.getItemId().getUuidValue();
		}
		
		// The text ends at IN so queryByBlocks can follow it with the change set ids passed below.
		String selectChangesBeforeParamList = new StringBuilder("SELECT hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_STATE_ID_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_HASH_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_RANK_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_UUID_COL)
		.append("  FROM ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_TABLE)
		.append(" hgn") //$NON-NLS-1$
		.append(" WHERE hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL)
		.append(" IN ") //$NON-NLS-1$
		.toString();
		
		StatementHandler<List<HistoryGraphNode>> handler =new StatementHandler<List<HistoryGraphNode>>(selectChangesBeforeParamList, "") { //$NON-NLS-1$
				@Override
				public List<HistoryGraphNode> processResultSet(ResultSet resultSet) throws SQLException, TeamRepositoryException {
					List<HistoryGraphNode> resultList = new ArrayList<HistoryGraphNode>();
					while (resultSet.next()) {
						int idx = 1;
						UUID changeSetUuid = UUID.valueOf(resultSet.getString(idx++));
						String currrentUuid = resultSet.getString(idx++);
						UUID changeSetStateUuid = null;
						if (currrentUuid != null)
							changeSetStateUuid = UUID.valueOf(currrentUuid);
						String hash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
						String ancestorHash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
						long rank = resultSet.getLong(idx++);
						UUID historyGraphNodeId = UUID.valueOf(resultSet.getString(idx++));				
						
						HistoryGraphNode result = new HistoryGraphNode(historyGraphNodeId, hash, changeSetUuid, changeSetStateUuid, ancestorHash, rank);
						cache.putIfAbsent(result.getHashIdentifier(), result);
						resultList.add(result);
					}
					return resultList;
				}				
			};

		return handler.queryByBlocks(conn, new Object[] {}, rawChangeSetsItemIds);		
	}
	
	/**
	 * Same lookup, limited to rows whose change set state is null. The state column is not
	 * selected, so the indexes shift (1 change set, 2 hash, 3 ancestor, 4 rank, 5 UUID), and each
	 * node is built with a null state id.
	 */
	public List<HistoryGraphNode> retrieveGraphNodesReferencingClosedChangeSets(Connection conn, List<IChangeSetHandle> changeSets) throws TeamRepositoryException {
		final IDbProvider dbProvider = cmpms.getDbProvider();

		String[] rawChangeSetsItemIds = new String[changeSets.size()];
		for (int i = 0; i < changeSets.size(); i++) {
			IChangeSetHandle handle = changeSets.get(i);
			rawChangeSetsItemIds[i] = handle.getItemId().getUuidValue();
		}
		
		String selectChangesBeforeParamList = new StringBuilder("SELECT hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_HASH_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_ANCESTOR_HASH_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_RANK_COL)
		.append(", hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_UUID_COL)
		.append("  FROM ") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_TABLE)
		.append(" hgn") //$NON-NLS-1$
		.append(" WHERE hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_STATE_ID_COL)
		.append(" IS NULL AND hgn.") //$NON-NLS-1$
		.append(HISTORY_GRAPH_NODES_CHANGE_SET_ID_COL)
		.append(" IN ") //$NON-NLS-1$
		.toString();
		
		StatementHandler<List<HistoryGraphNode>> handler =new StatementHandler<List<HistoryGraphNode>>(selectChangesBeforeParamList, "") { //$NON-NLS-1$
				@Override
				public List<HistoryGraphNode> processResultSet(ResultSet resultSet) throws SQLException, TeamRepositoryException {
					List<HistoryGraphNode> resultList = new ArrayList<HistoryGraphNode>();
					while (resultSet.next()) {
						int idx = 1;
						UUID changeSetUuid = UUID.valueOf(resultSet.getString(idx++));
						String hash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
						String ancestorHash = dbProvider.convertOutputStringData(resultSet.getString(idx++));
						long rank = resultSet.getLong(idx++);
						UUID historyGraphNodeId = UUID.valueOf(resultSet.getString(idx++));				
						
						HistoryGraphNode result = new HistoryGraphNode(historyGraphNodeId, hash, changeSetUuid, null, ancestorHash, rank);
						cache.putIfAbsent(result.getHashIdentifier(), result);
						resultList.add(result);
					}
					return resultList;
				}				
			};

		return handler.queryByBlocks(conn, new Object[] {}, rawChangeSetsItemIds);		
	}
}
