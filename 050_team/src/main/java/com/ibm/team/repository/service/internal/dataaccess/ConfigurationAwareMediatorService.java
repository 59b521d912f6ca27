/*
 * Stores, fetches and deletes one configuration-aware item type, writing item states as LOB rows
 * and keeping a version table whose rows tie an item, a state and a configuration together with an
 * IS_CURRENT flag. The constructor builds most SQL once from the version table, the ITEM_CURRENTS
 * table and, only when fine-grained components are enabled, the subconfigurations table; a few
 * statements are built lazily on first use. Reads take the configuration from the current
 * TeamServiceContext, dispatch on baseline, stream or change set to resolve item ids to state ids,
 * and then load states by key through the base class. Writes require a mutable current
 * configuration and queue rows on a row receiver, clearing the old current flag before the new
 * version rows go in. Plain saves, updateState and the incremental-migration entry points throw
 * UnsupportedOperationException.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.InvalidConfigurationException;
import com.ibm.team.repository.service.internal.vvc.UnsetConfigurationException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.emf.ecore.EClass;

@ServiceName("Configuration-aware Mediator Service")
@ServiceDescription("An <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMediatorService</link> "
					+ "(which supports the saving, fetching and deleting of one item type) "
					+ "that supports configuration-aware item types. Also provides "
					+ "<link>repository:com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService</link> "
					+ "and <link>repository:com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService</link>. "
					+ "See also the abstract classes it is based on: "
					+ "<link>repository:com.ibm.team.repository.service.internal.dataaccess.AbstractSerializedDocumentMediatorService</link> "
					+ "and <link>repository:com.ibm.team.repository.service.internal.dataaccess.BaseMediatorService</link>.")
@Comment("A configuration-aware data mediator service.")
public class ConfigurationAwareMediatorService extends AbstractSerializedDocumentMediatorService {
    
    /**
     * Specifies whether the lob table storage is compressed.
     */
    private final static boolean USE_GZIP = true;
    
	/**
	 * Kept for metadata-provider lookups of the repository and vvc schemas and for the JPI mapping
	 * service used when fetchCurrent rewrites a result.
	 */
	private final MediatorDependencies dependencies;
	
	/**
	 * Supplies the version table, whose rows record which state of an item is current in which
	 * configuration, and the item's own table, which the change-set and redaction statements join
	 * or delete from.
	 */
	private final ItemTableMap map;
	
	/**
	 * Built by constructSqlSelectCurrentStateIdInStream: parameter 1 is the item id and parameter
	 * 2 the stream id, which under fine-grained components is matched against the
	 * subconfigurations' parent column instead of CONFIG_ID.
	 */
	private final String sqlSelectCurrentStateIdInStream;
	
    // Select ITEM_ID, STATE_ID From { Table } Where ITEM_ID in (?, ?, ...) And CONFIG_ID = ? And IS_CURRENT = 1
	private final String sqlSelectCurrentItemAndStateIdsInStream;
	// Select ITEM_ID, STATE_ID, CONFIG_ID, IS_CURRENT From { Table } Where ITEM_ID in (?, ?, ...) And ((CONFIG_ID = ? And IS_CURRENT in (1,2)) or (CONFIG_ID = ? And IS_CURRENT = 1))
	private final String sqlSelectCurrentItemStateAndConfigIdsInChangeSetOrTargetStream;
	// parameterized with item ID and configuration ID
	private final String sqlUpdateCurrentFlag;
	
	/**
	 * Answers STATE_ID and IS_CURRENT of the newest version row created no later than a timestamp;
	 * parameters are item id, parent stream id and timestamp, so the caller can spot a row marked
	 * 2 that carries no state.
	 */
	private final String sqlSelectStateIdInBaseline;
	
	/**
	 * Matches current rows in any configuration; used only by fetchCurrent when no configuration
	 * is set.
	 */
	private final String sqlSelectCurrentStateIdNoConfig;
	/**
	 * Looks the item up in ITEM_CURRENTS by item id alone; a fallback for fetchCurrent during
	 * online migration.
	 */
	private final String sqlSelectCurrentStateIdInItemCurrents;
	/**
	 * Takes no parameters; deleteHistory runs it to get each configuration whose version rows must
	 * be redacted.
	 */
	private final String sqlSelectConfigIds;
	/**
	 * A String.format pattern, not runnable SQL: doCalculateItemStorageSize fills in the
	 * byte-length function and the in-list before running it.
	 */
	private final String sqlSelectVTableItemSizeKB;

	/**
	 * Braced names are passed through getQueryRewriter().rewriteQuery before use; parameters are
	 * the item id and the upper bound on MODIFIED, which is strict, so a state modified exactly at
	 * that time is excluded.
	 */
	static final String SELECT_AUDITABLE_STATES_MODIFIED_BEFORE = "Select {KEY_UUID} From {REPOSITORY.ITEM_STATES} Where {ITEM_UUID} = ? And {MODIFIED} < ?";

    /**
     * Every SQL string below is fixed at construction, so the fine-grained-components setting read
     * here decides for the life of this instance which query variants run.
     */
    public ConfigurationAwareMediatorService(MediatorDependencies dependencies,
    		                                ItemTableMap map, EClass clazz) {
        super(dependencies, clazz);
		this.map = map;
		this.dependencies = dependencies;
		Table versionTable = map.getVersionTable();
		Table itemCurrentsTable;
		Table subconfigurationsTable = null;
		try {
			// ITEM_CURRENTS belongs to the repository package schema, not to this item type's map,
			// so it comes from the metadata provider registered for that package.
			IComponentMetadataProvider repoMetadataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.repository");
			itemCurrentsTable = repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_CURRENTS");
			// The subconfigurations table is only looked up when fine-grained components are on;
			// otherwise it stays null, and only the WithFGC builders read it, which are then never
			// chosen.
			if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
				subconfigurationsTable = getSubconfigurationsTable();
			}
		} catch(MappingException e) {
			// The constructor declares no checked exceptions, so a mapping failure aborts
			// construction as an unchecked exception carrying the cause.
			throw new RuntimeException(e);
		}
		sqlSelectCurrentStateIdInStream = constructSqlSelectCurrentStateIdInStream(versionTable, subconfigurationsTable);
		sqlSelectCurrentItemAndStateIdsInStream = constructSqlSelectCurrentItemAndStateIdsInStream(versionTable, subconfigurationsTable);
		sqlSelectCurrentItemStateAndConfigIdsInChangeSetOrTargetStream = constructSqlSelectCurrentItemStateAndConfigIdsInChangeSetOrTargetStream(versionTable);
		sqlUpdateCurrentFlag = constructSqlUpdateCurrentFlagPattern(versionTable);
		sqlSelectStateIdInBaseline = constructSqlSelectStateIdInBaseline(versionTable, subconfigurationsTable, dependencies.getDbProvider());
		sqlSelectCurrentStateIdNoConfig = constructSqlSelectCurrentStateIdWithoutConfiguration(versionTable);
		sqlSelectCurrentStateIdInItemCurrents = constructSqlSelectCurrentStateIdInItemCurrents(itemCurrentsTable);
		sqlSelectConfigIds = constructSqlSelectConfigIds(versionTable, subconfigurationsTable);
		sqlSelectVTableItemSizeKB = constructSqlSelectVTableItemSizeKB(versionTable);
    }
    
	/**
	 * Repeats the mode check, so callers may invoke it whatever the mode and simply get null when
	 * it is off; nothing is cached, so each call asks the metadata provider again.
	 */
	private Table getSubconfigurationsTable() throws MappingException{
		if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
			com.ibm.team.repository.service.internal.IComponentMetadataProvider vvcMetadataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");
			return vvcMetadataProvider.getSchemaMap().getSchema().getTable("Configuration.subconfigurations");
		} else {
			return null;
		}
	}

	/**
	 * Both variants take the item id as parameter 1 and the stream id as parameter 2, so
	 * queryForCurrentStateIdInStream binds the same way in either mode.
	 */
	private String constructSqlSelectCurrentStateIdInStream(Table versionTable, Table subconfigurationsTable) {
		return SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled() ? constructSqlSelectCurrentStateIdWithFGC(versionTable, subconfigurationsTable)
    			            : constructSqlSelectCurrentStateIdWithoutFGC(versionTable);
	}
	
	/**
	 * Shape: select STATE_ID from V v join S s on v.CONFIG_ID = s.itemId where v.ITEM_ID=? and
	 * s.JZ_PARENT_ID=? and v.IS_CURRENT=1, finding the current row in any subconfiguration whose
	 * parent is the bound stream.
	 */
	private String constructSqlSelectCurrentStateIdWithFGC(Table versionTable, Table subconfigurationsTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" v ")
		.append("join ")
		.append(subconfigurationsTable.getQualifiedName())
		.append(" s ")
		.append("on v.")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=s.")
		.append(subconfigurationsTable.getColumnName("itemId"))
		.append(" where v.")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=? ")
		.append("and s.")
		.append(subconfigurationsTable.getColumnName("JZ_PARENT_ID"))
		.append("=? ")
		.append("and v.")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1");
		
		return sb.toString();
	}
	
	/**
	 * Shape: select STATE_ID from V where ITEM_ID=? and CONFIG_ID=? and IS_CURRENT=1, matching the
	 * stream's own version rows directly.
	 */
	private String constructSqlSelectCurrentStateIdWithoutFGC(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" where ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1");
		
		return sb.toString();
	}
	
	/**
	 * Both variants end with the text " in " and carry exactly one fixed parameter;
	 * computeStateIdsForMultiFetchOnStream passes the fixed value and the raw item ids to
	 * QueryByBlocksFactory.exec separately.
	 */
	private String constructSqlSelectCurrentItemAndStateIdsInStream(Table versionTable, Table subconfigurationsTable) {
		return SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled() ? constructSqlSelectCurrentItemAndStateIdsInStreamWithFGC(versionTable, subconfigurationsTable)
		            : constructSqlSelectCurrentItemAndStateIdsInStreamWithoutFGC(versionTable);
	}
	
	/**
	 * Joins version rows to subconfigurations so the bound id is compared with the parent column;
	 * returns item id in column 1 and state id in column 2 for each current row.
	 */
	private String constructSqlSelectCurrentItemAndStateIdsInStreamWithFGC(Table versionTable, Table subconfigurationsTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select v.")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(", v.")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" v ")
		.append("join ")
		.append(subconfigurationsTable.getQualifiedName())
		.append(" s ")
		.append("on v.")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=s.")
		.append(subconfigurationsTable.getColumnName("itemId"))
		.append(" where s.")
		.append(subconfigurationsTable.getColumnName("JZ_PARENT_ID"))
		.append("=? ")
		.append(" and v.")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1")
		.append(" and v.")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(" in ");
		
		return sb.toString();
	}
	
	/**
	 * Same columns as the joined variant, but the bound id is compared with CONFIG_ID, so only
	 * rows stored directly in the stream match.
	 */
	private String constructSqlSelectCurrentItemAndStateIdsInStreamWithoutFGC(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(", ")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" where ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1")
		.append(" and ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(" in ");
		
		return sb.toString();
	}
	
	/**
	 * Two fixed parameters, the change-set configuration id then its parent's id, followed by the
	 * open in-list; CONFIG_ID and IS_CURRENT come back so processRow can tell which side a row
	 * came from and whether it has a state.
	 */
	private String constructSqlSelectCurrentItemStateAndConfigIdsInChangeSetOrTargetStream(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		// cases:
		// 1. found (in cs) with state id - use this
		// 2. found (in cs) with "not current" state id only (could operate on an item in the first selection from a change set, get deleted or delete it, and then re-add it - that results in a "no state" row followed by a new row) - use this
		// 3. found only in target with state id - use this
		// 4. the item does not exist in this configuration - skip
		// In the case that it's found both in the target and in the change set, the cs row will win
		sb.append("select ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(", ")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(", ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append(", ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" where ((")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"));
		// Change-set rows are taken with IS_CURRENT 1 or 2 so a "no state" row (2) can hide the
		// target's row, while target rows must be 1.
		sb.append(" in (1,2)")
		.append(")")
		.append(" or (")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1))")
		.append(" and ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append(" in ");
		
		return sb.toString();
	}
	
	/**
	 * Shape: update V set IS_CURRENT=0 where ITEM_ID=? and CONFIG_ID=? and IS_CURRENT=1;
	 * parameters are item id then configuration id, and only a row marked 1 changes, so a row
	 * marked 2 is left as it is.
	 */
	private String constructSqlUpdateCurrentFlagPattern(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("update ")
		.append(versionTable.getQualifiedName())
		.append(" set ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=0")
		.append(" where ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1");
		
		return sb.toString();
	}
	
	/**
	 * Both variants bind item id, parent stream id and timestamp in that order, so
	 * queryForCurrentStateIdInBaseline binds them identically.
	 */
	private String constructSqlSelectStateIdInBaseline(Table versionTable, Table subconfigurationsTable, IDbProvider provider) {
		return SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled() ? constructSqlSelectBaselineStateIdWithFGC(versionTable, subconfigurationsTable, provider)
            : constructSqlSelectBaselineStateIdWithoutFGC(versionTable, provider); 
	}
	
	/**
	 * The provider is asked for both a top-N clause and a fetch-first clause for one row and they
	 * are spliced after select and at the end; ordering by CREATED descending makes that row the
	 * newest one created at or before the bound timestamp.
	 */
	private String constructSqlSelectBaselineStateIdWithFGC(Table versionTable, Table subconfigurationsTable, IDbProvider provider) {
		String topNRows = provider.topNClause(1);
		String fetchFirstNRows = provider.fetchFirstNRowsClause(1);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(topNRows)
		.append("v.")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(", v.")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" v ")
		.append("join ")
		.append(subconfigurationsTable.getQualifiedName())
		.append(" s ")
		.append("on v.")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=s.")
		.append(subconfigurationsTable.getColumnName("itemId"))
		.append(" where v.")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=?")
		.append("and s.")
		.append(subconfigurationsTable.getColumnName("JZ_PARENT_ID"))
		.append("=? ")
		.append(" and v.")
		.append(versionTable.getColumnName("CREATED"))
		.append("<=? ")
		.append("order by v.")
		.append((versionTable.getColumnName("CREATED")))
		.append(" desc ")
		.append(fetchFirstNRows);
		
		return sb.toString();
	}
	
	/**
	 * Like the joined variant, but the parent stream id is compared with CONFIG_ID directly.
	 */
	private String constructSqlSelectBaselineStateIdWithoutFGC(Table versionTable, IDbProvider provider) {
		String topNRows = provider.topNClause(1);
		String fetchFirstNRows = provider.fetchFirstNRowsClause(1);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(topNRows)
		.append(versionTable.getColumnName("STATE_ID"))
		.append(", ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" where ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("CREATED"))
		.append("<=? ")
		.append("order by ")
		.append((versionTable.getColumnName("CREATED")))
		.append(" desc ")
		.append(fetchFirstNRows);
		
		return sb.toString();
	}
	
	/**
	 * No configuration filter, so current rows from every configuration match; the caller treats
	 * more than one row as an error.
	 */
	private String constructSqlSelectCurrentStateIdWithoutConfiguration(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(versionTable.getColumnName("STATE_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" where ")
		.append(versionTable.getColumnName("ITEM_ID"))
		.append("=?")
		.append(" and ")
		.append(versionTable.getColumnName("IS_CURRENT"))
		.append("=1");
		
		return sb.toString();
	}
	
	/**
	 * Shape: select STATE_UUID from ITEM_CURRENTS where ITEM_UUID=?, with the item id as the
	 * single parameter.
	 */
	private String constructSqlSelectCurrentStateIdInItemCurrents(Table itemCurrentsTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ")
		.append(itemCurrentsTable.getColumnName("STATE_UUID"))
		.append(" from ")
		.append(itemCurrentsTable.getQualifiedName())
		.append(" where ")
		.append(itemCurrentsTable.getColumnName("ITEM_UUID"))
		.append("=?");
		
		return sb.toString();
	}
	/**
	 * Dispatches on the fine-grained-components flag, as the other builders do; the result has a
	 * single column read as a configuration id.
	 */
	private String constructSqlSelectConfigIds(Table versionTable, Table subconfigurationsTable) {
		return SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled() ? constructSqlSelectConfigIdsWithFGC(versionTable, subconfigurationsTable)
	            : constructSqlSelectConfigIdsWithoutFGC(versionTable);
	}
	
	/**
	 * Left-joins version rows to subconfigurations on CONFIG_ID = itemId and answers the distinct
	 * subconfiguration item ids.
	 */
	private String constructSqlSelectConfigIdsWithFGC(Table versionTable, Table subconfigurationsTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select distinct s.")
		.append(subconfigurationsTable.getColumnName("itemId"))
		.append(" from ")
		.append(versionTable.getQualifiedName())
		.append(" v ")
		.append("left join ")
		.append(subconfigurationsTable.getQualifiedName())
		.append(" s ")
		.append("on v.")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append("=s.")
		.append(subconfigurationsTable.getColumnName("itemId"));
		
		return sb.toString();
	}
	
	/**
	 * Shape: select distinct CONFIG_ID from V, with no filter, so every configuration that holds
	 * any version row of this type is listed.
	 */
	private String constructSqlSelectConfigIdsWithoutFGC(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select distinct ")
		.append(versionTable.getColumnName("CONFIG_ID"))
		.append(" from ")
		.append(versionTable.getQualifiedName());
		
		return sb.toString();
	}
	
	/**
	 * %1$s is replaced by the provider's byte-length function and %2$s by the in-list
	 * placeholders; COALESCE turns a null column into 0 so one null does not null out a row's
	 * total, and SUM adds the six column lengths over all matching rows.
	 */
	private String constructSqlSelectVTableItemSizeKB(Table versionTable) {
	    StringBuilder sb = new StringBuilder();

	    sb.append("SELECT SUM(")
	        .append("COALESCE(%1$s(").append(versionTable.getColumnName("ITEM_ID")).append("),0) + ")
                .append("COALESCE(%1$s(").append(versionTable.getColumnName("STATE_ID")).append("),0) + ")
                .append("COALESCE(%1$s(").append(versionTable.getColumnName("CONFIG_ID")).append("),0) + ")
                .append("COALESCE(%1$s(").append(versionTable.getColumnName("IS_CURRENT")).append("),0) + ")
                .append("COALESCE(%1$s(").append(versionTable.getColumnName("CREATED")).append("),0) + ")
                .append("COALESCE(%1$s(").append(versionTable.getColumnName("PREV_CONFIG_ID")).append("),0)")
	            .append(")")
	        .append(" from ").append(versionTable.getQualifiedName())
	        .append(" WHERE ").append(versionTable.getColumnName("ITEM_ID")).append(" IN (%2$s)");

	    return sb.toString();
	}

	/**
	 * Resolves the item's state id for the current configuration type, then loads that state by
	 * key; answers null when the item has no state there. Baselines are tested before streams, and
	 * a change set is tried last.
	 */
	@Override
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties,
    		                 boolean rewrite) throws InternalRepositoryException {
    	String stateId;
    	IConfiguration config = getCurrentConfiguration();
    	// A null configuration is allowed only while tables are being added or an online migration
    	// is running; in any other case an UnsetConfigurationException is thrown.
    	if(config == null) {
    		// without a configuration, config aware items can only be fetched
    		// while tables are being added or an online migration is running
    		if (!isAddTablesInProgress() && !isOnlineMigrationInProgress()) {
    			throw new UnsetConfigurationException("Attempt to fetch config aware type with no configuration set");
    		}
    		stateId = queryForCurrentStateIdWithNoConfig(itemId, conn);
    		// ITEM_CURRENTS is consulted only when no version row is current and online migration
    		// is on; while tables are being added, a missing row means null.
    		if (stateId == null && isOnlineMigrationInProgress()) {
    			// we look in ITEM_CURRENTS and if the row is present, then we intercept the fetch
    			stateId = queryForCurrentStateIdInItemCurrents(itemId, conn);
    		}
    	} else if(config.isBaselineOrAggregateBaseline()) {
    		stateId = queryForCurrentStateIdInBaseline(itemId, config, conn);
    	} else if(config.isStreamOrAggregateStream()) {
    		stateId = queryForCurrentStateIdInStream(itemId, config, conn);
    	} else if(config.isChangeSet()) {
    		stateId = queryForCurrentStateIdInChangeSet(itemId, config, conn);
    	} else {
    		throw InvalidConfigurationException.unsupportedType(config);
    	}
    	if(stateId == null) {
    		return null;
    	} else {
    		// fetchByKeyId loads the state by its state id; rewriting with the JPI mapping service
    		// happens only when the caller passes rewrite as true.
    		Item result = fetchByKeyId(conn, stateId, properties);
    		if (rewrite) rewriteItem(result, dependencies.getJPIMappingService());
    		return result;
    	}
    }
    
    
    /**
     * computeStateIdsForMultiFetch fills itemIds in step with the returned state ids, so entry i
     * of both arrays describes the same item and the loop pairs them into one handle.
     */
    @Override
	public ItemHandle[] fetchCurrentStateHandles(Connection conn, UUID[] requestedItemIds)
			throws InternalRepositoryException {
		String[] itemIds = new String[requestedItemIds.length];
		String[] stateIds = computeStateIdsForMultiFetch(conn, requestedItemIds, itemIds);
		ItemHandle[] stateHandles = new ItemHandle[itemIds.length];
		for (int i = 0; i < stateIds.length; ++i) {
			UUID stateId = UUID.valueOf(stateIds[i]);
			UUID itemId = UUID.valueOf(itemIds[i]);
			stateHandles[i] = ItemUtil.createItemHandle(itemType, itemId, stateId);
		}
		return stateHandles;
	}
	
	@Override
	public ItemHandle[] fetchAllStates(Connection conn, UUID itemId)
			throws InternalRepositoryException {
		// Checked before any query, so a simple item type fails even when the item does not exist.
		if(isSimpleItem) {
			// SimpleItems do not have state history
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}
		List<ItemHandle> handles = new LinkedList<ItemHandle>();
		// Walks the predecessor chain from the state current in the current configuration, newest
		// first: current s3 with predecessor s2, whose predecessor is s1, gives [s3, s2, s1]. The
		// loop ends when a state has no predecessor.
		Auditable current = (Auditable)fetchCurrent(conn, itemId, null);
		if(current == null) {
			return new ItemHandle[0];
		}
		handles.add(current);
		IAuditableHandle predHandle = current.getPredecessorState();
		while(predHandle != null) {
			current = (Auditable)fetchState(conn, predHandle, null);
			if(current == null) {
				// shouldn't happen, but handle it just in case
				break;
			}
			handles.add(current);
			predHandle = current.getPredecessorState();
		}
		ItemHandle[] results = new ItemHandle[handles.size()];
		return handles.toArray(results);
	}
	
	/**
	 * Collects an item's states across an ordered configuration list: an optional change set
	 * first, then at most one stream, then baselines, with a change set requiring a stream second.
	 * States are appended per configuration and, for a primordial root, older opt-out states are
	 * added at the end.
	 */
	@Override
	public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn,
			UUID itemId, List<IConfiguration> configurations, Timestamp modifiedSince)
			throws InternalRepositoryException {
		
		if(isSimpleItem) {
			// SimpleItems do not have state history
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}
		
		if(configurations.isEmpty()) return new ItemHandle[0];
		
		List<Table> vTableList = Collections.singletonList(map.getVersionTable());
		// A VersionTable helper over this type's own version table answers the states of the item
		// in each configuration of the list.
		VersionTable vt = new VersionTable(conn, getProvider(), vTableList, null);
		
		LinkedList<UUID> stateIds = new LinkedList<UUID>();
		boolean rootHadStates = false;
		boolean sawChangeSet = false;
		boolean sawStream = false;
		boolean sawBaseline = false;
		// A one-element array is used as an out-parameter: the change-set query fills slot 0 and
		// the stream query then receives that value.
		Timestamp[] earliestInChangeSet = null;//null means no earliest state in change set filtering
		for(IConfiguration configuration : configurations) {
			// Reset on every pass, so after the loop it tells only whether the last configuration,
			// the root, produced states.
			rootHadStates = false;
			LinkedList<UUID> found;
			if(configuration.isChangeSet()) {
				if(sawChangeSet || sawStream || sawBaseline) {
					throw new IllegalArgumentException("Change set configuration must be first if present in configurations");
				}
				sawChangeSet = true;
				earliestInChangeSet = new Timestamp[1];
				found = vt.getStatesInConfiguration(itemId, configuration, modifiedSince, null, getSubconfigurationsTable(), earliestInChangeSet);
			} else if(configuration.isStream()) {
				if(sawStream) {
					throw new IllegalArgumentException("There must be at most one stream present in configurations");
				}
				if(sawBaseline) {
					throw new IllegalArgumentException("There must be no streams present in configurations after the first basline");
				}
				sawStream = true;
				if(sawChangeSet) {
					found = vt.getStatesInConfiguration(itemId, configuration, modifiedSince, earliestInChangeSet[0], getSubconfigurationsTable(), null);
				} else {
					found = vt.getStatesInConfiguration(itemId, configuration, modifiedSince, null, getSubconfigurationsTable(), null);
				}
			} else {
				// The assert only runs with assertions enabled; any configuration that is neither
				// a change set nor a stream is handled as a baseline.
				assert(configuration.isBaseline());
				if(sawChangeSet && !sawStream) {
					throw new IllegalArgumentException("If first configuration is that of a change set then its target stream must be second");
				}
				sawBaseline = true;
				found = vt.getStatesInConfiguration(itemId, configuration, modifiedSince, null, getSubconfigurationsTable(), null);
			}
			if(!found.isEmpty()) {
				// Adjacent configurations can both report the state at their boundary: with
				// collected [s3, s2] and found [s2, s1], the trailing s2 is dropped and the result
				// is [s3, s2, s1].
				if(!stateIds.isEmpty() &&
						stateIds.getLast().equals(found.getFirst())) {
					// it is possible for there to be duplicates at this boundary
					stateIds.removeLast();
				}
				stateIds.addAll(found);
				rootHadStates = true;
			}
		}
		// The check inside the loop fires only when a baseline follows a change set, so a change
		// set followed by nothing else is caught here.
		if(sawChangeSet && !sawStream) {
			throw new IllegalArgumentException("If first configuration is that of a change set then its target stream must be second");
		}
		if(rootHadStates) {
			// We have to consider the opt-out states
			IConfiguration root = (IConfiguration)configurations.get(configurations.size() - 1);
			if(isPrimordial(conn, root)) {
				// The handle uses the last collected state id, and getOptOutStates appends the
				// item's states modified before that state, newest first.
				IItemHandle newestPrimordialState = itemType.createItemHandle(itemId, stateIds.getLast());
				LinkedList<UUID> found = getOptOutStates(conn, newestPrimordialState);
				stateIds.addAll(found);
			}
		}
		// Handles are built in list order, so the array keeps the newest-first order of the
		// configurations and the opt-out states at the end.
		ItemHandle[] handles = new ItemHandle[stateIds.size()];
		int i = 0;
		for(UUID stateId : stateIds) {
			handles[i] = (ItemHandle)itemType.createItemHandle(itemId, stateId);
			++i;
		}
		return handles;
	}
	
	/**
	 * A parameterized getStatesInChangeSet SQL statement that has the following parameters:<br>
	 * <pre>
	 * 1) configuration id of the change set's parent stream
	 * 2) change set id
	 * 3) configuration id of the change set's parent stream
	 * 4) change set id
	 * </pre>
	 */
	private String sqlGetStatesInChangeSet;
	
	/**
	 * Built once on first use; the four parameters are documented above. The first branch keeps
	 * only rows whose item-table internal column is 0, and the provider's null literal for the
	 * state_id column type stands in for the state id in the second branch so both arms of the
	 * union return the same column types.
	 */
	private String getSqlGetStatesInChangeSet() {
		if (sqlGetStatesInChangeSet == null) {
			String nullForSelect = getProvider().getNullForSelectWithCastIfNecessary(map.getVersionTable().findColumn("state_id").getDbType());

			String vtItemIdColumnName = map.getVersionTable().getColumnName("ITEM_ID");
			String vtStateIdColumnName = map.getVersionTable().getColumnName("STATE_ID");
			String vtConfigIdColumnName = map.getVersionTable().getColumnName("CONFIG_ID");

			String qtStateIdColumnName = map.getTable().getColumnName("stateId");
			String qtChangeSetIdColumnName = map.getTable().getColumnName("changeSetId");
			String qtInternalColumnName = map.getTable().getColumnName("internal");

			String vtTableName = map.getVersionTable().getQualifiedName();
			String qtTableName = map.getTable().getQualifiedName();

			// This statement has two parts, one which lists all states that are synced in the change set,
			// and one which lists items that have been deleted in the change set (answered with no state).
			sqlGetStatesInChangeSet = new StringBuilder()
					    .append("select v.").append(vtItemIdColumnName).append(", v.").append(vtStateIdColumnName)
					    .append(" from ").append(vtTableName).append(" v")
					    .append(" join ").append(qtTableName).append(" q on v.").append(vtStateIdColumnName).append(" = q.").append(qtStateIdColumnName)
					    .append(" where v.").append(vtConfigIdColumnName).append("=? and q.").append(qtChangeSetIdColumnName).append("=? and q.").append(qtInternalColumnName).append("=0")
					    .append(" union")
					    .append(" select v.").append(vtItemIdColumnName).append(", ").append(nullForSelect)
					    .append(" from ").append(vtTableName).append(" v")
					    .append(" where v.").append(vtConfigIdColumnName).append("=? and v.").append(vtStateIdColumnName).append("=?")
			            .toString();
		}
		return sqlGetStatesInChangeSet;
	}
	
	/**
	 * Binds the parent stream id and the change set id twice, matching the two branches; a null
	 * state id becomes a handle with no state, which marks an item answered by the statement's
	 * second branch.
	 */
	@Override
	public Collection<IConfigurationAwareItemHandle> fetchStateHandlesInChangeSet(Connection connection, IChangeSet changeSet) 
			throws InternalRepositoryException {
		List<IConfigurationAwareItemHandle> stateHandles = new ArrayList<IConfigurationAwareItemHandle>();

		try {
			try (PreparedStatement statement = connection.prepareStatement(getSqlGetStatesInChangeSet())) {
				statement.setString(1, changeSet.getParentStream().getItemId().getUuidValue());
				statement.setString(2, changeSet.getItemId().getUuidValue());
				statement.setString(3, changeSet.getParentStream().getItemId().getUuidValue());
				statement.setString(4, changeSet.getItemId().getUuidValue());
				try (ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						UUID itemId = UUID.valueOf(resultSet.getString(1));
						String stateIdString = resultSet.getString(2);
						UUID stateId = stateIdString == null ? null : UUID.valueOf(stateIdString);
						stateHandles.add((IConfigurationAwareItemHandle) itemType.createItemHandle(itemId, stateId));
					}
	
				}
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}

		return stateHandles;
	}
	
	// Cache for recording if a given configuration is primordial. 
	private final static ConcurrentMap<UUID, Boolean> IS_PRIMORDIAL_MAP = new ConcurrentHashMap<UUID, Boolean>();
	
	/**
	 * A parameterized SQL statement that determines the project area id of a given configuration.
	 * It is parameterized with the configuration id.
	 */
	private String sqlGetProjectAreaIdForConfig;
	
	/**
	 * A parameterized SQL statement that answers the number of configurations owned by the project area (found via its component) 
	 * that were created prior to a thresholding date.
	 * It has two parameters:
	 *   1) project area id
	 *   2) configuration creation date (of the configuration on which isPrimordial was called)
	 */
	private String sqlCalculateIsPrimordialForProjectAreaId; 
	
	/**
	 * True if and only if the passed-in configuration is primordial.
	 * @param conn A DB connection.
	 * @param root The configuration.
	 * @return True if and only if the passed-in configuration is primordial.
	 * @throws InternalRepositoryException
	 */
	private boolean isPrimordial(Connection conn, IConfiguration root)
	throws InternalRepositoryException {
		// Only configurations with no parent can be primordial; the answer is cached by
		// configuration item id in a map shared by all instances, so the database is asked at most
		// once per root unless two callers compute it at the same moment, in which case both store
		// the same value.
		boolean isPrimordial = false;
		if (root.getParent() == null) {
			UUID configItemId = root.getItemId();
			Boolean mapValue = IS_PRIMORDIAL_MAP.get(configItemId);
			if (mapValue != null) {
				isPrimordial = mapValue.booleanValue();
			} else {
				isPrimordial = calculateIsPrimordial(conn, root);
				IS_PRIMORDIAL_MAP.put(configItemId, isPrimordial);
			}
		}
		return isPrimordial;
	}
	
	/**
	 * Finds the project area of the configuration's component, then counts that project area's
	 * configurations created strictly before this one; the root is primordial only when that count
	 * is 0.
	 */
	private boolean calculateIsPrimordial(Connection conn, IConfiguration root)
	throws InternalRepositoryException {
		boolean isPrimordial = false;
		String projectAreaId = null;
		try {
			PreparedStatement s = conn.prepareStatement(getSqlGetProjectAreaIdForConfig());
			try {
				s.setString(1, root.getItemId().getUuidValue());
				ResultSet rs = s.executeQuery();
				try {
					if (rs.next()) {
						projectAreaId = rs.getString(1);
					} else {
						// no project area - ignore
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
		
		// With no project area found, the root is reported as not primordial.
		if (projectAreaId != null) {
			
			// count the configurations of the project area created before this one
			try {
				PreparedStatement s = conn.prepareStatement(getSqlCalculateIsPrimordialForProjectAreaId());
				try {
					s.setString(1, projectAreaId);
					getProvider().setTimestampArg(s, 2, root.getCreationTime());
					ResultSet rs = s.executeQuery();
					try {
						if (rs.next()) {
							// For example, if two configurations of the same project area were
							// created earlier, the count is 2 and the result is false; if none
							// were, the count is 0 and it is true.
							isPrimordial = rs.getInt(1) == 0;
						} else {
							// in theory this can't happen, but just in case...
							isPrimordial = true;
						}
					} finally {
						rs.close();
					}
				} finally {
					s.close();
				}
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapInternalException(e);
			}
		}
		return isPrimordial;
	}
	
	/**
	 * A parameterized SQL statement that answers the states of an item that were modified
	 * before the given state, newest first.
	 * 
	 * It is parameterized with the following parameters:
	 * 
	 * 1) item id
	 * 2) state id
	 */
	private String sqlGetOptOutStates;
	
	/**
	 * Runs the opt-out statement with the handle's item id and state id and keeps each returned
	 * key in the order the statement sorts them; null or empty keys are skipped.
	 */
	private LinkedList<UUID> getOptOutStates(Connection conn,
			IItemHandle newestPrimordialState) 
	throws InternalRepositoryException {
		LinkedList<UUID> optOutStates = new LinkedList<UUID>();
		try {
			PreparedStatement s = conn.prepareStatement(getSqlGetOptOutStates());
			try {
				s.setString(1, newestPrimordialState.getItemId().getUuidValue());
				s.setString(2, newestPrimordialState.getStateId().getUuidValue());
				ResultSet rs = s.executeQuery();
				try {
					while (rs.next()) {
						String stateId = rs.getString(1);
						if (stateId != null && !stateId.isEmpty()) {
							optOutStates.add(UUID.valueOf(stateId));
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
		
		return optOutStates;
	}
	
	/**
	 * Shape: select comp.projectAreaId from Component comp inner join Configuration con on
	 * con.component.itemId = comp.itemId where con.itemId = ?, built once from the vvc schema's
	 * table maps.
	 */
	private String getSqlGetProjectAreaIdForConfig()
	throws MappingException {
		if (sqlGetProjectAreaIdForConfig == null) {
			// get the vvc metadata provider
			com.ibm.team.repository.service.internal.IComponentMetadataProvider vvcMetadataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");
			Table configTable = vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
			Table componentTable = vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getComponent()).getTable();

			StringBuilder sb = new StringBuilder();
			sb.append("select comp.")
			.append(componentTable.getColumnName("projectAreaId"))
			.append(" from ")
			.append(componentTable.getQualifiedName())
			.append(" comp")
			.append(" inner join ")
			.append(configTable.getQualifiedName())
			.append(" con on con.")
			.append(configTable.getColumnName("component.itemId"))
			.append(" = comp.")
			.append(componentTable.getColumnName("itemId"))
			.append(" where con.")
			.append(configTable.getColumnName("itemId"))
			.append(" = ?");
			
			sqlGetProjectAreaIdForConfig = sb.toString();
		}
		
		return sqlGetProjectAreaIdForConfig;
	}
	
	/**
	 * Counts configurations whose component belongs to the given project area and whose
	 * creationTime is strictly earlier than the bound time; a configuration created at the same
	 * instant is not counted.
	 */
	private String getSqlCalculateIsPrimordialForProjectAreaId()
	throws MappingException {
		if (sqlCalculateIsPrimordialForProjectAreaId == null) {
			// get the vvc metadata provider
			com.ibm.team.repository.service.internal.IComponentMetadataProvider vvcMetadataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.vvc");
			Table configTable = vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getConfiguration()).getTable();
			Table componentTable = vvcMetadataProvider.getSchemaMap().getTableMap(VvcmodelPackage.eINSTANCE.getComponent()).getTable();

			StringBuilder sb = new StringBuilder();
			sb.append("select count(con.")
			.append(configTable.getColumnName("itemId"))
			.append(") from ")
			.append(configTable.getQualifiedName())
			.append(" con ")
			.append("inner join ")
			.append(componentTable.getQualifiedName())
			.append(" comp ")
			.append("on con.")
			.append(configTable.getColumnName("component.itemId"))
			.append(" = comp.")
			.append(componentTable.getColumnName("itemId"))
			.append(" where comp.")
			.append(componentTable.getColumnName("projectAreaId"))
			.append(" = ?")
			.append(" and con.")
			.append(configTable.getColumnName("creationTime"))
			.append(" < ?");
			
			sqlCalculateIsPrimordialForProjectAreaId = sb.toString();
		}
		
		return sqlCalculateIsPrimordialForProjectAreaId;
	}
	
	/**
	 * Answers the item's state keys modified strictly before the smallest MODIFIED recorded for
	 * the given state key, newest first; the inner select is keyed by state id only.
	 */
	private String getSqlGetOptOutStates()
	throws MappingException {
		if (sqlGetOptOutStates == null) {
			StringBuilder sb = new StringBuilder();
			Table itemStatesTable = getItemStatesTable();
			sb.append("select it.").append(itemStatesTable.getColumnName("KEY_UUID"))
			.append(" from ")
			.append(itemStatesTable.getQualifiedName())
			.append(" it where it.")
			.append(itemStatesTable.getColumnName("ITEM_UUID"))
			.append(" = ?")
			.append(" and it.")
			.append(itemStatesTable.getColumnName("MODIFIED"))
			.append(" < (select min(")
			.append(itemStatesTable.getColumnName("MODIFIED"))
			.append(") from ")
			.append(itemStatesTable.getQualifiedName())
			.append(" where ")
			.append(itemStatesTable.getColumnName("KEY_UUID"))
			.append(" = ?) order by it.")
			.append(itemStatesTable.getColumnName("MODIFIED"))
			.append(" desc");
			sqlGetOptOutStates = sb.toString();
		}
		return sqlGetOptOutStates; 
	}
	
	/**
	 * ITEM_STATES comes from the repository package schema, looked up through the metadata
	 * provider on each call.
	 */
	private Table getItemStatesTable()
	throws MappingException {
		IComponentMetadataProvider repoMetadataProvider = dependencies.getComponentMetadataProviderManagerService().getProviderForPackage("com.ibm.team.repository");
		return repoMetadataProvider.getSchemaMap().getSchema().getTable("ITEM_STATES");
	}
	
	/**
	 * Like fetchAllStates, but stops at the first state that is not newer than modifiedSince: with
	 * modifiedSince 10:00 and states modified 12:00, 11:00 and 09:00 along the chain, it answers
	 * the 12:00 and 11:00 handles.
	 */
	@Override
	public ItemHandle[] fetchStatesModifiedSince(Connection conn, UUID itemId, Timestamp modifiedSince)
			throws InternalRepositoryException {
		if(isSimpleItem) {
			// SimpleItems do not have state history
			throw new InternalRepositoryException(new UnsupportedOperationException());
		}
		List<ItemHandle> handles = new LinkedList<ItemHandle>();
		Auditable current = (Auditable)fetchCurrent(conn, itemId, null);
		if(current == null) {
			return new ItemHandle[0];
		}
		// the current item's date is the max date (per item), so if its not newer than the input, don't go any further
		if(current.modified().getTime() <= modifiedSince.getTime())	{
			return new ItemHandle[0];
		}
		handles.add(current);
		IAuditableHandle predHandle = current.getPredecessorState();
		while(predHandle != null) {
			current = (Auditable)fetchState(conn, predHandle, null);
			if(current == null || current.modified().getTime() <= modifiedSince.getTime()) {
				break;
			}
			handles.add(current);
			predHandle = current.getPredecessorState();
		}
		ItemHandle[] results = new ItemHandle[handles.size()];
		return handles.toArray(results);
	}
    
	// Called from the base class.
    @Override
    protected String[] computeStateIdsForMultiFetch(Connection conn, UUID[] itemIds)
    throws InternalRepositoryException {
    	return computeStateIdsForMultiFetch(conn, itemIds, null);
    }
    
    /**
     * A current configuration is required; streams are tested before baselines and change sets,
     * and any other type raises InvalidConfigurationException.
     */
    private String[] computeStateIdsForMultiFetch(Connection conn, UUID[] itemIds, String[] foundItemIds)
    throws InternalRepositoryException {
		IConfiguration currentConfiguration = validateConfigurationIsSet("Current configuration must be set");
		if(currentConfiguration.isStreamOrAggregateStream()) {
	        return computeStateIdsForMultiFetchOnStream(conn, itemIds, foundItemIds);
		} else if(currentConfiguration.isBaselineOrAggregateBaseline()) {
        	return computeStateIdsForMultiFetchOnBaseline(conn, itemIds, foundItemIds);
		} else if(currentConfiguration.isChangeSet()) {
			return computeStateIdsForMultiFetchOnChangeSet(conn, currentConfiguration, itemIds, foundItemIds);
		}
		throw InvalidConfigurationException.unsupportedType(currentConfiguration);
    }
    
    /**
     * Runs one blocked query for all ids; results follow the order the rows come back in, and
     * items with no current row are dropped, so the answer can be shorter than the request.
     */
    private String[] computeStateIdsForMultiFetchOnStream(Connection conn,
    		                                               UUID[] requestedItemIds, String[] foundItemIds)
    throws InternalRepositoryException {
    	// The caller's item-id array must have room for every requested id, since the found ids
    	// are copied into it.
    	assert(foundItemIds == null || foundItemIds.length >= requestedItemIds.length);
        IConfiguration currentConfiguration = getCurrentConfiguration();//enforced not null by caller
        assert(currentConfiguration != null && currentConfiguration.isStreamOrAggregateStream());
        List<String> foundStateIdsList = new ArrayList<String>(requestedItemIds.length);
        List<String> foundItemIdsList = foundItemIds == null ? null : new ArrayList<String>(requestedItemIds.length);
        String[] rawItemIds = new String[requestedItemIds.length];
        for(int i = 0; i < requestedItemIds.length; ++i) {
        	rawItemIds[i] = requestedItemIds[i].getUuidValue();
        }
        ResultSet rs = QueryByBlocksFactory.exec(conn, sqlSelectCurrentItemAndStateIdsInStream, new String[] {currentConfiguration.getItemId().getUuidValue()}, rawItemIds, null);
        try (FetchRows fetcher = 
				new FetchRows(rs) {
				
					@Override
					protected void processRow()
							throws InternalRepositoryException, SQLException {
						// Item ids are gathered only when the caller asked for them, in the same
						// order as the state ids.
						if(foundItemIdsList != null) foundItemIdsList.add(getString(1));
						foundStateIdsList.add(getString(2));
					}
		}) {
        	fetcher.execute();
        }
		// Only an empty result is checked; the flag is read as a JVM system property through
		// Boolean.getBoolean, whereas isOnlineMigrationInProgress reads the same key from
		// RepositoryServiceProperties.
		if (foundStateIdsList.isEmpty()) {
			boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
			if (deferredItemInsertsMode) {
				// items not yet associated with a configuration during online migration cannot be looked up here
				throw new UnsupportedOperationException("online migration of configuration aware items not implemented yet");
			}
		}
        // The list is never longer than the array, so List.toArray copies the ids into it in
        // place; if the array is longer, the slot just after the last id is set to null.
        if(foundItemIds != null) foundItemIdsList.toArray(foundItemIds);
        return foundStateIdsList.toArray(new String[foundStateIdsList.size()]);
		
    }
    
    /**
     * Reuses the single-item baseline query per id, so it issues one statement per requested item;
     * found items keep their request order and missing ones are skipped.
     */
    private String[] computeStateIdsForMultiFetchOnBaseline(Connection conn, UUID[] requestedItemIds, String[] foundItemIds)
    throws InternalRepositoryException {
        assert(foundItemIds == null || foundItemIds.length >=  requestedItemIds.length);
        List<String> foundStateIdsList = new ArrayList<String>(requestedItemIds.length);
        List<String> foundItemIdsList = foundItemIds == null ? null : new ArrayList<String>(requestedItemIds.length);
        IConfiguration currentConfiguration = getCurrentConfiguration();//enforced not null by caller
    	// use the code path for single fetch
    	for(UUID requestedItemId : requestedItemIds) {
    		String foundStateId = queryForCurrentStateIdInBaseline(requestedItemId, currentConfiguration, conn);
    		if(foundStateId != null) {
    			if(foundItemIdsList != null) foundItemIdsList.add(requestedItemId.getUuidValue());
    			foundStateIdsList.add(foundStateId);
    		}
    	}
        if(foundItemIds != null) foundItemIdsList.toArray(foundItemIds);
        return foundStateIdsList.toArray(new String[foundStateIdsList.size()]);
    }
	
	/**
	 * Fetches rows from both the change set and its parent in one blocked query and merges them
	 * per item, so a change-set row wins over the target's row; items whose winning row has no
	 * state are left out.
	 */
	private String[] computeStateIdsForMultiFetchOnChangeSet(Connection conn, final IConfiguration changeSetConfiguration,
			                                                 UUID[] requestedItemIds, String[] foundItemIds)
	throws InternalRepositoryException {
		assert(foundItemIds == null || foundItemIds.length >=  requestedItemIds.length);
		assert(changeSetConfiguration != null && changeSetConfiguration.isChangeSet());
		// Keyed by item id so each item ends with one entry; a null value records a "no state" row
		// that must win but yield nothing.
		final Map<String, String> foundStateIds = new HashMap<String, String>();
        String[] rawItemIds = new String[requestedItemIds.length];
        for(int i = 0; i < requestedItemIds.length; ++i) {
        	rawItemIds[i] = requestedItemIds[i].getUuidValue();
        }
        final String changeSetConfigurationUuidValue = changeSetConfiguration.getItemId().getUuidValue();
		ResultSet rs = QueryByBlocksFactory.exec(conn, sqlSelectCurrentItemStateAndConfigIdsInChangeSetOrTargetStream,
        		new String[] {changeSetConfigurationUuidValue, changeSetConfiguration.getParent().getItemId().getUuidValue()},
        		rawItemIds, null);
        try (FetchRows fetcher = 
        		new FetchRows(rs) {
        		
        			@Override
        			protected void processRow()
        					throws InternalRepositoryException, SQLException {
        				final String itemId = getString(1);
        				String configId = getString(3);
        				// For example, if item A's target row (state s1) arrives first and then
        				// its change-set row marked 2, the entry becomes null and A is skipped; if
        				// the change-set row arrives first, the later target row is ignored
        				// because its config id differs.
        				if(foundStateIds.containsKey(itemId)) {
        					// change set sync row overrides row on target
        					if(configId.equals(changeSetConfigurationUuidValue)) {
        						String stateId;
        						// an IS_CURRENT value of 2 marks a row without a state
        						if(getInt(4) == 2) {
        							stateId = null;
        						} else {
        							stateId = getString(2);
        						}
        						foundStateIds.put(itemId, stateId);
        					}
        				} else {
    						String stateId;
							if(getInt(4) == 2) {
								stateId = null;
							} else {
								stateId = getString(2);
							}
							foundStateIds.put(itemId, stateId);
        				}
    				}
    			}) {
        				fetcher.execute();
        			}
		if (foundStateIds.isEmpty()) {
			boolean deferredItemInsertsMode = Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode");
			if (deferredItemInsertsMode) {
				// items not yet associated with a configuration during online migration cannot be looked up here
				throw new UnsupportedOperationException("online migration of configuration aware items not implemented yet");
			}
		}
        // Null entries are skipped, and the order follows HashMap iteration rather than the
        // request; foundItemIds is filled in the same order as stateIds, so index i still pairs an
        // item with its state.
        List<String> stateIds = new ArrayList<String>();
        int i = 0;
        for(Map.Entry<String, String> entry : foundStateIds.entrySet()) {
        	final String stateId = entry.getValue();
        	if(stateId == null) {
        		continue;
        	}
        	stateIds.add(stateId);
        	if(foundItemIds != null) {
        		foundItemIds[i++] = entry.getKey();
        	}
        }
		return stateIds.toArray(new String[stateIds.size()]);
	}
    
	/**
	 * Looks in the baseline's parent stream for the newest version row created at or before the
	 * baseline's creation time. For example, rows at T-2 with state a and at T-1 marked 2 give
	 * null for a baseline created at T, while a row only at T-2 gives a.
	 */
	private String queryForCurrentStateIdInBaseline(UUID itemId, IConfiguration baseline, Connection conn)
	throws InternalRepositoryException {
		assert(baseline.isBaseline());
		UUID parentStreamId = baseline.getParent().getItemId();
		Timestamp baselineTimestamp = baseline.getCreationTime();
		try {
			try (PreparedStatement statement = conn.prepareStatement(sqlSelectStateIdInBaseline)) {
				statement.setString(1, itemId.getUuidValue());
				statement.setString(2, parentStreamId.getUuidValue());
				getProvider().setTimestampArg(statement, 3, baselineTimestamp);
				try (ResultSet resultSet = statement.executeQuery()) {
					if (resultSet.next()) {
						if (resultSet.getInt(2) == 2) {
							return null; // no state
						}
						return resultSet.getString(1);
					} else {
						return null;
					}
				}
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}
	
	/**
	 * Returns the single current state id in the stream, null when there is none, and fails if a
	 * second current row exists.
	 */
	private String queryForCurrentStateIdInStream(UUID itemId, IConfiguration stream, Connection conn)
	throws InternalRepositoryException {
		UUID streamId = stream.getItemId();
		try {
			try (PreparedStatement statement = conn.prepareStatement(sqlSelectCurrentStateIdInStream)) {
				statement.setString(1, itemId.getUuidValue());
				statement.setString(2, streamId.getUuidValue());
				try (ResultSet resultSet = statement.executeQuery()) {
					String result;
					if (resultSet.next()) {
						result = resultSet.getString(1);
						if (resultSet.next()) {
							throw new InternalRepositoryException("Should not be multiple current states");
						} else {
							return result;
						}
					} else {
						return null;
					}
				}
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}
	
	/**
	 * Reuses the multi-fetch merge with a one-element array, so single and batch fetches in a
	 * change set follow the same override rules.
	 */
	private String queryForCurrentStateIdInChangeSet(UUID itemId, IConfiguration changeSetConfiguration, Connection conn)
	throws InternalRepositoryException {
		assert(changeSetConfiguration.isChangeSet());
    	String[] stateIds = computeStateIdsForMultiFetchOnChangeSet(conn, changeSetConfiguration, new UUID[] {itemId}, null);
    	switch(stateIds.length) {
    	case 0:// not present in this configuration
    		return null;
    	case 1:
    		return stateIds[0];
    	default:// more than one state id - this is an error
    		throw new InternalRepositoryException("Should not be multiple current states");
    	}
	}
	
	/**
	 * Returns the state id of the one current row in any configuration, null when none, and fails
	 * when two rows are current.
	 */
	private String queryForCurrentStateIdWithNoConfig(UUID itemId, Connection conn)
	throws InternalRepositoryException {
		try {
			PreparedStatement s = conn.prepareStatement(sqlSelectCurrentStateIdNoConfig);
			try {
				s.setString(1, itemId.getUuidValue());
				ResultSet rs = s.executeQuery();
				try {
					if (rs.next()) {
						String result = rs.getString(1);
						if (rs.next()) {
							throw new InternalRepositoryException("Should not be two current states");
						} else {
							return result;
						}
					} else {
						return null;
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}
	
	/**
	 * Same one-row rule as the no-configuration lookup, but read from ITEM_CURRENTS.
	 */
	private String queryForCurrentStateIdInItemCurrents(UUID itemId, Connection conn)
	throws InternalRepositoryException {
		try {
			PreparedStatement s = conn.prepareStatement(sqlSelectCurrentStateIdInItemCurrents);
			try {
				s.setString(1, itemId.getUuidValue());
				ResultSet rs = s.executeQuery();
				try {
					if (rs.next()) {
						String result = rs.getString(1);
						if (rs.next()) {
							throw new InternalRepositoryException("Should not be two current states");
						} else {
							return result;
						}
					} else {
						return null;
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}
	
	/**
	 * Read from the repository service properties on each call, defaulting to false when unset.
	 */
	private boolean isAddTablesInProgress() {
		boolean addingTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.executingAddTables", false);
		return addingTables;
	}
	
	/**
	 * Read on each call with a false default; fetchCurrent uses it both to allow a null
	 * configuration and to enable the ITEM_CURRENTS fallback.
	 */
	private boolean isOnlineMigrationInProgress() {
		boolean onlineMigration = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.deferredItemInsertsMode", false);
		return onlineMigration;
	}
    
    /**
     * The current state of a new item is recorded as a version row created with its current flag
     * set to true.
     */
    @Override
    protected void addCurrentRowInsertionToRowReceiver(IRowReceiver rr, Item anItem)
    		throws TeamRepositoryException {
        IRow row = new InsertVersionRow((IConfigurationAwareItem)anItem, map.getVersionTable(), true);
        rr.receiveInsert(row);
    }
    
    /**
     * Each state always gets a LOB row; a non-current state also gets a version row, but only when
     * multiple configurations are enabled.
     */
    @Override
    protected void addStateRowInsertionToRowReceiver(IRowReceiver rr, Item anItem,
    		                                         int itemTypeDbIdInt, boolean isCurrent)
    		throws TeamRepositoryException {
        UUID keyUUID = anItem.getStateId(); 
        IRow row = new InsertLOBRow(anItem, keyUUID, itemTypeDbIdInt, ConfigurationAwareMediatorService.USE_GZIP);
        rr.receiveInsert(row);
        if(SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled() && !isCurrent) {
        	IRow versionRow = new InsertVersionRow((IConfigurationAwareItem)anItem, map.getVersionTable(), false);
        	rr.receiveInsert(versionRow);
        }
    }
    
	/**
	 * A new item needs a mutable current configuration and, under fine-grained components, a
	 * current subconfiguration, checked before the base class writes anything.
	 */
	@Override
	public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
		validateConfigurationIsNotImmutable();
		if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) validateSubconfigurationIsSet();
		super.saveNew(conn, anItem);
	}
    
	@Override
	public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
		validateConfigurationIsNotImmutable();
		if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) validateSubconfigurationIsSet();
		super.saveNew(conn, statesOfNewItem);
	}
    
    /**
     * Gets the configuration in which the item is saved in the repository. Note that the returned configuration might be different from the current configuration.
     * With fine grained components enabled, this is the subconfiguration of the current configuration that holds the item.
     */
    private IConfigurationHandle getCurrentContainingConfigurationForItem(Connection conn, ItemHandle item) throws TeamRepositoryException {
    	// Only the combination of multiple configurations and fine-grained components asks the
    	// version table which subconfiguration holds the item; in every other case the current
    	// configuration itself is answered.
    	if(SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
    		if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
    			List<Table> vTableList = Collections.singletonList(map.getVersionTable());
    			VersionTable vt = new VersionTable(conn, getProvider(), vTableList, null);
    			return vt.getSubconfigurationForItem(item, getCurrentConfiguration(), getSubconfigurationsTable());
    		} else {
    			return getCurrentConfiguration();
    		}
    	} else {
    		return getCurrentConfiguration();
    	}
    }
    
    /**
     * Writes new states after currentState, the last of newStates becoming current. With three new
     * states, states 0 and 1 get a LOB row and a non-current version row each, and state 2 gets a
     * LOB row then the current version row.
     */
    @Override
    public void update(Connection conn, Item currentState, Item ... newStates) throws TeamRepositoryException {
    	// No new states means nothing is validated or written.
    	if(newStates.length == 0) return;
    	if(isSimpleItem && newStates.length > 1) {
    		throw new InternalRepositoryException(NLS.bind("Must pass in exactly 1 new SimpleItem state, not {0}", newStates.length, new Object[0]));
    	}
    	validateConfigurationIsNotImmutable();
        Item newCurrentState = newStates[newStates.length -1]; 
   		IConfigurationHandle configurationHandle = null;
    	if(SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
   			configurationHandle = getCurrentContainingConfigurationForItem(conn, newCurrentState);
   			// The old current row in the containing configuration is cleared through
   			// receiveEarlyUpdate, while the rows below are queued with receiveInsert; the handle
   			// is non-null in this mode and is reused for the fine-grained version rows.
   			removeCurrentFlagFromState(currentState, configurationHandle.getItemId(), conn);
    	}
    	IRowReceiver rr = getRowReciever(conn);
    	for(int stateIndex=0; stateIndex < newStates.length; stateIndex++) {
    		Item newState = newStates[stateIndex];
    		boolean isCurrent = stateIndex == newStates.length - 1;
    		IRow row =
    				new InsertLOBRow(newState, newState.getStateId(), getItemTypeDbIdInt(conn), ConfigurationAwareMediatorService.USE_GZIP);
    		rr.receiveInsert(row);
    		if(!isCurrent && SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
    			// add non-current version rows for all of the intermediate states
    			if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
    				row = new InsertVersionRow((IConfigurationAwareItem)newState, map.getVersionTable(), configurationHandle, false);
    			} else {
    				row = new InsertVersionRow((IConfigurationAwareItem)newState, map.getVersionTable(), false);
    			}
    			rr.receiveInsert(row);
    		}
    	}
    	// add current version row
    	IRow row;
    	// With a single configuration, the existing version row is updated instead of inserting a
    	// new current row.
    	if(SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
    		if(SimpleServerDescription.INSTANCE.isFineGrainedComponentsEnabled()) {
        		row = new InsertVersionRow((IConfigurationAwareItem)newCurrentState,map.getVersionTable(), configurationHandle, true);
    		} else {
        		row = new InsertVersionRow((IConfigurationAwareItem)newCurrentState,map.getVersionTable(), true);
    		}
    	} else {
    		row = new UpdateVersionRow((IConfigurationAwareItem)newCurrentState, map.getVersionTable());
    	}
    	rr.receiveInsert(row);
    }
    
    /**
     * Records the deletion in the configuration that holds the item, tagged with the change set id
     * when the current configuration is a change set; types storable in the common configuration
     * are also deleted there, without a change set id.
     */
    @Override
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
    throws TeamRepositoryException {
    	IConfiguration currentConfiguration = validateConfigurationIsNotImmutable();
    	UUID changeSetId = currentConfiguration.isChangeSet() || currentConfiguration.isMutableChangeSet() ? currentConfiguration.getChangeSet().getItemId() : null;
    	UUID currentConfigurationItemId = getCurrentContainingConfigurationForItem(conn, anItemHandle).getItemId();
		doDelete(conn, anItemHandle, currentConfigurationItemId, changeSetId);
    	
    	if (anItemHandle.getItemType().isStoreableInCommonConfiguration()) {
    		// delete the version row in common config master table
    		doDelete(conn, anItemHandle, TeamServiceContext.COMMON_CONFIG_ID, null);
    	}
    }

	/**
	 * With multiple configurations, the current flag is cleared and a deletion version row is
	 * inserted for configId; otherwise every version row of the item is deleted.
	 */
	private void doDelete(Connection conn, ItemHandle anItemHandle, UUID configId, UUID changeSetId)
	throws TeamRepositoryException {
		IRowReceiver rr = getRowReciever(conn);
    	if(SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
			removeCurrentFlagFromState(anItemHandle, configId, conn);
    		// a unique timestamp per configuration keeps the version rows of a configuration ordered
    		Timestamp created = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(configId);
    		IRow row = InsertVersionRow.forDelete(map.getVersionTable(), anItemHandle.getItemId(), configId, changeSetId, created);
    		rr.receiveDelete(row, 0, false);
    	} else {
        	IRow deleteAllVersionRows = new DeleteAllVersionRows(anItemHandle, map.getVersionTable());
        	rr.receiveDelete(deleteAllVersionRows, 0, false);    		
    	}
	}
    
    /**
     * Delegates straight to baseDelete, without the configuration checks that delete performs.
     */
    @Override
    public void deleteAllStates(Connection conn, ItemHandle anItemHandle,
    		                    ContributorHandle contributor)
    		throws TeamRepositoryException {
    	baseDelete(conn, anItemHandle, contributor);
    }
    
    /**
     * Answers a handle for each state of the item modified strictly before the given time, read
     * from ITEM_STATES; abstract classes are rejected.
     */
    @Override
    public List fetchModifiedStatesBefore(Connection connection,
	                                       UUID itemId, Timestamp modifiedBeforeTime)
    		throws InternalRepositoryException {
	    if (clazz.isAbstract()) {
	        throw new UnsupportedOperationException();
	    }
	    String query = getQueryRewriter().rewriteQuery(SELECT_AUDITABLE_STATES_MODIFIED_BEFORE);
	    int[] paramTypes = { 4, 3 };
	    Object[] parameters = { itemId, modifiedBeforeTime };
	    
	    int[] outputShape = { 1 };
	    int maxRows = 0; // unlimited
	    List rows = MediatorUtils.fetchData(connection, query, 
	        paramTypes, parameters, outputShape, maxRows);
	    List modifiedStateHandles = new ArrayList(rows.size());
	    for (Iterator iter = rows.iterator(); iter.hasNext();) {
	        Object[] row = (Object[])iter.next();
	        UUID stateId = UUID.valueOf((String)row[0]);
	        IItemHandle itemHandle = (IItemHandle) itemType.createItemHandle(itemId, stateId);
	        modifiedStateHandles.add(itemHandle);
	    }
	    
	    return modifiedStateHandles;
	}
    
	/**
	 * Writes the item-type row only when none exists for the item yet, then the state's LOB row;
	 * no version row is written here.
	 */
	@Override
    public void importItem(Connection connection, Item item,
                           ItemImportStatus itemStatus) 
    		throws TeamRepositoryException {
    	// check to see whether the item type exists yet
        Integer fetchedDbId = fetchItemType(connection, item.getItemId());
        int dbId = getItemTypeDbIdInt(connection);
        
        IRowReceiver rr = getRowReciever(connection);
        
        if (fetchedDbId == null){
            // insert the item type
            IRow insertItemTypeRow = new InsertItemTypeRow(item, dbId);
            rr.receiveInsert(insertItemTypeRow);
        }

        IRow insertLOBRow = new InsertLOBRow(item, item.getStateId(), dbId, ConfigurationAwareMediatorService.USE_GZIP);
        rr.receiveInsert(insertLOBRow);
        
    }
	
    /**
     * Treated the same as any imported item.
     */
    @Override
	public void importAuditableCurrent(Connection connection, Auditable auditable,
	                                   ItemImportStatus itemStatus)
    	throws TeamRepositoryException {
    	importItem(connection, auditable, itemStatus);
    }
	
    /**
     * Returns the checked configuration so callers such as delete can reuse it without a second
     * lookup.
     */
    private IConfiguration validateConfigurationIsNotImmutable()
			throws TeamRepositoryException {
		IConfiguration currentConfiguration = validateConfigurationIsSet("Attempt to write a configuration aware item, but no current configuration is set");
    	if(currentConfiguration.isImmutableConfiguration()) {
    		throw new TeamRepositoryException("May not make a change in an immutable configuration.  Current configuration is: " + currentConfiguration);
    	}
		return currentConfiguration;
	}

	/**
	 * The message is supplied by each caller so the exception names the operation that needed a
	 * configuration.
	 */
	private IConfiguration validateConfigurationIsSet(String message) throws UnsetConfigurationException {
		IConfiguration currentConfiguration = getCurrentConfiguration();
    	if (currentConfiguration == null) {
    		throw new UnsetConfigurationException(message);
    	}
		return currentConfiguration;
	}

	/**
	 * When the current configuration has exactly one subconfiguration, the more specific
	 * DefaultSubconfigurationUnsetException is raised; with none or several, an
	 * InternalRepositoryException.
	 */
	private void validateSubconfigurationIsSet() throws InternalRepositoryException {
		if(getCurrentSubconfiguration() == null) {
    		IConfiguration composite = getCurrentConfiguration();
    		if(composite.getSubconfigurations() != null && composite.getSubconfigurations().size() == 1) {
    			throw new RdbRepositoryDataMediator.DefaultSubconfigurationUnsetException();
    		} else {
    			throw new InternalRepositoryException("Attempt to create a new configuration aware item, but no subconfiguration is set");
    		}
    	}
	}
    
    /**
     * Overrides the base check with an empty body, so it never throws for this type.
     */
    @Override
    protected void validateFetchStateIsSupported() throws InternalRepositoryException {
    	// no-op
    }

	/**
	 * Queues an UpdateCurrentFlagRow through the receiver's early-update path so the item's
	 * current row in configId is marked 0.
	 */
	private void removeCurrentFlagFromState(ItemHandle state, UUID configId, Connection conn)
	throws TeamRepositoryException {
		IRow updateCurrentFlagRow = new UpdateCurrentFlagRow(state, configId);
    	IRowReceiver rr = getRowReciever(conn);
  		rr.receiveEarlyUpdate(updateCurrentFlagRow);
	}
	
	/**
	 * Binds the item id from the handle and the configuration id to the prebuilt
	 * update-current-flag statement.
	 */
	private class UpdateCurrentFlagRow extends AbstractRow {
		private final UUID configId;
		public UpdateCurrentFlagRow(ItemHandle handle, UUID configId) {
			super(handle);
			this.configId = configId;
		}
		@Override
		public String getSQL() throws TeamRepositoryException {
			return sqlUpdateCurrentFlag;
		}
		@Override
		public void setParameters(PreparedStatement ps)
				throws TeamRepositoryException {
			setString(ps, "itemId", 1, handle.getItemId().getUuidValue());
			setString(ps, "configId", 2, configId.getUuidValue());
		}
		@Override
		public void validateResult(int result) throws TeamRepositoryException {
			// Zero or one updated row is accepted, since the item may have had no current row in
			// that configuration; larger counts are passed to the base validation.
			if(result > 1) super.validateResult(result);
		}	
	}
	
	/**
	 * Read from the service context on every call, so each operation sees the configuration set
	 * for the request it runs in.
	 */
	private IConfiguration getCurrentConfiguration() {
		return TeamServiceContext.getCurrent().getConfiguration();
	}
	
	private IConfiguration getCurrentSubconfiguration() {
		return TeamServiceContext.getCurrent().getSubconfiguration();
	}
	
	//-------------------------------------------------------
	// save is not supported by configuration aware types,
	// so override as unsupported, cf. saveNew
	//-------------------------------------------------------
	@Override
	public void save(Connection conn, Item anItem)
			throws TeamRepositoryException {
		throw new UnsupportedOperationException("This mediator is not intended to handle unmanaged items.");
	}

	@Override
	public void importNewAuditableCurrent(Connection connection,
			Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// The same exception is thrown by each incremental-migration entry point below, before any
		// database access.
		throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
	}

	@Override
	public boolean itemStateExists(Connection connection, ItemHandle itemHandle)
			throws InternalRepositoryException {
		throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
	}

	@Override
	public List findItemIdsModifiedBefore(Connection connection,
			Timestamp modifiedBefore) throws InternalRepositoryException {
		throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
	}

	@Override
	public List findItemIdsModifiedBetween(Connection connection,
			Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
			throws InternalRepositoryException {
		throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
	}

	@Override
	public List fetchModifiedStates(Connection connection, UUID itemId,
			Timestamp modifiedSinceTime, Timestamp modifiedBefore)
			throws InternalRepositoryException {
		throw new UnsupportedOperationException("Incremental migration is not supported for configuration-aware types");
	}

	@Override
	public IGenericMediatorService getGenericMediatorService() {
		// Callers always get null here.
		return null;
	}

	/**
	 * Deletes the item's state history down to currentState, then for each configuration id queues
	 * an update of its earliest version rows, two phases of redacted-row deletes and a delete of
	 * the item-table rows.
	 */
	@Override
	public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState)
			throws TeamRepositoryException {
		validateConfigurationIsSet("Attempt to delete history for a configuration aware item, but no current configuration is set");
		String cleanStateId = currentState.getUuidValue();
		baseDeleteHistory(conn, anAuditableHandle, currentState);
		IRowReceiver rr = getRowReciever(conn);
		try {	
			// The configuration list comes from the version table as a whole, not just from the
			// item's own rows, so rows are queued for every configuration that holds any row of
			// this type.
			PreparedStatement s = conn.prepareStatement(sqlSelectConfigIds);
			try {
				ResultSet rs = s.executeQuery();
				try {
					while (rs.next()) {
						String configId = rs.getString(1);
						IRow updateEarliestStatesInConfigRow = new UpdateVersionRowState(anAuditableHandle, cleanStateId, map.getVersionTable(), configId);
						rr.receiveUpdate(updateEarliestStatesInConfigRow);
						IRow deleteOtherStatesPhase0 = new DeleteRedactedVersionRows(anAuditableHandle, cleanStateId, map.getVersionTable(), configId, 0);
						rr.receiveDelete(deleteOtherStatesPhase0, 0, false);
						IRow deleteOtherStatesPhase1 = new DeleteRedactedVersionRows(anAuditableHandle, cleanStateId, map.getVersionTable(), configId, 1);
						rr.receiveDelete(deleteOtherStatesPhase1, 0, false);
						IRow deleteConfigAwareQueryableRows = new DeleteConfigAwareQueryableRows(anAuditableHandle, cleanStateId, map.getTable());
						rr.receiveDelete(deleteConfigAwareQueryableRows, 0, false);
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
	}

	/**
	 * Drops every version row of the item, in all configurations, when the base class deletes
	 * current-state rows.
	 */
	@Override
	protected void deleteCurrentStateRows(ItemHandle handle, IRowReceiver rr)
	throws TeamRepositoryException {
		IRow deleteAllVersionRows = new DeleteAllVersionRows(handle, map.getVersionTable());//TODO: get current config id for this item so that delete only blows away the versions for this config?
		rr.receiveDelete(deleteAllVersionRows, 0, false);
	}
	
    /**
     * Answers an always-empty result whose only state is the closed flag; nextHandle and
     * nextHandles throw at once.
     */
    @Override
	public IItemQueryResult fetchDeletedItems(Connection connection,
	        IItemType type, Timestamp deletedAfter, Timestamp deletedBefore)
	        throws TeamRepositoryException {
    	return new IItemQueryResult() {
    		
    		boolean closed = false;

			public void close() throws TeamRepositoryException {
	            closed = true;
            }

            public boolean hasNext() throws TeamRepositoryException {
	            return false;
            }

            public List toList() throws TeamRepositoryException {
	            return Collections.emptyList();
            }
			public boolean isClosed() {
				return closed;
			}

			public IItemHandle nextHandle() throws TeamRepositoryException {
				throw new TeamRepositoryException("No more handles");
			}

			public IItemHandle[] nextHandles(int n) throws TeamRepositoryException {
				throw new TeamRepositoryException("No more handles");
			}

			public IItemHandle[] toHandleArray() throws TeamRepositoryException {
				return new IItemHandle[0];
			}
    	};
    }

    /**
     * Always empty, matching fetchDeletedItems.
     */
    @Override
	public List findDeletedItemIds(Connection connection,
	        Timestamp modifiedSinceTime, Timestamp modifiedBefore)
	        throws InternalRepositoryException {
	    return Collections.emptyList();
    }

	@Override
	public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent)
	throws TeamRepositoryException {
		throw new UnsupportedOperationException("updateState is not yet implemented");
	}
	
	/**
	 * Adds version-table sizes to the base size, querying in batches of 1000 item ids: 2500
	 * handles run as batches of 1000, 1000 and then 500 after the loop.
	 */
	@Override
	public long calculateItemStorageSize(Connection conn, IItemHandle[] itemHandles) throws TeamRepositoryException {
		long totalSize = super.calculateItemStorageSize(conn, itemHandles);
		List<UUID> itemUUIDSubList = new ArrayList<>();
		
		for (IItemHandle itemHandle : itemHandles) {
			itemUUIDSubList.add(itemHandle.getItemId());
			if (itemUUIDSubList.size() == 1000) {
				totalSize += doCalculateItemStorageSize(conn, itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
				itemUUIDSubList.clear();
			}
		}

		// execute once more if some items remaining
		if (itemUUIDSubList.size() > 0) {
			totalSize += doCalculateItemStorageSize(conn, itemUUIDSubList.toArray(new UUID[itemUUIDSubList.size()]));
		}

		return totalSize;
	}
	
	/**
	 * Formats the pattern with the provider's byte-length function and one placeholder per id,
	 * rewrites the query, and binds each item id.
	 */
	@SuppressWarnings("unchecked")
    private long doCalculateItemStorageSize(Connection conn, UUID[] itemUUIDSubList) throws TeamRepositoryException {
		long totalSize = 0;
		
		String sql = String.format(Locale.ENGLISH,
				sqlSelectVTableItemSizeKB,
				getProvider().getByteLengthOperator(),
				inArgList(itemUUIDSubList.length));
		
		List<Object[]> rows = 
				MediatorUtils.fetchData(conn, getQueryRewriter().rewriteQuery(sql),
	    				new int[] {4},
	    				itemUUIDSubList,
	    				new int[] {1},
	    				0); // no max rows
	    	for (ListIterator<Object[]> iter = rows.listIterator();
	    	                               iter.hasNext(); ) {
	    		Object[] row = iter.next();
		        // SUM yields null when no version rows match, so such a row adds nothing.
		        if (row[0] != null) {
		        	totalSize += ((Number) row[0]).longValue();
		        }
		    }
		
		return totalSize;
	}
	
}
