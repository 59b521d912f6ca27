package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The tracked resource set vocabulary (namespace {@link XmlNamespaces#TRS}, prefix "trs"): a
 * set of resources that others can follow, as a base (the members at one time) and a change log
 * (events since then).
 */
public class TRS extends RRMModel {

	private static final String NS = XmlNamespaces.TRS.getURL();

	/** The class of tracked resource sets. */
	public static final Resource trackedResourceSetType = m_model.createResource(NS + "TrackedResourceSet"); //$NON-NLS-1$
	/** The class of change logs. */
	public static final Resource changeLogType = m_model.createResource(NS + "ChangeLog"); //$NON-NLS-1$

	/** The base of a tracked resource set. */
	public static final Property base = m_model.createProperty(NS, "base"); //$NON-NLS-1$
	/** The change log of a tracked resource set. */
	public static final Property changeLog = m_model.createProperty(NS, "changeLog"); //$NON-NLS-1$
	/** The list of change events of a change log, newest first. */
	public static final Property changes = m_model.createProperty(NS, "changes"); //$NON-NLS-1$
	/** The newest change event that a base includes. */
	public static final Property cutoffEvent = m_model.createProperty(NS, "cutoffEvent"); //$NON-NLS-1$
	/** The next page of a base or change log. */
	public static final Property nextPage = m_model.createProperty(NS, "nextPage"); //$NON-NLS-1$
	/** The resource that a change event is about. */
	public static final Property changed = m_model.createProperty(NS, "changed"); //$NON-NLS-1$
	/** The number that orders change events. */
	public static final Property order = m_model.createProperty(NS, "order"); //$NON-NLS-1$

	/**
	 * The kinds of change event (their classes).
	 */
	public enum EventType {
		CREATION("Creation"), //$NON-NLS-1$
		MODIFICATION("Modification"), //$NON-NLS-1$
		DELETION("Deletion"); //$NON-NLS-1$

		private final Resource resource;

		private EventType(String localName) {
			this.resource = m_model.createResource(NS + localName);
		}

		/** @return the URI of the class of the events of this kind */
		public String getURI() {
			return resource.getURI();
		}
	}

	private TRS() {
	}

	/**
	 * @return a new model for a tracked resource set, with the RRM prefixes and "trs"
	 */
	public static Model initializeTrackedResourceSetModel() {
		Model model = initialiseRRMModel();
		model.setNsPrefix(XmlNamespaces.TRS.getPrefix(), NS);
		return model;
	}

	/**
	 * @return a new model for a page of a base, with the same prefixes as a tracked resource set's
	 */
	public static Model initializeBaseModel() {
		return initializeTrackedResourceSetModel();
	}
}
