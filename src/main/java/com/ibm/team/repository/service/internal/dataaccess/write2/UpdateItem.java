/*
 * A concrete item updater that adds nothing of its own: its only constructor passes the item table
 * map, item type, saver, constraint validation setting, database provider and URL-hash flag
 * unchanged to AbstractUpdateItem, which holds all of the update behaviour.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.ISaveItem;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;

public class UpdateItem extends AbstractUpdateItem {

    public UpdateItem(ItemTableMap itemTableMap, EClass itemType, 
                     ISaveItem itemSaver, IDbProvider.ConstraintValidation constraintValidation, IDbProvider dbProvider, boolean useURLHashes) throws InternalRepositoryException {
        super(itemTableMap, itemType, itemSaver, constraintValidation, dbProvider, useURLHashes);

        // intentionally empty -- all common functionality is in super-type already!
    }

}
