package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import java.sql.PreparedStatement;
import java.util.Locale;

/**
 * Deletes a row in an items table identified by itemId
 * The feature map is assumed to correspond to the itemId
 * but there is no check of this condition.
 *
 */
public class DeleteItemRow extends AbstractRow {

    private static String ITEM_ID = "ITEM_ID"; //$NON-NLS-1$
    
    private ItemTableMap tableMap;
    private ItemHandle item;
    
    public DeleteItemRow(final ItemTableMap map, ItemHandle item)  {
    	super(item);
    	tableMap = map;
    	this.item = item;
    }
    
    public String getSQL() {
        // The id column is the first attribute column of the mapping for the item id feature.
        final FeatureMap fieldMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
        final String idColumn = fieldMap.getFirstAttributeColumn().getDbName();
        return String.format(Locale.ENGLISH, "DELETE FROM %s WHERE %s = ?", tableMap.getQualifiedName(), idColumn); //$NON-NLS-1$
    }
    
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
        // The handle given to the constructor must be non-null, since its item id is read here.
        setUUID(ps,ITEM_ID,1, item.getItemId());
    }

}
