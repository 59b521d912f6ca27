/*
 * Builds SQL text for admin queries over SCM streams, the component entries of a stream and the
 * content sizes and selection counts of configurations. Each method first gets the component
 * metadata provider service from the given AbstractService. It then resolves the physical table
 * and column names from the com.ibm.team.scm schema, so the SQL follows the repository's mapping
 * instead of hard-coded names. Two methods return a ParameterizedQueryStruct that carries the
 * query and any bound values. The other three return bare strings whose ? placeholders the caller
 * binds, and one of those strings is left open, ending in IN.
 */
package com.ibm.team.scm.admin.server;

import java.sql.Types;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.scm.service.internal.db.metadata.DBProviderUtil;

/**
 * Holds only static query builders and no state.
 */
public class AdminStreamQueries {

    /**
     * Returns a query that retrieves the components and configurations of
     * the component entries in a stream.
     * 
     * The query takes two parameters:
     * <ol>
     * <li>The stream item id.
     * <li>A block of component item ids of the components in whose context the
     * configuration items will be loaded; the caller appends this block to the
     * returned query.
     * </ol>
     * 
     * @param as The abstract service handle, cannot be <code>null</code>.
     * @return a query instance, never <code>null</code>.
     * @throws MappingException 
     */
    public static String getSpecifiedComponentEntriesQuery(AbstractService as) throws MappingException {
        // The service provides both the schema used for name lookup and the database provider used
        // for the dialect choice below.
        IComponentMetadataProviderManagerService mps =
            (IComponentMetadataProviderManagerService) as.getService(IComponentMetadataProviderManagerService.class);
        IDbProvider dbProvider = mps.getDbProvider();

        // Logical names such as COMPONENTENTRY or WORKSPACE.ITEMID are mapped here to the physical
        // names written into the SQL.
        Schema s = mps.getSchema("com.ibm.team.scm");
        Table ceTable = s.getTable("COMPONENTENTRY");
        String ce_ws_item_id = ceTable.getColumnName("WORKSPACE.ITEMID");
        String ce_item_id = ceTable.getColumnName("ITEMID");
        String ce_component_id = ceTable.getColumnName("COMPONENT.ITEMID");
        Table cfgTable = s.getTable("CONFIGURATION");
        String cfg_id = cfgTable.getColumnName("ITEMID");
        String cfg_history_graph_node = cfgTable.getColumnName("HISTORYGRAPHNODE");

        StringBuilder q = new StringBuilder();
        q.append("SELECT CE.").append(ce_component_id);
        q.append(", CFG.").append(cfg_id);

        // This is an implicit inner join; the join condition is added to the WHERE clause below.
        q.append(" FROM ").append(ceTable.getQualifiedName()).append(" CE, ");
        q.append(cfgTable.getQualifiedName()).append(" CFG");

        q.append(" WHERE CE.").append(ce_ws_item_id).append("= ? AND ");

        // If the provider turns an empty input string into a non-empty value, that value is used
        // as a prefix. It is concatenated in front of the entry's item id before the comparison
        // with the configuration's history graph node. If the provider returns the empty string,
        // the two columns are compared directly. The conversion is called a second time to get the
        // prefix.
        if (!"".equals(dbProvider.convertInputStringData(""))) { //$NON-NLS-1$ //$NON-NLS-2$
            String prefix = dbProvider.convertInputStringData("");
            q.append("concat('").append(prefix).append("', CE.").append(ce_item_id).append(')');
        } else {
            q.append("CE.").append(ce_item_id);
        }
        q.append("= CFG.").append(cfg_history_graph_node);

        // The string is returned ending in " IN ". The caller must append a parenthesised list
        // such as (?, ?) and bind the stream id first, then one component id for each placeholder.
        q.append(" AND CE.").append(ce_component_id).append(" IN ");

        return q.toString();
    }

    

