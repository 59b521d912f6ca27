package com.ibm.team.build.extensions.toolkit.internal.ccmutilities.util;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.Messages;

/**
 * A class to handle the work item value messages
 *
 */
public class WorkitemMessages {

    /**
     * Utility method to get the 'Target' localized string to
     * avoid the depreciation warning.
     * 
     * 
     * @param context localization context
     * @return The target string
     */
    @SuppressWarnings("deprecation")
    public static String getTarget( LocalizationContext context ) {
        // The deprecated lookups sit here so the warning suppression stays in one place and
        // callers compile without deprecation warnings.
        return Messages.UnassignedValues.getTarget( context );
    }

    /**
     * Utility method to get the 'Found In' localized string to
     * avoid the depreciation warning.
     * 
     * @param context localization context
     * @return The 'Found In' string.
     */
    @SuppressWarnings("deprecation")
    public static String getFoundIn( LocalizationContext context ) {
        // Same as getTarget, for the 'Found In' label.
        return Messages.UnassignedValues.getFoundIn( context );
    }

}
