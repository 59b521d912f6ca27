package com.ibm.team.lpa.common.util.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Value object to represent a vocabulary domain.
 */
public class Domain {
	private final String fUri;
	private final String fLabel;

	/**
	 * HashMap to provide mappings for the most common Domains
	 */
	private static final Map<String, String> KNOWN_DOMAIN_LABELS = new HashMap<String, String>();
	static {
		KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/cm#", "Change and Configuration Management"); 
		KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/qm#", "Quality Management"); 
		KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/rm#", "Requirements Management");
	}
	/**
	 * Constructs a Domain instance with the given URI and a label from the KNOWN_DOMAIN_LABELS lookup mapping
	 * @param uri the Domain URI
	 */
	public Domain(String uri) {
		this(uri, null);
	}
	
	/**
	 * Constructs a Domain instance with the given URI and label
	 * @param uri the Domain URI
	 * @param label the Domain label
	 */
	public Domain(String uri, String label) {
		if (uri == null) throw new IllegalArgumentException("uri must be defined");
		fUri = uri;
		fLabel = (label != null) ? label : KNOWN_DOMAIN_LABELS.get(uri);
	}
	
	/**
	 * Gets the URI defined for this Domain
	 * @return the Domain URI
	 */
	public String getUri() {
		return fUri;
	}
	
	/**
	 * Gets the label defined for this Domain
	 * @return the Domain's label, the known label for the URI if none was given, or null if neither is available
	 */
	public String getLabel() {
		return fLabel;
	}
}
