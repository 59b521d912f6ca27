/*
 * Maps a build state to its localized label from BuildUIHelperMessages, and returns an empty
 * string for any state without a case. A null state fails at the switch with a
 * NullPointerException, because switching on an enum dereferences it.
 */
package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.BuildState;

public class BuildStateTextHelper {

    static {
        new BuildStateTextHelper();
    }

    public static String getText(BuildState buildState) {
        switch (buildState) {
        case NOT_STARTED:
            return BuildUIHelperMessages.BuildStateTextHelper_NOT_STARTED;
        case CANCELED:
            return BuildUIHelperMessages.BuildStateTextHelper_CANCELED;
        case IN_PROGRESS:
            return BuildUIHelperMessages.BuildStateTextHelper_IN_PROGRESS;
        case INCOMPLETE:
            return BuildUIHelperMessages.BuildStateTextHelper_INCOMPLETE;
        case COMPLETED:
            return BuildUIHelperMessages.BuildStateTextHelper_COMPLETED;
        default:
            return ""; //$NON-NLS-1$
        }
    }

    private BuildStateTextHelper() {
    }
}
