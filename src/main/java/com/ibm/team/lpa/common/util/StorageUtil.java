/*
 * Checks that the storage areas named by adding suffixes to the configured storage area name
 * exist, asking a StorageAreaClient about each in turn.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.jfs.clients.StorageAreaClient;

import java.io.IOException;

public class StorageUtil {

    /**
     * Returns true only if the projects, templates, configs and index areas all exist; the first
     * null or false answer is returned as is, so callers must handle null.
     */
    public static Boolean areStorageAreasCreated() throws IOException {
        Boolean exists = null;
        StorageAreaClient saClient = new StorageAreaClient();
        String saName = LpaConfiguration.getStorageAreaName();
        exists = saClient.exists(saName);
        if(exists != null) {
            exists.booleanValue();
        }
        exists = saClient.exists(saName + ".projects"); //$NON-NLS-1$
        // Later areas are not queried once one check fails.
        if(exists == null || exists == false) {
            return exists;
        }
        exists = saClient.exists(saName + ".templates"); //$NON-NLS-1$
        if(exists == null || exists == false) {
            return exists;
        }
        exists = saClient.exists(saName + ".configs"); //$NON-NLS-1$
        if(exists == null || exists == false) {
            return exists;
        }
        exists = saClient.exists(saName + ".index"); //$NON-NLS-1$
        if(exists == null || exists == false) {
            return exists;
        }
        return true;
    }
}
