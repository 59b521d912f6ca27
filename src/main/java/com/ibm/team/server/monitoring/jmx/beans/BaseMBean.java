/*
 * Root management interface that exposes links as tabular data, marked with the RDF serializer's
 * Ignore annotation.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import com.ibm.team.server.monitoring.resources.serialize.rdf.Ignore;

import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.TabularDataSupport;

public interface BaseMBean
{
    @Ignore
    TabularDataSupport getLinks() throws OpenDataException;
}