    /**
     * Returns a query that retrieves the components and configurations of
     * all component entries in a stream.
     * 
     *  The query takes one parameter:
     * <ol>
     * <li>The stream item id.
     * </ol>
     * 
     * @param as The abstract service handle, cannot be <code>null</code>.
     * @param streamItemId the stream item id to use
     * @return a query instance (<code>{@link ParameterizedQueryStruct}</code>), never <code>null</code>.
     * @throws MappingException 
     */
    public static ParameterizedQueryStruct getAllComponentEntriesQuery(AbstractService as, UUID streamItemId) throws MappingException {
        IComponentMetadataProviderManagerService mps =
            (IComponentMetadataProviderManagerService) as.getService(IComponentMetadataProviderManagerService.class);
        IDbProvider dbProvider = mps.getDbProvider();

        Schema s = mps.getSchema("com.ibm.team.scm");
        Table ceTable = s.getTable("COMPONENTENTRY");
        String ce_ws_item_id = ceTable.getColumnName("WORKSPACE.ITEMID");
        String ce_item_id = ceTable.getColumnName("ITEMID");
        String ce_component_id = ceTable.getColumnName("COMPONENT.ITEMID");
        Table cfgTable = s.getTable("CONFIGURATION");
        String cfg_history_graph_node = cfgTable.getColumnName("HISTORYGRAPHNODE");
        String cfg_item_id = cfgTable.getColumnName("ITEMID");

        StringBuilder q = new StringBuilder();
        q.append("SELECT CE.").append(ce_component_id);
        q.append(", CFG.").append(cfg_item_id);

        q.append(" FROM ").append(ceTable.getQualifiedName()).append(" CE, ");
        q.append(cfgTable.getQualifiedName()).append(" CFG");

        // This is the same join as in getSpecifiedComponentEntriesQuery but without the component
        // filter, so every component entry of the stream is selected.
        q.append(" WHERE CE.").append(ce_ws_item_id).append("=? AND ");

        if (!"".equals(dbProvider.convertInputStringData(""))) {
            String prefix = dbProvider.convertInputStringData("");
            q.append("concat('").append(prefix).append("', CE.").append(ce_item_id).append(')');
        } else {
            q.append("CE.").append(ce_item_id);
        }
        q.append("= CFG.").append(cfg_history_graph_node);

        // Unlike the method above, this query is complete and carries its own bound value.
        ParameterizedQueryStruct result = new ParameterizedQueryStruct();
        result.query = q.toString();
        // The single ? is the stream id, so its UUID value is the only parameter.
        result.params.add(streamItemId.getUuidValue());
        
        return result;
    }
    
    /**
     * Returns a query that selects the item ids of all streams.
     * 
     * @param as The abstract service handle.
     * @return query instance
     * @throws MappingException MappingException
     */
    public static ParameterizedQueryStruct getAllStreamsQuery(AbstractService as) throws MappingException {
        
        IComponentMetadataProviderManagerService mps =
            (IComponentMetadataProviderManagerService) as.getService(IComponentMetadataProviderManagerService.class);
        
        Schema s = mps.getSchema("com.ibm.team.scm");
        Table wsTable = s.getTable("WORKSPACE");
        String ws_item_id = wsTable.getColumnName("ITEMID");
        String ws_stream = wsTable.getColumnName("STREAM");
        
        StringBuilder q = new StringBuilder();
        q.append("SELECT S.").append(ws_item_id);
        q.append(" FROM ").append(wsTable.getQualifiedName()).append(" S");
        // STREAM is compared with the literal 1, so only workspace rows flagged that way are
        // selected. The struct carries no parameters.
        q.append(" WHERE S.").append(ws_stream).append("=1");
        
        ParameterizedQueryStruct result = new ParameterizedQueryStruct();
        result.query = q.toString();
        
        return result;
    }
    
