/*
 * Groups handles for a tracked-resource-set vocabulary in a nested class that has its own private
 * model and namespace; the outer class holds nothing else.
 */
package com.ibm.team.server.monitoring.oslc.schemas;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class Jazz {
	public static class TrackedResourceSet {
		private static Model m_model = ModelFactory.createDefaultModel();

		public static final String NS = "http://galbenia.net/ns/trs#";

		public static String getURI() {
			return NS;
		}

		public static final Resource NAMESPACE = m_model.createResource(NS);

		/**
		 * Shares its name with the enclosing nested class. In an expression, Java resolves the
		 * name to the field, so Jazz.TrackedResourceSet.TrackedResourceSet yields this resource.
		 */
		public static final Resource TrackedResourceSet = m_model
				.createResource(NS + "TrackedResourceSet");
		public static final Resource ChangeLog = m_model.createResource(NS
				+ "ChangeLog");
		public static final Resource Modification = m_model
				.createResource(NS + "Modification");

		public static final Property changes = m_model.createProperty(NS
				+ "changes");

		public static final Property changed = m_model
				.createProperty(NS + "changed");
		public static final Property base = m_model.createProperty(NS + "base");

		public static final Property changeLog = m_model.createProperty(NS
				+ "changeLog");
		public static final Property order = m_model.createProperty(NS
				+ "order");

	}
}
