package com.ibm.team.repository.common.model.impl;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;

public class ItemTypeImplTest {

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
