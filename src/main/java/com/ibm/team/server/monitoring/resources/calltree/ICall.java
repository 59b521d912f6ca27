/*
 * Read view of one recorded call, annotated for RDF serialization, with getId as the identifier
 * and the other getters as properties.
 */
package com.ibm.team.server.monitoring.resources.calltree;

import com.ibm.team.server.monitoring.resources.IFlyweightResourceProperties;
import com.ibm.team.server.monitoring.resources.IVisitableResource;
import com.ibm.team.server.monitoring.resources.serialize.rdf.EmbeddedProperties;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Id;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Property;
import com.ibm.team.server.monitoring.resources.serialize.rdf.RDFResource;

import java.util.Date;

@RDFResource
public interface ICall extends IVisitableResource {

	@Id
	public int getId();

	@Property
	public long getDuration();

	@EmbeddedProperties
	public IFlyweightResourceProperties getSharedDetails();

	/**
	 * Boxed so it can be null, and CallTree's implementation returns null for a call recorded with
	 * no parent.
	 */
	@Property
	@RDFResource
	public Integer getParent();

	@Property
	@RDFResource
	public String getActivity();

	@Property
	public Date getStartDate();

}
