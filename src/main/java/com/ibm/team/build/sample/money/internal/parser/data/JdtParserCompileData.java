package com.ibm.team.build.sample.money.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Provide access to compilation information
 *
 */
public class JdtParserCompileData {
	/**
	 * Keyed by package name, with the empty string for the default package. Each list holds
	 * sources in the order they were added.
	 */
	private Hashtable<String, List<JdtParserSourceData>> fSources= new Hashtable<String, List<JdtParserSourceData>>();
	/**
	 * Compile time, line and classfile totals are only what the setters stored. They default to
	 * zero and are never derived from the sources.
	 */
	private long fCompileTime;
	private int fLinesCompiled;
	private int fNumberOfClassfiles;

	/**
	 * Add reported source file.
	 * @param source the reported source file
	 * @throws IllegalArgumentException if source is not valid
	 */
	public void addSource(JdtParserSourceData source) {
		ValidationHelper.validateNotNull("source", source); //$NON-NLS-1$

		// The check and the put run under the table's lock, so only one list is created for each
		// package.
		synchronized (fSources) {
			if (fSources.get(source.getPackageName()) == null) {
				fSources.put(source.getPackageName(), new LinkedList<JdtParserSourceData>());
			}
		}
		fSources.get(source.getPackageName()).add(source);
	}

	/**
	 * Sums sources across all packages; 0 when none were added.
	 */
	public int getSourceFileCount() {
		int numSources = 0;
		for (String packageName : fSources.keySet()) {
			List<JdtParserSourceData> sources = fSources.get(packageName);
			numSources += sources.size();
		}
		return numSources;
	}

	protected Hashtable getSources() {
		// Returns the live table, not a copy.
		return fSources;
	}

	/**
	 * Return all packages that were listed in the log.
	 *
	 * @return packagesAttached a list of all packages. No entry will
	 * be null.
	 */
	public Collection<String> getPackageNames() {
		// This is the live key view, so sources added later show up in it.
		return fSources.keySet();
	}

	/**
	 * Returns all compilation data for a given package.
	 *
	 * @param packageName name of the package to be retrieved
	 * @return List of all sources in this package. No entry will
	 * be null.
	 * @throws IllegalArgumentException if packageName is not valid
	 */
	public Collection<JdtParserSourceData> getSourcesInPackage(String packageName) {
		ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$

		// An unknown package gives an immutable empty list rather than null.
		if (!fSources.containsKey(packageName)) {
			return Collections.emptyList();
		}
		// Returns the stored list itself, so changes made through it affect this object.
		return fSources.get(packageName);
	}

	public void setCompileTime(long compileTime) {
		fCompileTime= compileTime;
	}

	/**
	 * @return the compileTime
	 */
	public long getCompileTime() {
		return fCompileTime;
	}

	public void setLinesCompiled(int lines) {
		fLinesCompiled= lines;
	}

	/**
	 * @return the total number of lines compiled
	 */
	public int getLinesCompiled() {
		return fLinesCompiled;
	}

	public void setNumberOfClassfiles(int numberOfClassfiles) {
		fNumberOfClassfiles= numberOfClassfiles;
	}

	/**
	 * @return the total number of classfiles written
	 */
	public int getNumberOfClassfiles() {
		return fNumberOfClassfiles;
	}

	/**
	 * @return number of errors reported in all sources
	 */
	public int getErrorCount() {
		int errorCount= 0;
		// Walks every source in every package on each call.
		Enumeration elements = fSources.elements();
		while (elements.hasMoreElements()) {
			List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
			for (JdtParserSourceData sourceData : dataList) {
				errorCount += sourceData.getErrorCount();
			}
		}
		return errorCount;
	}

	/**
	 * @return number of warnings reported in all sources
	 */
	public int getWarningCount() {
		int warningCount= 0;
		Enumeration elements = fSources.elements();
		while (elements.hasMoreElements()) {
			List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
			for (JdtParserSourceData sourceData : dataList) {
				warningCount += sourceData.getWarningCount();
			}
		}
		return warningCount;
	}

	/**
	 * @return number of problems reported in all sources
	 */
	public int getProblemCount() {
		// Equals getErrorCount plus getWarningCount. For example, 2 errors and 3 warnings give 5.
		int problemCount= 0;
		Enumeration elements = fSources.elements();
		while (elements.hasMoreElements()) {
			List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
			for (JdtParserSourceData sourceData : dataList) {
				problemCount += sourceData.getErrorCount();
				problemCount += sourceData.getWarningCount();
			}
		}
		return problemCount;
	}
}
