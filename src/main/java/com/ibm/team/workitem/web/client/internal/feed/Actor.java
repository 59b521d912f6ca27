/*
 * Wraps the image URL of the person behind a feed activity. The URL is read from a DTO, and it
 * alone decides equality.
 */
package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;

/**
 * Represents an actor in the social activity feed.
 */
public class Actor extends DojoObject implements IEqualable {

    private final String _imageUrl;

    public Actor(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    public String getImage () {
        return this._imageUrl;
    }

    /* (non-Javadoc)
     * @see com.ibm.jdojox.util.IEqualable#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Actor) {
            // Two actors are equal exactly when their image URLs match.
            return JDojoX.isEqual(this._imageUrl, ((Actor)obj)._imageUrl);
        }
        return false;
    }

    public static Actor fromDto (Object dto) {
        Object image = Properties.getProperty(dto, "image");
        // The URL sits nested under image. A DTO with no image gives an Actor whose image URL is
        // null.
        return new Actor (image != null ? (String)Properties.getProperty(image, "url") : null);
    }
}
