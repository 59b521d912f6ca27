/*
 * Describes the WinMerge external tool to the compare framework: it supports two-way compare only,
 * with no three-way merge or auto resolve. Defaults exist only for Windows; other platforms get an
 * empty executable path. Its argument templates put the two file-path placeholders first, then
 * title options, read-only flags and fixed extra options, and keep the ${...} placeholders for
 * later substitution. The preference-default getters delegate to the matching default getters.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.rcp.core.compare.AbstractExternalCompareTool;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

public class CompareToolWinMerge extends AbstractExternalCompareTool {

    public static final String EXTERNAL_TOOL_NAME = "WinMerge"; //$NON-NLS-1$

    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\WinMerge\\WinMergeU.exe"; //$NON-NLS-1$
    /**
     * Empty because three-way merge is unsupported, so the three-way path default is empty on
     * every platform.
     */
    private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = ""; //$NON-NLS-1$

    /**
     * Instance fields built when the object is created, so getCmdLineParameterPrefix is read once
     * per object; each title placeholder is wrapped in double quotes.
     */
    private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dl \"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dr \"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wl"; //$NON-NLS-1$
    private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wr"; //$NON-NLS-1$
    /**
     * Written with literal slashes, so these options do not go through getCmdLineParameterPrefix.
     */
    private final String EXTRA_ARGUMENTS = "/e /u"; //$NON-NLS-1$

    @Override
    public String getName() {
        return EXTERNAL_TOOL_NAME;
    }

    /*
     * 2-Way Compare
     */
    @Override
    public boolean doesToolSupport2WayCompare() {
        return true;
    }

    @Override
    public String getDefault2WayCompareExecutablePath() {
        // Off Windows no default executable is offered, and an empty string is returned.
        return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
    }

    @Override
    public String getDefault2WayLocalCompareArguments() {
        String twoWayLocalCompareArgs;
        // Local compare adds only ARGUMENT_RIGHT_READ_ONLY after the titles; paths are quoted
        // through addQuotes only on Windows.
        if (ExternalCompareToolsUtil.isMSWindows()) {
            twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            twoWayLocalCompareArgs = "${file1Path}" + " " + "${file2Path}" + " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return twoWayLocalCompareArgs;
    }

    @Override
    public String getDefault2WayRemoteCompareArguments() {
        String twoWayRemoteCompareArgs;
        // Same as the local arguments except that both ARGUMENT_LEFT_READ_ONLY and
        // ARGUMENT_RIGHT_READ_ONLY are added, left first.
        if (ExternalCompareToolsUtil.isMSWindows()) {
            twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$
        } else {
            twoWayRemoteCompareArgs = "${file1Path}" + " " + "${file2Path}" + " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$
        }
        return twoWayRemoteCompareArgs;
    }

    @Override
    public String get2WayCompareExecutablePathPrefDefaultValue() {
        return getDefault2WayCompareExecutablePath();
    }

    @Override
    public String get2WayLocalCompareArgumentsPrefDefaultValue() {
        return getDefault2WayLocalCompareArguments();
    }

    @Override
    public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
        return getDefault2WayRemoteCompareArguments();
    }

    /*
     * 3-Way Merge
     */
    @Override
    public boolean doesToolSupport3WayMerge() {
        // Three-way merge is reported as unsupported, so the getters below return empty defaults.
        return false;
    }

    @Override
    public String getDefault3WayMergeExecutablePath() {
        return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
    }

    @Override
    public String getDefault3WayMergeArguments() {
        // No merge arguments are offered on any platform.
        return ""; //$NON-NLS-1$
    }

    @Override
    public String get3WayMergeExecutablePathPrefDefaultValue() {
        return getDefault3WayMergeExecutablePath();
    }

    @Override
    public String get3WayMergeArgumentsPrefDefaultValue() {
        return getDefault3WayMergeArguments();
    }

    /*
     * Auto Resolve
     */
    @Override
    public boolean doesToolSupportAutoResolve() {
        // Auto resolve is reported as unsupported, so its preference defaults return a localized
        // message instead of a path or arguments.
        return false;
    }

    @Override
    public String getAutoResolveExecutablePathPrefDefaultValue() {
        return Messages.CompareToolWinMerge_UNSUPPORTED_MESSAGE;
    }

    @Override
    public String getAutoResolveArgumentsPrefDefaultValue() {
        return Messages.CompareToolWinMerge_UNSUPPORTED_MESSAGE;
    }
}
