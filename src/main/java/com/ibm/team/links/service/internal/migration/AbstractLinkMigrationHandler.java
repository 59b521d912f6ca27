/*
 * Rejects exported Links data whose schema version string is not "4", "5" or "6". It does this by
 * throwing IllegalStateException out of the mapping-initialization hook.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;

public class AbstractLinkMigrationHandler extends AbstractMigrationHandler {

    private static final String SCHEMA_VERSION_M1 = "4"; //$NON-NLS-1$
    private static final String SCHEMA_VERSION_M3D1 = "5"; //$NON-NLS-1$
    private static final String SCHEMA_VERSION_502 = "6"; //$NON-NLS-1$

    @Override
    protected void initializeMapping() {
        // Only the known Links model versions can be migrated

        String version = getVersionOfExportedData();

        // A null version fails all three equals checks, so it is rejected as well.
        if (!SCHEMA_VERSION_M1.equals(version) && 
            !SCHEMA_VERSION_M3D1.equals(version) &&
            !SCHEMA_VERSION_502.equals(version))
        {
            String message = NLS.bind(
                "Unsupported Links model version: \"{0}\"", version); //$NON-NLS-1$
            throw new IllegalStateException(message);
        }
    }
}
