/*
 * Builds SQL text for administrative reports over the SCM tables: component entries of a stream
 * with their configurations, the ids of all streams, and per-configuration item counts and content
 * sizes for a block of configurations. Each method fetches the component metadata service from the
 * passed service, resolves the SCM schema, maps logical table and column names to physical ones
 * and concatenates them into the statement, so only values travel through '?' placeholders. Two
 * methods return a ParameterizedQueryStruct holding the text and its bind values. The others
 * return bare text, and the caller must bind each value itself; for the block queries the same
 * configuration ids go into every IN list.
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

/**
 * Holds only static builders and no state; every call looks the schema up again, so nothing is
 * cached between calls.
 */
public class AdminStreamQueries {
	
	/**
	 * Returns an unfinished statement ending in " IN ": the caller must append a parenthesized
	 * list of component ids or placeholders and bind the workspace id to the first '?'. Each row
	 * pairs a component id with the item id of the configuration whose change history equals the
	 * entry's change history.
	 */
	public static String getSpecifiedComponentEntriesQuery(AbstractService service) throws MappingException {
		IComponentMetadataProviderManagerService metadataMgrService = (IComponentMetadataProviderManagerService) 
				service.getService(IComponentMetadataProviderManagerService.class);
		Schema schema = metadataMgrService.getSchema(AdminQueryConstants.SCM_NS_URI);
		
		// The names returned here are physical column names taken from the schema mapping, so the
		// SQL follows whatever mapping the schema currently holds.
		Table componentTable = schema.getTable(AdminQueryConstants.COMPONENT_ENTRY_TABLE_LOGICAL_NAME);
		String ce_ws_item_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_WORKSPACE_LOGICAL_NAME);
		String ce_history_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_CHANGEHISTORY_LOGICAL_NAME);
		String ce_component_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_COMPONENT_ID_LOGICAL_NAME);
		
		Table configurationTable = schema.getTable(AdminQueryConstants.CONFIGURATION_TABLE_LOGICAL_NAME);
		String cfg_id = configurationTable.getColumnName(AdminQueryConstants.ITEM_HANDLE_ITEM_ID_LOGICAL_NAME);
		String cfg_ch_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_CHANGE_HISTORY_LOGICAL_NAME);
		
		StringBuilder q = new StringBuilder();
		q.append("SELECT CE."); //$NON-NLS-1$
		q.append(ce_component_id);
		q.append(", CFG."); //$NON-NLS-1$
		q.append(cfg_id);
		q.append(" FROM "); //$NON-NLS-1$
		q.append(componentTable.getQualifiedName());
		q.append(" CE, "); //$NON-NLS-1$
		q.append(configurationTable.getQualifiedName());
		q.append(" CFG WHERE "); //$NON-NLS-1$
		q.append("CE."); //$NON-NLS-1$
		q.append(ce_ws_item_id);
		q.append("= ? AND CE."); //$NON-NLS-1$
		q.append(ce_history_id);
		q.append("= CFG."); //$NON-NLS-1$
		q.append(cfg_ch_id);
		q.append(" AND CE."); //$NON-NLS-1$
		q.append(ce_component_id);
		// Nothing follows " IN ", so running this string unchanged would be invalid SQL; the id
		// list must be appended first.
		q.append(" IN "); //$NON-NLS-1$
		
		return q.toString();
	}
	
	/**
	 * Uses the same join as the method above, but over every component entry of the stream rather
	 * than a chosen set, so the stream id is the single bind value.
	 */
	public static ParameterizedQueryStruct getAllComponentEntriesQuery(AbstractService service, UUID streamId) throws MappingException {
		IComponentMetadataProviderManagerService metadataMgrService = (IComponentMetadataProviderManagerService) 
				service.getService(IComponentMetadataProviderManagerService.class);
		Schema schema = metadataMgrService.getSchema(AdminQueryConstants.SCM_NS_URI);
		
		Table componentTable = schema.getTable(AdminQueryConstants.COMPONENT_ENTRY_TABLE_LOGICAL_NAME);
		String ce_ws_item_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_WORKSPACE_LOGICAL_NAME);
		String ce_history_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_CHANGEHISTORY_LOGICAL_NAME);
		String ce_component_id = componentTable.getColumnName(AdminQueryConstants.COMPONENT_ENTRY_COMPONENT_ID_LOGICAL_NAME);
		
		Table configurationTable = schema.getTable(AdminQueryConstants.CONFIGURATION_TABLE_LOGICAL_NAME);
		String cfg_ch_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_CHANGE_HISTORY_LOGICAL_NAME);
		String cfg_item_id = configurationTable.getColumnName(AdminQueryConstants.ITEM_HANDLE_ITEM_ID_LOGICAL_NAME);
		
		StringBuilder q = new StringBuilder();
		q.append("SELECT CE."); //$NON-NLS-1$
		q.append(ce_component_id);
		q.append(", CFG."); //$NON-NLS-1$
		q.append(cfg_item_id);
		q.append(" FROM "); //$NON-NLS-1$
		q.append(componentTable.getQualifiedName());
		q.append(" CE, "); //$NON-NLS-1$
		q.append(configurationTable.getQualifiedName());
		q.append(" CFG WHERE "); //$NON-NLS-1$
		q.append("CE."); //$NON-NLS-1$
		q.append(ce_ws_item_id);
		q.append("=? AND CE."); //$NON-NLS-1$
		q.append(ce_history_id);
		q.append("= CFG."); //$NON-NLS-1$
		q.append(cfg_ch_id);

		ParameterizedQueryStruct result = new ParameterizedQueryStruct();
		result.query = q.toString();
		// The one parameter matches the only placeholder, the workspace column of the component
		// entry.
		result.params.add(streamId.getUuidValue());
				
		return result;
	}
	
	/**
	 * Selects the item id of each workspace row whose stream column equals 1. The struct gets no
	 * parameters because the text has no placeholders.
	 */
	public static ParameterizedQueryStruct getAllStreamsQuery(AbstractService service) throws MappingException {
		IComponentMetadataProviderManagerService metadataMgrService = (IComponentMetadataProviderManagerService)
			service.getService(IComponentMetadataProviderManagerService.class);
		Schema schema = metadataMgrService.getSchema(AdminQueryConstants.SCM_NS_URI);
		
		Table workspaceTable = schema.getTable(AdminQueryConstants.WORKSPACE_TABLE_LOGICAL_NAME);
		String ws_item_id = workspaceTable.getColumnName(AdminQueryConstants.ITEM_HANDLE_ITEM_ID_LOGICAL_NAME);
		String ws_stream = workspaceTable.getColumnName(AdminQueryConstants.WORKSPACE_STREAM_LOGICAL_NAME);
		
		StringBuilder q = new StringBuilder();
		q.append("SELECT S."); //$NON-NLS-1$
		q.append(ws_item_id);
		q.append(" FROM "); //$NON-NLS-1$
		q.append(workspaceTable.getQualifiedName());
		q.append(" S WHERE S."); //$NON-NLS-1$
		q.append(ws_stream);
		q.append("=1"); //$NON-NLS-1$
		
		ParameterizedQueryStruct result = new ParameterizedQueryStruct();
		result.query = q.toString();
		
		return result;
	}
	
	/*
	 * This is the main content count query for the administrator.
	 * For a block of configurations it returns, per configuration,
	 * the summed expanded and stored sizes of the contents it selects.
	 */
	public static String getContentCountForItemsInConfiguration(AbstractService service, int blockSize) throws TeamRepositoryException {
		// Build query
		IComponentMetadataProviderManagerService metadataMgrService = (IComponentMetadataProviderManagerService)
			service.getService(IComponentMetadataProviderManagerService.class);
		// The statement is two branches joined by UNION ALL. The first sums the contents of
		// base-configuration selections that no override selection replaces, and the second sums
		// the contents of override selections whose state is set. Both use three IN lists of
		// blockSize placeholders, 3 * blockSize bind values in all.
		Schema schema = metadataMgrService.getSchema(AdminQueryConstants.SCM_NS_URI);
		
		Table configurationTable = schema.getTable(AdminQueryConstants.CONFIGURATION_TABLE_LOGICAL_NAME);
		String cfg_item_id = configurationTable.getColumnName(AdminQueryConstants.ITEM_HANDLE_ITEM_ID_LOGICAL_NAME);
		String cfg_base_item_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_BASE_CONFIGURATION_LOGICAL_NAME);
		String cfg_ovr_item_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_OVERRIDES_CONFIGURATION_LOGICAL_NAME);

		Table selectionTable = schema.getTable(AdminQueryConstants.STATE_SELECTION_TABLE_LOGICAL_NAME);
		String ss_parent_id = selectionTable.getColumnName(AdminQueryConstants.HELPER_PARENTID_LOGICAL_NAME);
		String ss_item_id = selectionTable.getColumnName(AdminQueryConstants.STATE_SELECTION_ITEM_ID_LOGICAL_NAME);
		String ss_state = selectionTable.getColumnName(AdminQueryConstants.STATE_SELECTION_STATE_LOGICAL_NAME);
		
		Table contentTable = schema.getTable(AdminQueryConstants.SCM_CONTENT_TABLE_LOGICAL_NAME);
		String content_hash = contentTable.getColumnName(AdminQueryConstants.SCM_CONTENT_HASH_LOGICAL_NAME);
		String content_sequence = contentTable.getColumnName(AdminQueryConstants.SCM_CONTENT_SEQUENCE_LOGICAL_NAME);
		String content_expanded_size = contentTable.getColumnName(AdminQueryConstants.SCM_CONTENT_EXPANDED_SIZE_LOGICAL_NAME);
		String content_compressed_size = contentTable.getColumnName(AdminQueryConstants.SCM_CONTENT_COMPRESSED_SIZE_LOGICAL_NAME);
		
		Table claimerTable = schema.getTable(AdminQueryConstants.SCM_CONTENT_CLAIMER_TABLE_LOGICAL_NAME);
		String claimer_id = claimerTable.getColumnName(AdminQueryConstants.SCM_CONTENT_CLAIMER_CLAIMER_ID_LOGICAL_NAME);
		String claimed_content = claimerTable.getColumnName(AdminQueryConstants.SCM_CONTENT_CLAIMER_CLAIMED_CONTENT_HASH_LOGICAL_NAME);
		
		IDbProvider dbProvider = metadataMgrService.getDbProvider();
		// The sizes are cast to the provider's own name for a 64-bit integer before SUM, so the
		// totals are computed in that type rather than in the size columns' declared type.
		String BIG_INT = dbProvider.getColumnType(Types.BIGINT);
		
		String NESTED_LOOP_JOIN = ""; //$NON-NLS-1$
		String ENFORCE_JOIN_ORDER = ""; //$NON-NLS-1$
		// Derby reads optimizer overrides from SQL comments of the form "-- DERBY-PROPERTIES ...".
		// The trailing newline ends each comment so the rest of the statement is not swallowed.
		// For other providers both strings stay empty and the statement carries no hints.
		if (dbProvider.getName().startsWith("derby")) { //$NON-NLS-1$
			NESTED_LOOP_JOIN = "-- DERBY-PROPERTIES joinStrategy = NESTEDLOOP\n"; //$NON-NLS-1$
			ENFORCE_JOIN_ORDER = "-- DERBY-PROPERTIES joinOrder = FIXED\n"; //$NON-NLS-1$
		}
		
		StringBuilder q = new StringBuilder();
		
		// The ovss subquery pairs each configuration in the block with the item ids selected by
		// its overrides configuration. ENFORCE_JOIN_ORDER sits right after FROM so Derby keeps the
		// joins in the written order.
		q.append("SELECT basess.parent, "
					+ "SUM(CAST(content.") //$NON-NLS-1$
					.append(content_expanded_size)
					.append(" AS ").append(BIG_INT).append(")), "
					+ "SUM(CAST(content.") //$NON-NLS-1$
					.append(content_compressed_size)
					.append(" AS ").append(BIG_INT).append(")) FROM " //$NON-NLS-1$ //$NON-NLS-2$
					+ ENFORCE_JOIN_ORDER
					+ "(SELECT config.").append(cfg_item_id).append(" AS parent, overrides_selections.") //$NON-NLS-1$ //$NON-NLS-2$
					.append(ss_item_id).append(" AS item_id FROM ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config JOIN ") //$NON-NLS-1$
					.append(selectionTable.getQualifiedName()).append(" overrides_selections on config.") //$NON-NLS-1$
					.append(cfg_ovr_item_id).append(" = overrides_selections.") //$NON-NLS-1$
					.append(ss_parent_id).append(" WHERE config.") //$NON-NLS-1$
					.append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$
		// The first placeholder is already written, so the loop adds blockSize - 1 more. For
		// blockSize 3 it runs for i = 2 and i = 1 and yields "(?, ?, ?)".
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$
		
		// The right outer join keeps every base selection. Where an override selects the same item
		// for the same configuration, ovss.parent is non-null, and the WHERE clause below drops
		// that row.
		q.append(")) ovss " //$NON-NLS-1$
					+ "RIGHT OUTER JOIN (SELECT config.") //$NON-NLS-1$
					.append(cfg_item_id).append(" AS parent, base_selections.") //$NON-NLS-1$
					.append(ss_item_id).append(" AS item_id, base_selections.") //$NON-NLS-1$
					.append(ss_state).append(" AS state FROM ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config JOIN ") //$NON-NLS-1$
					.append(selectionTable.getQualifiedName()).append(" base_selections on config.") //$NON-NLS-1$
					.append(cfg_base_item_id).append(" = base_selections.") //$NON-NLS-1$
					.append(ss_parent_id).append(" WHERE config.") //$NON-NLS-1$
					.append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$
		
		// A base selection's state is matched to a claimer id, and the claimed hash is matched to
		// content rows; only content rows whose sequence is 0 are summed. NESTED_LOOP_JOIN follows
		// the content table reference, which is where Derby takes a per-table join strategy.
		q.append(")) basess " //$NON-NLS-1$
					+ "ON ovss.parent = basess.parent AND ovss.item_id = basess.item_id " //$NON-NLS-1$
					+ "JOIN ") //$NON-NLS-1$
					.append(claimerTable.getQualifiedName()).append(" cc ") //$NON-NLS-1$
					.append("ON cc.").append(claimer_id).append(" = basess.state " //$NON-NLS-1$ //$NON-NLS-2$
					+ "JOIN ").append(contentTable.getQualifiedName()).append(" content ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(NESTED_LOOP_JOIN)
					.append("ON cc.").append(claimed_content).append(" = content.") //$NON-NLS-1$ //$NON-NLS-2$
					.append(content_hash).append(" WHERE ovss.parent IS NULL AND content.") //$NON-NLS-1$
					.append(content_sequence).append(" = 0 GROUP BY basess.parent " //$NON-NLS-1$ 
					+ "UNION ALL SELECT config.") //$NON-NLS-1$
					.append(cfg_item_id).append(", SUM(CAST(content.") //$NON-NLS-1$
					.append(content_expanded_size).append(" AS ").append(BIG_INT).append(")), " //$NON-NLS-1$ //$NON-NLS-2$
					+ "SUM(CAST(content.") //$NON-NLS-1$
					.append(content_compressed_size).append(" AS ").append(BIG_INT).append(")) FROM " + //$NON-NLS-1$ //$NON-NLS-2$
					ENFORCE_JOIN_ORDER)
					.append(selectionTable.getQualifiedName()).append(" ovss JOIN ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config ") //$NON-NLS-1$
					.append("ON config.").append(cfg_ovr_item_id).append(" = ovss.").append(ss_parent_id).append(" JOIN ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(claimerTable.getQualifiedName()).append(" cc ") //$NON-NLS-1$
					.append("ON cc.").append(claimer_id).append(" = ovss.").append(ss_state).append(" JOIN ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(contentTable.getQualifiedName()).append(" content ") //$NON-NLS-1$
					.append(NESTED_LOOP_JOIN)
					.append("ON cc.").append(claimed_content).append(" = content.").append(content_hash) //$NON-NLS-1$ //$NON-NLS-2$
					.append(" WHERE config.").append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$ //$NON-NLS-2$
		// This third IN list binds the block once more. With blockSize 2 and ids a and b the
		// statement has six placeholders, bound a, b, a, b, a, b.
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$
		
		// Override selections with a null state are left out here, yet they still mask the
		// matching base row in the first branch, so such an item adds to neither sum. A
		// configuration can appear in one row from each branch, so the caller must add the rows
		// for the same id.
		q.append(") AND ovss.").append(ss_state).append(" IS NOT NULL " //$NON-NLS-1$ //$NON-NLS-2$
					+ "AND content.").append(content_sequence).append(" = 0 GROUP BY config.").append(cfg_item_id); //$NON-NLS-1$ //$NON-NLS-2$

		return q.toString();
	}
	
	/**
	 * This returns a query which is designed to get the number of items
	 * within each of a block of configurations.
	 * The query has four IN lists of <code>blockSize</code> parameters each;
	 * the configuration ids of the block are bound once for every list.
	 * 
	 * @param blockSize The number of configurations in the block
	 */
	public static String getConfigurationCountQuery(AbstractService service, int blockSize) throws MappingException {
		// Build query
		IComponentMetadataProviderManagerService metadataMgrService = (IComponentMetadataProviderManagerService)
			service.getService(IComponentMetadataProviderManagerService.class);
		// Uses the same two-branch shape as the content query but counts selections instead of
		// summing sizes. It has no content or claimer joins, so it needs no cast or Derby hints.
		Schema schema = metadataMgrService.getSchema(AdminQueryConstants.SCM_NS_URI);
		
		Table configurationTable = schema.getTable(AdminQueryConstants.CONFIGURATION_TABLE_LOGICAL_NAME);
		String cfg_item_id = configurationTable.getColumnName(AdminQueryConstants.ITEM_HANDLE_ITEM_ID_LOGICAL_NAME);
		String cfg_base_item_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_BASE_CONFIGURATION_LOGICAL_NAME);
		String cfg_ovr_item_id = configurationTable.getColumnName(AdminQueryConstants.CONFIGURATION_OVERRIDES_CONFIGURATION_LOGICAL_NAME);

		Table selectionTable = schema.getTable(AdminQueryConstants.STATE_SELECTION_TABLE_LOGICAL_NAME);
		String ss_parent_id = selectionTable.getColumnName(AdminQueryConstants.HELPER_PARENTID_LOGICAL_NAME);
		String ss_item_id = selectionTable.getColumnName(AdminQueryConstants.STATE_SELECTION_ITEM_ID_LOGICAL_NAME);
		String ss_state = selectionTable.getColumnName(AdminQueryConstants.STATE_SELECTION_STATE_LOGICAL_NAME);
		
		StringBuilder q = new StringBuilder();
		
		q.append("SELECT basess.parent, COUNT(*) FROM (" //$NON-NLS-1$
					+ "SELECT config.") //$NON-NLS-1$
					.append(cfg_item_id).append(" AS parent, overrides_selections.") //$NON-NLS-1$
					.append(ss_item_id).append(" AS item_id FROM ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config JOIN ") //$NON-NLS-1$
					.append(selectionTable.getQualifiedName()).append(" overrides_selections on config.") //$NON-NLS-1$
					.append(cfg_ovr_item_id).append(" = overrides_selections.") //$NON-NLS-1$
					.append(ss_parent_id).append(" WHERE config.") //$NON-NLS-1$
					.append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$
		// Adds blockSize - 1 placeholders after the first, completing the first of the four IN
		// lists.
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$
		
		// Its possible for overrides_selections etc to return null (if there are no overrides); this is a left outer join of /overrides_selections/ to [base_selections]
		q.append(")) ovss RIGHT OUTER JOIN (" //$NON-NLS-1$
					+ "SELECT config.").append(cfg_item_id).append(" AS parent, base_selections.") //$NON-NLS-1$ //$NON-NLS-2$
					.append(ss_item_id).append(" AS item_id FROM ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config JOIN ") //$NON-NLS-1$
					.append(selectionTable.getQualifiedName()).append(" base_selections on config.") //$NON-NLS-1$
					.append(cfg_base_item_id).append(" = base_selections.") //$NON-NLS-1$
					.append(ss_parent_id).append(" WHERE config.").append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$ //$NON-NLS-2$
		// Completes the second list, for the base-selection subquery.
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$

		// The first branch counts the base selections per configuration left without a matching
		// override row. After UNION ALL, the second branch counts override selections per
		// configuration. The first branch does not check state, so a base selection counts
		// whatever its state.
		q.append(")) basess ON ovss.parent = basess.parent AND ovss.item_id = basess.item_id " //$NON-NLS-1$
					+ "WHERE ovss.parent IS NULL GROUP BY basess.parent UNION ALL " //$NON-NLS-1$
					+ "SELECT config.").append(cfg_item_id).append(", COUNT(*) FROM ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(selectionTable.getQualifiedName()).append(" ovss JOIN ") //$NON-NLS-1$
					.append(configurationTable.getQualifiedName()).append(" config ON ovss.") //$NON-NLS-1$
					.append(ss_parent_id).append(" = config.").append(cfg_ovr_item_id).append(" " //$NON-NLS-1$ //$NON-NLS-2$
					+ "WHERE config.").append(cfg_item_id).append(" IN (?"); //$NON-NLS-1$ //$NON-NLS-2$
		// Completes the fourth list; each list must receive the block's ids in the same order as
		// the others.
		for (int i = blockSize-1; i != 0; i--)
			q.append(", ?"); //$NON-NLS-1$

		// Override selections with a null state are not counted but still hide their base item in
		// the first branch. Each configuration may return up to two rows, one per branch, and a
		// configuration with no selections returns no row.
		q.append(") AND ovss.").append(ss_state).append(" IS NOT NULL GROUP BY config.").append(cfg_item_id); //$NON-NLS-1$ //$NON-NLS-2$
		return q.toString();
	}
}
