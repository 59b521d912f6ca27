/*
 * Key for a reserved configuration resource name, made of a space URI, a title and a mutability
 * flag. The title is stored in lower case, so equals treats "Main" and "MAIN" in the same space
 * with the same mutability as the same entry. Null space URIs or titles are rejected at
 * construction.
 */
package com.ibm.team.vvc.server.core.services.internal;

public class LockedConfigurationResource {
    private String spaceUri;
    private String title;
    private boolean mutable;

    public LockedConfigurationResource(String spaceUri, String title, boolean mutable) {
        if (spaceUri == null)
            throw new IllegalArgumentException("spaceUri cannot be null"); //$NON-NLS-1$

        if (title == null)
            throw new IllegalArgumentException("title cannot be null"); //$NON-NLS-1$

        this.spaceUri = spaceUri;
        this.title = title.toLowerCase();
        this.mutable = mutable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LockedConfigurationResource &&
                spaceUri.equals(((LockedConfigurationResource) obj).spaceUri) &&
                title.equals(((LockedConfigurationResource) obj).title) &&
                mutable == ((LockedConfigurationResource) obj).mutable)
            return true;

        return false;
    }

    public String getSpaceUri() {
        return spaceUri;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMutable() {
        return mutable;
    }
}
