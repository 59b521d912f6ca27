package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils;

/**
 * Class used to store the information about a status of the validation of the DD names.
 */
public class DDConflict {
    private final boolean valid;
    private final String ddName;

    /**
     * Create an instance of the class representing a valid result without a conflicting DD name.
     */
    public DDConflict() {
        // The no-argument form always means valid. The DD name only carries meaning when valid is
        // false, where it holds the conflicting name.
        valid = true;
        ddName = ""; //$NON-NLS-1$
    }

    /**
     * Create an instance of the class. The class is used to store the result of the validation of dd names.
     *
     * @param valid
     *            Is valid flag
     * @param ddName
     *            DD Name
     */
    public DDConflict(boolean valid, String ddName) {
        this.valid = valid;
        this.ddName = ddName;
    }

    /**
     * @return Is the configuration valid
     */
    public final boolean isValid() {
        return valid;
    }

    /**
     * @return The name of the first duplicated DD name
     */
    public final String getDdName() {
        return ddName;
    }
}
