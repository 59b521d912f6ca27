package com.ibm.team.build.sample.money.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * One compiled source file, with its problems split by severity and the classfiles written from
 * it.
 */
public class JdtParserSourceData {
	private final String fClassName;
	private final String fPackageName;
	private final String fPath;
	private List<JdtParserProblemData> fWarnings= new LinkedList<JdtParserProblemData>();
	private List<JdtParserProblemData> fErrors= new LinkedList<JdtParserProblemData>();
	private List<String> fClassfileNames= new LinkedList<String>();

	/**
	 * @param className java class name
	 * @param packageName java package name; can be the empty string for the default package
	 * @param path sourcefile path
	 * @throws IllegalArgumentException if an argument is not valid
	 */
	public JdtParserSourceData(String className, String packageName, String path) {
		ValidationHelper.validateNotEmpty("className", className); //$NON-NLS-1$
		// The package name may be empty for the default package but not null, because
		// JdtParserCompileData uses it as a Hashtable key.
		ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
		ValidationHelper.validateNotEmpty("path", path); //$NON-NLS-1$

		fClassName= className;
		fPackageName= packageName;
		fPath= path;
	}

	/**
	 * @return java class name
	 */
	public String getClassName() {
		return fClassName;
	}

	/**
	 * @return java package name; the empty string for the default package
	 */
	public String getPackageName() {
		return fPackageName;
	}

	/**
	 * @return sourcefile path
	 */
	public String getPath() {
		return fPath;
	}

	/**
	 * Add reported problem.
	 *
	 * @param problem the reported problem
	 * @throws IllegalArgumentException if problem is not valid
	 */
	public void addProblem(JdtParserProblemData problem) {
		ValidationHelper.validateNotNull("problem", problem); //$NON-NLS-1$

		// Anything not ERROR, including a null severity, goes to the warnings.
		if (problem.getSeverity() == JdtParserProblemData.Severity.ERROR) {
			fErrors.add(problem);
		} else {
			fWarnings.add(problem);
		}
	}

	/**
	 * Add reported classfile.
	 *
	 * @param classfileName classfile name
	 * @throws IllegalArgumentException if classfileName is not valid
	 */
	public void addClassfileName(String classfileName) {
		ValidationHelper.validateNotNull("classfileName", classfileName); //$NON-NLS-1$

		// Duplicates are kept, in the order they were added.
		fClassfileNames.add(classfileName);
	}

	/**
	 * @return list of classfile names; can be empty but not <code>null</code>
	 */
	public String[] getClassfileNames() {
		// Returns a copy, so changing the array does not affect this object.
		return fClassfileNames.toArray(new String[fClassfileNames.size()]);
	}

	/**
	 * @return warnings reported for this file; can be empty but not <code>null</code>
	 */
	public Collection<JdtParserProblemData> getWarnings() {
		// Returns the live list; anything added through it skips the severity split.
		return fWarnings;
	}

	/**
	 * @return errors reported in this file; can be empty but not <code>null</code>
	 */
	public Collection<JdtParserProblemData> getErrors() {
		// Returns the live list; anything added through it skips the severity split.
		return fErrors;
	}

	/**
	 * @return number of errors reported in this file
	 */
	public int getErrorCount() {
		return fErrors.size();
	}

	/**
	 * @return number of warnings reported in this file
	 */
	public int getWarningCount() {
		return fWarnings.size();
	}

	/**
	 * @return number of problems reported in this file
	 */
	public int getProblemCount() {
		// For example, 1 error and 4 warnings give 5.
		return fErrors.size() + fWarnings.size();
	}
}