    /**
     * Returns a query that sums the expanded and stored content sizes per
     * configuration for a block of <code>blockSize</code> configuration ids.
     */
    public static String getContentCountForItemsInConfiguration(AbstractService as, int blockSize) throws TeamRepositoryException {
        IComponentMetadataProviderManagerService mps =
            (IComponentMetadataProviderManagerService) as.getService(IComponentMetadataProviderManagerService.class);
        Schema s = mps.getSchema("com.ibm.team.scm");
        Table cfgTable = s.getTable("CONFIGURATION");
        String cfg_item_id = cfgTable.getColumnName("ITEMID");
        String cfg_base_item_id = cfgTable.getColumnName("BASECONFIGURATION.ITEMID");
        String cfg_ovr_item_id = cfgTable.getColumnName("OVERRIDESCONFIGURATION.ITEMID");

        Table ssTable = s.getTable("CONFIGURATION.SELECTIONS");
        String ss_parent_id = ssTable.getColumnName("JZ_PARENT_ID");
        String ss_item_id = ssTable.getColumnName("ITEM.ITEMID");
        String ss_state = ssTable.getColumnName("STATE");

        Table cntTable = s.getTable("CONTENT");
        String content_hash = cntTable.getColumnName("HASH_CODE");
        String content_sequence = cntTable.getColumnName("SEQUENCE");
        String content_expanded_size = cntTable.getColumnName("EXPANDED_SIZE");
        String content_compressed_size = cntTable.getColumnName("STORED_SIZE");

        Table ccTable = s.getTable("CONTENT_CLAIMER");
        String claimer_id = ccTable.getColumnName("CLAIMER_ID");
        String claimed_content = ccTable.getColumnName("CLAIMED_CONTENT_HASH");
        
        IDbProvider db = mps.getDbProvider();
        // This is the provider's type name for BIGINT. Both SUMs cast each size to it first, so
        // the totals are computed in that type rather than in the size columns' own type.
        String BIG_INT = db.getColumnType(Types.BIGINT);
        
        // DERBY hint for result of subquery as inner relation
        String NLJOIN = "";
        // Both hints stay empty for every other provider kind, and the SQL then holds no hint
        // text.
        String JOINORDER = "";
        
        // kind 6 is Derby
        if (DBProviderUtil.getKind(db) == 6) {
            // Derby reads these properties from SQL comments, which run to the end of the line.
            // Each hint therefore ends with a newline, or the rest of the statement would become
            // part of the comment.
            NLJOIN = "-- DERBY-PROPERTIES joinStrategy = NESTEDLOOP\n";
            JOINORDER = "-- DERBY-PROPERTIES joinOrder = FIXED\n";
        }
    // The query is a UNION ALL of two branches, each grouped by configuration id. The first branch
    // sums content reached through base selections that no override selection replaces. The second
    // sums content reached through override selections with a non-null state. A configuration can
    // appear in two result rows, which the caller must add together.
    StringBuilder q = new StringBuilder();

    // The result columns are the configuration id, the total expanded size and the total stored
    // size.
    q.append("SELECT basess.parent, SUM(CAST(").append("cntnt").append(".")
        .append(content_expanded_size).append(" AS ").append(BIG_INT).append(")), ").append("SUM(CAST(")
        .append("cntnt").append(".").append(content_compressed_size).append(" AS ").append(BIG_INT).append("))");

    // ovss holds the override selections of each configuration in the block, keyed by parent and
    // item_id. JOINORDER comes right after FROM so that the joins keep their written order.
    q.append(" FROM ").append(JOINORDER).append("(").append("SELECT config.").append(cfg_item_id).append(" AS parent, ")
        .append("overrides_selections.").append(ss_item_id).append(" AS item_id");
    q.append(" FROM ").append(cfgTable.getQualifiedName()).append(" config").append(" JOIN ")
        .append(ssTable.getQualifiedName()).append(" overrides_selections").append(" on config.")
        .append(cfg_ovr_item_id).append(" = overrides_selections.").append(ss_parent_id).append(" WHERE config.")
        .append(cfg_item_id).append(" IN (?");
    // The loop starts at blockSize - 1 and appends ", ?" until it reaches zero, which gives
    // blockSize placeholders in all. For example, blockSize 3 yields IN (?, ?, ?) and blockSize 1
    // yields IN (?).
    for (int i = blockSize - 1; i != 0; --i) {
        q.append(", ?");
    }
    // basess holds each block configuration's base selections together with their state. The right
    // outer join keeps every base selection and leaves the ovss columns null where no override
    // selection has the same parent and item id.
    q.append("))").append(" ovss RIGHT OUTER JOIN ").append("(").append("SELECT config.").append(cfg_item_id)
        .append(" AS parent, ").append("base_selections.").append(ss_item_id).append(" AS item_id, ")
        .append("base_selections.").append(ss_state).append(" AS state");
    q.append(" FROM ").append(cfgTable.getQualifiedName()).append(" config").append(" JOIN ")
        .append(ssTable.getQualifiedName()).append(" base_selections").append(" on config.").append(cfg_base_item_id)
        .append(" = base_selections.").append(ss_parent_id).append(" WHERE config.").append(cfg_item_id)
        .append(" IN (?");
    for (int i = blockSize - 1; i != 0; --i) {
        q.append(", ?");
    }
    q.append(")) basess ").append("ON ovss.parent").append(" = basess.parent").append(" AND ")
        .append("ovss.item_id").append(" = basess.item_id");
    // The selection state is matched to a content claimer, and the claimer's claimed hash then
    // picks the content rows.
    q.append(" JOIN ").append(ccTable.getQualifiedName()).append(" cc ON cc.").append(claimer_id).append(" = basess.state");
    q.append(" JOIN ").append(cntTable.getQualifiedName()).append(" ").append("cntnt").append(" ").append(NLJOIN)
        .append("ON cc.").append(claimed_content).append(" = ").append("cntnt").append(".").append(content_hash);
    // ovss.parent IS NULL keeps only base selections with no matching override selection. Only
    // content rows with sequence 0 are summed.
    q.append(" WHERE ovss.parent IS NULL AND ").append("cntnt").append(".").append(content_sequence).append(" = 0");
    q.append(" GROUP BY basess.parent");
    q.append(" UNION ALL ");
    // The second branch covers override selections alone, found through the configuration's
    // overrides configuration.
    q.append("SELECT config.").append(cfg_item_id).append(", ").append("SUM(CAST(").append("cntnt").append(".")
        .append(content_expanded_size).append(" AS ").append(BIG_INT).append(")), ").append("SUM(CAST(")
        .append("cntnt").append(".").append(content_compressed_size).append(" AS ").append(BIG_INT).append("))");
    q.append(" FROM ").append(JOINORDER).append(ssTable.getQualifiedName()).append(" ovss JOIN ")
        .append(cfgTable.getQualifiedName()).append(" config").append(" ON config.").append(cfg_ovr_item_id)
        .append(" = ovss.").append(ss_parent_id);
    q.append(" JOIN ").append(ccTable.getQualifiedName()).append(" cc ON cc.").append(claimer_id).append(" = ovss.")
        .append(ss_state);
    q.append(" JOIN ").append(cntTable.getQualifiedName()).append(" ").append("cntnt").append(" ").append(NLJOIN)
        .append("ON cc.").append(claimed_content).append(" = ").append("cntnt").append(".").append(content_hash);
    // This is the third placeholder block. The caller binds 3 × blockSize values in this order:
    // the overrides subquery, then the base subquery, then this branch. With blockSize 2 that is 6
    // values.
    q.append(" WHERE config.").append(cfg_item_id).append(" IN (?");
    for (int i = blockSize - 1; i != 0; --i) {
        q.append(", ?");
    }
    // Override selections with a null state are skipped here, but they still hide the matching
    // base selection in the first branch. Such an item is therefore counted in neither branch.
    q.append(") AND ovss.").append(ss_state).append(" IS NOT NULL AND ").append("cntnt").append(".")
        .append(content_sequence).append(" = 0");
    q.append(" GROUP BY config.").append(cfg_item_id);
        return q.toString();
    }

