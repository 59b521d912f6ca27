package com.ibm.team.lpa.common.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies a domain by URI. Equality and hash code use only the id, so two domains with the same
 * id but different labels are equal.
 */
public class Domain {

    private final String fId;
    private final String fLabel;

    /**
     * Must be filled before the constants below are built. The one-argument constructor rejects
     * ids not in this map, and static initializers run in textual order, so moving the constants
     * above the static block would make class loading fail.
     */
    private static final Map<String, String> KNOWN_DOMAIN_LABELS = new HashMap<String, String>();

    static {
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/cm#", "Change and Configuration Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/qm#", "Quality Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/rm#", "Requirements Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/am#", "Design Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/config#", "Global Configuration");
    }

    // Domains with known labels
    public static final Domain DOMAIN_CCM = new Domain("http://open-services.net/ns/cm#");
    public static final Domain DOMAIN_QM = new Domain("http://open-services.net/ns/qm#");
    public static final Domain DOMAIN_RM = new Domain("http://open-services.net/ns/rm#");
    public static final Domain DOMAIN_AM = new Domain("http://open-services.net/ns/am#");
    public static final Domain DOMAIN_CONFIG = new Domain("http://open-services.net/ns/config#");

    /**
     * Create a representation of a domain for which the label is known
     * 
     * @throws IllegalArgumentException
     *             if the specified domain identifier is empty or not known
     * 
     * @see #Domain(String, String)
     */
    public Domain(String id) {
        // Throws for a null, empty or unregistered id, so fLabel is never null on this path.
        validate(id);
        this.fId = id;
        this.fLabel = KNOWN_DOMAIN_LABELS.get(id);
    }

    /**
     * Create a representation of a domain for which the label is unknown
     * Use this constructor for a domain for which you wish to provide your own label.
     * 
     * @param id
     *            a URI that uniquely identifies the domain
     */
    public Domain(String id, String label) {
        // Any non-empty id is accepted here, including a known one with a different label. The
        // label may be empty but not null.
        validate(id, label);
        this.fId = id;
        this.fLabel = label;
    }

    /**
     * @return a URI that uniquely identifies the domain
     */
    public String getId() {
        return fId;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Determines whether the specified domain id matches a known domain.
     * 
     * @return true if the domain id matches a known domain
     */
    public static boolean isKnownId(String id) {
        // The match is on the exact string, so an id without the trailing '#' is not known.
        return KNOWN_DOMAIN_LABELS.containsKey(id);
    }

    private void assertNonNull(Object o, String variableName) {
        if (o == null) {
            throw new IllegalArgumentException(variableName + " must not be null");
        }
    }

    private void assertNonEmpty(String s, String variableName) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException(variableName + " must not be null and must not be empty");
        }
    }

    private void validate(String id) {
        assertNonEmpty(id, "id");
        if (!KNOWN_DOMAIN_LABELS.containsKey(id)) {
            throw new IllegalArgumentException("Unknown domain id \"" + id
                    + "\".  A label must be specified for domains with an unknown id.");
        }
    }

    private void validate(String id, String label) {
        assertNonEmpty(id, "id");
        assertNonNull(label, "label");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Domain)) {
            return false;
        }
        Domain other = (Domain) obj;
        return other.getId().equals(this.fId);
    }

    @Override
    public int hashCode() {
        return this.fId.hashCode();
    }
}
