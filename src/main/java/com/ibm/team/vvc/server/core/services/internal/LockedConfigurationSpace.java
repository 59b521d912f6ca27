/*
 * Key for a reserved configuration space title, stored in lower case so equals compares titles
 * without regard to case; a null title is rejected.
 */
package com.ibm.team.vvc.server.core.services.internal;

public class LockedConfigurationSpace {
    private String title;

    public LockedConfigurationSpace(String title) {

        if (title == null)
            throw new IllegalArgumentException("title cannot be null"); //$NON-NLS-1$

        this.title = title.toLowerCase();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LockedConfigurationSpace &&
                title.equals(((LockedConfigurationSpace) obj).title))
            return true;

        return false;
    }

    public String getTitle() {
        return title;
    }
}
