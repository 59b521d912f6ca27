package com.ibm.team.lpa.common.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a domain that may be used to restrict the kind of information that a
 * service provider collects. For example, if you are only interested in retrieving
 * requirements from a service provider, you can filter out any other types of 
 * resources such as change sets or defects by working with a domain instance that
 * has its id set to "http://open-services.net/ns/rm#".
 */
public class Domain
{
    private final String fId;
    private final String fLabel;
    
    private static final Map<String,String> KNOWN_DOMAIN_LABELS = new HashMap<String,String>();
    static {
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/cm#", "Change and Configuration Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/qm#", "Quality Management");
        KNOWN_DOMAIN_LABELS.put("http://open-services.net/ns/rm#", "Requirements Management");
    }
    
    /** Known domain representing the Change and Configuration Management domain. */
    public static final Domain DOMAIN_CCM = new Domain("http://open-services.net/ns/cm#");
    /** Known domain representing the Quality Management domain. */
    public static final Domain DOMAIN_QM = new Domain("http://open-services.net/ns/qm#");
    /** Known domain representing the Requirements Management domain. */
    public static final Domain DOMAIN_RM = new Domain("http://open-services.net/ns/rm#");
    
    /**
     * Creates a new domain with the specified id.
     * 
     * @param id
     *            The domain id. Must not be <code>null</code> and must not be empty.
     * @throws IllegalArgumentException
     *      If <code>id</code> was <code>null</code> or empty. 
     *      If <code>id</code> does not identify a well known domain.
     */
    public Domain(String id)
    {
        validate(id);
        fId = id;
        fLabel = KNOWN_DOMAIN_LABELS.get(id);
    }
    
    /**
     * Creates a new domain with the specified id and label.
     * 
     * @param id
     *            The domain id. Must not be <code>null</code> and must not be empty.
     * @param label
     *            The label.  Must not be <code>null</code>, however it may be empty.
     * @throws IllegalArgumentException
     *      If <code>id</code> was <code>null</code> or empty. 
     *      If <code>label</code> was <code>null</code>.
     */
    public Domain(String id, String label)
    {
        validate(id, label);
        fId = id;
        fLabel = label;
    }

    /**
     * Returns the id of the domain.
     * 
     * @return The domain id. Will never be <code>null</code> or empty.
     */
    public String getId()
    {
        return fId;
    }

    /**
     * Returns the label of the domain.
     * 
     * @return The domain label. Will never be <code>null</code>.
     */
    public String getLabel()
    {
        return fLabel;
    }
    
    /**
     * Determines whether the given id identifies a well-known domain.
     * @param id A domain id.
     * @return <code>true</code> if well-known; <code>false</code> if not.
     */
    public static boolean isKnownId(String id) {
        return KNOWN_DOMAIN_LABELS.containsKey(id);
    }

    /**
     * Assert that a variable has some meaningful content. Throws an
     * exception if the check fails.
     * 
     * @param value
     *            The value to check. May be <code>null</code>.
     * @param varName
     *            The name of the variable to show in the exception message,
     *            typically the name of the method's formal parameter to check.
     * @throws IllegalArgumentException
     *             Thrown if the passed variable does not contain meaningful
     *             content.
     */
    private void assertNonNull(Object value, String varName)
    {
        if (value == null) {
            throw new IllegalArgumentException(varName + " must not be null");
        }
    }

    /**
     * Assert that a variable has some meaningful content. Throws an
     * exception if the check fails.
     * 
     * @param value
     *            The value to check. May be <code>null</code>.
     * @param varName
     *            The name of the variable to show in the exception message,
     *            typically the name of the method's formal parameter to check.
     * @throws IllegalArgumentException
     *             Thrown if the passed variable does not contain meaningful
     *             content.
     */
    private void assertNonEmpty(String value, String varName)
    {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(varName
                                               + " must not be null"
                                               + " and must not be empty");
        }
    }

    /**
     * Validates the specified domain information.
     * 
     * @param id
     *            The domain id. Must not be <code>null</code> and must not be empty.
     * @throws IllegalArgumentException
     *      If <code>id</code> was <code>null</code> or empty. 
     *      If <code>id</code> does not identify a well known domain.
     */
    private void validate(String id)
    {
        assertNonEmpty(id, "id");
        if(!KNOWN_DOMAIN_LABELS.containsKey(id)) {
            throw new IllegalArgumentException(
                  "Unknown domain id \"" + id + "\".  A label must be specified for domains with an unknown id.");
        }
    }
    
    /**
     * Validates the specified domain information.
     * 
     * @param id
     *            The domain id. Must not be <code>null</code> and must not be empty.
     * @param label
     *            The label.  Must not be <code>null</code>, however it may be empty.
     * @throws IllegalArgumentException
     *      If <code>id</code> was <code>null</code> or empty. 
     *      If <code>label</code> was <code>null</code>.
     */
    private void validate(String id, String label)
    {
        assertNonEmpty(id, "id");
        assertNonNull(label, "label");
    }

    /**
     * {@inheritDoc}
     *
     * This method returns <code>true</code> if and only if <code>o</code> is not
     * <code>null</code> and is an instance of {@link Domain} with the same id
     * as this {@link Domain}.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (o != null && o instanceof Domain)
        {
            Domain domain = (Domain) o;
            return domain.getId().equals(fId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fId.hashCode();
    }
}
