package com.ibm.team.lpa.common.util.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration domain.
 *
 */
public class Domain {
    private final String fUri;
    private final String fLabel;

    /**
     * Map of domain URIs to their friendly labels.
     */
    private final static Map<String,String> KNOWN_DOMAIN_LABELS = new HashMap<String,String>();

    static {
        // Fixed at class load and only read afterwards.
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/cm#", "Change and Configuration Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/qm#", "Quality Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/rm#", "Requirements Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/am#", "Design Management");
        KNOWN_DOMAIN_LABELS.put("http://galbenia.net/ns/pd#", "Product Definition");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/config#", "Global Configuration");
     }

    /**
     * Creates an instance of the <code>Domain</code> class.
     *
     * @param   uri   The domain URI.
     */
    public Domain(String uri) {
        this(uri, null);
    }

    /**
     * Creates an instance of the <code>Domain</code> class.
     *
     * @param   uri         The domain URI.
     * @param   label       The friendly domain label.
     */
    public Domain(String uri, String label) {
        // A URI is required. The label may be null.
        if (uri == null) {
            throw new IllegalArgumentException("uri must be defined"); //$NON-NLS-1$
        }
        fUri = uri;
        // An explicit label wins. Otherwise the URI must equal a known key exactly, trailing "#"
        // included, or the label stays null.
        fLabel = (label != null ? label : KNOWN_DOMAIN_LABELS.get(uri));
    }

    /**
     * Returns the domain URI.
     *
     * @return the domain URI.
     */
    public String getUri() {
        return fUri;
    }

    /**
     * Returns the domain label.
     *
     * @return the domain label.
     */
    public String getLabel() {
        return fLabel;
    }
}
