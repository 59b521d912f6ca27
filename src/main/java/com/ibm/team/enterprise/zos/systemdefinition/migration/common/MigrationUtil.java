/*
 * Supplies a new MigrationStatusInfo in its default state, the same starting point parseContent
 * builds on.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.impl.MigrationStatusInfo;

/**
 * This is an utility class
 */
@SuppressWarnings("nls")
public class MigrationUtil {

    public static IMigrationStatusInfo getDefaultMigrationStatusInfo() {
        return new MigrationStatusInfo();
    }    
}
