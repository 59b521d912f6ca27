/*
 * Base for user deserializers that holds their media type. A null type is rejected with
 * IllegalArgumentException, and the package-private constructor limits subclasses to this package.
 */
package com.ibm.team.repository.service.internal.jfs;

public abstract class AbstractDeserializer implements IUserDeserializer {

    private final String mediaType;

    AbstractDeserializer(String mediaType) {
        if( mediaType == null ) throw new IllegalArgumentException("mediaType must not be null");
        this.mediaType = mediaType;
    }
    
    public String getMediaType() {
        return this.mediaType;
    }

}
