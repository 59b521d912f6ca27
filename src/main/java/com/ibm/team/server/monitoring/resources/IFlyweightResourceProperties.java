/*
 * Serializable name, category and type properties, annotated for RDF serialization.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.resources.serialize.rdf.Property;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Type;

import java.io.Serializable;

public interface IFlyweightResourceProperties extends Serializable
{
    @Property
    String getName();

    @Property
    String getCategory();

    @Type
    String getType();
}
