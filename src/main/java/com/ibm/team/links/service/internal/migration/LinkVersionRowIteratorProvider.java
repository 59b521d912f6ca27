/*
 * Builds SQL queries that pair auditable link rows with a configuration id, and wraps them in one
 * iterator that turns each result row into a NewConfigAwareVersionRow. For each config-aware item
 * type there are two queries. The first joins the type's version table to links whose source
 * refers to an item of that type. The second does the same for links whose target refers to such
 * an item, provided the source is not config-aware. A final query gives the common config id to
 * links where neither end is config-aware. Each query is passed through the repository query
 * rewriter before QueryIterator receives the list.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.impl.NewConfigAwareVersionRow;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.util.IQueryIterator;
import com.ibm.team.repository.service.internal.db.util.QueryIterator;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class LinkVersionRowIteratorProvider
{
    public static IQueryIterator<NewConfigAwareVersionRow> getVersionRowIterator(Connection c,
            List<IItemType> newConfigAwareTypes
            ,IComponentMetadataProviderManagerService cmpms
            , IMappingService ms) throws TeamRepositoryException {
        // With no config-aware types, the id list would be empty and the queries would hold an
        // empty "not in ()" list, so an empty iterator is returned instead.
        if (newConfigAwareTypes.isEmpty())
            return IQueryIterator.EMPTY_ITERATOR;
        
        RepositoryQueryRewriter qr = cmpms.getMediatorDependencies().getQueryRewriter();
        // Comma-separated DB ids of all config-aware item types
        StringBuilder allConfigAwareTypeIds = new StringBuilder(); 
        // Example: types with DB ids 3 and 7 produce "3, 7"; the separator is added only once
        // something has already been appended.
        for (IItemType t : newConfigAwareTypes) {
            if (allConfigAwareTypeIds.length() > 0)
                allConfigAwareTypeIds.append(", "); //$NON-NLS-1$
            allConfigAwareTypeIds.append( ItemTypesToDBIDs.INSTANCE.getDBID(t));
        }
        
        try {
            // Cursors are held over commit, so the result sets can stay open if the connection
            // commits while they are being iterated.
            c.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);

            List<String> queries = new LinkedList<String>();
            String commonConfigId = TeamServiceContext.COMMON_CONFIG_ID.getUuidValue();
            for (IItemType caType : newConfigAwareTypes) {
                TableMap tm = ms.getTableMapFor(caType);
                int caTypeId = ItemTypesToDBIDs.INSTANCE.getDBID(caType);
                String vTable = tm.getVersionTable().getQualifiedName();
                String vConfigId = tm.getVersionTable().getColumnName("CONFIG_ID"); //$NON-NLS-1$
                String vItemId = tm.getVersionTable().getColumnName("ITEM_ID"); //$NON-NLS-1$
                // Source-side query: it yields one row per version-table row of the link's source
                // item, and discriminator index 0 must equal this type's DB id.
                String sql =                    
                    new StringBuilder("select V.").append(vConfigId).append(", {A.itemId}, {A.stateId}, {A.modified}, {A.name}") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" from {LINKS.AuditableLink A}, ").append(vTable).append(" V") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" where {A.sourceRef.referencedItem.itemId} = V.").append(vItemId) //$NON-NLS-1$
                    .append(" and {A.JZ_referencedItem_DISCRIMINATOR,0} = ").append(caTypeId).toString(); //$NON-NLS-1$
                sql = qr.rewriteQuery(sql);
                queries.add(sql);
                    
                // Links whose source is config-aware were already returned by a source-side query,
                // so they are excluded here; a null source discriminator counts as not
                // config-aware.
                sql = 
                    new StringBuilder("select V.").append(vConfigId).append(", {A.itemId}, {A.stateId}, {A.modified}, {A.name}") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" from {LINKS.AuditableLink A}, ").append(vTable).append(" V") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" where {A.targetRef.referencedItem.itemId} = V.").append(vItemId) //$NON-NLS-1$
                    .append(" and {A.JZ_referencedItem_DISCRIMINATOR,1} = ").append(caTypeId) //$NON-NLS-1$
                    .append(" and ({A.JZ_referencedItem_DISCRIMINATOR,0} is null or {A.JZ_referencedItem_DISCRIMINATOR,0} not in (").append(allConfigAwareTypeIds).append("))") //$NON-NLS-1$ //$NON-NLS-2$
                    .toString();
                sql = qr.rewriteQuery(sql);
                queries.add(sql);
            }
            // The common config id is written into the SQL as a quoted literal in the first
            // column, so these rows read like the joined ones.
            String sql =
                new StringBuilder("select '").append(commonConfigId).append("', {A.itemId}, {A.stateId}, {A.modified}, {A.name}") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" from {LINKS.AuditableLink A}") //$NON-NLS-1$
                .append(" where ({A.JZ_referencedItem_DISCRIMINATOR,0} is null or {A.JZ_referencedItem_DISCRIMINATOR,0} not in (").append(allConfigAwareTypeIds).append("))") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" and ({A.JZ_referencedItem_DISCRIMINATOR,1} is null or {A.JZ_referencedItem_DISCRIMINATOR,1} not in (").append(allConfigAwareTypeIds).append("))") //$NON-NLS-1$ //$NON-NLS-2$
                .toString();
            sql = qr.rewriteQuery(sql);
            queries.add(sql);

            // Columns are read by position, so every query must keep the order: config id, item
            // id, state id, modified, name.
            return new QueryIterator<NewConfigAwareVersionRow>(c, cmpms.getDbProvider(), queries) {
                @Override
                protected NewConfigAwareVersionRow getNext(ResultSet rs) throws SQLException {
                    UUID configId = UUID.valueOf(rs.getString(1));
                    UUID itemId = UUID.valueOf(rs.getString(2));
                    UUID stateId = UUID.valueOf(rs.getString(3));
                    // The link's modified timestamp is read through the DB provider and passed as
                    // the row's created time; the link name in column 5 becomes the extra info.
                    Timestamp created = this.getDbProvider().getTimestamp(rs, 4);
                    String extraInfo = rs.getString(5);
                    NewConfigAwareVersionRow result = new NewConfigAwareVersionRow( itemId, stateId, configId, created, extraInfo );
                    return result;
                }
            };
            
        } catch (SQLException e) {
            // Any SQLException raised in this block is rethrown as a TeamRepositoryException.
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }       
        
    }

}
