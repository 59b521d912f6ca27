/*
 * Builds the statement that copies an item's queryable row forward into a new row when multiple
 * configurations are in use. The SQL text comes from the insert-select generator, given the item
 * and the old id. setParameters then binds the item's feature values in save-feature order,
 * followed by the old id as the last parameter. ConfigurationAwareUpdateItem creates this row with
 * the old item's state id and hands it to the receiver as an update.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * This class will only ever be seen when multiple configurations is enabled,
 * if you see it without this enabled then that is a bug
 *
 */
public class ConfigurationAwareInsertPrimaryQueryableRow extends AbstractRow {

    private final IConfigurationAwareItem item;

    private final UUID oldItemId;

    private final InsertSelectSqlGenerator sqlGenerator;

    private final List<ISaveFeature> saveFeatures;

    private final List<ISaveCollection> saveCollections;

    public ConfigurationAwareInsertPrimaryQueryableRow(IConfigurationAwareItem item, UUID oldItemId,
    		InsertSelectSqlGenerator sqlGenerator, List<ISaveFeature> saveFeatures, List<ISaveCollection> saveCollections)  {
        super((EObject) item);
    	this.item = item;
        this.oldItemId = oldItemId;
    	this.sqlGenerator = sqlGenerator;
        this.saveFeatures = saveFeatures;
        this.saveCollections = saveCollections;
    }

    @Override
    public String getSQL() throws TeamRepositoryException {
        return sqlGenerator.generateSql((Item) this.item, this.oldItemId);
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // JDBC parameters are 1-based, and i advances by however many parameters each feature's
        // save reports having bound.
        int i = 1;
        for (ISaveFeature saveFeature : saveFeatures) {
            EStructuralFeature f = saveFeature.getFeature();
            // A feature is skipped only when some save collection maps it and the item holds no
            // collection id for it yet; features with no matching collection are always bound.
            boolean skip = false;
    		for (ISaveCollection saveCollection : saveCollections) {
    			if (((Object) saveCollection.getFeatureMap().getFeature()).equals(f) && item.getCollectionIdForFeature(f) == null) {
    				skip = true;
    				break;
    			}
    		}
    		if (!skip) {
                int numSaved = saveFeature.save(ps, (EObject) this.item, i);
                i += numSaved;
    		}
        }
        try {
            // Example: two features that bind one parameter each leave i at 3, so the old id goes
            // to parameter 3.
            ps.setString(i, this.oldItemId.getUuidValue());
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }
}
