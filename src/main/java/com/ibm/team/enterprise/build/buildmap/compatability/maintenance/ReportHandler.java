/*
 * Collects the buildMap attribute of every file element in the buildable files namespace while a
 * SAX parser reads a build or promotion report. The results come back as a read-only set of link
 * strings.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.maintenance;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportHandler extends DefaultHandler {
	protected static final String BF_NAMESPACE =  "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";
	protected static final String FILE_ELEMENT = "file";
	protected static final String BUILDMAP_ATTRIBUTE = "buildMap"; //$NON-NLS-1$

	protected HashSet<String> buildMaps = new HashSet<String>();		
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matching on the namespace URI and local name depends on a namespace-aware parser.
		if (BF_NAMESPACE.equals(uri) && FILE_ELEMENT.equals(localName)) {
			// The attribute is looked up in the same namespace; if the attribute is missing, null
			// is added to the set.
			String buildMapSlug = attributes.getValue(BF_NAMESPACE, BUILDMAP_ATTRIBUTE);
			buildMaps.add(buildMapSlug);
		}
	}

	/**
	 * Returns a read-only view of the live set, not a snapshot.
	 */
	public Set<String> getBuildMaps() {
		return Collections.unmodifiableSet(buildMaps);
	}
}