    /**
     * Returns a query that counts the selections per configuration for a
     * block of <code>blockSize</code> configuration ids.
     */
    public static String getConfigurationCountQuery(AbstractService as, int blockSize) throws MappingException {
        IComponentMetadataProviderManagerService mps =
            (IComponentMetadataProviderManagerService) as.getService(IComponentMetadataProviderManagerService.class);
        Schema s = mps.getSchema("com.ibm.team.scm");
        Table cfgTable = s.getTable("CONFIGURATION");
        String cfg_item_id = cfgTable.getColumnName("ITEMID");
        String cfg_base_item_id = cfgTable.getColumnName("BASECONFIGURATION.ITEMID");
        String cfg_ovr_item_id = cfgTable.getColumnName("OVERRIDESCONFIGURATION.ITEMID");

        Table ssTable = s.getTable("CONFIGURATION.SELECTIONS");
        String ss_parent_id = ssTable.getColumnName("JZ_PARENT_ID");
        String ss_item_id = ssTable.getColumnName("ITEM.ITEMID");
        String ss_state = ssTable.getColumnName("STATE");

        // This has the same two-branch shape and the same 3 × blockSize placeholders as
        // getContentCountForItemsInConfiguration. It counts selection rows instead of summing
        // content and has no claimer joins, content joins or Derby hints.
        StringBuilder q = new StringBuilder();
        q.append("SELECT basess.parent, COUNT(*)");
        q.append(" FROM ").append("(").append("SELECT config.").append(cfg_item_id).append(" AS parent, ")
            .append("overrides_selections.").append(ss_item_id).append(" AS item_id");
        q.append(" FROM ").append(cfgTable.getQualifiedName()).append(" config").append(" JOIN ")
            .append(ssTable.getQualifiedName()).append(" overrides_selections").append(" on config.")
            .append(cfg_ovr_item_id).append(" = overrides_selections.").append(ss_parent_id).append(" WHERE config.")
            .append(cfg_item_id).append(" IN (?");
        for (int i = blockSize - 1; i != 0; --i) {
            q.append(", ?");
        }
        q.append("))").append(" ovss RIGHT OUTER JOIN ").append("(").append("SELECT config.").append(cfg_item_id)
            .append(" AS parent, ").append("base_selections.").append(ss_item_id).append(" AS item_id");
        q.append(" FROM ").append(cfgTable.getQualifiedName()).append(" config").append(" JOIN ")
            .append(ssTable.getQualifiedName()).append(" base_selections").append(" on config.")
            .append(cfg_base_item_id).append(" = base_selections.").append(ss_parent_id).append(" WHERE config.")
            .append(cfg_item_id).append(" IN (?");
        for (int i = blockSize - 1; i != 0; --i) {
            q.append(", ?");
        }
        q.append(")) basess ").append("ON ovss.parent").append(" = basess.parent").append(" AND ")
            .append("ovss.item_id").append(" = basess.item_id");
        // COUNT(*) in this branch counts the base selections that no override selection replaces,
        // whatever their state.
        q.append(" WHERE ovss.parent IS NULL");
        q.append(" GROUP BY basess.parent");
        q.append(" UNION ALL ");
        q.append("SELECT config.").append(cfg_item_id).append(", COUNT(*)");
        q.append(" FROM ").append(ssTable.getQualifiedName()).append(" ovss JOIN ").append(cfgTable.getQualifiedName())
            .append(" config").append(" ON ovss.").append(ss_parent_id).append(" = config.").append(cfg_ovr_item_id);
        q.append(" WHERE config.").append(cfg_item_id).append(" IN (?");
        for (int i = blockSize - 1; i != 0; --i) {
            q.append(", ?");
        }
        // Override selections with a null state are not counted here, yet they still remove the
        // matching base selection above, so such an item counts in neither branch. As before, a
        // configuration may appear in two rows that must be added.
        q.append(") AND ovss.").append(ss_state).append(" IS NOT NULL");
        q.append(" GROUP BY config.").append(cfg_item_id);
        return q.toString();
    }

}
