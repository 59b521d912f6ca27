package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Compile data contains the individual sources that were compiled and some summary data about the sources compiled.
 */
public class JdtParserCompileData {
    /**
     * Keyed by package name. Each list keeps its sources in the order they were added.
     */
    private Hashtable<String, List<JdtParserSourceData>> fSources = new Hashtable<String, List<JdtParserSourceData>>();
    private long fCompileTime;
    private int fLinesCompiled;
    private int fNumberOfClassfiles;

    /**
     * Add a new source to the compile data.
     * 
     * @param source The source data to add.
     */
    public void addSource(JdtParserSourceData source) {
        ValidationHelper.validateNotNull("source", source); //$NON-NLS-1$

        // The check and the put are done under the table's own lock. Concurrent adds for a new
        // package therefore share one list instead of one list replacing the other.
        synchronized (fSources) {
            if (fSources.get(source.getPackageName()) == null) {
                fSources.put(source.getPackageName(), new LinkedList<JdtParserSourceData>());
            }
        }
        // Looked up again because another thread may have created the list.
        fSources.get(source.getPackageName()).add(source);
    }

    /**
     * Get the number of sources that were compiled.
     * 
     * @return The number of sources.
     */
    public int getSourceFileCount() {
        // This is the sum of the list sizes across all packages. An empty table gives 0.
        int numSources = 0;
        for (String packageName : fSources.keySet()) {
            List<JdtParserSourceData> sources = fSources.get(packageName);
            numSources = numSources + sources.size();
        }
        return numSources;
    }

    /**
     * Get access to the sources that were compiled. This is a hashtable of sources with the key used to access the
     * information being the package name.
     * 
     * @return The hashtable of all sources that were compiled.
     */
    protected Hashtable getSources() {
        // Returns the internal table itself, so changes made through it change this object.
        return fSources;
    }

    /**
     * Get a list of all the package names of the sources that have been compiled.
     * 
     * @return The package names.
     */
    public Collection<String> getPackageNames() {
        // This is a live view of the table's keys, so it reflects packages added later.
        return fSources.keySet();
    }

    /**
     * Get the list of sources that were compiled in a particular package.
     * 
     * @param packageName The name of the package to get the compiled source list for.
     * @return Collection containing the compiled sources or an empty collection if the package name cannot be found.
     */
    public Collection<JdtParserSourceData> getSourcesInPackage(String packageName) {
        ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
        // An unknown package gives an immutable empty list. A known package gives the internal
        // list itself, not a copy.
        if (!fSources.containsKey(packageName)) {
            return Collections.emptyList();
        }
        return fSources.get(packageName);
    }

    /**
     * Set the compile time that was taken to compile the sources.
     * 
     * @param compileTime The compilation time in milliseconds.
     */
    public void setCompileTime(long compileTime) {
        // Compile time, lines compiled and class file count are stored as set. They are never
        // computed from the sources.
        fCompileTime = compileTime;
    }

    /**
     * Get the compile time that was taken to compile the sources.
     * 
     * @return The compile time in milliseconds.
     */
    public long getCompileTime() {
        return fCompileTime;
    }

    /**
     * Set the number of lines that were compiled.
     * 
     * @param lines The number of lines compiled.
     */
    public void setLinesCompiled(int lines) {
        fLinesCompiled = lines;
    }

    /**
     * Get the number of lines that were compiled.
     * 
     * @return The number of lines compiled.
     */
    public int getLinesCompiled() {
        return fLinesCompiled;
    }

    /**
     * Set the number of class files that were generated.
     * 
     * @param numberOfClassfiles The number of generated class files.
     */
    public void setNumberOfClassfiles(int numberOfClassfiles) {
        fNumberOfClassfiles = numberOfClassfiles;
    }

    /**
     * Get the number of class files that were generated.
     * 
     * @return The number of generated class files.
     */
    public int getNumberOfClassfiles() {
        return fNumberOfClassfiles;
    }

    /**
     * Calculate and return the total number of errors in the compile. This is calculated by inspecting all of the
     * sources that the compile data holds and adding up all their errors.
     * 
     * @return Total number of errors found during the compile.
     */
    public int getErrorCount() {
        int errorCount = 0;
        for (Enumeration elements = fSources.elements(); elements.hasMoreElements();) {
            List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
            for (JdtParserSourceData sourceData : dataList) {
                errorCount = errorCount + sourceData.getErrorCount();
            }
        }
        return errorCount;
    }

    /**
     * Calculate and return the total number of warnings in the compile. This is calculated by inspecting all of the
     * sources that the compile data holds and adding up all their warnings.
     * 
     * @return Total number of warnings found during the compile.
     */
    public int getWarningCount() {
        int warningCount = 0;
        for (Enumeration elements = fSources.elements(); elements.hasMoreElements();) {
            List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
            for (JdtParserSourceData sourceData : dataList) {
                warningCount = warningCount + sourceData.getWarningCount();
            }
        }
        return warningCount;
    }

    /**
     * Calculate and return the total number of problems in the compile. This is calculated by inspecting all of the
     * sources that the compile data holds and adding up all their errors and warnings.
     * 
     * @return Total number of problems found during the compile.
     */
    public int getProblemCount() {
        int problemCount = 0;
        for (Enumeration elements = fSources.elements(); elements.hasMoreElements();) {
            List<JdtParserSourceData> dataList = (List<JdtParserSourceData>) elements.nextElement();
            for (JdtParserSourceData sourceData : dataList) {
                // Errors and warnings are both counted. For example, a source with 2 errors and 3
                // warnings adds 5.
                problemCount = problemCount + sourceData.getErrorCount();
                problemCount = problemCount + sourceData.getWarningCount();
            }
        }
        return problemCount;
    }
}
