/*
 * Builds a Jena Property in the given model from an OSLC property's namespace URI and local name.
 */
package com.ibm.team.rtc.service.oslc.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.team.rtc.service.oslc.IOslcProperty;

/*
 * Converts OSLC properties into Jena RDF API objects.
 */
public final class JenaUtils {
	
	private JenaUtils() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}
	
	public static Property toJena(Model m, IOslcProperty p) {
		String namespace = p.getPropertyNamespace().getNamespaceUri().toString();
		String localName = p.getPropertyName();
		// Jena forms the property URI by concatenating the namespace and the local name, so the
		// namespace must end with its own separator.
		return m.createProperty(namespace, localName);		
	}

}
