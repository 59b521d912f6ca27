package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One compiled source of the compiler's XML log: its class, package and path, the class files it
 * gave and the problems reported for it.
 */
public class JdtParserSourceData {
    private final String fClassName;
    private final String fPackageName;
    private final String fPath;
    private final List<String> fClassfileNames = new ArrayList<String>();
    private final List<JdtParserProblemData> fErrors = new ArrayList<JdtParserProblemData>();
    private final List<JdtParserProblemData> fWarnings = new ArrayList<JdtParserProblemData>();

    /**
     * @param className Name of the class of the source; must not be null.
     * @param packageName Name of its package ("" for the default package); must not be null.
     * @param path Path of the source file; must not be null.
     */
    public JdtParserSourceData(String className, String packageName, String path) {
        ValidationHelper.validateNotNull("className", className); //$NON-NLS-1$
        ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("path", path); //$NON-NLS-1$
        fClassName = className;
        fPackageName = packageName;
        fPath = path;
    }

    public String getClassName() {
        return fClassName;
    }

    public String getPackageName() {
        return fPackageName;
    }

    public String getPath() {
        return fPath;
    }

    /**
     * Adds a problem reported for the source, among its errors or its warnings by its severity.
     */
    public void addProblem(JdtParserProblemData problem) {
        ValidationHelper.validateNotNull("problem", problem); //$NON-NLS-1$
        if (problem.isError()) {
            fErrors.add(problem);
        } else {
            fWarnings.add(problem);
        }
    }

    public void addClassfileName(String classfileName) {
        ValidationHelper.validateNotNull("classfileName", classfileName); //$NON-NLS-1$
        fClassfileNames.add(classfileName);
    }

    /**
     * @return The names of the class files compiled from the source, in the order reported.
     */
    public String[] getClassfileNames() {
        return fClassfileNames.toArray(new String[fClassfileNames.size()]);
    }

    public Collection<JdtParserProblemData> getErrors() {
        return Collections.unmodifiableList(fErrors);
    }

    public Collection<JdtParserProblemData> getWarnings() {
        return Collections.unmodifiableList(fWarnings);
    }

    public int getErrorCount() {
        return fErrors.size();
    }

    public int getWarningCount() {
        return fWarnings.size();
    }
}
