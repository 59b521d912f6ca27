/*
 * Holds one Traceability element, lets the caller attach its Links container, and returns it
 * wrapped as a JAXBElement by the data-source object factory.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.ObjectFactory;

import javax.xml.bind.JAXBElement;

class TraceabilityBuilder {

	private final DataSource.Artifact.Traceability traceability;
	private final ObjectFactory doorsObjectFactory;

	TraceabilityBuilder(DataSource.Artifact.Traceability traceability, ObjectFactory doorsObjectFactory) {
		this.traceability = traceability;
		this.doorsObjectFactory = doorsObjectFactory;
	}

	/**
	 * Replaces any Links set earlier, since only one container is kept.
	 */
	public void setLinks(DataSource.Artifact.Traceability.Links links) {
		traceability.setLinks(links);
	}

	/**
	 * Wrapping is done by the object factory at each call, so call this after setLinks.
	 */
	public JAXBElement<DataSource.Artifact.Traceability> getWrappedPojo() {
		return doorsObjectFactory.createDataSourceArtifactTraceability(traceability);
	}
}
