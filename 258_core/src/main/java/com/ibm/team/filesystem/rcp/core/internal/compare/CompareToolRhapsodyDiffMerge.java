/*
 * Describes the DiffMerge tool to the external compare framework by supplying default executable
 * paths and argument templates for 2-way compare, 3-way merge and auto resolve. On Windows the
 * executable path is chosen by probing fixed install folders. Elsewhere a bare executable name is
 * returned. Argument templates join ${...} placeholders, each wrapped by
 * ExternalCompareToolsUtil.addQuotes, and option flags with the inherited SPACE. Each
 * PrefDefaultValue method delegates to the matching default method, so preference defaults equal
 * the built-in defaults. The base class appends getName() to every preference key.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.rcp.core.compare.AbstractExternalCompareTool;

import java.io.File;

/**
 * Tool description for IBM Rhapsody DiffMerge.
 */
@SuppressWarnings("nls")
public class CompareToolRhapsodyDiffMerge extends AbstractExternalCompareTool {

	/**
	 * Returned by getName, so the base class appends it to every preference key. Changing it
	 * changes the keys under which stored settings for this tool are found.
	 */
	public static final String EXTERNAL_TOOL_NAME = "Rhapsody DiffMerge"; //$NON-NLS-1$
	/**
	 * The Windows paths are probed newest first: 10, then 9.0.2, then 9.0.1. For each version the
	 * compare and merge constants name the same DiffMerge.exe.
	 */
	private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V10 = "C:\\Program Files\\IBM\\Rhapsody\\10\\DiffMerge.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V10 = "C:\\Program Files\\IBM\\Rhapsody\\10\\DiffMerge.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V902 = "C:\\Program Files\\IBM\\Rhapsody\\9.0.2\\DiffMerge.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V902 = "C:\\Program Files\\IBM\\Rhapsody\\9.0.2\\DiffMerge.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V901 = "C:\\Program Files\\IBM\\Rhapsody\\9.0.1\\DiffMerge.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V901 = "C:\\Program Files\\IBM\\Rhapsody\\9.0.1\\DiffMerge.exe"; //$NON-NLS-1$

	/**
	 * On non-Windows systems the default is the executable name alone, with no directory.
	 */
	private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "DiffMerge"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "DiffMerge"; //$NON-NLS-1$

	private final String ARGUMENT_XMERGE = "-xmerge"; //$NON-NLS-1$
	private final String ARGUMENT_MERGE = "-merge"; //$NON-NLS-1$
	private final String ARGUMENT_OUT = "-out"; //$NON-NLS-1$
	private final String ARGUMENT_BASE = "-base"; //$NON-NLS-1$
	private final String ARGUMENT_ALIASLEFT = "-AliasLeft"; //$NON-NLS-1$
	private final String ARGUMENT_ALIASRIGHT = "-AliasRight"; //$NON-NLS-1$
	private final String ARGUMENT_ALIASBASE = "-AliasBase"; //$NON-NLS-1$

	/** The name of the external compare tool described by this object: Rhapsody DiffMerge */
	@Override
	public String getName() {
		return CompareToolRhapsodyDiffMerge.EXTERNAL_TOOL_NAME;
	}

