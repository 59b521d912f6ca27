package com.ibm.team.rtc.service.oslc;

import java.net.URI;

public enum Representation {

    /** no special representation */
    NA("http://open-services.net/ns/core#"),

    Reference("http://open-services.net/ns/core#Reference"),

    Inline("http://open-services.net/ns/core#Inline"),

    Either("http://open-services.net/ns/core#Either")

    ;

    private final URI valueUri;

    /**
     * @param uri the uri for this enum value
     */
    private Representation(final String uri) {
        // The constants are fixed strings, so a malformed one would make the whole enum fail to
        // load.
        valueUri = URI.create(uri);
    }

    /**
     * @return the represented URI (for use as property values)
     */
    public URI getUri() {
        return valueUri;
    }

}
