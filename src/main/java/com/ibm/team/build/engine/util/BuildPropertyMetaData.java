package com.ibm.team.build.engine.util;

/**
 * The hidden flag is fixed at construction, since no setter exists.
 */
public class BuildPropertyMetaData {
    private boolean isHidden;

    public BuildPropertyMetaData(boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * Specifies if the property is hidden.
     */
    public boolean isHidden() {
        return isHidden;
    }
}
