package com.ibm.team.scm.client.importz.internal;

/**
 * <p>Common constants exported from the internal package
 */
public interface IConstants {
    /** the plugin ID */
    public static final String PLUGIN_ID = "com.ibm.team.scm.client.importz"; //$NON-NLS-1$

    /**
     * Image references.
     */
    public static final String CHANGE_SET_ARCHIVE_IMPORT_WIZARD_BANNER = "icons/wizban/change_archi_import_wizban.gif"; //$NON-NLS-1$
}
