/*
 * Gathers the exit status codes, the extension point and attribute names, and the flag strings
 * shared across the command-line infrastructure. It also has one helper that decides which exit
 * codes warrant a stack trace.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.core;

import org.eclipse.equinox.app.IApplication;

public class Constants {
    /**
     * Computed once at class load by lower-casing the os.name system property, so a name such as
     * "Windows 10" matches.
     */
    public static final boolean ON_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");

    /**
     * Kept as an Integer rather than an int so it can be returned as the Object result of
     * IApplication.start. EXIT_OK is the framework's normal-exit value.
     */
    public static final Integer STATUS_OK = IApplication.EXIT_OK;

    public static final int STATUS_ARGUMENT_SYNTAX_ERROR = 1;

    public static final int STATUS_FAILURE = 3;

    public static final int STATUS_CONFIG_FAILURE = 4;

    public static final int STATUS_INTERNAL_ERROR = 7;

    public static final int STATUS_UNKNOWN_SUBCOMMAND = 12;

    // Extension point definitions
    public static final String PT_CLIENTCONFIG = "clientconfiguration"; //$NON-NLS-1$

    public static final String PT_SUBCOMMAND = "subcommand"; //$NON-NLS-1$

    public static final String PT_ATTR_NAME = "name"; //$NON-NLS-1$

    public static final String PT_ATTR_SHORT_HELP = "shortHelp"; //$NON-NLS-1$

    public static final String PT_ATTR_LONG_HELP = "longHelp"; //$NON-NLS-1$

    public static final String PT_ATTR_CLASS = "class"; //$NON-NLS-1$

    public static final String PT_ATTR_INIT_POLICY = "initpolicy";

    public static final String PT_ATTR_OPTIONS = "options"; //$NON-NLS-1$

    public static final String PT_ATTR_ALIASES = "aliases"; //$NON-NLS-1$

    public static final String PT_ATTR_ID = "id"; //$NON-NLS-1$

    public static final String PT_ATTR_PARENT = "parent"; //$NON-NLS-1$

    public static final String PT_ATTR_HIDE = "hideFromHelp"; //$NON-NLS-1$

    public static final String PT_ATTR_SCOPE = "scope";

    public static final String PT_ATTR_SCOPE_DEFAULT = "default";

    public static final String PT_ATTR_OVERRIDE = "override";

    public static final String PT_ATTR_DEPRECATED = "deprecated";

    /**
     * Application.getAppName looks up extensions of this point. When exactly one exists, it takes
     * the product name from that extension's appName attribute.
     */
    public static final String PT_CUSTOMIZE_PRODUCT = "customizeProduct";

    public static final String PT_ATTR_PRODUCT_NAME = "appName";

    public static final String JAZZSCM_FORCE_GLOBBING = "JAZZSCM_FORCE_GLOBBING";

    public static final String JAZZSCM_FORCE_GLOB_VALUE = "1";

    public static final String SHOW_DEPRECATED_HELP = "SHOW_DEPRECATED_HELP";

    public static final String SHOW_DEPRECATED_HELP_VALUE = "1";

    public static final String TRUE_VALUE = "true";
    
    public static final String SHOW_HIDDEN_COMMANDS = "JAZZSCM_SHOW_HIDDEN_COMMANDS";

    /**
     * Returns true only for STATUS_INTERNAL_ERROR (7) and STATUS_FAILURE (3). For example, a code
     * of 1 or 12 falls through the switch and gives false.
     */
    public static boolean showStackTraceFor(final int code) {
        switch (code) {
        case STATUS_INTERNAL_ERROR:
        case Constants.STATUS_FAILURE:
            return true;
        }
        return false;
    }
}
