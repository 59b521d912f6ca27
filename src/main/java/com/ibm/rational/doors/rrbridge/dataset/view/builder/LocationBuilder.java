/*
 * Fills a Location with its project and hands it out either bare or wrapped in a JAXBElement made
 * by the given ObjectFactory.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Location;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Location.Project;
import com.ibm.rational.doors.rrbridge.xml.ObjectFactory;

import javax.xml.bind.JAXBElement;

class LocationBuilder {
    private final Location location;
    private final ObjectFactory doorsObjectFactory;

    public LocationBuilder(Location location, ObjectFactory doorsObjectFactory) {
        this.location = location;
        this.doorsObjectFactory = doorsObjectFactory;
    }

    public void setProject(Project project) {
        location.setProject(project);
    }

    public Location getPojo() {
        return location;
    }

    /**
     * Each call builds a new wrapper around the same location, so later changes to the location
     * show through every wrapper; ArtifactBuilder.setLocation accepts this wrapped form.
     */
    public JAXBElement<Location> getWrappedPojo() {
        return doorsObjectFactory.createDataSourceArtifactLocation(location);
    }
}
