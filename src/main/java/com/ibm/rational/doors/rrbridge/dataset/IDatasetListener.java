/*
 * Callbacks through which a dataset load reports to a listener: the catalog URI, each added
 * resource with its type and store location, deleted resource lists, and completion, abandonment
 * or that no deleted lists will come.
 */
package com.ibm.rational.doors.rrbridge.dataset;

import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.rational.doors.rrbridge.util.ResourceType;

import java.net.URI;

public interface IDatasetListener {

    public void addProjectUri(URI projectUri);

    public void resourceAdded(URI uri, ResourceType resourceType, Location location);

    public void deletedResourceAdded(String uris, ResourceType resourceType, Location location) ;

   public void datasetCompleted(Location location);

    public void datasetAbandoned(Location location, Throwable t);

	public void noDeletedExpected(Location location) ;
}
