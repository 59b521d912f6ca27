package com.ibm.team.calm.foundation.common;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes DOM parser factories for documents read from other servers: DOCTYPE declarations are
 * refused (so no external entity or DTD is ever loaded), XInclude is off and entity references
 * are not expanded. Callers set namespace awareness themselves.
 */
public final class SecureDocumentBuilderFactory {

	private SecureDocumentBuilderFactory() {
		// static methods only
	}

	/**
	 * @return a new factory whose parsers refuse DOCTYPE declarations and external entities
	 */
	public static DocumentBuilderFactory newInstance() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			// A parser without this feature still must not resolve external entities or DTDs.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			} catch (ParserConfigurationException e2) {
				throw new IllegalStateException("The XML parser cannot be configured to refuse external entities", e2); //$NON-NLS-1$
			}
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
}
