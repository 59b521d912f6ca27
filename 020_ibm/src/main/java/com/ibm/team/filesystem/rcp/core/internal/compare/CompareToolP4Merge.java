/*
 * Describes the P4Merge external tool to the compare framework: it supports two-way compare and
 * three-way merge but not auto resolve. It supplies default executable paths and argument
 * templates, and picks between them with an OS check made on each call. The argument strings keep
 * ${...} placeholders for titles and file paths; nothing here substitutes them. Each
 * preference-default getter delegates to its matching default getter, so a preference default
 * always equals the built default.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.rcp.core.compare.AbstractExternalCompareTool;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

public class CompareToolP4Merge extends AbstractExternalCompareTool {

    /**
     * Returned by getName, which the manager uses both for lookup by name and for spotting
     * duplicate registrations.
     */
    public static final String EXTERNAL_TOOL_NAME = "P4Merge"; //$NON-NLS-1$

    /**
     * Both Windows defaults hold the same executable path, so compare and merge launch one
     * program.
     */
    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Perforce\\p4merge.exe"; //$NON-NLS-1$
    private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Perforce\\p4merge.exe"; //$NON-NLS-1$

    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "p4merge"; //$NON-NLS-1$
    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "p4merge"; //$NON-NLS-1$

    /**
     * Each title option wraps its placeholder in double quotes on every platform, while the
     * file-path placeholders are quoted only in the Windows branches.
     */
    private final String ARGUMENT_LOCAL_FILE_TITLE = "-nl \"${file1Title}\""; //$NON-NLS-1$
    private final String ARGUMENT_REMOTE_FILE_TITLE = "-nr \"${file2Title}\""; //$NON-NLS-1$
    private final String ARGUMENT_ANCESTOR_FILE_TITLE = "-nb \"${ancestorFileTitle}\""; //$NON-NLS-1$
    private final String ARGUMENT_MERGE_FILE_TITLE = "-nm \"${mergeFileTitle}\""; //$NON-NLS-1$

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
        // The OS check runs on every call, so the result is not fixed when the object is built.
        return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    }

    @Override
    public String getDefault2WayLocalCompareArguments() {
        String twoWayLocalCompareArgs;
        // Titles come first, then the two paths, e.g. -nl "${file1Title}" -nr "${file2Title}"
        // followed by the file1 and file2 path placeholders, which go through addQuotes on Windows
        // and stay bare elsewhere.
        if (ExternalCompareToolsUtil.isMSWindows()) {
            twoWayLocalCompareArgs = ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        } else {
            twoWayLocalCompareArgs = ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + "${file1Path}" + " " + "${file2Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }
        return twoWayLocalCompareArgs;
    }

    @Override
    public String getDefault2WayRemoteCompareArguments() {
        // Built the same way as the local arguments, so local and remote compare get identical
        // command lines.
        String twoWayRemoteCompareArgs;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            twoWayRemoteCompareArgs = ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        } else {
            twoWayRemoteCompareArgs = ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + "${file1Path}" + " " + "${file2Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }
        return twoWayRemoteCompareArgs;
    }

    @Override
    public String get2WayCompareExecutablePathPrefDefaultValue() {
        // Delegates, so the preference default tracks the same OS check as the built default.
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
        return true;
    }

    @Override
    public String getDefault3WayMergeExecutablePath() {
        // Returns the Windows path on Windows and the bare p4merge command elsewhere, the same
        // values as the two-way default.
        return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    }

    @Override
    public String getDefault3WayMergeArguments() {
        String mergeArguments;
        // Titles and paths follow one order, base, local, remote, merged: -nb, -nl, -nr, -nm, then
        // the ancestor, file1, file2 and merge path placeholders; only the Windows branch quotes
        // the paths.
        if (ExternalCompareToolsUtil.isMSWindows()) {
            mergeArguments = ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " + ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            mergeArguments = ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            "${ancestorFilePath}" + " " + "${file1Path}" + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            "${file2Path}" + " " + "${mergeFilePath}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return mergeArguments;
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
        // Auto resolve is reported as unsupported, so its two preference defaults below return a
        // localized message instead of a path or arguments.
        return false;
    }

    @Override
    public String getAutoResolveExecutablePathPrefDefaultValue() {
        return Messages.CompareToolP4Merge_UNSUPPORTED_MESSAGE;
    }

    @Override
    public String getAutoResolveArgumentsPrefDefaultValue() {
        return Messages.CompareToolP4Merge_UNSUPPORTED_MESSAGE;
    }
}
