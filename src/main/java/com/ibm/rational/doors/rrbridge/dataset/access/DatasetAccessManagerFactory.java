/*
 * Singleton factory that opens a Jena TDB dataset at a store location and wraps it in the local
 * access manager, so callers work only through the access interface.
 */
package com.ibm.rational.doors.rrbridge.dataset.access;

import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;

public class DatasetAccessManagerFactory {

    public static final DatasetAccessManagerFactory INSTANCE = new DatasetAccessManagerFactory();
    
    private DatasetAccessManagerFactory() {
        /* NOP */
    }

    public IDatasetAccessManager newDatasetAccessManager(Location location) {
        return new LocalDatasetAccessManager(TDBFactory.createDataset(location));
    }
}
