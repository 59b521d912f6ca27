/*
 * Maps a build status to its localized label from BuildUIHelperMessages, with an empty string for
 * uncovered values. Passing null throws a NullPointerException at the switch.
 */
package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.BuildStatus;

public class BuildStatusTextHelper {

    static {
        new BuildStatusTextHelper();
    }

    public static String getText(BuildStatus buildStatus) {
        switch (buildStatus) {
        case OK:
            return BuildUIHelperMessages.BuildStatusTextHelper_OK;
        case INFO:
            return BuildUIHelperMessages.BuildStatusTextHelper_INFO;
        case WARNING:
            return BuildUIHelperMessages.BuildStatusTextHelper_WARNING;
        case ERROR:
            return BuildUIHelperMessages.BuildStatusTextHelper_ERROR;
        default:
            return ""; //$NON-NLS-1$
        }
    }

    private BuildStatusTextHelper() {
    }
}