	/** {@inheritDoc} */
	@Override
	public boolean doesToolSupport2WayCompare() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String getDefault2WayCompareExecutablePath() {
		// The first path that exists wins, so with only 9.0.1 installed the 9.0.1 path is
		// returned. When none exists, or File.exists throws (for example a SecurityException), the
		// version 10 path is returned, so the result is never null.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			try {
				//Check if version 10 executable exists
				if (new File(WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V10).exists()) {
					return WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V10;
				} else {
					//Check if version 9.0.2 executable exists
					if (new File(WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V902).exists()) {
						return WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V902;
					} else {
						//Check if version 9.0.1 executable exists
						if (new File(WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V901).exists()) {
							return WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V901;
						} else {
							//If no executable exists for version 10, 9.0.2 or 9.0.1 return V10 path
							return WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V10;
						}
					}
				}
			} catch (Exception e) {
				//Fall back to the version 10 path
				return WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH_V10;
			}
		} else {
			return NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
		}

	}

	/** {@inheritDoc} */
	@Override
	public String getDefault2WayLocalCompareArguments() {
		StringBuilder arguments = new StringBuilder();
		// The template is: left path, right path, -AliasLeft with the left title, -AliasRight with
		// the right title. Each placeholder is quoted so that values containing spaces stay one
		// argument.
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Path}")).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Path}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASLEFT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Title}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASRIGHT).append(SPACE);
		// No SPACE follows the last element, so the template has no trailing blank.
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Title}"));
		return arguments.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String getDefault2WayRemoteCompareArguments() {
		// Remote compares reuse the local template unchanged.
		return getDefault2WayLocalCompareArguments();
	}

	/** {@inheritDoc} */
	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		// The default is recomputed on each call, so on Windows the install folders are probed
		// again every time.
		return getDefault2WayCompareExecutablePath();
	}

	/** {@inheritDoc} */
	@Override
	public String get2WayLocalCompareArgumentsPrefDefaultValue() {
		return getDefault2WayLocalCompareArguments();
	}

	/** {@inheritDoc} */
	@Override
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return getDefault2WayRemoteCompareArguments();
	}

	/** {@inheritDoc} */
	@Override
	public boolean doesToolSupport3WayMerge() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String getDefault3WayMergeExecutablePath() {
		// Uses the same probe order and version 10 fallback as
		// getDefault2WayCompareExecutablePath, but with the 3-way constants.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			try {
				//Check if version 10 executable exists
				if (new File(WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V10).exists()) {
					return WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V10;
				} else {
					//Check if version 9.0.2 executable exists
					if (new File(WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V902).exists()) {
						return WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V902;
					} else {
						//Check if version 9.0.1 executable exists
						if (new File(WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V901).exists()) {
							return WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V901;
						} else {
							//If no executable exists for version 10, 9.0.2 or 9.0.1 return V10 path
							return WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V10;
						}
					}
				}
			} catch (Exception e) {
				//Fall back to the version 10 path
				return WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH_V10;
			}
		} else {
			return NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
		}

	}

	/** {@inheritDoc} */
	@Override
	public String getDefault3WayMergeArguments() {
		StringBuilder arguments = new StringBuilder();
		// The -xmerge flag comes first, followed by the left and right paths, -base with the
		// ancestor, and -out with the merge result file. Aliases for all three inputs follow.
		arguments.append(ARGUMENT_XMERGE).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Path}")).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Path}")).append(SPACE);
		arguments.append(ARGUMENT_BASE).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}")).append(SPACE);
		arguments.append(ARGUMENT_OUT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${mergeFilePath}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASLEFT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Title}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASRIGHT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Title}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASBASE).append(SPACE);
		// No trailing SPACE follows the last element, matching the 2-way template.
		arguments.append(ExternalCompareToolsUtil.addQuotes("${ancestorFileTitle}"));
		return arguments.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		return getDefault3WayMergeExecutablePath();
	}

	/** {@inheritDoc} */
	@Override
	public String get3WayMergeArgumentsPrefDefaultValue() {
		return getDefault3WayMergeArguments();
	}

	/** Merge arguments used for auto resolve */
	@Override
	public String getAutoResolveArgumentsPrefDefaultValue() {
		StringBuilder arguments = new StringBuilder();
		// This overrides the base class, which would otherwise reuse the 3-way merge arguments. It
		// uses -merge instead of -xmerge and has no -AliasBase pair. The auto resolve executable
		// path still comes from the base class, which returns the 3-way merge path.
		arguments.append(ARGUMENT_MERGE).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Path}")).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Path}")).append(SPACE);
		arguments.append(ARGUMENT_BASE).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}")).append(SPACE);
		arguments.append(ARGUMENT_OUT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${mergeFilePath}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASLEFT).append(SPACE);
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file1Title}")).append(SPACE);
		arguments.append(ARGUMENT_ALIASRIGHT).append(SPACE);
		// The template ends at the right title with no trailing SPACE.
		arguments.append(ExternalCompareToolsUtil.addQuotes("${file2Title}"));
		return arguments.toString();
	}
}
