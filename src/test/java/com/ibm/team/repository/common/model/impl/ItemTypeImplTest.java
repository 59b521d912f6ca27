package com.ibm.team.repository.common.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EClass;
import org.junit.Test;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;

public class ItemTypeImplTest {

    /**
     * The local item types leave out the abstract item classes (Item, Auditable and the like).
     */
    @Test
    public void localItemTypesAreConcrete() {
        IItemType[] local = IItemType.IRegistry.INSTANCE.getLocalItemTypes();
        assertTrue(local.length > 0);
        for (IItemType type : local) {
            assertFalse(type.getName(), ((EClass) type.getAdapter(EClass.class)).isAbstract());
        }
        assertTrue(IItemType.IRegistry.INSTANCE.getAllItemTypes().length > local.length);
    }

    /**
     * A model's timestamp default in the JDBC form is read: the status item can be made, and starts
     * at its default time.
     */
    @Test
    public void itemWithJdbcTimestampDefaultIsMade() {
        ApplicationMigrationStatus status = (ApplicationMigrationStatus) ApplicationMigrationStatus.ITEM_TYPE.createItem();
        assertEquals(Timestamp.valueOf("2000-01-01 12:00:00.000"), status.getStartTime()); //$NON-NLS-1$
    }
}
