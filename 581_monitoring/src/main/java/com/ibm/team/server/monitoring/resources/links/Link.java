package com.ibm.team.server.monitoring.resources.links;

import com.ibm.team.server.monitoring.management.IManagedItem;

/**
 * Helper class that holds information that links a resource uniquely to another
 * resource so it can be resolved and fetched.
 */
public class Link {
    private final String type;
    private final String uri;
    private final String objectName;

    public Link(String type, String uri, String objectName) {
        this.type = type;
        this.uri = uri;
        this.objectName = objectName;
    }

    /**
     * Type, URI and registration name are copied from the item once. Later changes to the item do
     * not reach this link.
     */
    public Link(IManagedItem target) {
        this(target.getType(), target.getURI(), target.getRegistrationName());
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getObjectName() {
        return objectName;
    }
}
