/*
 * Builds an in-place UPDATE of an item's primary queryable row under multiple configurations. The
 * constructor fixes which collection-id columns to rewrite. getSQL writes one SET clause per
 * changed column in the row change, then one per chosen collection. setParameters binds values in
 * that same order, ending with the row id used in the WHERE clause. ConfigurationAwareUpdateItem
 * builds this row from the same row change it passes to its own update call, keyed by the old
 * item's state id.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ConfigurationAwareUpdatePrimaryQueryableRow extends AbstractRow {
	
	/**
	 * Pairs a save collection with the collection id read from the item when the row was
	 * constructed; the id is captured once and not re-read.
	 */
	private static class CollectionAndId {
		public final ISaveCollection collection;
		
		public final UUID collectionId;
		
		public CollectionAndId(ISaveCollection collection, UUID collectionId) {
			this.collection = collection;
			this.collectionId = collectionId;
		}
	}

    private final TableMap table;
    private final RowChange rowChange;
    private final FeatureMap idFeature;
    private final UUID idValue;
    /**
     * Follows save-feature order; getSQL and setParameters both walk this list, which keeps the
     * extra SET clauses and their parameters aligned.
     */
    private final List<CollectionAndId> collectionsToSave;

    public ConfigurationAwareUpdatePrimaryQueryableRow(TableMap table, FeatureMap idFeature, UUID idValue, RowChange rowChange, EObject newObj, IConfigurationAwareItem item, List<ISaveFeature> saveFeatures, List<ISaveCollection> saveCollections) {
        super(newObj);
        this.table = table;
        this.idFeature = idFeature;
        this.idValue = idValue;
        this.rowChange = rowChange;
        this.collectionsToSave = computeCollectionsToSave(saveFeatures, saveCollections, item);
    }
    
    /*
     * NOTE: In order to be as efficient as possible we only save those collections which need
     * to be saved, so we eliminate features which aren't getting saved steadily. This is pretty
     * messy, but hopefully it is worth it
     */
    private List<CollectionAndId> computeCollectionsToSave(List<ISaveFeature> saveFeatures, List<ISaveCollection> saveCollections, IConfigurationAwareItem item) {
		List<CollectionAndId> collections = new LinkedList<CollectionAndId>();
    	// For each save feature, only the first save collection mapping that feature is kept, and
    	// only if the item already has a collection id for it; the labeled continue stops a
    	// feature from being added twice.
    	featureLoop: for (ISaveFeature saveFeature : saveFeatures) {
			EStructuralFeature f = saveFeature.getFeature();
			for (ISaveCollection saveCollection : saveCollections) {
				if (((Object) saveCollection.getFeatureMap().getFeature()).equals(f) && item.getCollectionIdForFeature(f) != null) {
					collections.add(new CollectionAndId(saveCollection, item.getCollectionIdForFeature(f)));
					continue featureLoop;
				}
			}
		}
    	return collections;
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        List<ColumnChange> columns = rowChange.getChanges();
        StringBuilder sb = new StringBuilder();
        // Example: changes to columns A and B plus one kept collection whose collection-id column
        // is C give UPDATE t SET A = ?, B = ?, C = ? WHERE ID = ?.
        sb.append("UPDATE ").append(table.getQualifiedName()).append(" SET "); //$NON-NLS-1$//$NON-NLS-2$
        // firstArg carries over into the collection loop, so the comma placement stays correct
        // even when the row change has no columns.
        boolean firstArg = true;
        for (ColumnChange column: columns) {
            if (firstArg) {
                firstArg = false;
            } else {
                sb.append(", "); //$NON-NLS-1$
            }
            ColumnMap columnMap = column.getColumn();
            sb.append(columnMap.getDbName()).append(" = "); //$NON-NLS-1$
            if (useURLHashing(columnMap)) {
                // Need to update with hash of the new url
                String convertToHashSql = getDbProvider().getSqlConvertToHash("?", true); //$NON-NLS-1$
                sb.append(convertToHashSql);
            } else {
                sb.append("?"); //$NON-NLS-1$
            }
        }
        for (CollectionAndId collectionToSave : collectionsToSave) {
        	if (firstArg) {
        		firstArg = false;
        	} else {
        		sb.append(", ");
        	}
        	sb.append(collectionToSave.collection.getFeatureMap().getCollectionIdColumn().getDbName()).append(" = ").append("?");
        }
        sb.append(" WHERE ").append(idFeature.getFirstAttributeColumn().getDbName()).append(" = ").append("?");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        return sb.toString();
    }

    /**
     * Hashing applies only when the provider needs URL hashes, the current database has JPI
     * mappings, and the column's container is a feature map flagged as a URL string to hash; any
     * other container, or none, means no hashing.
     */
    private boolean useURLHashing(ColumnMap aCol) throws TeamRepositoryException {
        if (!getDbProvider().needsUrlHashes())
            return false;
        if (!RepositoryDatabase.getCurrentDatabase().hasJPIMappings())
            return false;

        EObject container = aCol.eContainer();
        if (container == null)
            return false;
        if (!(container instanceof FeatureMap))
            return false;
        FeatureMap aFeature = (FeatureMap)container;

        return aFeature.isURLStringAttributeToHash();
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        List<ColumnChange> columns = rowChange.getChanges();
        // The util binds the row-change columns and returns the next free parameter index, which
        // is where the collection ids begin.
        int paramIndex = SetRowChangeParametersUtil.INSTANCE.setParameters(columns, getHandle(), getDbProvider(), ps);
        try {
            for (CollectionAndId collectionToSave : collectionsToSave) {
            	ps.setString(paramIndex, collectionToSave.collectionId.getUuidValue());
            	paramIndex++;
            }
            ps.setString(paramIndex, idValue.getUuidValue());
        } catch (SQLException e) {
            String paramName;
            // Maps the failed index to a column name for the message: with two changed columns and
            // one collection, index 3 gives collectionsToSave.get(0), while index 4, past all
            // collections, names the id column.
            if (paramIndex <= columns.size() + collectionsToSave.size()) {
                paramName = collectionsToSave.get(paramIndex - columns.size() - 1).collection.getFeatureMap().getCollectionIdColumn().getDbName();
            } else {
                paramName = idFeature.getFirstAttributeColumn().getDbName();
            }
            TeamRepositoryException ex = TeamRepositoryExceptionHelper.wrapException(NLS
                    .bind(Messages.getServerString("RowChange.failedToSetParm"),
                            Integer.valueOf(paramIndex), new Object[] { paramName }), e); //$NON-NLS-1$
            // Attaches the handle of the object being saved as the exception's data.
            ex.setData(getHandle());
            throw ex;
        }
    }
}
